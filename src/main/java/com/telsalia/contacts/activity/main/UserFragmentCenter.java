/*
 * Builds the user center screen. onCreateView binds the views, and onActivityCreated makes this
 * fragment the click listener, sets up pull-to-refresh and starts a native ad. onResume fills in
 * the profile header and message counts each time the screen returns. Login state comes from the
 * profile held by MyApplication, and a member uid of "0" counts as logged out in each check here.
 * The unread IM counts are cached in two fields and reused when opening the chat list, which may
 * first log in to the IM service or register for a token through IMRegister.
 */
package com.telsalia.contacts.activity.main;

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
import android.widget.FrameLayout;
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
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.squareup.picasso.Picasso;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.DarkRoomActivity;
import com.telsalia.contacts.activity.FollowActivity;
import com.telsalia.contacts.activity.ForumDisplayActivity;
import com.telsalia.contacts.activity.ManageRefreshActivity;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.TaskMineActivity;
import com.telsalia.contacts.activity.TaskReportActivity;
import com.telsalia.contacts.activity.UserPacketActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.UserVipActivity;
import com.telsalia.contacts.activity.browse.BrowseListActivity;
import com.telsalia.contacts.activity.chat.ChatListActivity;
import com.telsalia.contacts.activity.miner.MinerActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.IMUtils;
import com.telsalia.contacts.base.MiitHelper;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

public class UserFragmentCenter extends Fragment implements View.OnClickListener, NativeADListener {

