/*
 * Shows a paged list of reward tasks fetched for one uid, opens a tapped task and acts on what
 * that screen returns. getShopTask requests the current page, and setAdapter either creates the
 * adapter, replaces the list on page 1 or appends on later pages, with page rolled back when a
 * load fails or comes back empty. A tap stores its index in realPosition and opens
 * TaskViewActivity with request code 0. onActivityResult then may remove that entry through
 * followDelete or show the confirm dialog. When the adapter already exists from an earlier view,
 * onActivityCreated reattaches it instead of fetching again.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.activity.tasklist.TaskListAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.FollowData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ShopFragment extends Fragment {
    private ListView taskList;
    private SwipeRefreshView swipeRefresh;
    private List<TaskRewardData> taskListData;
    private TaskListAdapter taskListAdapter;
    private Context mContext;
    /**
     * Index of the row last tapped; onActivityResult uses it later to pick the entry to delete.
     */
    private int realPosition;
    /**
     * Page number sent in the request, starting at 1; it is raised before a load-more and lowered
     * again when that load fails or returns nothing, so the next attempt asks for the same page.
     */
    private int page = 1;
    private String mode = "任务";
    /**
     * Read from the "uid" argument and appended to the list request URL.
     */
    private String taskUid;
    /**
     * Built on first use by showConfirmDialog and reused afterwards.
     */
    private AlertDialog confirmDialog;
    private TextView confirmText;

    /**
     * The title and uid travel in the arguments Bundle, which onCreateView reads back.
     */
    public static ShopFragment newInstance(String title, String uid) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("uid", uid);
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is later cast to UserShopActivity and to Activity, so this fragment
        // must be placed in a UserShopActivity.
        mContext = getActivity();
        Bundle data = getArguments();
        // Without arguments mode keeps its default and taskUid stays null, which string
        // concatenation turns into "uid=null" in the URL.
        if(data != null) {
            mode = data.getString("title");
            taskUid = data.getString("uid");
        }
        View view = View.inflate(mContext, R.layout.fragment_shop, null);
        taskList = (ListView)view.findViewById(R.id.taskList);
        swipeRefresh = (SwipeRefreshView)view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field because the result for this tap arrives later in
                // onActivityResult.
                realPosition = position;
                // The task is passed to the next screen as a JSON string extra.
                String taskJson = JSON.toJSONString(taskListData.get(realPosition));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivityForResult(intent, 0);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 1 so that setAdapter replaces the list
                // instead of appending.
                page = 1;
                getShopTask();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page ++;
                getShopTask();
            }
        });
        // The footer hint differs depending on what UserShopActivity.getMyself() reports.
        if(((UserShopActivity)mContext).getMyself()) {
            swipeRefresh.setFooterTips("VIP会员，在悬赏管理中推送任务到商店");
        } else {
            swipeRefresh.setFooterTips("商家没有推送任务");
        }
        swipeRefresh.setFooterBackground("#ffffff");
        // On the first view the list is fetched; on a recreated view the existing adapter is
        // reattached and the end-of-list footer restored when there is no data.
        if(taskListAdapter == null) {
            getShopTask();
        } else {
            taskList.setAdapter(taskListAdapter);
            if(taskListData == null || taskListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getShopTask() {
        // Page and uid go in the query string, so page 2 for uid 7 ends in "&page=2&uid=7".
        Request request = new Request.Builder().url("http://m.shop-api.example/api/mobile/index.php?version=5&module=follow&page="+page+"&uid="+taskUid).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Mirrors setAdapter's three cases: with no adapter yet, an adapter over null is
                // created so the list shows its end state; on page 1 only the refresh spinner
                // stops; on later pages the page is rolled back before the load spinner stops.
                if(taskListAdapter == null) {
                    setAdapter(null);
                } else if(page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page --;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // A null parse result leaves the list untouched.
                FollowData followData = JSON.parseObject(response, FollowData.class);
                if (followData != null) {
                    setAdapter(followData.getVariables().getFollowTask());
                }
            }
        });
    }

    /**
     * With no adapter, one is created over the given list. On page 1 the list replaces the old
     * one. On later pages new items are appended. For example, a page-3 load that returns an empty
     * list sets page back to 2 and marks the end of the list.
     */
    private void setAdapter(List<TaskRewardData> taskList) {
        if(taskListAdapter == null) {
            // The adapter and taskListData refer to the list passed in here, and later pages are
            // appended to taskListData.
            taskListData = taskList;
            taskListAdapter = new TaskListAdapter(mContext, taskList, "follow");
            this.taskList.setAdapter(taskListAdapter);
            if(taskList == null || taskList.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if(page == 1) {
            taskListData = taskList;
            taskListAdapter.updateAdapter(taskList, "follow");
            if(taskList != null && taskList.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if(taskList != null && taskList.size() > 0) {
                // Appending needs taskListData to be non-null from an earlier load; the whole list
                // is then pushed to the adapter again.
                taskListData.addAll(taskList);
                taskListAdapter.updateAdapter(taskListData, "follow");
                swipeRefresh.setLoadEnd(false);
            } else {
                page --;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    /**
     * Entries whose feedid is "0" are left alone. Otherwise a delete request is posted with the
     * feedid and the stored profile's formhash, or the login check runs when no profile is stored.
     */
    private void followDelete(final int position) {
        if(!taskListData.get(position).getFeedid().equals("0")) {
            final UserProfileData userProfileData = ((MyApplication)(((Activity)mContext).getApplication())).getUserProfile();
            if (userProfileData == null) {
                Function.loginVerify(mContext);
            } else {
                FormBody body = new FormBody.Builder()
                        .add("feedid", taskListData.get(position).getFeedid())
                        .add("deletesubmit", "true")
                        .add("formhash", userProfileData.getVariables().getFormhash())
                        .build();
                Request request = new Request.Builder().url("https://m.shop-api.example/api/mobile/index.php?version=5&module=followaction&op=delete").post(body).build();
                ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String response) throws IOException {
                        UserProfileData userProfileData = JSON.parseObject(response, UserProfileData.class);
                        // Only a messageval of "do_success" removes the entry at the index
                        // captured when the request was made; any other reply leaves the list
                        // unchanged.
                        if (userProfileData != null && userProfileData.getMessage().getMessageval().equals("do_success")) {
                            taskListData.remove(position);
                            taskListAdapter.updateAdapter(taskListData, "follow");
                        }
                    }
                });
            }
        }
    }

    private void showConfirmDialog(String power) {
        // The listeners refer to the confirmDialog field, which is assigned below before either
        // button can be pressed.
        if(confirmDialog == null) {
            View dialog = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negative = (TextView) dialog.findViewById(R.id.negative);
            TextView positive = (TextView) dialog.findViewById(R.id.positive);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming opens the task list screen with order "simple".
                    confirmDialog.dismiss();
                    Intent intent = new Intent(mContext, TaskListActivity.class);
                    intent.putExtra("order", "simple");
                    startActivity(intent);
                }
            });
            confirmText = (TextView) dialog.findViewById(R.id.text);
            // Not cancelable, so only the two buttons close the dialog.
            confirmDialog = new AlertDialog.Builder(mContext).setView(dialog).setCancelable(false).create();
        }
        // The text is set on every call, so each result shows its own power value.
        confirmText.setText(Html.fromHtml("<font color='#fc7946'>你好，请先从简单任务开始！<br><br>算力" + power + "以上可以做高价任务！<br><br>点击确认为你筛选简单任务？</font>"));
        confirmDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one used when opening TaskViewActivity. Status "0" deletes
        // the tapped entry, and a "power" extra shows the dialog, so one result can do both.
        if(requestCode == 0) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                String status = data.getStringExtra("status");
                if(status != null && status.equals("0")) {
                    followDelete(realPosition);
                }
                String power = data.getStringExtra("power");
                if(power != null) {
                    showConfirmDialog(power);
                }
            }
        }
    }
}
