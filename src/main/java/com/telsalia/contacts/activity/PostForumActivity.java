/*
 * Lets the user compose forum content in one of four modes chosen by the "mode" intent extra: a
 * new thread, a reply to a thread, a reply quoting a comment, or creating or editing a chat group.
 * onCreate adapts the shared title and text fields to the mode and, for new threads, loads the
 * user's uploaded image attachments. A send tap re-reads the user profile, checks login and avatar
 * status, validates input, then posts a form request or calls the IM SDK's TeamService. Selected
 * attachment ids live in attachList, which marks items in the attachment strip and becomes
 * attachnew form fields on submit.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.ForumAttachAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.ForumAttachData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.data.ViewThreadData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostForumActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Drives layout in onCreate and request shape in postForumAction; handled values are "rePost",
     * "reply", "group" and "post", and any other non-null value gets the post layout.
     */
    private String mode;
    /**
     * Board id from the intent; onClick refuses to send a new thread without it, and refuses
     * replies unless both fid and tid are set.
     */
    private String fid;
    private String tid;
    /**
     * Holds the thread title in rePost mode, the quoted comment in reply mode and the toolbar
     * title in post mode; group mode reads the same extra separately as the group name.
     */
    private String titleStr;

    /**
     * Stays null until the attachment fetch succeeds; the image button checks it because the
     * picker needs its hash.
     */
    private ForumAttachData attachData;
    /**
     * List shared with the adapter; an item's flag "1" marks it as selected, anything else as not
     * selected.
     */
    private List<ForumAttachData.ListBean> attachDataList;
    /**
     * Aids the user has chosen, in selection order; addAttach adds an aid only when its item is
     * not flagged, so toggling keeps one entry per selected image.
     */
    private List<String> attachList = new ArrayList<>();

    private EditText title;
    private EditText text;
    private ForumAttachAdapter attachAdapter;
    private RecyclerView attachRecycler;
    /**
     * Built on first use and reused, so the dialog's fields keep what was typed between openings.
     */
    private AlertDialog urlDialog;
    private UserProfileData userProfile;
    /**
     * Non-null only when an existing group is being edited; null in group mode means a new group
     * is created.
     */
    private String teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_forum);
        Function.setStatusBarColor(this, "#000000");

        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("发布帖子");

        // Read here for later form fields, and read again on each send so a login done meanwhile
        // is picked up.
        userProfile = ((MyApplication)getApplication()).getUserProfile();
        mode = getIntent().getStringExtra("mode");
        // Without a mode no views are wired and the send button gets no listener, so the screen
        // only shows an error toast.
        if (mode != null) {
            title = findViewById(R.id.title);
            text = findViewById(R.id.text);
            final TextView replyTitle = findViewById(R.id.replyTitle);
            fid = getIntent().getStringExtra("fid");
            tid = getIntent().getStringExtra("tid");
            titleStr = getIntent().getStringExtra("title");

            final TextView picTips = findViewById(R.id.picTips);
            final TextView sendBtn = findViewById(R.id.sendBtn);
            switch (mode) {
                case "rePost":
                    toolbar.setTitle("发表评论");
                    replyTitle.setBackgroundColor(Color.parseColor("#ffffff"));
                    replyTitle.setPadding(0, 0, 0, 0);
                    // The reply header shows the thread title behind an "RE: " prefix on a plain
                    // white background.
                    replyTitle.setText("RE: " + titleStr);
                    picTips.setTextColor(Color.parseColor("#ff0000"));
                    picTips.setText("打广告必封号");
                    picTips.setVisibility(View.VISIBLE);
                    break;
                case "reply":
                    toolbar.setTitle("回复评论");
                    // The quoted comment is shown in grey via an HTML font tag; postForumAction
                    // sends the same text in the same grey inside a quote block.
                    replyTitle.setText(Html.fromHtml("<font color='#999999'>" + titleStr + "</font>"));
                    picTips.setTextColor(Color.parseColor("#ff0000"));
                    picTips.setText("打广告必封号");
                    picTips.setVisibility(View.VISIBLE);
                    break;
                // Group mode reuses the title field as the group name and the text field as the
                // group introduction.
                case "group":
                    replyTitle.setVisibility(View.GONE);
                    sendBtn.setBackgroundResource(R.drawable.button_blue_radius20);
                    title.setVisibility(View.VISIBLE);
                    title.setHint("群名称");
                    text.setHint("群介绍");

                    teamId = getIntent().getStringExtra("teamId");
                    // A teamId extra switches to edit mode, prefilling name and intro from the
                    // "title" and "intro" extras.
                    if (teamId != null) {
                        toolbar.setTitle("修改群资料");
                        String title_ = getIntent().getStringExtra("title");
                        String intro_ = getIntent().getStringExtra("intro");
                        title.setText(title_);
                        text.setText(intro_);
                        picTips.setVisibility(View.GONE);
                        sendBtn.setText("确认修改");
                    } else {
                        toolbar.setTitle("创 建 群");
                        picTips.setText(Html.fromHtml("群创建后7天内拉满50人进群，即可永久拥有。<br><br>否则可能会被系统回收！"));
                        picTips.setVisibility(View.VISIBLE);
                        sendBtn.setText("确认创建");
                    }
                    break;
                case "post":
                // Unknown modes share this branch, so any of them shows the title field, the link
                // and image tools and the attachment strip.
                default:
                    toolbar.setTitle(titleStr);
                    replyTitle.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);

                    LinearLayout toolBox = findViewById(R.id.toolBox);
                    toolBox.setVisibility(View.VISIBLE);
                    ImageView setImg = findViewById(R.id.setImg);
                    ImageView setUrl = findViewById(R.id.setUrl);
                    setImg.setOnClickListener(this);
                    setUrl.setOnClickListener(this);

                    // attachRecycler is only assigned here, so the attachment fetch and adapter
                    // only run in this branch.
                    attachRecycler = findViewById(R.id.attachRecycler);
                    attachRecycler.setVisibility(View.VISIBLE);
                    attachRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                    getForumAttach();
                    break;
            }
            // The send listener is set for every mode, while the image and link buttons are only
            // wired in the post branch.
            sendBtn.setOnClickListener(this);
        } else {
            Toast.makeText(this, "发布模式错误", Toast.LENGTH_SHORT).show();
        }
    }


    //获取附件数据
    private void getForumAttach() {
        // GET with no extra parameters; on success it rebuilds attachData and attachDataList from
        // the response.
        ApiUtils.get("http://m.board.example/plugin.php?id=yz_base:index&ac=attach&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                attachData = JSON.parseObject(response, ForumAttachData.class);
                if (attachData != null) {
                    attachDataList = attachData.getList();
                    // The list is replaced on every fetch, so aids already in attachList are
                    // re-flagged to keep earlier selections marked after returning from the
                    // picker.
                    for (int i = 0; i< attachDataList.size(); i++) {
                        if (attachList.contains(attachDataList.get(i).getAid())) {
                            attachDataList.get(i).setFlag("1");
                        }
                    }
                    setAttachAdapter();
                    // The tips line is made visible only once attachments have loaded.
                    TextView picTips = findViewById(R.id.picTips);
                    picTips.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int errorCode) {
                // Network or server failures are passed as an error code to the shared error
                // display.
                ApiError.showError(PostForumActivity.this, errorCode);
            }
        });
    }

    //应用图片附件适配器
    private void setAttachAdapter() {
        if (attachData != null) {
            // The adapter is created once and bound to the recycler; later fetches hand it the new
            // list instead of rebinding.
            if (attachAdapter == null) {
                attachAdapter = new ForumAttachAdapter(PostForumActivity.this, attachDataList, "forum");
                attachRecycler.setAdapter(attachAdapter);
            } else {
                attachAdapter.updateRecycler(attachDataList);
            }
        }
    }

    //发帖行为
    private void postForumAction() {
        // Builds one POST whose fields depend on mode; every variant carries the profile's
        // formhash, so userProfile must be non-null here, which onClick checks first.
        Request request;
        //发表评论
        switch (mode) {
            // A plain reply to the thread sends board, thread, message text and the reply flag.
            case "rePost": {
                RequestBody formBody = new FormBody.Builder()
                        .add("fid", fid)
                        .add("tid", tid)
                        .add("message", text.getText().toString())
                        .add("formhash", userProfile.getVariables().getFormhash())
                        .add("replysubmit", "yes")
                        .build();
                request = new Request.Builder()
                        .url("http://m.board.example/api/mobile/index.php?version=4&module=sendreply&mobile=2")
                        .post(formBody)
                        .build();
                break;
            }
            // A quoted reply adds noticetrimstr, e.g. titleStr "hi" becomes
            // "[quote][color=#999999]hi[/color][/quote]".
            case "reply": {
                RequestBody formBody = new FormBody.Builder()
                        .add("fid", fid)
                        .add("tid", tid)
                        .add("message", text.getText().toString())
                        .add("noticetrimstr", "[quote][color=#999999]" + titleStr + "[/color][/quote]")
                        .add("formhash", userProfile.getVariables().getFormhash())
                        .add("replysubmit", "yes")
                        .build();
                request = new Request.Builder()
                        .url("http://m.board.example/api/mobile/index.php?version=4&module=sendreply&mobile=2")
                        .post(formBody)
                        .build();
                break;
            }
            // Reached by post mode; group mode never gets here because onClick routes it to
            // attemptCreateGroup.
            default: {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("fid", fid);
                builder.add("subject", title.getText().toString());
                builder.add("message", text.getText().toString());
                builder.add("formhash", userProfile.getVariables().getFormhash());
                builder.add("topicsubmit", "yes");
                // Each selected aid becomes an empty description field, e.g. aids "12" and "15"
                // add attachnew[12][description] and attachnew[15][description], both empty.
                for (int i = 0; i< attachList.size(); i++) {
                    builder.add("attachnew[" + attachList.get(i) + "][description]", "");
                }
                RequestBody formBody = builder.build();
                request = new Request.Builder()
                        .url("http://m.board.example/api/mobile/index.php?version=4&module=newthread&mobile=2")
                        .post(formBody)
                        .build();
                break;
            }
        }

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(PostForumActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                Log.d("tag", "onSuccess: ttt" + response);
                final ViewThreadData data = JSON.parseObject(response, ViewThreadData.class);
                if (data != null) {
                    // Success is recognised by either the reply or the new-thread message value;
                    // the activity then returns RESULT_OK and closes so the caller can refresh.
                    if (data.getMessage().getMessageval().equals("post_reply_succeed") || data.getMessage().getMessageval().equals("post_newthread_succeed")) {
                        Toast toast = Toast.makeText(PostForumActivity.this, "发布成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other message value is shown to the user as the server's message
                        // text, and the screen stays open for another try.
                        Toast toast = Toast.makeText(PostForumActivity.this, data.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }        }
        });
    }

    //添加附件按钮
    public void addAttach(int position) {
        // position indexes attachDataList; each call toggles that item's selection and its tag in
        // the text field.
        String aid = attachDataList.get(position).getAid();
        // Deselecting sets the flag to "0", drops the aid and removes every copy of its tag, since
        // String.replace replaces all matches.
        if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")) {
            Toast.makeText(this, "图片ID:" + aid + "暂不使用", Toast.LENGTH_SHORT).show();
            attachDataList.get(position).setFlag("0");
            attachList.remove(aid);
            String innerText = text.getText().toString().replace("[attachimg]" + aid + "[/attachimg]", "");
            text.setText(innerText);
            text.setSelection(innerText.length());
        } else {
            attachDataList.get(position).setFlag("1");
            attachList.add(aid);
            // Selecting appends the tag, e.g. aid "7" turns text "a" into
            // "a[attachimg]7[/attachimg]".
            String innerText = text.getText().toString() + "[attachimg]" + aid + "[/attachimg]";
            text.setText(innerText);
            // Setting the text resets the caret, so it is moved back to the end for further
            // typing.
            text.setSelection(innerText.length());
        }
    }

    //插入链接
    private void setUrlDialog() {
        if (urlDialog == null) {
            // Reuses a generic two-field dialog layout, hiding its picture area and relabelling it
            // for link text and link address.
            View step = LayoutInflater.from(this).inflate(R.layout.dialog_task_step_add, null);
            TextView negativeButton = step.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    urlDialog.dismiss();
                }
            });

            LinearLayout stepPic = step.findViewById(R.id.stepPic);
            TextView stepName = step.findViewById(R.id.stepName);
            TextView titleTip = step.findViewById(R.id.titleTips);
            TextView urlTips = step.findViewById(R.id.urlTips);
            TextView positiveButton = step.findViewById(R.id.positiveButton);

            stepPic.setVisibility(View.GONE);
            stepName.setText("设置链接");
            titleTip.setText("链接文字");
            urlTips.setText("链接地址");
            positiveButton.setText("确 认");

            final TextView setTitle = step.findViewById(R.id.setTitle);
            final TextView setUrl = step.findViewById(R.id.setUrl);

            setTitle.setHint("请输入文字");
            setUrl.setHint("请输入链接");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears any earlier error so it only shows again if the address is still
                    // empty.
                    setUrl.setError(null);
                    if (setUrl.getText().toString().isEmpty()) {
                        setUrl.setError("链接地址不能为空");
                        setUrl.requestFocus();
                    } else {
                        String urlStr = setUrl.getText().toString();
                        if (!urlStr.startsWith("http")) {
                            urlStr = "http://" + urlStr;
                        }
                        String innerText;
                        if (setTitle.getText().toString().isEmpty()) {
                            innerText = text.getText().toString() + "[url=" + urlStr + "]" + setUrl.getText().toString() + "[/url]";
                        } else {
                            innerText = text.getText().toString() + "[url=" + urlStr + "]" + setTitle.getText().toString() + "[/url]";
                        }
                        text.setText(innerText);
                        text.setSelection(innerText.length());
                        urlDialog.dismiss();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so only the two buttons close the dialog.
            urlDialog = builder.setView(step).setCancelable(false).create();
        }
        urlDialog.show();
    }

    //提交帖子前验证
    private void attemptPostForum() {
        // Reset errors.
        title.setError(null);
        // Text is checked before title, so when both are empty both show errors and focus ends on
        // the title field.
        text.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(text.getText().toString())) {
            text.setError("内容不能为空");
            focusView = text;
            cancel = true;
        }

        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("标题不能为空");
            focusView = title;
            cancel = true;
        }

        // The request is sent only when both the title and the text are non-empty.
        if (cancel) {
            focusView.requestFocus();
        } else {
            postForumAction();

        }
    }

    //提交群组前验证
    private void attemptCreateGroup() {
        // Reset errors.
        title.setError(null);
        // Same ordering as attemptPostForum: when both fields are empty, focus ends on the name
        // field.
        text.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(text.getText().toString())) {
            text.setError("群介绍不能为空");
            focusView = text;
            cancel = true;
        }

        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("群名称不能为空");
            focusView = title;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Editing goes straight to the IM SDK with the new name and introduction; creating
            // goes through the server form request instead.
            if (teamId != null) {
                Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
                fields.put(TeamFieldEnum.Name, title.getText().toString());
                fields.put(TeamFieldEnum.Introduce, text.getText().toString());
                NIMClient.getService(TeamService.class).updateTeamFields(teamId, fields).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast toast = Toast.makeText(PostForumActivity.this, "更新成功！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(int i) {
                        Toast toast = Toast.makeText(PostForumActivity.this, "更新失败，请重试！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Toast toast = Toast.makeText(PostForumActivity.this, "更新失败，请重试！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            } else {
                createGroupAction();
            }
        }
    }

    //创建群
    private void createGroupAction() {
        // The server creates the group from the name and introduction; no team id is sent.
        RequestBody formBody = new FormBody.Builder()
                .add("m", "create")
                .add("tname", title.getText().toString())
                .add("intro", text.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url("http://m.board.example/plugin.php?id=yz_base:apiim&ac=group&mobile=2")
                .post(formBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(PostForumActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean data = JSON.parseObject(response, MessageBean.class);
                if (data != null) {
                    // A "login" value starts the login flow, "success" returns RESULT_OK and
                    // closes, and any other value only shows its message.
                    if (data.getMessageval().equals("login")) {
                        Function.login(PostForumActivity.this);
                    } else if (data.getMessageval().equals("success")) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    // The server's message text is shown for every parsed response, including
                    // after success and after starting login.
                    Toast toast = Toast.makeText(PostForumActivity.this, data.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
                // Profile is re-read so a login done since onCreate is seen; a member uid of "0"
                // counts as not logged in.
                userProfile = ((MyApplication)getApplication()).getUserProfile();
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.loginVerify(PostForumActivity.this);
                    return;
                }

                // Group mode skips the board and avatar checks and goes to group validation.
                if (mode.equals("group")) {
                    attemptCreateGroup();
                } else if (mode.equals("post")) {
                    if (fid != null) {
                        // An avatar status of "0" on the first space entry blocks posting and only
                        // shows a notice.
                        if (userProfile.getVariables().getSpace().get(0).getAvatarstatus().equals("0")) {
                            Toast toast = Toast.makeText(PostForumActivity.this, "VIP会员才可发布线报", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            attemptPostForum();
                        }
                    } else {
                        Toast.makeText(this, "版块不存在", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reply modes need both board and thread ids, and pass the same avatar check
                    // before sending directly.
                    if (fid == null || tid == null) {
                        Toast.makeText(this, "版块或帖子不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        if (userProfile.getVariables().getSpace().get(0).getAvatarstatus().equals("0")) {
                            Toast toast = Toast.makeText(PostForumActivity.this, "VIP会员才可发表评论", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            postForumAction();
                        }
                    }
                }
                break;
            case R.id.setImg:
                // The picker needs the upload hash from attachData; request code 0 is matched in
                // onActivityResult.
                if (attachData != null) {
                    Intent intent = new Intent(PostForumActivity.this, SelectImageActivity.class);
                    intent.putExtra("mode", "forum");
                    intent.putExtra("hash", attachData.getHash());
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(this, "正在获取上传权限...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.setUrl:
                setUrlDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful pick with data is handled; cancelling the picker does nothing.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // A returned aid means an upload finished, so the list is refetched; the new image
            // still has to be tapped to add it to the post.
            if (data.getStringExtra("aid") != null) {
                getForumAttach();
            } else {
                Toast.makeText(this, "图片选取失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
