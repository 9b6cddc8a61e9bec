/*
 * Runs one chat screen for a one-to-one or a team session named by the launching intent, built on
 * the IM SDK's message service. onCreate resolves the session, wires the input bar, loads up to
 * 100 locally stored messages from the last 30 days into msgData, and registers observers that
 * append incoming messages and redraw on read receipts; onDestroy unregisters them. Text, image,
 * voice, red packet and shared task messages all go through the SDK's sendMessage and then into
 * the shared msgData list that ChatAdapter renders. Every tap routed to onClick is gated on
 * allowChat, a server check that runs at start-up for one-to-one chats. Users whose group id is
 * "1" also get an admin panel with lookups and quick replies.
 */
package com.telsalia.contacts.activity.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AdminReportActivity;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.activity.SelectImageActivity;
import com.telsalia.contacts.activity.TaskCloseActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The activity is the click listener for every bottom-bar button, more-menu entry and admin
 * control, so each of those taps passes through the allowChat gate in onClick.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "tag";

    /**
     * Account of the peer or team, read from the "sessionId" extra. onCreate finishes the screen
     * when it is absent, so every later method can assume it is non-null.
     */
    private String sessionId;
    /**
     * Set to Team only when the "sessionType" extra is exactly "team"; any other value, or none,
     * gives P2P.
     */
    private SessionTypeEnum sessionTypeEnum;
    /**
     * Holds "true" or "false" as strings, or null until a server answer arrives. onClick treats
     * null as still unchecked and retries the check instead of acting.
     */
    private String allowChat;

    private AnimationDrawable animation;
    /**
     * Either "text" or "record"; imChangeAction flips it and swaps the edit box for the
     * hold-to-talk view.
     */
    private String imMode = "text";
    private ImageView imChange;
    private ImageView imMore;
    private EditText imEdit;
    private TextView imRecord;
    private Button sendBtn;
    private LinearLayout moreMenu;
    private LinearLayout recordTimeBox;
    private TextView recordTips;

    /**
     * Created lazily by initRecorder the first time the user switches to record mode, not in
     * onCreate.
     */
    private AudioRecorder recorder;
    /**
     * Set when a long press starts a recording and cleared when it ends by release, cancel,
     * failure or time limit. The touch listener ignores moves and releases while it is false, and
     * the long-press listener uses it so a second long press cannot start a second recording.
     */
    private boolean alreadyLongClick = false;
    /**
     * Remembered from onRecordStart because the max-time callback is given no file and must send
     * this one.
     */
    private File recordFile;

    private ChatAdapter chatAdapter;
    /**
     * Messages in display order with the newest last. The history query and getHistory replace the
     * whole list; the observer and the send methods append to it, and each change is pushed to
     * chatAdapter.
     */
    private List<IMMessage> msgData = new ArrayList<>();

    /**
     * Profile captured once in onCreate and read by IMAllowChat, the menu listener and
     * openUserShop; packetPostAction and openPackageAction fetch a fresh one instead.
     */
    private UserProfileData userProfile;

    /**
     * Only read for one-to-one chats. When present it switches the title and becomes the uid sent
     * in IMAllowChat if there is no logged-in profile.
     */
    private String crime; //官方客服相关的
    /**
     * Filled from the task picker result in onActivityResult just before sendTextMsg puts it into
     * the "task" extension.
     */
    private String taskIcon;//分享任务的头像

    /**
     * Builds the whole screen. If there is no session id it shows a toast and returns right after
     * finish(), so none of the listeners, observers or queries below are set up.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Function.setStatusBarColor(this, "#0092e5");

        // 顶部的提示组件
        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#0092e5");
        toolbar.setTitle("聊天窗口");

        userProfile = ((MyApplication)getApplication()).getUserProfile();

        sessionId = getIntent().getStringExtra("sessionId");
        if (sessionId != null){
            String type = getIntent().getStringExtra("sessionType");
            // Team chats get a settings menu and a group title; every other type is treated as
            // one-to-one with a blacklist menu.
            if (type != null && type.equals("team")){
                sessionTypeEnum = SessionTypeEnum.Team;
                toolbar.setMenu("设 置");
                toolbar.setTitle("群聊窗口");
            }else {
                sessionTypeEnum = SessionTypeEnum.P2P;
                toolbar.setMenu("拉 黑");

                // With a "crime" extra the title is fixed and any "nickName" extra is not read;
                // without either extra the title stays at the default set above.
                crime = getIntent().getStringExtra("crime");
                if (crime != null){
                    toolbar.setTitle("官方客服");
                }else {
                    String nickName = getIntent().getStringExtra("nickName");
                    if (nickName != null){
                        toolbar.setTitle(nickName);
                    }
                }
            }
        }else {
            Toast.makeText(this, "聊天对象获取失败，返回重试！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The single menu item does different jobs by session type: team chats open the settings
        // screen for this team, one-to-one chats open the list screen in "black" mode for this
        // peer.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int index) {
                if (sessionTypeEnum == SessionTypeEnum.Team){
                    Intent groupChat = new Intent(ChatActivity.this, ChatSettingActivity.class);
                    groupChat.putExtra("teamID", sessionId);
                    startActivity(groupChat);
                }else {
                    // A member uid of "0" is handled the same as a missing profile, so the user is
                    // sent to log in before the blacklist screen opens.
                    if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")){
                        Function.loginVerify(ChatActivity.this);
                    }else {
                        Intent userBlack = new Intent(ChatActivity.this, ChatListActivity.class);
                        userBlack.putExtra("mode", "black");
                        userBlack.putExtra("blackUid", sessionId);
                        startActivity(userBlack);
                    }
                }
            }
        });
        moreMenu = findViewById(R.id.moreMenu);
        recordTimeBox = findViewById(R.id.recordTimeBox);
        recordTips = findViewById(R.id.recordTips);
        ImageView recordTime = findViewById(R.id.recordTime);
        recordTime.setBackgroundResource(R.drawable.anim_record); // 设置图片背景
        // The cast works because the background was just replaced with the animation resource; the
        // same object is started and stopped by the recorder callbacks.
        animation = (AnimationDrawable) recordTime.getBackground();

        // 底部聊天事件模块的索引
        imChange = findViewById(R.id.imChange);
        imMore = findViewById(R.id.imMore);
        imEdit = findViewById(R.id.imEdit);
        imRecord = findViewById(R.id.imRecord);
        sendBtn = findViewById(R.id.sendBtn);

        // Focus only fires when the box gains focus, so the click listener below covers taps on a
        // box that already has it; both close the more menu and reset its icon.
        imEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    moreMenu.setVisibility(View.GONE);
                    imMore.setImageResource(R.drawable.im_more_open);
                }
            }
        });
        imEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreMenu.setVisibility(View.GONE);
                imMore.setImageResource(R.drawable.im_more_open);
            }
        });

        imEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the more button and hides send; any text, even spaces, does the
                // reverse. sendBtn therefore checks trimmed text again before sending.
                if (s == null || s.toString().isEmpty()){
                    sendBtn.setVisibility(View.GONE);
                    imMore.setVisibility(View.VISIBLE);
                }else {
                    sendBtn.setVisibility(View.VISIBLE);
                    imMore.setVisibility(View.GONE);
                }
            }
        });
        // Starts recording once per press. It reads recorder directly, which is only set after
        // imChangeAction has switched to record mode; this view is hidden until then.
        imRecord.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!alreadyLongClick){
                    alreadyLongClick = true;
                    recorder.startRecord();
                }
                return false;
            }
        });
        // The fields live in the listener object, so startY and viewHeight taken on ACTION_DOWN
        // are still there on the later MOVE and UP events of the same gesture.
        imRecord.setOnTouchListener(new View.OnTouchListener() {
            int startY;
            int endY;
            int moveY;
            int viewHeight;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startY = (int) motionEvent.getY();
                        viewHeight = view.getMeasuredHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (alreadyLongClick){
                            endY = (int) motionEvent.getY();
                            // The gesture counts as a cancel when the finger has travelled more
                            // than the view's own height. Example: height 120 px, down at y = 60,
                            // finger now at y = -75, so moveY = 135 > 120 and the red
                            // release-to-cancel tip shows. Because of Math.abs, dragging down that
                            // far counts too.
                            moveY = Math.abs(startY - endY);
                            if (moveY > viewHeight){
                                recordTips.setTextColor(Color.parseColor("#ff5941"));
                                recordTips.setText("手指松开，取消发送");
                            }else {
                                recordTips.setTextColor(Color.parseColor("#666666"));
                                recordTips.setText("手指上滑，取消发送");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (alreadyLongClick){
                            endY = (int) motionEvent.getY();
                            moveY = Math.abs(startY - endY);
                            // The same distance rule as in MOVE decides the outcome: true cancels
                            // the recording, false completes it so the success callback sends the
                            // audio.
                            if (moveY > viewHeight){
                                // 取消发送
                                recorder.completeRecord(true);
                                // Cleared here and again in the cancel callback; onRecordSuccess
                                // does not clear it, so this line is what lets the next long press
                                // record.
                                alreadyLongClick = false;
                            }else {
                                // 正常发送
                                recorder.completeRecord(false);
                                alreadyLongClick = false;
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the view's own handling, which is what
                // detects the long press that starts recording.
                return false;
            }
        });

        imChange.setOnClickListener(this);
        imMore.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        /*--------------------消息渲染列表相关--------------------*/
        chatAdapter = new ChatAdapter(this, null);
        ListView chatList = findViewById(R.id.msgList);
        chatList.setAdapter(chatAdapter);

        // Runs in the background; until it answers allowChat stays null and taps in onClick only
        // retry it.
        IMAllowChat();

        // An empty message stamped now anchors the query, which asks for up to 100 older messages
        // no older than 30 days: 1000 x 60 x 60 x 24 x 30 = 2,592,000,000 ms before now.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, System.currentTimeMillis());
        NIMClient.getService(MsgService.class)
                .queryMessageListExTime(anchor, (System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30), QueryDirectionEnum.QUERY_OLD, 100)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (result != null){
                            // Reversed so the newest message sits last, which is where the admin
                            // pre-fill and the read receipt below look for it.
                            Collections.reverse(result);
                            msgData = result;
                            chatAdapter.updateAdapter(msgData);
                            // 最后一条消息是数字时，预填为任务ID和举报ID
                            if (taskID != null && msgData.size() > 0 && msgData.get(msgData.size() - 1).getMsgType() == MsgTypeEnum.text){
                                String content = msgData.get(msgData.size() - 1).getContent();
                                if (Function.isNumeric(content)){
                                    taskID.setText(content);
                                    logsID.setText(content);
                                }
                            }
                            if (msgData.size() > 0){
                                Log.d(TAG, "onResult: 发送已读回执1");
                                // Sends a read receipt for the newest loaded message so the peer
                                // sees the conversation as read up to it.
                                NIMClient.getService(MsgService.class).sendMessageReceipt(sessionId, msgData.get(msgData.size() - 1));
                            }
                        }
                    }
                });

        // Registered after the adapter exists because both observers push msgData to chatAdapter;
        // onDestroy passes false to undo these two registrations.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(messageReceiptObserver, true);

        /*--------------------管理面板相关--------------------*/
        UserProfileData profileData = ((MyApplication)getApplication()).getUserProfile();
        // Only users whose group id is "1" get the admin panel, the history pull on the header and
        // the quick-reply center; the other users never get those listeners or field values.
        if (profileData != null && profileData.getVariables().getGroupid().equals("1")){
            TextView headerText = findViewById(R.id.headerText);
            headerText.setOnClickListener(this);
            LinearLayout menuAdmin = findViewById(R.id.menuAdmin);
            menuAdmin.removeAllViews();
            // The panel's layout is inflated in code and placed into menuAdmin after its old
            // children are cleared, with its title hidden.
            View adminView = View.inflate(this, R.layout.dialog_chat_more, null);
            TextView dialogName = adminView.findViewById(R.id.dialogName);
            dialogName.setBackgroundResource(R.drawable.border_line);
            dialogName.setVisibility(View.GONE);
            // The only place userID, taskID and logsID are set; onClick reads them for btnUser,
            // btnTask and btnReport, which exist only in this panel.
            userID = adminView.findViewById(R.id.userID);
            taskID = adminView.findViewById(R.id.taskID);
            logsID = adminView.findViewById(R.id.logsID);

            TextView btnUser = adminView.findViewById(R.id.btnUser);
            TextView btnTask = adminView.findViewById(R.id.btnTask);
            TextView btnReport = adminView.findViewById(R.id.btnReport);
            btnUser.setOnClickListener(this);
            btnTask.setOnClickListener(this);
            btnReport.setOnClickListener(this);
            menuAdmin.addView(adminView);

            LinearLayout adminCenter = findViewById(R.id.adminCenter);
            adminCenter.setVisibility(View.VISIBLE);
            adminCenter.setOnClickListener(this);
        }

        LinearLayout takePhoto = findViewById(R.id.takePhoto);
        LinearLayout selectImage = findViewById(R.id.selectImage);
        LinearLayout sendPacket = findViewById(R.id.sendPacket);
        LinearLayout sendTask = findViewById(R.id.sendTask);
        takePhoto.setOnClickListener(this);
        selectImage.setOnClickListener(this);
        sendPacket.setOnClickListener(this);
        sendTask.setOnClickListener(this);
        ImageView imFace = findViewById(R.id.imFace);
        imFace.setOnClickListener(this);
    }

    /**
     * Marks this session as the one being viewed while the screen is in front; onPause clears it
     * with the SDK's "none" values. Both calls are skipped unless the client is logged in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionTypeEnum);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        }
    }

    /*------------------------注销IM消息监听器的部分------------------------*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAudioFocus();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(messageReceiptObserver, false);
        if (NIMClient.getStatus() == StatusCode.LOGINED){

            if (sessionTypeEnum == SessionTypeEnum.Team){
                TeamMessageNotifyTypeEnum type = TeamMessageNotifyTypeEnum.Mute;
                NIMClient.getService(TeamService.class).muteTeam(sessionId, type).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Log.d(TAG, "onSuccess: 成功关闭群消息提醒！");
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
            }
        }
    }

    /*------------------------IM消息监听器------------------------*/
    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages != null){
                boolean enableUpdate = false;
                for (IMMessage message: messages){
                    if (message.getSessionId().equals(sessionId) && msgData != null){
                        msgData.add(message);
                        enableUpdate = true;
                    }
                }
                if (enableUpdate){
                    chatAdapter.updateAdapter(msgData);
                    if (msgData.size() > 0){
                        Log.d(TAG, "onResult: 发送已读回执2");
                        // The receipt always names the last message in msgData, which after the
                        // append is the newest one received.
                        NIMClient.getService(MsgService.class).sendMessageReceipt(sessionId, msgData.get(msgData.size() - 1));
                    }
                }
            }
        }
    };
    /**
     * Receipts change read state, not the list, so the observer just redraws the adapter with the
     * current msgData; it does not check which session a receipt belongs to.
     */
    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            Log.d(TAG, "onEvent: 回执观察" + sessionId);
            if (msgData != null){
                chatAdapter.updateAdapter(msgData);
            }
        }
    };
    /*------------------------IM消息监听器------------------------*/

    private void IMAllowChat(){
        if (sessionTypeEnum == SessionTypeEnum.P2P){
            String toUid = sessionId;
            if (sessionId.length() > 2){
                toUid = sessionId.substring(2);
            }
            String userUid = "0";
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")){
                userUid = userProfile.getVariables().getMember_uid();
            }else {
                if (crime != null){
                    userUid = crime;
                }
            }

            Map<String,String> params = new HashMap<>();
            params.put("toUid", toUid);
            params.put("uid", userUid);
            ApiUtils.post("http://m.chat-host.example/plugin.php?id=yz_base:apiim&ac=allow&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onFailure(int reasonCode) {
                    ApiError.showError(ChatActivity.this, reasonCode);
                }

                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String result) {
                    // If parsing gives null, allowChat is left unchanged (null on the first run),
                    // so the next tap in onClick starts this check again.
                    MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                    if (messageBean != null){
                        // "login" sends the user to log in and leaves allowChat as it was;
                        // "success" allows chatting; any other value blocks it and shows the
                        // server's message.
                        if (messageBean.getMessageval().equals("login")){
                            Function.login(ChatActivity.this);
                        }else if (messageBean.getMessageval().equals("success")){
                            allowChat = "true";
                        }else {
                            allowChat = "false";
                            Function.toast(ChatActivity.this, messageBean.getMessagestr());
                        }
                    }
                }
            });
        }else {
            allowChat = "true";
        }
    }


    /*围绕底部事件菜单的操作*/
    private void imChangeAction(){
        if (imMode.equals("text")){
            imMode = "record";
            imRecord.setVisibility(View.VISIBLE);
            imEdit.setVisibility(View.GONE);
            imChange.setImageResource(R.drawable.im_audio);

            if (recorder == null){
                initRecorder();
            }
        }else {
            imMode = "text";
            imRecord.setVisibility(View.GONE);
            imEdit.setVisibility(View.VISIBLE);
            imChange.setImageResource(R.drawable.im_keyboard);
        }
    }
    /**
     * Drops audio focus taken in onRecordReady; called when a recording ends and from onDestroy.
     */
    private void releaseAudioFocus(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null){
            audioManager.abandonAudioFocus(null);
        }
    }
    /**
     * Builds a recorder for AAC audio with a 30 second limit. Each end state (success, fail,
     * cancel, time limit) hides the timer box, stops the animation and gives up audio focus.
     */
    private void initRecorder(){
        IAudioRecordCallback callback = new IAudioRecordCallback() {
            @Override
            public void onRecordReady() {
                Log.d(TAG, "onRecordReady: ready");
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Takes transient audio focus for the recording; the end callbacks and onDestroy
                // abandon it.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            @Override
            public void onRecordStart(File audioFile, RecordType recordType) {
                Log.d(TAG, "onRecordReady: start");
                // Kept because onRecordReachedMaxTime gets no file argument.
                recordFile = audioFile;
                recordTimeBox.setVisibility(View.VISIBLE);
                recordTips.setTextColor(Color.parseColor("#666666"));
                recordTips.setText("手指上滑，取消发送");
                animation.start();
            }

            @Override
            public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
                Log.d(TAG, "onRecordReady: success");
                releaseAudioFocus();
                recordTimeBox.setVisibility(View.GONE);
                animation.stop();
                sendRecord(audioFile, audioLength);
            }

            @Override
            public void onRecordFail() {
                Log.d(TAG, "onRecordReady: failure");
                releaseAudioFocus();
                recordTimeBox.setVisibility(View.GONE);
                animation.stop();

                alreadyLongClick = false;
                Toast.makeText(ChatActivity.this, "录音出错！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRecordCancel() {
                Log.d(TAG, "onRecordReady: cancel");
                releaseAudioFocus();
                recordTimeBox.setVisibility(View.GONE);
                animation.stop();

                alreadyLongClick = false;
            }

            @Override
            public void onRecordReachedMaxTime(int totalTime) {
                Log.d(TAG, "onRecordReady: macTime");
                releaseAudioFocus();
                recordTimeBox.setVisibility(View.GONE);
                animation.stop();

                alreadyLongClick = false;
                // A recording that hits the 30 second limit is sent with a length of 1000 x 30 =
                // 30,000 ms, matching the limit given to the recorder.
                sendRecord(recordFile, 1000 * 30);
            }
        };
        recorder = new AudioRecorder(this, RecordType.AAC, 30, callback);
    }
    /**
     * Sends a text message whose type is "text", "packet" or "task". Packet and task messages
     * carry a remote extension with "tips" and the id under "pid" or "tid" (tasks also carry the
     * icon); plain text carries none, since the map is only attached in those two cases.
     */
    private void sendTextMsg(String type, final String content, String id){
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, content);

        // 自定义消息扩展内容
        Map<String, Object> map = new HashMap<>();
        map.put("tips", type);// 用于计算红包，任务点击跳转
        switch (type){
            case "packet":
                map.put("pid", id);
                message.setRemoteExtension(map);
                break;
            case "task":
                map.put("tid", id);
                map.put("icon", taskIcon);
                message.setRemoteExtension(map);
                break;
        }

        // The message is shown before the send completes, unlike images and voice which are added
        // on success. The input box is cleared only when the send succeeds.
        msgData.add(message);
        chatAdapter.updateAdapter(msgData);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                imEdit.setText("");
            }

            @Override
            public void onFailed(int code) {
                showErrorDialog(code);
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(ChatActivity.this, "发送失败请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Image messages are added to msgData only after the SDK reports success, so a failed send
     * never shows in the list.
     */
    private void sendImageMsg(final File file){
        final IMMessage message = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, file, file.getName());
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                msgData.add(message);
                chatAdapter.updateAdapter(msgData);
            }

            @Override
            public void onFailed(int code) {
                showErrorDialog(code);
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(ChatActivity.this, "发送失败请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Voice message built from the recorded file and its length in milliseconds; like images, it
     * is listed only after a successful send.
     */
    private void sendRecord(final File file, final long length){
        final IMMessage message = MessageBuilder.createAudioMessage(sessionId, sessionTypeEnum, file, length);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                msgData.add(message);
                chatAdapter.updateAdapter(msgData);
            }

            @Override
            public void onFailed(int code) {
                showErrorDialog(code);
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(ChatActivity.this, "发送失败请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Codes 7101, 812 and 802 get a modal dialog with a fixed explanation; any other code only
     * gets a toast with the number. The dialog and its view are built once and reused, so the text
     * and the close listener are set again on every call.
     */
    private void showErrorDialog(int code){
        if (code != 7101 && code != 812 && code != 802){
            Toast.makeText(ChatActivity.this, "发送失败请重试(" + code + ")", Toast.LENGTH_SHORT).show();
        }else {
            if (errorDialog == null){
                errorView = View.inflate(ChatActivity.this, R.layout.common_dialog_confirm, null);
                TextView negative = errorView.findViewById(R.id.negative);
                negative.setVisibility(View.GONE);
                errorDialog = new AlertDialog.Builder(this).setView(errorView).setCancelable(false).create();
            }
            TextView title = errorView.findViewById(R.id.title);
            TextView text = errorView.findViewById(R.id.text);
            TextView positive = errorView.findViewById(R.id.positive);

            title.setText("错误提示");
            switch (code){
                case 7101:
                    text.setText(Html.fromHtml("<font color='#000000'>您已经被对方拉入黑名单<br><br>多次被人拉黑将被封号处理</font>"));
                    break;
                case 812:
                    text.setText(Html.fromHtml("<font color='#000000'>该群处于全体禁言状态</font>"));
                    break;
                case 802:
                    // Code 802 gets a team-specific wording in team chats and a shorter one
                    // otherwise.
                    if (sessionTypeEnum == SessionTypeEnum.Team){
                        text.setText(Html.fromHtml("<font color='#000000'>没有权限（你已不在群内）</font>"));
                    }else {
                        text.setText(Html.fromHtml("<font color='#000000'>没有权限</font>"));
                    }
                    break;
                default:
                    text.setText("发送失败请重试(" + code + ")");
                    break;
            }

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        }
    }
    private AlertDialog errorDialog;
    private View errorView;
    private AlertDialog packageDialog;
    /**
     * Dialog for a team red packet, built once and reused, so fields keep what was typed until a
     * later show. The tax line and mode box are hidden and the slogan field is shown.
     */
    private void showPackageDialog(){
        if (packageDialog == null){
            View indexView = View.inflate(ChatActivity.this, R.layout.dialog_task_package, null);
            final EditText packageMoney = indexView.findViewById(R.id.packageMoney);
            final EditText packageNum = indexView.findViewById(R.id.packageNum);
            final EditText packageSlogan = indexView.findViewById(R.id.packageSlogan);
            packageSlogan.setVisibility(View.VISIBLE);
            TextView dialogTitle = indexView.findViewById(R.id.dialogTitle);
            TextView packageTax = indexView.findViewById(R.id.packageTax);
            dialogTitle.setText("群发红包");
            packageTax.setVisibility(View.GONE);
            Button negativeButton = indexView.findViewById(R.id.negativeButton);
            Button positiveButton = indexView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageMoney.setError(null);
                    packageNum.setError(null);
                    View focusView = null;
                    boolean cancel = false;

                    // Money must be a whole number of at least 1; text that is not an integer,
                    // e.g. "1.5", fails to parse, stays 0 and gets the minimum error.
                    if (TextUtils.isEmpty(packageMoney.getText().toString())) {
                        packageMoney.setError("红包金额不能为空");
                        focusView = packageMoney;
                        cancel = true;
                    }else {
                        int money = 0;
                        try {
                            money = Integer.valueOf(packageMoney.getText().toString());
                        }catch (Exception ignored){

                        }
                        if (money < 1){
                            packageMoney.setError("红包金额最少1元");
                            focusView = packageMoney;
                            cancel = true;
                        }
                    }
                    // Count is parsed the same way and rejected only above 100, e.g. "101". Both
                    // fields are checked on each tap, so focus goes to the count field when both
                    // fail.
                    if (TextUtils.isEmpty(packageNum.getText().toString())) {
                        packageNum.setError("红包数量不能为空");
                        focusView = packageNum;
                        cancel = true;
                    }else {
                        int num = 0;
                        try {
                            num = Integer.valueOf(packageNum.getText().toString());
                        }catch (Exception ignored){

                        }
                        if (num > 100){
                            packageNum.setError("红包数量最多100个");
                            focusView = packageNum;
                            cancel = true;
                        }
                    }
                    if (cancel) {
                        // 聚焦到最后一个出错的输入框
                        focusView.requestFocus();
                    } else {
                        // Only when both checks pass is the raw text posted; the slogan may be
                        // empty.
                        packetPostAction(packageMoney.getText().toString(), packageNum.getText().toString(), packageSlogan.getText().toString());
                    }
                }
            });

            LinearLayout modeBox = indexView.findViewById(R.id.modeBox);
            modeBox.setVisibility(View.GONE);

            TextView taxTips = indexView.findViewById(R.id.taxTips);
            taxTips.setText("红包标语：");

            packageMoney.setHint("最少1元");
            packageNum.setHint("最多100个红包");

            packageDialog = new AlertDialog.Builder(ChatActivity.this).setView(indexView).setCancelable(false).create();
        }
        packageDialog.show();
    }
    /**
     * Posts a team red packet to the server with this session's team id as taskId and the user's
     * formhash. On "success" the dialog closes and a "packet" text message is sent whose pid is
     * the server's message string, with a default greeting when no slogan was given.
     */
    private void packetPostAction(String money, String num, final String slogan){
        UserProfileData userProfile = ((MyApplication)getApplication()).getUserProfile();
        // Re-reads the profile instead of the field so a login done after onCreate is seen.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")){
            Function.loginVerify(ChatActivity.this);
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("version", "1.6.8")
                .add("money", money)
                .add("num", num)
                .add("mode", "group")
                .add("taskId", sessionId)
                .add("taskTitle", "群发红包")
                .add("formhash", userProfile.getVariables().getFormhash())
                .add("subPost", "true")
                .build();
        Request request = new Request.Builder().url("https://m.chat-host.example/plugin.php?id=yz_clock:packet&ac=post&mobile=2").post(formBody).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ChatActivity.this, "网络链接失败" + e.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                String messageStr = null;

                MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                // A "login" answer triggers login and shows no toast; every other answer ends in a
                // centered toast, either the fixed success text or the server's message.
                if (messageBean != null){
                    if (messageBean.getMessageval().equals("login")){
                        Function.login(ChatActivity.this);
                    }else {
                        if (messageBean.getMessageval().equals("success")){
                            packageDialog.dismiss();
                            if (slogan != null && !slogan.isEmpty()){
                                sendTextMsg("packet", slogan, messageBean.getMessagestr());
                            }else {
                                sendTextMsg("packet","恭喜发财，大吉大利", messageBean.getMessagestr());
                            }
                            messageStr = "发布成功！";
                        }else {
                            messageStr = messageBean.getMessagestr();
                        }

                        Toast toast = Toast.makeText(ChatActivity.this, messageStr, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }
    /**
     * Public so other code holding this activity can open a red packet by id. The request is
     * signed with the MD5 of uid, pid, sessionId and a fixed string, in that order, so the order
     * must match what the server checks.
     */
    public void openPackageAction(final String pid){
        UserProfileData profileData = ((MyApplication)getApplication()).getUserProfile();
        if (profileData == null || profileData.getVariables().getMember_uid().equals("0")){
            Function.loginVerify(ChatActivity.this);
            return;
        }

        Log.d(TAG, "openPackageAction: pid" + pid);
        Log.d(TAG, "openPackageAction: sid" + sessionId);
        String uid = profileData.getVariables().getMember_uid();
        String sign = uid + pid + sessionId + "PACKET_SIGN_SALT";
        sign = Function.getMd5(sign);

        RequestBody formBody = new FormBody.Builder()
                .add("pid", pid)
                .add("mode", "group")
                .add("formhash", profileData.getVariables().getFormhash())
                .add("subOpen", "true")
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url("http://m.chat-host.example/plugin.php?id=yz_clock:packet&ac=open&mobile=2").post(formBody).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ChatActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                if (messageBean != null){
                    // Both "success" and "robbed" close the adapter's dialog and open the packet
                    // log for this pid; any answer shows the server's message.
                    if (messageBean.getMessageval().equals("success") || messageBean.getMessageval().equals("robbed")){
                        chatAdapter.dialogDismiss();
                        Intent logs = new Intent(ChatActivity.this, PacketLogActivity.class);
                        logs.putExtra("pid", pid);
                        startActivity(logs);
                    }
                    Function.toast(ChatActivity.this, messageBean.getMessagestr());
                }
            }
        });
    }

    /**
     * Opens a user's shop page. In team chats the team is queried first, and if its creator equals
     * "yz" plus the current uid, a "manager" extra of "rem" plus the team id is added. Any non-200
     * result, and every one-to-one chat, opens the page without that extra.
     */
    public void openUserShop(final String finalUid) {
        final Intent userShop = new Intent(this, UserShopActivity.class);
        if (sessionTypeEnum == SessionTypeEnum.Team){
            NIMClient.getService(TeamService.class).queryTeam(sessionId).setCallback(new RequestCallbackWrapper<Team>() {
                @Override
                public void onResult(int code, Team team, Throwable exception) {
                    if (code == 200){
                        if (userProfile != null && team.getCreator().equals("yz" + userProfile.getVariables().getMember_uid())){
                            userShop.putExtra("manager", "rem" + sessionId);
                        }
                        userShop.putExtra("uid", finalUid);
                        startActivity(userShop);
                    }else {
                        userShop.putExtra("uid", finalUid);
                        startActivity(userShop);
                    }
                }
            });
        }else {
            userShop.putExtra("uid", finalUid);
            startActivity(userShop);
        }
    }

    /**
     * Every button passes the chat gate first. With allowChat null a logged-in client only
     * restarts the check and this tap is dropped; a logged-out client closes the screen with
     * RESULT_OK. With "false" every button, admin ones included, just shows the blocked message.
     */
    @Override
    public void onClick(View view) {
        if (allowChat == null){
            if (NIMClient.getStatus() == StatusCode.LOGINED){
                Toast.makeText(this, "正在进行聊天验证...", Toast.LENGTH_SHORT).show();
                IMAllowChat();
            }else {
                Function.toast(this, "你已掉线，返回重试！");
                setResult(RESULT_OK);
                finish();
            }
        }else {
            if (allowChat.equals("true")){
                switch (view.getId()){
                    // Both image buttons open the picker with request code 0; onActivityResult
                    // sends the returned image.
                    case R.id.takePhoto:
                        Intent fastSelect = new Intent(this, SelectImageActivity.class);
                        fastSelect.putExtra("mode", "chat");
                        fastSelect.putExtra("fast", "photo");
                        startActivityForResult(fastSelect, 0);
                        break;
                    case R.id.selectImage:
                        fastSelect = new Intent(this, SelectImageActivity.class);
                        fastSelect.putExtra("mode", "chat");
                        fastSelect.putExtra("fast", "image");
                        startActivityForResult(fastSelect, 0);
                        break;
                    case R.id.sendPacket:
                        // Red packets exist only for teams; one-to-one chats get a toast instead.
                        if (sessionTypeEnum == SessionTypeEnum.Team){
                            showPackageDialog();
                        }else {
                            Function.toast(this, "只能群发红包，暂不支持单人红包！");
                        }
                        break;
                    case R.id.sendTask:
                        // Request code 1 returns the chosen task, which onActivityResult sends as
                        // a "task" message.
                        Intent manageTask = new Intent(this, ManageTaskActivity.class);
                        manageTask.putExtra("mode", "selectTask");
                        manageTask.putExtra("from", "chat");
                        startActivityForResult(manageTask, 1);
                        break;
                    case R.id.btnUser:
                        Intent userShop = new Intent(this, UserShopActivity.class);
                        userShop.putExtra("uid", userID.getText().toString());
                        startActivity(userShop);
                        break;
                    case R.id.btnTask:
                        Intent taskOpera = new Intent(this, TaskCloseActivity.class);
                        taskOpera.putExtra("taskID", taskID.getText().toString());
                        startActivity(taskOpera);
                        break;
                    case R.id.btnReport:
                        // An empty report id falls back to reporting the peer in one-to-one chats,
                        // using sessionId without its first two characters as in IMAllowChat; team
                        // chats need an id and get an error on the field.
                        if (logsID.getText().toString().isEmpty()){
                            if (sessionTypeEnum == SessionTypeEnum.P2P){
                                Intent report = new Intent(this, AdminReportActivity.class);
                                String uid = sessionId;
                                if (uid.length() > 2){
                                    uid = sessionId.substring(2);
                                }
                                report.putExtra("mode", "byUid");
                                report.putExtra("who", uid);
                                startActivity(report);
                            }else {
                                logsID.setError("举报ID不能为空");
                                logsID.requestFocus();
                            }
                        }else {
                            Intent report = new Intent(this, AdminReportActivity.class);
                            report.putExtra("mode", "byRid");
                            report.putExtra("who", logsID.getText().toString());
                            startActivity(report);
                        }
                        break;
                    case R.id.adminCenter:
                        showReplayDialog();
                        break;
                    case R.id.headerText:
                        getHistory();
                        break;
                    case R.id.imChange:
                        moreMenu.setVisibility(View.GONE);
                        imMore.setImageResource(R.drawable.im_more_open);

                        // From Android M on, audio permission is checked before storage and only
                        // one is requested at a time, both with code 101. Granting does not switch
                        // modes by itself; the user taps again, and the next missing permission,
                        // if any, is requested.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                                    imChangeAction();
                                }else {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                }
                            }else {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                            }
                        }else {
                            imChangeAction();
                        }
                        break;
                    case R.id.imMore:
                        if (moreMenu.getVisibility() == View.VISIBLE){
                            moreMenu.setVisibility(View.GONE);
                            imMore.setImageResource(R.drawable.im_more_open);
                        }else {
                            moreMenu.setVisibility(View.VISIBLE);
                            imMore.setImageResource(R.drawable.im_more_close);
                        }
                        break;
                    case R.id.imFace:
                        Toast.makeText(this, "发送表情，正在开发中！", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.sendBtn:
                        // The check trims spaces, but the untrimmed text is what gets sent.
                        if (imEdit.getText().toString().trim().isEmpty()){
                            Toast.makeText(this, "消息内容不能为空", Toast.LENGTH_SHORT).show();
                        }else {
                            sendTextMsg("text", imEdit.getText().toString(), null);
                        }
                        break;
                }
            }else {
                Function.toast(this, "已没有任务往来，不能进行聊天！");
            }
        }
    }

    /**
     * Pulls up to 100 messages before now from the server and replaces msgData with them, reversed
     * so the newest is last as in onCreate. No read receipt is sent here.
     */
    private void getHistory(){
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, System.currentTimeMillis());
        NIMClient.getService(MsgService.class)
                .pullMessageHistory(anchor, 100, false)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (result != null){
                            Collections.reverse(result);
                            msgData = result;
                            chatAdapter.updateAdapter(msgData);
                        }
                    }
                });
    }
    /*------------------------管理面板相关设置------------------------*/
    private View replyView;
    private AlertDialog replyDialog;
    private SimpleAdapter replyAdapter;
    private List<Map<String,String>> reasonMap;
    /**
     * These three fields are null unless the admin panel was built in onCreate.
     */
    private EditText userID;
    private EditText taskID;
    private EditText logsID;
    /**
     * Quick-reply picker for admins, built once. Each entry starts with a two-character code and a
     * separator, so picking one puts the text after the first three characters into the input box;
     * e.g. an entry starting "ZM，" fills only what follows it.
     */
    private void showReplayDialog(){
        if (replyDialog == null){
            replyView = View.inflate(this, R.layout.dialog_task_audit_reason, null);

            TextView dialogTitle = replyView.findViewById(R.id.dialogTitle);
            EditText inputReason = replyView.findViewById(R.id.auditReason);
            dialogTitle.setVisibility(View.GONE);
            inputReason.setVisibility(View.GONE);

            Button negative = replyView.findViewById(R.id.negative);
            Button positive = replyView.findViewById(R.id.positive);
            negative.setVisibility(View.GONE);
            positive.setVisibility(View.GONE);

            LinearLayout actionLayout = replyView.findViewById(R.id.actionBox);
            actionLayout.setVisibility(View.GONE);

            replyDialog = new AlertDialog.Builder(this).setView(replyView).create();

            List<String> fastReason = new ArrayList<>();
            fastReason.add("01，推荐置顶，把你刷新到赚钱大厅第1位，无时间概念，后来居上。别人再置顶你就降1位！");
            fastReason.add("02，赚钱大厅=>右上角发布，普通用户可以无条件发布2个任务（高算力最多可发8个任务），Vip可发布16个任务，年费会员不限数量！");
            fastReason.add("03，首页=>每日任务，每天完成任务满1元，可领取3元返现。需要自己领取！");
            fastReason.add("07，首页=>右下角新手红包，新人注册7天内可填写邀请码。超过7天后不能填写，默认无推荐人！");
            fastReason.add("15，担保任务，取消发布后，退还保证金时间以任务回本时间为准，如果回本时间小于15天，也需要等待15天，客服才有处理权限！");
            fastReason.add("24，不需要审核的提现直接秒到账，需要审核的24小时内到账。用户做任务比较少的会随机审核！");
            fastReason.add("50，各任务类型的服务率是不同的，发布时基本信息页面有显示，请注意查看。取消任务会退赏金，不成交不扣服务费！");
            fastReason.add("ZM，请直接描述你的问题，无需问候在吗！");
            fastReason.add("GL，账户中心=>悬赏管理，进入选择相应的任务。可进行推荐置顶，浏览曝光，发布红包，取消发布退款，修改任务等操作！");
            fastReason.add("PF，任务完成列表上，点申请赔付联系商家。由商家核对亏损金额，进行赔付。如果商家不读消息，或者不回复，5天后通知平台客服强制执行赔付！");
            fastReason.add("CZ，充值未到账，已人工补发。建议使用微信充值，准确率高，不会出现充值不到账！");
            fastReason.add("YL，同类任务平台，加人加群类任务，棋牌类任务。为其它平台不被允许发布的任务，在我们平台可以发布，但只能发布到推广引流类型，并且服务费高于普通任务！");
            reasonMap = new ArrayList<>();
            // Each map uses the "reason" key bound to the row's text view, and the list index
            // matches the one passed to the item click below.
            for (int i = 0; i < fastReason.size(); i++){
                Map<String,String> item = new HashMap<>();
                item.put("reason", fastReason.get(i));
                reasonMap.add(i, item);
            }
            replyAdapter = new SimpleAdapter(this, reasonMap, R.layout.item_task_audit_reason,
                    new String[]{"reason"}, new int[]{R.id.reason});
        }
        // The height, adapter and click listener are reapplied on every show, while the dialog and
        // list data are built only once.
        ListView reasonList = replyView.findViewById(R.id.reasonList);
        ViewGroup.LayoutParams layoutParams = reasonList.getLayoutParams();
        layoutParams.height = Function.dpToPx(this, 400);
        reasonList.setLayoutParams(layoutParams);
        reasonList.setAdapter(replyAdapter);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String reason = reasonMap.get(i).get("reason");
                if (reason != null && reason.length() > 3){
                    imEdit.setText(reason.substring(3));
                }
                replyDialog.dismiss();
            }
        });
        replyDialog.show();
    }

    /*------------------------以下是系统方法------------------------*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission in the result is read, which matches the single-permission
        // requests made in onClick. A denial shows a message chosen by that permission; both
        // branches show the same toast.
        if (requestCode == 101 && grantResults.length > 0){
            if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                String info = "没有权限";
                switch (permissions[0]){
                    case Manifest.permission.RECORD_AUDIO:
                        info = "需要开启语音权限才能录取语音！";
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        info = "需要开启存储权限才能选择图片！";
                        break;
                    case Manifest.permission.CAMERA:
                        info = "需要开启相机权限才能拍摄图片！";
                        break;
                }
                if (shouldShowRequestPermissionRationale(permissions[0])){
                    Toast.makeText(ChatActivity.this, info, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ChatActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 0 is the image picker. The returned string is parsed as a URI and its path
        // used as a file, which is sent only if it exists on disk.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null){
            String imageUrl = data.getStringExtra("imageUrl");
            if (imageUrl != null && !imageUrl.isEmpty()){
                Uri uri = Uri.parse(imageUrl);
                File file = new File(uri.getPath());
                if (file.exists()){
                    sendImageMsg(file);
                    Function.toast(this, "图片发送中...");
                }else {
                    Toast.makeText(ChatActivity.this, "图片资源丢失，请重新选择！", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(ChatActivity.this, "图片选取失败!", Toast.LENGTH_SHORT).show();
            }
        }
        // Request code 1 is the task picker. The icon is stored before sendTextMsg runs because
        // that method reads taskIcon for the extension.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null){
            taskIcon = data.getStringExtra("icon");
            String taskTitle = data.getStringExtra("title");
            String taskId = data.getStringExtra("tid");
            sendTextMsg("task", taskTitle, taskId);
            Log.d(TAG, "onActivityResult: taskIcon: " + taskIcon);
            Log.d(TAG, "onActivityResult: taskTitle: " + taskTitle);
            Log.d(TAG, "onActivityResult: taskId: " + taskId);
        }
    }
}
