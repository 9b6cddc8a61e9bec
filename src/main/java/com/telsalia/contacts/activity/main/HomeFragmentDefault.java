/*
 * Shows the home feed: a RecyclerView fed from the app-wide CommonData, refreshed by
 * pull-to-refresh or by the adapter's update callback, plus a pulsing button that plays a rewarded
 * video. Scrolling the list fades the activity's toolbar in and writes the alpha to
 * MainActivity.indexAlpha, so HomeFragment can restore it on tab switches. getHomeData fetches
 * fresh data, hands it to the adapter and stores it back in MyApplication. When the video grants
 * its reward, onReward calls getPowerAction, which sends a per-user, per-day token to claim it.
 * Lifecycle callbacks toggle and shut down the adapter's slider auto-roll and release the video
 * ad.
 */
package com.telsalia.contacts.activity.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;

import java.util.HashMap;
import java.util.Map;

public class HomeFragmentDefault extends Fragment implements RewardVideoADListener {

    private Context mContext;
    private RecyclerView mainRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private HomeAdapter homeAdapter;
    private CommonData commonData;
    private int toolBarHeight;
    private LinearLayout toolBar;
    private MainActivity mActivity;
    private LinearLayout getPowerBox;
    private ImageView getPower;
    private RewardVideoAD mRewardVideoAD;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // The cast assumes the host is MainActivity, because the scroll listener writes its
        // indexAlpha field.
        mActivity = (MainActivity) getActivity();
        View view = View.inflate(mContext, R.layout.fragment_home_default, null);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        mainRecycler = view.findViewById(R.id.mainRecycler);
        getPowerBox = view.findViewById(R.id.getPowerBox);
        getPower = view.findViewById(R.id.getPower);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRewardVideoAD = new RewardVideoAD(getActivity(), this);
        if (getActivity() != null) {
            // The adapter starts from whatever CommonData the application already holds;
            // getHomeData replaces it later.
            commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
            homeAdapter = new HomeAdapter(mContext, commonData);
            homeAdapter.setOnUpdateListener(new HomeAdapter.OnUpdateListener() {
                @Override
                public void onUpdate(String type) {
                    if (type.equals("location")) {
                        mainRecycler.smoothScrollToPosition(commonData.getTask().size() + 3);
                    } else {
                        getHomeData();
                    }
                }
            });
            mainRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
            mainRecycler.setAdapter(homeAdapter);
            toolBar = getActivity().findViewById(R.id.toolbar);
            // The dimension is cut to whole pixels so it can be compared with the summed scroll
            // deltas.
            toolBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);
            mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Running sum of every vertical delta reported so far, which gives how far the
                // list has scrolled from its top, in pixels.
                private int totalDy = 0;

