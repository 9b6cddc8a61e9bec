/*
 * Shows the reports area as two swipeable TaskReportFragment pages under a tab indicator, with a
 * toolbar menu that opens rule pages in WebBrowserActivity. Each fragment is created from its tab
 * title, and the menu links are built from the application's CommonData, read once in onCreate.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.fragment.TaskReportFragment;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务举报页面
 */
public class TaskReportActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_report);
        Function.setStatusBarColor(this, "#fd9527");
        // Captured by the menu listener; if it is null, tapping any menu item only shows a toast.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();

        //初始化Toolbar
        final List<String> menuTitles = Arrays.asList("举报规则", "算力规则");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("举报维权");
        toolbar.setMenu(menuTitles);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                String path = "";
                if (commonData != null) {
                    // The two menu positions map in menuTitles order: 0 to the report rule and 1
                    // to the credit rule.
                    switch (position) {
                        case 0:
                            path = commonData.getRuleUrl().getRuleReport();
                            break;
                        case 1:
                            path = commonData.getRuleUrl().getRuleCredit();
                            break;
                    }
                    Intent intent = new Intent(TaskReportActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", menuTitles.get(position));
                    // The rule path is appended to a fixed base address, and the tapped menu title
                    // becomes the page title.
                    intent.putExtra("url", "http://www.taskhub.example/" + path);
                    startActivity(intent);
                } else {
                    Toast.makeText(TaskReportActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ViewPager taskReportPager = (ViewPager) findViewById(R.id.taskReportPager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        List<String> titles = Arrays.asList("我被举报", "我的举报");
        List<Fragment> fragments = new ArrayList<>();
        // Fragments are added in title order so that the tab index and the pager index point to
        // the same page.
        for (String title : titles) {
            fragments.add(TaskReportFragment.newInstance(title));
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        taskReportPager.setAdapter(adapter);
        indicator.setTitles(titles);
        // Binds the indicator to the pager and starts on the first tab.
        indicator.setViewPager(taskReportPager, 0);
    }
}
