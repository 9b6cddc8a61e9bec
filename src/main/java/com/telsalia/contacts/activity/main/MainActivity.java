/*
 * Hosts the bottom tabs. Each checked tab id selects a fragment that is created once, added to
 * mainContent with the id as its tag, and afterwards only hidden and shown, so every tab keeps its
 * state. onCreate checks the home tab and, on a fresh start only, opens a shared task or shop.
 * onResume refreshes the admin tab and the drawer name from the stored profile each time the
 * screen returns.
 */
package com.telsalia.contacts.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.UserProfileData;

/**
 * 主界面：底部标签（首页、赚钱、我的，管理员另有管理）承载 activity/main 的各个页面，左侧抽屉显示当前用户。
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    //首页列表滚动时工具栏的透明度，由 HomeFragmentDefault 写入，HomeFragment 切换标签时读取
    public int indexAlpha = 0;

    /**
     * The fragment now visible, hidden before the next one is shown; null only before the first
     * tab change.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup mainTabs = (RadioGroup) findViewById(R.id.mainTabs);
        mainTabs.setOnCheckedChangeListener(this);
        // The listener is already set, so this check runs onCheckedChanged and adds the home
        // fragment.
        mainTabs.check(R.id.tabHome);

        //分享链接打开的任务或店铺
        String taskId = savedInstanceState == null ? getIntent().getStringExtra("taskId") : null;
        String shopId = savedInstanceState == null ? getIntent().getStringExtra("shopId") : null;
        if (taskId != null && !taskId.isEmpty()) {
            Intent intent = new Intent(this, TaskViewActivity.class);
            intent.putExtra("tid", taskId);
            startActivity(intent);
        } else if (shopId != null && !shopId.isEmpty()) {
            Intent intent = new Intent(this, UserShopActivity.class);
            intent.putExtra("uid", shopId);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        boolean login = userProfile != null && !userProfile.getVariables().getMember_uid().equals("0");
        // Only logged-in members of group "1" see the admin tab; because of the && order,
        // getGroupid never runs on a missing profile.
        findViewById(R.id.tabAdmin).setVisibility(login && "1".equals(userProfile.getVariables().getGroupid()) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.drawerName)).setText(login ? userProfile.getVariables().getMember_username()
                + "\nUID:" + userProfile.getVariables().getMember_uid() : "未登录");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tab id as text is the fragment tag, so each tab owns exactly one fragment.
        String tag = String.valueOf(checkedId);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment == null) {
            switch (checkedId) {
                case R.id.tabEarn:
                    fragment = new EarnFragment();
                    break;
                case R.id.tabUser:
                    fragment = new UserFragmentCenter();
                    break;
                case R.id.tabAdmin:
                    fragment = new UserFragmentAdmin();
                    break;
                // tabHome and any unknown id both fall back to the home page.
                default:
                    fragment = new HomeFragment();
                    break;
            }
            transaction.add(R.id.mainContent, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // Applies the change at once, so a quick second tab change finds this fragment by tag. It
        // also does not throw when state has already been saved.
        transaction.commitNowAllowingStateLoss();
        current = fragment;
    }
}
