/*
 * Runs a mining screen: an animated list header shows the user's income total, mining power, claim
 * status and recent miners, above a paged list of mining log entries. getData fetches one page of
 * MinerData as JSON and hands it to setData, which fills the header and passes the log to
 * setAdapter, which replaces or appends rows depending on the shared page counter. Tapping the
 * mining box while output is pending shows a bubble. Closing the bubble claims single income,
 * while a reward video whose onReward fires before onADClosed claims double. Both claims go
 * through getIncomeAction, which patches the shown totals locally, and buying power goes through
 * showBuyDialog and buyMinerAction. Background music and click sound players created in onCreate
 * are released in onDestroy.
 */
package com.telsalia.contacts.activity.miner;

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
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.CoinActivity;
import com.telsalia.contacts.activity.ShareActivity;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Acts as its own click listener for the toolbar, header and bubble views, and as the listener for
 * every reward video it creates.
 */
public class MinerActivity extends AppCompatActivity implements
        View.OnClickListener, RewardVideoADListener {
    private TextView diamondNum, powerNum, miningStatus;
    private LinearLayout diamondBox, outputBoxLeft, outputBoxRight, doubleBox;
    private AlertDialog buyDialog, confirmDialog;
    private RewardVideoAD mRewardVideoAD;
    /**
     * Last parsed server state; stays null until the first successful getData, so several click
     * handlers check it first.
     */
    private MinerData minerData;
    private UserProfileData userProfile;
    private SwipeRefreshView swipeRefresh;
    private ListView minerList;
    /**
     * Rows backing the adapter; later pages are appended to this same list, so it must hold the
     * page-1 list before any append.
     */
    private List<MinerData.LogBean> minerLogs;
    /**
     * 1-based page of the log request; load-more bumps it before the request, and failures or
     * empty pages step it back.
     */
    private int page = 1;
    private View headerView;
    private MinerAdapter minerAdapter;
    private NativeAD nativeAd;
    private FrameLayout nativeContainer;
    private CommonData commonData;
    private MediaPlayer mediaPlayer;
    private MediaPlayer bgmPlayer;
    /**
     * Set only just before sending the user to log in from the mining box, so onResume reloads
     * once on return.
     */
    private boolean allowRefresh = false;
    /**
     * True only after onReward for the current video; onADClosed claims double only when it is
     * set.
     */
    private boolean rewardGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miner);

        //设置状态栏颜色
        Function.setStatusBarColor(this, "FULLSCREEN");

        //设置标题栏与返回键
        LinearLayout mToolbar = findViewById(R.id.mToolBar);
        // The alpha byte 0x22 makes the toolbar a faint white tint over the full-screen
        // background.
        mToolbar.setBackgroundColor(Color.parseColor("#22ffffff"));
        TextView titleName = findViewById(R.id.titleName);
        titleName.setText("星光矿场");
        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        userProfile = ((MyApplication) getApplication()).getUserProfile();
        commonData = ((MyApplication) getApplication()).getCommonData();
        headerView = View.inflate(this, R.layout.list_header_miner, null);
        ImageView miner1View = headerView.findViewById(R.id.miner1);
        ImageView miner2View = headerView.findViewById(R.id.miner2);
        ImageView miner3View = headerView.findViewById(R.id.miner3);
        miner1View.setBackgroundResource(R.drawable.frame_coin_miner3);
        miner2View.setBackgroundResource(R.drawable.frame_coin_miner2);
        miner3View.setBackgroundResource(R.drawable.frame_coin_miner1);
        // The cast holds only while these drawable resources are animation-lists; any other
        // drawable type throws ClassCastException here.
        AnimationDrawable miner1 = (AnimationDrawable) miner1View.getBackground();
        AnimationDrawable miner2 = (AnimationDrawable) miner2View.getBackground();
        AnimationDrawable miner3 = (AnimationDrawable) miner3View.getBackground();
        miner1.start();
        miner2.start();
        miner3.start();

        //浮动动画效果
        FrameLayout outputBox = headerView.findViewById(R.id.outputBox);
        LinearLayout miningBox = headerView.findViewById(R.id.miningBox);
        Animation outputBoxAn = AnimationUtils.loadAnimation(this, R.anim.translate_coin_updown2);
        Animation miningBoxAn = AnimationUtils.loadAnimation(this, R.anim.translate_coin_updown1);
        outputBox.startAnimation(outputBoxAn);
        miningBox.startAnimation(miningBoxAn);

        miningBox.setOnClickListener(this);
        outputBoxLeft = headerView.findViewById(R.id.outputBoxLeft);
        outputBoxRight = headerView.findViewById(R.id.outputBoxRight);
        diamondBox = headerView.findViewById(R.id.diamondBox);
        diamondNum = headerView.findViewById(R.id.diamondNum);
        powerNum = headerView.findViewById(R.id.powerNum);
        miningStatus = headerView.findViewById(R.id.miningStatus);

        //播放背景音乐
        bgmPlayer = MediaPlayer.create(this, R.raw.voice_mining_bgm);
        // Music starts as soon as the screen opens and is stopped and released in onDestroy.
        bgmPlayer.start();
        // Prepared once and replayed by each claim, so a claim does not create a new player.
        mediaPlayer = MediaPlayer.create(this, R.raw.voice_mining_click);

        //事件绑定
        LinearLayout detailBox = headerView.findViewById(R.id.detailBox);
        LinearLayout tradeBox = headerView.findViewById(R.id.tradeBox);
        TextView addPower = headerView.findViewById(R.id.addPower);
        TextView inviteFriends = headerView.findViewById(R.id.inviteFriends);
        ImageView minerBackground = headerView.findViewById(R.id.minerBackground);

        detailBox.setOnClickListener(this);
        tradeBox.setOnClickListener(this);
        addPower.setOnClickListener(this);
        inviteFriends.setOnClickListener(this);
        minerBackground.setOnClickListener(this);

        //广告气泡初始化
        ImageView doubleClose = findViewById(R.id.doubleClose);
        TextView doubleAction = findViewById(R.id.doubleAction);
        doubleClose.setOnClickListener(this);
        doubleAction.setOnClickListener(this);
        doubleBox = findViewById(R.id.doubleBox);
        // Hidden until a tap on the mining box finds pending output.
        doubleBox.setVisibility(View.GONE);

        minerList = findViewById(R.id.minerList);
        // Passing false for isSelectable keeps the header from acting as a clickable list row;
        // adding it before setAdapter keeps it working on older list implementations.
        minerList.addHeaderView(headerView, null, false);
        // Created with no rows, so data from getData reaches it through updateAdapter in
        // setAdapter.
        minerAdapter = new MinerAdapter(this, null);
        minerList.setAdapter(minerAdapter);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the rows rather than append.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Bumped before the request; onFailure, or an empty page in setAdapter, steps it
                // back so the same page is retried.
                page++;
                getData();
            }
        });
        // With scale false, the refresh spinner starts 100 px down and settles at 300 px, clear of
        // the transparent toolbar.
        swipeRefresh.setProgressViewOffset(false, 100,
                300);

        nativeContainer = findViewById(R.id.nativeContainer);
        nativeAd = new NativeAD(this, nativeContainer, 640,
                0, 0, null);
        nativeAd.loadAD();

        //请求后台数据
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before reloading so each trip to login causes one reload.
        if (allowRefresh) {
            allowRefresh = false;
            getData();
        }
    }

    /**
     * 请求后台数据
     * */
    private void getData() {
        // The current page is appended to the query, so refresh and load-more share this request
        // and differ only in the page value.
        ApiUtils.get("http://m.sample-site.example/plugin.php?id=yz_miner:index&ac=log&mobile=2&page=" + page, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                // Only the refresh spinner is cleared here; setAdapter clears the load-more state
                // according to the page.
                swipeRefresh.setRefreshing(false);
                minerData = JSON.parseObject(response, MinerData.class);
                // A response that parses to null leaves the header and list as they were.
                if (minerData != null) {
                    setData();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Undoes the load-more bump; the guard keeps page at least 1 when a refresh fails.
                if (page > 1) {
                    page--;
                }
                swipeRefresh.setLoading(false);
                swipeRefresh.setRefreshing(false);
                ApiError.showError(MinerActivity.this, errorCode);
            }
        });
    }

    /**
     * 数据处理
     * */
    private void setData() {
        // Shows income in units of ten thousand: "25000" gives 2.5 and "2.50 万", while "3500"
        // gives 0.35 and "0.3500 万" so small totals keep digits; without commonData the raw text
        // is shown. Integer.valueOf needs whole-number text here or it throws
        // NumberFormatException.
        if(commonData != null){
            if (Integer.valueOf(minerData.getIncomeNum()) >= 10000) {
                String diamond = String.valueOf(Float.valueOf(minerData
                        .getIncomeNum()) / 10000);
                diamondNum.setText(minerData.getIncomeName() + "：" + String.format(Locale.CHINA, "%.2f", Float.valueOf(diamond)) + " 万");
            } else {
                String diamond = String.valueOf(Float.valueOf(minerData
                        .getIncomeNum()) / 10000);
                diamondNum.setText(minerData.getIncomeName() + "：" + String.format(Locale.CHINA, "%.4f", Float.valueOf(diamond)) + " 万");
            }
        }else {
            diamondNum.setText(minerData.getIncomeName() + "：" + minerData.getIncomeNum());
        }


        // A server-formatted power string wins; otherwise the count is scaled, e.g. 123456 becomes
        // 12.3456 and shows as "12.35 万".
        if (minerData.getMinerFormat() != null) {
            powerNum.setText(minerData.getMinerName() + "：" + minerData.getMinerFormat());
        } else {
            String power = String.valueOf(minerData.getMinerCount() / 10000f);
            powerNum.setText(minerData.getMinerName() + "：" + String.format(Locale.CHINA, "%.2f", Float.valueOf(power)) + " 万");
        }


        // A uid of "0" marks a logged-out user, and the mining box then reads as a login prompt.
        if (minerData.getUid().equals("0")) {
            miningStatus.setText("点击登录");
        } else {
            // Output "0" means nothing to claim, so both output bubbles are hidden while mining
            // runs.
            if (minerData.getOutputNum().equals("0")) {
                miningStatus.setText("...挖矿中...");
                outputBoxLeft.setVisibility(View.GONE);
                outputBoxRight.setVisibility(View.GONE);
            } else {
                outputBoxLeft.setVisibility(View.VISIBLE);
                outputBoxRight.setVisibility(View.VISIBLE);
                // Re-registering on every setData is harmless because it sets the same listener.
                outputBoxRight.setOnClickListener(this);
                TextView outputNumLeft = headerView.findViewById(R.id.outputNumLeft);
                TextView outputNumRight = headerView.findViewById(R.id.outputNumRight);
                // Looked up on the activity, not the header, because the bubble belongs to the
                // main layout.
                TextView doubleText = findViewById(R.id.doubleText);
                outputNumLeft.setText(minerData.getOutputNum());

                // A null or zero bonus shows a placeholder label instead of a number.
                if(minerData.getOutputPlus() != null && !minerData.getOutputPlus().equals("0")){
                    outputNumRight.setText(minerData.getOutputPlus());
                }else {
                    outputNumRight.setText(" 加成?");
                }
                doubleText.setText("恭喜获得" + minerData.getOutputNum() + minerData.getIncomeName());
                miningStatus.setText("领取收益");
            }
        }

        //更新挖矿用户列表
        LinearLayout avatarGroup = headerView.findViewById(R.id.avatarGroup);
        // Cleared first because setData runs on every load, and avatars would otherwise stack up.
        avatarGroup.removeAllViews();
        // Uses the log of the page just loaded, so after a load-more the avatars come from that
        // page; at most six are shown.
        int size = minerData.getLog().size();
        if (size > 6) {
            size = 6;
        }

        for (int i = 0; i < size; i++) {
            RoundedImageView avatar = new RoundedImageView(this);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setCornerRadius(Function.dpToPx(this, 14));
            Picasso.with(this)
                    .load("http://www.sample-site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + minerData.getLog().get(i).getUid())
                    .into(avatar);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Function.dpToPx(this, 28),
                    Function.dpToPx(this, 28));
            // With 28 dp avatars, the -10 dp left margin overlaps each one with its neighbour by
            // 10 dp.
            layoutParams.setMargins(Function.dpToPx(this, -10), 0, 0, 0);
            avatarGroup.addView(avatar, layoutParams);
        }

        // The online-count label goes after the avatars in the same row.
        TextView add = new TextView(this);
        add.setTextColor(Color.parseColor("#946701"));
        add.setText("..." + minerData.getOnline() + "人正在挖矿！");
        avatarGroup.addView(add);

        //list处理
        setAdapter(minerData.getLog());
    }

    /**
     * 设置挖矿列表
     */
    private void setAdapter(List<MinerData.LogBean> minerLog) {
        // Replaces rows on page 1 and appends on later pages. An empty later page steps page back
        // and calls setLoadEnd(true), which ends load-more until a refresh calls setLoadEnd(false)
        // again.
        if (minerAdapter == null) {
            minerLogs = minerLog;
            minerAdapter = new MinerAdapter(this, minerLogs);
            minerList.setAdapter(minerAdapter);
        } else if (page == 1) {
            minerLogs = minerLog;
            minerAdapter.updateAdapter(minerLogs);

            swipeRefresh.setLoadEnd(false);
            swipeRefresh.setRefreshing(false);
        } else if (minerLog != null && minerLog.size() > 0) {
            // Appends into the page-1 list in place, which then holds every page loaded since the
            // last refresh.
            minerLogs.addAll(minerLog);
            minerAdapter.updateAdapter(minerLogs);

            swipeRefresh.setLoadEnd(false);
            swipeRefresh.setLoading(false);
            swipeRefresh.setRefreshing(false);

        } else {
            page--;
            swipeRefresh.setLoadEnd(true);
            swipeRefresh.setLoading(false);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * 收益展示动画
     * */
    private void setIncomeAnimation(View v) {
        // Slides v from its own window position to the income box over one second, easing out. For
        // example, v at (100, 800) and the box at (40, 200) give a = -60 and b = -600.
        int[] location = new int[2];
        int[] location2 = new int[2];
        // 获取当前控件在窗口中的位置
        v.getLocationInWindow(location);
        diamondBox.getLocationInWindow(location2);
        int x = location2[0];
        int y = location2[1];
        int a = x - location[0];
        int b = y - location[1];
        TranslateAnimation translateAnimation = new TranslateAnimation(0,
                a, 0, b);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(1000);
        v.startAnimation(translateAnimation);
        // Hidden at once; setData shows the bubble again when later data has pending output.
        v.setVisibility(View.GONE);
    }

    /**
     * 收益领取
     * @param double_action 是否双倍领取
     * */
    private void getIncomeAction(final boolean double_action) {
        // Needs a logged-in profile, meaning a member uid other than "0"; otherwise only the login
        // check runs and nothing is posted.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> data = new HashMap<>();
            data.put("subGet", "true");
            // The formhash from the profile is sent with each claim, as with buys.
            data.put("formhash", userProfile.getVariables().getFormhash());

            if (double_action) {
                // The double claim carries an MD5 of uid, a fixed string and Function.getDayline()
                // joined in that order; changing any part or the order changes the digest.
                String dayline = Function.getMd5(userProfile.getVariables()
                        .getMember_uid() +
                        "SIGN_SALT_PLACEHOLDER" + Function.getDayline());
                data.put("doubleAction", "true");
                data.put("sign", dayline);
            }

            ApiUtils.post("http://m.sample-site.example/plugin.php?id=yz_miner:index&ac=get&mobile=2", data, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String response) {
                    MessageBean messageBean = JSON.parseObject(response, MessageBean.class);

                    if (messageBean != null) {
                        // The server message is toasted for any parsed reply before the switch, so
                        // every outcome is visible.
                        Function.toast(MinerActivity.this, messageBean.getMessagestr());
                        switch (messageBean.getMessageval()) {
                            case "login":
                                Function.login(MinerActivity.this);
                                break;
                            case "success":
                                float income;
                                // The bonus is added once even on a double claim. With income
                                // "5000", bonus "20" and output "100", single gives 5120 and
                                // double gives 5000 + 20 + 200 = 5220, shown as "0.5220 万".
                                float plus = minerData.getOutputPlus() != null ? Float.valueOf(minerData.getOutputPlus()) : 0f;
                                if(double_action){
                                    income = Float.valueOf(minerData.getIncomeNum())
                                            + plus
                                            + Float.valueOf(minerData.getOutputNum()) * 2f;
                                }else {
                                    income = Float.valueOf(minerData.getIncomeNum())
                                            + plus
                                            + Float.valueOf(minerData.getOutputNum());
                                }

                                // Uses the same ten-thousand formatting as setData, but on the
                                // locally computed total; the next getData replaces it with server
                                // values.
                                if(commonData != null){
                                    if (income >= 10000) {
                                        String diamond = String.valueOf(income / 10000);
                                        diamondNum.setText(minerData.getIncomeName() + "：" + String.format(Locale.CHINA, "%.2f", Float.valueOf(diamond)) + " 万");
                                    } else {
                                        String diamond = String.valueOf(income / 10000);
                                        diamondNum.setText(minerData.getIncomeName() + "：" + String.format(Locale.CHINA, "%.4f", Float.valueOf(diamond)) + " 万");
                                    }
                                }else {
                                    diamondNum.setText(minerData.getIncomeName() + "：" + income);
                                }

                                miningStatus.setText("挖矿中...");
                                // Zeroing the output makes the next mining-box tap show the
                                // countdown, and lets the buy dialog proceed.
                                minerData.setOutputNum("0");
                                // Restarts the countdown locally from the cycle length in hours: a
                                // cycle of 8 gives 8 * 3600 - 1 = 28799 seconds.
                                minerData.setTimer(minerData.getCycle() * 3600 - 1);
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(MinerActivity.this, errorCode);
                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    /**
     * 算力购买弹窗
     */
    private void showBuyDialog() {
        // Built once and reused; price, hint and tips are read from minerData only on this first
        // build.
        if (buyDialog == null) {
            View view = View.inflate(this, R.layout.dialog_miner_buy, null);
            buyDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
            ImageView close = view.findViewById(R.id.close);
            TextView price = view.findViewById(R.id.price);
            TextView tips = view.findViewById(R.id.tips);
            // Final so the positive-button listener below can read it.
            final EditText num = view.findViewById(R.id.num);
            TextView negative = view.findViewById(R.id.negative);
            TextView positive = view.findViewById(R.id.positive);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyDialog.dismiss();
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Besides dismissing, the negative button leads to the task list as another
                    // way to earn.
                    buyDialog.dismiss();

                    Intent intent = new Intent(MinerActivity.this, TaskListActivity.class);
                    startActivity(intent);
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears any earlier error so a corrected entry does not keep the old message.
                    num.setError(null);
                    if (num.getText().toString().isEmpty()) {
                        num.setError("请输入购买数量");
                    } else if (minerData != null && !minerData.getOutputNum().equals("0")) {
                        Toast toast = Toast.makeText(MinerActivity.this, "有收益待领取，请先领取！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        buyMinerAction(num.getText().toString());
                    }
                }
            });

            if (minerData != null) {
                price.setText("当前价格：" + minerData.getMinerPrice() + minerData.getMinerName() + " / 1元" + minerData.getCashName());
                num.setHint("请输入购买数量（" + minerData.getBuyLeast() + "起售）");
                tips.setText(minerData.getBuyTips());
            }
        }

        buyDialog.show();
    }
    /**
     * 算力购买
     *
     * @param num
     *         购买算力
     */
    private void buyMinerAction(final String num) {
        // Only a null profile is turned away here, unlike getIncomeAction, which also checks the
        // uid.
        if (userProfile != null) {
            FormBody body = new FormBody.Builder()
                    .add("num", num)
                    .add("subBuy", "true")
                    .add("formhash", userProfile.getVariables().getFormhash())
                    .build();
            // Sends a form POST through ApiUtils.onRequest rather than ApiUtils.post, so failures
            // arrive as an IOException in onError.
            Request request = new Request.Builder()
                    .url("http://m.sample-site.example/plugin.php?id=yz_miner:index&ac=buy&mobile=2")
                    .post(body)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(MinerActivity.this, "网络请求失败，请稍后重试！", Toast.LENGTH_SHORT).show();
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

                                // Adds the bought amount locally, e.g. 50000 + 2000 = 52000, shown
                                // as "5.20 万"; num must parse as an int here or Integer.valueOf
                                // throws.
                                minerData.setMinerCount(minerData.getMinerCount() + Integer.valueOf(num));
                                String power = String.valueOf(minerData.getMinerCount() / 10000f);
                                powerNum.setText(minerData.getMinerName() + "：" + String.format(Locale.CHINA, "%.2f", Float.valueOf(power)) + " 万");
                                break;
                            default:
                                break;
                        }

                        // Toasted after the switch, so success, login and unknown replies all show
                        // the server text.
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
     * 添加算力点击提醒弹窗
     * */
    private void showConfirmDialog(){
        // Built once, with one button; the tips HTML is read from minerData only on this first
        // build.
        if(confirmDialog == null){
            TextView negative, positive;
            View view = View.inflate(this, R.layout.common_dialog_confirm, null);
            negative = view.findViewById(R.id.negative);
            positive = view.findViewById(R.id.positive);
            // Hidden so the dialog reads as a notice with one acknowledge button.
            negative.setVisibility(View.GONE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            TextView text = view.findViewById(R.id.text);
            if(minerData != null){
                text.setText(Html.fromHtml(minerData.getAddTips()));
            }
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.outputBoxRight:
                showConfirmDialog();
                break;
            case R.id.miningBox:
                if(minerData != null){
                    // Logged out: the flag makes onResume reload after login. No output: shows the
                    // countdown. Otherwise: shows the claim bubble.
                    if (minerData.getUid().equals("0")) {
                        allowRefresh = true;

                        Function.login(this);
                    } else if (minerData.getOutputNum().equals("0")) {
                        // Hours come from timer / 3600 and minutes from timer / 60 % 60: a timer
                        // of 5400 shows 1 h 30 min.
                        Function.toast(this, "距离产生收益：" + minerData.getTimer()/3600%60 + "时" + minerData.getTimer()/60%60 + "分");
                    } else {
                        doubleBox.setVisibility(View.VISIBLE);
                    }
                }else {
                    Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.doubleAction:
                Toast toast = Toast.makeText(this, "正在加载视频广告！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Reset before each new video so a reward from an earlier video cannot make this
                // one count as double.
                rewardGranted = false;
                // A new ad object is made per tap, and only the latest is destroyed in onDestroy.
                mRewardVideoAD = new RewardVideoAD(this, this);
                mRewardVideoAD.loadAD();
                break;
            case R.id.doubleClose:
                // Closing the bubble means taking the single claim; the sound and animation start
                // before the server replies.
                doubleBox.setVisibility(View.GONE);
                getIncomeAction(false);

                mediaPlayer.start();
                setIncomeAnimation(outputBoxLeft);
                setIncomeAnimation(outputBoxRight);
                break;
            case R.id.detailBox:
                if(minerData != null){
                    Intent intent = new Intent(MinerActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", "挖矿攻略");
                    intent.putExtra("url", "http://www.sample-site.example/" + minerData.getHelp());
                    startActivity(intent);
                }else {
                    Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tradeBox:
                if(minerData != null){
                    // Needs the income to parse as an integer of at least 2000 before the trade
                    // screen opens.
                    if (Integer.valueOf(minerData.getIncomeNum()) >= 2000) {
                        Intent intent1 = new Intent(MinerActivity.this, CoinActivity.class);
                        startActivity(intent1);
                    } else {
                        Toast toast1 = Toast.makeText(this, minerData.getIncomeName() +"数量大于2000才能进入！", Toast.LENGTH_SHORT);
                        toast1.setGravity(Gravity.CENTER, 0, 0);
                        toast1.show();
                    }
                }
                break;
            case R.id.addPower:
                if(minerData != null){
                    showBuyDialog();
                }else {
                    Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.inviteFriends:
                Intent intent1 = new Intent(MinerActivity.this, ShareActivity.class);
                startActivity(intent1);
                break;
            case R.id.minerBackground:
                if(minerData != null){
                    // Only logged-in users get the countdown here, and unlike the mining box it
                    // does not check pending output.
                    if(!minerData.getUid().equals("0")){
                        Function.toast(this, "距离产生收益：" + minerData.getTimer()/3600%60 + "时" + minerData.getTimer()/60%60 + "分");
                    }
                }
                break;
            default:
                break;
        }
    }

    //广告加载接口
    @Override
    public void onADClosed() {
        // A video closed without a reward does nothing, and the bubble stays so the user can still
        // close it for a single claim or try again.
        if (!rewardGranted) {
            return;
        }
        doubleBox.setVisibility(View.GONE);
        getIncomeAction(true);

        mediaPlayer.start();
        setIncomeAnimation(outputBoxLeft);
        setIncomeAnimation(outputBoxRight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the reward ad and both players when the activity goes away.
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
        bgmPlayer.stop();
        bgmPlayer.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void finish() {
        // Every finish() reports RESULT_OK, so a caller waiting on this screen gets the same
        // result however it is left.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * The listener callbacks from here to the end are empty; only onReward and onADClosed drive
     * the double claim.
     */
    @Override
    public void onADLoad() {
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        // Read by onADClosed, which runs after this for a finished video.
        rewardGranted = true;
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onSkippedVideo() {
    }

    /**
     * A failed video leaves the bubble visible and claims nothing.
     */
    @Override
    public void onFailed(int i, AdError adError) {

    }

    @Override
    public void onPreload() {
    }

    /**
     * Left empty, like the other callbacks that hold no state.
     */
    @Override
    public void onSuccess(int i) {

    }
}
