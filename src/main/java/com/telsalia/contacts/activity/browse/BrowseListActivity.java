/*
 * Builds the browse-ad list screen in one of two layouts, picked by the "mode" extra. With no mode
 * it shows two swipeable pages, text and video, and its menu reopens this same activity with mode
 * "mine". With a mode it shows only a text page for that mode, and its menu starts a new post. The
 * field browse is shared by onCreate and the click listeners, and always points at the text
 * fragment.
 */
package com.telsalia.contacts.activity.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseListActivity extends AppCompatActivity{
    /**
     * Set in either branch of onCreate before any listener can run. The listeners still check it
     * for null before calling it.
     */
    private BrowseFragmentText browse;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);
        Function.setStatusBarColor(this, "#fd9527");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        final ViewPager vpBrowse = (ViewPager) findViewById(R.id.browsePager);
        final ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        // A null mode means the public hall; any non-null value, such as "mine", means management
        // of the ads for that mode.
        String mode = getIntent().getStringExtra("mode");
        if(mode == null){
            toolbar.setTitle("浏览大厅");
            toolbar.setMenu("管 理");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int id) {
                    Intent intent = new Intent(BrowseListActivity.this, BrowseListActivity.class);
                    // Opening a second copy of this activity with a mode is what moves the user
                    // into management.
                    intent.putExtra("mode", "mine");
                    startActivity(intent);
                }
            });
            // The indicator is visible only here, because only this branch adds two pages to
            // mFragments.
            indicator.setVisibility(View.VISIBLE);
            browse = BrowseFragmentText.newInstance("all");
            BrowseFragmentVideo browseVideo = new BrowseFragmentVideo();
            mFragments.add(browse);
            mFragments.add(browseVideo);
        }else{
            toolbar.setTitle("管理浏览广告");
            toolbar.setMenu("发 布");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int id) {
                    if(browse != null){
                        browse.postBrowseAction();
                    }
                }
            });
            indicator.setVisibility(View.GONE);
            // The mode string goes straight to the fragment, which lists and posts for that mode.
            browse = BrowseFragmentText.newInstance(mode);
            mFragments.add(browse);
        }

        // This post button works in both modes. It only hands the action to the text fragment.
        ImageView btnPost = (ImageView) findViewById(R.id.browsePost);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(browse != null){
                    browse.postBrowseAction();
                }
            }
        });
        vpBrowse.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments));
        // Both titles are set in both modes; in the management layout the indicator is hidden, so
        // they are not seen.
        indicator.setTitles(Arrays.asList("图文浏览", "视频浏览"));
        indicator.setViewPager(vpBrowse, 0);
    }
}
