/*
 * Shows one user's task shop. It reads the "uid" extra, loads the avatar, builds a two-page pager
 * of tasks and reviews, then fetches the profile over HTTP and fills the header, level bar and
 * follow state from it. The buttons then act on the loaded data: a follow/unfollow toggle, a share
 * dialog with a paid pin-to-top entry on one's own shop, and chat through the NIM client after
 * logging in or registering an IM token. A viewer in group "1" also gets a credit view and a
 * penalty dialog, and a "manager" extra adds a button that changes the user's team role through
 * the NIM TeamService. The callbacks read and update the shared fields shopId, userProfile,
 * actionType and the lazily built dialogs, so following only works once getUserProfile has
 * completed.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.chat.ChatActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.IMUtils;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.bean.SpaceBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.fragment.CommentFragment;
import com.telsalia.contacts.fragment.ShopFragment;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The activity is its own click listener for the avatar, follow and contact views, and the
 * callbacks below keep all state in its fields.
 */
@SuppressWarnings("ALL")
public class UserShopActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True when the logged-in member's uid equals the requested shop id. It is set only in
     * onCreate and read through getMyself. The boxed Boolean starts false, so with no saved
     * profile it stays false.
     */
    private Boolean myself = false;
    /**
     * shopId starts as the "uid" extra and is replaced by the server's uid in setUserProfile, and
     * every later request, share link and chat session uses the current value. shopName stays null
     * until the profile loads, so a chat opened before that carries no nickname.
     */
    private String shopId, shopName;
    private ImageView avatar, vipFlag;
    private TextView taskUid, username, follower, following;
    private TextView groupTitle;
    private ProgressBar groupProgress;
    private TextView followMe;
    /**
     * userProfile is the shop owner's parsed profile and stays null until getUserProfile succeeds.
     * myProfile is the viewer's own profile, taken from the application object, and may be null.
     */
    private UserProfileData userProfile, myProfile;
    /**
     * Holds "TYPE_ADD" or "TYPE_DEL" and picks the follow endpoint. It stays null until the
     * profile loads, which makes followAction return without doing anything before then. The
     * follow response flips it.
     */
    private String actionType;
    /**
     * A local follower count, so the label can change after a follow or unfollow without
     * refetching. It stays 0 when the server sent no follower value.
     */
    private int followerCount;

    /**
     * Each dialog is inflated on first use and reused afterwards, so views and listeners set while
     * building it persist between showings.
     */
    private AlertDialog shareDialog, topDialog, crimeDialog;
    /**
     * The payment choice sent with the pin-to-top request. It stays "coin" until the radio group
     * in the top dialog switches it, and it keeps its value across openings.
     */
    private String coinType = "coin";
    /**
     * Set in onCreate and read again on a contact click, and it may be null. It supplies the pin
     * price text and the uid and IM token used for chat.
     */
    private CommonData commonData;

    /**
     * Root view of the penalty dialog, kept so showCrimeDialog can reset its inputs each time the
     * dialog opens.
     */
    private View crimeView;
    /**
     * Action code posted with a penalty. It keeps its value between showings and goes back to "6"
     * whenever reason1 becomes checked.
     */
    private String crimeAction = "6";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shop);
        // 改变状态栏颜色
        Function.setStatusBarColor(this, "#fd9527");
        // 初始化ToolBar
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        // Toolbar style and status bar share one colour. The single menu item opens the share
        // dialog.
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("任务商店");
        toolbar.setMenu(R.drawable.icon_share);
        // toolbar事件监听
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int menuItem) {
                showShareDialog();
            }
        });
        avatar = findViewById(R.id.avatar);
        vipFlag = findViewById(R.id.vipFlag);
        taskUid = findViewById(R.id.taskUid);
        username = findViewById(R.id.username);
        follower = findViewById(R.id.follower);
        following = findViewById(R.id.following);
        groupTitle = findViewById(R.id.groupTitle);
        groupProgress = findViewById(R.id.groupProgress);

        // A missing extra or "0" skips all setup below and only shows a toast. The views are then
        // left unfilled and no listeners are attached.
        this.shopId = getIntent().getStringExtra("uid");
        if (shopId != null && !shopId.equals("0")) {
            // 检查是否管理员
            final String manager = getIntent().getStringExtra("manager");
            // Without a "manager" extra the team button keeps its layout visibility and gets no
            // listener.
            if (manager != null) {
                // 前三位为操作标识，其余为群ID
                String mTemp = manager;
                // For example, "yes123456" gives the team id "123456". A string of three
                // characters or fewer is used whole as the team id.
                if (mTemp.length() > 3) {
                    mTemp = mTemp.substring(3);
                }
                // team_id
                final String teamId = mTemp;

                // 操作账号
                List<String> accounts = new ArrayList<>();
                // Team accounts take the form "yz" + shop id, the same form as the chat session id
                // built in toChatActivity.
                accounts.add("yz" + shopId);

                TextView btnManager = findViewById(R.id.btnManager);
                // These are contains tests, not prefix tests, and "rem" is checked before "yes"
                // and "not". If none matches, the button keeps its layout text but is still shown,
                // and a click runs setManageAction, which adds managers because "yes" is absent.
                if (manager.contains("rem")) {
                    // show remove this group
                    btnManager.setText("移出本群");
                } else if (manager.contains("yes")) {
                    // show remove manager
                    btnManager.setText("移除管理员");
                } else if (manager.contains("not")) {
                    // show set manager
                    btnManager.setText("设置管理员");
                }
                // show button
                btnManager.setVisibility(View.VISIBLE);
                btnManager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click uses the same tests as the label above, so the action always
                        // matches the text shown.
                        if (manager.contains("rem")) {
                            // remove this group.
                            removeMemberAction(teamId, "yz" + shopId);
                        } else {
                            setManageAction(manager, teamId, accounts);
                        }
                    }
                });
            }

            commonData = ((MyApplication) getApplication()).getCommonData();
            // 获取我的个人资料
            myProfile = ((MyApplication) getApplication()).getUserProfile();
            if (myProfile != null) {
                // Compares against the requested id, before setUserProfile may replace shopId with
                // the server's value.
                myself = myProfile.getVariables().getMember_uid().equals(shopId);
                // Only a viewer whose own group id is "1" gets the avatar tap, which opens the
                // credit screen, and the long press, which opens the penalty dialog.
                if (myProfile.getVariables().getGroupid().equals("1")) {
                    avatar.setOnClickListener(this);
                    avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            showCrimeDialog();
                            return true;
                        }
                    });
                }
            }
            // The avatar loads at once from the requested id, so an image appears before the
            // profile arrives. setUserProfile loads it again with the server's uid.
            Picasso.with(this).load("http://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + shopId)
                    .placeholder(R.drawable.empty_avatar).into(avatar);
            // 设置商号
            taskUid.setText("商号：" + shopId);

            ViewPager vp = findViewById(R.id.userShopPager);
            ViewPagerIndicator indicator = findViewById(R.id.indicator);
            List<String> titles = Arrays.asList("任务", "评价");
            List<Fragment> fragments = new ArrayList<>();
            // Both pages get the requested shop id. A later change of shopId in setUserProfile
            // does not reach them.
            ShopFragment shopFragment = ShopFragment.newInstance("任务", shopId);
            CommentFragment commentFragment = CommentFragment.newInstance("评价", shopId);
            fragments.add(shopFragment);
            fragments.add(commentFragment);

            FragmentAdapter mAdpater = new FragmentAdapter(getSupportFragmentManager(), fragments);
            vp.setAdapter(mAdpater);
            // 设置导航及对应ViewPager
            indicator.setTitles(titles);
            // The indicator starts on page 0, the task list.
            indicator.setViewPager(vp, 0);

            // 关注我 按钮
            followMe = findViewById(R.id.followMe);
            // The follow button is clickable from the start, but followAction returns until the
            // profile has set actionType.
            followMe.setOnClickListener(this);
            // 联系我
            findViewById(R.id.callMe).setOnClickListener(this);

            // 请求用户资料
            getUserProfile(shopId);
        } else {
            Toast.makeText(this, "店铺ID为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 移出群聊
     */
    private void removeMemberAction(String teamId, String account) {
        // Removes the account from the team. Only success closes the activity. Failure shows the
        // code in a centred toast and keeps the screen open, and an exception is ignored.
        NIMClient.getService(TeamService.class).removeMember(teamId, account)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Toast success = Toast.makeText(UserShopActivity.this, "踢出成功！", Toast.LENGTH_SHORT);
                        success.setGravity(Gravity.CENTER, 0, 0);
                        success.show();
                        // Unlike the manager changes, this path calls no setResult, so the caller
                        // receives RESULT_CANCELED by default.
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast success = Toast.makeText(UserShopActivity.this, "踢出失败（" + code + "）", Toast.LENGTH_SHORT);
                        success.setGravity(Gravity.CENTER, 0, 0);
                        success.show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    /**
     * Uses removeManagers when the tag contains "yes", otherwise addManagers, both on the
     * one-element "yz" account list. Success sets RESULT_OK and finishes so the caller can
     * refresh. Failure toasts the code and stays, and exceptions are ignored.
     */
    private void setManageAction(String manager, String teamId, List<String> accounts) {
        if (manager.contains("yes")) {
            // remove manage
            NIMClient.getService(TeamService.class).removeManagers(teamId, accounts).setCallback(new RequestCallback<List<TeamMember>>() {
                @Override
                public void onSuccess(List<TeamMember> teamMembers) {
                    Toast success = Toast.makeText(UserShopActivity.this, "移除成功", Toast.LENGTH_SHORT);
                    success.setGravity(Gravity.CENTER, 0, 0);
                    success.show();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(int i) {
                    Toast success = Toast.makeText(UserShopActivity.this, "移除失败"+i, Toast.LENGTH_SHORT);
                    success.setGravity(Gravity.CENTER, 0, 0);
                    success.show();
                }

                @Override
                public void onException(Throwable throwable) {
                }
            });
        } else {
            // set manage
            NIMClient.getService(TeamService.class).addManagers(teamId, accounts).setCallback(new RequestCallback<List<TeamMember>>() {
                @Override
                public void onSuccess(List<TeamMember> teamMembers) {
                    Toast success = Toast.makeText(UserShopActivity.this, "设置成功", Toast.LENGTH_SHORT);
                    success.setGravity(Gravity.CENTER, 0, 0);
                    success.show();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(int i) {
                    Toast success = Toast.makeText(UserShopActivity.this, "设置失败"+i, Toast.LENGTH_SHORT);
                    success.setGravity(Gravity.CENTER, 0, 0);
                    success.show();
                }

                @Override
                public void onException(Throwable throwable) {
                }
            });
        }

    }

    /**
     * 请求用户资料
     * @param uid
     */
    private void getUserProfile(String uid) {
        // A GET for the profile of the given uid. The response is handled by the ApiUtils callback
        // below.
        Request request = new Request.Builder()
                .url("https://m.appsite.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2&uid=" + uid)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // 请求失败
                Toast.makeText(UserShopActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                // 请求成功
                userProfile = JSON.parseObject(json, UserProfileData.class);
                // A message with a messageval is treated as a notice and only shown. Otherwise
                // only a non-null space list fills the screen. If neither holds, nothing changes
                // and the follow button stays inactive.
                if (userProfile != null) {
                    // 显示消息
                    if (userProfile.getMessage() != null && userProfile.getMessage().getMessageval() != null) {
                        Function.toast(UserShopActivity.this, userProfile.getMessage().getMessagestr());
                    } else if (userProfile.getVariables().getSpace() != null) {
                        // 显示用户信息
                        setUserProfile();
                    }
                }
            }
        });
    }

    /**
     * 显示用户信息
     */
    private void setUserProfile() {
        // Only the first space entry is used. getUserProfile checks the list for null but not for
        // emptiness.
        SpaceBean space = userProfile.getVariables().getSpace().get(0);
        // 设置uid
        shopId = space.getUid();
        // From here on shopId holds the server's uid, which the follow, share, pin, penalty and
        // chat actions use.
        taskUid.setText("商号：" + shopId);
        // When the response's own variables carry group id "1", the username is appended after the
        // shop id.
        if (userProfile.getVariables().getGroupid().equals("1")) {
            taskUid.setText("商号：" + shopId + "（" +space.getUsername()+ "）");
        }
        // 设置头像
        Picasso.with(this).load("http://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + shopId)
                .placeholder(R.drawable.empty_avatar).into(avatar);
        // "0" hides the flag, while "1" and "2" pick one of two drawables. Any other value shows
        // the view with whatever image it already had.
        if (space.getAvatarstatus().equals("0")) {
            vipFlag.setVisibility(View.GONE);
        } else {
            vipFlag.setVisibility(View.VISIBLE);
            if (space.getAvatarstatus().equals("1")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (space.getAvatarstatus().equals("2")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        // 设置用户名
        if (space.getField1() != null && !space.getField1().isEmpty()) {
            shopName = space.getField1();
        } else {
            shopName = space.getUsername();
        }
        username.setText(shopName);
        // 设置封号级别提示
        String status = "";
        // The order matters. Group "15" is checked first. Next, a known group with a status other
        // than "-1" shows its group title. Anything else, including a missing group, shows the
        // frozen label.
        if (space.getGroupid().equals("15")) {
            status = "（满级）";
        } else if (space.getGroup() != null && !space.getStatus().equals("-1")) {
            status = "（" + space.getGroup().getGrouptitle() + "）";
        } else {
            status = "（封号冻结）";
        }
        // 设置经验和级别
        int intProgress = 0;
        // Groups "1" and "15" always show a full bar, whatever their credits.
        if (space.getGroupid().equals("1") || space.getGroupid().equals("15")) {
            // 管理员或者满级
            intProgress = 100;
            groupTitle.setText("100 / 100" + status);
        } else {

            // The "0 / 0" text stays when there is no group or no lower bound, and the bar then
            // stays at 0.
            groupTitle.setText("0 / 0" + status);
            if (space.getGroup() != null && space.getGroup().getCreditslower() != null) {
                // For example, credits "30" and a lower bound "120" give 30 / 120 * 100 = 25. A
                // larger credit value gives more than 100, which ProgressBar clamps to its max. A
                // lower bound of "0" yields Infinity, which the int cast turns into
                // Integer.MAX_VALUE. Text that is not numeric throws NumberFormatException.
                intProgress = (int) (Float.valueOf(space.getCredits()) / Float.valueOf(space.getGroup().getCreditslower()) * 100);
                groupTitle.setText(space.getCredits() + " / " + space.getGroup().getCreditslower() + status);
            }
        }
        groupProgress.setProgress(intProgress);
        // 进行关注判断
        if (space.getNewfollower().equals("0")) {
            followMe.setText("关  注  我");
            actionType = "TYPE_ADD";
        } else {
            followMe.setText("取消关注");
            actionType = "TYPE_DEL";
        }
        follower.setText("粉丝：" + space.getFollower());
        following.setText("关注：" + space.getFollowing());
        // 记录粉丝数
        if (space.getFollower() != null) {
            // Integer.valueOf throws on text that is not numeric. A null value leaves the count at
            // its previous value.
            followerCount = Integer.valueOf(space.getFollower());
        }
    }

    /**
     * 关注动作
     * @param uid
     */
    private void followAction(String uid) {
        // Skips the request until a profile has loaded, since the form hash and the follow
        // direction both come from it.
        if (userProfile == null || actionType == null) {
            return;
        }
        // The form hash taken from the profile response goes along with the target uid.
        RequestBody body = new FormBody.Builder()
                .add("fuid", uid)
                .add("hash", userProfile.getVariables().getFormhash())
                .build();
        String reqUrl = "https://m.appsite.example/api/mobile/index.php?version=";
        // The same endpoint serves both directions. The op is add or del, chosen by actionType.
        Request request = actionType.equals("TYPE_ADD") ? new Request.Builder().url(reqUrl + "5&module=followaction&op=add").post(body).build() :
                new Request.Builder().url(reqUrl + "5&module=followaction&op=del").post(body).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                UserProfileData data = JSON.parseObject(json, UserProfileData.class);
                if (data != null) {
                    // The server's messageval decides the new state, not the local actionType, so
                    // a reply matching neither case leaves the button and the count alone. For
                    // example, with a count of 12 a "follow_add_succeed" makes it 13 and switches
                    // the label to cancel. The add case replaces the server text with a local
                    // success text, while the cancel case keeps the server's text.
                    switch (data.getMessage().getMessageval()) {
                        case "follow_add_succeed":
                            actionType = "TYPE_DEL";
                            followMe.setText("取消关注");
                            data.getMessage().setMessagestr("关注成功");
                            if (userProfile != null) {
                                followerCount++;
                                follower.setText("粉丝：" + followerCount);
                            }
                            break;
                        case "follow_cancel_succeed":
                            actionType = "TYPE_ADD";
                            followMe.setText("关  注  我");
                            if (userProfile != null) {
                                followerCount--;
                                follower.setText("粉丝：" + followerCount);
                            }
                            break;
                        case "follow_followed_ta":
                        default:
                            break;
                    }
                    // The toast appears for every parsed reply, including ones that matched no
                    // case.
                    Toast toast = Toast.makeText(UserShopActivity.this, data.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * 分享对话框
     */
    private void showShareDialog() {
        // Built only once. The visibility of the pin entry is fixed at that moment, using whatever
        // shopId holds then.
        if (shareDialog == null) {
            View dialog = View.inflate(this, R.layout.dialog_share_platform, null);
            // 关闭对话框
            TextView cancel = dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });
            TextView title = dialog.findViewById(R.id.title);
            // 分享平台
            TextView platformName1 = dialog.findViewById(R.id.platformName1);
            TextView platformName2 = dialog.findViewById(R.id.platformName2);
            TextView platformName3 = dialog.findViewById(R.id.platformName3);
            TextView platformName4 = dialog.findViewById(R.id.platformName4);
            TextView platformName5 = dialog.findViewById(R.id.platformName5);
            title.setText("分 享 到");
            platformName1.setText("店铺置顶");
            platformName2.setText("微信好友");
            platformName3.setText("QQ好友");
            platformName4.setText("微信朋友圈");
            platformName5.setText("QQ空间");
            // 分享平台图标
            ImageView platformIcon1 = dialog.findViewById(R.id.platformIcon1);
            ImageView platformIcon2 = dialog.findViewById(R.id.platformIcon2);
            ImageView platformIcon3 = dialog.findViewById(R.id.platformIcon3);
            ImageView platformIcon4 = dialog.findViewById(R.id.platformIcon4);
            ImageView platformIcon5 = dialog.findViewById(R.id.platformIcon5);
            platformIcon1.setImageResource(R.drawable.my_shop_red);
            platformIcon2.setImageResource(R.drawable.ssdk_oks_classic_wechat);
            platformIcon3.setImageResource(R.drawable.ssdk_oks_classic_qq);
            platformIcon4.setImageResource(R.drawable.ssdk_oks_classic_wechatmoments);
            platformIcon5.setImageResource(R.drawable.ssdk_oks_classic_qzone);
            // 分享平台对应视图
            LinearLayout platform1 = dialog.findViewById(R.id.platform1);
            LinearLayout platform2 = dialog.findViewById(R.id.platform2);
            LinearLayout platform3 = dialog.findViewById(R.id.platform3);
            LinearLayout platform4 = dialog.findViewById(R.id.platform4);
            LinearLayout platform5 = dialog.findViewById(R.id.platform5);
            // Entries 3 to 5 are forced visible, while entry 2 keeps its layout visibility.
            platform3.setVisibility(View.VISIBLE);
            platform4.setVisibility(View.VISIBLE);
            platform5.setVisibility(View.VISIBLE);

            // With no saved profile, the pin entry keeps its layout visibility.
            if (myProfile != null) {
                if (myProfile.getVariables().getMember_uid().equals(shopId)) {
                    // 自己的资料【显示置顶】
                    platform1.setVisibility(View.VISIBLE);
                } else {
                    platform1.setVisibility(View.GONE);
                }
            }

            // 店铺置顶
            platform1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                    showTopDialog();
                }
            });
            // 分享微信
            platform2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(Wechat.NAME));
                }
            });
            // 分享QQ
            platform3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(QQ.NAME));
                }
            });
            // 分享微信朋友圈
            platform4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });
            // 分享QQ空间
            platform5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });
            // Not cancelable, so the dialog closes only through the cancel text or the share
            // listeners.
            shareDialog = new AlertDialog.Builder(this).setView(dialog).setCancelable(false).create();
        }
        shareDialog.show();
        Function.dialogFullWidth(this, shareDialog);
    }

    /**
     * ShareSDK
     *
     * @param platform
     */
    private void showShare(Platform platform) {
        // Builds the title, the message and a download link that carries the shop id.
        String appName = getString(R.string.app_name);
        String shareTitle = appName + "悬赏商店";
        String shareMsg = "商铺ID：" + shopId + "，欢迎关注我，每日更新高价悬赏，尽在" + getResources().getString(R.string.app_name) + "APP，完成任务还送红包！";
        String shareUrl = "http://www.appsite.example/plugin.php?id=yz_base:download&shopid=" + shopId;

        Platform.ShareParams sp = new Platform.ShareParams();
        // 判断分享平台，设置相关属性值
        switch (platform.getName()) {
            case "Wechat":
            case "WechatMoments":
                Log.d("tag", "showShare: Wechat");
                sp.setShareType(Platform.SHARE_WEBPAGE);   //非常重要：一定要设置分享属性
                sp.setTitle(shareTitle);        //分享标题
                sp.setText(shareMsg);   //分享文本
                sp.setImageUrl("http://www.appsite.example/source/plugin/yz_base/images/ic_launcher.png");//网络图片url
                sp.setUrl("http://www.appsite.example/plugin.php?id=yz_base:download");   //网友点进链接后，可以看到分享的详情
                break;
            case "QQ":
                // 分享QQ
                sp.setTitle(shareTitle);
                sp.setTitleUrl(shareUrl);   //这里填写链接
                sp.setText(shareMsg);
                sp.setImageUrl("http://www.appsite.example/source/plugin/yz_base/images/ic_launcher.png");
                break;
            case "QZone":
                // 分享QQ空间
                sp.setTitle(shareTitle);
                sp.setTitleUrl(shareUrl);  //网友点进链接后，可以看到分享的详情
                sp.setText(shareMsg);
                sp.setImageUrl("http://www.appsite.example/source/plugin/yz_base/images/ic_launcher.png");//网络图片url
                sp.setSite(getResources().getString(R.string.app_name));  //发布分享的网站名称
                sp.setSiteUrl(shareUrl);   //发布分享网站的地址
                break;
            default:
                break;
        }
        // 分享监听回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                Log.d("tag", "onComplete: weChat share success");
                Toast.makeText(UserShopActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
            @Override
            public void onError(Platform platform, int arg1, Throwable t) {
                Log.d("tag", "onComplete: weChat share error" + t.toString());
                Toast.makeText(UserShopActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancel(Platform platform, int arg1) {
                Log.d("tag", "onComplete: weChat share cancel");
                Toast.makeText(UserShopActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
        });
        platform.share(sp);// 执行分享
    }

    /**
     * 创建置顶弹出窗口
     */
    private void showTopDialog() {
        // The top dialog is built once, so the last payment choice carries over to the next
        // opening.
        if (topDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_manage, null);
            // 关闭对话框
            Button negativeButton = view.findViewById(R.id.negativeButton);
            Button positiveButton = view.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toTopAction();
                }
            });

            TextView dialogTitle = view.findViewById(R.id.dialogTitle);
            TextView dialogTips = view.findViewById(R.id.dialogTips);
            dialogTitle.setText("首页置顶，关注置顶");
            if (commonData != null) {
                // For example, a diamond rate of 500 gives 500 * 10 / 100 = 50 in the price text.
                // With no commonData a fixed price text is shown instead.
                dialogTips.setText("持续时间：无时间概念，后来居上。\n\n置顶价格：10元（" + (commonData.getDiamondPer() * 10 / 100) + "万钻石）");
            } else {
                dialogTips.setText("持续时间：无时间概念，后来居上。\n\n置顶价格：10元（5万钻石）");
            }
            // 支付方式
            LinearLayout payBox = view.findViewById(R.id.payBox);
            payBox.setVisibility(View.VISIBLE);
            RadioGroup payGroup = view.findViewById(R.id.payGroup);
            // Only the two known radio ids change coinType, and any other id leaves it as it was.
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.payCoin:
                            coinType = "coin";
                            break;
                        case R.id.payDiamond:
                            coinType = "diamond";
                            break;
                        default:
                            break;
                    }
                }
            });
            topDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        topDialog.show();
    }

    /**
     * 置顶操作
     */
    private void toTopAction() {
        // Posts the current shopId and coinType. The reply is handled below.
        RequestBody body = new FormBody.Builder()
                .add("shopId", shopId)
                .add("coinType", coinType)
                .build();
        String url = "https://m.appsite.example/plugin.php?id=yz_user:index&ac=top&mobile=2";
        Request request = new Request.Builder().url(url).post(body).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String json) throws IOException {
                MessageBean bean = JSON.parseObject(json, MessageBean.class);
                // "login" sends the user to log in without a toast. Every other value shows the
                // server text, and "success" also closes the dialog and opens the followed tasks
                // (FollowActivity, page 0).
                if (bean.getMessageval().equals("login")) {
                    Function.login(UserShopActivity.this);
                } else {
                    if (bean.getMessageval().equals("success")) {
                        // 【置顶成功】
                        topDialog.dismiss();
                        // 跳转到关注任务列表
                        startActivity(new Intent(UserShopActivity.this, FollowActivity.class));
                    }
                    // 显示 提示 信息
                    Toast toast = Toast.makeText(UserShopActivity.this, bean.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * 违规处理对话框
     */
    private void showCrimeDialog() {
        // Only the construction is cached. Everything after this block runs on each call, so
        // reopening resets the reason text, the radio labels and the selection.
        if (crimeDialog == null) {
            crimeView = View.inflate(this, R.layout.dialog_forum_report, null);
            // 对话框取消动作
            Button dialogNegative = crimeView.findViewById(R.id.negative);
            dialogNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    crimeDialog.dismiss();
                }
            });
            // 创建AlertDialog
            TextView dialogTitle = crimeView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("违规处理");
            crimeDialog = new AlertDialog.Builder(this).setView(crimeView).setCancelable(false).create();
        }

        // The preset reason matches reason1, which is checked further down.
        final EditText auditReason = crimeView.findViewById(R.id.message);
        auditReason.setHint("请输入处理原因");
        auditReason.setText("恶意提交任务！");
        auditReason.setVisibility(View.VISIBLE);

        // 更新 report radio
        final RadioGroup group = crimeView.findViewById(R.id.reportGroup);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setPadding(Function.dpToPx(this, 10), 0, 0, 0);
        // The listener is attached before setChecked, so checking reason1 fires it whenever the
        // selection changes and resets crimeAction to "6". If reason1 was already checked, no
        // event fires, but crimeAction already holds "6" from its last event. The options map to
        // reason1 "6", reason2 "5", other1 "4" and other2 "0".
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.reason1:
                        crimeAction = "6";
                        auditReason.setText("恶意提交任务！");
                        break;
                    case R.id.reason2:
                        crimeAction = "5";
                        auditReason.setText("恶意提交任务！");
                        break;
                    case R.id.other1:
                        crimeAction = "4";
                        auditReason.setText("脏话，骂人，素质低劣！聊天窗口打广告！");
                        break;
                    case R.id.other2:
                        crimeAction = "0";
                        // An empty reason makes the user type one, because the confirm button
                        // rejects empty text.
                        auditReason.setText("");
                        break;
                    default:
                        break;
                }
            }
        });

        RadioButton reason1 = crimeView.findViewById(R.id.reason1);
        RadioButton reason2 = crimeView.findViewById(R.id.reason2);
        RadioButton other1 = crimeView.findViewById(R.id.other1);
        RadioButton other2 = crimeView.findViewById(R.id.other2);
        // 设置内容
        reason1.setChecked(true);
        reason1.setText("永久冻结");
        reason2.setText("禁止访问");
        other1.setText("禁止发言");
        other2.setVisibility(View.VISIBLE);

        // 对话框确定动作
        Button dialogPositive = crimeView.findViewById(R.id.positive);
        dialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous error first, so a corrected entry does not keep the old
                // message.
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    addCrimeAction(crimeAction, auditReason.getText().toString());
                }
            }
        });
        crimeDialog.show();
    }

    /**
     * 处理违规用户
     * @param action
     * @param reason
     */
    private void addCrimeAction(String action, String reason) {
        // Posts the shop uid, mode "add", the chosen action code and the reason text.
        RequestBody body = new FormBody.Builder()
                .add("uid", shopId)
                .add("mode", "add")
                .add("action", action)
                .add("reason", reason)
                .build();
        String url = "https://m.appsite.example/plugin.php?id=yz_user:index&ac=crime&&mobile=2&uid=";
        Request request = new Request.Builder().url(url).post(body).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String json) throws IOException {
                MessageBean bean = JSON.parseObject(json, MessageBean.class);
                // Every parsed reply shows its text and finishes the activity, and "login" also
                // opens the login flow. Only "success" closes the dialog first.
                if (bean.getMessageval().equals("login")) {
                    Function.login(UserShopActivity.this);
                } else if (bean.getMessageval().equals("success")) {
                    crimeDialog.dismiss();
                }
                // 显示 提示 信息
                Function.toast(UserShopActivity.this, bean.getMessagestr());
                finish();
            }
        });
    }

    /**
     * Returns the flag computed in onCreate. It stays false when the extra was missing or no saved
     * profile existed.
     */
    public Boolean getMyself() {
        return myself;
    }

    @Override
    public void onClick(View view) {
        // The avatar branch checks group "1" again, even though the listener was only attached for
        // that group.
        switch (view.getId()) {
            case R.id.avatar:
                if (myProfile != null) {
                    if (myProfile.getVariables().getGroupid().equals("1")) {
                        // 管理查看浏览信息
                        Intent intent = new Intent(this, CreditActivity.class);
                        intent.putExtra("mode", "credit");
                        intent.putExtra("uid", shopId);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.followMe:
                // 关注我
                followAction(shopId);
                break;
            case R.id.callMe:
                // 联系我
                commonData = ((MyApplication) getApplication()).getCommonData();
                // A null commonData or uid "0" counts as logged out, so the login check runs and
                // the chat does not open.
                if (commonData == null || commonData.getUid().equals("0")) {
                    // 未登录，登录验证
                    Function.loginVerify(this);
                    return;
                }
                // An already connected IM client goes straight to chat. Otherwise one callback,
                // shared by the register and login paths, opens the chat on success and shows the
                // failure code or a failure toast otherwise.
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    toChatActivity();
                } else {
                    // 聊天系统登录回调
                    RequestCallback imLoginCallback = new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            // 设置会话
                            toChatActivity();
                        }

                        @Override
                        public void onFailed(int code) {
                            Toast.makeText(UserShopActivity.this, "聊天系统登录失败！" + code, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onException(Throwable exception) {
                            Log.d("tag", "IMLogin: error");
                            Toast.makeText(UserShopActivity.this, "聊天系统登录失败！", Toast.LENGTH_SHORT).show();
                        }
                    };
                    // With no stored token, a token is fetched first and then used to log in.
                    // Otherwise the stored token is used directly.
                    if (commonData.getImToken() == null || commonData.getImToken().isEmpty()) {
                        // 注册聊天账号
                        IMRegister(imLoginCallback);
                    } else {
                        // 聊天系统登录
                        IMUtils.login(commonData.getUid(), commonData.getImToken(), imLoginCallback);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到聊天
     */
    private void toChatActivity() {
        // The session id "yz" + shopId matches the team account form. The nickname is added only
        // once the profile has set shopName.
        Intent intent = new Intent(UserShopActivity.this, ChatActivity.class);
        intent.putExtra("sessionId", "yz" + shopId);
        if (shopName != null) {
            intent.putExtra("nickName", shopName);
        }
        startActivity(intent);
    }

    /**
     * 注册聊天系统（成功自动登录）
     *
     * @param loginCallback 回调
     */
    private void IMRegister(final RequestCallback<LoginInfo> loginCallback) {
        // Shows a toast, then GETs a token. On "success" the returned messagestr is stored as the
        // IM token in commonData and written back to the application before logging in. "login"
        // starts the login flow, and any other value shows the server text. The login result is
        // reported through the caller's loginCallback.
        Toast toast = Toast.makeText(this, "正在创建聊天账号...", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        String reqUrl = "https://m.appsite.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2";
        Request request = new Request.Builder().url(reqUrl).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String json) throws IOException {
                MessageBean bean = JSON.parseObject(json, MessageBean.class);
                if (bean != null) {
                    if (bean.getMessageval().equals("login")) {
                        Function.login(UserShopActivity.this);
                    } else if (bean.getMessageval().equals("success")) {
                        // 修改commonData
                        commonData.setImToken(bean.getMessagestr());
                        ((MyApplication) getApplication()).setCommonData(commonData);
                        // 聊天系统登录
                        IMUtils.login(commonData.getUid(), bean.getMessagestr(), loginCallback);
                    } else {
                        Toast.makeText(UserShopActivity.this, bean.getMessagestr(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
