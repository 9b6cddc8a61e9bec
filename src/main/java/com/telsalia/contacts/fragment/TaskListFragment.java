/*
 * Shows a paged, pull-to-refresh list of tasks from the server, sorted by a key taken from the
 * fragment's title argument; the follow tab also shows a horizontal strip of followed users above
 * the list. onCreateView turns the title into the order key and mode, and onActivityCreated wires
 * the click, refresh and load-more listeners, then either loads the first page or reattaches
 * adapters the instance still holds. getData and getFollowData fetch the page held in the shared
 * page field, and setAdapter replaces or appends rows and updates the footer. Tapping a row opens
 * the task screen for a result, which can show a confirm dialog or delete the followed item at
 * realPosition.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskListActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.adapter.FollowUserAdapter;
import com.telsalia.contacts.adapter.TaskListAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.FollowData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskListFragment extends Fragment {
    private ListView taskList;
    private SwipeRefreshView swipeRefresh;
    //展示数据
    private TaskListAdapter taskListAdapter;
    /**
     * Rows behind the adapter: setAdapter replaces this list on page 1 and appends to it on later
     * pages, and clicks and deletions index into it.
     */
    private List<TaskRewardData> taskListData;
    //关注的用户
    private FollowUserAdapter followUserAdapter;
    private List<FollowData.VariablesBean.FollowBean> followUserData;
    private RecyclerView followRecycler;
    //分页
    private int page = 1;
    /**
     * Empty until setTaskType is called; getData sends it as a form field.
     */
    private String taskType = "";
    private String taskOrder = "";
    /**
     * Passed to the adapter on every update; it stays "reward" unless the title is the follow tab.
     */
    private String mode = "reward";
    private Context mContext;
    //点击的任务位置
    private int realPosition;
    private AlertDialog confirmDialog;

    /**
     * The title is stored in the arguments so onCreateView can turn it into the order key, also
     * after the fragment is recreated.
     */
    public static TaskListFragment newInstance(String title) {
        Log.d("tag", "newInstance: " + title);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * Restarts at page 1 and fetches through getData, so setAdapter replaces the list rather than
     * appending to it.
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
        page = 1;
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as the context for inflation, toasts and adapters; followDelete and the dialog
        // later cast it to Activity and TaskListActivity.
        mContext = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            taskOrder = arguments.getString("title");
            if (taskOrder != null) {
                // Maps the display title to the order key the server expects, e.g. "高 价" becomes
                // "reward" and an unknown title becomes "default"; only the follow tab also
                // changes mode. Without arguments taskOrder stays empty and the fragment acts as a
                // non-follow tab.
                switch (taskOrder) {
                    case "最 新":
                        taskOrder = "new";
                        break;
                    case "算 力":
                        taskOrder = "power";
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
                    case "关注任务":
                        taskOrder = "follow";
                        mode = "follow";
                        break;
                    default:
                        taskOrder = "default";
                        break;
                }
            }
        }
        View rootView = View.inflate(mContext, R.layout.fragment_task_list, null);
        taskList = rootView.findViewById(R.id.taskList);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In the follow tab a non-selectable header is added with a horizontal RecyclerView
        // (orientation 0 is horizontal), which takes list position 0.
        if (taskOrder.equals("follow")) {
            View header = View.inflate(mContext, R.layout.list_header_task, null);
            followRecycler = header.findViewById(R.id.followRecycler);
            followRecycler.setLayoutManager(new LinearLayoutManager(mContext, 0, false));
            taskList.addHeaderView(header, null, false);
        }
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The follow header takes position 0, so for example tapped position 3 maps to
                // list index 2.
                if (taskOrder.equals("follow")) {
                    realPosition = position - 1;
                } else {
                    realPosition = position;
                }
                String taskStr = JSON.toJSONString(taskListData.get(realPosition));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskStr);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the rows and stop the refresh
                // spinner.
                page = 1;
                if (taskOrder.equals("follow")) {
                    getFollowData();
                } else {
                    getData();
                }
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the fetch; the error callback or an empty page in setAdapter puts
                // it back.
                page = page + 1;
                if (taskOrder.equals("follow")) {
                    getFollowData();
                } else {
                    getData();
                }
            }
        });
        swipeRefresh.setFooterBackground("#ffffff");
        // A null adapter means the first load; otherwise the view was rebuilt while this instance
        // kept its data, so the existing adapters are reattached without a new request.
        if (taskListAdapter == null) {//默认加载
            if (taskOrder.equals("follow")) {
                getFollowData();
            } else {
                getData();
            }
        } else {//切换后台后的显示
            taskList.setAdapter(taskListAdapter);
            if (taskOrder.equals("follow") && followUserAdapter != null) {
                Log.d("tag", "onActivityCreated: ");
                followRecycler.setAdapter(followUserAdapter);
            }
            if (taskListData == null || taskListData.size() == 0) {
                //数据为空提示用户
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    //获取任务列表数据
    private void getData() {
        // Posts the order key and type with the page in the URL and parses the response as a JSON
        // array of tasks. autoRefreshAction is sent right after the request is queued, without
        // waiting for its result.
        Log.d("tag", "getData: order:" + taskOrder);
        FormBody body = new FormBody.Builder()
                .add("taskOrder", taskOrder)
                .add("taskType", taskType)
                .build();
        ApiUtils.onRequest(new Request.Builder()
                .url("http://m.taskapp.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=" + page)
                .post(body)
                .build(), new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String response) throws IOException {
                List<TaskRewardData> taskRewardData = JSON.parseArray(response, TaskRewardData.class);
                setAdapter(taskRewardData);
            }

            @Override
            public void onError(Call call, IOException e) {
                // A failed later page rolls page back and stops the footer spinner; a failed first
                // page goes to setAdapter(null), which shows an empty list with the end footer.
                if (page > 1) {
                    page = page - 1;
                    swipeRefresh.setLoading(false);
                } else {
                    setAdapter(null);//显示空白
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
        autoRefreshAction();
    }

    //数据设置适配器
    private void setAdapter(List<TaskRewardData> taskRewardData) {
        // Three cases: no adapter yet, so build one from the rows; page 1, so replace the rows and
        // stop refreshing; later pages, so append the rows or roll back. For example, if page 3
        // comes back empty, page returns to 2 and the end footer shows.
        if (taskListAdapter == null) {//listView未添加适配器
            this.taskListData = taskRewardData;
            taskListAdapter = new TaskListAdapter(mContext, taskRewardData, mode);
            taskList.setAdapter(taskListAdapter);
            if (taskRewardData == null || taskRewardData.size() == 0) {//数据为空提示用户
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                this.taskListData = taskRewardData;
                taskListAdapter.updateAdapter(taskRewardData, mode);
                if (taskRewardData == null || taskRewardData.size() <= 0) {
                    //数据为空提示用户
                    swipeRefresh.setLoadEnd(true);
                } else {
                    //去除底部尾部
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (taskRewardData == null || taskRewardData.size() <= 0) {
                    page = page - 1;//使page还在此页
                    swipeRefresh.setLoadEnd(true);
                } else {
                    // Appends to the list kept from the page-1 response, then passes that same
                    // list back to the adapter.
                    this.taskListData.addAll(taskRewardData);
                    taskListAdapter.updateAdapter(this.taskListData, mode);
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    //获取关注数据
    private void getFollowData() {
        // Fetches by GET with the page in the URL; the follow tasks go through setAdapter under
        // the same paging rules, and the followed users fill the header only when the response
        // includes them.
        ApiUtils.onRequest(new Request.Builder()
                .url("http://m.taskapp.example/api/mobile/index.php?version=5&module=follow&page=" + page)
                .build(), new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String response) throws IOException {
                FollowData followData = JSON.parseObject(response, FollowData.class);
                // A null parse result leaves the list and spinners as they were.
                if (followData != null) {
                    setAdapter(followData.getVariables().getFollowTask());
                    if (taskOrder.equals("follow") && followData.getVariables().getFollowUser() != null) {
                        followUserData = followData.getVariables().getFollowUser();
                        setUserAdapter();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                if (page > 1) {
                    page = page - 1;
                    swipeRefresh.setLoading(false);
                } else {
                    setAdapter(null);//显示空白
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //设置用户关注的适配器
    private void setUserAdapter() {
        // A null or empty user list leaves the header showing whatever it had before.
        if (followUserData != null && followUserData.size() > 0) {
            if (followUserAdapter == null) {
                followUserAdapter = new FollowUserAdapter(mContext, followUserData);
                followRecycler.setAdapter(followUserAdapter);
            } else {
                followUserAdapter.updateRecycler(followUserData);
            }
        }
    }

    //删除关注条目
    private void followDelete(final int position) {
        Log.d("tag", "getFollowData: 4");
        // Acts only in the follow tab and only for items whose feedid is not "0".
        if (taskOrder.equals("follow") && !taskListData.get(position).getFeedid().equals("0")) {
            //加载个人资料
            final UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
            if (userProfile == null) {
                Function.loginVerify(mContext);
            } else {
                Log.d("tag", "followDelete: 5");
                //发送删除请求
                FormBody body = new FormBody.Builder()
                        .add("feedid", taskListData.get(position).getFeedid())
                        .add("deletesubmit", "true")
                        .add("formhash", userProfile.getVariables().getFormhash())
                        .build();
                ApiUtils.onRequest(new Request.Builder()
                        .url("https://m.taskapp.example/api/mobile/index.php?version=5&module=followaction&op=delete")
                        .post(body)
                        .build(), new ApiUtils.OnCallBack() {
                    @Override
                    public void onSuccess(Call call, String response) throws IOException {
                        Log.d("tag", "onSuccess: " + response);
                        UserProfileData userProfileData = JSON.parseObject(response, UserProfileData.class);
                        // Only the "do_success" message value counts as deleted; any other reply
                        // leaves the row in place.
                        if (userProfileData != null && userProfileData.getMessage().getMessageval().equals("do_success")) {
                            // Removes by the index captured when followDelete was called, then
                            // pushes the shortened list to the adapter.
                            taskListData.remove(position);
                            taskListAdapter.updateAdapter(taskListData, mode);
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * The dialog and its text are built on the first call and reused on later calls.
     */
    private void showConfirmDialog(String num) {
        if (confirmDialog == null) {
            View dialogView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negative = dialogView.findViewById(R.id.negative);
            TextView positive = dialogView.findViewById(R.id.positive);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TaskListActivity) mContext).toPage(4);//跳转至简单任务
                    confirmDialog.dismiss();
                }
            });
            TextView text = dialogView.findViewById(R.id.text);
            text.setText(Html.fromHtml("<font color='#fc7946'>你好，请先从简单任务开始！<br><br>算力" + num + "以上可以做高价任务！<br><br>点击确认为你筛选简单任务？</font>"));
            confirmDialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        }
        confirmDialog.show();
    }

    //自动刷新处理
    private void autoRefreshAction() {
        // Posts the current page number; all three callbacks are empty, so the reply and any
        // failure are ignored.
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        ApiUtils.post("http://m.taskapp.example/plugin.php?id=yz_task:index&ac=auto&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String responseInfo) {

            }

            @Override
            public void onFailure(int state, Exception e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("tag", "onActivityResult: 1");
        // Handles only the detail screen's request code 0 when it returns RESULT_OK with data.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String power = data.getStringExtra("power");
            if (power != null) {
                // A "power" extra means the task needs more power, so the dialog shows that value
                // and offers to switch tabs.
                showConfirmDialog(power);
            }
            Log.d("tag", "onActivityResult: 2");
            String status = data.getStringExtra("status");
            // Status "0" or "3" removes the tapped item through followDelete, which does nothing
            // outside the follow tab.
            if (status != null && (status.equals("0") || status.equals("3"))) {//取消关注
                Log.d("tag", "onActivityResult: 3");
                followDelete(realPosition);
            }
        }
    }
}
