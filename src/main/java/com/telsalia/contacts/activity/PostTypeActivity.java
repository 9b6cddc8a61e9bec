/*
 * Presents a screen of post-type buttons and sends each tap to another screen. Category buttons
 * open PostTaskBaseActivity with a taskType label. Special buttons open PostOrderActivity or
 * BrowsePostActivity, or show a "not open yet" toast. The toolbar menu opens rule pages in
 * WebBrowserActivity. The activity is the click listener for every button, so onClick tells them
 * apart by view id. Rule links are built by appending a path from the application-wide CommonData
 * to a fixed host, and a toast is shown instead when CommonData is absent. A popup built on first
 * use offers a second set of rule links through the same onClick.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.browse.BrowsePostActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.view.CommonToolbar;

import java.util.Arrays;
import java.util.List;

public class PostTypeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Popup of rule links. It stays null until showMoreWindow first runs, then the same window is
     * reused for every later toggle.
     */
    private PopupWindow moreWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_type);

        Function.setStatusBarColor(this, "FULLSCREEN");

        // 获取全局变量
        MyApplication app = (MyApplication) getApplication();
        // Read once here and captured by the menu listener, so if the application later replaces
        // its CommonData object, the toolbar menu keeps using this one. It may be null, which the
        // listener checks before use.
        CommonData commonData = app.getCommonData();
        // Order matters: the listener maps menu index 0 to 3 onto the post, order, credit and
        // report rule URLs and uses the same index to pick the page title, so reordering this list
        // must be matched in the switch below.
        final List<String> menuTitles = Arrays.asList("发布规则", "排序规则", "算力规则", "举报规则");

        final CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#22000000");
        toolbar.setTitle("选择发布类型");


        // 右按钮弹出菜单
        toolbar.setMenu(menuTitles);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int index) {
                if (commonData != null) {
                    String url;
                    // Index 3, and any index past it, falls through to the report rule.
                    switch (index) {
                        case 0: url = commonData.getRuleUrl().getRulePost(); break;
                        case 1: url = commonData.getRuleUrl().getRuleOrder(); break;
                        case 2: url = commonData.getRuleUrl().getRuleCredit(); break;
                        default: url = commonData.getRuleUrl().getRuleReport();
                    }
                    Intent intent = new Intent(PostTypeActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", menuTitles.get(index));
                    intent.putExtra("url", "http://www.taskapp.example/" + url);
                    startActivity(intent);
                } else {
                    Toast.makeText(PostTypeActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 分类发布
        TextView postRegDown = (TextView) findViewById(R.id.regDown);
        TextView postVerify = (TextView) findViewById(R.id.verify);
        TextView postBusiness = (TextView) findViewById(R.id.business);
        TextView postDeposit = (TextView) findViewById(R.id.deposit);

        // Every button shares this activity as its listener; onClick treats any id it does not
        // match explicitly as a category post.
        postRegDown.setOnClickListener(this);
        postVerify.setOnClickListener(this);
        postBusiness.setOnClickListener(this);
        postDeposit.setOnClickListener(this);

        TextView postShare = (TextView) findViewById(R.id.share);
        TextView postFollow = (TextView) findViewById(R.id.follow);
        TextView postCollect = (TextView) findViewById(R.id.collect);
        TextView postOther = (TextView) findViewById(R.id.other);

        postShare.setOnClickListener(this);
        postFollow.setOnClickListener(this);
        postCollect.setOnClickListener(this);
        postOther.setOnClickListener(this);


        // 特殊发布
        TextView postOrder = (TextView) findViewById(R.id.order);
        TextView postBrowse = (TextView) findViewById(R.id.browse);
        TextView postFriend = (TextView) findViewById(R.id.friend);
        TextView postInto = (TextView) findViewById(R.id.into);

        postOrder.setOnClickListener(this);
        postBrowse.setOnClickListener(this);
        postFriend.setOnClickListener(this);
        postInto.setOnClickListener(this);
    }


    private void showMoreWindow(View view) {
        // Built only on the first call; later calls reuse the same window, its view and its
        // listeners.
        if (moreWindow == null) {
            View popupView = View.inflate(this, R.layout.popup_menu_item, null);

            RelativeLayout itemBox1 = (RelativeLayout) popupView.findViewById(R.id.itemBox1);
            RelativeLayout itemBox2 = (RelativeLayout) popupView.findViewById(R.id.itemBox2);
            RelativeLayout itemBox3 = (RelativeLayout) popupView.findViewById(R.id.itemBox3);
            RelativeLayout itemBox5 = (RelativeLayout) popupView.findViewById(R.id.itemBox5);

            // Only rows 1, 2, 3 and 5 get a title and a click handler; the third row is made
            // visible explicitly here.
            itemBox3.setVisibility(View.VISIBLE);

            // Row clicks go to onClick, which maps each row id to a rule URL and a page title.
            itemBox1.setOnClickListener(this);
            itemBox2.setOnClickListener(this);
            itemBox3.setOnClickListener(this);
            itemBox5.setOnClickListener(this);

            TextView itemTitle1 = (TextView) popupView.findViewById(R.id.itemTitle1);
            TextView itemTitle2 = (TextView) popupView.findViewById(R.id.itemTitle2);
            TextView itemTitle3 = (TextView) popupView.findViewById(R.id.itemTitle3);
            TextView itemTitle5 = (TextView) popupView.findViewById(R.id.itemTitle5);

            itemTitle1.setText("发布规则");
            itemTitle2.setText("接单规则");
            itemTitle3.setText("信誉规则");
            itemTitle5.setText("举报规则");

            // Passing true as the last argument makes the popup focusable, so it takes input focus
            // while it is shown.
            moreWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // Acts as a toggle: a second tap on the anchor closes the open popup instead of showing it
        // again.
        if (moreWindow.isShowing()) {
            moreWindow.dismiss();
        } else {
            // The negative y offset raises the popup by 14dp, so it overlaps the bottom edge of
            // the anchor rather than hanging fully below it.
            int yoff = Function.dpToPx(this, 14f);
            moreWindow.showAsDropDown(view, 0, -yoff);
        }
    }


    @Override
    public void onClick(View v) {
        /**
         *  接单赚钱
         */
        if (v.getId() == R.id.order) {
            Intent intent = new Intent(this, PostOrderActivity.class);
            startActivity(intent);
        }

        /**
         *  流量浏览
         */
        else if (v.getId() == R.id.browse) {
            Intent intent = new Intent(this, BrowsePostActivity.class);
            intent.putExtra("open", "browse");
            startActivity(intent);
        }

        /**
         *  朋友互助
         */
        else if (v.getId() == R.id.friend) {
            Toast.makeText(this, "暂未开放", Toast.LENGTH_SHORT).show();
        }

        /**
         *  返回键
         */
        else if (v.getId() == R.id.goBack) {
            finish();
        }

        /**
         *  弹出菜单
         */
        else if (v.getId() == R.id.titleLog) {
            showMoreWindow(v);
        }

        /**
         *  点击弹出菜单 发布规则、接单规则、信誉规则、举报规则
         */
        else if (v.getId() == R.id.itemBox1 || v.getId() == R.id.itemBox2 || v.getId() == R.id.itemBox3 || v.getId() == R.id.itemBox5) {
            // Unlike the toolbar menu, this path re-reads CommonData on every click, so it sees
            // the application's current value.
            MyApplication app = (MyApplication) getApplication();
            CommonData commonData = app.getCommonData();

            if (commonData != null) {
                String url = "";
                String title = "";

                // The enclosing condition already limits the id to these four rows, so the default
                // branch is not reached from here.
                switch (v.getId()) {
                    case R.id.itemBox1: {
                        url = commonData.getRuleUrl().getRulePost();
                        title = "发布规则";
                        break;
                    }

                    case R.id.itemBox2: {
                        url = commonData.getRuleUrl().getRuleJoin();
                        title = "接单规则";
                        break;
                    }

                    case R.id.itemBox3: {
                        url = commonData.getRuleUrl().getRuleCredit();
                        title = "信誉规则";
                        break;
                    }

                    case R.id.itemBox5: {
                        url = commonData.getRuleUrl().getRuleReport();
                        title = "举报规则";
                        break;
                    }

                    default: {
                        url = "";
                        title = "其 它";
                    }
                }

                Log.d("tag", "onClick: url" + url);
                Intent intent = new Intent(this, WebBrowserActivity.class);
                intent.putExtra("type", "default");
                intent.putExtra("title", title);
                intent.putExtra("url", "http://www.taskapp.example/" + url);
                startActivity(intent);
            } else {
                Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         *  分类发布
         *  (注册下载、认证绑卡、电商相关、担保任务、转发分享、粉丝关注、投票采集、其它类型、推广引流)
         */
        else {
            // Ids that match none of the nine cases still start PostTaskBaseActivity, but without
            // a taskType extra.
            Intent intent = new Intent(this, PostTaskBaseActivity.class);
            switch (v.getId()) {
                case R.id.regDown: { intent.putExtra("taskType", "注册下载"); break; }
                case R.id.verify: { intent.putExtra("taskType", "认证绑卡"); break; }
                case R.id.business: { intent.putExtra("taskType", "电商相关"); break; }
                case R.id.deposit: { intent.putExtra("taskType", "担保任务"); break; }
                case R.id.share: { intent.putExtra("taskType", "转发分享"); break; }
                case R.id.follow: { intent.putExtra("taskType", "粉丝关注"); break; }
                case R.id.collect: { intent.putExtra("taskType", "投票采集"); break; }
                case R.id.other: { intent.putExtra("taskType", "其它类型"); break; }
                case R.id.into: { intent.putExtra("taskType", "推广引流"); break; }
            }
            startActivity(intent);
        }
    }

}
