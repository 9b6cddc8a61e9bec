/*
 * Shows the user's past tasks as a paged list loaded from the server. onCreate wires
 * pull-to-refresh, which resets page to 1, and load-more, which increments it. Both call
 * getListData, which posts uid, ac=list and page. getListData parses the response as a
 * TaskRewardData array and passes it to setAdapter. setAdapter builds the adapter on the first
 * result, replaces the list on page 1 and appends on later pages. The page counter is stepped back
 * when a later page is empty. Tapping a row sends that task as JSON to TaskViewActivity.
 */
package com.telsalia.contacts.activity.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskHistoryActivity extends AppCompatActivity {

	private SwipeRefreshView swipeRefresh;
	/**
	 * This is a 1-based page counter shared by both listeners and the response callbacks. It
	 * changes before each request is sent.
	 */
	private int page = 1;

	private ListView taskList;
	private TaskListAdapter taskListAdapter;
	/**
	 * Backs the adapter and is indexed by the row-click handler. On later pages it is grown in
	 * place with addAll.
	 */
	private List<TaskRewardData> taskListData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_history);
		Function.setStatusBarColor(this, "FULLSCREEN");


		CommonToolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setFitsWindows(true);
		toolbar.setStyle("white", "#fd9527");
		toolbar.setTitle("历史浏览");

		taskList = findViewById(R.id.taskList);
		taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// i is the tapped row's position. It only matches if this list is the same one the
				// adapter displays, which setAdapter keeps in step.
				String taskJson = JSON.toJSONString(taskListData.get(i));
				Intent intent = new Intent(TaskHistoryActivity.this, TaskViewActivity.class);
				intent.putExtra("taskJson", taskJson);
				startActivityForResult(intent ,0);
			}
		});

		swipeRefresh = findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getListData();
			}
		});
		swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// For example, going from page 1 to page 2 requests page 2. If that page comes
				// back empty, setAdapter returns the counter to 1.
				page += 1;
				getListData();
			}
		});

		getListData();

	}

	private void getListData() {
		String url = "http://union.app.example/plugin.php?id=yz_task:history&appid=1&mobile=2";
		Map<String, String> params = new HashMap<>();
		UserProfileData userProfile = ((MyApplication)getApplication()).getUserProfile();
		// Without a stored profile the request is sent with no uid.
		if (userProfile != null) {
			params.put("uid", userProfile.getVariables().getMember_uid());
		}
		params.put("ac", "list");
		params.put("page", String.valueOf(page));
		ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
			@Override
			public void onBefore(String url) {

			}

			@Override
			public void onSuccess(String oldResponse) {
				// The parsed list may be null or empty, and setAdapter handles both cases.
				List<TaskRewardData> taskListData = JSON.parseArray(oldResponse, TaskRewardData.class);
				setAdapter(taskListData);
			}

			@Override
			public void onFailure(int errorCode) {
				ApiError.showError(TaskHistoryActivity.this, errorCode);
				// Before the first page a failure is handled like an empty result. After it the shown
				// list stays, the indicators end, and a failed later page is stepped back.
				if (taskListAdapter == null) {
					setAdapter(null);
				} else if (page == 1) {
					swipeRefresh.setRefreshing(false);
				} else {
					page -= 1;
					swipeRefresh.setLoading(false);
				}
			}
		});
	}

	private void setAdapter(List<TaskRewardData> taskListData) {
		// The first response creates the adapter. When it has no rows, setLoadEnd(true) keeps
		// load-more from running.
		if (taskListAdapter == null) {
			this.taskListData = taskListData;
			taskListAdapter = new TaskListAdapter(this, taskListData, "history");
			taskList.setAdapter(taskListAdapter);

			if (taskListData == null || taskListData.size() == 0) {
				swipeRefresh.setLoadEnd(true);
			}
		} else {
			// A page-1 response replaces the whole list. setLoadEnd is reset from whether rows
			// came back.
			if (page == 1) {
				this.taskListData = taskListData;
				taskListAdapter.updateAdapter(taskListData, "history");
				if (taskListData != null && taskListData.size() > 0) {
					swipeRefresh.setLoadEnd(false);
				} else {
					swipeRefresh.setLoadEnd(true);
				}
				swipeRefresh.setRefreshing(false);
			} else {
				// Example: 10 shown rows plus 10 new rows gives 20. An empty page 2 keeps the 10
				// rows, moves page back to 1 and flags the end.
				if (taskListData != null && taskListData.size() > 0) {
					this.taskListData.addAll(taskListData);
					taskListAdapter.updateAdapter(this.taskListData, "history");
					swipeRefresh.setLoadEnd(false);
				} else {
					page -= 1;
					swipeRefresh.setLoadEnd(true);
				}
				swipeRefresh.setLoading(false);
			}
		}
	}

}
