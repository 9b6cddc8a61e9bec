/*
 * Shows tasks in a ViewPager of TaskListFragment tabs, one per title, with an indicator above. The
 * "order" intent extra picks either a single-tab bank mode or the starting tab. Tapping the title
 * opens a radio popup of task types. The choice is stored in taskType and pushed only to the
 * fragment at currentPosition. Switching pages reads that fragment's type back into the title, so
 * each tab keeps its own filter. The menu icon opens a popup of rule pages that launch
 * WebBrowserActivity, but only once the application's CommonData is loaded.
 */
package com.telsalia.contacts.activity.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by the type popup, selectByTaskType and page selection. An empty string means no type
     * filter.
     */
    private String taskType = "";
    private ViewPager taskListPager;
    private TextView titleName;
    private List<Fragment> mFragments = new ArrayList<>();
    private PopupWindow typeWindow;
    /**
     * Updated only in onPageSelected. It decides which fragment receives a type filter and when
     * the warning and the no-category toast appear.
     */
    private int currentPosition;
    private PopupWindow menuWindow;
    private AlertDialog warningDialog;
    private String order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        Function.setStatusBarColor(this, "#fd9527");

        ImageView goBack = findViewById(R.id.goBack);
        ImageView iconMenu = findViewById(R.id.iconMenu);
        LinearLayout titleBox = findViewById(R.id.titleBox);
        goBack.setOnClickListener(this);
        iconMenu.setOnClickListener(this);
        titleBox.setOnClickListener(this);


        titleName = findViewById(R.id.titleName);
        titleName.setText("全部任务");

        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        List<String> mTitles;
        order = getIntent().getStringExtra("order");
        // Bank mode has one tab, a hidden indicator and no compound drawables on the title.
        if (order != null && order.equals("bank")) {
            titleName.setText("悬赏提现");
            titleName.setCompoundDrawables(null, null, null, null);
            mTitles = Arrays.asList("提 现");
            indicator.setVisibility(View.GONE);
        } else {
            // Tab order is relied on by position. Selecting 4 shows the warning dialog, and
            // "simple" opens on 3. 4 has no type filter, and "follow" opens on 2.
            mTitles = Arrays.asList("默 认", "最 新", "高 价", "简 单", "引 流", "算 力");
        }
        // Each fragment is created from its title, in the same order as mTitles, so pager
        // positions match the tab positions used elsewhere.
        for (String title : mTitles) {
            TaskListFragment fragment = TaskListFragment.newInstance(title);
            mFragments.add(fragment);
        }
        indicator.setTitles(mTitles);

        taskListPager = findViewById(R.id.taskListPager);
        taskListPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments));

        taskListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (currentPosition == 4) {
                    // 显示警告窗口
                    showWarningDialog();
                }
                // The title is read back from the newly selected fragment, not from the last
                // choice in the popup. For example, filtering tab 1 and then swiping to tab 2
                // shows tab 2's own type.
                taskType = ((TaskListFragment) mFragments.get(currentPosition)).getTaskType();
                // A null or empty type shows the default title.
                if (taskType == null || taskType.equals("")) {
                    titleName.setText("全部任务");
                } else {
                    titleName.setText(taskType);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Start tab: "simple" opens on 3, "follow" on 2, and anything else or no order on 0. With
        // "bank" there is only page 0.
        if (order != null) {
            switch (order) {
                case "simple":
                    indicator.setViewPager(taskListPager, 3);
                    break;
                case "follow":
                    indicator.setViewPager(taskListPager, 2);
                    break;
                default:
                    indicator.setViewPager(taskListPager, 0);
            }
        } else {
            indicator.setViewPager(taskListPager, 0);
        }
    }

    /**
     * Public so other code can switch tabs by index. The page must be below the number of
     * fragments.
     */
    public void toPage(int page) {
        taskListPager.setCurrentItem(page);
    }


    private void showTypeWindow(View view) {
        // The popup is built once and reused. Its listener writes the taskType field and reads
        // typeWindow, so both must exist before any check change.
        if (typeWindow == null) {
            View content = View.inflate(this, R.layout.dialog_task_order_type, null);

            RadioGroup typeGroup = content.findViewById(R.id.typeGroup);
            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // Cleared before each opening; that clearing applies nothing.
                    if (id == View.NO_ID) {
                        return;
                    }
                    // An id not listed here leaves taskType at its previous value, which is then
                    // applied again.
                    switch (id) {
                        case R.id.allType:
                            taskType = "";
                            break;
                        case R.id.regDown:
                            taskType = "注册下载";
                            break;
                        case R.id.share:
                            taskType = "简单转发";
                            break;
                        case R.id.follow:
                            taskType = "粉丝关注";
                            break;
                        case R.id.verify:
                            taskType = "认证绑卡";
                            break;
                        case R.id.deposit:
                            taskType = "担保任务";
                            break;
                        case R.id.business:
                            taskType = "电商相关";
                            break;
                        case R.id.collect:
                            taskType = "投票采集";
                            break;
                    }

                    // The popup is dismissed before the filter is applied, so the title and
                    // fragment update with the popup closed.
                    typeWindow.dismiss();
                    selectByTaskType(taskType);
                }
            });

            // The last argument makes the popup focusable, so it takes input while it is shown.
            typeWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        if (typeWindow.isShowing()) {
            typeWindow.dismiss();
        } else {
            // Cleared so that any type picked fires a change for the current tab.
            ((RadioGroup) typeWindow.getContentView().findViewById(R.id.typeGroup)).clearCheck();
            typeWindow.showAsDropDown(view, 0, 0);
        }

    }

    /**
     * Updates the title and pushes the type to the fragment at currentPosition only. Other tabs
     * keep their earlier filters.
     */
    private void selectByTaskType(String taskType) {
        if (this.taskType.equals("")) {
            titleName.setText("全部任务");
        } else {
            titleName.setText(taskType);
        }

        TaskListFragment target = (TaskListFragment) mFragments.get(currentPosition);
        target.setTaskType(this.taskType);
    }

    private void showMenuWindow(View view) {
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        // Without CommonData no popup is built and a short toast is shown instead.
        if (commonData != null) {
            if (menuWindow == null) {
                View content = View.inflate(this, R.layout.popup_menu_item, null);
                RelativeLayout itemBox1 = content.findViewById(R.id.itemBox1);
                RelativeLayout itemBox2 = content.findViewById(R.id.itemBox2);
                RelativeLayout itemBox5 = content.findViewById(R.id.itemBox5);

                itemBox1.setVisibility(View.VISIBLE);
                itemBox2.setVisibility(View.VISIBLE);

                itemBox1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These click handlers capture the commonData read when the popup was
                        // first built. Because the popup is reused, later changes to the
                        // application's CommonData are not seen here.
                        openWebBrowser("接单规则", commonData.getRuleUrl().getRuleJoin());
                    }
                });

                itemBox2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebBrowser("算力规则", commonData.getRuleUrl().getRuleCredit());
                    }
                });

                itemBox5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebBrowser("举报规则", commonData.getRuleUrl().getRuleReport());
                    }
                });


                TextView itemTitle1 = content.findViewById(R.id.itemTitle1);
                TextView itemTitle2 = content.findViewById(R.id.itemTitle2);
                TextView itemTitle5 = content.findViewById(R.id.itemTitle5);
                itemTitle1.setText("接单规则");
                itemTitle2.setText("算力规则");
                itemTitle5.setText("举报规则");

                menuWindow = new PopupWindow(content, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            }

            if (menuWindow.isShowing()) {
                menuWindow.dismiss();
            } else {
                // Shifts the popup up by 14 dp, converted to pixels by Function.dpToPx, so it sits
                // closer to the icon.
                int calibrationValue = Function.dpToPx(this, 14);
                menuWindow.showAsDropDown(view, 0, -calibrationValue);
            }
        } else {
            Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
        }


    }

    private void openWebBrowser(String title, String data) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("type", "default");
        intent.putExtra("title", title);
        // The rule value is appended to a fixed base. String concatenation turns a null value into
        // the text "null".
        intent.putExtra("url", "http://www.app.example/" + data);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        // Handles the three views registered in onCreate. Other ids fall through with no action.
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.iconMenu:
                showMenuWindow(view);
                break;
            case R.id.titleBox:
                Log.d("tag", "onClick: cp" + currentPosition);
                // Position 4 has no categories, so a toast replaces the filter popup.
                if (currentPosition == 4) {
                    Toast toast = Toast.makeText(this, "推广引流的任务，没有分类！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    showTypeWindow(view);
                }
                break;
        }
    }

    private void showWarningDialog() {
        // The dialog is built once with its tip text hidden, and its close button dismisses it. It
        // is shown again each time page 4 is selected, including when swiping back to it.
        if (warningDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_warning, null);
            TextView btnClose = dialogView.findViewById(R.id.btnClose);
            TextView warningTips = dialogView.findViewById(R.id.warningTips);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
}
