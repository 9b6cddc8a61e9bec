/*
 * Runs a mining screen. On creation it builds a list header with frame and translate animations,
 * starts background music and loads a paged log of miner records over HTTP. getData requests the
 * page held in page, parses the reply into minerData, and setData fills the header texts and
 * avatar strip, then passes the log to setAdapter for the list. Swipe refresh resets page to 1 and
 * load-more increments it. onClick routes every tap by view id: claiming output and buying power
 * post form requests and then update the header locally, without reloading. onDestroy releases
 * both media players.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.MinerAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.MinerData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Registered as the click listener for the back button, the header boxes and the right output box,
 * so every tap on this screen goes through the single onClick switch below.
 */
public class MinerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and never reread. When null, claim and buy call Function.loginVerify
     * instead of posting; otherwise its form hash goes with each post.
     */
    private UserProfileData userProfile;
    /**
     * Only tested for null: when present, income is shown scaled down by 10000 rather than as the
     * raw number.
     */
    private CommonData commonData;
    /**
     * Latest parsed log response, null until the first successful load; most click handlers check
     * it before use, and claim and buy patch it in place after success.
     */
    private MinerData minerData;
    /**
     * List handed to the adapter: replaced on page 1, and later pages are appended to it.
     */
    private List<MinerData.LogBean> minerLogs;
    private MinerAdapter minerAdapter;
    private View headerView;
    private TextView diamondNum, powerNum, miningStatus;
    private LinearLayout diamondBox, outputBoxLeft, outputBoxRight;
    private ListView minerList;
    private MediaPlayer mediaPlayer, bgmPlayer;
    /**
     * Set just before starting login from the mining box, so the next onResume reloads the data
     * once and clears the flag.
     */
    private boolean allowRefresh = false;
    private SwipeRefreshView swipeRefresh;
    /**
     * One-based page of the log being requested; moved up before a load-more and moved back when
     * that load fails or comes back empty.
     */
    private int page = 1;
    /**
     * Built on first use and reused, so their views and listeners are created only once.
     */
    private AlertDialog buyDialog, confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miner);

        Function.setStatusBarColor(this, "FULLSCREEN");
        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        // ARGB colour with alpha 0x22 gives the toolbar a faint translucent white over the
        // fullscreen background.
        mToolBar.setBackgroundColor(Color.parseColor("#22ffffff"));
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("\u91d1\u5e01\u77ff\u573a");
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        // Both values come from the application object here only, so later changes to them are not
        // seen by this screen.
        userProfile = ((MyApplication) getApplication()).getUserProfile();
        commonData = ((MyApplication) getApplication()).getCommonData();

        headerView = View.inflate(this, R.layout.list_header_miner, null);

        ImageView miner1 = (ImageView) headerView.findViewById(R.id.miner1);
        ImageView miner2 = (ImageView) headerView.findViewById(R.id.miner2);
        ImageView miner3 = (ImageView) headerView.findViewById(R.id.miner3);
        // The casts below need each of these resources to be a frame animation drawable; the
        // drawables are assigned in reverse order of the view numbers.
        miner1.setBackgroundResource(R.drawable.frame_coin_miner3);
        miner2.setBackgroundResource(R.drawable.frame_coin_miner2);
        miner3.setBackgroundResource(R.drawable.frame_coin_miner1);
        AnimationDrawable aniMiner1 = (AnimationDrawable) miner1.getBackground();
        AnimationDrawable aniMiner2 = (AnimationDrawable) miner2.getBackground();
        AnimationDrawable aniMiner3 = (AnimationDrawable) miner3.getBackground();
        aniMiner1.start();
        aniMiner2.start();
        aniMiner3.start();

        FrameLayout outputBox = (FrameLayout) headerView.findViewById(R.id.outputBox);
        LinearLayout miningBox = (LinearLayout) headerView.findViewById(R.id.miningBox);
        // The output box and the mining box get different up-down animations so they do not move
        // in step.
        Animation ani1 = AnimationUtils.loadAnimation(this, R.anim.translate_coin_updown2);
        Animation ani2 = AnimationUtils.loadAnimation(this, R.anim.translate_coin_updown1);
        outputBox.startAnimation(ani1);
        miningBox.startAnimation(ani2);
        miningBox.setOnClickListener(this);

        outputBoxLeft = (LinearLayout) headerView.findViewById(R.id.outputBoxLeft);
        outputBoxRight = (LinearLayout) headerView.findViewById(R.id.outputBoxRight);
        diamondBox = (LinearLayout) headerView.findViewById(R.id.diamondBox);
        diamondNum = (TextView) headerView.findViewById(R.id.diamondNum);
        powerNum = (TextView) headerView.findViewById(R.id.powerNum);
        miningStatus = (TextView) headerView.findViewById(R.id.miningStatus);

        // background music is started once; a separate field holds the click sound
        bgmPlayer = MediaPlayer.create(this, R.raw.voice_mining_bgm);
        bgmPlayer.start();
        mediaPlayer = MediaPlayer.create(this, R.raw.voice_mining_click);

        LinearLayout detailBox = (LinearLayout) headerView.findViewById(R.id.detailBox);
        LinearLayout tradeBox = (LinearLayout) headerView.findViewById(R.id.tradeBox);
        TextView addPower = (TextView) headerView.findViewById(R.id.addPower);
        TextView inviteFriends = (TextView) headerView.findViewById(R.id.inviteFriends);
        ImageView minerBackground = (ImageView) headerView.findViewById(R.id.minerBackground);
        detailBox.setOnClickListener(this);
        tradeBox.setOnClickListener(this);
        addPower.setOnClickListener(this);
        inviteFriends.setOnClickListener(this);
        minerBackground.setOnClickListener(this);

        // Passing false as the last argument makes the header unselectable, so taps on it reach
        // only the inner views' listeners and not list item clicks.
        minerList = (ListView) findViewById(R.id.minerList);
        minerList.addHeaderView(headerView, null, false);
        // The adapter starts with no data so the list can be shown at once; loaded lists arrive
        // through setAdapter and updateAdapter.
        minerAdapter = new MinerAdapter(this, null);
        minerList.setAdapter(minerAdapter);

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh always restarts from the first page, which makes setAdapter
                // replace the list rather than append.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; getData's error path or an empty result
                // in setAdapter moves it back.
                page++;
                getData();
            }
        });
        // Places the refresh spinner between 100 and 300 pixels down, below the fullscreen
        // toolbar.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        // First load; the header shows placeholders and most taps show a waiting toast until this
        // succeeds.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after a login started from this screen, not on every return to it.
        if (allowRefresh) {
            allowRefresh = false;
            getData();
        }
    }

    /**
     * Builds a GET for the current page and hands it to ApiUtils; both callbacks touch views
     * directly.
     */
    private void getData() {
        String url = "http://m.coinmine.example/plugin.php?id=yz_miner:index"
                + "&ac=log&mobile=2&page=" + page;
        Request request = new Request.Builder().url(url).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // The spinner is stopped in every case, but only a failed load-more rolls back
                // page, e.g. page 3 fails, becomes 2, and the next load-more asks for 3 again.
                swipeRefresh.setRefreshing(false);
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(MinerActivity.this, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                swipeRefresh.setRefreshing(false);
                // If the reply parses to null, the previously shown data and minerData stay
                // unchanged.
                minerData = JSON.parseObject(response, MinerData.class);
                if (minerData != null) {
                    setData();
                }
            }
        });
    }

    /**
     * Needs minerData to be non-null; fills the header from it, rebuilds the avatar strip and
     * finally updates the list.
     */
    private void setData() {

        if (commonData != null) {
            // With commonData present, income is divided by 10000 and shown with a suffix: 25000
            // gives "2.50", while 3500 takes the else branch and gives "0.3500" with four
            // decimals.
            if (Integer.valueOf(minerData.getIncomeNum()) >= 10000) {
                diamondNum.setText(minerData.getIncomeName() + "\uff1a"
                        + String.format(Locale.CHINA, "%.2f", Float.valueOf(minerData.getIncomeNum()) / 10000) + " \u4e07");
            } else {
                diamondNum.setText(minerData.getIncomeName() + "\uff1a"
                        + String.format(Locale.CHINA, "%.4f", Float.valueOf(minerData.getIncomeNum()) / 10000) + " \u4e07");
            }
        } else {
            diamondNum.setText(minerData.getIncomeName() + "\uff1a" + minerData.getIncomeNum());
        }

        // A server-formatted power value wins; otherwise the count is scaled, e.g. 12345 is shown
        // as "1.23" with the suffix.
        if (minerData.getMinerFormat() != null) {
            powerNum.setText(minerData.getMinerName() + "\uff1a" + minerData.getMinerFormat());
        } else {
            powerNum.setText(minerData.getMinerName() + "\uff1a"
                    + String.format(Locale.CHINA, "%.2f", minerData.getMinerCount() / 10000f) + " \u4e07");
        }

        // A uid of "0" is handled as no signed-in user: only the status text changes, and a tap on
        // the mining box then starts login.
        if (minerData.getUid().equals("0")) {
            miningStatus.setText("\u70b9\u51fb\u767b\u5f55");
        } else {
            // Output "0" means nothing is ready to claim, so both output boxes are hidden; any
            // other value shows them with the output amount on the left and the extra amount on
            // the right.
            if (minerData.getOutputNum().equals("0")) {
                miningStatus.setText("...\u6316\u77ff\u4e2d...");
                outputBoxLeft.setVisibility(View.GONE);
                outputBoxRight.setVisibility(View.GONE);
            } else {
                outputBoxLeft.setVisibility(View.VISIBLE);
                outputBoxRight.setVisibility(View.VISIBLE);
                // The right box gets its listener only once output exists; tapping it opens the
                // confirm dialog through onClick.
                outputBoxRight.setOnClickListener(this);
                TextView outputNum1 = (TextView) headerView.findViewById(R.id.outputNumLeft);
                TextView outputNum2 = (TextView) headerView.findViewById(R.id.outputNumRight);
                outputNum1.setText(minerData.getOutputNum());
                outputNum2.setText(minerData.getOutputPlus());
                miningStatus.setText("\u9886\u53d6\u6536\u76ca");
            }
        }


        LinearLayout avatarGroup = (LinearLayout) headerView.findViewById(R.id.avatarGroup);
        // Cleared first so repeated loads and refreshes do not stack duplicate avatars.
        avatarGroup.removeAllViews();
        // Avatars come from the first entries of the log, capped at six; a missing log gives none.
        int avatarCount = minerData.getLog() == null ? 0 : minerData.getLog().size();
        if (avatarCount > 6) {
            avatarCount = 6;
        }
        for (int i = 0; i < avatarCount; i++) {
            RoundedImageView image = new RoundedImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A 14dp radius is half of the 28dp size set below, which makes each avatar round.
            image.setCornerRadius(Function.dpToPx(this, 14));
            Picasso.with(this).load("http://www.coinmine.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + minerData.getLog().get(i).getUid())
                    .into(image);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Function.dpToPx(this, 28), Function.dpToPx(this, 28));
            // The negative left margin makes each avatar overlap the one before it.
            lp.setMargins(Function.dpToPx(this, -10), 0, 0, 0);
            avatarGroup.addView(image, lp);
        }
        // The online-count text is always appended after the avatars, even when there are none.
        TextView tv = new TextView(this);
        tv.setTextColor(Color.parseColor("#946701"));
        tv.setText("..." + minerData.getOnline() + "\u4eba\u6b63\u5728\u6316\u77ff\uff01");
        avatarGroup.addView(tv);

        setAdapter(minerData.getLog());
    }

    /**
     * Decides between replacing and appending the list by page, and keeps the refresh view's
     * loading and end flags in step with the result.
     */
    private void setAdapter(List<MinerData.LogBean> logBeanList) {
        if (minerAdapter == null) {
            minerLogs = logBeanList;
            minerAdapter = new MinerAdapter(this, minerLogs);
            minerList.setAdapter(minerAdapter);
        } else {
            // A first page replaces the list and clears any earlier end-of-data flag, so load-more
            // works again after a refresh.
            if (page == 1) {
                minerLogs = logBeanList;
                minerAdapter.updateAdapter(minerLogs);
                swipeRefresh.setLoadEnd(false);
                swipeRefresh.setRefreshing(false);
            } else {
                // A non-empty later page is appended; an empty or missing one moves page back and
                // marks the end so load-more stops asking.
                if (logBeanList != null && logBeanList.size() > 0) {
                    minerLogs.addAll(logBeanList);
                    minerAdapter.updateAdapter(minerLogs);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Moves the view from its own window position to the diamond box: a start of (100, 400) and an
     * end of (300, 200) give offsets of 200 and -200, decelerating over 1000 ms.
     */
    private void setIncomeAnimation(final View view) {
        int[] startLoc = new int[2];
        int[] endLoc = new int[2];
        view.getLocationInWindow(startLoc);
        diamondBox.getLocationInWindow(endLoc);

        int startX = startLoc[0];
        int startY = startLoc[1];
        int endX = endLoc[0];
        int endY = endLoc[1];

        TranslateAnimation ani = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endX - startX,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endY - startY);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setDuration(1000);
        view.startAnimation(ani);
        // The view is hidden right after the animation starts; it shows again only when setData
        // sees non-zero output.
        view.setVisibility(View.GONE);
    }

    /**
     * Posts a claim with the user's form hash; on success it adds the claimed output to the shown
     * income and resets the countdown locally, without reloading the page.
     */
    private void getIncomeAction() {
        if (userProfile != null) {
            FormBody requestBody = new FormBody.Builder().add("subGet", "true")
                    .add("formhash", userProfile.getVariables().getFormhash())
                    .build();
            String url = "http://m.coinmine.example/plugin.php?id=yz_miner:index&ac=get&mobile=2";
            Request request = new Request.Builder().url(url).post(requestBody).build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(MinerActivity.this, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                    if (messageBean != null) {
                        // Only "login" and "success" have actions; any reply still ends with the
                        // server's message toast below.
                        switch (messageBean.getMessageval()) {
                            case "login":
                                Function.login(MinerActivity.this);
                                break;
                            case "success":
                                // The new income is the old income plus the claimed output, e.g.
                                // 9000 + 1500 = 10500, shown as "1.05" when commonData is present.
                                int total = Integer.valueOf(minerData.getIncomeNum()) + Integer.valueOf(minerData.getOutputNum());
                                if (commonData != null) {
                                    if (total >= 10000) {
                                        diamondNum.setText(minerData.getIncomeName() + "\uff1a"
                                                + String.format(Locale.CHINA, "%.2f", Float.valueOf(total) / 10000) + " \u4e07");
                                    } else {
                                        diamondNum.setText(minerData.getIncomeName() + "\uff1a"
                                                + String.format(Locale.CHINA, "%.4f", Float.valueOf(total) / 10000) + " \u4e07");
                                    }
                                } else {
                                    diamondNum.setText(minerData.getIncomeName() + "\uff1a" + total);
                                }
                                miningStatus.setText("\u6316\u77ff\u4e2d...");
                                // Zero output makes later taps on the mining box show the
                                // countdown and lets the buy dialog pass its pending-output check.
                                minerData.setOutputNum("0");
                                // Restarts the countdown at one second under a full cycle, e.g. a
                                // cycle of 8 gives 28799, which the countdown toast shows as 7 and
                                // 59.
                                minerData.setTimer(minerData.getCycle() * 3600 - 1);
                                break;
                        }
                        // Shown for every parsed reply, including login and failure values.
                        Toast toast = Toast.makeText(MinerActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    /**
     * Creates the purchase dialog once and reuses it; price, hint and tips are filled from
     * minerData only at creation, so later loads do not update them.
     */
    private void showBuyDialog() {
        if (buyDialog == null) {
            View view = View.inflate(this, R.layout.dialog_miner_buy, null);
            // Not cancelable, so it closes only through the close icon, the negative button or a
            // successful buy.
            buyDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();

            ImageView close = (ImageView) view.findViewById(R.id.close);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView tips = (TextView) view.findViewById(R.id.tips);
            final EditText num = (EditText) view.findViewById(R.id.num);
            TextView negative = (TextView) view.findViewById(R.id.negative);
            TextView positive = (TextView) view.findViewById(R.id.positive);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyDialog.dismiss();
                }
            });

            // The negative button closes the dialog and opens the task list screen.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyDialog.dismiss();
                    Intent intent = new Intent(MinerActivity.this, TaskListActivity.class);
                    startActivity(intent);
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears an earlier error first, so a valid retry does not keep the old
                    // message.
                    num.setError(null);
                    if (num.getText().toString().isEmpty()) {
                        num.setError("\u8bf7\u8f93\u5165\u8d2d\u4e70\u6570\u91cf");
                    } else {
                        // Buying is refused while claimable output exists; the user must claim
                        // first.
                        if (minerData != null && !minerData.getOutputNum().equals("0")) {
                            Toast toast = Toast.makeText(MinerActivity.this, "\u6709\u6536\u76ca\u5f85\u9886\u53d6\uff0c\u8bf7\u5148\u9886\u53d6\uff01", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            buyMinerAction(num.getText().toString());
                        }
                    }
                }
            });

            if (minerData != null) {
                price.setText("\u5f53\u524d\u4ef7\u683c\uff1a" + minerData.getMinerPrice() + minerData.getMinerName() + " / 1\u5143" + minerData.getCashName());
                num.setHint("\u8bf7\u8f93\u5165\u8d2d\u4e70\u6570\u91cf\uff08" + minerData.getBuyLeast() + "\u8d77\u552e\uff09");
                tips.setText(minerData.getBuyTips());
            }
        }

        buyDialog.show();
    }

    /**
     * Posts the entered amount with the form hash; on success closes the dialog and adds the
     * amount to the shown power count.
     */
    private void buyMinerAction(final String num) {
        if (userProfile != null) {
            FormBody requestBody = new FormBody.Builder().add("num", num)
                    .add("subBuy", "true")
                    .add("formhash", userProfile.getVariables().getFormhash())
                    .build();
            String url = "http://m.coinmine.example/plugin.php?id=yz_miner:index&ac=buy&mobile=2";
            Request request = new Request.Builder().url(url).post(requestBody).build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(MinerActivity.this, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                    Log.d("tag", "onSuccess: buy miner" + response);
                    if (messageBean != null) {
                        switch (messageBean.getMessageval()) {
                            case "login":
                                Function.login(MinerActivity.this);
                                break;
                            case "success":
                                buyDialog.dismiss();
                                // Adds the bought amount to the count, e.g. 20000 + 5000 = 25000,
                                // shown as "2.50"; this always uses the scaled form, even where
                                // setData showed the server-formatted value.
                                minerData.setMinerCount(minerData.getMinerCount() + Integer.valueOf(num));
                                powerNum.setText(minerData.getMinerName() + "\uff1a"
                                        + String.format(Locale.CHINA, "%.2f", minerData.getMinerCount() / 10000f) + " \u4e07"
                                );
                        }
                        // The result toast stays longer than the claim one and is shown for every
                        // parsed reply.
                        Toast toast = Toast.makeText(MinerActivity.this, messageBean.getMessagestr(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    /**
     * Builds a one-button notice dialog once and reuses it on later taps on the right output box.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            View view = View.inflate(this, R.layout.common_dialog_confirm, null);

            TextView negative = (TextView) view.findViewById(R.id.negative);
            TextView positive = (TextView) view.findViewById(R.id.positive);

            // Hiding the negative button leaves the positive one as the only way to close, since
            // the dialog is not cancelable.
            negative.setVisibility(View.GONE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            TextView text = (TextView) view.findViewById(R.id.text);
            String html = "<font color='#ff5941'>" +
                    "\u5f53\u5929\u5b8c\u62101\u4e2a\u4efb\u52a1\uff0c\u6536\u76ca\u52a0\u62101%<br><br>" +
                    "\u6536\u76ca\u6700\u9ad8\u52a0\u621050%\uff01" +
                    "</font>";
            // Html.fromHtml renders the font colour and line breaks in the fixed text.
            text.setText(Html.fromHtml(html));

            confirmDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }

        confirmDialog.show();
    }

    /**
     * Dispatches by view id; most cases need minerData and otherwise show a waiting toast or do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        Toast toast;
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.minerBackground:
                if (minerData != null && !minerData.getUid().equals("0")) {
                    // The timer counts seconds: 5430 gives 5430/3600 = 1 for hours and 5430/60 %
                    // 60 = 30 for minutes.
                    toast = Toast.makeText(this, "\u8ddd\u79bb\u4ea7\u751f\u6536\u76ca\uff1a" + minerData.getTimer() / 3600 % 60 + "\u65f6" + minerData.getTimer() / 60 % 60 + "\u5206", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.miningBox:
                if (minerData != null) {
                    if (minerData.getUid().equals("0")) {
                        // The flag must be set before login starts so onResume reloads the data on
                        // return.
                        allowRefresh = true;
                        Function.login(this);
                    } else if (minerData.getOutputNum().equals("0")) {
                        toast = Toast.makeText(this, "\u8ddd\u79bb\u4ea7\u751f\u6536\u76ca\uff1a" + minerData.getTimer() / 3600 % 60 + "\u65f6" + minerData.getTimer() / 60 % 60 + "\u5206", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // The claim request is sent first, then the sound plays and both output
                        // boxes fly to the diamond box, before the server has replied.
                        getIncomeAction();
                        mediaPlayer.start();
                        setIncomeAnimation(outputBoxLeft);
                        setIncomeAnimation(outputBoxRight);
                    }
                } else {
                    Toast.makeText(this, "\u6570\u636e\u8bf7\u6c42\u4e2d...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tradeBox:
                if (minerData != null) {
                    // The trade screen opens only when income is at least 2000; below that a toast
                    // names the limit.
                    if (Integer.valueOf(minerData.getIncomeNum()) >= 2000) {
                        startActivity(new Intent(MinerActivity.this, CoinActivity.class));
                    } else {
                        toast = Toast.makeText(this, minerData.getIncomeName() + "\u6570\u91cf\u5927\u4e8e2000\u624d\u80fd\u8fdb\u5165\uff01", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            case R.id.addPower:
                if (minerData != null) {
                    showBuyDialog();
                } else {
                    Toast.makeText(this, "\u6570\u636e\u8bf7\u6c42\u4e2d...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.detailBox:
                if (minerData != null) {
                    intent = new Intent(this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", "\u6316\u77ff\u653b\u7565");
                    // The help path from the server is appended to the site base and opened in the
                    // in-app browser.
                    intent.putExtra("url", "http://www.coinmine.example/" + minerData.getHelp());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "\u6570\u636e\u8bf7\u6c42\u4e2d...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.outputBoxRight:
                showConfirmDialog();
                break;
            case R.id.inviteFriends:
                startActivity(new Intent(this, ShareActivity.class));
                break;
        }
    }

    /**
     * Releases both players so their native resources are freed when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Every exit through finish, including the back button, returns RESULT_OK to a caller waiting
     * for a result.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
