/*
 * Shows a paged, pull-to-refresh list of task dispute reports fetched from the server, and opens a
 * detail screen for a tapped report. getData posts a form built from the optional launch extras
 * "mode" and "who", with the page number in the URL. setAdapter then either creates the adapter,
 * replaces the list for page 1, or appends later pages. The page field is shared by refresh,
 * load-more and error handling: refresh resets it to 1, load-more increments it before the
 * request, and a failed or empty later page rolls it back. A result from the detail screen either
 * reloads from page 1 or updates the tapped row's service text.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.TaskReportAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.TaskReportData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

//后台 - 纠纷管理
public class AdminReportActivity extends AppCompatActivity {

    /**
     * 1-based page number sent with each request; setAdapter and onError read it to decide whether
     * a result replaces or extends the list.
     */
    private int page = 1;
    private SwipeRefreshView swipeRefresh;
    private ListView adminReportList;
    private TaskReportAdapter adminReportAdapter;
    private List<TaskReportData> adminReportData;

    /**
     * Kept so onActivityResult can update the same row the detail screen was opened for.
     */
    private int realPosition; // real click position

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_report);

        Function.setStatusBarColor(this, "#000000");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("纠纷现场");

        adminReportList = findViewById(R.id.adminReportList);
        adminReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                Intent intent = new Intent(AdminReportActivity.this, AdminViewActivity.class);
                // The detail screen gets report mode plus the tapped report's reason, task id and
                // log id.
                intent.putExtra("mode", "report");
                intent.putExtra("reason", adminReportData.get(realPosition).getReason());
                intent.putExtra("tid", adminReportData.get(realPosition).getTaskId());
                intent.putExtra("lid", adminReportData.get(realPosition).getLogid());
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
                // Incremented before the request so the URL asks for the next page; setAdapter or
                // onError decrement it if that page is empty or fails.
                page++;
                getData();
            }
        });

        getData();
    }

    public void getData() {
        String mode = getIntent().getStringExtra("mode");
        Request request;
        FormBody body;
        // Without a "mode" extra the server is asked for all reports; with one, the "who" extra is
        // sent alongside it.
        if (mode != null) {
            String who = getIntent().getStringExtra("who");
            body = new FormBody.Builder()
                    .add("mode", mode)
                    .add("who", who)
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("mode", "all")
                    .build();
        }
        // The page number goes in the query string, while the filters go in the POST body.
        request = new Request.Builder()
                .url("https://m.taskhub.example/plugin.php?id=yz_task:manage&ac=reportList&mobile=2&page="+page)
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Before the first page a failure is handled as an empty page. After it the shown
                // list stays, the indicator stops, and a failed load-more rolls the page back.
                if (adminReportAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(AdminReportActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // The response is parsed as a JSON array of report records and handed to
                // setAdapter.
                setAdapter(JSON.parseArray(response, TaskReportData.class));
            }
        });
    }

    private void setAdapter(List<TaskReportData> data) {
        // On the first call the adapter is built even for null data, and an empty first page marks
        // loading as ended.
        if(adminReportAdapter == null) {
            adminReportData = data;
            adminReportAdapter = new TaskReportAdapter(this, adminReportData, "all", null);
            adminReportList.setAdapter(adminReportAdapter);
            if(data == null || data.size() == 0) swipeRefresh.setLoadEnd(true);
        } else {
            // Page 1 (initial load after an error, or a refresh) replaces the list and sets the
            // end flag from whether anything came back.
            if(page == 1) {
                adminReportData = data;
                adminReportAdapter.updateAdapter(adminReportData, "all");
                if(data == null || data.size() <= 0) swipeRefresh.setLoadEnd(true);
                else swipeRefresh.setLoadEnd(false);
                swipeRefresh.setRefreshing(false);
            } else {
                // An empty later page means there is nothing more, so page is rolled back.
                // Example: at page 4 an empty result resets page to 3, and the next load-more asks
                // for 4 again.
                if(data == null || data.size() <= 0) {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                } else {
                    // Later pages are appended to adminReportData and the adapter is redrawn from
                    // it.
                    adminReportData.addAll(data);
                    adminReportAdapter.updateAdapter(adminReportData, "all");
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 0 is the detail screen started from onItemClick.
        if(requestCode == 0 && resultCode == RESULT_OK) {
            if(data != null) {
                String newData = data.getStringExtra("refresh");
                if(newData != null) {
                    // "close" reloads the list from the first page. Any other value becomes the
                    // tapped row's service text, and the row is redrawn in place.
                    if(newData.equals("close")) {
                        page = 1;
                        getData();
                    } else {
                        if(adminReportData != null) {
                            adminReportData.get(realPosition).setService(newData);
                            adminReportAdapter.updateAdapter(adminReportData, "all");
                        }
                    }
                }
            }
        }
    }
}
