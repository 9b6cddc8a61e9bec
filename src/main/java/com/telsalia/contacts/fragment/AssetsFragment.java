/*
 * Shows the signed-in user's credit balances, plays a scan animation that ends by revealing the
 * power panel, and loops a two-step slide animation on the payFree row. onCreateView binds the
 * views. onActivityCreated then builds the animations, starts the Handler loop, registers click
 * listeners and fires two requests: one for the user profile and one for the bank variables.
 * onResume reads the profile and common data cached in MyApplication, sets the titles and, for a
 * non-"0" member uid, replays the scan and fills the balances. userProfile is shared state:
 * onResume and the getData callback both write it, while setData and onClick read it. A bank
 * screen returning RESULT_OK for request code 0 triggers a profile reload.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserFromActivity;
import com.telsalia.contacts.activity.bank.BankExtractActivity;
import com.telsalia.contacts.activity.bank.BankRechargeActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;

public class AssetsFragment extends Fragment implements View.OnClickListener {
    /**
     * mContext is the host activity captured in onCreateView; it is null before that call.
     */
    private Context mContext;
    /**
     * userProfile is overwritten both from the application cache in onResume and from the network
     * in getData; whichever runs last wins.
     */
    private UserProfileData userProfile;
    private CommonData commonData;
    /**
     * bankVarJson stays null until getBankVar succeeds. Until then the recharge and extract
     * buttons only show a toast and retry the request.
     */
    private String bankVarJson;

    private LinearLayout payFree, powerBox, myUser, redPacket;
    private TextView assetsLog, rechargeBtn, extractBtn;
    private TextView powerTitle, coinTitle, moneyTitle, diamondTitle;
    private TextView powerCount, coinCount, moneyCount, diamondCount;
    private ImageView circleBg, scanImage, safeImage;
    private Animation powerScan;
    /**
     * payMove and freeMove are built in onActivityCreated and must exist before the Handler's
     * first message fires 3 seconds later.
     */
    private TranslateAnimation payMove, freeMove;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_assets, null);

        assetsLog = (TextView) view.findViewById(R.id.assetsLog);
        powerBox = (LinearLayout) view.findViewById(R.id.powerBox);
        payFree = (LinearLayout) view.findViewById(R.id.payFree);
        rechargeBtn = (TextView) view.findViewById(R.id.rechargeBtn);
        extractBtn = (TextView) view.findViewById(R.id.extractBtn);
        myUser = (LinearLayout) view.findViewById(R.id.myUser);
        redPacket = (LinearLayout) view.findViewById(R.id.redPacket);
        circleBg = (ImageView) view.findViewById(R.id.circleBg);
        scanImage = (ImageView) view.findViewById(R.id.scanImage);
        safeImage = (ImageView) view.findViewById(R.id.safeImage);
        powerTitle = (TextView) view.findViewById(R.id.powerTitle);
        powerCount = (TextView) view.findViewById(R.id.powerCount);
        coinTitle = (TextView) view.findViewById(R.id.coinTitle);
        coinCount = (TextView) view.findViewById(R.id.coinCount);
        moneyTitle = (TextView) view.findViewById(R.id.moneyTitle);
        moneyCount = (TextView) view.findViewById(R.id.moneyCount);
        diamondTitle = (TextView) view.findViewById(R.id.diamondTitle);
        diamondCount = (TextView) view.findViewById(R.id.diamondCount);

        return view;
    }

    // Alternates the two slide animations every 3 seconds
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 0 plays payMove and queues message 1; message 1 plays freeMove and queues
            // message 0. Each message is posted 3000 ms after the previous one, so the two 800 ms
            // animations keep alternating until the queue is cleared.
            switch (message.what) {
                case 0:
                    // clearAnimation drops the held end state of the previous animation before the
                    // next one starts.
                    payFree.clearAnimation();
                    payFree.startAnimation(payMove);
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
                case 1:
                    payFree.clearAnimation();
                    payFree.startAnimation(freeMove);
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing on a
            // plain Handler.
            return false;
        }
    });

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // powerScan is loaded here because onResume, which runs after onActivityCreated, calls
        // beforeScan and needs it. Its end listener is what calls afterScan.
        powerScan = AnimationUtils.loadAnimation(mContext, R.anim.rotate_scan_assets);
        powerScan.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                afterScan();
            }
        });

        // payMove slides payFree from 0 to -34 dp and, with fillAfter, holds it there. freeMove
        // then continues from -34 dp to -68 dp without fillAfter, so the row jumps back to 0 when
        // it ends, ready for the next payMove.
        payMove = new TranslateAnimation(0f, 0f, 0f, -Function.dpToPx(mContext, 34f));
        payMove.setInterpolator(new DecelerateInterpolator());
        payMove.setDuration(800);
        payMove.setFillAfter(true);
        freeMove = new TranslateAnimation(0f, 0f, -Function.dpToPx(mContext, 34f), -Function.dpToPx(mContext, 68f));
        freeMove.setInterpolator(new DecelerateInterpolator());
        freeMove.setDuration(800);

        // Clears all pending messages first so that only one 0/1 chain is queued, even if this
        // method runs again on the same instance.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(0, 3000);
        assetsLog.setOnClickListener(this);
        powerBox.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
        extractBtn.setOnClickListener(this);
        myUser.setOnClickListener(this);
        redPacket.setOnClickListener(this);

        // The two requests run independently; neither waits for the other, and their callbacks may
        // arrive in either order.
        getData();
        getBankVar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is detached, getActivity is null and the fields keep their previous
        // values.
        if (getActivity() != null) {
            userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
            commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
        }

        if (userProfile != null) {
            // These chained calls have no null checks, so the profile must include Variables,
            // Extcredits and credits1 to credits4.
            coinTitle.setText(userProfile.getVariables().getExtcredits().getCredits1().getTitle()+"（元）");
            moneyTitle.setText(userProfile.getVariables().getExtcredits().getCredits2().getTitle()+"（元）");
            diamondTitle.setText(userProfile.getVariables().getExtcredits().getCredits3().getTitle()+"（百颗）");
            powerTitle.setText("我的"+userProfile.getVariables().getExtcredits().getCredits4().getTitle());

            // A member uid of "0" is treated as not signed in: no scan runs and no balances are
            // shown.
            if (!userProfile.getVariables().getMember_uid().equals("0")) {
                // beforeScan runs on every resume, so the scan animation replays each time the
                // fragment returns to the foreground.
                beforeScan();
                setData();
            }
        }
    }


    private void getData() {
        String urlType = "https://m.appvendor.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2";
        Request request = new Request.Builder()
                .url(urlType)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                // The field is replaced even when the parsed uid is "0". Only a signed-in profile
                // is stored in the application and displayed.
                userProfile = JSON.parseObject(json, UserProfileData.class);
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    if (getActivity() != null) {
                        ((MyApplication) getActivity().getApplication()).setUserProfile(userProfile);
                    }
                    setData();
                }
            }
        });
    }

    private void beforeScan() {
        // Swaps to the first circle drawable, shows the scan and safe overlays and hides powerBox,
        // then starts the rotation. The panel reappears only when the animation ends.
        circleBg.setImageResource(R.drawable.assets_circle);
        scanImage.setVisibility(View.VISIBLE);
        safeImage.setVisibility(View.VISIBLE);
        powerBox.setVisibility(View.GONE);
        scanImage.startAnimation(powerScan);
    }

    private void afterScan() {
        // Runs from powerScan's end listener. It switches to the second circle drawable, sets the
        // circle's width to 160 dp and hides both overlays before revealing powerBox and its
        // title.
        circleBg.setImageResource(R.drawable.assets_circle2);
        ViewGroup.LayoutParams lp = circleBg.getLayoutParams();
        lp.width = Function.dpToPx(mContext, 160);
        circleBg.setLayoutParams(lp);
        scanImage.setVisibility(View.GONE);
        safeImage.setVisibility(View.GONE);
        powerBox.setVisibility(View.VISIBLE);
        powerTitle.setVisibility(View.VISIBLE);
    }

    private void setData() {
        // Without commonData there is no cashRate, so the balances are left unchanged.
        if (commonData != null) {
            int cashRate = commonData.getCashRate();
            // The raw credit text is divided by cashRate as a float and shown with two decimals;
            // for example "12345" with cashRate 100 shows 123.45. Float.valueOf throws on
            // non-numeric text, and get(0) needs a non-empty space list.
            coinCount.setText(String.format(Locale.CHINA,"%.2f", Float.valueOf(userProfile.getVariables().getSpace().get(0).getExtcredits1()) / cashRate));
            moneyCount.setText(String.format(Locale.CHINA,"%.2f", Float.valueOf(userProfile.getVariables().getSpace().get(0).getExtcredits2()) / cashRate));
            diamondCount.setText(String.format(Locale.CHINA,"%.2f", Float.valueOf(userProfile.getVariables().getSpace().get(0).getExtcredits3()) / cashRate));
            // extcredits4 is shown as raw text, without dividing it by cashRate.
            powerCount.setText(userProfile.getVariables().getSpace().get(0).getExtcredits4());
        }
    }

    private void getBankVar() {
        String urlType = "https://m.appvendor.example/plugin.php?id=yz_bank:index&ac=var&mobile=2";
        Request request = new Request.Builder()
                .url(urlType)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                // The response is kept as an unparsed string and handed on to the bank screens as
                // an intent extra.
                bankVarJson = json;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.powerBox:
                // Taps on powerBox only do something when the user is not signed in, in which case
                // they open the login flow.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.login(mContext);
                }
                break;
            case R.id.assetsLog:
                // A signed-in user opens CreditActivity with mode "credit"; anyone else goes
                // through Function.loginVerify.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    Intent i = new Intent(mContext, CreditActivity.class);
                    i.putExtra("mode", "credit");
                    mContext.startActivity(i);
                } else {
                    Function.loginVerify(mContext);
                }
                break;

            case R.id.rechargeBtn:
                if (bankVarJson == null) {
                    Toast.makeText(mContext, "请求数据中...", Toast.LENGTH_SHORT).show();
                    // After this retry the user has to tap again once the data arrives; the screen
                    // does not open on its own.
                    getBankVar();
                } else {
                    Intent intent = new Intent(mContext, BankRechargeActivity.class);
                    intent.putExtra("bankVarJson", bankVarJson);
                    // Recharge and extract both use request code 0, so onActivityResult handles
                    // them the same way.
                    startActivityForResult(intent,0);
                }
                break;
            case R.id.extractBtn:
                if (bankVarJson == null) {
                    Toast.makeText(mContext, "请求数据中...", Toast.LENGTH_SHORT).show();
                    getBankVar();
                } else {
                    Intent intent = new Intent(mContext, BankExtractActivity.class);
                    intent.putExtra("bankVarJson", bankVarJson);
                    startActivityForResult(intent, 0);
                }
                break;

            case R.id.myUser:
                startActivity(new Intent(mContext, UserFromActivity.class));
                break;
            case R.id.redPacket:
                Toast.makeText(mContext, "暂未推出！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from either bank screen reloads the profile, which refreshes the
        // displayed balances through setData.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the queued messages so that the self-rescheduling animation loop stops with the
        // fragment.
        mHandler.removeCallbacksAndMessages(null);
    }
}
