/*
 * Shows a paged list of tasks awaiting review, filtered by a tab (fast, even, odd, all), and opens
 * a review screen for a tapped task. getData fetches the current page for the current mode with a
 * GET request. It sets the toolbar title from the pending count and the first task's wait time,
 * then hands the task list to setAdapter, which creates the adapter, replaces the list on page 1,
 * or appends later pages. Changing tabs resets the page to 1 and reloads; a review that returns
 * RESULT_OK removes the reviewed row locally.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.tasklist.TaskListAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.AdminTaskData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

//后台 - 任务管理
public class AdminTaskActivity extends AppCompatActivity {

    /**
     * Filter sent as the mode query parameter; only the tab listener changes it.
     */
    private String mode = "all";
    private int page = 1;

    private CommonToolbar toolbar;
    private ListView adminList;
    private TaskListAdapter taskListAdapter;
    private List<TaskRewardData> taskListData;
    private SwipeRefreshView swipeRefresh;

    private int realPosition; // real click position

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_task);

        Function.setStatusBarColor(this, "#000000");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("审核列表");

        adminList = findViewById(R.id.adminList);
        adminList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The task is serialized to JSON so the review screen receives the whole record as
                // one string extra.
                realPosition = position;
                String taskJson = JSON.toJSONString(taskListData.get(realPosition));
                Intent intent = new Intent(AdminTaskActivity.this, AdminViewActivity.class);
                intent.putExtra("mode", "audit");
                intent.putExtra("taskJson", taskJson);
                startActivityForResult(intent, 0);
            }
        });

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

        RadioGroup tabAuditGroup = findViewById(R.id.tabAuditGroup);
        tabAuditGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each tab id maps to a mode string; an id not listed keeps the previous mode but
                // still reloads page 1.
                switch (checkedId) {
                    case R.id.tabFast:
                        mode = "fast";
                        break;
                    case R.id.tabEven:
                        mode = "even";
                        break;
                    case R.id.tabOdd:
                        mode = "odd";
                        break;
                    case R.id.tabAll:
                        mode = "all";
                        break;
                }
                page = 1;
                getData();
            }
        });
        // Checking the fast tab fires the listener above, which makes the first load; onCreate
        // calls getData nowhere else, so the listener must be set before this line.
        RadioButton tabFast = findViewById(R.id.tabFast);
        tabFast.setChecked(true);
    }

    private void getData() {
        final Request request = new Request.Builder()
                .url("https://m.taskhub.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page="+page+"&taskOrder=audit&mode="+mode)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failed later page rolls the page number back and stops the load-more
                // indicator; a failed first page is handled as an empty list.
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    setAdapter(null);
                }
                Toast.makeText(AdminTaskActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                AdminTaskData data;
                try {
                    // Malformed JSON throws JSONException, which is caught and handled as no data.
                    data = JSON.parseObject(response, AdminTaskData.class);
                } catch (JSONException e) {
                    data = null;
                }
                // A null or failed parse is handled like an empty result.
                if(data != null) {
                    long time = 0;
                    if(data.getTaskList() != null && data.getTaskList().size() > 0) {
                        Date date = Calendar.getInstance().getTime();
                        // Wait in whole minutes since the first task's dateline, read as Unix
                        // seconds. Example: 659 seconds elapsed gives 659/60 = 10 after integer
                        // division. With no tasks it stays 0.
                        time = (date.getTime() / 1000 - Integer.valueOf(data.getTaskList().get(0).getDateline()))/60;
                    }
                    toolbar.setTitle("待审(" + data.getCount() + "个)，已等待(" + time + "分)");
                    setAdapter(data.getTaskList());
                } else {
                    setAdapter(null);
                }
            }
        });
    }

    private void setAdapter(List<TaskRewardData> data) {
        // Same three-way handling as the report list: the first call builds the adapter, page 1
        // replaces the list, and later pages append.
        if(taskListAdapter == null) {
            taskListData = data;
            taskListAdapter = new TaskListAdapter(this, taskListData, "edit");
            adminList.setAdapter(taskListAdapter);
            if(data == null || data.size() == 0) swipeRefresh.setLoadEnd(true);
        } else {
            if(page == 1) {
                taskListData = data;
                taskListAdapter.updateAdapter(data, "edit");
                if(data == null || data.size() <= 0) swipeRefresh.setLoadEnd(true);
                else swipeRefresh.setLoadEnd(false);
                swipeRefresh.setRefreshing(false);
            } else {
                if(data == null || data.size() <= 0) {
                    // An empty later page rolls page back and marks the end, so a further
                    // load-more retries the same page number.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                } else {
                    taskListData.addAll(data);
                    taskListAdapter.updateAdapter(taskListData, "edit");
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == 0 && resultCode == RESULT_OK) {
            // RESULT_OK from the review screen means the task left the queue, so the row at the
            // remembered position is removed locally instead of refetching.
            taskListData.remove(realPosition);
            taskListAdapter.updateAdapter(taskListData, "edit");
        }
    }
}