    private Context mContext;
    /**
     * Reloaded from the application on every onResume; when it is null or its member uid is "0",
     * the code treats the user as logged out.
     */
    private UserProfileData userProfile;
    /**
     * Assigned only in toChatListActivity and later read by IMRegister's success path, so
     * IMRegister depends on toChatListActivity having set it first.
     */
    private CommonData commonData;
    private LinearLayout userInfo;
    private LinearLayout vipBox;
    private ImageView userAvatar;
    private ImageView vipFlag;
    private TextView username;
    private TextView uid;
    private TextView assets;
    private TextView shop;
    private TextView follow;
    private TextView browse;
    private LinearLayout manage;
    private LinearLayout refresh;
    private LinearLayout myTask;
    private LinearLayout report;
    private LinearLayout advise;
    private LinearLayout darkRoom;
    private ImageView setting;
    private LinearLayout msgBox;
    private TextView message;
    private TextView reportCount;
    private FrameLayout nativeContainer;
    private NativeAD nad;
    /**
     * Belongs to the host activity's layout, not this fragment's, so it is looked up in
     * onActivityCreated.
     */
    private DrawerLayout drawer;
    private ImageView miner;
    private ImageView game;
    private SwipeRefreshView swipeRefresh;
    /**
     * Unread counts read from the IM service in onResume and on pull-to-refresh;
     * toChatListActivity forwards sysMsgCount when it is positive.
     */
    private int userMsgCount = 0;
    private int sysMsgCount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_user_center, null);
        userInfo = (LinearLayout) view.findViewById(R.id.userInfo);
        vipBox = (LinearLayout) view.findViewById(R.id.vipBox);
        userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
        vipFlag = (ImageView) view.findViewById(R.id.vipFlag);
        miner = (ImageView) view.findViewById(R.id.miner);
        game = (ImageView) view.findViewById(R.id.game);
        username = (TextView) view.findViewById(R.id.username);
        uid = (TextView) view.findViewById(R.id.uid);
        assets = (TextView) view.findViewById(R.id.assets);
        shop = (TextView) view.findViewById(R.id.shop);
        follow = (TextView) view.findViewById(R.id.follow);
        browse = (TextView) view.findViewById(R.id.browse);
        manage = (LinearLayout) view.findViewById(R.id.manage);
        refresh = (LinearLayout) view.findViewById(R.id.refresh);
        myTask = (LinearLayout) view.findViewById(R.id.myTask);
        report = (LinearLayout) view.findViewById(R.id.report);
        advise = (LinearLayout) view.findViewById(R.id.advise);
        darkRoom = (LinearLayout) view.findViewById(R.id.darkRoom);
        setting = (ImageView) view.findViewById(R.id.setting);
        msgBox = (LinearLayout) view.findViewById(R.id.msgBox);
        message = (TextView) view.findViewById(R.id.message);
        reportCount = (TextView) view.findViewById(R.id.reportCount);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        nativeContainer = (FrameLayout) view.findViewById(R.id.nativeContainer);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The drawer lookup and the avatar listener share this guard, so avatar taps reach onClick
        // only after drawer has been assigned.
        if (getActivity() != null) {
            drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            userAvatar.setOnClickListener(this);
        }

        userInfo.setOnClickListener(this);
        vipBox.setOnClickListener(this);
        miner.setOnClickListener(this);
        game.setOnClickListener(this);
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
        setting.setOnClickListener(this);
        msgBox.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because both count reads below return their
                // values directly, with no reply to wait for.
                swipeRefresh.setRefreshing(false);
                // Counts are read only when the IM login has finished; otherwise the label keeps
                // its previous text.
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    userMsgCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                    sysMsgCount = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
                    // For example, 3 unread chats plus 2 system messages show " [ 5 ]" in yellow
                    // after the label, and a total of 0 restores the plain label.
                    int allMsg = userMsgCount+sysMsgCount;
                    if (allMsg > 0) {
                        message.setText(Html.fromHtml("消息大厅<font color='#ffff00'> [ "+allMsg+" ]</font>"));
                    } else {
                        message.setText("消息大厅");
                    }
                }
            }
        });
        // In SwipeRefreshLayout terms, the spinner is not scaled and moves from offset 100 to 300.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        // The ad loads into nativeContainer and reports back to this fragment; onDestroy releases
        // it.
        nad = new NativeAD(getActivity(), nativeContainer, 640,0,0, this);
        nad.loadAD();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // If the fragment is detached, userProfile keeps its last value.
            userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
        }
        // Only a logged-in user gets the header filled and the report count fetched; otherwise the
        // header keeps what it showed before.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            afterLogin();
            getReportCount();
        }
        // Same unread-count update as the pull-to-refresh listener, repeated so the label is
        // current each time the screen resumes.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            userMsgCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            sysMsgCount = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
            int allMsg = userMsgCount+sysMsgCount;
            if (allMsg > 0) {
                message.setText(Html.fromHtml("消息大厅<font color='#ffff00'> [ "+allMsg+" ]</font>"));
            } else {
                message.setText("消息大厅");
            }
        }
    }

    /**
     * Asks the server for the report count and writes it into the reportCount label.
     */
    private void getReportCount() {
        String url = "http://m.app.example/plugin.php?id=yz_task:manage&ac=reportCount&mobile=2";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String message) {
                MessageBean messageBean = com.alibaba.fastjson.JSON.parseObject(message, MessageBean.class);
                // Only a "success" reply changes the label. For example, messagestr "3" adds a red
                // "[3]", while "0" restores the plain label. Other replies and failures leave it
                // unchanged.
                if (messageBean.getMessageval().equals("success")) {
                    if (Integer.valueOf(messageBean.getMessagestr()) > 0) {
                        reportCount.setText(Html.fromHtml("举报维权 <font color='#ff0000'>["+messageBean.getMessagestr()+"]</font>"));
                    } else {
                        reportCount.setText("举报维权");
                    }
                }
            }

            @Override
            public void onFailure(int error) {

            }
        });
    }

    /**
     * Reads the first entry of getSpace() with no size check, so the profile must carry at least
     * one space entry before this runs.
     */
    private void afterLogin() {
        // Picasso loads the avatar asynchronously from a URL keyed by the member uid.
        Picasso.with(mContext)
                .load("http://www.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+userProfile.getVariables().getMember_uid())
                .into(userAvatar);
        // The display name is the first space entry's field1 when it is non-empty, otherwise the
        // member username.
        if (userProfile.getVariables().getSpace().get(0).getField1().isEmpty()) {
            username.setText(userProfile.getVariables().getMember_username());
        } else {
            username.setText(userProfile.getVariables().getSpace().get(0).getField1());
        }
        // avatarstatus "0" hides the flag, and "1" or "2" picks one of two images. Any other value
        // shows the flag with whatever image it last had.
        if (userProfile.getVariables().getSpace().get(0).getAvatarstatus().equals("0")) {
            vipFlag.setVisibility(View.GONE);
        } else {
            vipFlag.setVisibility(View.VISIBLE);
            if (userProfile.getVariables().getSpace().get(0).getAvatarstatus().equals("1")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (userProfile.getVariables().getSpace().get(0).getAvatarstatus().equals("2")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        uid.setVisibility(View.VISIBLE);
        // For example, uid "42" is shown as "UID: 00042".
        uid.setText("UID: " + getFormatUid(userProfile.getVariables().getMember_uid()));
    }

    // Pads the uid with leading zeros to at least five digits
    private String getFormatUid(String s_uid) {
        // A non-numeric uid makes Integer.valueOf throw NumberFormatException. As a trace, "7"
        // becomes "00007", while "12345" reaches the last branch and is returned unchanged.
        int uid = Integer.valueOf(s_uid);
        if (uid < 10) {
            return "0000" + uid;
        } else if (uid < 100) {
            return "000" + uid;
        } else if (uid < 1000) {
            return "00" + uid;
        } else if (uid < 10000) {
            return "0" + uid;
        } else {
            return String.valueOf(uid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.miner:
                startActivity(new Intent(mContext, MinerActivity.class));
                break;
            case R.id.game:
                // The game entry needs a logged-in profile and the application's common data;
                // missing either sends the user to login verification.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.loginVerify(mContext);
                    return;
                }
                // This local variable shadows the field, so this branch never updates the
                // commonData field that IMRegister reads.
                CommonData commonData = ((MyApplication)((Activity)mContext).getApplication()).getCommonData();
                if (commonData == null) {
                    Function.loginVerify(mContext);
                } else if (commonData.getNewUserFlag().equals("1")) {
                    Function.toast(mContext, "完成新手提现，才能游戏赚钱！");
                    mContext.startActivity(new Intent(mContext, UserPacketActivity.class));
                } else {
                    MiitHelper miitHelper = new MiitHelper();
                    // Device ids arrive asynchronously; the game page opens from the callback with
                    // the returned oaid, whatever the value of supported.
                    miitHelper.getDeviceIds(mContext, new MiitHelper.AppIdsUpdater() {
                        @Override
                        public void OnIdsAvailed(boolean supported, String oaid) {
                            Log.d("tag", "support: "+supported + " OnIdsAvailed: "+oaid);
                            startGameActivity(userProfile.getVariables().getMember_uid(), oaid);
                        }
                    });
                }
                break;
            case R.id.userInfo:
                // For a logged-in user, tapping userInfo does nothing.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.login(mContext);
                }
                break;
            case R.id.vipBox:
                startActivity(new Intent(mContext, UserVipActivity.class));
                break;
            case R.id.assets:
                Intent intent = new Intent(mContext, AssetsActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.shop:
                Intent intent1 = new Intent(mContext, UserShopActivity.class);
                // The uid extra is added only for a logged-in user; otherwise UserShopActivity
                // starts without it.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    intent1.putExtra("uid", userProfile.getVariables().getMember_uid());
                }
                startActivity(intent1);
                break;
            case R.id.follow:
                startActivity(new Intent(mContext, FollowActivity.class));
                break;
            case R.id.browse:
                startActivity(new Intent(mContext, BrowseListActivity.class));
                break;
            case R.id.manage:
                startActivity(new Intent(mContext, ManageTaskActivity.class));
                break;
            case R.id.myTask:
                startActivity(new Intent(mContext, TaskMineActivity.class));
                break;
            case R.id.report:
                startActivity(new Intent(mContext, TaskReportActivity.class));
                break;
            case R.id.refresh:
                startActivity(new Intent(mContext, ManageRefreshActivity.class));
                break;
            case R.id.advise:
                Intent intent2 = new Intent(mContext, ForumDisplayActivity.class);
                intent2.putExtra("blockName", "投诉建议");
                // Opens the forum display with a fixed block name and a fixed fid.
                intent2.putExtra("fid", "41");
                mContext.startActivity(intent2);
                break;
            case R.id.darkRoom:
                startActivity(new Intent(mContext, DarkRoomActivity.class));
                break;
            case R.id.setting:
            // setting and userAvatar share one case: logged-out users are sent to login, and
            // logged-in users get the drawer opened from its start edge.
            case R.id.userAvatar:
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.login(mContext);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
                break;
            case R.id.msgBox:
                toChatListActivity();
                break;
            default:
                break;
        }
    }

    public void toChatListActivity() {
        // Refreshes the field from the application on each call, which is the value IMRegister
        // later updates with a new token.
        commonData = ((MyApplication) ((Activity) mContext).getApplication()).getCommonData();
        // Three paths follow: no user leads to login verification, an active IM session opens the
        // chat list directly, and otherwise the IM login runs first.
        if (commonData == null || commonData.getUid().equals("0")) {
            Function.loginVerify(mContext);
        } else if (NIMClient.getStatus() == StatusCode.LOGINED) {
            message.setText("消息大厅");
            Intent intent = new Intent(mContext, ChatListActivity.class);
            // The system-message count is passed as a string extra only when it is above zero.
            if (sysMsgCount > 0) {
                intent.putExtra("sysMsgCount", String.valueOf(sysMsgCount));
            }
            startActivity(intent);
        } else {
            // One callback serves both the registration path and the direct login. On success it
            // clears the count from the label and opens the chat list, just like the
            // already-logged-in path.
            RequestCallback callback = new RequestCallback<LoginInfo>() {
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
                    Toast.makeText(mContext, "聊天系统登录失败！" + code, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(Throwable exception) {
                    Log.d("tag", "IMLogin: error");
                    Toast.makeText(mContext, "聊天系统登录失败！", Toast.LENGTH_SHORT).show();
                }
            };
            Function.toast(mContext, "正在登录聊天系统，请稍后...");
            // A null or empty stored token triggers registration first; otherwise the stored token
            // is used to log in.
            if (commonData.getImToken() == null || commonData.getImToken().isEmpty()) {
                IMRegister(callback);
            } else {
                IMUtils.login(commonData.getUid(), commonData.getImToken(), callback);
            }
        }
    }

    /**
     * Fetches an IM token from the server and then logs in with it, passing the caller's callback
     * through to IMUtils.login.
     */
    private void IMRegister(final RequestCallback<LoginInfo> callback) {
        String url = "https://m.app.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                Function.toast(mContext, "正在创建聊天账号...");
            }

            @Override
            public void onSuccess(String message) {
                MessageBean messageBean = com.alibaba.fastjson.JSON.parseObject(message, MessageBean.class);
                if (messageBean != null) {
                    // A "login" reply sends the user to login, "success" carries the token in
                    // messagestr, and any other reply shows messagestr as a toast. A null parse
                    // result does nothing.
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(mContext);
                    } else if (messageBean.getMessageval().equals("success")) {
                        // The token is saved on commonData and written back to the application, so
                        // the next toChatListActivity call finds it and skips registration.
                        commonData.setImToken(messageBean.getMessagestr());
                        ((MyApplication)((Activity)mContext).getApplication()).setCommonData(commonData);
                        IMUtils.login(commonData.getUid(), messageBean.getMessagestr(), callback);
                    } else {
                        Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int error) {
                // Network failures are passed to ApiError for display, and no IM login is
                // attempted.
                ApiError.showError(mContext, error);
            }
        });
    }

    /**
     * Opens the game page for this uid and oaid, with a fixed page type, action-bar colours, back
     * arrow and title.
     */
    private void startGameActivity(String uid, String oaid) {
        XWADPage.jumpToAD(
                new XWADPageConfig.Builder(uid)
                        .pageType(0)
                        .actionBarBgColor("#FA6B24")
                        .actionBarBackImageRes(R.drawable.arrow_left_white)
                        .actionBarTitle("游戏赚钱")
                        .actionBarTitleColor("#FFFFFF")
                        .msaOAID(oaid)
                        .build()
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // nad stays null if onActivityCreated never ran, so the check avoids calling destroy on
        // nothing.
        if (nad != null) {
            nad.destroy();
        }
    }

    /**
     * Each NativeADListener callback below only writes a log line; none of them changes the
     * screen.
     */
    @Override
    public void onSuccess(int code, View successView) {
        Log.d("tips", "UserFragmentCenter: onSuccess");
    }

    @Override
    public void onFailed(int code, AdError error) {
        Log.i("tips", "UserFragmentCenter: onFailed, eCode="+ error.getErrorCode() +" msg:"+ error.getErrorMsg());
    }

    @Override
    public void onADPresent() {
        Log.d("tips", "UserFragmentCenter: onADPresent");
    }

    @Override
    public void onADClicked() {
        Log.d("tips", "UserFragmentCenter: onADClicked");
    }

    @Override
    public void onADClosed() {
        Log.d("tips", "UserFragmentCenter: onADClosed");
    }

    @Override
    public void onPreload() {
        Log.d("tips", "UserFragmentCenter: onPreload");
    }

}
