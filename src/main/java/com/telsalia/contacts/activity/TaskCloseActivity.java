/*
 * Shows a paged, pull-to-refresh list of tasks fetched from a search endpoint, and lets the user
 * open a task or search for one by ID. Every fetch goes through getSearchData, which builds the
 * request from three inputs: the shared page counter, the fuzzySearch flag and an optional taskID
 * intent extra. It hands the parsed result to setAdapter, which creates, replaces or extends the
 * list and also drives the load-end and spinner state of swipeRefresh. Refresh, load-more and the
 * search button only change page and fuzzySearch before calling getSearchData.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.TaskCloseAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskCloseActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText searchText;
    private SwipeRefreshView swipeRefresh;
    private ListView auditList;
    private TaskCloseAdapter taskCloseAdapter;
    private List<TaskRewardData> taskData;
    /**
     * 1-based page of the next request. Load-more raises it before fetching, and it is lowered
     * again when that page fails or comes back empty, so it stays on the last page that held rows.
     */
    private int page = 1;
    private String riskUser;
    /**
     * When true, requests send the typed text as a fuzzy ID search instead of the default deposit
     * listing. The search button sets it and pull-to-refresh clears it.
     */
    private Boolean fuzzySearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_close);
        Function.setStatusBarColor(this, "#000000");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("任务下架");

        searchText = (EditText) findViewById(R.id.searchText);
        TextView searchBtn = (TextView) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);

        auditList = (ListView) findViewById(R.id.auditList);
        auditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskCloseActivity.this, TaskViewActivity.class);
                // position indexes taskData, the same list last handed to the adapter, so taskData
                // must stay in step with every updateAdapter call.
                intent.putExtra("tid", taskData.get(position).getTid());
                startActivity(intent);
            }
        });

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1 in the default listing, so an earlier search
                // result is replaced unless a taskID extra is present.
                page = 1;
                fuzzySearch = false;
                getSearchData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; setAdapter or onFailure step it back if this
                // page turns out empty or fails.
                page++;
                getSearchData();
            }
        });

        // First load, page 1, in the default listing or for the taskID extra.
        getSearchData();
    }

    private void getSearchData() {
        Map<String, String> para = new HashMap<>();
        para.put("page", String.valueOf(page));

        // A non-empty taskID extra overrides the other modes. Every request, including refresh,
        // load-more and the search button, then looks up that exact ID and rewrites the search box
        // with it.
        String taskID = getIntent().getStringExtra("taskID");
        if (taskID != null && !taskID.isEmpty()) {
            searchText.setText(taskID);
            para.put("m", "byTaskId");
            para.put("text", taskID);
        } else if (fuzzySearch) {
            para.put("m", "byTaskId");
            para.put("fuzzySearch", "like");
            para.put("text", searchText.getText().toString());
        } else {
            // Default listing: no text is sent, only the page.
            para.put("m", "byDeposit");
        }

        String url = "http://m.taskhub.example/plugin.php?id=yz_task:index&ac=search&mobile=2";
        ApiUtils.post(url, para, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                // The response body is parsed as a JSON array of TaskRewardData. While fuzzySearch
                // is on, the count toast appears for every page fetched, load-more pages included.
                List<TaskRewardData> data = JSON.parseArray(response, TaskRewardData.class);
                if (data != null && fuzzySearch)
                    Toast.makeText(TaskCloseActivity.this, "搜索到" + data.size() + "条内容", Toast.LENGTH_SHORT).show();
                setAdapter(data);
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errno) {
                // Before any success the adapter does not exist yet, so an empty adapter is built
                // to show the empty state and stop load-more. Otherwise only the spinner for the
                // current kind of request is stopped.
                if (taskCloseAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    // Undoes the increment from onLoadMore so the next swipe asks for the same
                    // page again; for example, if page 3 fails, page returns to 2 and the next
                    // load-more requests 3.
                    page--;
                    swipeRefresh.setLoading(false);
                }
                ApiError.showError(TaskCloseActivity.this, errno);
            }
        });
    }

    /**
     * Merges one fetched page by the current page value: the first result ever creates the
     * adapter, page 1 replaces the list, and higher pages append. A null or empty page sets load
     * end, so the view stops offering load-more.
     */
    private void setAdapter(List<TaskRewardData> data) {
        if (taskCloseAdapter == null) {
            taskData = data;
            taskCloseAdapter = new TaskCloseAdapter(TaskCloseActivity.this, taskData);
            auditList.setAdapter(taskCloseAdapter);

            //无数据时停止加载更多
            if (data == null || data.size() == 0)
                swipeRefresh.setLoadEnd(true);
        } else {
            //刷新
            if (page == 1) {
                taskData = data;
                taskCloseAdapter.updateAdapter(taskData);
                if (data != null && data.size() > 0)
                    swipeRefresh.setLoadEnd(false);
                else
                    swipeRefresh.setLoadEnd(true);

                swipeRefresh.setRefreshing(false);
            }
            //加载
            else {
                if (data != null && data.size() > 0) {
                    // Appends into the list object the adapter already holds, then re-sends it so
                    // the new rows show.
                    taskData.addAll(data);
                    taskCloseAdapter.updateAdapter(taskData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty page means nothing further, so page moves back; for example, an
                    // empty page 4 leaves page at 3, the last page with rows.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Reads the riskUser extra from the launching intent on every call rather than from the
     * riskUser field.
     */
    public String getRiskUser() {
        return getIntent().getStringExtra("riskUser");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                // An empty box is rejected with a toast and no request is sent. Any other text
                // starts a fuzzy search from page 1.
                if (searchText.getText().toString().isEmpty()) {
                    Toast.makeText(TaskCloseActivity.this, "搜索ID不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    fuzzySearch = true;
                    page = 1;
                    getSearchData();
                }
                break;
        }
    }
}
