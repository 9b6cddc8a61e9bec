/*
 * Collects a text and one uploaded evidence picture and posts them either as a plea answering a
 * report or as a report against a task log, chosen by the "action" extra; any value other than
 * "plea" counts as a report. Tapping the picture opens SelectImageActivity in mode "report", and
 * its result fills picture with the uploaded path and shows the local copy. submit checks login,
 * then text, then picture, and only then posts. On a "success" answer it returns RESULT_OK to its
 * caller and closes.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * Report form for a task log (action "report", extras toUid and lid), or the reported party's plea (action
 * "plea", extra lid = the report's rid): text and one picture of evidence.
 */
public class PostReportActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_IMAGE = 1;

    private String action;
    /**
     * Uploaded path of the evidence picture; stays "" until a pick succeeds, and submit refuses to
     * post while it is empty. A later failed pick keeps the earlier path.
     */
    private String picture = "";
    private EditText reportContent;
    private ImageView reportPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_report);

        // Read once here; submit tests action again to pick the endpoint, so the labels and the
        // request always agree.
        action = getIntent().getStringExtra("action");
        boolean plea = "plea".equals(action);
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(plea ? "我要辩诉" : "举报维权");
        reportContent = findViewById(R.id.reportContent);
        reportContent.setHint(plea ? "写下你的辩诉理由" : "写下举报内容（对方的违规行为）");
        reportPicture = findViewById(R.id.reportPicture);
        reportPicture.setOnClickListener(this);
        TextView submit = findViewById(R.id.reportSubmit);
        submit.setText(plea ? "提交辩诉" : "提交举报");
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reportPicture:
                Intent intent = new Intent(this, SelectImageActivity.class);
                intent.putExtra("mode", "report");
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.reportSubmit:
                submit();
                break;
        }
    }

    private void submit() {
        UserProfileData userProfile = Function.getUserProfile(this);
        // A missing profile and a member uid of "0" both mean no one is logged in, so the login
        // check runs instead of the form.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Function.loginVerify(this);
            return;
        }
        String content = reportContent.getText().toString().trim();
        if (content.isEmpty()) {
            reportContent.setError("内容不能为空");
            reportContent.requestFocus();
            return;
        }
        if (picture.isEmpty()) {
            Function.toast(this, "请上传一张证据截图！");
            return;
        }
        // The same extra is sent as the report's rid for a plea and as the log's lid for a report.
        String lid = getIntent().getStringExtra("lid");
        Map<String, String> post = new HashMap<>();
        String url;
        if ("plea".equals(action)) {
            url = "http://www.taskapp.example/plugin.php?id=yz_task:manage&ac=plea&mobile=2&rid=" + lid;
            post.put("pleaContent", content);
            post.put("pleaPicture", picture);
        } else {
            url = "http://www.taskapp.example/plugin.php?id=yz_task:manage&ac=report&mobile=2&lid=" + lid;
            String toUid = getIntent().getStringExtra("toUid");
            post.put("toUid", toUid == null ? "" : toUid);
            post.put("reportContent", content);
            post.put("reportPicture", picture);
        }
        // The formhash from the current profile goes with every submission of either kind.
        post.put("formhash", userProfile.getVariables().getFormhash());
        ApiUtils.post(url, post, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String body) {
                // Network and non-JSON failures never reach here; they go to the listener's
                // default onFailure, which does nothing, so no message is shown for them.
                MessageBean message = JSON.parseObject(body, MessageBean.class);
                if (message == null) {
                    Function.toast(PostReportActivity.this, "返回数据为空！");
                } else if (message.getMessageval().equals("login")) {
                    Function.login(PostReportActivity.this);
                } else {
                    Function.toast(PostReportActivity.this, message.getMessagestr());
                    // Any other messageval only shows the server text and leaves the form open for
                    // another try.
                    if (message.getMessageval().equals("success")) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, leaves the earlier picture untouched.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            String oss = data.getStringExtra("imageOss");
            if (oss != null && !oss.isEmpty()) {
                picture = oss;
                String imageUrl = data.getStringExtra("imageUrl");
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    // imageUrl is a file Uri, so its path is the cache file that
                    // SelectImageActivity wrote. An empty imageUrl, from an earlier upload with no
                    // local copy, skips the preview while picture is still set.
                    reportPicture.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(imageUrl).getPath()));
                }
            } else {
                Function.toast(this, "图片上传失败！");
            }
        }
    }
}
