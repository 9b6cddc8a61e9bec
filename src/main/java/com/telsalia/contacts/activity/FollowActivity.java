/*
 * Shows the user's follow page: a three-tab pager with a task list first and follow lists in the
 * other two tabs, plus follow and fan counts. Selecting a page highlights the count label for that
 * tab. The counts are drawn first from the profile cached in MyApplication, then from a fresh
 * profile request. That request also replaces the cached profile when the reply has a nonzero
 * member uid.
 */
package com.telsalia.contacts.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.tasklist.TaskListFragment;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.fragment.FollowFragment;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class FollowActivity extends AppCompatActivity {

    private TextView taskCount, fansCount, followCount;

    private UserProfileData userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        Function.setStatusBarColor(this, "#fd9527");

        CommonToolbar toolBar = (CommonToolbar) findViewById(R.id.toolbar);
        toolBar.setStyle("white", "#fd9527");
        toolBar.setTitle("粉丝关注");

        taskCount = (TextView) findViewById(R.id.taskCount);
        fansCount = (TextView) findViewById(R.id.fansCount);
        followCount = (TextView) findViewById(R.id.followCount);

        ViewPager followPager = (ViewPager) findViewById(R.id.followPager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        List<String> titles = Arrays.asList("关注任务", "关注商家", "我的粉丝");
        List<Fragment> fragments = new ArrayList<>();
        // The first title gets the task-list fragment and every other title a FollowFragment, so
        // fragment order matches the title order.
        for (String title : titles) {
            if (title.equals("关注任务")) {
                fragments.add(TaskListFragment.newInstance(title));
            } else {
                fragments.add(FollowFragment.newInstance(title));
            }
        }
        followPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        indicator.setTitles(titles);
        // The indicator is tied to the pager and starts on page 0.
        indicator.setViewPager(followPager, 0);

        followPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Pages map to labels in title order: 0 is tasks, 1 is followed, 2 is fans. The
                // selected one gets the accent colour and the others grey.
                switch (position) {
                    case 0:
                        taskCount.setTextColor(Color.parseColor("#fd9527"));
                        followCount.setTextColor(Color.parseColor("#666666"));
                        fansCount.setTextColor(Color.parseColor("#666666"));
                        break;
                    case 1:
                        taskCount.setTextColor(Color.parseColor("#666666"));
                        followCount.setTextColor(Color.parseColor("#fd9527"));
                        fansCount.setTextColor(Color.parseColor("#666666"));
                        break;
                    case 2:
                        taskCount.setTextColor(Color.parseColor("#666666"));
                        followCount.setTextColor(Color.parseColor("#666666"));
                        fansCount.setTextColor(Color.parseColor("#fd9527"));
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Cached profile, if any, so the counts show before the network reply arrives.
        userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null) {
            // Counts come from the first entry of the profile's space list.
            followCount.setText(userProfile.getVariables().getSpace().get(0).getFollowing());
            fansCount.setText(userProfile.getVariables().getSpace().get(0).getFollower());
        }
        getUserProfile();
    }

    /**
     * Fetches the current profile with a GET request and refreshes the cache and count labels.
     */
    private void getUserProfile() {
        Request request = new Request.Builder()
                .url("https://m.app.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2")
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(FollowActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                userProfile = JSON.parseObject(response, UserProfileData.class);
                // A member uid of "0" is skipped, so the cache and labels keep their earlier
                // values.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    ((MyApplication) getApplication()).setUserProfile(userProfile);
                    fansCount.setText(userProfile.getVariables().getSpace().get(0).getFollower());
                    followCount.setText(userProfile.getVariables().getSpace().get(0).getFollowing());
                }
            }
        });
    }
}
