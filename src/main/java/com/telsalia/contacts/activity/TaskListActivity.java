/*
 * Shows six TaskListFragment pages in a ViewPager with a tab indicator, and a title bar that names
 * the task type of the page in view. It also offers a drop-down for picking a type and a menu of
 * rule pages. onCreate builds the fragments in the same order as the tab titles, so the fixed
 * positions 2 and 5 used later refer to the third and sixth titles. currentPosition and taskType
 * are shared state: the page listener sets both from the selected fragment, and the type popup
 * overwrites taskType and passes it to the fragment at currentPosition. Each popup and the warning
 * dialog is built on first use and reused afterwards.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.fragment.TaskListFragment;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务类型列表
 */

public class TaskListActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Kept in the same order as the titles, so a list index is also a page position.
	 */
	private List<Fragment> mFragments = new ArrayList<>();
	private TextView titleName;
	private ViewPager taskListPager;
	/**
	 * Holds the type shown in the title; null or an empty string both mean all tasks.
	 */
	private String taskType;
	/**
	 * Only onPageSelected changes this; it starts at 0, which matches the default first page.
	 */
	private int currentPosition;
	/**
	 * Each window is created on first open and kept, so its listeners are attached only once.
	 */
	private PopupWindow typeWindow, menuWindow;
	private AlertDialog warningDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);

		Function.setStatusBarColor(this, "#fd9527");

		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("全部任务");

		ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
		// The order of this list fixes the page indexes that onPageSelected and onClick test for,
		// 2 and 5.
		final List<String> titles = Arrays.asList("默 认", "最 新", "算 力", "高 价", "简 单", "引 流");
		for (String title : titles) {
			TaskListFragment frgMain = TaskListFragment.newInstance(title);
			mFragments.add(frgMain);
		}
		taskListPager = (ViewPager) findViewById(R.id.taskListPager);
		taskListPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments));
		taskListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				if (currentPosition == 5)
					showWarningDialog();
				// The title is read back from the newly selected fragment, so each page shows its
				// own filter and not the last one picked on another page.
				taskType = ((TaskListFragment) mFragments.get(currentPosition)).getTaskType();
				if (taskType == null || taskType.equals("")) {
					titleName.setText("全部任务");
				} else titleName.setText(taskType);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		indicator.setTabItemTitles(titles);

		// The "order" extra picks the starting tab. "simple" opens page 4 and "follow" opens page
		// 2; any other value, or no extra at all, opens page 0.
		String order = getIntent().getStringExtra("order");
		if (order != null) {
			switch (order) {
				case "simple":
					indicator.setViewPager(taskListPager, 4);
					break;
				case "follow":
					indicator.setViewPager(taskListPager, 2);
					break;
				default:
					indicator.setViewPager(taskListPager, 0);
					break;
			}
		} else {
			indicator.setViewPager(taskListPager, 0);
		}

		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		ImageView iconMenu = (ImageView) findViewById(R.id.iconMenu);
		LinearLayout titleBox = (LinearLayout) findViewById(R.id.titleBox);

		goBack.setOnClickListener(this);
		iconMenu.setOnClickListener(this);
		titleBox.setOnClickListener(this);

	}

	/**
	 * Switches pages through the pager, so onPageSelected runs when the position changes and
	 * updates currentPosition and the title.
	 */
	public void toPage(int position) {
		taskListPager.setCurrentItem(position);
	}

	/**
	 * 任务类型选择
	 */
	private void showTypeWindow(View v) {
		// Built only once; its listener works on the activity's fields, so it still acts on the
		// current page when the window is opened again later.
		if (typeWindow == null) {
			View view = View.inflate(this, R.layout.dialog_task_order_type, null);
			RadioGroup typeGroup = (RadioGroup) view.findViewById(R.id.typeGroup);
			typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each option sets taskType and the title to the same label. allType stores an
					// empty string, which onPageSelected also reads as all tasks. An unmatched id
					// leaves taskType as it was, but the window still closes and that value is
					// applied again.
					switch (checkedId) {
						case R.id.allType:
							taskType = "";
							titleName.setText("全部任务");
							break;
						case R.id.business:
							taskType = "电商相关";
							titleName.setText("电商相关");
							break;
						case R.id.verify:
							taskType = "认证绑卡";
							titleName.setText("认证绑卡");
							break;
						case R.id.follow:
							taskType = "粉丝关注";
							titleName.setText("粉丝关注");
							break;
						case R.id.regDown:
							taskType = "注册下载";
							titleName.setText("注册下载");
							break;
						case R.id.share:
							taskType = "简单转发";
							titleName.setText("简单转发");
							break;
						case R.id.collect:
							taskType = "投票采集";
							titleName.setText("投票采集");
							break;
						case R.id.deposit:
							taskType = "担保任务";
							titleName.setText("担保任务");
							break;
					}
					typeWindow.dismiss();
					// The filter goes only to the fragment on the current page; the other pages
					// keep the type they already had.
					selectByTaskType(taskType);
				}
			});
			typeWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager
					.LayoutParams.WRAP_CONTENT, true);
		}
		// Opening the window while it is already showing closes it, so a second tap on the title
		// acts as a toggle.
		if (typeWindow.isShowing()) {
			typeWindow.dismiss();
		} else {
			typeWindow.showAsDropDown(v, 0, 0);
		}
	}

	/**
	 * 根据任务类型搜索
	 *
	 * @param taskType
	 *         任务类型
	 */
	private void selectByTaskType(String taskType) {
		((TaskListFragment) mFragments.get(currentPosition)).setTaskType(taskType);
	}

	/**
	 * 弹出菜单
	 */
	private void showMenuWindow(View v) {
		final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
		// The menu needs rule paths from the application's CommonData. When none is loaded, only a
		// toast is shown and no window is built, so a later call can still build it once the data
		// exists.
		if (commonData != null) {
			if (menuWindow == null) {
				View view = View.inflate(this, R.layout.popup_menu_item, null);
				RelativeLayout itemBox1 = (RelativeLayout) view.findViewById(R.id.itemBox1);
				RelativeLayout itemBox2 = (RelativeLayout) view.findViewById(R.id.itemBox2);
				RelativeLayout itemBox5 = (RelativeLayout) view.findViewById(R.id.itemBox5);
				itemBox1.setVisibility(View.VISIBLE);
				itemBox2.setVisibility(View.VISIBLE);

				// These listeners use the CommonData instance that was fetched when the window was
				// first built, because the window is reused on later calls.
				itemBox1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openWebBrowser("接单规则", commonData.getRuleUrl().getRuleJoin());
					}
				});
				itemBox2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openWebBrowser("算力规则", commonData.getRuleUrl().getRuleCredit());
					}
				});
				itemBox5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openWebBrowser("举报规则", commonData.getRuleUrl().getRuleReport());
					}
				});

				TextView itemTitle1 = (TextView) view.findViewById(R.id.itemTitle1);
				TextView itemTitle2 = (TextView) view.findViewById(R.id.itemTitle2);
				TextView itemTitle5 = (TextView) view.findViewById(R.id.itemTitle5);
				itemTitle1.setText("接单规则");
				itemTitle2.setText("算力规则");
				itemTitle5.setText("举报规则");

				menuWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, true);
			}
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			} else {
				// Raises the popup 14 dp above the anchor's bottom edge.
				int margin = Function.dpToPx(this, 14);
				menuWindow.showAsDropDown(v, 0, -margin);
			}
		} else Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
	}

	private void openWebBrowser(String title, String url) {
		Intent intent = new Intent(this, WebBrowserActivity.class);
		intent.putExtra("type", "default");
		intent.putExtra("title", title);
		// Each rule value is appended as a path to a fixed base address.
		intent.putExtra("url", "http://www.taskapp.example/" + url);
		startActivity(intent);
	}

	/**
	 * 警告弹框
	 */
	private void showWarningDialog() {
		// Created once. The close button only dismisses the dialog, so the next page-5 selection
		// shows the same dialog again, with warningTips kept hidden.
		if (warningDialog == null) {
			View dialogView = View.inflate(this, R.layout.dialog_warning, null);
			TextView btnClose = (TextView) dialogView.findViewById(R.id.btnClose);
			TextView warningTips = (TextView) dialogView.findViewById(R.id.warningTips);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					warningDialog.dismiss();
				}
			});
			warningTips.setVisibility(View.GONE);
			warningDialog = new AlertDialog.Builder(this)
					.setView(dialogView)
					.create();
		}
		warningDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goBack:
				finish();
				break;
			case R.id.titleBox:
				Log.d("tag", "onClick: cp" + currentPosition);
				// Positions 2 and 5 have no type categories, so these show a centred toast and do
				// not open the type popup.
				if (currentPosition == 2) {
					Toast toast = Toast.makeText(this, "关注店铺的任务，没有分类！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (currentPosition == 5) {
					Toast toast = Toast.makeText(this, "推广引流的任务，没有分类！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else showTypeWindow(v);
				break;
			case R.id.iconMenu:
				showMenuWindow(v);
				break;
		}
	}
}
