/*
 * Runs the early-rising check-in challenge screen: it loads the challenge data from the server,
 * shows the prize pool, participant count, avatars and success/failure totals, and sets what the
 * main button does from the user's own record. getData fetches and stores clockData, then initView
 * renders it and picks acType; onClick reads acType to open the pay dialog (joinAction) or check
 * in (signAction), and both of those call getData again on success so the screen and acType are
 * rebuilt. A Timer counts down the seconds until check-in opens. Actions that need an account
 * treat a member uid of "0" as logged out and send the user to login, with allowRefresh making
 * onResume reload on return. A banner ad is loaded into the ad container and released, with the
 * timer, in onDestroy.
 */
package com.telsalia.contacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.ClockData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity passes itself both as the click handler for its buttons and as the banner ad
 * listener.
 */
public class ClockActivity extends AppCompatActivity implements View.OnClickListener, BannerADListener {

    private TextView moneyCountTitle;
    private TextView moneyCount, userCount, already;
    private LinearLayout avatarGroup;
    private Button clockBtn;
    private ImageView clockToday, clockYesterday;
    private FrameLayout userTips;
    private TextView userStatus, bonusTime;
    private ImageView userAvatar;

    /**
     * Stays null until the first successful getData response; the dialogs check it and show a
     * "requesting" toast instead of opening while it is null.
     */
    private ClockData.DataBean clockData;
    /**
     * Read from MyApplication in onCreate, and read again in onResume only when allowRefresh is
     * set; it may be null, so every login check tests for null before reading the uid.
     */
    private UserProfileData userProfile;
    private Timer mTimer;
    /**
     * Set just before sending the user to the login flow, so that coming back to this activity
     * reloads the profile and the data once.
     */
    boolean allowRefresh = false;
    /**
     * Sent as "doubleClock" in the join request: 0 for the single stake, 1 for the double stake,
     * set by the stake radio group.
     */
    private int doubleClock = 0;
    /**
     * Sent as "coinType" in the join request: 1 for the coin option, 2 for the cash option; it
     * keeps its last value between dialog openings.
     */
    private int coinType = 1;
    /**
     * Written only by initView and the countdown task; onClick does nothing for 0.
     */
    private int acType = 0; // 0: 不可点击，1：支付参与挑战，2：打卡
    private AlertDialog ruleDialog, joinDialog;
    /**
     * Kept as a field so the joinAction callbacks can switch the pay button between its busy and
     * ready states.
     */
    private TextView positive;
    private FrameLayout container;
    /**
     * Kept so onDestroy can release the banner.
     */
    private BannerAD mBannerAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        Function.setStatusBarColor(this, "#115d7b");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#22000000");
        toolbar.setTitle("早起打卡");

        // May be null here; getData then sends no uid and the data is loaded as an anonymous
        // visitor.
        userProfile = ((MyApplication)getApplication()).getUserProfile();

        ImageView clockDog = (ImageView) findViewById(R.id.clockDog);
        clockDog.setBackgroundResource(R.drawable.anim_clock_dog);
        // The cast holds only while the anim_clock_dog background inflates to an
        // AnimationDrawable; start() plays the frames for as long as the view is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) clockDog.getBackground();
        animationDrawable.start();

        Button ruleBtn = (Button) findViewById(R.id.ruleBtn);
        ImageView clockLogsView = (ImageView) findViewById(R.id.clockLogs);
        TextView clockShareView = (TextView) findViewById(R.id.clockShareBtn);

        // Every clickable view on the screen routes to the single onClick switch below.
        ruleBtn.setOnClickListener(this);
        clockLogsView.setOnClickListener(this);
        clockShareView.setOnClickListener(this);

        moneyCountTitle = (TextView) findViewById(R.id.moneyCountTitle);
        moneyCount = (TextView) findViewById(R.id.moneyCount);
        userCount = (TextView) findViewById(R.id.userCount);
        already = (TextView) findViewById(R.id.already);
        avatarGroup = (LinearLayout) findViewById(R.id.avatarGroup);
        clockBtn = (Button) findViewById(R.id.clockBtn);
        clockToday = (ImageView) findViewById(R.id.clockToday);
        clockYesterday = (ImageView) findViewById(R.id.clockYesterday);
        userTips = (FrameLayout) findViewById(R.id.userTips);
        userStatus = (TextView) findViewById(R.id.userStatus);
        userAvatar = (ImageView) findViewById(R.id.userAvatar);
        bonusTime = (TextView) findViewById(R.id.bonusTime);

