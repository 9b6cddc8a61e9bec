/*
 * Shows a user's four credit balances in a list header above a credit log list, either for the
 * signed-in user or, when a tradeUid extra is passed, for another user. onCreate wires the header
 * views, animations and pull-to-refresh, then starts getData and getBankVar. onResume reloads the
 * shared profile and common data from MyApplication and replays the scan animation, whose end
 * calls afterScan. getData fetches the profile, which setData formats into the header, and, only
 * in other-user mode, a paged credit log fed to setAdapter, which shares the page field with the
 * refresh and load-more listeners.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.bank.BankActivity;
import com.telsalia.contacts.activity.bank.BankExtractActivity;
import com.telsalia.contacts.activity.bank.BankRechargeActivity;
import com.telsalia.contacts.activity.browse.BrowseListActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.activity.credit.CreditAdapter;
import com.telsalia.contacts.activity.credit.CreditData;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * My assets
 *
 * 我的资产
 */

public class AssetsActivity extends AppCompatActivity implements View.OnClickListener {

    private SwipeRefreshView swipeRefresh;
    private ListView creditList;
    /**
     * Page number of the credit log request. It is reset to 1 on refresh and incremented on
     * load-more. The error path and the empty-result path decrement it again, so the next
     * load-more retries the same page.
     */
    private int page = 1;

    /**
     * Read from MyApplication in onResume. setData does nothing while this is null, so asset
     * counts appear only after onResume has run.
     */
    private CommonData commonData;
    private ImageView circleBg;
    private ImageView scanImage;
    private ImageView safeImage;
    private LinearLayout powerBox;
    private LinearLayout payFree;
    private TextView powerTitle;
    private TextView powerCount;
    private TextView coinTitle;
    private TextView coinCount;
    private TextView moneyTitle;
    private TextView moneyCount;
    private TextView diamondTitle;
    private TextView diamondCount;
    private Animation powerScan;
    /**
     * payMove and freeMove are played alternately on payFree by MyHandler. payMove slides the view
     * up 34dp and holds it there because of fillAfter. freeMove then slides from -34dp to -68dp
     * and, lacking fillAfter, snaps back to the resting position, so the cycle can start again
     * from 0.
     */
    private TranslateAnimation payMove;
    private TranslateAnimation freeMove;
    /**
     * Drives the payFree slide loop. onCreate posts message 0 after 3 s, and the handler then
     * reposts every 3 s, alternating 0 and 1: payMove at 3 s, freeMove at 6 s, payMove at 9 s, and
     * so on.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Null means the signed-in user's own assets. Otherwise it holds the uid of the user being
     * viewed, which changes the header, the title, the requests and what onResume does.
     */
    private String tradeUid;
    private UserProfileData userProfile;
    /**
     * creditData is the list backing the adapter. Load-more appends to it in place and hands the
     * same list back to the adapter.
     */
    private CreditAdapter creditAdapter;
    private List<CreditData.LogBean> creditData;

