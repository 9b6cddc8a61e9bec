/*
 * Shows VIP tiers as a swipeable ViewPager of headers, with a text panel listing the privileges of
 * the selected tier. One request loads UserVipData, and on success the hidden arrow row and panel
 * are shown, the adapter is built and the panel is filled for currentPosition. Swiping or tapping
 * the arrows changes the pager item, and onPageSelected keeps currentPosition in step and
 * refreshes the panel. The start page passed to getVipData can be 0, which means jump to the page
 * for the user's own level.
 */
package com.telsalia.contacts.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.UserVipAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.RotationPageTransformer;
import com.telsalia.contacts.data.UserVipData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 【VIP会员特权】模块
 */
public class UserVipActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Index of the page whose privileges are shown; the page listener, the arrow buttons and the
     * post-load refresh all share it.
     */
    private int currentPosition = 0;

    private UserVipData userVipData;
    private UserVipAdapter userVipAdapter;

    private RelativeLayout leftAndRight;
    private LinearLayout listBox;
    private TextView item1, item2, item3, item4, item5, item6, item7;
    private ViewPager vipPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);
        Function.setStatusBarColor(this, "#eb5b41");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#eb5b41");
        toolbar.setTitle("VIP会员特权");

        ImageView toLeft = findViewById(R.id.toLeft);
        ImageView toRight = findViewById(R.id.toRight);
        toLeft.setOnClickListener(this);
        toRight.setOnClickListener(this);

        leftAndRight = findViewById(R.id.leftAndRight);
        listBox = findViewById(R.id.listBox);
        // The panel stays hidden until VIP data arrives, because setVipStatus reads userVipData.
        listBox.setVisibility(View.GONE);

        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        item3 = findViewById(R.id.item3);
        item4 = findViewById(R.id.item4);
        item5 = findViewById(R.id.item5);
        item6 = findViewById(R.id.item6);
        item7 = findViewById(R.id.item7);

        vipPager = findViewById(R.id.vipPager);
        // Passes 10 and 0.95f to the custom transformer; the true flag makes ViewPager draw its
        // pages from last to first.
        RotationPageTransformer rotationPageTransformer = new RotationPageTransformer(10, 0.95f);
        vipPager.setPageTransformer(true, rotationPageTransformer);
        // Keeps two pages on each side of the current one attached, so neighbouring headers stay
        // laid out while they are transformed.
        vipPager.setOffscreenPageLimit(2);
        vipPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // The new page is recorded before the refresh, so the arrow buttons step from the
                // page the user swiped to.
                currentPosition = position;
                setVipStatus(currentPosition);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        getVipData(0);
    }


    /**
     * 获取VIP数据并初始化 ViewPager
     * @param vipPosition vip模块位置
     */
    public void getVipData(final int vipPosition) {
        ApiUtils.onRequest(new Request.Builder().url("http://m.contacts-app.example/plugin.php?id=yz_user:index&ac=info&mobile=2").build(), new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(UserVipActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                userVipData = JSON.parseObject(response, UserVipData.class);
                // When parsing yields null, the arrows and panel stay hidden and no adapter is
                // set.
                if (userVipData != null) {
                    leftAndRight.setVisibility(View.VISIBLE);
                    listBox.setVisibility(View.VISIBLE);
                    setAdapter(vipPosition);
                    // Reads currentPosition, which onPageSelected updates when setAdapter moves
                    // the pager, so the panel matches the page on screen.
                    setVipStatus(currentPosition);
                }
            }
        });
    }

    /**
     * 设置VIP会员头适配器
     * @param vipPosition vip模块位置
     */
    private void setAdapter(int vipPosition) {
        userVipAdapter = new UserVipAdapter(this, userVipData);
        vipPager.setAdapter(userVipAdapter);
        if (vipPosition == 0) {
            // Only a member whose flag carries a level gets a jump; isVip is compared with "1" and
            // so must be non-null.
            if (userVipData.getIsVip().equals("1") && userVipData.getFlag() != null && userVipData.getFlag().getVipLevel() != null) {
                int vipPages = userVipData.getVipLevel().size() - 1;
                int vipLevel = Integer.valueOf(userVipData.getFlag().getVipLevel());
                // Pages run opposite to level numbers. With four levels vipPages is 3, so level 1
                // maps to page 2 and level 3 maps to page 0, which is already current and needs no
                // move.
                int position = Math.abs(vipPages - vipLevel);
                if (position != 0) {
                    vipPager.setCurrentItem(position);
                }
            }
        } else {
            vipPager.setCurrentItem(vipPosition);
        }
    }

    /**
     * 设置不同VIP的特权
     * @param position 当前VIP头像专题
     */
    private void setVipStatus(int position) {
        if (userVipData.getVipLevel() != null) {
            item1.setText(Html.fromHtml("发布任务：服务费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxPost() + "%</font>"));
            // Top-fee values "0" and "10" both show as no discount; any other value is shown as a
            // 折 figure.
            if (userVipData.getVipLevel().get(position).getTaxTop().equals("0") || userVipData.getVipLevel().get(position).getTaxTop().equals("10")) {
                item2.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>无折扣</font>"));
            } else {
                item2.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxTop() + "折</font>"));
            }
            item3.setText(Html.fromHtml("充值可提：手续费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxRecharge() + "%</font>"));
            item4.setText(Html.fromHtml("赚钱秒到：手续费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxExtract() + "%</font>"));

            // A day value of "0" hides both the cashback and review lines, "30" shows only
            // cashback, and any other value shows both.
            if (userVipData.getVipLevel().get(position).getDay().equals("0")) {
                item5.setVisibility(View.GONE);
                item6.setVisibility(View.GONE);
            } else {
                String line1 = "任务返现：每日完成1元，<font color='#ff5941'>返现" + userVipData.getVipLevel().get(position).getTaxReward() + "元</font>";
                item5.setVisibility(View.VISIBLE);
                item5.setText(Html.fromHtml(line1));

                if (userVipData.getVipLevel().get(position).getDay().equals("30")) {
                    item6.setVisibility(View.GONE);
                } else {
                    item6.setVisibility(View.VISIBLE);
                    item6.setText(Html.fromHtml("先发后审：发布任务，<font color='#ff5941'>先上线后审核</font>"));
                }
            }
        }
        // Set on every call, whether or not level data exists.
        item7.setText("更多特权：敬请期待！");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.toLeft:
                // The pre-decrement updates currentPosition before the pager moves; at page 0 a
                // centred toast is shown instead.
                if (currentPosition > 0) {
                    vipPager.setCurrentItem(--currentPosition);
                } else {
                    Toast toast = Toast.makeText(this, "已到首页", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.toRight:
                // The upper bound comes from the adapter's page count, and with no adapter loaded
                // the last-page toast is shown.
                if (userVipAdapter != null && currentPosition < userVipAdapter.getCount() - 1) {
                    vipPager.setCurrentItem(++currentPosition);
                } else {
                    Toast toast = Toast.makeText(this, "已到尾页", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
        }
    }
}
