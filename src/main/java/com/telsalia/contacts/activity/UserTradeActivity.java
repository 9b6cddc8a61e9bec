/*
 * Shows a pull-to-refresh, load-more list of trade entries that are fetched page by page, and a
 * toolbar menu that opens a rules page in WebBrowserActivity. The refresh and load-more listeners
 * set page and then call getData, whose callback passes the parsed list to setAdapter. setAdapter
 * and the error path share page, tradeListData and userTradeAdapter. The first response builds the
 * adapter, a page-1 response replaces the rows, and later pages are appended.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.UserTradeAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserFromData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class UserTradeActivity extends AppCompatActivity {
    private ListView tradeList;
    private SwipeRefreshView swipeRefresh;
    private UserTradeAdapter userTradeAdapter;

    private List<UserFromData.UserInfo> tradeListData;
    /**
     * 1-based page sent with each request; it is changed before getData runs and stepped back when
     * a later page fails or comes back empty.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_trade);
        Function.setStatusBarColor(this, "#fd9527");
        final CommonData commonData = ((MyApplication)getApplication()).getCommonData();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("人脉市场");
        toolbar.setMenu("玩 法");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                // commonData comes from the application object, and when it is null the menu click
                // does nothing.
                if (commonData != null) {
                    Intent intent = new Intent(UserTradeActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", "人脉市场");
                    intent.putExtra("url", "http://www.contacts-app.example/" + commonData.getRuleUrl().getRuleTrade());
                    startActivity(intent);
                }
            }
        });

        tradeList = findViewById(R.id.tradeList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page, so setAdapter replaces the rows instead of
                // appending.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request so the URL asks for the next page; a
                // failure or empty result undoes this, e.g. a failed page 3 goes back to 2.
                page++;
                getData();
            }
        });

        getData();
    }


    private void getData() {
        ApiUtils.onRequest(new Request.Builder().url("http://m.contacts-app.example/plugin.php?id=yz_user:trade&ac=list&mobile=2&page=" + page).build(), new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // No adapter yet means the first load failed, so an adapter is still built from
                // null data, which also marks the list as fully loaded.
                if (userTradeAdapter == null) {
                    UserTradeActivity.this.setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(UserTradeActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                List<UserFromData.UserInfo> data = JSON.parseArray(response, UserFromData.UserInfo.class);
                UserTradeActivity.this.setAdapter(data);
            }
        });
    }


    private void setAdapter(List<UserFromData.UserInfo> data) {
        // Any first result, even null or empty, creates the adapter; an empty first result stops
        // load-more.
        if (userTradeAdapter == null) {
            tradeListData = data;
            userTradeAdapter = new UserTradeAdapter(this, data);
            tradeList.setAdapter(userTradeAdapter);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 after the first load is a refresh, and load-more is re-enabled only if rows
            // came back.
            if (page == 1) {
                tradeListData = data;
                userTradeAdapter.updateAdapter(data);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // A later page is appended to the kept list and the whole list is passed to the
                // adapter; an empty page marks the end and rolls page back, e.g. 4 to 3.
                if (data != null && data.size() > 0) {
                    tradeListData.addAll(data);
                    userTradeAdapter.updateAdapter(tradeListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }
}
