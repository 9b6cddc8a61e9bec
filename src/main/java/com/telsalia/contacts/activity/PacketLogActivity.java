/*
 * Shows the details of one packet, fetched by the "pid" intent extra: a list header with the
 * owner's avatar, name, income and claim count, and below it a paged list of claim log entries.
 * Pull-to-refresh resets page to 1 and load-more advances it, and both call getData. getData's
 * success callback refreshes the header and then passes the entries to setAdapter, which either
 * replaces or appends rows depending on page. The page field is shared by all these callbacks and
 * is stepped back when a later page fails or comes back empty.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.PacketLogAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.PacketLogData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacketLogActivity extends AppCompatActivity {
    private SwipeRefreshView swipeRefresh;
    private ListView logList;
    private View headerView;
    private PacketLogData packetLogData;
    private PacketLogAdapter logAdapter;
    private List<PacketLogData.LogBean> logData;
    /**
     * One-based page number sent with each request; the refresh, load-more and rollback paths all
     * change it.
     */
    private int page = 1;
    /**
     * Starts at "0" so the adapter built in onCreate has a remaining count before any response;
     * each successful response overwrites it.
     */
    private String surplusNum = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet_log);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00d85940");
        toolbar.setTitle("红包详情");

        headerView = View.inflate(this, R.layout.list_header_package, null);
        logList = findViewById(R.id.logList);
        // The header is not selectable, so taps on it are not item clicks, and it is added before
        // setAdapter.
        logList.addHeaderView(headerView, null, false);
        // Starts with no rows, so only the header shows until the first response arrives.
        logAdapter = new PacketLogAdapter(this, null, surplusNum);
        logList.setAdapter(logAdapter);

        swipeRefresh = findViewById(R.id.swipeRefresh);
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
        // When pulled, the refresh spinner moves from 10 to 250 pixels below the top.
        swipeRefresh.setProgressViewOffset(false, 10, 250);

        getData();
    }
    private void getData() {
        // The pid is read from the launching intent on every call, so refresh and load-more query
        // the same packet.
        String pid = getIntent().getStringExtra("pid");
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pid", pid);
        ApiUtils.post("http://m.app.example/plugin.php?id=yz_clock:packet&ac=logs&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }
            @Override
            public void onFailure(int code) {
                // A failure keeps the shown list. Past page 1 the page is rolled back so the next
                // load-more retries it.
                if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(PacketLogActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String json) {
                packetLogData = JSON.parseObject(json, PacketLogData.class);
                if (packetLogData != null) {
                    // Stored before setAdapter so that updateAdapter receives the remaining count
                    // from this same response.
                    surplusNum = packetLogData.getSurplusNum();
                    setHeaderData();
                    setAdapter(packetLogData.getLog());
                }
            }
        });
    }
    private void setHeaderData() {
        ImageView userAvatar = headerView.findViewById(R.id.userAvatar);
        TextView username = headerView.findViewById(R.id.username);
        LinearLayout incomeBox = headerView.findViewById(R.id.incomeBox);
        TextView myIncome = headerView.findViewById(R.id.myIncome);
        TextView saveMoney = headerView.findViewById(R.id.saveMoney);
        TextView robbedNum = headerView.findViewById(R.id.robbedNum);

        String avatarUrl = "http://www.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + packetLogData.getUid();
        Picasso.with(this).load(avatarUrl).into(userAvatar);
        username.setText(packetLogData.getUsername());

        incomeBox.setVisibility(View.VISIBLE);
        // A personal income of "0" shows the packet's total money instead and hides the savings
        // line; any other value shows the income plus the savings note.
        if (packetLogData.getMyIncome().equals("0")) {
            myIncome.setText(packetLogData.getMoney());
            saveMoney.setVisibility(View.GONE);
        } else {
            saveMoney.setVisibility(View.VISIBLE);
            myIncome.setText(packetLogData.getMyIncome());
            saveMoney.setText("已存入" + packetLogData.getCoinCashName() + "，可直接提现");
        }

        // Mode is checked for null before equals; "GM" replaces the count with a fixed centered
        // message.
        if (packetLogData.getMode() != null && packetLogData.getMode().equals("GM")) {
            robbedNum.setText("每天完成的任务越多，抢到的红包金额越大!");
            robbedNum.setGravity(Gravity.CENTER);
        } else {
            // Total is claimed plus remaining, for example "3" and "2" give 5 and the text
            // "领取3/5个"; with "5" and "0" it gives "5个红包 已被抢光".
            int totalNum = Integer.valueOf(packetLogData.getRobbedNum()) + Integer.valueOf(packetLogData.getSurplusNum());
            if (packetLogData.getSurplusNum().equals("0")) {
                robbedNum.setText(totalNum + "个红包 已被抢光");
            } else {
                robbedNum.setText("领取" + packetLogData.getRobbedNum() + "/" + totalNum + "个");
            }
        }
    }
    private void setAdapter(List<PacketLogData.LogBean> data) {
        if (logAdapter == null) {
            logData = data;
            logAdapter = new PacketLogAdapter(this, logData, surplusNum);
            logList.setAdapter(logAdapter);
            if (data != null) {
                data.size();
            }
        } else if (page == 1) {
            // Page 1 replaces the whole list, and load-more is re-enabled only when the response
            // holds at least one row.
            logData = data;
            logAdapter.updateAdapter(logData, surplusNum);
            if (data != null && data.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            // Later pages append to the held list; an empty page moves page back to the last page
            // that had data and marks loading as ended.
            if (data != null && data.size() > 0) {
                if (logData == null) {
                    logData = data;
                } else {
                    logData.addAll(data);
                }
                logAdapter.updateAdapter(logData, surplusNum);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            // The load-more indicator is cleared both when rows were appended and when the end was
            // reached.
            swipeRefresh.setLoading(false);
        }
    }

    @Override
    public void finish() {
        // When the screen was opened with a "tid" extra, closing it opens that task's view before
        // this activity finishes.
        String tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            Intent intent = new Intent(PacketLogActivity.this, TaskViewActivity.class);
            intent.putExtra("tid", tid);
            startActivity(intent);
        }
        super.finish();
    }
}
