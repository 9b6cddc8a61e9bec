/*
 * Shows one forum's thread list, chosen by the fid extra, and pages it through the mobile API.
 * getData builds a request from the current fid and page. Its callback hands the parsed thread
 * list to setAdapter, which uses page to decide whether to replace or append rows and sets the
 * SwipeRefreshView load-end and spinner state. Pull-to-refresh resets page to 1 and load-more
 * raises it; setAdapter steps it back when a later page comes back empty. Taps and the title icon
 * check whether the loaded forum has fid "38" or the name 线报福利, opening native screens for it and
 * web pages otherwise.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.ForumDisplayAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.ThreadListBean;
import com.telsalia.contacts.data.ForumDisplayData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 帖子列表页
 *
 */

public class ForumDisplayActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView threadList;
    /**
     * 1-based page sent with each request. It is changed before getData runs, so setAdapter reads
     * the page of the request in flight to choose between replace and append.
     */
    private int page = 1;
    private String fid;
    /**
     * Last parsed response, null until the first success. The click handlers read its forum fid
     * and name to pick a destination.
     */
    private ForumDisplayData forumDisplayData;
    private ForumDisplayAdapter forumDisplayAdapter;
    /**
     * Same list object the adapter was last given. Later pages are appended to it in place, and a
     * returned thread is removed from it by index.
     */
    private List<ThreadListBean> threadListData;
    /**
     * Row tapped last, kept so onActivityResult can remove that row when the thread screen returns
     * RESULT_OK.
     */
    private int realPosition;
    /**
     * Set only when the web post page opens, so the next onResume reloads page 1 once and clears
     * the flag.
     */
    private boolean allowRefresh = false;
    private SwipeRefreshView swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_display);
        //设置状态栏背景色
        Function.setStatusBarColor(this, "#000000");
        //标题栏
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        TextView titleMore = (TextView) findViewById(R.id.titleMore);
        titleMore.setVisibility(View.GONE);
        ImageView titleLog = (ImageView) findViewById(R.id.titleLog);
        titleLog.setVisibility(View.VISIBLE);
        titleLog.setOnClickListener(this);
        TextView titleName = (TextView) findViewById(R.id.titleName);
        String blockName = getIntent().getStringExtra("blockName");
        if (blockName != null) {
            titleName.setText(blockName);
        } else {
            titleName.setText("帖子列表");
        }
        //传值
        fid = getIntent().getStringExtra("fid");
        //列表
        threadList = (ListView) findViewById(R.id.threadList);
        threadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before branching, though only the native thread screen's result uses
                // it.
                realPosition = position;
                //根据版块判断跳转页面
                if (forumDisplayData != null && (forumDisplayData.getVariables().getForum().getFid().equals("38")
                        || forumDisplayData.getVariables().getForum().getName().equals("线报福利"))) {
                    Intent intent = new Intent(ForumDisplayActivity.this, ViewThreadActivity.class);
                    intent.putExtra("fid", forumDisplayData.getVariables().getForum().getFid());
                    intent.putExtra("tid", threadListData.get(position).getTid());
                    // Request code 1 lets onActivityResult remove this row on RESULT_OK.
                    startActivityForResult(intent, 1);
                } else {
                    // Other forums open the thread as a web page without a result, so returning
                    // leaves the list unchanged.
                    Intent intent = new Intent(ForumDisplayActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", "帖子内容");
                    intent.putExtra("url", "http://www.site.example/forum.php?mod=viewthread&tid=" + threadListData.get(position).getTid());
                    startActivity(intent);
                }
            }
        });
        //下拉刷新
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page before getData makes setAdapter replace the list instead of
                // appending.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised first so the request asks for the next page; setAdapter lowers it again
                // if that page is empty.
                page++;
                getData();
            }
        });
        //获取数据
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the web post path sets the flag, so ordinary returns to this screen do not reload.
        if (allowRefresh) {
            allowRefresh = false;
            page = 1;
            getData();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // fid and page are concatenated into the query. A null fid becomes the text "null".
        Request request = new Request.Builder()
                .url("http://m.site.example/api/mobile/index.php?version=4&module=forumdisplay&mobile=2&fid=" + fid + "&page=" + page)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A network failure goes through setAdapter with null data. On the first load this
                // builds an empty adapter and marks load-end. On a refresh it hands the adapter
                // null. On a load-more it steps page back.
                setAdapter(null, null);
                Toast.makeText(ForumDisplayActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String responseResult) throws IOException {
                forumDisplayData = JSON.parseObject(responseResult, ForumDisplayData.class);
                if (forumDisplayData != null) {
                    setAdapter(forumDisplayData.getVariables().getForum_threadlist(), forumDisplayData.getVariables().getReward_unit());
                }
            }
        });
    }

    /**
     * 加载列表
     *
     * @param adapterData 数据
     * @param rewardUnit  单位
     */
    private void setAdapter(List<ThreadListBean> adapterData, String rewardUnit) {
        // The first response of this activity, whatever its page, builds the adapter. Load-end is
        // set when it has no rows, so load-more stays off.
        if (forumDisplayAdapter == null) {
            threadListData = adapterData;
            forumDisplayAdapter = new ForumDisplayAdapter(this, adapterData, rewardUnit);
            threadList.setAdapter(forumDisplayAdapter);
            if (adapterData == null || adapterData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            // A refresh replaces the whole list, re-enables load-more only when rows came back,
            // and stops the pull spinner.
            threadListData = adapterData;
            forumDisplayAdapter.updateAdapter(adapterData);
            if (adapterData != null && adapterData.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            // Example: page 2 with 20 rows after 20 on page 1 leaves 40 rows. An empty page 3 sets
            // page back to 2, the last page that had rows, and marks load-end.
            if (adapterData != null && adapterData.size() > 0) {
                threadListData.addAll(adapterData);
                forumDisplayAdapter.updateAdapter(threadListData);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            // Only the load-more spinner is stopped here; the page-1 branch stops the refresh
            // spinner.
            swipeRefresh.setLoading(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.titleLog:
                // Without a fid there is no forum to post into, so only a toast is shown.
                if (fid != null) {
                    // Same forum test as item taps, and likewise false before the first load.
                    if (forumDisplayData != null && (forumDisplayData.getVariables().getForum().getFid().equals("38")
                            || forumDisplayData.getVariables().getForum().getName().equals("线报福利"))) {
                        //发布线报
                        Intent intent = new Intent(ForumDisplayActivity.this, PostForumActivity.class);
                        intent.putExtra("mode", "post");
                        intent.putExtra("fid", fid);
                        intent.putExtra("title", "发布线报");
                        // Request code 0 makes onActivityResult reload page 1 when the post screen
                        // returns RESULT_OK.
                        startActivityForResult(intent, 0);
                    } else {
                        //发布帖子
                        allowRefresh = true;
                        // The web post page returns no result. The allowRefresh flag set just
                        // above makes onResume reload page 1 when this screen comes back.
                        Intent intent = new Intent(ForumDisplayActivity.this, WebBrowserActivity.class);
                        intent.putExtra("type", "default");
                        intent.putExtra("title", "发布帖子");
                        intent.putExtra("url", "http://www.site.example/forum.php?mod=post&action=newthread&fid=" + fid);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, "帖子版块不存在！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Reloads from page 1.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            page = 1;
            getData();
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A RESULT_OK from the thread screen removes the tapped row by realPosition and
            // redraws with the shortened list.
            if (threadListData != null) {
                threadListData.remove(realPosition);
                forumDisplayAdapter.updateAdapter(threadListData);
            }
        }
    }
}
