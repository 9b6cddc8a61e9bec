/*
 * Shows a swipeable set of red-packet pages plus an invite-code box for linking a referrer.
 * onCreate wires the views, hides the invite box and group link, and calls getData, which fetches
 * a user flag object. Once that parses, the hidden views appear, initView fills the invite box
 * from the object and setAdapter builds the pager from it. The userFlag field is shared by the
 * adapter, initView and the click handler, and a successful invite submission edits it in place
 * and refreshes the box. Swipes and the arrow buttons both move currentPosition, which tracks the
 * page shown.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.UserPacketAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.base.RotationPageTransformer;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserFlagData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class UserPacketActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Arrow container; set visible only after the flag data parses.
     */
    private RelativeLayout leftAndRight;
    private LinearLayout masterBox;
    private EditText code;
    private TextView btnMaster, joinQQGroup;

    private ViewPager packetPager;
    /**
     * Index of the page shown, kept in step by onPageSelected and by the arrow buttons; starts at
     * 0 to match the pager's first page.
     */
    private int currentPosition = 0;
    /**
     * Null until a response parses; while null, the confirm button falls through to opening the
     * contact screen.
     */
    private UserFlagData userFlag; //用户状态数据
    private UserPacketAdapter userPacketAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_packet);

        //沉浸式状态栏
        Function.setStatusBarColor(this, "FULLSCREEN");

        //返回
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        //左右切换
        ImageView toLeft = (ImageView) findViewById(R.id.toLeft), toRight = (ImageView) findViewById(R.id.toRight);
        toLeft.setOnClickListener(this);
        toRight.setOnClickListener(this);
        leftAndRight = (RelativeLayout) findViewById(R.id.leftAndRight);
        //关联邀请码
        masterBox = (LinearLayout) findViewById(R.id.masterBox);
        code = (EditText) findViewById(R.id.code);
        btnMaster = (TextView) findViewById(R.id.btnMaster);
        btnMaster.setOnClickListener(this);
        joinQQGroup = (TextView) findViewById(R.id.joinQQGroup);
        joinQQGroup.setOnClickListener(this);

        //红包页面
        packetPager = (ViewPager) findViewById(R.id.packetPager);
        //旋转动画
        packetPager.setPageTransformer(true, new RotationPageTransformer(18, 0.9f));
        // Keeps up to two pages on each side of the current one built, so nearby pages are not
        // recreated on every swipe.
        packetPager.setOffscreenPageLimit(2);
        packetPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records swipes so the arrow buttons step from the page actually shown rather
                // than a stale index.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //默认隐藏邀请码布局
        masterBox.setVisibility(View.GONE);
        joinQQGroup.setVisibility(View.GONE);

        //获取领红包数据
        getData(0);
    }

    /**
     * position is the page to reopen after the adapter is rebuilt; 0 leaves the pager on its first
     * page.
     */
    public void getData(final int position) {
        Request request = new Request.Builder()
            .url("https://m.demo.example/plugin.php?id=yz_user:index&ac=new&mobile=2")
            .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                // On failure only the toast appears; hidden views stay hidden and userFlag keeps
                // its previous value.
                Toast.makeText(UserPacketActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                //解析数据
                userFlag = JSON.parseObject(json, UserFlagData.class);
                // A null parse result leaves the screen unchanged.
                if (userFlag != null) {
                    //显示界面
                    leftAndRight.setVisibility(View.VISIBLE);
                    masterBox.setVisibility(View.VISIBLE);
                    joinQQGroup.setVisibility(View.VISIBLE);
                    //初始化邀请码
                    initView();
                    //适配ViewPager
                    setAdapter(position);
                }
            }
        });
    }

    //初始化状态
    private void initView() {
        if (userFlag != null) {
            // When true, the user may still enter a code, so the field stays editable and the
            // button submits. Otherwise the field is locked and shows the referrer, or "none" when
            // master is "0", and the button opens the contact screen (see onClick).
            if (userFlag.getCode()) { //可以关联邀请码
                code.setEnabled(true);
                btnMaster.setText("确 认");
            } else {
                code.setEnabled(false);
                if (userFlag.getMaster().equals("0")) //未关联邀请码
                    code.setText("推荐人: 无");
                else //已关联邀请码
                    code.setText("推荐人: " + userFlag.getMaster());
                btnMaster.setText("联 系");
            }
        }
    }

    //设置适配器
    private void setAdapter(int position) {
        // A new adapter is built on each load, so fresh flag data replaces any earlier pages.
        userPacketAdapter = new UserPacketAdapter(this, userFlag);
        packetPager.setAdapter(userPacketAdapter);
        // Position 0 is skipped because a new adapter already starts on its first page.
        if (position != 0)
            packetPager.setCurrentItem(position);
    }

    //关联邀请码
    private void setInviteCode() {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        // A uid of "0" counts as logged out, the same as a missing profile; both go to loginVerify
        // instead of sending the code.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            FormBody body = new FormBody.Builder()
                .add("code", code.getText().toString())
                .build();
            Request request = new Request.Builder()
                .url("https://m.demo.example/plugin.php?id=yz_user:index&ac=code&mobile=2")
                .post(body)
                .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(UserPacketActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    //解析数据
                    MessageBean message = JSON.parseObject(json, MessageBean.class);
                    if (message != null) {
                        // "login" means the server saw no session, so the user is sent to log in
                        // and no toast is shown.
                        if (message.getMessageval().equals("login")) { //未登录
                            Function.login(UserPacketActivity.this);
                        } else { //已登录
                            // On "success", the local flag is switched to locked with the typed
                            // code as master, so initView locks the field and shows "推荐人: <code>"
                            // without refetching. Every other non-"login" result only shows the
                            // server's text in the centered toast below.
                            if (message.getMessageval().equals("success")) //成功
                                if (userFlag != null) {
                                    userFlag.setCode(false);
                                    userFlag.setMaster(code.getText().toString());
                                    initView();
                                }
                            //显示信息
                            Toast toast = Toast.makeText(UserPacketActivity.this, message.getMessagestr(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            });
        } else {
            Function.loginVerify(UserPacketActivity.this);
        }
    }

    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack: //返回
                finish();
                break;
            case R.id.toLeft: //上一个红包
                // At page 0 the left arrow only shows a toast; otherwise it steps back one page,
                // e.g. from 2 to 1.
                if (currentPosition > 0) {
                    currentPosition--;
                    packetPager.setCurrentItem(currentPosition);
                } else {
                    Toast.makeText(this, "已到第一个红包", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.toRight: //下一个红包
                // The right arrow stops once currentPosition reaches 5, the sixth page: from 4 it
                // moves to 5, and from 5 it only shows a toast.
                if (currentPosition < 5) {
                    currentPosition++;
                    packetPager.setCurrentItem(currentPosition);
                } else {
                    Toast.makeText(this, "已到最后一个红包", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnMaster: //关联邀请码
                // Submits only while the flag allows linking. When linking is closed or no data
                // has loaded, the same button opens ContactActivity, matching its "联 系" label.
                if (userFlag != null && userFlag.getCode()) {
                    //移除错误提示
                    code.setError(null);
                    // Only emptiness is checked; the text is sent exactly as typed.
                    if (code.getText().toString().isEmpty()) { //邀请码为空
                        //显示错误提示
                        code.setError("邀请码不能为空");
                        //获取焦点
                        code.requestFocus();
                    } else { //邀请码不为空
                        setInviteCode();
                    }
                } else {
                    startActivity(new Intent(UserPacketActivity.this, ContactActivity.class));
                }
                break;
            case R.id.joinQQGroup: //加入QQ群
                UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
                // Same logged-in test as setInviteCode: a profile must exist and its uid must not
                // be "0".
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0"))
                    startActivity(new Intent(UserPacketActivity.this, ContactActivity.class));
                else
                    Function.loginVerify(UserPacketActivity.this);
                break;
        }
    }

}