                // 根据滑动距离渐变工具栏透明度
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalDy += dy;
                    // Alpha stays 0 for the first toolbar height of scrolling, then rises by 1 for
                    // every 2 px and is held at 255 past toolBarHeight + 510. With toolBarHeight
                    // 168, a totalDy of 368 gives (368 - 168) / 2 = 100, and 678 gives 255. Each
                    // value is also saved to indexAlpha for HomeFragment.
                    if (totalDy < toolBarHeight) {
                        toolBar.getBackground().mutate().setAlpha(0);
                        mActivity.indexAlpha = 0;
                    } else if (totalDy > toolBarHeight + 510) {
                        toolBar.getBackground().mutate().setAlpha(255);
                        mActivity.indexAlpha = 255;
                    } else {
                        toolBar.getBackground().mutate().setAlpha((totalDy - toolBarHeight) / 2);
                        mActivity.indexAlpha = (totalDy - toolBarHeight) / 2;
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The get-power button is hidden while the list moves, whether dragged or
                    // settling, and shown again once it stops.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            Log.d("tag", "onScrollStateChanged: 拖动");
                            getPowerBox.setVisibility(View.GONE);
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            Log.d("tag", "onScrollStateChanged: 惯性？");
                            getPowerBox.setVisibility(View.GONE);
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            Log.d("tag", "onScrollStateChanged: 禁止");
                            getPowerBox.setVisibility(View.VISIBLE);
                    }
                }
            });
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getHomeData();
                }
            });
            // The spinner cycles through the two colours. With scaling off, it travels from 100 px
            // to 300 px from the top.
            swipeRefresh.setColorSchemeColors(Color.parseColor("#ff5941"), Color.parseColor("#5C6BC2"));
            swipeRefresh.setProgressViewOffset(false, 100, 300);
            getPower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only loads the ad; the claim happens later in onReward, after the video
                    // grants its reward.
                    Function.toast(mContext, "观看视频，每天领取1次算力！");
                    mRewardVideoAD.loadAD();
                }
            });
            // Scales between 0.9 and 1.1 around a pivot at 80% of the width and half the height,
            // so the button pulses around a point right of its centre.
            ScaleAnimation animation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(600);// 动画时间
            animation.setRepeatCount(Animation.INFINITE);// 执行次数 无限次
            animation.setRepeatMode(Animation.REVERSE);// 重复方式为：反向播放
            getPower.startAnimation(animation);// 播放动画
        }
    }

    /**
     * Fetches the feed with a fixed version parameter, and both outcomes stop the refresh spinner.
     * On success, the parsed CommonData replaces this fragment's field, the adapter's data and the
     * application's copy, so HomeFragment and later screens read the same data.
     */
    public void getHomeData() {
        Map<String, String> param = new HashMap<>();
        param.put("version", "210");
        ApiUtils.get("https://m.appsite.example/plugin.php?id=yz_base:index&ac=common&mobile=2", param, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                commonData = JSON.parseObject(result, CommonData.class);
                homeAdapter.updateRecycler(commonData);
                swipeRefresh.setRefreshing(false);
                ((MyApplication) ((Activity) mContext).getApplication()).setCommonData(commonData);
            }
        });
    }

    private void getPowerAction() {
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        // A claim needs a stored profile whose member uid is not "0"; otherwise nothing is sent
        // and only a log line is written.
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            String dayline = Function.getDayline();
            String uid = userProfileData.getVariables().getMember_uid();
            // The token is the MD5 of the uid, a fixed string and Function.getDayline(), so it
            // changes with the user and stays the same while getDayline returns the same value.
            String token = Function.getMd5(uid + "POWER_TOKEN_SALT" + dayline);
            Map<String, String> param = new HashMap<>();
            param.put("token", token);
            ApiUtils.get("http://m.appsite.example/plugin.php?id=yz_user:index&ac=power", param, new ApiUtils.onDisposeListener() {
                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext, code);
                }

                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String result) {
                    // The response's code picks the path: "success" shows the server's message as
                    // a toast, and any other code goes to ApiError.showMsg with the code and
                    // message.
                    MsgBean msgBean = JSON.parseObject(result, MsgBean.class);
                    if (msgBean.getCode().equals("success")) {
                        Function.toast(mContext, msgBean.getMsg());
                    } else {
                        ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                    }
                }
            });
        } else {
            Log.d("tag", "getPowerAction: not login!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // homeAdapter is only created when onActivityCreated had an activity, hence the null
        // checks here and in onStop and onDestroy. Auto-roll is on while the fragment is resumed
        // and off once it is stopped.
        if (homeAdapter != null) {
            homeAdapter.sliderAutoRoll = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (homeAdapter != null) {
            homeAdapter.sliderAutoRoll = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the fragment is destroyed, the slider task is shut down and the video ad is
        // destroyed, each only after a null check.
        if (homeAdapter != null && homeAdapter.sliderAutoTask != null) {
            homeAdapter.sliderAutoTask.shutdown();
        }
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
    }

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

    /**
     * This is the only ad callback with behaviour: the reward triggers the claim request, and all
     * other ad events are ignored.
     */
    @Override
    public void onReward() {
        getPowerAction();
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onADClosed() {
    }

    @Override
    public void onSkippedVideo() {
    }

    @Override
    public void onPreload() {
    }

    @Override
    public void onSuccess(int i) {
    }

    @Override
    public void onFailed(int i, AdError adError) {
    }
}
