/*
 * Hosts the home screen's two pages, a default feed and a forum list, in a ViewPager driven by a
 * RadioGroup of tabs, along with a post popup and an avatar that opens the activity's navigation
 * drawer. Views are bound in onCreateView and wired in onActivityCreated, so onActivityCreated
 * needs those fields to be set first. The pager and the tab group keep each other in sync through
 * the shared tabGroupListener flag. Both also set the toolbar's background alpha, taking the feed
 * page's value from MainActivity.indexAlpha, which HomeFragmentDefault updates while its list
 * scrolls. One onClick handles the avatar, the post button and every item in the post popup.
 */
package com.telsalia.contacts.activity.main;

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
import com.telsalia.contacts.activity.PostTypeActivity;
import com.telsalia.contacts.activity.UserFromActivity;
import com.telsalia.contacts.activity.bank.BankActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private DrawerLayout drawer;
    private RadioGroup tabHomeGroup;
    private RadioButton tabGroupIndex;
    private RadioButton tabGroupForum;
    private ImageView userAvatar;
    private ViewPager homeViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private ImageView postCross;
    private LinearLayout toolBar;
    /**
     * Built on the first showPostWindow call and reused after that; it is null until then.
     */
    private PopupWindow postWindow;
    /**
     * Cleared while onPageSelected checks a tab, so the resulting onCheckedChanged call does not
     * call setCurrentItem again and bounce between the pager and the tab group.
     */
    private boolean tabGroupListener = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_home, null);
        toolBar = view.findViewById(R.id.toolbar);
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
        // Avatar and drawer wiring need the host activity. Without it the avatar gets no click
        // listener, which is why the userAvatar case in onClick can use drawer without checking
        // it.
        if (getActivity() != null) {
            CommonData commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
            // The avatar URL is only loaded when the app holds CommonData with a uid; otherwise
            // the layout's own image stays. Picasso shows empty_avatar while the image loads.
            if (commonData != null) {
                if (commonData.getUid() != null) {
                    Picasso.with(mContext)
                            .load("http://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + commonData.getUid())
                            .placeholder(R.drawable.empty_avatar)
                            .into(userAvatar);
                }
            }
            drawer = getActivity().findViewById(R.id.drawer_layout);
            userAvatar.setOnClickListener(this);
        }
        postCross.setOnClickListener(this);
        // Clearing first keeps the list at exactly two pages if onActivityCreated runs again for
        // this instance. Index 0 is the default feed and index 1 the forum, matching the positions
        // used by both listeners below.
        mFragments.clear();
        mFragments.add(new HomeFragmentDefault());
        mFragments.add(new HomeFragmentForum());
        homeViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), mFragments));
        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio button fires the group's listener, so the flag is dropped
                // around setChecked and that listener ignores the change. Page 0 restores the
                // alpha the feed's scrolling last left in MainActivity.indexAlpha, and page 1
                // forces an opaque toolbar (255).
                tabGroupListener = false;
                switch (position) {
                    case 0:
                        tabGroupIndex.setChecked(true);
                        // mutate() gives the toolbar its own drawable state, so the alpha change
                        // does not spread to other views that share the same background.
                        toolBar.getBackground().mutate().setAlpha(((MainActivity) getActivity()).indexAlpha);
                        break;
                    case 1:
                        tabGroupForum.setChecked(true);
                        toolBar.getBackground().mutate().setAlpha(255);
                        break;
                    default:
                        break;
                }
                tabGroupListener = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The group is looked up again through the activity, replacing the reference found in this
        // fragment's own view.
        tabHomeGroup = getActivity().findViewById(R.id.tabHomeGroup);
        tabHomeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Only user taps act here. When the flag is false, the change came from
                // onPageSelected and the pager is already on the right page.
                if (tabGroupListener) {
                    switch (checkedId) {
                        case R.id.tabGroupIndex:
                            homeViewPager.setCurrentItem(0);
                            toolBar.getBackground().mutate().setAlpha(((MainActivity) getActivity()).indexAlpha);
                            break;
                        case R.id.tabGroupForum:
                            homeViewPager.setCurrentItem(1);
                            toolBar.getBackground().mutate().setAlpha(255);
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    /**
     * Opens the credit_audit menu anchored on view. Each item starts its own activity, and the
     * recharge and extract items pass a different "mode" extra.
     */
    private void showPopupMenu(View view) {
        PopupMenu menu = new PopupMenu(mContext, view);
        menu.getMenuInflater().inflate(R.menu.credit_audit, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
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
                        intent3.putExtra("mode", "mine");
                        startActivity(intent3);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        menu.show();
    }

    /**
     * Toggles the post popup. The first call builds it with three items whose clicks go to
     * onClick, and later calls dismiss it if it is showing or show it again if not. The window is
     * created focusable, so it takes touches until it is dismissed.
     */
    private void showPostWindow(View view) {
        if (postWindow == null) {
            View contentView = View.inflate(mContext, R.layout.popup_menu_item, null);
            RelativeLayout itemBox1 = contentView.findViewById(R.id.itemBox1);
            RelativeLayout itemBox2 = contentView.findViewById(R.id.itemBox2);
            RelativeLayout itemBox5 = contentView.findViewById(R.id.itemBox5);
            itemBox1.setVisibility(View.VISIBLE);
            itemBox2.setVisibility(View.VISIBLE);
            itemBox1.setOnClickListener(this);
            itemBox2.setOnClickListener(this);
            itemBox5.setOnClickListener(this);
            TextView itemTitle1 = contentView.findViewById(R.id.itemTitle1);
            TextView itemTitle2 = contentView.findViewById(R.id.itemTitle2);
            TextView itemTitle5 = contentView.findViewById(R.id.itemTitle5);
            itemTitle1.setText("发布悬赏");
            itemTitle2.setText("发布帖子");
            itemTitle5.setText("其它选项");
            postWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        if (postWindow.isShowing()) {
            postWindow.dismiss();
        } else {
            // The popup drops below the anchor, shifted up by the pixel value Function.dpToPx
            // returns for 4, so it slightly overlaps the post button.
            int marginTop = Function.dpToPx(mContext, 4);
            postWindow.showAsDropDown(view, 0, -marginTop);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.postCross:
                showPostWindow(v);
                break;
            // These item views exist only inside postWindow's content view, so postWindow is
            // non-null whenever these cases run. Each case closes the popup after acting.
            case R.id.itemBox1:
                startActivity(new Intent(mContext, PostTypeActivity.class));
                postWindow.dismiss();
                break;
            case R.id.itemBox2:
                Toast.makeText(mContext, "请进入论坛版块发帖", Toast.LENGTH_SHORT).show();
                postWindow.dismiss();
                break;
            case R.id.itemBox5:
                Toast.makeText(mContext, "其它选项", Toast.LENGTH_SHORT).show();
                postWindow.dismiss();
                break;
            case R.id.userAvatar:
                drawer.openDrawer(Gravity.START);
                break;
            default:
                break;
        }
    }

}
