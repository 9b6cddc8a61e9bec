package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AdminReportActivity;
import com.telsalia.contacts.activity.AdminTaskActivity;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.BankActivity;
import com.telsalia.contacts.activity.BrowseListActivity;
import com.telsalia.contacts.activity.ChatListActivity;
import com.telsalia.contacts.activity.DarkRoomActivity;
import com.telsalia.contacts.activity.FollowActivity;
import com.telsalia.contacts.activity.ForumDisplayActivity;
import com.telsalia.contacts.activity.ManageRefreshActivity;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.MinerActivity;
import com.telsalia.contacts.activity.TaskCloseActivity;
import com.telsalia.contacts.activity.TaskMineActivity;
import com.telsalia.contacts.activity.TaskReportActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.UserVipActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.IMUtils;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 我的 fragment
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private CommonData commonData;
    private UserProfileData userProfile;
    private int userMsgCount = 0;
    private int sysMsgCount = 0;

    private DrawerLayout drawer;

    private LinearLayout userInfo;
    private LinearLayout vipBox;
    private LinearLayout manage;
    private LinearLayout refresh;
    private LinearLayout myTask;
    private LinearLayout report;
    private LinearLayout advise;
    private LinearLayout darkRoom;
    private LinearLayout msgBox;
    private LinearLayout adminClose;
    private LinearLayout adminBank;
    private LinearLayout adminTask;
    private LinearLayout adminReport;
    private LinearLayout adminBox;

    private SwipeRefreshView swipeRefresh;

    private ImageView userAvatar;
    private ImageView vipFlag;
    private ImageView miner;
    private ImageView setting;

    private TextView username;
    private TextView uid;
    private TextView assets;
    private TextView shop;
    private TextView follow;
    private TextView browse;
    private TextView message;
    private TextView reportCount;
    private TextView warningMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getActivity();

        View rootView = View.inflate(getActivity(), R.layout.fragment_home, null);

        userInfo = (LinearLayout) rootView.findViewById(R.id.userInfo);
        vipBox = (LinearLayout) rootView.findViewById(R.id.vipBox);
        userAvatar = (ImageView) rootView.findViewById(R.id.userAvatar);
        vipFlag = (ImageView) rootView.findViewById(R.id.vipFlag);
        miner = (ImageView) rootView.findViewById(R.id.miner);
        username = (TextView) rootView.findViewById(R.id.username);
        uid = (TextView) rootView.findViewById(R.id.uid);
        assets = (TextView) rootView.findViewById(R.id.assets);
        shop = (TextView) rootView.findViewById(R.id.shop);
        follow = (TextView) rootView.findViewById(R.id.follow);
        browse = (TextView) rootView.findViewById(R.id.browse);
        manage = (LinearLayout) rootView.findViewById(R.id.manage);
        refresh = (LinearLayout) rootView.findViewById(R.id.refresh);
        myTask = (LinearLayout) rootView.findViewById(R.id.myTask);
        report = (LinearLayout) rootView.findViewById(R.id.report);
        advise = (LinearLayout) rootView.findViewById(R.id.advise);
        darkRoom = (LinearLayout) rootView.findViewById(R.id.darkRoom);

        adminBox = (LinearLayout) rootView.findViewById(R.id.adminBox);
        adminBank = (LinearLayout) rootView.findViewById(R.id.adminBank);
        adminTask = (LinearLayout) rootView.findViewById(R.id.adminTask);
        adminClose = (LinearLayout) rootView.findViewById(R.id.adminClose);
        adminReport = (LinearLayout) rootView.findViewById(R.id.adminReport);

        setting = (ImageView) rootView.findViewById(R.id.setting);
        msgBox = (LinearLayout) rootView.findViewById(R.id.msgBox);
        message = (TextView) rootView.findViewById(R.id.message);
        reportCount = (TextView) rootView.findViewById(R.id.reportCount);
        warningMessage = (TextView) rootView.findViewById(R.id.warningMessage);
        swipeRefresh = (SwipeRefreshView) rootView.findViewById(R.id.swipeRefresh);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            userAvatar.setOnClickListener(this);
        }

        userInfo.setOnClickListener(this);
        vipBox.setOnClickListener(this);
        miner.setOnClickListener(this);
        assets.setOnClickListener(this);
        shop.setOnClickListener(this);
        follow.setOnClickListener(this);
        browse.setOnClickListener(this);
        manage.setOnClickListener(this);
        myTask.setOnClickListener(this);
        refresh.setOnClickListener(this);
        report.setOnClickListener(this);
        advise.setOnClickListener(this);
        darkRoom.setOnClickListener(this);

        adminBank.setOnClickListener(this);
        adminTask.setOnClickListener(this);
        adminClose.setOnClickListener(this);
        adminReport.setOnClickListener(this);

        setting.setOnClickListener(this);
        msgBox.setOnClickListener(this);
        warningMessage.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);

                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    // 刷新未读消息数
                    userMsgCount = NIMClient.getService(
                            MsgService.class).getTotalUnreadCount();
                    // 刷新系统消息数
                    sysMsgCount = NIMClient.getService(
                            SystemMessageService.class).querySystemMessageUnreadCountBlock();

                    if (userMsgCount + sysMsgCount > 0) {
                        message.setText(Html.fromHtml("消息大厅" +
                                "<font color='#ffff00'> [ " + (userMsgCount + sysMsgCount)
                                + " ]</font>"));
                    } else {
                        message.setText("消息大厅");
                    }
                }
                if (userProfile != null && !userProfile.getVariables().
                        getMember_uid().equals("0") && userProfile.getVariables().
                        getGroupid().equals("1")) {
                    getMessageCount();
                }
            }
        });
        swipeRefresh.setProgressViewOffset(false,100,300);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            userProfile = ((MyApplication)
                    getActivity().getApplication()).getUserProfile();
        }

        if (userProfile != null && !userProfile.getVariables().
                getMember_uid().equals("0")) {
            afterLogin();
            if (userProfile.getVariables().getGroupid().equals("1")) {
                adminBox.setVisibility(View.VISIBLE);
                warningMessage.setVisibility(View.VISIBLE);
                getMessageCount();
            } else {
                adminBox.setVisibility(View.GONE);
                warningMessage.setVisibility(View.GONE);
            }
            getReportCount();
        } else {
            adminBox.setVisibility(View.GONE);
            warningMessage.setVisibility(View.GONE);
        }

        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            // 刷新未读消息数
            userMsgCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            // 刷新系统消息数
            sysMsgCount = NIMClient.getService(
                    SystemMessageService.class).querySystemMessageUnreadCountBlock();

            if (userMsgCount + sysMsgCount > 0) {
                message.setText(Html.fromHtml("消息大厅" +
                        "<font color='#ffff00'> [ " + (userMsgCount + sysMsgCount)
                        + " ]</font>"));
            }
        }
    }

    /**
     * 获取举报维权数量
     */
    private void getReportCount() {
        String tokenUrl = "http://m.taskhub.example/plugin.php?id=yz_task" +
                ":manage&ac=reportCount&mobile=2";
        Request request = new Request.Builder().url(tokenUrl).build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext,
                        "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean messageBean = JSON.parseObject(response,
                        MessageBean.class);
                if (messageBean.getMessageval().equals("success")) {
                    if (Integer.valueOf(messageBean.getMessagestr()) > 0) {
                        reportCount.setText(Html.fromHtml("举报维权 " +
                                "<font color='#ff0000'>[" + messageBean.getMessagestr() + "]</font>"));
                    } else {
                        reportCount.setText("举报维权");
                    }
                }
            }
        });
    }

    /**
     * 获取提示消息数量
     */
    private void getMessageCount() {
        // 管理员注意
        String msgUrl = "http://m.taskhub.example" +
                "/api/mobile/index.php?version=4&module=mypm" +
                "&mobile=2&page=&filter=newpm";

        Request request = new Request.Builder().url(msgUrl).build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext,
                        "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {

                UserProfileData userProfileData = JSON.parseObject(response, UserProfileData.class);
                if (userProfileData == null || userProfileData.getVariables() == null) return;

                String count = userProfileData.getVariables().getCount();

                if (count != null) {
                    if (Integer.valueOf(count) > 0) {
                        warningMessage.setVisibility(View.VISIBLE);
                        warningMessage.setText("管理员注意：有" + count
                                + "条警告提示！");
                    } else {
                        warningMessage.setText("管理员注意：有0条警告提示！");
                    }
                }
            }
        });
    }

    // 登录后处理
    private void afterLogin() {
        // 头像
        if (userProfile.getVariables().getSpace().get(0).getField2().isEmpty()) {
            Picasso.with(mContext).load("http://www.taskhub.example" +
                    "/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" +
                    userProfile.getVariables().getMember_uid()).into(userAvatar);
        } else {
            Picasso.with(mContext).load(userProfile.getVariables().getSpace().
                    get(0).getField2()).into(userAvatar);
        }

        // 昵称
        if (userProfile.getVariables().getSpace().get(0).getField1().isEmpty()) {
            username.setText(userProfile.getVariables().getMember_username());
        } else {
            username.setText(userProfile.getVariables().getSpace().
                    get(0).getField1());
        }

        // vip 标识
        if (userProfile.getVariables().getSpace().get(0).
                getAvatarstatus().equals("0")) {
            vipFlag.setVisibility(View.GONE);
        } else {
            vipFlag.setVisibility(View.VISIBLE);

            if (userProfile.getVariables().getSpace().get(0).
                    getAvatarstatus().equals("1")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (userProfile.getVariables().getSpace().get(0).
                    getAvatarstatus().equals("2")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        // 登录显示 uid
        uid.setVisibility(View.VISIBLE);
        uid.setText("UID: " + getFormatUid(userProfile.getVariables().
                getMember_uid()));
    }

    // uid 左侧补零至五位, 例如： 1 => 00001
    private String getFormatUid(String uid) {
        int uidInt = Integer.valueOf(uid);
        String newUid;
        if (uidInt < 10) {
            newUid = "0000" + uidInt;
        } else if (uidInt < 100) {
            newUid = "000" + uidInt;
        } else if (uidInt < 1000) {
            newUid = "00" + uidInt;
        } else if (uidInt < 10000) {
            newUid = "0" + uidInt;
        } else {
            newUid = String.valueOf(uidInt);
        }
        return newUid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userAvatar:
            case R.id.setting:  //左边的侧边栏
                if (userProfile != null && !userProfile.getVariables().
                        getMember_uid().equals("0")) {
                    drawer.openDrawer(Gravity.START); //打开左边的侧边栏
                } else {
                    Function.login(mContext);
                }
                break;
            case R.id.userInfo: //用户信息
                if (userProfile == null || userProfile.getVariables().
                        getMember_uid().equals("0")) {
                    Function.login(mContext);
                }
                break;
            case R.id.vipBox: //会员
                startActivity(new Intent(mContext, UserVipActivity.class));
                break;
            case R.id.miner:  //能量矿场
                startActivity(new Intent(mContext, MinerActivity.class));
                break;
            case R.id.msgBox: //消息大厅
                toChatListActivity();
                break;
            case R.id.manage: //任务管理
                startActivity(new Intent(mContext, ManageTaskActivity.class));
                break;
            case R.id.report: //举报维权
                startActivity(new Intent(mContext, TaskReportActivity.class));
                break;
            case R.id.shop: //交易商城
                Intent shopIntent = new Intent(mContext, UserShopActivity.class);
                if (userProfile != null && !userProfile.getVariables().
                        getMember_uid().equals("0")) {
                    shopIntent.putExtra("uid", userProfile.getVariables().
                            getMember_uid());
                }
                startActivity(shopIntent);
                break;
            case R.id.assets: //资产管理
                Intent mIntent = new Intent(mContext, AssetsActivity.class);
                mContext.startActivity(mIntent);
                break;
            case R.id.myTask: //我的任务
                startActivity(new Intent(mContext, TaskMineActivity.class));
                break;
            case R.id.follow: //我的关注
                startActivity(new Intent(mContext, FollowActivity.class));
                break;
            case R.id.browse: //我的足迹
                startActivity(new Intent(mContext, BrowseListActivity.class));
                break;
            case R.id.advise: //我要投诉
                Intent disIntent = new Intent(mContext, ForumDisplayActivity.class);
                disIntent.putExtra("blockName", "投诉建议");
                disIntent.putExtra("fid", "41");
                mContext.startActivity(disIntent);
                break;
            case R.id.darkRoom: //黑名单管理
                startActivity(new Intent(mContext, DarkRoomActivity.class));
                break;

            case R.id.warningMessage:
                Intent warningIntent = new Intent(mContext, ChatListActivity.class);
                warningIntent.putExtra("mode", "msg");
                startActivity(warningIntent);
                break;
            case R.id.refresh:
                startActivity(new Intent(mContext,
                        ManageRefreshActivity.class));
                break;

            // 管理员快捷入口
            case R.id.adminBank:
                Intent bankIntent = new Intent(mContext, BankActivity.class);
                bankIntent.putExtra("mode", "order");
                startActivity(bankIntent);
                break;
            case R.id.adminTask:
                startActivity(new Intent(mContext, AdminTaskActivity.class));
                break;
            case R.id.adminClose:
                startActivity(new Intent(mContext,
                        TaskCloseActivity.class));
                break;
            case R.id.adminReport:
                startActivity(new Intent(mContext, AdminReportActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 判断 IM 状态登录进入消息大厅界面
     */
    public void toChatListActivity() {
        // 取出全局管理的 IM 等数据
        commonData = ((MyApplication)
                ((Activity) mContext).getApplication()).getCommonData();

        // 如果全局对象存在且用户不是游客
        if (commonData != null && !commonData.getUid().equals("0")) {
            // 判断是否登录成功
            if (NIMClient.getStatus() == StatusCode.LOGINED) {
                // 登录后刷新提示未读消息数
                message.setText("消息大厅");
                Intent intent = new Intent(mContext, ChatListActivity.class);

                if (sysMsgCount > 0) {
                    intent.putExtra("sysMsgCount", String.valueOf(sysMsgCount));
                }

                startActivity(intent);

            }
            // 不成功则
            else {
                RequestCallback<LoginInfo> callback =
                        new RequestCallback<LoginInfo>() {
                            @Override
                            public void onSuccess(LoginInfo param) {
                                message.setText("消息大厅");
                                Intent intent = new Intent(mContext, ChatListActivity.class);

                                if (sysMsgCount > 0) {
                                    intent.putExtra("sysMsgCount", String.valueOf(sysMsgCount));
                                }

                                startActivity(intent);
                            }

                            @Override
                            public void onFailed(int code) {
                                Toast.makeText(mContext,
                                        "聊天系统登录失败！" + code, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Log.d("tag", "IMLogin: error", exception);
                                Toast.makeText(mContext,
                                        "聊天系统登录失败！", Toast.LENGTH_SHORT).show();
                            }
                        };
                if (commonData.getImToken() != null && !commonData.
                        getImToken().isEmpty()) {
                    IMUtils.login(commonData.getUid(),
                            commonData.getImToken(), callback);
                } else {
                    IMRegister(callback);
                }
            }
        }
        // 不存在, Function.loginVerify 判断
        else {
            Function.loginVerify(mContext);
        }
    }

    // IM 注册
    private void IMRegister(
            final RequestCallback<LoginInfo> callback) {
        final Toast toast = Toast.makeText(mContext,
                "正在创建聊天账号...", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // 获取 IM token
        String tokenUrl = "https://m.taskhub.example/plugin.php?id=" +
                "yz_base:apiim&ac=token&mobile=2";
        Request request = new Request.Builder().url(tokenUrl).build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext,
                        "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // 判断是否在线
                MessageBean messageBean = JSON.parseObject(response,
                        MessageBean.class);
                if (messageBean != null) {
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(mContext);
                    } else if (messageBean.getMessageval().equals("success")) {
                        commonData.setImToken(messageBean.getMessagestr());
                        ((MyApplication) ((Activity) mContext).getApplication()).
                                setCommonData(commonData);

                        IMUtils.login(commonData.getUid(),
                                messageBean.getMessagestr(), callback);
                    } else {
                        Toast.makeText(mContext, messageBean.getMessagestr(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
