/*
 * Shows the signed-in user's profile, which is cached on the application object, and lets the user
 * change the avatar, phone binding, real-name/ID card, Alipay account and WeChat binding. onCreate
 * wires every row to this activity's onClick and calls initData, which copies the cached profile
 * into userProfile and fills the views. Text edits go through showAddDialog, then attemptSave,
 * then saveAction, and a successful save calls updateData to refetch the profile, store it back on
 * the application and re-render it through initData. Avatar and phone changes return through
 * onActivityResult. WeChat binding sets the refresh flag so that onResume re-renders on return.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * One click handler serves all profile rows and the save button, switching on the view id.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the shared profile copy: initData reads it, and updateData, updateAvatar and
     * onActivityResult write it back after changes.
     */
    private MyApplication mApp;

    /**
     * Built once in showAddDialog and reused for every mode, so each showing must reset all view
     * state the previous mode may have changed.
     */
    private AlertDialog addDialog;
    private View dialogView;
    private ImageView userAvatar;
    private ImageView mobileArrow;
    private TextView uid;
    private TextView username;
    private TextView nickname;
    private TextView realName;
    private TextView cardNumber;
    private TextView aliPay;
    private TextView mobile;
    /**
     * Rebound on each showAddDialog call; attemptSave and saveAction read them, so they are only
     * set after the dialog has been shown once.
     */
    private EditText dialogName;
    private EditText dialogNumber;
    /**
     * Null until initData runs; a member uid of "0" is treated throughout as not logged in.
     */
    private UserProfileData userProfile;
    /**
     * Set just before opening WeChat binding and consumed once by onResume.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Function.setStatusBarColor(UserProfileActivity.this, "#000000");

        CommonToolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("基本资料");

        mApp =(MyApplication) getApplication();

        userAvatar = findViewById(R.id.userAvatar);
        mobileArrow = findViewById(R.id.mobileArrow);
        uid = findViewById(R.id.uid);
        username = findViewById(R.id.username);
        nickname = findViewById(R.id.nickname);
        realName = findViewById(R.id.realName);
        cardNumber = findViewById(R.id.cardNumber);
        aliPay = findViewById(R.id.aliPay);
        mobile = findViewById(R.id.mobile);
        RelativeLayout avatarBox = findViewById(R.id.avatarBox);
        RelativeLayout nameBox = findViewById(R.id.nameBox);
        RelativeLayout cardBox = findViewById(R.id.cardBox);
        RelativeLayout mobileBox = findViewById(R.id.mobileBox);
        RelativeLayout weChatBox = findViewById(R.id.weChatBox);
        RelativeLayout payBox = findViewById(R.id.payBox);
        avatarBox.setOnClickListener(this);
        nameBox.setOnClickListener(this);
        cardBox.setOnClickListener(this);
        mobileBox.setOnClickListener(this);
        payBox.setOnClickListener(this);
        weChatBox.setOnClickListener(this);

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once, so the pull gesture only triggers updateData with
                // no progress shown while it runs.
                swipeRefresh.setRefreshing(false);
                updateData();
            }
        });
        TextView btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        // Renders only the cached profile; no network request is made at creation.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before initData so that later resumes do not re-render again; initData reloads
        // from the application copy and does not fetch from the server.
        if (refresh) {
            refresh = false;
            Log.d("tag", "onResume: UserProfileActivity");
            initData();
        }
    }

    private void initData() {
        // Both possible avatar URLs of the current profile are evicted from Picasso's cache before
        // userProfile is replaced, so a changed image behind the same URL is fetched again instead
        // of served from cache.
        if (userProfile != null) {
            Log.d("tag", "UserProfileActivity: 清除之前的微信头像缓存！（更新头像绑定涉及）");
            Picasso.with(UserProfileActivity.this)
                    .invalidate(userProfile.getVariables().getSpace().get(0).getField2());
            Picasso.with(UserProfileActivity.this)
                    .invalidate("http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                            + userProfile.getVariables().getMember_uid());
        }
        userProfile = mApp.getUserProfile();
        // With no profile or a guest uid, the views keep whatever they already show.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            return;
        }

        // A non-empty field2 is used as the avatar URL; otherwise the URL is built from the uid,
        // e.g. uid "123" ends the URL with "&uid=123".
        if (!userProfile.getVariables().getSpace().get(0).getField2().isEmpty()) {
            Picasso.with(UserProfileActivity.this)
                    .load(userProfile.getVariables().getSpace().get(0).getField2())
                    .into(userAvatar);
        } else {
            Picasso.with(UserProfileActivity.this)
                    .load("http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                            + userProfile.getVariables().getMember_uid())
                    .into(userAvatar);
        }
        uid.setText(userProfile.getVariables().getMember_uid());
        username.setText(userProfile.getVariables().getMember_username());
        // Empty values skip setText, so the view keeps its previous text rather than being
        // blanked.
        if (!userProfile.getVariables().getSpace().get(0).getField1().isEmpty()) {
            nickname.setText(userProfile.getVariables().getSpace().get(0).getField1());
        }
        if (!userProfile.getVariables().getSpace().get(0).getRealname().isEmpty()) {
            realName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
        }
        if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
            cardNumber.setText(userProfile.getVariables().getSpace().get(0).getIdcard());
        }
        if (!userProfile.getVariables().getSpace().get(0).getAlipay().isEmpty()) {
            aliPay.setText(userProfile.getVariables().getSpace().get(0).getAlipay());
        }
        // An empty mobile shows the unbound label and the arrow; onClick only opens phone binding
        // in that same empty case.
        if (userProfile.getVariables().getSpace().get(0).getMobile().isEmpty()) {
            mobile.setText("未绑定");
            mobileArrow.setVisibility(View.VISIBLE);
        } else {
            mobile.setText(userProfile.getVariables().getSpace().get(0).getMobile());
            mobileArrow.setVisibility(View.GONE);
        }
    }

    /**
     * 修改个人资料操作（支付宝、身份证）
     */
    private void saveAction(final String mode) {
        // When the name field is disabled (the user already has an ID card), the stored real name
        // is sent instead of the field text, so the "(verified)" suffix shown in the field never
        // reaches the server.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Function.loginVerify(UserProfileActivity.this);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("version", "210");
        params.put("mode", mode);
        params.put("realname", dialogName.isEnabled() ? dialogName.getText().toString() : userProfile.getVariables().getSpace().get(0).getRealname());
        // Only one of alipay or idcard is sent, chosen by mode; any other mode sends neither.
        if (mode.equals("alipay")) {
            params.put("alipay", dialogNumber.getText().toString());
        } else if (mode.equals("card")) {
            params.put("idcard", dialogNumber.getText().toString());
        }
        // The form hash comes from the last fetched profile, so it is only as fresh as that fetch.
        params.put("formhash", userProfile.getVariables().getFormhash());
        params.put("subsave", "true");

        ApiUtils.post("https://m.site.example/plugin.php?id=yz_user:index&ac=profile&mobile=2", params,
                new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                Log.d("tips", "UserProfileActivity: json" + json);
                MsgBean msgBean = JSON.parseObject(json, MsgBean.class);
                // On success the dialog closes and the profile is refetched; the server message is
                // shown as a toast whether or not the save succeeded.
                if (msgBean.getCode().equals("success")) {
                    addDialog.dismiss();
                    updateData();
                }
                Function.toast(UserProfileActivity.this, msgBean.getMsg());
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(UserProfileActivity.this, code);
            }
        });
    }

    /**
     * 更新资料数据
     */
    private void updateData() {
        // Fetches the full profile, replacing both this activity's copy and the application's
        // copy, then re-renders.
        ApiUtils.get("https://m.site.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2", null,
                new ApiUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                userProfile = JSON.parseObject(json, UserProfileData.class);
                // Must come before initData, because initData reloads userProfile from the
                // application and would otherwise show the old copy; since userProfile was already
                // replaced, initData's cache eviction targets the new profile's avatar URLs.
                mApp.setUserProfile(userProfile);
                initData();
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(UserProfileActivity.this, code);
            }
        });
    }

    /**
     * 更新头像
     */
    private void updateAvatar(String avatar) {
        // Posts the uploaded image reference returned by SelectImageActivity.
        Map<String, String> params = new HashMap<>();
        params.put("ac", "update");
        params.put("avatar", avatar);

        ApiUtils.post("http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=", params,
                new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                MsgBean msgBean = JSON.parseObject(json, MsgBean.class);
                if (msgBean.getCode().equals("success")) {
                    Log.d("tag", "UserProfileActivity: 清除微信头像缓存后，重新加载头像！");
                    Function.toast(UserProfileActivity.this, "头像更新成功！");
                    // After evicting both cached URLs it loads the uid-based URL, then stores the
                    // server message as field2, so the next initData loads the avatar from that
                    // value.
                    if (userProfile != null) {
                        Picasso.with(UserProfileActivity.this)
                                .invalidate(userProfile.getVariables().getSpace().get(0).getField2());
                        Picasso.with(UserProfileActivity.this)
                                .invalidate("http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                                        + userProfile.getVariables().getMember_uid());
                        Picasso.with(UserProfileActivity.this)
                                .load("http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                                        + userProfile.getVariables().getMember_uid())
                                .into(userAvatar);
                        userProfile.getVariables().getSpace().get(0).setField2(msgBean.getMsg());
                        mApp.setUserProfile(userProfile);
                    }
                    // Marks the result returned when this activity finishes, so the caller can
                    // tell that the avatar changed.
                    setResult(RESULT_OK);
                } else {
                    ApiError.showMsg(UserProfileActivity.this, msgBean.getCode(), msgBean.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(UserProfileActivity.this, code);
            }
        });
    }

    /**
     * 显示个人资料弹窗
     */
    private void showAddDialog(final String mode) {
        // The dialog view is reused, so field text left from an earlier mode stays unless the
        // branch below overwrites it.
        if (addDialog == null) {
            dialogView = View.inflate(UserProfileActivity.this, R.layout.dialog_add_account, null);
            addDialog = new AlertDialog.Builder(UserProfileActivity.this).setView(dialogView).create();
        }
        dialogName = dialogView.findViewById(R.id.dialogName);
        dialogNumber = dialogView.findViewById(R.id.dialogNumber);
        TextView title = dialogView.findViewById(R.id.title);
        TextView tips = dialogView.findViewById(R.id.tips);
        final TextView positive = dialogView.findViewById(R.id.positive);
        // Re-enables inputs and the button, because a previous card-mode showing may have disabled
        // them on these shared views.
        dialogName.setEnabled(true);
        dialogNumber.setEnabled(true);
        positive.setEnabled(true);

        switch (mode) {
            case "wechat":
                // WeChat mode hides both inputs; its button opens WeChatActivity instead of
                // saving.
                dialogName.setVisibility(View.GONE);
                dialogNumber.setVisibility(View.GONE);
                title.setText("微信收款账户");
                tips.setText(Html.fromHtml("务必绑定<font color='#fd9527'>《通过了微信实名认证的微信号》</font>，以确保即时到账。"));
                positive.setText("立即绑定");
                break;
            case "alipay":
                dialogName.setVisibility(View.VISIBLE);
                dialogNumber.setVisibility(View.VISIBLE);
                dialogNumber.setHint("支付宝号");
                title.setText("支付宝收款账户");
                tips.setText(Html.fromHtml("务必填写<font color='#fd9527'>《通过了支付宝实名认证的真实姓名》</font>，以确保即时到账。"));
                positive.setText("立即绑定");

                // Prefills only for a logged-in user; otherwise the inputs keep their earlier
                // text.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
                    dialogNumber.setText(userProfile.getVariables().getSpace().get(0).getAlipay());
                    // In Alipay mode an existing ID card locks only the name; the account stays
                    // editable.
                    if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                        dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname() + "（已实名，不可更改）");
                        dialogName.setEnabled(false);
                    }
                }
                break;
            case "card":
                dialogName.setVisibility(View.VISIBLE);
                dialogNumber.setVisibility(View.VISIBLE);
                dialogNumber.setHint("身份证号");
                title.setText("实名认证");
                tips.setText(Html.fromHtml("应监管要求，杜绝违法违规任务。信息发布者需实名认证！"));
                positive.setText("立即认证");

                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
                    dialogNumber.setText(userProfile.getVariables().getSpace().get(0).getIdcard());
                    // In card mode an existing ID card disables both inputs and the button, so
                    // verification cannot be resubmitted.
                    if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                        dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname() + "（已实名，不可更改）");
                        dialogName.setEnabled(false);
                        dialogNumber.setEnabled(false);
                        positive.setText("已认证");
                        positive.setEnabled(false);
                    }
                }
                break;
            default:
        }
        // The listener is replaced on each showing so it captures the current mode.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode.equals("wechat")) {
                    addDialog.dismiss();
                    // Makes onResume re-render when the user comes back from WeChatActivity.
                    refresh = true;

                    Intent intent = new Intent(UserProfileActivity.this, WeChatActivity.class);
                    intent.putExtra("ac", "bind");
                    startActivity(intent);
                } else {
                    attemptSave(mode);
                }
            }
        });
        addDialog.show();
    }

    /**
     * Clears old errors, then validates both fields after trimming; if both are empty, focus goes
     * to the number field because it is checked last. For example, an empty name with number "abc"
     * sets only the name error, focuses the name field and sends no request.
     */
    private void attemptSave(String mode) {
        dialogName.setError(null);
        dialogNumber.setError(null);

        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(dialogName.getText().toString().trim())) {
            dialogName.setError("真实姓名不能为空");
            focusView = dialogName;
            cancel = true;
        }
        String account = dialogNumber.getText().toString().trim();
        // Only the alipay and card modes reach here, since WeChat mode never calls attemptSave, so
        // each empty account gets a mode-specific message.
        if (TextUtils.isEmpty(account)) {
            if (mode.equals("alipay")) {
                dialogNumber.setError("支付宝号不能为空");
            } else if (mode.equals("card")) {
                dialogNumber.setError("身份证号码不能为空");
            }
            focusView = dialogNumber;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            saveAction(mode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Avatar change requires a login; request code 1 matches the image branch of
            // onActivityResult.
            case R.id.avatarBox:
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.loginVerify(UserProfileActivity.this);
                    return;
                }
                Intent intent = new Intent(UserProfileActivity.this, SelectImageActivity.class);
                intent.putExtra("mode", "avatar");
                startActivityForResult(intent, 1);
                break;
            // The name row and the card row open the same real-name dialog.
            case R.id.nameBox:
            case R.id.cardBox:
                showAddDialog("card");
                break;
            case R.id.mobileBox:
                // Tapping the phone row does nothing once a number is bound; request code 0
                // matches the SMS branch of onActivityResult.
                if (userProfile == null
                        || userProfile.getVariables().getSpace().get(0).getMobile().isEmpty()) {
                    Intent bindIntent = new Intent(UserProfileActivity.this, SmsVerifyActivity.class);
                    bindIntent.putExtra("mode", "bind");
                    startActivityForResult(bindIntent, 0);
                }
                break;
            case R.id.weChatBox:
                showAddDialog("wechat");
                break;
            case R.id.payBox:
                showAddDialog("alipay");
                break;
            case R.id.btnSave:
                // The toast appears right away, before the refetch has returned.
                updateData();
                Function.toast(UserProfileActivity.this, "已成功保存！");
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is phone binding through SmsVerifyActivity and 1 is image selection
        // through SelectImageActivity.
        switch (requestCode) {
            case 0:
                // The new phone is written to the view and the cached profile locally, without a
                // refetch.
                if (resultCode == RESULT_OK && data != null) { //返回的数据
                    String phone = data.getStringExtra("phone");
                    if (phone != null) {
                        mobile.setText(phone);
                        mobileArrow.setVisibility(View.GONE);
                        if (userProfile != null) {
                            userProfile.getVariables().getSpace().get(0).setMobile(phone);
                            mApp.setUserProfile(userProfile);
                        }
                    }
                }
                break;
            case 1:
                // A cancelled image pick returns without a message.
                if (resultCode != RESULT_OK) {
                    return;
                }
                String imgOss = data.getStringExtra("imageOss");
                // A missing or empty image reference shows a failure toast and skips the upload.
                if (imgOss != null && !imgOss.isEmpty()) {
                    updateAvatar(imgOss);
                } else {
                    Toast.makeText(UserProfileActivity.this, "图片选取失败!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }
}
