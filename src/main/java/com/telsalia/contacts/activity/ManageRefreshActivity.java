/*
 * Lists the user's refresh entries from a paged POST endpoint and opens the entry editor to add or
 * change one. getRefreshData posts m=get with the current page and keeps the whole parsed response
 * in tempData. It passes the response's refresh list to setAdapter, which replaces rows on page 1,
 * appends them on later pages, and sets the SwipeRefreshView load-end and spinner state. The
 * editor receives the latest response's account and plan as JSON for both add and edit. A
 * RESULT_OK from the editor reloads from page 1.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.ManageRefreshAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.TaskRefreshData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageRefreshActivity extends AppCompatActivity {

    private ListView refreshList;
    /**
     * 1-based page posted with each request. It is moved before the request is sent and moved back
     * when a later page is empty or fails.
     */
    private int page = 1;
    /**
     * Rows currently shown, appended to in place on load-more; row taps index into this list.
     */
    private List<TaskRefreshData.RefreshBean> refreshData;
    private ManageRefreshAdapter refreshAdapter;
    private SwipeRefreshView swipeRefresh;
    /**
     * Latest parsed response, null until the first success. The menu forwards its account and plan
     * only once it is set.
     */
    private TaskRefreshData tempData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_refresh);
        Function.setStatusBarColor(this, "#fd9527");

        //标题栏
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("刷新列表");
        toolbar.setMenu("添 加");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int item) {
                Intent intent = new Intent(ManageRefreshActivity.this, PostTaskRefreshActivity.class);
                // Before any response arrives, the editor opens without account and plan extras.
                if (tempData != null) {
                    intent.putExtra("account", tempData.getAccount());
                    intent.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
                }
                startActivityForResult(intent, 1);
            }
        });
        //刷新列表
        refreshList = (ListView) findViewById(R.id.refreshList);
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ManageRefreshActivity.this, PostTaskRefreshActivity.class);
                // Editing passes the same account and plan as adding. It also passes the tapped
                // row serialized to JSON in the data extra.
                intent.putExtra("account", tempData.getAccount());
                intent.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
                // The row position indexes the whole list shown.
                intent.putExtra("data", JSON.toJSONString(refreshData.get(position)));
                startActivityForResult(intent, 1);
            }
        });
        //下拉刷新
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes setAdapter replace the rows and stop the pull spinner.
                page = 1;
                getRefreshData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // setAdapter or onFailure lowers the page again if this page brings nothing.
                page++;
                getRefreshData();
            }
        });
        getRefreshData();
    }

    /**
     * 获取刷新详情
     */
    public void getRefreshData() {
        Map<String, String> requestMap = new HashMap<>();
        // Both fields are strings, so page 3 posts page=3.
        requestMap.put("m", "get");
        requestMap.put("page", String.valueOf(page));
        ApiUtils.post("http://m.site.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", requestMap, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int flag) {
                // Failures are reported through ApiError by flag. The shown list stays as it is,
                // and a failed load-more steps the page back so the same page is retried.
                ApiError.showError(ManageRefreshActivity.this, flag);
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String response) {
                // The whole response is kept, not only the list, because the menu and row taps
                // need its account and plan.
                tempData = JSON.parseObject(response, TaskRefreshData.class);
                if (tempData != null) {
                    setAdapter(tempData.getRefresh());
                } else {
                    // An unparseable response still goes through setAdapter with null. This ends
                    // the spinner and marks load-end as for an empty page.
                    setAdapter(null);
                }
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    /**
     * 加载刷新列表
     *
     * @param adapterData 数据
     */
    private void setAdapter(List<TaskRefreshData.RefreshBean> adapterData) {
        // The first response builds the adapter whatever the page, and marks load-end when it is
        // empty.
        if (refreshAdapter == null) {
            refreshData = adapterData;
            refreshAdapter = new ManageRefreshAdapter(this, adapterData);
            refreshList.setAdapter(refreshAdapter);
            if (adapterData == null || adapterData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            // A refresh swaps in the new list and turns load-more back on only if it has rows.
            refreshData = adapterData;
            refreshAdapter.updateAdapter(adapterData);
            if (adapterData != null && adapterData.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            // Example: 10 rows on page 1 plus 10 on page 2 show 20. An empty page 3 sets page back
            // to 2 and marks load-end.
            if (adapterData != null && adapterData.size() > 0) {
                refreshData.addAll(adapterData);
                refreshAdapter.updateAdapter(refreshData);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            // Only the load-more spinner is stopped here.
            swipeRefresh.setLoading(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Add and edit both use request code 1. On RESULT_OK the list is fetched again from page 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //重新获取数据
            page = 1;
            getRefreshData();
        }
    }
}
