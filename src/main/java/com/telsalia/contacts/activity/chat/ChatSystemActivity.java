/*
 * Shows one of two lists, chosen by whether the launching intent carries a "teamID" extra: the
 * members of that team, or the NIM system messages such as team join applications and invitations.
 * In member mode, tapping a row opens UserShopActivity for that member, and a RESULT_OK return
 * reloads the member list. In message mode, the toolbar menu clears all system messages and
 * finishes, tapping an unread row opens an ignore/reject dialog, and the adapter's approve button
 * calls back into passApplyAction and acceptInviteAction. Every action handler follows one
 * sequence: mark the message read through setAlreadyRead, write the new status to the SDK, update
 * the cached SystemMessage, then redraw the adapter. Each query replaces systemMessageData or
 * teamMemberData wholesale, and rows are looked up in them by ListView position.
 */
package com.telsalia.contacts.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.List;

public class ChatSystemActivity extends AppCompatActivity {

    // 简单类型
    private String teamId;
    // 控件类型
    private SwipeRefreshView swipeRefresh;
    // 弹窗类型
    private AlertDialog confirmDialog;
    /**
     * Inflated once together with confirmDialog and reused on every later showing.
     */
    private View confirmView;
    // 控件适配器
    private ChatSystemAdapter chatSystemAdapter;
    /**
     * Only one of the two adapters is created per launch, chosen by the teamID extra. The other
     * stays null, which is why the query callbacks check for null before updating.
     */
    private ChatMemberVAdapter chatMemberAdapter;
    // 传递数据
    private List<SystemMessage> systemMessageData;
    /**
     * Null until the first non-empty member query. Rows are read from it by ListView position, so
     * it must be the same list that was last passed to chatMemberAdapter.
     */
    private List<TeamMember> teamMemberData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_system);

        // 状态栏
        Function.setStatusBarColor(this, "#0092e5");
        // 标题栏
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#0092e5");
        // 控件获取
        ListView listView = (ListView) findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        // The spinner is stopped at once rather than when the query finishes. The reload path
        // depends on teamId, which is assigned further down in onCreate, before any user refresh
        // can happen.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                // 刷新数据
                if (teamId != null) {
                    // 获取群员列表
                    getTeamMemberList(teamId);
                } else {
                    // 获取系统消息
                    getSystemMessageData();
                }
            }
        });
        // 获取传参
        teamId = getIntent().getStringExtra("teamID");
        // A non-null teamID extra switches the screen into member mode; otherwise it shows system
        // notifications.
        if (teamId != null) {
            toolbar.setTitle("群聊成员");
            chatMemberAdapter = new ChatMemberVAdapter(this, null);
            listView.setAdapter(chatMemberAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 跳转个人商店
                    String uid = teamMemberData.get(position).getAccount();
                    // Accounts longer than two characters lose their first two characters before
                    // being passed as uid, e.g. "ab1234" becomes "1234". Accounts of two or fewer
                    // characters pass unchanged. The adapter trims sender accounts the same way.
                    uid = uid.length() > 2 ? uid.substring(2) : uid;
                    Intent intent = new Intent(ChatSystemActivity.this, UserShopActivity.class);
                    // The manager extra is "yes" or "not" followed by the team id. Members whose
                    // type is neither Manager nor Normal get no manager extra at all.
                    if (teamMemberData.get(position).getType() == TeamMemberType.Manager) {
                        intent.putExtra("manager", "yes" + teamMemberData.get(position).getTid());
                    } else if (teamMemberData.get(position).getType() == TeamMemberType.Normal) {
                        intent.putExtra("manager", "not" + teamMemberData.get(position).getTid());
                    }
                    intent.putExtra("uid", uid);
                    // Request code 0 is the one onActivityResult checks before reloading the
                    // member list.
                    startActivityForResult(intent, 0);
                }
            });
            // 获取群员列表
            getTeamMemberList(teamId);
        } else {
            toolbar.setTitle("系统通知");
            toolbar.setMenu("清 空");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int menuId) {
                    // Clears every stored system message, then finishes with RESULT_OK so the
                    // calling screen can refresh its own view.
                    NIMClient.getService(SystemMessageService.class).clearSystemMessages();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
            chatSystemAdapter = new ChatSystemAdapter(this, null);
            listView.setAdapter(chatSystemAdapter);
            // Only unread rows open the dialog. Rows already handled show their final status label
            // and ignore taps.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 未读消息，点击弹出对话框
                    if (systemMessageData != null && systemMessageData.get(position).isUnread()) {
                        // 弹出对话框
                        showConfirmDialog(position);
                    }
                }
            });
            // 获取系统消息
            getSystemMessageData();
        }
    }

    /**
     * 获取群成员列表
     * @param teamId
     */
    private void getTeamMemberList(String teamId) {
        // The result arrives asynchronously. The code argument is ignored and only the list is
        // checked, so a failure that delivers a null result behaves like an empty team.
        NIMClient.getService(TeamService.class).queryMemberList(teamId)
                .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> result, Throwable exception) {
                        if (result == null || result.size() <= 0) {
                            // An empty or missing result marks the refresh view as having reached
                            // its end and leaves the previous data and rows in place.
                            swipeRefresh.setLoadEnd(true);
                        } else {
                            teamMemberData = result;
                            if (chatMemberAdapter != null) {
                                chatMemberAdapter.updateAdapter(teamMemberData);
                            }
                        }
                    }
                });
    }

    /**
     * 获取系统消息
     */
    private void getSystemMessageData() {
        // Fetches at most 100 system messages starting at offset 0; any beyond the first 100 are
        // not shown.
        NIMClient.getService(SystemMessageService.class).querySystemMessages(0, 100).setCallback(new RequestCallback<List<SystemMessage>>() {
            @Override
            public void onSuccess(List<SystemMessage> param) {
                if (param == null || param.size() <= 0) {
                    swipeRefresh.setLoadEnd(true);
                } else {
                    systemMessageData = param;
                    if (chatSystemAdapter != null) {
                        chatSystemAdapter.updateAdapter(systemMessageData);
                    }
                }
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * 弹出对话框
     * @param position
     */
    private void showConfirmDialog(final int position) {
        // The dialog and its view are built once; later calls only rebind texts and listeners.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            confirmDialog = new AlertDialog.Builder(this).setView(confirmView).create();
        }
        TextView negative = (TextView) confirmView.findViewById(R.id.negative);
        TextView positive = (TextView) confirmView.findViewById(R.id.positive);
        // Listeners are reassigned on every call so they capture the current position rather than
        // the one from the first showing.
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring sends no team request. It only dismisses the dialog, marks the message
                // read and stores the ignored status.
                confirmDialog.dismiss();
                // 消息已读
                setAlreadyRead(position);
                // 状态设置
                SystemMessageStatus messageStatus = SystemMessageStatus.ignored;
                // The status is written both to the SDK's store and to the in-memory object, so
                // the redraw shows the new label without re-querying.
                NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                systemMessageData.get(position).setStatus(messageStatus);
                chatSystemAdapter.updateAdapter(systemMessageData);
            }
        });
        // Applications go to rejectApplyAction and every other type to declineInviteAction. The
        // dialog stays open until that request answers, and stays open after most failures.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请方式 拒绝申请
                if (systemMessageData.get(position).getType() == SystemMessageType.ApplyJoinTeam) {
                    rejectApplyAction(position);
                } else {
                    declineInviteAction(position);
                }
            }
        });
        negative.setText("忽 略");
        positive.setText("拒 绝");
        ((TextView) confirmView.findViewById(R.id.text)).setText(systemMessageData.get(position).getContent());
        confirmDialog.show();
    }

    /**
     * 拒绝请求
     * @param position
     */
    private void rejectApplyAction(final int position) {
        // The reason sent to the applicant is a fixed prefix followed by the original message
        // content.
        String reason = "您已被拒绝 " + systemMessageData.get(position).getContent();

        NIMClient.getService(TeamService.class).rejectApply(systemMessageData.get(position).getTargetId(), systemMessageData.get(position).getFromAccount(), reason)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The dialog is dismissed only once the server accepts, so on failure the
                        // user can still retry or ignore.
                        confirmDialog.dismiss();
                        // 消息已读
                        setAlreadyRead(position);
                        // 状态设置
                        SystemMessageStatus messageStatus = SystemMessageStatus.declined;
                        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                        systemMessageData.get(position).setStatus(messageStatus);
                        chatSystemAdapter.updateAdapter(systemMessageData);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 809 is handled as a settled request rather than an error: the
                        // dialog closes, the message is marked read and stored as passed, and a
                        // toast is shown. Any other code only shows a toast with the code
                        // appended.
                        if (code == 809) {
                            confirmDialog.dismiss();
                            // 消息已读
                            setAlreadyRead(position);
                            // 状态设置
                            SystemMessageStatus messageStatus = SystemMessageStatus.passed;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                            systemMessageData.get(position).setStatus(messageStatus);
                            chatSystemAdapter.updateAdapter(systemMessageData);

                            Toast toast = Toast.makeText(ChatSystemActivity.this, "已在群内！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(ChatSystemActivity.this, "操作异常失败" + code, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast toast = Toast.makeText(ChatSystemActivity.this, "操作异常失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                });
    }

    /**
     * 拒绝邀请
     * @param position
     */
    private void declineInviteAction(final int position) {
        // Declines with a fixed reason string. Unlike rejectApplyAction, every failure code only
        // shows a toast, leaving the message unread and the dialog open.
        NIMClient.getService(TeamService.class).declineInvite(systemMessageData.get(position).getTargetId(), systemMessageData.get(position).getFromAccount(), "拒绝你的邀请")
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        confirmDialog.dismiss();
                        // 消息已读
                        setAlreadyRead(position);
                        // 状态设置
                        SystemMessageStatus messageStatus = SystemMessageStatus.declined;
                        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                        systemMessageData.get(position).setStatus(messageStatus);
                        chatSystemAdapter.updateAdapter(systemMessageData);
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast toast = Toast.makeText(ChatSystemActivity.this, "操作异常失败" + code, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast toast = Toast.makeText(ChatSystemActivity.this, "操作异常失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                });
    }

    /**
     * 同意申请
     * @param position
     */
    public void passApplyAction(final int position) {
        // Called from the adapter's approve button rather than from the dialog, so there is no
        // dialog to dismiss here.
        NIMClient.getService(TeamService.class).passApply(systemMessageData.get(position).getTargetId(), systemMessageData.get(position).getFromAccount())
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // 消息已读
                        setAlreadyRead(position);
                        // 状态设置
                        SystemMessageStatus messageStatus = SystemMessageStatus.passed;
                        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                        systemMessageData.get(position).setStatus(messageStatus);
                        chatSystemAdapter.updateAdapter(systemMessageData);
                    }

                    @Override
                    public void onFailed(int code) {
                        String message;
                        // Failure codes lead to three outcomes. 809 stores passed; 801 and 509
                        // store expired; any other code leaves the message untouched and shows the
                        // code in the toast.
                        if (code == 809) {
                            // 消息已读
                            setAlreadyRead(position);
                            // 状态设置
                            SystemMessageStatus messageStatus = SystemMessageStatus.passed;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                            systemMessageData.get(position).setStatus(messageStatus);
                            chatSystemAdapter.updateAdapter(systemMessageData);
                            message = "已在群内！";
                        } else if (code == 801 || code == 509) {
                            // 消息已读
                            setAlreadyRead(position);
                            // 状态设置
                            SystemMessageStatus messageStatus = SystemMessageStatus.expired;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                            systemMessageData.get(position).setStatus(messageStatus);
                            chatSystemAdapter.updateAdapter(systemMessageData);
                            // 801 and 509 share the expired status but get different toast texts.
                            message = (code == 801) ? "群成员已满！" : "已过期！";
                        } else {
                            message = "操作异常失败" + code;
                        }
                        Toast toast = Toast.makeText(ChatSystemActivity.this, message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast toast = Toast.makeText(ChatSystemActivity.this, "操作异常失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                });
    }

    /**
     * 同意邀请
     * @param position
     */
    public void acceptInviteAction(final int position) {
        // Same flow as passApplyAction, but for invitations. Here 809 stores passed and 803 stores
        // expired, each with its own toast.
        NIMClient.getService(TeamService.class).acceptInvite(systemMessageData.get(position).getTargetId(), systemMessageData.get(position).getFromAccount())
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // 消息已读
                        setAlreadyRead(position);
                        // 状态设置
                        SystemMessageStatus messageStatus = SystemMessageStatus.passed;
                        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                        systemMessageData.get(position).setStatus(messageStatus);
                        chatSystemAdapter.updateAdapter(systemMessageData);
                    }

                    @Override
                    public void onFailed(int code) {
                        String message;
                        if (code == 809) {
                            // 消息已读
                            setAlreadyRead(position);
                            // 状态设置
                            SystemMessageStatus messageStatus = SystemMessageStatus.passed;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                            systemMessageData.get(position).setStatus(messageStatus);
                            chatSystemAdapter.updateAdapter(systemMessageData);
                            message = "已经同意！";
                        } else if (code == 803) {
                            // 消息已读
                            setAlreadyRead(position);
                            // 状态设置
                            SystemMessageStatus messageStatus = SystemMessageStatus.expired;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), messageStatus);
                            systemMessageData.get(position).setStatus(messageStatus);
                            chatSystemAdapter.updateAdapter(systemMessageData);
                            message = "该群已解散！";
                        } else {
                            message = "操作异常失败！" + code;
                        }
                        Toast toast = Toast.makeText(ChatSystemActivity.this, message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast toast = Toast.makeText(ChatSystemActivity.this, "操作异常失败！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                });
    }

    /**
     * 消息已读
     * @param position
     */
    public void setAlreadyRead(int position) {
        // The guard makes repeat calls harmless: a message already read triggers no SDK call and
        // no result change. Any message this marks read sets RESULT_OK, so the calling screen is
        // told to refresh when this one closes.
        if (systemMessageData != null && systemMessageData.get(position).isUnread()) {
            systemMessageData.get(position).setUnread(false);
            NIMClient.getService(SystemMessageService.class).setSystemMessageRead(systemMessageData.get(position).getMessageId());
            // 通知上一界面刷新
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the shop screen with request code 0 and RESULT_OK reloads members.
        // teamId is non-null here because that screen is opened only in member mode.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            getTeamMemberList(teamId);
        }
    }
}