    /**
     * Raw bank configuration JSON from getBankVar, passed unchanged to the recharge and withdraw
     * screens. It stays null until that request succeeds.
     */
    private String bankVarJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);
        Function.setStatusBarColor(this, "FULLSCREEN");

        // 加载布局
        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#22000000"));
        // 定义布局控件
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        TextView titleName = (TextView) findViewById(R.id.titleName);
        final TextView titleMore = (TextView) findViewById(R.id.titleMore);
        // Inflated without a parent because it becomes the ListView header below. Views inside it
        // must be found through listHeader, while rechargeBtn, extractBtn and actionBox live in
        // the activity layout.
        View listHeader = View.inflate(this, R.layout.list_header_assets, null);
        // 设置单击事件
        goBack.setOnClickListener(this);

        tradeUid = getIntent().getStringExtra("tradeUid");
        // Own-assets mode hooks up the shortcut tiles, the recharge and withdraw buttons and the
        // statement link. Other-user mode instead hides the action and shortcut areas, shows the
        // viewed user's name and uid, and gives titleMore no click listener.
        if (tradeUid == null) {
            LinearLayout myBank = listHeader.findViewById(R.id.myBank);
            LinearLayout myUser = listHeader.findViewById(R.id.myUser);
            LinearLayout browse = listHeader.findViewById(R.id.browse);
            LinearLayout packet = listHeader.findViewById(R.id.packet);
            TextView rechargeBtn = findViewById(R.id.rechargeBtn);
            TextView extractBtn = findViewById(R.id.extractBtn);

            myBank.setOnClickListener(this);
            myUser.setOnClickListener(this);
            browse.setOnClickListener(this);
            packet.setOnClickListener(this);
            rechargeBtn.setOnClickListener(this);
            extractBtn.setOnClickListener(this);
            // 设置布局内容
            titleName.setGravity(Gravity.LEFT);
            titleName.setText("我的资产");
            titleMore.setText("收支明细");
            titleMore.setOnClickListener(this);
        } else {
            LinearLayout actionBox = (LinearLayout) findViewById(R.id.actionBox);
            LinearLayout moreBox = (LinearLayout) listHeader.findViewById(R.id.moreBox);
            actionBox.setVisibility(View.GONE);
            moreBox.setVisibility(View.GONE);

            // 设置布局内容
            titleName.setGravity(Gravity.LEFT);
            titleName.setText(getIntent().getStringExtra("tradeName"));
            titleMore.setText("UID: " + tradeUid);
        }
        powerBox = (LinearLayout) listHeader.findViewById(R.id.powerBox);
        payFree = (LinearLayout) listHeader.findViewById(R.id.payFree);
        circleBg = (ImageView) listHeader.findViewById(R.id.circleBg);
        scanImage = (ImageView) listHeader.findViewById(R.id.scanImage);
        safeImage = (ImageView) listHeader.findViewById(R.id.safeImage);
        powerTitle = (TextView) listHeader.findViewById(R.id.powerTitle);
        powerCount = (TextView) listHeader.findViewById(R.id.powerCount);
        coinTitle = (TextView) listHeader.findViewById(R.id.coinTitle);
        coinCount = (TextView) listHeader.findViewById(R.id.coinCount);
        moneyTitle = (TextView) listHeader.findViewById(R.id.moneyTitle);
        moneyCount = (TextView) listHeader.findViewById(R.id.moneyCount);
        diamondTitle = (TextView) listHeader.findViewById(R.id.diamondTitle);
        diamondCount = (TextView) listHeader.findViewById(R.id.diamondCount);

        // 旋转动画
        powerScan = AnimationUtils.loadAnimation(this, R.anim.rotate_scan_assets);
        // The rotation's end triggers afterScan, which replaces the scanning look with the power
        // box. beforeScan is what starts it.
        powerScan.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                afterScan();
            }
        });
        // 上移动画
        payMove = new TranslateAnimation(0, 0,
                0, -Function.dpToPx(this, 34));
        payMove.setInterpolator(new DecelerateInterpolator());
        payMove.setDuration(800);
        payMove.setFillAfter(true);
        // 上移动画
        freeMove = new TranslateAnimation(0, 0,
                -Function.dpToPx(this, 34), -Function.dpToPx(this, 68));
        freeMove.setInterpolator(new DecelerateInterpolator());
        freeMove.setDuration(800);
        // 延时执行动画
        mHandler.sendEmptyMessageDelayed(0, 3000);
        powerBox.setOnClickListener(this);

        // 列表视图
        creditList = (ListView) findViewById(R.id.creditList);
        // Passing false for isSelectable keeps the header from acting as a clickable list item.
        creditList.addHeaderView(listHeader, null, false);
        // Starts with no rows, so the list shows only the header until a credit page arrives.
        // Because this adapter is never null afterwards, setAdapter takes its refresh and
        // load-more branches.
        creditAdapter = new CreditAdapter(this, null);
        creditList.setAdapter(creditAdapter);
        // 下拉布局
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        // 下拉按钮的位置
        swipeRefresh.setProgressViewOffset(false, 100, 300);
        // 获取数据
        getData();
        // Fetched up front so the recharge and withdraw buttons can open at once. If it has not
        // arrived, those buttons request it again.
        getBankVar();
    }

    @Override
    protected void onResume() {
        // Common data and the profile are re-read from MyApplication on every resume. This picks
        // up a profile that getData stored there, or one changed elsewhere, when the user returns
        // to this screen.
        super.onResume();
        // 获取公共数据
        commonData = ((MyApplication) getApplication()).getCommonData();
        // 获取用户资料
        userProfile = ((MyApplication) getApplication()).getUserProfile();

        if (userProfile != null) {
            // In own-assets mode, the four titles come from the profile's extcredits definitions,
            // and setData fills the matching counts.
            if (tradeUid == null) {
                // 设置货币名称
                coinTitle.setText(userProfile.getVariables().getExtcredits()
                        .getCredits1().getTitle() + "（元）");
                moneyTitle.setText(userProfile.getVariables().getExtcredits()
                        .getCredits2().getTitle() + "（元）");
                diamondTitle.setText(userProfile.getVariables().getExtcredits()
                        .getCredits3().getTitle() + "（万颗）");
                powerTitle.setText("我的" + userProfile.getVariables().getExtcredits()
                        .getCredits4().getTitle());
                // 判断已经登录
                if (!userProfile.getVariables().getMember_uid().equals("0")) {
                    // Runs only when member_uid is not "0", that is, when the user is logged in.
                    // Otherwise the scan does not start and the header keeps its inflated state.
                    beforeScan();
                    // 设置数据
                    setData();
                }
            } else {
                // Other-user mode only replays the scan here. Its numbers come from getData's
                // response, because the profile read above belongs to the signed-in user.
                beforeScan();
            }
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        Request request;
        // Adding uid asks for that user's profile. Without it, the request returns the session's
        // own profile.
        if (tradeUid != null) {
            request = new Request.Builder()
                    .url("https://m.sample-host.example/api/mobile/index.php?module=profile&mod=space&" +
                            "do=profile&mobile=2&uid=" + tradeUid)
                    .build();
        } else {
            request = new Request.Builder()
                    .url("https://m.sample-host.example/api/mobile/index.php?module=profile&mod=space&" +
                            "do=profile&mobile=2")
                    .build();
        }
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(AssetsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String data) throws IOException {
                // Clears the pull-to-refresh spinner. In other-user mode, the log request's
                // setAdapter also clears it on page 1.
                swipeRefresh.setRefreshing(false);
                // 解析Json数据
                userProfile = JSON.parseObject(data, UserProfileData.class);
                if (userProfile != null) {
                    // 判断已经登录
                    if (!userProfile.getVariables().getMember_uid().equals("0")) {
                        // Only the signed-in user's own profile is stored globally. A viewed
                        // user's profile stays in the field, so it does not replace the session's
                        // profile.
                        if (tradeUid == null) {
                            // 存入APP全局数据
                            ((MyApplication) getApplication()).setUserProfile(userProfile);
                        }
                        // 设置数据
                        setData();
                    }
                }
            }
        });
        // The credit log is requested only for a viewed user. In own-assets mode, the list keeps
        // the empty adapter, and refresh or load-more only re-fetch the profile.
        if (tradeUid != null) {
            // 传入参数
            FormBody body = new FormBody.Builder().add("uid", tradeUid).build();
            Request request2 = new Request.Builder()
                    .url("https://m.sample-host.example/plugin.php?id=yz_bank:index&ac=credit&" +
                            "mobile=2&page=" + page)
                    .post(body)
                    .build();
            ApiUtils.onRequest(request2, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    // Page 1 means a pull-to-refresh. For a later page, the increment from
                    // onLoadMore is undone so the next load-more retries it; for example, a failed
                    // page 3 sets page back to 2.
                    if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                    } else {
                        page--;
                        swipeRefresh.setLoading(false);
                    }
                    Toast.makeText(AssetsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(Call call, String data) throws IOException {
                    // 获取数据
                    CreditData creditData = JSON.parseObject(data, CreditData.class);
                    // A null parse is handled like an empty page, which marks loading as ended.
                    if (creditData != null) {
                        setAdapter(creditData.getLog());
                    } else {
                        setAdapter(null);
                    }
                }
            });
        }
    }

    /**
     * 设置列表数据
     * @param result 列表数据
     */
    private void setAdapter(final List<CreditData.LogBean> result) {
        // First-time path: takes the list as the backing data and marks loading ended when the
        // list is null or empty.
        if (creditAdapter == null) {
            creditData = result;
            creditAdapter = new CreditAdapter(this, result);
            creditList.setAdapter(creditAdapter);
            // 加载完毕
            if (result == null || result.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // 刷新
            if (page == 1) {
                // Page 1 replaces the backing list. It clears load-end only when rows came back,
                // so load-more is allowed again only if there was data.
                creditData = result;
                creditAdapter.updateAdapter(result);
                if (result == null || result.size() <= 0) {
                    swipeRefresh.setLoadEnd(true);
                } else {
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setRefreshing(false);
            }
            // 加载更多
            else {
                // Later pages are appended to the existing list. An empty page rolls page back and
                // marks loading ended; for example, an empty page 4 leaves page at 3.
                if (result != null && result.size() > 0) {
                    creditData.addAll(result);
                    creditAdapter.updateAdapter(creditData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Clears the load-more indicator whether or not rows arrived.
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * 开始检测之前
     */
    private void beforeScan() {
        // Shows the scanning state and hides the power box. The rotation's end listener set in
        // onCreate then calls afterScan. onResume calls this, so the scan replays each time the
        // screen comes back.
        circleBg.setImageResource(R.drawable.assets_circle);
        scanImage.setVisibility(View.VISIBLE);
        safeImage.setVisibility(View.VISIBLE);
        powerBox.setVisibility(View.GONE);
        // 开始执行动画
        scanImage.startAnimation(powerScan);
    }

    /**
     * 检测之后
     */
    private void afterScan() {
        // Switches to the second circle drawable at 160dp wide and reveals the power box with its
        // title.
        circleBg.setImageResource(R.drawable.assets_circle2);
        ViewGroup.LayoutParams params = circleBg.getLayoutParams();
        params.width = Function.dpToPx(this, 160);
        circleBg.setLayoutParams(params);
        scanImage.setVisibility(View.GONE);
        safeImage.setVisibility(View.GONE);
        powerBox.setVisibility(View.VISIBLE);
        powerTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 设置资产数据
     */
    private void setData() {
        // Needs commonData from onResume and a parsed userProfile whose space list has at least
        // one entry. Values go through Float.valueOf, so a non-numeric string throws. Coin and
        // balance are divided by cashRate: extcredits1 "12345" with cashRate 100 shows "123.45".
        // The division is done in float, so a zero rate formats as Infinity rather than throwing.
        if (commonData != null) {
            int cashRate = commonData.getCashRate(); // 现金汇率
            int coinRate = commonData.getCoinRate(); // 钻石汇率
            // 金币(元)
            coinCount.setText(String.format(Locale.CHINA, "%.2f",
                    Float.valueOf(userProfile.getVariables().getSpace().get(0).getExtcredits1())
                            / cashRate));
            // 余额(元)
            moneyCount.setText(String.format(Locale.CHINA, "%.2f",
                    Float.valueOf(userProfile.getVariables().getSpace().get(0).getExtcredits2())
                            / cashRate));
            // 钻石(万颗)
            float diamond = Float.valueOf(userProfile.getVariables().getSpace().get(0)
                    .getExtcredits3());
            // Values of 10000 or more use two decimals and smaller ones use four, so small amounts
            // still show after dividing by coinRate. For example, with coinRate 10000, 25000 shows
            // "2.50" and 300 shows "0.0300".
            if (diamond >= 10000) {
                diamondCount.setText(String.format(Locale.CHINA, "%.2f", diamond / coinRate));
            } else {
                diamondCount.setText(String.format(Locale.CHINA, "%.4f", diamond / coinRate));
            }

            // 第四项积分，按亿、万缩写
            float power = Float.valueOf(userProfile.getVariables().getSpace().get(0)
                    .getExtcredits4());
            // At 100000000 or more, the value is shown in 亿 with two decimals (250000000 →
            // "2.50亿"). From 50000000 it is shown in 万 with no decimals (60000000 → "6000万").
            // Below that, the raw string is shown unchanged, so 49999999 appears in full.
            if (power >= 100000000) {
                powerCount.setText(String.format(Locale.CHINA, "%.2f", power / 100000000) + "亿");
            } else if (power >= 50000000) {
                powerCount.setText(String.format(Locale.CHINA, "%.0f", power / 10000) + "万");
            } else {
                powerCount.setText(userProfile.getVariables().getSpace().get(0).getExtcredits4());
            }
        }
    }

    /**
     * 获取银行配置
     */
    private void getBankVar() {
        // The version parameter goes with the request. The response body is kept as-is in
        // bankVarJson and not parsed here.
        Map<String, String> params = new HashMap<>();
        // 版本号
        params.put("version", "200");

        String url = "https://m.sample-host.example/plugin.php?id=yz_bank:index&ac=var&mobile=2";
        ApiUtils.get(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) { }

            @Override
            public void onSuccess(String data) {
                bankVarJson = data;
            }

            @Override
            public void onFailure(int errorCode) {
                // On failure bankVarJson stays null, so the recharge and withdraw buttons will
                // request it again.
                ApiError.showError(AssetsActivity.this, errorCode);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack: // 结束页面
                finish();
                break;

            case R.id.myBank: // 我的银行
                Intent intentB = new Intent(this, BankActivity.class);
                intentB.putExtra("mode", "mine");
                startActivity(intentB);
                break;

            case R.id.myUser:
                startActivity(new Intent(this, UserFromActivity.class));
                break;

            case R.id.browse: // 我的足迹
                Intent intentBrowse = new Intent(this, BrowseListActivity.class);
                intentBrowse.putExtra("mode", "mine");
                startActivity(intentBrowse);
                break;

            case R.id.packet: // 我的红包
                Intent intentP = new Intent(this, PacketActivity.class);
                intentP.putExtra("mode", "mine");
                startActivity(intentP);
                break;

            case R.id.titleMore: // 收支明细
                // Opens the statement only for a logged-in profile; otherwise it goes through
                // Function.loginVerify. titleMore has this listener only in own-assets mode.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.loginVerify(this);
                } else {
                    Intent intent = new Intent(this, CreditActivity.class);
                    intent.putExtra("mode", "credit");
                    startActivity(intent);
                }
                break;

            case R.id.powerBox: // 未登录时跳转登录
                // Does nothing when the profile is logged in.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.login(this);
                }
                break;

            case R.id.rechargeBtn: // 充值
                // Without the bank configuration, the recharge screen is not opened. The request
                // is repeated, and the user must tap again once it arrives.
                if (bankVarJson == null) {
                    Toast.makeText(this, "请求数据中...", Toast.LENGTH_SHORT).show();
                    getBankVar();
                } else {
                    Intent intentRecharge = new Intent(this, BankRechargeActivity.class);
                    intentRecharge.putExtra("bankVarJson", bankVarJson);
                    // Request code 0 is shared with the withdraw screen. onActivityResult reloads
                    // the data when either one returns RESULT_OK.
                    startActivityForResult(intentRecharge, 0);
                }
                break;

            case R.id.extractBtn: // 提现
                if (bankVarJson == null) {
                    Toast.makeText(this, "请求数据中...", Toast.LENGTH_SHORT).show();
                    getBankVar();
                } else {
                    Intent intentExtract = new Intent(this, BankExtractActivity.class);
                    intentExtract.putExtra("bankVarJson", bankVarJson);
                    startActivityForResult(intentExtract, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 0 with RESULT_OK triggers a reload. Any other result leaves the screen
        // as it is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getData();
        }
    }

    /**
     * Static and holding only a WeakReference, so queued delayed messages do not keep the activity
     * from being collected. Once the activity is gone, a message is dropped and the slide loop
     * stops.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AssetsActivity> mActivity;

        private MyHandler(AssetsActivity activity) {
            mActivity = new WeakReference<AssetsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AssetsActivity activity = mActivity.get();
            if (activity != null) {
                // Message 0 plays payMove and schedules 1; message 1 plays freeMove and schedules
                // 0, each 3 s later. clearAnimation first stops any slide still holding its end
                // position.
                switch (msg.what) {
                    case 0:
                        activity.payFree.clearAnimation();
                        activity.payFree.startAnimation(activity.payMove);
                        activity.mHandler.sendEmptyMessageDelayed(1, 3000);
                        break;

                    case 1:
                        activity.payFree.clearAnimation();
                        activity.payFree.startAnimation(activity.freeMove);
                        activity.mHandler.sendEmptyMessageDelayed(0, 3000);
                        break;
                }
            }
        }
    }
}
