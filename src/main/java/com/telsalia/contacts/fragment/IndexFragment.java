/*
 * Builds the home screen: a ViewPager holding IndexDefaultFragment and IndexForumFragment, kept in
 * step with a two-button RadioGroup in both directions. tabGroupListener stops the two listeners
 * from driving each other: page changes check the matching button with the flag off, and button
 * changes only move the pager while it is on. The toolbar uses MainActivity.indexAlpha on the
 * first page and is fully opaque on the second. The avatar opens the activity's drawer and is
 * filled in onResume from the cached user profile, and the cross button toggles a lazily built
 * popup whose entries are handled by the same onClick.
 */
package com.telsalia.contacts.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.bank.BankActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.activity.PostTypeActivity;
import com.telsalia.contacts.activity.UserFromActivity;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: 首页Fragment
 */
public class IndexFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private LinearLayout toolBar;
    private ViewPager homeViewPager;
    private List<Fragment> mFragments;
    private DrawerLayout drawer;
    private ImageView userAvatar, postCross;
    private RadioGroup tabHomeGroup;
    private RadioButton tabGroupForum, tabGroupIndex;
    /**
     * While false, onCheckedChanged ignores button changes; it is false only while onPageSelected
     * checks a button.
     */
    private boolean tabGroupListener = true;
    /**
     * Built on first use in showPostWindow and reused for every later toggle.
     */
    private PopupWindow postWindow;

    /**
     * The list is created once per fragment instance and cleared before refilling, so a rebuilt
     * view does not add the two pages twice.
     */
    public IndexFragment() {
        mFragments = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_index, null);
        toolBar = view.findViewById(R.id.toolBar);
        userAvatar = view.findViewById(R.id.userAvatar);
        postCross = view.findViewById(R.id.postCross);
        tabHomeGroup = view.findViewById(R.id.tabHomeGroup);
        tabGroupIndex = view.findViewById(R.id.tabGroupIndex);
        tabGroupForum = view.findViewById(R.id.tabGroupForum);
        homeViewPager = view.findViewById(R.id.homeViewPager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer is only looked up when an activity is present, and the avatar click that
        // opens it is wired under the same check.
        if (getActivity() != null) {
            drawer = getActivity().findViewById(R.id.drawer_layout);
            userAvatar.setOnClickListener(this);
        }

        // postCross and the popup items all route through this fragment's onClick.
        postCross.setOnClickListener(this);

        //ViewPager加载fragment
        mFragments.clear();
        // Page 0 is the feed and page 1 the forum; onPageSelected and onCheckedChanged both rely
        // on this order.
        mFragments.add(new IndexDefaultFragment());
        mFragments.add(new IndexForumFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        homeViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), mFragments));
        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The flag is switched off so checking a button here does not call setCurrentItem
                // back on the pager.
                tabGroupListener = false;
                switch (position) {
                    case 0:
                        tabGroupIndex.setChecked(true);
                        // Restores the fade level that IndexDefaultFragment last stored while
                        // scrolling.
                        toolBar.getBackground().mutate().setAlpha(((MainActivity) getActivity()).indexAlpha);
                        break;
                    case 1:
                        tabGroupForum.setChecked(true);
                        toolBar.getBackground().mutate().setAlpha(255);
                        break;
                }
                tabGroupListener = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //radioButton标签组
        tabHomeGroup = getActivity().findViewById(R.id.tabHomeGroup);
        // The listener is attached to the group found through the activity, replacing the
        // reference taken in onCreateView.
        tabHomeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if (tabGroupListener) {
                    switch (i) {
                        case R.id.tabGroupIndex:
                            // Moving the pager triggers onPageSelected, which re-checks the same
                            // button with the listener off, so the cycle stops there.
                            homeViewPager.setCurrentItem(0);
                            toolBar.getBackground().mutate().setAlpha(((MainActivity) getActivity()).indexAlpha);
                            break;
                        case R.id.tabGroupForum:
                            homeViewPager.setCurrentItem(1);
                            toolBar.getBackground().mutate().setAlpha(255);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            UserProfileData profileData = ((MyApplication) getActivity().getApplication()).getUserProfile();
            // The avatar is loaded only when a profile is cached and its member uid is not "0".
            if (profileData != null && !profileData.getVariables().getMember_uid().equals("0")) {
                //显示用户头像
                if (profileData.getVariables().getSpace().get(0).getField2().isEmpty()) {
                    // The first space entry must exist; when its field2 is empty the avatar comes
                    // from the site's avatar URL built from the uid, otherwise field2 is loaded
                    // directly as the image address.
                    Picasso.with(mContext)
                            .load("http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + profileData.getVariables().getMember_uid())
                            .into(userAvatar);
                } else {
                    Picasso.with(mContext).load(profileData.getVariables().getSpace().get(0).getField2()).into(userAvatar);
                }
            }
        }
    }

    //弹出菜单-暂未启用
    private void showPopupMenu(View view) {
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        // 获取布局文件
        popupMenu.getMenuInflater().inflate(R.menu.credit_audit, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.recommend:
                        Intent intent1 = new Intent(mContext, UserFromActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.recharge:
                        Intent intent2 = new Intent(mContext, CreditActivity.class);
                        intent2.putExtra("mode", "recharge");
                        startActivity(intent2);
                        break;
                    case R.id.extract:
                        Intent intent3 = new Intent(mContext, BankActivity.class);
                        intent3.putExtra("mode", "log");
                        startActivity(intent3);
                        break;
                }
                return false;

            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }

    //发布选项弹窗
    private void showPostWindow(View v) {
        // The popup view is inflated and wired only once; later calls only show or hide the same
        // window.
        if (postWindow == null) {
            View view = View.inflate(mContext, R.layout.popup_menu_item, null);
            RelativeLayout itemBox1 = view.findViewById(R.id.itemBox1);
            RelativeLayout itemBox2 = view.findViewById(R.id.itemBox2);
            // The third entry uses the itemBox5 and itemTitle5 views, which is why onClick matches
            // R.id.itemBox5.
            RelativeLayout itemBox3 = view.findViewById(R.id.itemBox5);
            // The first two entries are set visible explicitly, while the third keeps the
            // visibility it has in the layout.
            itemBox1.setVisibility(View.VISIBLE);
            itemBox2.setVisibility(View.VISIBLE);
            itemBox1.setOnClickListener(this);
            itemBox2.setOnClickListener(this);
            itemBox3.setOnClickListener(this);

            TextView itemTitle1 = view.findViewById(R.id.itemTitle1);
            TextView itemTitle2 = view.findViewById(R.id.itemTitle2);
            TextView itemTitle3 = view.findViewById(R.id.itemTitle5);
            itemTitle1.setText("发布悬赏");
            itemTitle2.setText("发布帖子");
            itemTitle3.setText("其它选项");
            // Wrap-content size with focusable set to true.
            postWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        }
        // Each tap on the cross toggles the window: it dismisses the window if it is showing and
        // opens it otherwise.
        if (postWindow.isShowing()) {
            postWindow.dismiss();
        } else {
            int xOff = 0;
            //弹窗向上偏移4dp
            int margin = Function.dpToPx(mContext, 4);
            // Drops below the anchor view with a negative y offset, so the window overlaps it by 4
            // dp.
            postWindow.showAsDropDown(v, xOff, -margin);
        }
    }

    @Override
    public void onClick(View view) {
        // The popup item cases can only fire after showPostWindow has built postWindow, so
        // dismissing it there never meets a null window.
        switch (view.getId()) {
            case R.id.userAvatar: {
                drawer.openDrawer(Gravity.START);
                break;
            }
            case R.id.postCross: {
                showPostWindow(view);
                break;
            }
            case R.id.itemBox1: {
                // Opens the post-type screen and then closes the popup.
                Intent pushIntent = new Intent(mContext, PostTypeActivity.class);
                startActivity(pushIntent);
                postWindow.dismiss();
                break;
            }
            case R.id.itemBox2: {
                Toast.makeText(mContext, "请进入论坛版块发帖", Toast.LENGTH_SHORT).show();
                postWindow.dismiss();
                break;
            }
            case R.id.itemBox5: {
                Toast.makeText(mContext, "其它选项", Toast.LENGTH_SHORT).show();
                postWindow.dismiss();
                break;
            }
        }

    }
}
