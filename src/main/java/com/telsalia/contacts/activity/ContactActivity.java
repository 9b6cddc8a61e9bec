/*
 * Shows a contact screen with customer-service staff numbers, a referrer, a group and
 * public-account entries, and a complaint link, backed by data fetched once in onCreate. The
 * fetched ServiceData is parsed with fastjson and then setServiceData fills the staff labels and
 * attaches the click listeners, so most buttons do nothing until the request succeeds. Every click
 * goes through onClick, which first stores the chosen staff member in the shared fields serviceID
 * and serviceQQ and then calls showMasterDialog or contactMe, which read those fields. Both
 * dialogs are built lazily on first use and reused afterwards; a storage-permission request from
 * the QR-code dialog reports back through onRequestPermissionsResult.
 */
package com.telsalia.contacts.activity;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.chat.ChatActivity;
import com.telsalia.contacts.activity.chat.ChatSettingActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.base.PictureUtil;
import com.telsalia.contacts.base.SlantBackground;
import com.telsalia.contacts.data.ServiceData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The activity itself is the click listener for the back, complaint and every contact button, so
 * onClick tells them apart by view id.
 */
public class ContactActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each dialog stays null until its first show and is then kept and reused, so setup inside the
     * null checks runs once per activity instance.
     */
    private AlertDialog masterDialog, codeDialog;
    /**
     * Kept so that later calls to showMasterDialog can find and rebind the same inflated dialog
     * views instead of inflating again.
     */
    private View masterView;
    /**
     * Target of the current contact action, written by onClick just before showMasterDialog or
     * contactMe; serviceQQ starts as the string resource and is replaced only by the complaint and
     * master branches.
     */
    private String serviceID, serviceQQ;
    /**
     * Null until a response parses; onClick returns early while it is null, so only the back
     * button works before loading.
     */
    private ServiceData serviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // The toolbar is made fully transparent so the slanted background drawn behind it shows
        // through.
        Function.setStatusBarColor(this, "FULLSCREEN");
        LinearLayout mToolBar = findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#00000000"));

        ImageView goBackBtn = findViewById(R.id.goBack);
        goBackBtn.setOnClickListener(this);
        TextView titleViewName = findViewById(R.id.titleName);
        titleViewName.setText("联系我们");
        TextView complaintBtn = findViewById(R.id.complaint);
        complaintBtn.setText("—— 投诉客服 ——");
        complaintBtn.setOnClickListener(this);

        serviceQQ = getString(R.string.service_qq);
        View slantBackground = findViewById(R.id.slantBackground);
        // The left, right and two colours go straight to the SlantBackground builder, and the
        // resulting drawable replaces the view's background.
        Drawable slantDrawable = SlantBackground.builder().left(100).right(55)
                .topColor(Color.parseColor("#ff5941"))
                .bottomColor(Color.parseColor("#f5f5f5")).build();
        slantBackground.setBackground(slantDrawable);
        AppBarLayout QQGroupBox = findViewById(R.id.QQGroupBox);
        AppBarLayout QQBox = findViewById(R.id.QQBox);
        // State list animators exist only from API 21, so on older devices the two boxes keep
        // their default elevation behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QQGroupBox.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this,
                R.animator.appbar_elevation));
            QQBox.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this,
                R.animator.appbar_elevation));
        }
        Function.setViewCornerRadius(this, QQGroupBox, 6);
        Function.setViewCornerRadius(this, QQBox, 6);
        // The request is started last, after every view it will later fill has been looked up and
        // styled.
        getServiceData();
    }

    private void getServiceData() {
        Request request = new Request.Builder()
            .url("https://m.contact-app.example/plugin.php?id=yz_base:index&ac=service&mobile=2").build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // On failure serviceData stays null, so the contact buttons never get listeners
                // and only back and complaint respond (complaint then returns early too).
                Toast.makeText(ContactActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // A body that parses to null leaves serviceData null and skips setServiceData,
                // with the same effect as a network error.
                serviceData = JSON.parseObject(response, ServiceData.class);
                if (serviceData != null) {
                    setServiceData();
                }
            }
        });
    }

    /**
     * Each staff field is expected as a comma-separated string whose first part is a numeric uid;
     * the labels show it padded and the seven buttons get their listeners only here.
     */
    private void setServiceData() {
        TextView answer = findViewById(R.id.answer);
        TextView report = findViewById(R.id.report);
        TextView auditA = findViewById(R.id.auditA);
        TextView auditB = findViewById(R.id.auditB);
        TextView groupBtn = findViewById(R.id.groupBtn);
        TextView publicBtn = findViewById(R.id.publicBtn);
        TextView answerBtn = findViewById(R.id.answerBtn);
        TextView reportBtn = findViewById(R.id.reportBtn);
        TextView auditABtn = findViewById(R.id.auditABtn);
        TextView auditBBtn = findViewById(R.id.auditBBtn);
        TextView masterBtn = findViewById(R.id.masterBtn);

        // For example an answer value of "123,45678" is shown as "工号: 000123".
        answer.setText("工号: " + getFormatUid(serviceData.getContact().getAnswer()));
        report.setText("工号: " + getFormatUid(serviceData.getContact().getReport()));
        auditA.setText("工号: " + getFormatUid(serviceData.getContact().getAuditA()));
        auditB.setText("工号: " + getFormatUid(serviceData.getContact().getAuditB()));

        // Attaching listeners only after the data arrives keeps these buttons inert while
        // serviceData is still being fetched.
        groupBtn.setOnClickListener(this);
        publicBtn.setOnClickListener(this);
        answerBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        auditABtn.setOnClickListener(this);
        auditBBtn.setOnClickListener(this);
        masterBtn.setOnClickListener(this);
    }

    /**
     * Left-pads the leading uid with zeros to six digits; values of six or more digits are
     * returned unchanged.
     */
    private String getFormatUid(String uid) {
        String fixUid;
        // Only the text before the first comma is used and it must be a decimal integer, otherwise
        // Integer.valueOf throws NumberFormatException; "7,1" gives 7 and then "000007".
        int _uid = Integer.valueOf(uid.split(",")[0]);
        if (_uid < 10) {
            fixUid = "00000" + _uid;
        } else if (_uid < 100) {
            fixUid = "0000" + _uid;
        } else if (_uid < 1000) {
            fixUid = "000" + _uid;
        } else if (_uid < 10000) {
            fixUid = "00" + _uid;
        } else if (_uid < 100000) {
            fixUid = "0" + _uid;
        } else {
            fixUid = String.valueOf(_uid);
        }
        return fixUid;
    }

    /**
     * The name "tips" switches the dialog into a notice with a single confirm button; any other
     * value shows the staff member's uid and QQ with both buttons.
     */
    private void showMasterDialog(String name) {
        // The dialog is not cancelable, so the close icon wired here is the only dismiss path
        // besides the two action buttons.
        if (masterDialog == null) {
            masterView = View.inflate(this, R.layout.dialog_master, null);
            ImageView close = masterView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    masterDialog.dismiss();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(masterView).setCancelable(false);
            masterDialog = builder.create();
        }
        // Listeners are reattached on every call, and both handlers read serviceQQ and serviceID
        // at click time, not when the dialog was built.
        TextView qqBtn = masterView.findViewById(R.id.qqBtn);
        TextView appBtn = masterView.findViewById(R.id.appBtn);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: QQ installed, then a non-empty QQ number, then an activity
                // that can open the chat URI; the dialog is dismissed whatever the outcome.
                if (isQQClientAvailable(ContactActivity.this)) {
                    if (serviceQQ != null && !serviceQQ.isEmpty()) {
                        String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + serviceQQ;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                        if (isValidIntent(ContactActivity.this, intent)) {
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(ContactActivity.this, "对方没有完善QQ信息！",
                            Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ContactActivity.this, "没有安装手机QQ!",
                        Toast.LENGTH_SHORT).show();
                }
                masterDialog.dismiss();
            }
        });
        appBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before contactMe starts the next screen; in "tips" mode
                // this same button is labelled confirm and still calls contactMe.
                masterDialog.dismiss();
                contactMe();
            }
        });

        // init view data
        ImageView avatar = masterView.findViewById(R.id.avatar);
        TextView username = masterView.findViewById(R.id.username);
        TextView qqNumber = masterView.findViewById(R.id.qqNumber);

        // The avatar is requested by serviceID, with the empty-avatar drawable shown until Picasso
        // finishes or if the load fails.
        String avatarUrl = "https://www.contact-app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + serviceID;
        Picasso.with(this).load(avatarUrl).placeholder(R.drawable.empty_avatar).into(avatar);
        if (name.equals("tips")) {
            avatar.setVisibility(View.GONE);
            qqBtn.setVisibility(View.GONE);
            appBtn.setText("确 认");

            username.setText("现在是非工作时间，有事儿请留言，等待客服上线后回复！");
            // The server's time text is rendered through Html.fromHtml, so any markup in it is
            // shown formatted, not as raw tags.
            qqNumber.setText(Html.fromHtml(serviceData.getTime()));
        } else {
            // Visibility and labels are restored explicitly because the same reused view may still
            // be in the state a previous "tips" call left it in.
            avatar.setVisibility(View.VISIBLE);
            qqBtn.setVisibility(View.VISIBLE);
            appBtn.setText("APP内联系");

            username.setText("UID：" + serviceID);
            if (serviceQQ == null || serviceQQ.isEmpty()) {
                qqNumber.setText("Q Q：未提供");
            } else {
                qqNumber.setText("Q Q：" + serviceQQ);
            }
        }
        masterDialog.show();
    }

    /**
     * Shows a centred hint, then opens UserShopActivity with serviceID under the "uid" extra, so
     * serviceID must be set before this is called.
     */
    private void contactMe() {
        Toast toast = Toast.makeText(ContactActivity.this,
            "右上角，点击联系我", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Intent intent = new Intent(ContactActivity.this, UserShopActivity.class);
        intent.putExtra("uid", serviceID);
        startActivity(intent);
    }

    /****************
     *
     * 发起添加群流程，key 为要加入的QQ群的 key
     *
     ******************/
    public boolean joinQQGroup(String key) {
        // The intent has no explicit target; it relies on QQ registering the custom scheme, and
        // the group key is appended to an already URL-encoded query.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // If no installed app handles the scheme, startActivity throws ActivityNotFoundException;
        // catching it and returning false lets the caller show its "QQ not installed" toast.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans every installed package and returns true at the first one whose name matches either QQ
     * package, ignoring case; an empty or null list gives false.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn
                    .equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when at least one activity resolves the intent, so startActivity will not fail
     * for lack of a handler.
     */
    public static boolean isValidIntent(Context context, Intent intent) {
        List<ResolveInfo> activities = context.getPackageManager()
            .queryIntentActivities(intent, 0);
        if (activities.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Built once, so the public-number text is filled from serviceData as it is at the first call
     * and stays that way on later shows.
     */
    private void showCodeDialog() {
        if (codeDialog == null) {
            View view = View.inflate(this, R.layout.dialog_code, null);
            ImageView code = view.findViewById(R.id.QRCode);
            ImageView close = view.findViewById(R.id.imgClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    codeDialog.dismiss();
                }
            });
            // save qrcode to picture
            code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bitmap comes from the bundled QR drawable, so the image saved does not
                    // depend on the fetched data.
                    BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.qrcode);
                    Bitmap bitmap = d.getBitmap();
                    // From API 23 storage writes need a runtime grant; on older versions the
                    // manifest permission is enough and the save runs directly.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasWriteExternalPermission = checkSelfPermission(Manifest
                            .permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED) {
                            PictureUtil.savePicture(ContactActivity.this, bitmap,
                                "成功保存：打开微信扫一扫加入！");
                        } else { //没有权限，申请权限。
                            // Request code 101 is passed along, and the outcome arrives in
                            // onRequestPermissionsResult.
                            requestPermissions(new String[] {Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    } else {
                        PictureUtil.savePicture(ContactActivity.this, bitmap,
                            "成功保存：打开微信扫一扫加入！");
                    }
                }
            });

            TextView publicNumber = view.findViewById(R.id.publicNumber);
            if (serviceData != null) {
                publicNumber.setText("或者微信搜索'" + serviceData.getContact()
                    .getPublicNumber() + "'");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view).setCancelable(false);
            codeDialog = builder.create();
        }
        codeDialog.show();
    }

    /**
     * Queries the team only when the NIM client reports LOGINED; in any other status it shows a
     * centred "not open yet" toast instead.
     */
    private void getTeamInfo(String teamId) {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(TeamService.class).queryTeam(teamId)
                .setCallback(new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable exception) {
                        // Code 200 is success: members go straight into ChatActivity as a team
                        // session, and non-members go to ChatSettingActivity with the team id.
                        if (code == 200) {
                            if (team.isMyTeam()) {
                                Intent intent = new Intent(ContactActivity.this, ChatActivity.class);
                                intent.putExtra("sessionType", "team");
                                intent.putExtra("sessionId", team.getId());
                                intent.putExtra("nickName", team.getName());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ContactActivity.this, ChatSettingActivity.class);
                                intent.putExtra("teamID", team.getId());
                                startActivity(intent);
                            }
                        } else {
                            Log.d("tag", "onResult: " + code);
                            // 803 is the only failure code that reaches the user, as a "group does
                            // not exist" toast; every other non-200 code is just logged.
                            if (code == 803) {
                                Toast toast = Toast.makeText(ContactActivity.this,
                                    "查询的群不存在！", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                        // The exception is logged separately and can accompany either branch.
                        if (exception != null) {
                            Log.d("tag", "onResult: " + exception.toString());
                        }
                    }
                });
        } else {
            Toast toast = Toast.makeText(ContactActivity.this,
                "暂未开放！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Back is handled before the serviceData check so the screen can be left while loading or
        // after a failed request.
        if (view.getId() == R.id.goBack) {
            finish();
            return;
        }
        if (serviceData == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.complaint:
                // The complaint value is "uid,qq", so "123,45678" sets serviceID to "123" and
                // serviceQQ to "45678"; with only one part, serviceQQ keeps its earlier value.
                String[] complaint = serviceData.getContact().getComplaint().split(",");
                serviceID = complaint[0];
                if (complaint.length >= 2) {
                    serviceQQ = complaint[1];
                }
                showMasterDialog("complaint");
                break;
            case R.id.groupBtn:
                // Joining the QQ group needs a loaded profile whose member_uid is not "0";
                // otherwise Function.loginVerify is called.
                MyApplication application = (MyApplication) getApplication();
                UserProfileData userProfileData = application.getUserProfile();
                if (userProfileData != null && !userProfileData.getVariables()
                    .getMember_uid().equals("0")) {
                    if (!joinQQGroup(serviceData.getContact().getQQGroup())) {
                        Toast.makeText(ContactActivity.this, "没有安装手机QQ!",
                            Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Function.loginVerify(this);
                }
                break;
            case R.id.publicBtn:
                // The public-number string from the contact data is used as the team id for the
                // NIM query.
                getTeamInfo(serviceData.getContact().getPublicNumber());
                break;
            case R.id.answerBtn:
                // Only a work value of exactly "1" opens the in-app contact directly; any other
                // value shows the notice dialog, whose confirm button still reaches contactMe.
                serviceID = serviceData.getContact().getAnswer().split(",")[0];
                if (serviceData.getWork().equals("1")) {
                    contactMe();
                } else {
                    showMasterDialog("tips");
                }
                break;
            case R.id.reportBtn:
                serviceID = serviceData.getContact().getReport().split(",")[0];
                if (serviceData.getWork().equals("1")) {
                    contactMe();
                } else {
                    showMasterDialog("tips");
                }
                break;
            case R.id.auditABtn:
                serviceID = serviceData.getContact().getAuditA().split(",")[0];
                if (serviceData.getWork().equals("1")) {
                    contactMe();
                } else {
                    showMasterDialog("tips");
                }
                break;
            case R.id.auditBBtn:
                serviceID = serviceData.getContact().getAuditB().split(",")[0];
                if (serviceData.getWork().equals("1")) {
                    contactMe();
                } else {
                    showMasterDialog("tips");
                }
                break;
            case R.id.masterBtn:
                // A null master means no referrer, so a toast is shown and serviceID and serviceQQ
                // stay untouched.
                if (serviceData.getMaster() != null) {
                    serviceID = serviceData.getMaster().getUid();
                    serviceQQ = serviceData.getMaster().getQq();
                    showMasterDialog("master");
                } else {
                    Toast toast = Toast.makeText(ContactActivity.this,
                        "您没有推荐人！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
        }
    }

    /**
     * Only the first permission and result are examined, matching the single storage permission
     * requested from the QR dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // an interrupted request delivers empty arrays
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (permissions[0].equals(Manifest.permission
            .WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {
            // shouldShowRequestPermissionRationale exists only from API 23, hence the version
            // check around it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale
                    (Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT)
                        .show();
                } else {
                    Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT)
                        .show();
                }
            }
        }
    }
}
