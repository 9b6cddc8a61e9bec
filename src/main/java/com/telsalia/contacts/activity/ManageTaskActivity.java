/*
 * Hosts the user's reward tasks as one TaskManageFragment per status tab in a ViewPager. When the
 * mode extra is selectTask it shows a single selectable tab instead. The toolbar menu opens rule
 * pages whose paths come from the application's shared CommonData. toPage switches tabs and can
 * reload the second tab. toSelectTask turns a chosen task's JSON into a result Intent whose extras
 * depend on the from extra, then finishes.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.chat.ChatActivity;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.fragment.TaskManageFragment;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的悬赏任务
 *
 */

public class ManageTaskActivity extends AppCompatActivity {

    private ViewPager taskManagePager;
    /**
     * Kept as a field so toPage can reach the fragment at index 1 after setup. Its order matches
     * the titles list.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_task);

        //设置状态栏背景色
        Function.setStatusBarColor(this, "#fd9527");

        //全局对象
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        //标题栏
        final List menuTitles = Arrays.asList("发布规则", "排序规则", "算力规则", "举报规则");
        // The menu index picks both the rule path and, through menuTitles, the page title, so the
        // four titles must stay in the order of the switch cases.
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setMenu(menuTitles);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int item) {
                //网页地址
                String ruleUrl;
                // Without shared CommonData there are no rule paths, so only a toast is shown.
                if (commonData != null) {
                    switch (item) {
                        case 0:
                            ruleUrl = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            ruleUrl = commonData.getRuleUrl().getRuleOrder();
                            break;
                        case 2:
                            ruleUrl = commonData.getRuleUrl().getRuleCredit();
                            break;
                        // Any index past 2 falls to the report rule.
                        default:
                            ruleUrl = commonData.getRuleUrl().getRuleReport();
                    }
                    //跳转页面：
                    Intent intent = new Intent(ManageTaskActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", (String) menuTitles.get(item));
                    // The rule value is treated as a path appended to the site's base address.
                    intent.putExtra("url", "http://www.site.example/" + ruleUrl);
                    startActivity(intent);
                } else {
                    Toast.makeText(ManageTaskActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //滑动视图
        taskManagePager = (ViewPager) findViewById(R.id.taskManagePager);
        //项目指示器
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        //发布按钮
        FloatingActionButton post = (FloatingActionButton) findViewById(R.id.post);
        //是否来自任务选择
        List<String> titles;
        String mode = getIntent().getStringExtra("mode");
        // Selection mode shows one tab and hides the post button, so the post-type screen cannot
        // be reached from here in that mode.
        if (mode != null && mode.equals("selectTask")) {
            //任务标题数组
            toolbar.setTitle("选择任务");
            titles = Arrays.asList("可选择");
            //设置发布按钮
            post.hide();
        } else {
            //任务标题数组
            toolbar.setTitle("悬赏管理");
            // Four status tabs. The pending-review tab sits at index 1, which the page extra and
            // toPage both rely on.
            titles = Arrays.asList("进行中", "待审核", "已暂停", "已结束");
            //设置发布按钮
            post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ManageTaskActivity.this, PostTypeActivity.class);
                    startActivity(intent);
                    // This screen closes after opening the post-type screen, so backing out of
                    // that screen does not return here.
                    finish();
                }
            });
        }
        //初始化页面
        for (String s : titles) {
            // Each title becomes both the fragment's argument and, through the indicator, its tab
            // label.
            TaskManageFragment fragment = TaskManageFragment.newInstance(s);
            mFragments.add(fragment);
        }
        //设置视图适配器
        taskManagePager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments));
        //设置标题
        indicator.setTitles(titles);
        // Starts on the first tab.
        indicator.setViewPager(taskManagePager, 0);
        //是否指定页码
        String page = getIntent().getStringExtra("page");
        // Only the value 待审核 selects another tab, index 1; any other or missing value stays on the
        // first.
        if (page != null && page.equals("待审核")) {
            taskManagePager.setCurrentItem(1);
        }
    }

    /**
     * 执行页面跳转，刷新数据
     *
     * @param page    页码
     * @param refresh 是否刷新
     */
    public void toPage(int page, boolean refresh) {
        // page is a 0-based tab index.
        taskManagePager.setCurrentItem(page);
        if (refresh) {
            //刷新“待审核”视图
            TaskManageFragment fragment = (TaskManageFragment) mFragments.get(1);
            fragment.getData();
        }
    }

    /**
     * 执行页面跳转，选择任务
     *
     * @param data 数据字符串
     */
    public void toSelectTask(String data) {
        //跳转模式
        String mode = getIntent().getStringExtra("from");
        // Without a from extra nothing happens and the screen stays open.
        if (mode != null) {
            //获取数据
            TaskRewardData rewardData = JSON.parseObject(data, TaskRewardData.class);
            // If the JSON does not parse, the screen also stays open.
            if (rewardData != null) {
                //根据来源界面进行返回
                if (mode.equals("chat")) {
                    //返回聊天界面
                    String message = rewardData.getTitle() +
                            "<br><font color='#ff5941'>悬赏金额: " + rewardData.getRewardForUser() + "元</font>";
                    // For chat, the title extra is HTML: the task title, a line break, then the
                    // reward amount in a coloured font tag, with the icon and tid alongside.
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("icon", rewardData.getClassIcon());
                    intent.putExtra("title", message);
                    intent.putExtra("tid", rewardData.getTid());
                    setResult(RESULT_OK, intent);
                } else if (mode.equals("refresh")) {
                    //返回添加刷新界面
                    if (rewardData.getIsRefresh().equals("1")) {
                        // A task whose isRefresh is "1" is refused with a toast. The finish below
                        // still runs, so the screen closes without a result set here.
                        Toast.makeText(this, "该任务已经处于自动刷新列表！", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, PostTaskRefreshActivity.class);
                        intent.putExtra("name", rewardData.getClassName());
                        intent.putExtra("title", rewardData.getTitle());
                        intent.putExtra("tid", rewardData.getTid());
                        setResult(RESULT_OK, intent);
                    }
                } else if (mode.equals("browse")) {
                    //返回添加浏览界面
                    if (rewardData.getBrowse().equals("0")) {
                        // For browse, only a browse value of "0" produces a result; any other
                        // value shows a toast and the screen still closes.
                        Intent intent = new Intent(this, PostTaskRefreshActivity.class);
                        intent.putExtra("name", rewardData.getClassName());
                        intent.putExtra("title", rewardData.getTitle());
                        intent.putExtra("tid", rewardData.getTid());
                        setResult(RESULT_OK, intent);
                    } else {
                        Toast.makeText(this, "该悬赏已经发过浏览曝光了！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //其他来源：返回任务信息
                    Intent intent = new Intent(this, PostTaskRefreshActivity.class);
                    // Any other from value returns name, title and tid like the refresh case, but
                    // without the isRefresh check.
                    intent.putExtra("name", rewardData.getClassName());
                    intent.putExtra("title", rewardData.getTitle());
                    intent.putExtra("tid", rewardData.getTid());
                    setResult(RESULT_OK, intent);
                }
                //调试信息
                Log.d("tag", "toSelectTask: name: " + rewardData.getClassName());
                Log.d("tag", "toSelectTask: icon: " + rewardData.getClassIcon());
                Log.d("tag", "toSelectTask: title: " + rewardData.getTitle());
                Log.d("tag", "toSelectTask: tid: " + rewardData.getTid());
                //关闭界面
                finish();
            }
        }
    }

}
