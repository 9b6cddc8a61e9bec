/*
 * Shows the settings screen for one chat team named by the "teamID" intent extra. It loads the
 * team record and its member list through the NIM TeamService, then fills the header, avatar,
 * intro and a horizontal member strip. setTeamData decides the viewer's role by comparing the
 * logged-in member UID with the creator account after stripping its first two characters, and
 * stores that role in fields that onClick later reads. Disbanding goes through a confirm dialog
 * and a form POST to the forum API, while leaving, joining, verification and mute changes call the
 * SDK directly. A successful return from the intro editor reloads the team.
 */
package com.telsalia.contacts.activity.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PostForumActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The activity is its own click listener, so every control that setTeamData registers is
 * dispatched by view id in onClick.
 */
public class ChatSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * If the intent lacks this extra, onCreate binds no views and starts no queries, so the screen
     * stays as inflated.
     */
    private String teamId;
    private ImageView groupAvatar;
    private TextView groupTitle, groupIntro, groupID, memberCount;
    private RecyclerView memberRecycler;

    /**
     * May be null, so each role check tests it first and a null profile falls to the
     * ordinary-member branch.
     */
    private UserProfileData userProfile;
    private Team groupInfo;
    /**
     * These mirror the server's join-verification and all-mute state. onClick requests the
     * opposite value, and only the success callbacks change them, so a failed request leaves them
     * and the switch icons as they were.
     */
    private boolean verify, mute;
    /**
     * Holds the most recent non-empty member list; an empty or null query result does not replace
     * it.
     */
    private List<TeamMember> teamMemberData;
    private ChatMemberHAdapter memberAdapter;

    /**
     * Built once on first use and reused, along with removeView, for every later disband
     * confirmation.
     */
    private AlertDialog removeDialog;
    private View removeView;
    /**
     * creatorUid is the creator account without its first two characters. action is "remove",
     * "exit" or "join" once the team has loaded, and stays null before that, so the main action
     * button does nothing until then.
     */
    private String creatorUid, action; //群组创建者UID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        Function.setStatusBarColor(this, "#0092e5");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#0092e5");
        toolbar.setTitle("群聊设置");

        teamId = getIntent().getStringExtra("teamID"); //群ID
        if (teamId != null) {
            userProfile = ((MyApplication)getApplication()).getUserProfile();
            groupAvatar = (ImageView) findViewById(R.id.groupAvatar);
            groupTitle = (TextView) findViewById(R.id.groupTitle);
            groupIntro = (TextView) findViewById(R.id.groupIntro);
            groupID = (TextView) findViewById(R.id.groupID);
            memberCount = (TextView) findViewById(R.id.memberCount);

            memberRecycler = (RecyclerView) findViewById(R.id.memberRecycler);
            // A horizontal layout manager makes the member avatars scroll sideways in a single
            // row.
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            memberRecycler.setLayoutManager(manager);

            // The two queries run independently and their callbacks can arrive in either order;
            // each touches only its own views, so neither waits on the other.
            getTeamInfo();
            getTeamMemberList();
        }
    }

    /**
     * 获取群组信息
     */
    private void getTeamInfo() {
        TeamService teamService = NIMClient.getService(TeamService.class);
        teamService.queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team result, Throwable exception) {
                // Only code 200 stores the team and builds the UI. Other codes are logged, and 803
                // shows a "group does not exist" toast. Any exception is logged whatever the code.
                if (code == 200) {
                    groupInfo = result;
                    setTeamData();
                } else {
                    Log.d("tag", "onResult: " + code);
                    if (code == 803) {
                        Function.toast(ChatSettingActivity.this, "查询的群不存在！");
                    }
                }
                if (exception != null) {
                    Log.d("tag", "onResult: " + exception.toString());
                }
            }
        });
    }

    /**
     * 设置群的界面
     */
    private void setTeamData() {
        if (groupInfo != null) {
            creatorUid = groupInfo.getCreator();
            // For example, a creator account "ab1234" becomes "1234". That value is compared with
            // the member UID, used in the fallback avatar request and sent with the disband form.
            // Accounts of two characters or fewer are kept whole.
            if (creatorUid.length() > 2) {
                creatorUid = creatorUid.substring(2);
            }
            TextView groupAction = (TextView) findViewById(R.id.groupAction);
            groupAction.setOnClickListener(this);
            // Owner branch: only here do the two switches and the intro and member boxes get click
            // listeners. For other viewers, tapping them does nothing.
            if (userProfile != null && userProfile.getVariables().getMember_uid().equals(creatorUid)) { //群主
                joinSwitch = (ImageView) findViewById(R.id.joinSwitch);
                muteSwitch = (ImageView) findViewById(R.id.muteSwitch);
                joinSwitch.setOnClickListener(this);
                muteSwitch.setOnClickListener(this);
                // Only VerifyTypeEnum.Free counts as free joining; any other type sets verify to
                // true. The open icon means free joining on this switch but muted on the mute
                // switch.
                if (groupInfo.getVerifyType() == VerifyTypeEnum.Free) {
                    verify = false;
                    joinSwitch.setImageResource(R.drawable.bbs_block_open);
                } else {
                    verify = true;
                    joinSwitch.setImageResource(R.drawable.bbs_block_close);
                }
                if (groupInfo.isAllMute()) {
                    mute = true;
                    muteSwitch.setImageResource(R.drawable.bbs_block_open);
                } else {
                    mute = false;
                    muteSwitch.setImageResource(R.drawable.bbs_block_close);
                }
                RelativeLayout introBox = (RelativeLayout) findViewById(R.id.introBox);
                LinearLayout memberCountBox = (LinearLayout) findViewById(R.id.memberCountBox);
                introBox.setOnClickListener(this); //编辑群简介
                memberCountBox.setOnClickListener(this); //群成员管理
                groupAction.setTextColor(Color.parseColor("#ff5941"));
                groupAction.setText("解散群聊");
                action = "remove";
            } else { //普通群员
                // For non-owners, isMyTeam picks between leaving and applying to join, and the
                // text colour follows that choice.
                if (groupInfo.isMyTeam()) {
                    groupAction.setTextColor(Color.parseColor("#ff5941"));
                    groupAction.setText("退出群聊");
                    action = "exit";
                } else {
                    groupAction.setTextColor(Color.parseColor("#5586fe"));
                    groupAction.setText("申请加群");
                    action = "join";
                }
                // A profile whose group id equals "1" also sees a second disband button. It sends
                // "removeByAdmin" instead of "remove" through the same dialog and request.
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    TextView groupRemove = (TextView) findViewById(R.id.groupRemove);
                    groupRemove.setVisibility(View.VISIBLE);
                    groupRemove.setOnClickListener(this); //管理员解散群
                }
            }

            // With no team icon, the avatar falls back to the creator's forum avatar, built from
            // the stripped creatorUid.
            if (groupInfo.getIcon() != null && !groupInfo.getIcon().isEmpty()) {
                Picasso.with(this).load(groupInfo.getIcon()).placeholder(R.drawable.empty_avatar).into(groupAvatar);
            } else {
                Picasso.with(this)
                        .load("http://www.forum-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + creatorUid)
                        .placeholder(R.drawable.empty_avatar).into(groupAvatar);
            }
            groupTitle.setText(groupInfo.getName());
            groupID.setText(groupInfo.getId());
            // getCreateTime is passed to Date(long), so it is treated as milliseconds since the
            // epoch and shown as year, month and day in the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            String time = dateFormat.format(new Date(groupInfo.getCreateTime()));
            // The creation-date line always comes before the team introduction, and the
            // introduction is shown after a newline.
            groupIntro.setText("本群创建于：" + time + "\n" + groupInfo.getIntroduce());
            memberCount.setText("共" + groupInfo.getMemberCount() + "人");
        }
    }

    /**
     * 获取群员列表
     */
    private void getTeamMemberList() {
        TeamService teamService = NIMClient.getService(TeamService.class);
        teamService.queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                // Only the list is checked, not the result code. The first non-empty list creates
                // the adapter; later lists reuse it through updateRecycler, so the RecyclerView
                // keeps one adapter.
                if (result != null && result.size() > 0) {
                    teamMemberData = result;
                    if (memberAdapter == null) {
                        memberAdapter = new ChatMemberHAdapter(ChatSettingActivity.this, teamMemberData);
                        memberRecycler.setAdapter(memberAdapter);
                    } else {
                        memberAdapter.updateRecycler(teamMemberData);
                    }
                }
            }
        });
    }

    /**
     * 解散群聊确认
     */
    private void showRemoveDialog(final String operator) {
        // The view and dialog are inflated only once. The negative button just dismisses, and
        // setCancelable(false) means that button is the only way to close the dialog without
        // confirming.
        if (removeDialog == null) {
            removeView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negative = (TextView) removeView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog.dismiss();
                }
            });
            removeDialog = new AlertDialog.Builder(this).setView(removeView).setCancelable(false).create();
        }
        // The positive listener is set again on every show so it captures the current operator.
        // Opening from the admin button and then from the owner button therefore sends "remove"
        // the second time.
        TextView positive = (TextView) removeView.findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeGroupAction(operator);
            }
        });
        TextView message = (TextView) removeView.findViewById(R.id.text);
        // The confirmation text is the same for both the owner and the admin operator.
        message.setText(Html.fromHtml("确认解散群聊？"));
        removeDialog.show();
    }

    /**
     * 解散群
     */
    private void removeGroupAction(String operator) {
        // Form fields: "m" carries the operator ("remove" or "removeByAdmin"), "tid" the team id
        // and "creatorUid" the stripped creator UID.
        FormBody body = new FormBody.Builder()
                .add("m", operator)
                .add("tid", teamId)
                .add("creatorUid", creatorUid)
                .build();
        ApiUtils.onRequest(new Request.Builder()
                .url("http://m.forum-host.example/plugin.php?id=yz_base:apiim&ac=group&mobile=2")
                .post(body)
                .build(), new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ChatSettingActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                // The reply is parsed into a MessageBean. "login" opens the login flow, and
                // "success" closes the dialog and the activity. In every case with a non-null
                // bean, messagestr is shown as a centred toast, and a null bean produces no
                // feedback at all.
                MessageBean message = JSON.parseObject(body, MessageBean.class);
                if (message != null) {
                    if (message.getMessageval().equals("login")) {
                        Function.login(ChatSettingActivity.this);
                    } else if (message.getMessageval().equals("success")) {
                        removeDialog.dismiss();
                        finish();
                    }
                    Toast toast = Toast.makeText(ChatSettingActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * 普通群员退出群
     */
    private void exitGroupAction() {
        TeamService teamService = NIMClient.getService(TeamService.class);
        // Leaving goes straight to the SDK with no confirmation. The screen closes only on
        // success; failures and exceptions only toast.
        teamService.quitTeam(teamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Toast toast = Toast.makeText(ChatSettingActivity.this, "退群成功！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }
            @Override
            public void onFailed(int code) {
                Toast toast = Toast.makeText(ChatSettingActivity.this, "退群失败！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            @Override
            public void onException(Throwable exception) {
                Log.d("tag", "onException: " + exception.toString());
                Function.toast(ChatSettingActivity.this, "退群失败！");
            }
        });
    }

    /**
     * 申请加群
     */
    private void joinGroupAction() {
        // The application postscript includes the team name when the team has loaded, and uses a
        // generic line otherwise.
        String teamName = groupInfo != null ? "申请加入 " + groupInfo.getName() : "申请加入群聊！";
        TeamService teamService = NIMClient.getService(TeamService.class);
        teamService.applyJoinTeam(teamId, teamName).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team param) {
                Function.toast(ChatSettingActivity.this, "申请已发出！");
            }
            @Override
            public void onFailed(int code) {
                // Only codes 808, 809 and 803 get toasts, meaning already applied, already a
                // member and team gone. Every code is logged, and other codes give the user no
                // message.
                if (code == 808) {
                    Function.toast(ChatSettingActivity.this, "申请已发出，请等待审核！");
                } else if (code == 809) {
                    Function.toast(ChatSettingActivity.this, "您已加入此群！");
                } else if (code == 803) {
                    Function.toast(ChatSettingActivity.this, "该群已不存在！");
                }
                Log.d("tag", "onFailed: code=" + code);
            }
            @Override
            public void onException(Throwable exception) {
                Log.d("tag", "onException: " + exception.toString());
            }
        });
    }

    /**
     * 群主设置加群验证
     */
    private void setJoinVerify(final boolean state) {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        // true maps to Apply and false to Free, which matches how setTeamData reads the type back
        // into verify.
        if (state) {
            fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Apply);
        } else {
            fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
        }
        TeamService teamService = NIMClient.getService(TeamService.class);
        teamService.updateTeamFields(teamId, fields).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                String message;
                // The icons chosen here match setTeamData's rule, closed for verification required
                // and open for free joining, so the switch looks the same after a reload.
                if (state) {
                    verify = true;
                    joinSwitch.setImageResource(R.drawable.bbs_block_close);
                    message = "已设置为需要验证！";
                } else {
                    verify = false;
                    joinSwitch.setImageResource(R.drawable.bbs_block_open);
                    message = "已设置为自由加入！";
                }
                Toast toast = Toast.makeText(ChatSettingActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            @Override
            public void onFailed(int code) {
                // The failure toast appends the raw SDK code directly after the text, with no
                // separator.
                Toast toast = Toast.makeText(ChatSettingActivity.this, "设置失败"+code, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            @Override
            public void onException(Throwable exception) {
                Log.d("tag", "onException: " + exception.toString());
                Function.toast(ChatSettingActivity.this, "设置失败！");
            }
        });
    }

    /**
     * 群主设置全体禁言
     */
    private void setMuteAction(final boolean state) {
        TeamService teamService = NIMClient.getService(TeamService.class);
        // Sends the requested all-mute state directly; the local mute flag and icon change only in
        // onSuccess.
        teamService.muteAllTeamMember(teamId, state).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                String message;
                // Open icon for muted and closed for unmuted, the same mapping setTeamData uses
                // when it reads isAllMute.
                if (state) {
                    mute = true;
                    muteSwitch.setImageResource(R.drawable.bbs_block_open);
                    message = "已开启全体禁言！";
                } else {
                    mute = false;
                    muteSwitch.setImageResource(R.drawable.bbs_block_close);
                    message = "已关闭全体禁言！";
                }
                Toast toast = Toast.makeText(ChatSettingActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            @Override
            public void onFailed(int code) {
                Toast toast = Toast.makeText(ChatSettingActivity.this, "设置失败"+code, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            @Override
            public void onException(Throwable exception) {
                Log.d("tag", "onException: " + exception.toString());
                Function.toast(ChatSettingActivity.this, "设置失败！");
            }
        });
    }

    //群主设置开启验证
    private ImageView joinSwitch, muteSwitch;
    /**
     * Dispatches by view id. The switch and intro cases check groupInfo, but their listeners are
     * only set after it has loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupAction: //申请加群、退出群聊、解散群聊
                if (action != null) {
                    // action was set by setTeamData's role choice, so one button disbands for the
                    // owner, leaves for members and applies for outsiders.
                    switch (action) {
                        case "remove":
                            showRemoveDialog("remove");
                            break;
                        case "exit":
                            exitGroupAction();
                            break;
                        case "join":
                            joinGroupAction();
                            break;
                    }
                }
                break;
            case R.id.groupRemove: //管理员解散群
                showRemoveDialog("removeByAdmin");
                break;
            case R.id.joinSwitch: //群主设置验证
                if (groupInfo != null) {
                    // Each tap asks for the opposite of the current flag; the flag flips only when
                    // the server confirms.
                    if (verify) {
                        setJoinVerify(false);
                    } else {
                        setJoinVerify(true);
                    }
                }
                break;
            case R.id.muteSwitch: //群主设置禁言
                if (groupInfo != null) {
                    if (mute) {
                        setMuteAction(false);
                    } else {
                        setMuteAction(true);
                    }
                }
                break;
            case R.id.introBox: //编辑群简介
                if (groupInfo != null) {
                    // Passes the current id, name and intro to the editor in "group" mode. Request
                    // code 0 is the one onActivityResult checks.
                    Intent intent = new Intent(this, PostForumActivity.class);
                    intent.putExtra("mode", "group");
                    intent.putExtra("teamId", groupInfo.getId());
                    intent.putExtra("title", groupInfo.getName());
                    intent.putExtra("intro", groupInfo.getIntroduce());
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.memberCountBox: //群成员管理
                // The member box is only clickable for the owner, so this screen opens with the
                // team id and needs no groupInfo check.
                Intent intent = new Intent(this, ChatSystemActivity.class);
                intent.putExtra("teamID", teamId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the team record is reloaded after the intro is edited; the member list is not
        // queried again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getTeamInfo();
        }
    }
}
