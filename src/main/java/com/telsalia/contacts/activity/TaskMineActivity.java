/*
 * Hosts the user's own tasks as four swipeable TaskMineFragment pages under a tab indicator, with
 * a toolbar menu that opens rule pages and a row that opens task history. Each fragment is created
 * from its tab title in title order, and the indicator starts on the first page. The toPage extra
 * is stored so it can be read through getToPage, and openPage switches the pager to an index. Rule
 * links are built from the CommonData held by the application object.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.tasklist.TaskHistoryActivity;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.fragment.TaskMineFragment;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的任务页面
 */
public class TaskMineActivity extends FragmentActivity {
    private ViewPager taskMinePager;
    /**
     * Raw toPage extra from the launching intent; it is null when the extra is absent.
     */
    private String toPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_mine);
        Function.setStatusBarColor(this, "#fd9527");
        // Read once here and captured by the menu listener, so if it is null every menu item shows
        // a toast instead of opening a page.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();

        //初始化Toolbar
        final List<String> menuTitles = Arrays.asList("接单规则", "算力规则", "举报规则");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("我的任务");
        toolbar.setMenu(menuTitles);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                String path = "";
                if (commonData != null) {
                    // Positions follow menuTitles: 0 and 1 pick their own rule paths, and any
                    // other position, here 2, falls to the report rule.
                    switch (position) {
                        case 0:
                            path = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 1:
                            path = commonData.getRuleUrl().getRuleCredit();
                            break;
                        default:
                            path = commonData.getRuleUrl().getRuleReport();
                            break;
                    }
                    Intent intent = new Intent(TaskMineActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", menuTitles.get(position));
                    // The rule path from CommonData is appended to a fixed base address, and the
                    // page title reuses the tapped menu title.
                    intent.putExtra("url", "http://www.taskhub.example/" + path);
                    startActivity(intent);
                } else {
                    Toast.makeText(TaskMineActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        toPage = getIntent().getStringExtra("toPage");
        taskMinePager = (ViewPager) findViewById(R.id.taskMinePager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        List<String> titles = Arrays.asList("待提交", "待审核", "已通过", "未通过");
        List<Fragment> fragments = new ArrayList<>();
        // Fragment order must match titles, because the indicator labels tabs by index and the
        // pager shows fragments by the same index.
        for (String title : titles) {
            fragments.add(TaskMineFragment.newInstance(title));
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        taskMinePager.setAdapter(adapter);
        indicator.setTitles(titles);
        indicator.setViewPager(taskMinePager, 0);

        LinearLayout history = (LinearLayout) findViewById(R.id.history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskMineActivity.this, TaskHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    public String getToPage() {
        return toPage;
    }

    /**
     * Index follows the titles order, 0 to 3. It relies on onCreate having already assigned
     * taskMinePager.
     */
    public void openPage(int index) {
        taskMinePager.setCurrentItem(index);
    }
}