        clockBtn.setOnClickListener(this);

        // The request is asynchronous, so the views keep their layout defaults until initView runs
        // in the success callback.
        getData();

        container = (FrameLayout) this.findViewById(R.id.adContainer);
        this.fetchBannerAD(this, container, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so later resumes (for example after closing the
        // logs screen) do not fetch again.
        if (allowRefresh) {
            allowRefresh = false;
            userProfile = ((MyApplication)getApplication()).getUserProfile();
            getData();
        }
    }

    /**
     * Adds a uid parameter only for a logged-in user, requests the challenge data, and on a
     * "success" code stores it in clockData and calls initView; any other code or a network
     * failure is shown through ApiError and leaves the previous clockData in place.
     */
    private void getData() {
        Map<String,String> map = new HashMap<>();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            map.put("uid", userProfile.getVariables().getMember_uid());
        }
        ApiUtils.get("http://union.clockapp.example/plugin.php?id=yz_clock:index&ac=data&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String responseString) {
                ClockData t = JSON.parseObject(responseString, ClockData.class);
                // Compares getCode() directly, so a response without a code field fails here
                // instead of reaching the error branch.
                if (t.getCode().equals("success")) {
                    clockData = t.getData();
                    initView();
                } else {
                    ApiError.showMsg(ClockActivity.this, t.getCode(), t.getMsg());
                }
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(ClockActivity.this, errorCode);
            }
        });
    }

    /**
     * Chooses the heading by comparing Function.getTime() with the day's window from the server.
     * After todayEndTime the pool is shown as tomorrow's; from just after todayStartTime up to
     * todayEndTime it is today's and the result announcement line appears; at or before
     * todayStartTime it is today's with that line hidden. The user's own record then decides
     * acType and the button label.
     */
    private void initView() {
        if (clockData != null) {
            long time = Function.getTime();
            if (time > clockData.getTodayEndTime()) {
                moneyCountTitle.setText("明日打卡可瓜分金额");
                clockToday.setVisibility(View.VISIBLE);
                clockYesterday.setVisibility(View.GONE);
            } else {
                moneyCountTitle.setText("今日打卡可瓜分金额");
                clockToday.setVisibility(View.GONE);
                clockYesterday.setVisibility(View.VISIBLE);
                if (time > clockData.getTodayStartTime()) {
                    bonusTime.setVisibility(View.VISIBLE);
                    bonusTime.setText("- 每日" + clockData.getEndTime() + "公布当日战况 敬请期待 -");
                } else {
                    bonusTime.setVisibility(View.GONE);
                }
            }
            moneyCount.setText(clockData.getMoneyCount());
            userCount.setText(Html.fromHtml("当前有 <font color='#ffe5bb'>" + clockData.getUserCount() + "</font>人参与打卡挑战"));
            // Cleared first because initView runs again after every getData, and the avatars would
            // otherwise be added a second time.
            avatarGroup.removeAllViews();
            if (clockData.getAvatar() != null) {
                // Each avatar is a 36dp square with an 18dp corner radius (half the side), so it
                // is drawn as a circle.
                int size = Function.dpToPx(this, 36);
                for (int i = 0; i < clockData.getAvatar().size(); i++) {
                    RoundedImageView imageView = new RoundedImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setCornerRadius(Function.dpToPx(this, 18));
                    Picasso.with(this).load("http://www.clockapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + clockData.getAvatar().get(i)).into(imageView);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    // The negative left margin makes each avatar overlap the one before it by 7dp,
                    // giving a stacked row.
                    params.setMargins(Function.dpToPx(this, -7), 0, 0, 0);

                    avatarGroup.addView(imageView, params);
                }
            }
            already.setText(Html.fromHtml("<font color='#FF801A'>"+ clockData.getAlreadySuccess() +"</font> 成功&nbsp &nbsp &nbsp <font color='#6DB247'>"+ clockData.getAlreadyFailure() +"</font> 失败"));

            ClockData.LogBean myClock = clockData.getMyClock();
            // A missing record or alreadyJoin "0" means the user has not joined, which falls to
            // the final branch and offers to pay to join.
            if (myClock != null && !myClock.getAlreadyJoin().equals("0")) {
                // Integer.valueOf throws NumberFormatException if the countdown is not a whole
                // number; a positive value is the wait in seconds before check-in opens.
                countDownTemp = Integer.valueOf(myClock.getCountDown());
                if (countDownTemp > 0) {
                    acType = 0;
                    mTimer = new Timer();
                    // The task first runs at once and then every 1000 ms, so the button shows the
                    // remaining time with no one-second blank.
                    mTimer.schedule(new clockTimerTask(), 0, 1000);
                } else if (myClock.getStatus().equals("0")) {
                    acType = 2;
                    clockBtn.setText("打 卡");
                    userTips.setVisibility(View.GONE);
                } else {
                    acType = 1;
                    clockBtn.setText("支付" + clockData.getClockMoney() + "元继续挑战");
                    userTips.setVisibility(View.VISIBLE);
                    Picasso.with(this).load("http://www.clockapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + myClock.getUid()).into(userAvatar);
                    // Status "1" is a success still waiting to be paid out, "2" a success with its
                    // income known, "3" a failure; any other value leaves the status text
                    // unchanged. The result dialogs open only while display is "1", and
                    // hideClockStatus asks the server to clear it.
                    switch (myClock.getStatus()) {
                        case "1":
                            userStatus.setText(Html.fromHtml("恭喜你，今日打卡成功！<font color='#32a7ad'>正在瓜分金额</font><br>明日再接再厉哦！"));
                            if (myClock.getDisplay().equals("1")) {
                                showSuccessDialog();
                            }
                            break;
                        case "2":
                            userStatus.setText(Html.fromHtml("恭喜你，今日打卡成功！瓜分金额<font color='#32a7ad'>"+ myClock.getIncome() +"元</font><br>明日再接再厉哦！"));
                            break;
                        case "3":
                            userStatus.setText("非常遗憾，今日打卡失败！\n明日请按时打卡才能瓜分奖金哦！");
                            if (myClock.getDisplay().equals("1")) {
                                showFailureDialog();
                            }
                            break;
                    }
                }
            } else {
                acType = 1;
                clockBtn.setText("支付" + clockData.getClockMoney() + "元参与挑战");
            }
        }
    }

    /**
     * Timer runs this on a background thread, so the work is posted to the UI thread, where the
     * button and countDownTemp are also changed by initView. Example: countDownTemp 3725 shows
     * 3725/3600 = 1 hour, 3725/60%60 = 2 minutes, 3725%60 = 5 seconds.
     */
    private class clockTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The value is shown before it is decremented, so the last countdown label is
                    // 1 second and the following tick switches to check-in mode and stops the
                    // timer.
                    if (countDownTemp == 0) {
                        clockBtn.setText("打卡");
                        acType = 2;
                        mTimer.cancel();
                    } else {
                        clockBtn.setText("打卡倒计时：" + countDownTemp/3600 + " 时 " + countDownTemp/60%60 + " 分 " + countDownTemp%60 + " 秒");
                        countDownTemp--;
                    }
                }
            });
        }
    }

    /**
     * Remaining seconds before check-in opens, set from the server in initView and counted down by
     * clockTimerTask.
     */
    private int countDownTemp = 0;

    /**
     * Builds the rules dialog on first use and reuses it afterward, so its text reflects the
     * clockData present at that first opening. Each rule string is followed by two line breaks and
     * the whole text is rendered as HTML; a null rule list gives an empty body.
     */
    private void showRuleDialog() {
        if (clockData != null) {
            if (ruleDialog == null) {
                View inflate = View.inflate(this, R.layout.dialog_clock_rule, null);
                ruleDialog = new AlertDialog.Builder(this)
                        .setView(inflate)
                        .setCancelable(false)
                        .create();
                Button btn = (Button) inflate.findViewById(R.id.negativeButton);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ruleDialog.dismiss();
                    }
                });
                TextView ruleText = (TextView) inflate.findViewById(R.id.ruleText);
                StringBuilder builder = new StringBuilder();
                if (clockData.getRule() != null) {
                    for (int i = 0; i < clockData.getRule().size(); i++) {
                        builder.append(clockData.getRule().get(i));
                        builder.append("<br><br>");
                    }
                }
                ruleText.setText(Html.fromHtml(builder.toString()));
            }
            ruleDialog.show();
        } else {
            Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the pay dialog once and shows the same instance on later calls; the stake and payment
     * choices are written straight into doubleClock and coinType, which joinAction reads when the
     * confirm button is pressed.
     */
    private void showJoinDialog() {
        if (clockData != null) {
            if (joinDialog == null) {
                View inflate = View.inflate(this, R.layout.common_dialog_pay, null);
                joinDialog = new AlertDialog.Builder(this)
                        .setView(inflate)
                        .setCancelable(false)
                        .create();
                TextView negative = (TextView) inflate.findViewById(R.id.negative);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinDialog.dismiss();
                    }
                });
                positive = (TextView) inflate.findViewById(R.id.positive);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinAction();
                    }
                });


                TextView payTitle = (TextView) inflate.findViewById(R.id.payTitle);
                TextView payMoney = (TextView) inflate.findViewById(R.id.payMoney);
                payTitle.setText("打卡支付");
                payMoney.setText("提示：若明天打卡失败，你将损失费用！");

                RadioGroup moneyGroup = (RadioGroup) inflate.findViewById(R.id.moneyGroup);
                final RadioButton moneySingle = (RadioButton) inflate.findViewById(R.id.moneySingle);
                final RadioButton moneyDouble = (RadioButton) inflate.findViewById(R.id.moneyDouble);
                moneySingle.setText("单倍挑战（付费 " + clockData.getClockMoney() + "元）");
                // The double price is the single price parsed as an integer and doubled, for
                // example "5" gives 10; a non-integer price throws NumberFormatException while the
                // dialog is built.
                moneyDouble.setText("双倍挑战（付费 "+ (Integer.valueOf(clockData.getClockMoney())*2) +"元）");
                moneyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        switch (checkedId) {
                            case R.id.moneySingle:
                                moneySingle.setBackgroundColor(Color.parseColor("#f3f3f3"));
                                moneyDouble.setBackgroundColor(Color.parseColor("#ffffff"));
                                doubleClock = 0;
                                break;
                            case R.id.moneyDouble:
                                moneySingle.setBackgroundColor(Color.parseColor("#ffffff"));
                                moneyDouble.setBackgroundColor(Color.parseColor("#f3f3f3"));
                                doubleClock = 1;
                                break;
                        }
                    }
                });
                // Checked after the listener is registered so the listener runs once, highlighting
                // the single option and setting doubleClock to 0.
                moneySingle.setChecked(true);

                RadioGroup payGroup = (RadioGroup) inflate.findViewById(R.id.payGroup);
                // No option is checked from code here, so coinType keeps its current value,
                // starting at 1, until the user picks one.
                payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        switch (checkedId) {
                            case R.id.payCoin:
                                coinType = 1;
                                break;
                            case R.id.payCash:
                                coinType = 2;
                                break;
                        }
                    }
                });

                RadioButton coinBtn = (RadioButton) inflate.findViewById(R.id.payCoin);
                RadioButton cashBtn = (RadioButton) inflate.findViewById(R.id.payCash);
                // The payment option labels come from the server's coin and cash names.
                coinBtn.setText(clockData.getCoinName()+"支付");
                cashBtn.setText(clockData.getCashName()+"支付");
            }
            joinDialog.show();
        } else {
            Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new result dialog on every call, separate from the ruleDialog field despite the
     * local name. Both buttons call hideClockStatus so the server stops flagging this result; the
     * retry button also opens the pay dialog.
     */
    private void showFailureDialog() {
        View inflate = View.inflate(this, R.layout.dialog_clock_status, null);
        final AlertDialog ruleDialog = new AlertDialog.Builder(this)
                .setView(inflate)
                .setCancelable(false)
                .create();

        ImageView imageView = (ImageView) inflate.findViewById(R.id.statusBackground);
        TextView textView1 = (TextView) inflate.findViewById(R.id.statusTitle);
        TextView textView2 = (TextView) inflate.findViewById(R.id.clockTime);
        TextView textView3 = (TextView) inflate.findViewById(R.id.clockStatus);

        ImageView button = (ImageView) inflate.findViewById(R.id.negativeButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleDialog.dismiss();
                hideClockStatus();
            }
        });

        Button clockBtn = (Button) inflate.findViewById(R.id.clockBtn);
        clockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleDialog.dismiss();
                hideClockStatus();
                showJoinDialog();
            }
        });

        imageView.setBackgroundResource(R.drawable.clock_failure);
        textView1.setText("很遗憾，你来晚了");
        textView2.setText("每日打卡时间" + clockData.getStartTime() + "~" + clockData.getEndTime());
        // getMyClock() is not null-checked here; initView calls this only inside the branch where
        // myClock is non-null.
        textView3.setText(Html.fromHtml("懒虫，你起晚了<br>起早的人一共瓜分了<font color='#FF801A'>" + clockData.getMyClock().getAlreadyMoney() + "</font>元" + "<br>不要放弃再挑战一次！"));
        clockBtn.setText("不甘心，我要早起");

        ruleDialog.show();
    }

    /**
     * Uses the same layout and button handling as the failure dialog, with success artwork and
     * text that points to the results page after the end time.
     */
    private void showSuccessDialog() {
        View inflate = View.inflate(this, R.layout.dialog_clock_status, null);
        final AlertDialog ruleDialog = new AlertDialog.Builder(this)
                .setView(inflate)
                .setCancelable(false)
                .create();

        ImageView imageView = (ImageView) inflate.findViewById(R.id.statusBackground);
        TextView textView1 = (TextView) inflate.findViewById(R.id.statusTitle);
        TextView textView2 = (TextView) inflate.findViewById(R.id.clockTime);
        TextView textView3 = (TextView) inflate.findViewById(R.id.clockStatus);

        ImageView button = (ImageView) inflate.findViewById(R.id.negativeButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleDialog.dismiss();
                hideClockStatus();
            }
        });

        Button clockBtn = (Button) inflate.findViewById(R.id.clockBtn);
        clockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleDialog.dismiss();
                hideClockStatus();
                showJoinDialog();
            }
        });

        imageView.setBackgroundResource(R.drawable.clock_success);
        textView1.setText("恭喜您，打卡成功");
        textView2.setText("每日打卡时间" + clockData.getStartTime() + "~" + clockData.getEndTime());
        textView3.setText(Html.fromHtml("今日可随机瓜分金额<font color='#FF801A'>" + clockData.getMyClock().getAlreadyMoney() + "</font>元" + "<br>"+ clockData.getEndTime() +"打卡结束后<br>可在我的战绩页查看瓜分金额"));
        clockBtn.setText("再坚持一天");

        ruleDialog.show();
    }

    /**
     * Sends the current record's id to the server so this result is no longer marked for display,
     * then sets display to "0" on the local copy as well; a failure is ignored, so the dialog can
     * appear again after the next load.
     */
    private void hideClockStatus() {
        if (clockData != null && clockData.getMyClock() != null) {
            Map<String, String> map = new HashMap<>();
            map.put("cid", clockData.getMyClock().getId());
            ApiUtils.get("http://union.clockapp.example/plugin.php?id=yz_clock:index&ac=hide&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onSuccess(String responseString) {
                    if (clockData != null) {
                        clockData.getMyClock().setDisplay("0");
                    }
                }

                @Override
                public void onFailure(int errorCode) {

                }

                @Override
                public void onBefore(String url) {

                }
            });
        }
    }

    /**
     * Needs a logged-in user; posts the chosen stake and payment type together with the profile's
     * formhash. While the request runs the confirm button is disabled and labelled as paying, so
     * repeated taps send nothing; an error code or a failure puts the button back. On success the
     * dialog closes and getData reloads, so initView sets the new acType.
     */
    private void joinAction() {
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String,String> map = new HashMap<>();
            map.put("doubleClock", String.valueOf(doubleClock));
            map.put("coinType", String.valueOf(coinType));
            map.put("subPay", "true");
            map.put("formhash", userProfile.getVariables().getFormhash());
            ApiUtils.post("http://m.clockapp.example/plugin.php?id=yz_api:clock&ac=join&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onSuccess(String responseString) {
                    MsgBean t = JSON.parseObject(responseString, MsgBean.class);
                    if (t.getCode().equals("success")) {
                        Toast.makeText(ClockActivity.this, t.getMsg(), Toast.LENGTH_SHORT).show();
                        // joinDialog is non-null here because this request can only start from
                        // that dialog's confirm button.
                        joinDialog.dismiss();
                        getData();
                    } else {
                        ApiError.showMsg(ClockActivity.this, t.getCode(), t.getMsg());
                        positive.setText("确认支付");
                        positive.setEnabled(true);
                    }
                }

                @Override
                public void onBefore(String url) {
                    positive.setText("支付中...");
                    positive.setEnabled(false);
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(ClockActivity.this, errorCode);
                    positive.setText("确认支付");
                    positive.setEnabled(true);
                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    /**
     * Needs a logged-in user; sends the uid and a per-user, per-day token to the check-in
     * endpoint. The button shows a busy label during the request and gets back the "打 卡" label,
     * the same as in initView, if the server rejects the request or it fails.
     */
    private void signAction() {
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // 按用户和日期生成打卡校验令牌
            String token = Function.getMd5(userProfile.getVariables().getMember_uid() + "1" + "CLOCK_TOKEN_SALT" + Function.getDayline());
            Map<String,String> map = new HashMap<>();
            map.put("uid", userProfile.getVariables().getMember_uid());
            map.put("token", token);
            ApiUtils.get("http://union.clockapp.example/plugin.php?id=yz_clock:index&ac=sign&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onSuccess(String responseString) {
                    MsgBean t = JSON.parseObject(responseString, MsgBean.class);
                    if (t.getCode().equals("success")) {
                        // A successful check-in reloads the data, which changes the record's
                        // status and so moves the button out of check-in mode.
                        getData();
                        Toast.makeText(ClockActivity.this, t.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        clockBtn.setText("打 卡");
                        ApiError.showMsg(ClockActivity.this, t.getCode(), t.getMsg());
                    }
                }

                @Override
                public void onBefore(String url) {
                    clockBtn.setText("打卡中...");
                }

                @Override
                public void onFailure(int errorCode) {
                    clockBtn.setText("打 卡");
                    ApiError.showError(ClockActivity.this, errorCode);
                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    /**
     * The logs screen and the main button need login; without it allowRefresh is set before the
     * login flow so the return reloads. The main button opens the pay dialog for acType 1 and
     * checks in for acType 2; acType 0, during the countdown, does nothing. Sharing is open to
     * everyone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ruleBtn:
                showRuleDialog();
                break;
            case R.id.clockLogs:
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    startActivity(new Intent(this, ClockLogsActivity.class));
                } else {
                    allowRefresh = true;
                    Function.loginVerify(this);
                }
                break;
            case R.id.clockShareBtn:
                startActivity(new Intent(this, ShareActivity.class));
                break;
            case R.id.clockBtn:
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    if (acType == 1) {
                        showJoinDialog();
                    } else if (acType == 2){
                        signAction();
                    }
                } else {
                    allowRefresh = true;
                    Function.loginVerify(this);
                }
                break;
        }
    }


    /**
     * Creates the banner inside the given container with this activity as its listener and starts
     * loading it at once; the instance is kept in mBannerAD for release in onDestroy.
     */
    private void fetchBannerAD(Activity activity, ViewGroup container, BannerADListener listener) {
        mBannerAD = new BannerAD(activity, container, 0, listener);
        mBannerAD.loadAD();
    }

    /**
     * The banner callbacks are all empty, so whether the ad shows, is clicked or fails has no
     * effect on the rest of the screen.
     */
    @Override
    public void onSuccess(int i) {
    }

    @Override
    public void onADPresent() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADClosed() {
    }

    @Override
    public void onFailed(int i, AdError adError) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown task from posting more updates after the activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mBannerAD != null) {
            mBannerAD.destroy();
        }
    }
}
