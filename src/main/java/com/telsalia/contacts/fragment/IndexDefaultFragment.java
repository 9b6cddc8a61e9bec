/*
 * Shows the home feed page: a list drawn right away from the cached CommonData held by
 * MyApplication, then replaced by fresh data whenever getHomeData runs. getHomeData fetches the
 * common home data, parses it, hands it to IndexAdapter and writes it back to the application
 * cache, so the next page creation starts from the newest copy. It runs on pull-to-refresh and
 * whenever the adapter reports an update other than "location". The list's scroll offset sets the
 * alpha of the shared toolbar and is mirrored into MainActivity.indexAlpha, and the adapter's
 * slider auto-roll follows the resume/stop/destroy lifecycle.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.activity.UserPacketActivity;
import com.telsalia.contacts.adapter.IndexAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Class: 首页含滚动资讯的Fragment页面
 */
public class IndexDefaultFragment extends Fragment {
    /**
     * Set in onCreateView from getActivity() and later cast to Activity in getHomeData, so it must
     * be the hosting activity.
     */
    private Context mContext;
    private MainActivity mActivity;
    /**
     * Starts as the cached copy from MyApplication and is replaced on each successful fetch; may
     * be null if the cache is empty.
     */
    private CommonData commonData;
    private RecyclerView mainRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout toolBar, newUserBox;
    private IndexAdapter indexAdapter;
    private ImageView newUserPacket;
    /**
     * Action bar height in pixels, truncated to int from getDimension; it is the scroll distance
     * where the toolbar starts to fade in.
     */
    private int toolBarHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // The cast requires the host to be MainActivity; a different host throws
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();
        View view = View.inflate(mContext, R.layout.fragment_index_default, null);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        mainRecycler = view.findViewById(R.id.mainRecycler);
        newUserBox = view.findViewById(R.id.newUserBox);
        newUserPacket = view.findViewById(R.id.newUserPacket);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //使用缓存的数据尽量快的显示首页
        if (getActivity() != null) {
            commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
            indexAdapter = new IndexAdapter(mContext, commonData);
            // A "location" update only scrolls the list; any other flag reloads the home data from
            // the server.
            indexAdapter.setOnUpdateListener(new IndexAdapter.OnUpdateListener() {
                @Override
                public void onUpdate(String flag) {
                    if (flag.equals("location")) {
                        // The target position comes from the current task count, e.g. 5 tasks
                        // scrolls to position 8.
                        mainRecycler.smoothScrollToPosition(commonData.getTask().size() + 3);
                    } else {
                        getHomeData();
                    }
                }
            });
            mainRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
            mainRecycler.setAdapter(indexAdapter);

            //toolbar及隐藏控制
            toolBar = getActivity().findViewById(R.id.toolBar);
            toolBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);
            // totalDy adds up every dy delivered since the listener was attached, so it serves as
            // the list's offset from the top.
            mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private int totalDy = 0;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalDy += dy;
                    // Example with toolBarHeight 168: totalDy 100 gives alpha 0, totalDy 368 gives
                    // (368 - 168) / 2 = 100, and past 678 alpha stays 255; the middle band is 510
                    // wide so halving it tops out at exactly 255.
                    if (totalDy < toolBarHeight) {
                        toolBar.getBackground().mutate().setAlpha(0);
                        // Kept on MainActivity so IndexFragment can restore the same alpha when
                        // the user switches back to this page.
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
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The new-user box is hidden while the list moves (dragging or settling) and
                    // shown again once scrolling stops.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            Log.d("tag", "onScrollStateChanged: 禁止");
                            newUserBox.setVisibility(View.VISIBLE);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            Log.d("tag", "onScrollStateChanged: 拖动");
                            newUserBox.setVisibility(View.GONE);
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            Log.d("tag", "onScrollStateChanged: 惯性？");
                            newUserBox.setVisibility(View.GONE);
                            break;
                    }
                }
            });

            //下拉刷新控制
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getHomeData();
                }
            });
            swipeRefresh.setColorSchemeColors(
                    Color.parseColor("#ff5941"),
                    Color.parseColor("#5C6BC2")
            );
            // The refresh spinner is not scaled and travels between 100 and 300 pixels from the
            // top.
            swipeRefresh.setProgressViewOffset(false, 100, 300);

            //新用户礼包
            if (commonData != null) {
                // A flag of "0" hides the gift icon; any other value wires it to
                // UserPacketActivity and starts the pulse.
                if (commonData.getNewUserFlag().equals("0")) {
                    newUserPacket.setVisibility(View.GONE);
                } else {
                    newUserPacket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, UserPacketActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Scales between 90% and 110% around a point at 80% of the icon's width and
                    // half its height; with 600 ms per direction and REVERSE repeat, one
                    // grow-and-shrink cycle takes 1.2 s and never ends.
                    ScaleAnimation scale = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(600);
                    scale.setRepeatCount(Animation.INFINITE);
                    scale.setRepeatMode(Animation.REVERSE);
                    newUserPacket.startAnimation(scale);
                }
            }
        }
    }

    //获取首页数据
    public void getHomeData() {
        // Called from pull-to-refresh and from the adapter's update listener; both result paths
        // stop the refresh spinner.
        Request request = new Request.Builder()
                .url("http://m.site.example/plugin.php?id=yz_base:index&ac=common&mobile=2").build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, final IOException e) {
                Toast.makeText(mContext, "网络异常，刷新失败！", Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // Stored in the field so the location scroll measures the latest data.
                commonData = JSON.parseObject(result, CommonData.class);
                // The adapter redraws from the new object before the cache is updated.
                indexAdapter.updateRecycler(commonData);
                swipeRefresh.setRefreshing(false);

                //同时更新全局缓存的数据
                MyApplication myApp = (MyApplication) ((Activity) mContext).getApplication();
                // Writing back to MyApplication lets onActivityCreated show this data immediately
                // the next time the page is built.
                myApp.setCommonData(commonData);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // indexAdapter is only created when getActivity() was non-null in onActivityCreated, hence
        // the null checks in these lifecycle methods.
        if (indexAdapter != null) {
            // Auto-roll is turned back on each time the page becomes active again after onStop
            // cleared it.
            indexAdapter.sliderAutoRoll = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //页面不可见时取消轮播图自动滚动
        if (indexAdapter != null) {
            indexAdapter.sliderAutoRoll = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在页面消失时停止计划任务防止内存泄露
        if (indexAdapter != null && indexAdapter.sliderAutoTask != null) {
            // Shutting the scheduled task ends the slider's periodic work, which auto-roll alone
            // only pauses.
            indexAdapter.sliderAutoTask.shutdown();
        }
    }
}
