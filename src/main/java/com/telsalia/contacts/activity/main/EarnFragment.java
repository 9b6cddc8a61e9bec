/*
 * Implements the earning screen. It binds views, builds a task list with a shortcut header and an
 * "all tasks" footer, and starts looping radar animations. It then loads pages of tasks ordered by
 * "top" through POST requests and feeds each response through setAdapter. Tapping a task opens it
 * for a result, and a returned "power" value shows a dialog that offers simple tasks. The game
 * entry checks the login and new-user state, fetches a device OAID and opens the offer-wall page.
 * onCreateView must bind the fields before onActivityCreated wires them, and the adapter and
 * footer must exist before any response reaches setAdapter.
 */
package com.telsalia.contacts.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketActivity;
import com.telsalia.contacts.activity.PostTypeActivity;
import com.telsalia.contacts.activity.TaskSearchActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserPacketActivity;
import com.telsalia.contacts.activity.browse.BrowseListActivity;
import com.telsalia.contacts.activity.miner.MinerActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.activity.tasklist.TaskListAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MiitHelper;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class EarnFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private ImageView circleBg, scanImage;
	private SwipeRefreshView swipeRefresh;
	private ListView taskList;
	private LinearLayout searchBar, searchPost;
	/**
	 * Rows currently shown: row clicks index into this list, and load-more pages are appended to
	 * it.
	 */
	private List<TaskRewardData> taskListData;
	private TaskListAdapter taskListAdapter;
	private TextView footerViewText;
	private AlertDialog confirmDialog;
	private TextView alertMessage;
	/**
	 * page is the 1-based page number appended to the list URL; realPosition is the clicked row's
	 * index with the header row removed.
	 */
	private int page = 1, realPosition;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept in a field because onActivityCreated, the dialogs and the network callbacks all
		// build intents and toasts from it later.
		mContext = getActivity();
		View view = View.inflate(getActivity(), R.layout.fragment_earn, null);
		circleBg = view.findViewById(R.id.circleBg);
		scanImage = view.findViewById(R.id.scanImage);
		swipeRefresh = view.findViewById(R.id.swipeRefresh);
		taskList = view.findViewById(R.id.taskList);
		searchBar = view.findViewById(R.id.searchBar);
		searchPost = view.findViewById(R.id.searchPost);

		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View headerView = View.inflate(mContext, R.layout.list_header_earn, null);
		View autoSearch = headerView.findViewById(R.id.autoSearch);
		LinearLayout game = headerView.findViewById(R.id.game);
		LinearLayout miner = headerView.findViewById(R.id.miner);
		LinearLayout browse = headerView.findViewById(R.id.browse);
		LinearLayout task = headerView.findViewById(R.id.task);
		LinearLayout order = headerView.findViewById(R.id.order);
		LinearLayout redPacket = headerView.findViewById(R.id.redPacket);
		// All seven header entries and the two search views share this fragment's onClick, which
		// dispatches on the view id.
		autoSearch.setOnClickListener(this);
		game.setOnClickListener(this);
		miner.setOnClickListener(this);
		browse.setOnClickListener(this);
		task.setOnClickListener(this);
		order.setOnClickListener(this);
		redPacket.setOnClickListener(this);
		
		// 底部布局
		View footerView = View.inflate(mContext, R.layout.item_task_more, null);
		footerViewText = footerView.findViewById(R.id.allTask);
		footerViewText.setVisibility(View.GONE);
		// The footer link opens the full task list without an "order" extra, unlike the "order"
		// shortcut, which passes "bank".
		footerViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaskListActivity.class);
				startActivity(intent);
			}
		});
		searchBar.setOnClickListener(this);
		searchPost.setOnClickListener(this);
		
		// 雷达定位 动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.RESTART);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		circleBg.startAnimation(animationSet);
		
		Animation rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_scan_earn);
		scanImage.startAnimation(rotateAnim);
		
		/*
		 * 任务列表
		 */
		taskList.addHeaderView(headerView, null, false);  // 添加头布局
		// Header and footer are added before setAdapter, which older ListView versions require;
		// passing false keeps them unselectable, so item clicks come from task rows.
		taskList.addFooterView(footerView, null, false);  // 添加底布局
		
		// Starts with no rows, so only the header and footer show until the first response swaps
		// data in via updateAdapter.
		taskListAdapter = new TaskListAdapter(mContext, null, "top");
		taskList.setAdapter(taskListAdapter);
		
		taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// headerView占了一个位置
				realPosition = position - 1;
				String taskJson = JSON.toJSONString(taskListData.get(realPosition));
				Intent intent = new Intent(mContext, TaskViewActivity.class);
				intent.putExtra("taskJson", taskJson);
				// Request code 1 is the one onActivityResult checks before showing the simple-task
				// dialog.
				startActivityForResult(intent, 1);
			}
		});
		
		/*
		 * 刷新监听
		 */
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 重置页数
				page = 1;
				getData();
			}
		});
		swipeRefresh.setProgressViewOffset(false, 100, 300);  // 设置出出现区域
		// First load, run once after every listener and the adapter are in place.
		getData();
	}
	
	/**
	 * Posts taskOrder=top with the current page number; a response is parsed as a JSON array of
	 * TaskRewardData and handed to setAdapter.
	 */
	private void getData() {
		/*
		 * 请求任务排序方式
		 */
		FormBody formBody = new FormBody.Builder()
			.add("taskOrder", "top")
			.build();
		Request request = new Request.Builder()
			.url("http://m.earnapp.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=" + page)
			.post(formBody)
			.build();
		
		ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
			@Override
			public void onError(Call call, IOException e) {
				// With no data loaded yet, null goes through setAdapter's page-1 path, which also
				// stops the refresh spinner; otherwise the existing rows are kept and only the
				// spinner stops.
				if (taskListData == null) {
					setAdapter(null);
				} else {
					swipeRefresh.setRefreshing(false);
				}
				Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(Call call, String result) throws IOException {
				List<TaskRewardData> list = JSON.parseArray(result, TaskRewardData.class);
				setAdapter(list);
			}
		});
	}
	
	/**
	 * Routes a response by page: page 1 replaces the rows, later pages append to them.
	 */
	private void setAdapter(List<TaskRewardData> list) {
		if (taskListAdapter == null) {
			// 任务列表数据
			taskListData = list;
			// 首次加载适配器
			taskListAdapter = new TaskListAdapter(mContext, list, "top");
			taskList.setAdapter(taskListAdapter);
			
			if (list != null) {
				list.size();
			}
		} else {  // 更新数据
			// The footer stays hidden until a response, or a failure with no data, has been
			// handled.
			footerViewText.setVisibility(View.VISIBLE);  // 显示底部浏览更多
			if (page == 1) {
				taskListData = list;    // 更新数据
				taskListAdapter.updateAdapter(list, "top");   // 更新适配器
				
				// Load-more is re-enabled only when page 1 returned rows; an empty or null first
				// page leaves the load-end state as it was.
				if (list != null && list.size() > 0) {
					swipeRefresh.setLoadEnd(false);
				}
				swipeRefresh.setRefreshing(false);    // 关闭刷新控件
			} else {    // 加载更多
				// 判断是否最后了
				if (list != null && list.size() > 0) {
					// For example, 10 rows already shown plus a 10-row page 2 leaves 20 rows in
					// taskListData and the adapter.
					taskListData.addAll(list);
					taskListAdapter.updateAdapter(taskListData, "top");    // 刷新适配器
					
					swipeRefresh.setLoadEnd(false);   // 允许加载更多
				} else {
					// An empty or null later page means the end was reached: page drops back by
					// one, for example from 3 to 2, and further loading is blocked.
					page--;             // 已到底部，退回一页
					swipeRefresh.setLoadEnd(true);    // 禁止加载更多
				}
				swipeRefresh.setLoading(false);       // 关闭加载更多控件
			}
		}
	}
	
	/*
	 * 提示先做简单任务
	 */
	private void showConfirmDialog(String power) {
		// The dialog and its listeners are built on the first call and reused; later calls only
		// reset the message text.
		if (confirmDialog == null) {
			// 自定义样式
			View confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
			TextView btnNegative = confirmView.findViewById(R.id.negative);
			TextView btnPositive = confirmView.findViewById(R.id.positive);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					
					Intent intent2 = new Intent(mContext, TaskListActivity.class);
					// The positive button opens the task list filtered by the "simple" order.
					intent2.putExtra("order", "simple");
					startActivity(intent2);
				}
			});
			
			// 对话框
			alertMessage = confirmView.findViewById(R.id.text);
			
			confirmDialog = new AlertDialog.Builder(mContext)
				.setView(confirmView)
				.setCancelable(false)
				.create();
		}
		// The returned power value is spliced into orange HTML text that states the minimum power
		// for high-value tasks.
		String content = "<font color='#fc7946'>你好，请先从简单任务开始！<br><br>算力" + power + "以上可以做高价任务！<br><br>点击确认为你筛选简单任务？</font>";
		alertMessage.setText(Html.fromHtml(content));
		confirmDialog.show();
	}

	/*
	 * 系统自动赚钱
	 */
	private void getAutoTask() {
		// Asks the server to pick a task automatically: a "success" messageval means messagestr
		// holds a task id, passed on as "tid"; any other value has messagestr shown as a centred
		// toast; a null bean does nothing.
		FormBody taskSearch = new FormBody.Builder()
				.add("m", "autoTask")
				.build();
		Request request = new Request.Builder()
				.url("http://m.earnapp.example/plugin.php?id=yz_task:index&ac=search&mobile=2")
				.post(taskSearch)
				.build();

		ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
			@Override
			public void onError(Call call, IOException e) {
				Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Call call, String result) throws IOException {
				Log.d("tag", "onSuccess: " + result);
				MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
				if (messageBean != null) {
					if (messageBean.getMessageval().equals("success")) {
						// 搜索成功就跳转到任务界面
						Intent intent1 = new Intent(mContext, TaskViewActivity.class);
						intent1.putExtra("tid", messageBean.getMessagestr());
						startActivity(intent1);
					} else {   // 弹出提示框
						Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.searchBar:    // 查找任务
				Intent intent1 = new Intent(mContext, TaskSearchActivity.class);
				intent1.putExtra("mode", "taskSearch");
				startActivity(intent1);
				break;
			case R.id.searchPost:    // 发帖子
				startActivity(new Intent(mContext, PostTypeActivity.class));
				break;
			case R.id.autoSearch:
				getAutoTask();
				break;
			case R.id.game:
				if (getActivity() != null) {
					UserProfileData userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
					// A member uid of "0" counts as not logged in, as does a missing profile; both
					// go to the login check.
					if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
						CommonData commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
						if (commonData != null) {
							// A newUserFlag of "1" blocks the game: a centred toast is shown and
							// the user is sent to the new-user task page.
							if (commonData.getNewUserFlag().equals("1")) {
								Toast toast = Toast.makeText(mContext, "完成新手任务，才能游戏赚钱！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								startActivity(new Intent(mContext, UserPacketActivity.class));
							} else {
								MiitHelper miitHelper = new MiitHelper();
								// The OAID arrives asynchronously in this callback, so the game
								// page opens only after it returns.
								miitHelper.getDeviceIds(mContext, new MiitHelper.AppIdsUpdater() {
									@Override
									public void OnIdsAvailed(boolean support, String oaid) {
										Log.d("tag", "support: " + support + " OnIdsAvailed: " + oaid);

										// userProfile is captured by the callback, so the uid is
										// read from the same profile that passed the login check.
										startGameActivity(userProfile.getVariables().getMember_uid(), oaid);
									}
								});
							}
						} else {
							Function.loginVerify(mContext);
						}
					} else {
						Function.loginVerify(mContext);
					}
				}
				break;
			case R.id.miner:
				startActivity(new Intent(mContext, MinerActivity.class));
				break;
			case R.id.browse:
				startActivity(new Intent(mContext, BrowseListActivity.class));
				break;
			case R.id.task:
				startActivity(new Intent(mContext, TaskListActivity.class));
				break;
			case R.id.order:
				Intent intent = new Intent(mContext, TaskListActivity.class);
				intent.putExtra("order", "bank");
				startActivity(intent);
				break;
			case R.id.redPacket:
				startActivity(new Intent(mContext, PacketActivity.class));
				break;
			default:
				break;
		}
	}

	private void startGameActivity(String uid, String oaid) {
		// Opens the offer wall for this uid with page type 0, an orange title bar with a white
		// back arrow and title, and the device OAID.
		XWADPageConfig config = new XWADPageConfig.Builder(uid)
				.pageType(0)
				.actionBarBgColor("#FA6B24")          // 设置标题栏背景色（#开头的十六进制字符串）
				.actionBarBackImageRes(R.drawable.arrow_left_white)   // 设置标题栏返回按钮的图标（资源id）
				.actionBarTitle("游戏赚钱")                // 设置标题栏标题
				.actionBarTitleColor("#FFFFFF")       // 设置标题栏标题颜色(#开头的十六进制字符串）
				.msaOAID(oaid)
				.build();
		XWADPage.jumpToAD(config);
	}

	/* 
	* 数据回调
	*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog appears only for request code 1 with RESULT_OK and a non-null "power" extra;
		// any other result is ignored.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String power = data.getStringExtra("power");
					if (power != null) {
						showConfirmDialog(power);
					}
				}
			}
		}
	}
}
