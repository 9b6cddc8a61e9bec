/*
 * Shows a pageable task list for one ordering tab, derived from the "title" argument. Follow order
 * adds a horizontal header of followed users and loads from a separate endpoint. onCreateView maps
 * the title to taskOrder and mode. onActivityCreated wires click, refresh and load-more listeners,
 * then either loads page 1 or reattaches adapters the fragment already holds. getData or
 * getFollowData fetch the current page into setAdapter, which replaces the list on page 1, appends
 * later pages and steps page back when a page is empty. Tapping a row opens the task for a result,
 * and that result may open a dialog that steers the user to simple tasks or may unfollow the task.
 */
package com.telsalia.contacts.activity.tasklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.adapter.FollowUserAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.FollowData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListFragment extends Fragment {

    private ListView taskList;
    private SwipeRefreshView swipeRefresh;
    private TaskListAdapter taskListAdapter;
    private FollowUserAdapter followUserAdapter;
    private List<TaskRewardData> taskListData;
    private List<FollowData.VariablesBean.FollowBean> followUserData;
    private RecyclerView followRecycler;
    private AlertDialog confirmDialog;
    private TextView confirmText;
    private Context mContext;
    /**
     * The 1-based page number for the active endpoint. It is advanced before a load-more request
     * and decremented again when that request fails or returns no rows.
     */
    private int page = 1;
    /**
     * The taskListData index of the last tapped row, kept so onActivityResult can act on the same
     * task when TaskViewActivity returns.
     */
    private int realPosition;
    /**
     * Filter sent as "taskType" with every getData request; empty by default.
     */
    private String taskType = "";
    /**
     * Request ordering key from the title mapping. "follow" switches loading to getFollowData and
     * adds the user header; a missing arguments bundle leaves it empty.
     */
    private String taskOrder = "";
    /**
     * Passed to the adapter on every create and update; onCreateView changes it only for the
     * follow title.
     */
    private String mode = "reward";

    /**
     * The title is read back in onCreateView, where only the labels in its switch pick a specific
     * order and any other text becomes "default".
     */
    public static TaskListFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("title", param);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * A new filter resets to page 1 before getData, so setAdapter replaces the list instead of
     * appending.
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
        page = 1;
        getData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            taskOrder = args.getString("title");
            if (taskOrder != null) {
                // Maps display titles to request keys; the follow title is the only case that also
                // changes mode.
                switch (taskOrder) {
                    case "最 新":
                        taskOrder = "new";
                        break;
                    case "高 价":
                        taskOrder = "reward";
                        break;
                    case "简 单":
                        taskOrder = "simple";
                        break;
                    case "引 流":
                        taskOrder = "flow";
                        break;
                    case "算 力":
                        taskOrder = "power";
                        break;
                    case "关注任务":
                        mode = "follow";
                        taskOrder = "follow";
                        break;
                    case "提 现":
                        taskOrder = "bank";
                        break;
                    default:
                        taskOrder = "default";
                        break;
                }
            }
        }
        View view = View.inflate(mContext, R.layout.fragment_task_list, null);

        taskList = (ListView) view.findViewById(R.id.taskList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In follow order a non-selectable header with a horizontal RecyclerView takes ListView
        // position 0, so row positions below it are shifted by one.
        if (taskOrder.equals("follow")) {
            View userHeader = View.inflate(mContext, R.layout.list_header_task, null);
            followRecycler = (RecyclerView) userHeader.findViewById(R.id.followRecycler);
            followRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            taskList.addHeaderView(userHeader, null, false);
        }

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the header present, list position 1 is taskListData index 0.
                if (taskOrder.equals("follow")) {
                    realPosition = position - 1;
                } else {
                    realPosition = position;
                }
                String taskJson = JSON.toJSONString(taskListData.get(realPosition));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(intent, 0);
            }
        });

        // 下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh goes back to page 1, so setAdapter replaces the data.
                page = 1;
                if (taskOrder.equals("follow")) {
                    getFollowData();
                } else {
                    getData();
                }
            }
        });

        // 加载更多
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before the request and is rolled back in the failure callback
                // or in setAdapter when the page is empty.
                page++;
                if (taskOrder.equals("follow")) {
                    getFollowData();
                } else {
                    getData();
                }
            }
        });

        // 设置加载更多背景色
        swipeRefresh.setFooterBackground("#ffffff");

        // A null adapter means first display, so page 1 is requested. When only the view is
        // recreated, the held adapter and data are reattached without a request, and the
        // end-of-list state is restored if the held list is empty.
        if (taskListAdapter == null) {
            if (taskOrder.equals("follow")) {
                getFollowData();
            } else {
                getData();
            }
        } else {
            taskList.setAdapter(taskListAdapter);
            if (taskListData == null || taskListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }

            // The held header adapter is reattached to the RecyclerView built above for the new
            // view.
            if (taskOrder.equals("follow") && followUserAdapter != null) {
                Log.d("tag", "onActivityCreated: ");
                followRecycler.setAdapter(followUserAdapter);
            }
        }
    }

    private void getData() {

        // The page travels in the URL; ordering and filter go in the POST body.
        Map<String, String> post = new HashMap<>();
        post.put("taskOrder", taskOrder);
        post.put("taskType", taskType);

        // 载入数据
        ApiUtils.post("http://m.taskhub.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=" + page, post,
                new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String responseString) {
                // The response is parsed as a JSON array of TaskRewardData.
                List<TaskRewardData> dataList = JSON.parseArray(responseString, TaskRewardData.class);
                setAdapter(dataList);
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
                // A failed load-more steps page back so the next attempt asks for the same page
                // again. On page 1, setAdapter(null) marks the list end and stops the refresh
                // spinner, and an existing adapter keeps its old rows because updateAdapter
                // ignores null.
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    setAdapter(null);
                }
            }
        });

        // Reports the current page to the auto endpoint each time a list request is issued.
        autoRefreshAction();

    }


    /**
     * The first call creates the adapter whatever the page; only later calls use the page number.
     * An empty later page rolls page back, e.g. page 3 returning nothing leaves page at 2, so the
     * next load-more asks for page 3 again.
     */
    private void setAdapter(List<TaskRewardData> dataList) {
        // 判断任务列表适配器是否为空
        if (taskListAdapter == null) {
            taskListData = dataList;
            taskListAdapter = new TaskListAdapter(mContext, taskListData, mode);
            taskList.setAdapter(taskListAdapter);
            if (taskListData == null || taskListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }

        } else {
            // 更新任务条目
            if (page == 1) {                        // 获取新数据并更新
                taskListData = dataList;            // 刷新数据并缓存
                taskListAdapter.updateAdapter(taskListData, mode);
                if (taskListData != null && taskListData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {                                // 加载更多并更新
                if (dataList != null && dataList.size() > 0) {
                    // taskListData must be non-null here; the append goes into the same list
                    // instance the adapter holds.
                    taskListData.addAll(dataList);  // 添加新数据到缓存列表
                    taskListAdapter.updateAdapter(taskListData, mode);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;                         // 已经到最后一条，page回退
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    private void getFollowData() {
        // The follow endpoint is a GET with the page in the URL and no body.
        ApiUtils.get("http://m.taskhub.example/api/mobile/index.php?version=5&module=follow&page=" + page, null,
                new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String responseString) {
                // The response object carries the followed tasks, which go through setAdapter like
                // getData's list, and the followed users for the header.
                FollowData followData = JSON.parseObject(responseString, FollowData.class);
                if (followData != null) {
                    setAdapter(followData.getVariables().getFollowTask());
                    if (taskOrder.equals("follow") && followData.getVariables().getFollowUser() != null) {
                        followUserData = followData.getVariables().getFollowUser();
                        setUserAdapter();
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    setAdapter(null);
                }
            }
        });
    }

    /**
     * The header adapter is created once. After that it is refreshed only on page 1, so loading
     * more tasks leaves the header alone, and a null or empty user list changes nothing.
     */
    private void setUserAdapter() {
        if (followUserData != null && followUserData.size() > 0) {
            if (followUserAdapter == null) {
                followUserAdapter = new FollowUserAdapter(mContext, followUserData);
                followRecycler.setAdapter(followUserAdapter);
            } else {
                if (page == 1) {
                    followUserAdapter.updateRecycler(followUserData);
                }
            }
        }
    }

    /**
     * The dialog view is built once and reused, and each call only rewrites the message with the
     * given power. Confirm switches a hosting TaskListActivity to page 3, or from any other host
     * starts TaskListActivity with order "simple", and both paths close the dialog.
     */
    private void showConfirmDialog(String power) {
        if (confirmDialog == null) {
            View confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negative = (TextView) confirmView.findViewById(R.id.negative);
            TextView positive = (TextView) confirmView.findViewById(R.id.positive);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext instanceof TaskListActivity) ((TaskListActivity) mContext).toPage(3);
                    else startActivity(new Intent(mContext, TaskListActivity.class).putExtra("order", "simple"));
                    confirmDialog.dismiss();
                }
            });
            confirmText = (TextView) confirmView.findViewById(R.id.text);
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .create();
        }
        // HTML with a font color and line breaks, rendered by Html.fromHtml below.
        String message = "<font color='#fc7946'>你好，请先从简单任务开始！<br>" +
                "<br>算力" + power + "以上可以做高价任务！<br>" +
                "<br>点击确认为你筛选简单任务？" +
                "</font>";
        confirmText.setText(Html.fromHtml(message));
        confirmDialog.show();
    }

    /**
     * All callbacks are empty, so the report's outcome never changes the list or the page counter.
     */
    private void autoRefreshAction() {
        // 上报自动刷新
        Map<String, String> post = new HashMap<>();
        post.put("page", String.valueOf(page));
        ApiUtils.post("http://m.taskhub.example/plugin.php?id=yz_task:index&ac=auto&mobile=2", post,
                new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String responseString) {

            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    // 取消关注任务
    private void followDelete(final int position) {
        // A null profile or member uid "0" sends the user to login verification instead. Otherwise
        // the request carries the row's feed id and the profile's form hash.
        UserProfileData userProfile = Function.getUserProfile(mContext);
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> post = new HashMap<>();
            post.put("feedid", taskListData.get(position).getFeedid());
            post.put("deletesubmit", "true");
            post.put("formhash", userProfile.getVariables().getFormhash());
            ApiUtils.post("https://m.taskhub.example/api/mobile/index.php?version=5&module=followaction&op=delete", post,
                    new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String responseString) {
                    UserProfileData result = JSON.parseObject(responseString, UserProfileData.class);
                    if (result != null) {
                        // Only a "do_success" message removes the row at the index captured when
                        // the request was sent, and then redraws the list.
                        if (result.getMessage().getMessageval().equals("do_success")) {
                            taskListData.remove(position);
                            taskListAdapter.updateAdapter(taskListData, mode);

                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext, code);
                }
            });
        } else {
            Function.loginVerify(mContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 with RESULT_OK is handled, and both extras are optional. "power" opens
        // the confirm dialog with that value. A "status" of "0" or "3" unfollows the last tapped
        // task, but only in follow order and only when its feed id is not "0".
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String power = data.getStringExtra("power");
                    if (power != null) {
                        showConfirmDialog(power);
                    }
                    String status = data.getStringExtra("status");
                    if (status != null) {
                        if (status.equals("0") || status.equals("3")) {
                            if (taskOrder.equals("follow") && !taskListData.get(realPosition).getFeedid().equals("0")) {
                                followDelete(realPosition);
                            }
                        }
                    }
                }
            }
        }
    }
}
