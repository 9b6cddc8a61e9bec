/*
 * Shows a red-packet screen as two PacketFragment tabs in a ViewPager. The mode extra picks the
 * title and tab labels: mine gives the user's own packets, and anything else the public hall. The
 * toolbar's publish menu only shows a centred toast. Fragments and adapter are built once in
 * onCreate and not kept in fields.
 */
package com.telsalia.contacts.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.fragment.PacketFragment;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 福利中心：红包
 *
 */

public class PacketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet);

        //设置状态栏背景色
        Function.setStatusBarColor(this, "#d85940");

        //标题数组
        final List titleList;
        //标题栏
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#d85940");
        toolbar.setMenu("发 布");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int item) {
                Toast toast = Toast.makeText(PacketActivity.this, "发布红包，等待上线！", Toast.LENGTH_SHORT);
                // Gravity.CENTER with zero offsets puts the toast in the middle of the screen.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        //根据传值设置标题
        String mode = getIntent().getStringExtra("mode");
        // Any other mode, including a missing extra, shows the hall tabs.
        if (mode != null && mode.equals("mine")) {
            toolbar.setTitle("我的红包");
            titleList = Arrays.asList("我发布的", "我领取的");
        } else {
            toolbar.setTitle("红包大厅");
            titleList = Arrays.asList("悬赏红包", "分享红包");
        }

        //滑动页面
        ViewPager packetPager = (ViewPager) findViewById(R.id.packetPager);
        //指示器
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        //页面列表
        List<Fragment> mFragments = new ArrayList<Fragment>();
        //初始化页面
        for (Object s : titleList) {
            // Each label goes to newInstance and is also shown by the indicator, so list order
            // sets both a tab's content and its label.
            PacketFragment fragment = PacketFragment.newInstance((String) s);
            mFragments.add(fragment);
        }
        //设置视图适配器
        packetPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments));
        //设置标题
        indicator.setTitles(titleList);
        indicator.setViewPager(packetPager, 0);
    }

}
