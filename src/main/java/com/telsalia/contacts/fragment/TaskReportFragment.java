/*
 * Shows a paged list of report records, fetched by POSTing a mode field to a server URL and
 * parsing the JSON array it returns. newInstance stores the tab title in the arguments, and
 * onCreateView copies it into mode. onActivityCreated wires pull-to-refresh (back to page 1) and
 * load-more (next page) before the first fetch. getData sends the request and hands the parsed
 * list to setAdapter, which builds the adapter once and afterwards either replaces the list for
 * page 1 or appends later pages. The page counter is stepped back when a later page fails or comes
 * back empty, and a RESULT_OK for request code 1 reloads from page 1.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.TaskReportAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.data.TaskReportData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskReportFragment extends Fragment {
    private Context mContext;
    private ListView reportList;
    private SwipeRefreshView swipeRefresh;
    private List<TaskReportData> taskReportData;
    private TaskReportAdapter taskReportAdapter;
    /**
     * One-based number of the page last requested; refresh resets it to 1 and load-more increments
     * it before fetching.
     */
    private int page = 1;
    /**
     * Tab title that picks the server mode; it keeps this initial value when the fragment has no
     * arguments.
     */
    private String mode = "我被举报";

    public static TaskReportFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("title", content);
        TaskReportFragment fragment = new TaskReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        final Bundle args = getArguments();
        if (args != null) {
            mode = args.getString("title");
        }

        View view = View.inflate(mContext, R.layout.fragment_task_report, null);
        reportList = (ListView) view.findViewById(R.id.reportList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        //设置底部背景为白色
        swipeRefresh.setFooterBackground("#ffffff");
        // An existing adapter means this fragment instance already loaded data before its view was
        // rebuilt, so the list is reattached without a new request, and load-more stays disabled
        // if nothing was loaded.
        if (taskReportAdapter == null) {
            getData();
        } else {
            reportList.setAdapter(taskReportAdapter);
            if (taskReportData == null || taskReportData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getData() {
        FormBody requestBody;
        // Only the two known titles are told apart; any other title falls back to the same
        // BeReported mode as the first one.
        switch (mode) {
            case "我被举报":
                requestBody = new FormBody.Builder()
                        .add("mode", "BeReported")
                        .build();
                break;
            case "我的举报":
                requestBody = new FormBody.Builder()
                        .add("mode", "Reporter")
                        .build();
                break;
            default:
                requestBody = new FormBody.Builder()
                        .add("mode", "BeReported")
                        .build();
        }
        // The page number travels in the query string and the mode in the form body, so both must
        // be set before this call.
        Request request = new Request.Builder()
                .url("http://m.taskhub.example/plugin.php?id=yz_task:manage&ac=reportList&mobile=2&page=" + page)
                .post(requestBody)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Before the first page a failure is passed on as an empty result. After it the
                // shown list stays, the spinner stops and, past page 1, page is stepped back.
                if (taskReportAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // This local list shadows the field; setAdapter decides whether it replaces or
                // extends the field.
                List<TaskReportData> taskReportData = JSON.parseArray(response, TaskReportData.class);
                setAdapter(taskReportData);
            }
        });
    }

    /**
     * Builds or updates the list from one page of results, where data may be null or empty.
     */
    private void setAdapter(List<TaskReportData> data) {
        // The first result, whether from success or failure, creates the adapter around this list,
        // and a null or empty list marks the end so load-more is not offered.
        if (taskReportAdapter == null) {
            taskReportData = data;
            taskReportAdapter = new TaskReportAdapter(mContext, taskReportData, mode, this);
            reportList.setAdapter(taskReportAdapter);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // A refresh replaces the whole list and re-enables load-more only when the first page
            // had rows.
            if (page == 1) {
                taskReportData = data;
                taskReportAdapter.updateAdapter(taskReportData, mode);
                if (data == null || data.size() <= 0) {
                    swipeRefresh.setLoadEnd(true);
                } else {
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // An empty later page means there is no more data, so page is stepped back to the
                // last page that had rows; for example, page 3 coming back empty leaves page at 2.
                if (data == null || data.size() <= 0) {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                } else {
                    // Rows are appended to the list the adapter already holds, and that same list
                    // is handed back to it.
                    taskReportData.addAll(data);
                    taskReportAdapter.updateAdapter(taskReportData, mode);
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK triggers a fetch, from page 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            page = 1;
            getData();
        }
    }
}
