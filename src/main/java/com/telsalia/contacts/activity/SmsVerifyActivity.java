/*
 * Runs SMS verification in one of three modes chosen by the "mode" extra: "password" changes the
 * account password, while "update" and any other value bind a phone number and differ only in
 * their labels. A send click requests a code, then a Timer counts 60 seconds down on the send
 * button by posting messages to a handler. The confirm button submits a bind or a password change.
 * Every POST carries an MD5 sign over phone, uid, a seconds timestamp, formhash and a constant
 * salt. All of this needs userInfo, which comes from the application or is fetched by getUserInfo,
 * and actions that find it null trigger that fetch again.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.SmsVerifyData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SmsVerifyActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mobile, code, password;
    private TextView sendCode;
    /**
     * Read once in onCreate; only the value "password" changes behaviour, every other mode takes
     * the bind path.
     */
    private String mode;
    /**
     * Null until loaded from the application or getUserInfo; every send or submit path checks it
     * before reading uid and formhash.
     */
    private UserProfileData userInfo;
    /**
     * Created for each successful code send; cancelled when the countdown reaches 0 or the
     * activity finishes.
     */
    private Timer mTimer;
    /**
     * Shared with CountDownTask, which posts countdown ticks here from the Timer thread.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static with a weak reference, so queued countdown messages do not keep a closed activity
     * reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SmsVerifyActivity> mActivity;

        private MyHandler(SmsVerifyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SmsVerifyActivity activity = mActivity.get();
            // A cleared reference means the activity is gone, so the tick is dropped.
            if (activity != null) {
                if (msg.what == 0) {
                    // arg1 is the seconds left; at 0 the timer stops and the button is restored
                    // for another send.
                    if (msg.arg1 == 0) {
                        activity.mTimer.cancel();
                        activity.sendCode.setText("发送验证码");
                        activity.sendCode.setEnabled(true);
                    } else {
                        activity.sendCode.setText(msg.arg1 + " S");
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        Function.setStatusBarColor(this, "#000000");
        findViewById(R.id.goBack).setOnClickListener(this);

        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        password = findViewById(R.id.password);
        sendCode = findViewById(R.id.sendCode);
        sendCode.setOnClickListener(this);

        Intent data = getIntent();
        mode = data.getStringExtra("mode");
        // Without a mode the screen closes, and the return skips the view setup below.
        if (mode == null) {
            Toast.makeText(this, "验证模式错误！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView titleName = findViewById(R.id.titleName);
        TextView positive = findViewById(R.id.positive);
        positive.setOnClickListener(this);

        // Hidden by default; only the "password" mode shows the new-password field.
        password.setVisibility(View.GONE);

        switch (mode) {
            case "update":
                titleName.setText("更换手机号");
                positive.setText("确认绑定");
                break;
            case "password":
                titleName.setText("修改账户密码");
                positive.setText("确认修改");
                password.setVisibility(View.VISIBLE);
                break;
            default:
                titleName.setText("绑定手机号");
                positive.setText("立即绑定");
                break;
        }

        userInfo = ((MyApplication) getApplication()).getUserProfile();
        // Fetched here so that by the time the user taps a button the uid and formhash are usually
        // available.
        if (userInfo == null) {
            getUserInfo();
        }
    }

    /**
     * Fetches the profile with a GET and stores the parsed result in userInfo only, not in the
     * application.
     */
    private void getUserInfo() {
        Request request = new Request.Builder()
                .url("https://m.app-host.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2")
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(SmsVerifyActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                userInfo = JSON.parseObject(response, UserProfileData.class);
            }
        });
    }

    /**
     * sendMode "1" is used for binding and "2" for the password flow, as chosen in attemptNext.
     */
    private void sendCodeAction(String mobile, String sendMode) {
        sendCode.setText("发送中...");
        // Disabling the button stops repeated sends until the response either starts the countdown
        // or re-enables it.
        sendCode.setEnabled(false);

        // request signature: md5 of phone, uid, timestamp, formhash and salt
        long times = Calendar.getInstance().getTimeInMillis() / 1000;
        // The dateline field carries the same seconds value, so the sign can be rebuilt from the
        // posted fields plus the salt; the other two requests build it the same way.
        String sign = Function.getMd5(mobile + userInfo.getVariables().getMember_uid() + times + userInfo.getVariables().getFormhash() + "SIGN_SALT_PLACEHOLDER");

        RequestBody formBody = new FormBody.Builder()
                .add("type", sendMode)
                .add("phone", mobile)
                .add("uid", userInfo.getVariables().getMember_uid())
                .add("dateline", times + "")
                .add("formhash", userInfo.getVariables().getFormhash())
                .add("sign", sign)
                .build();
        Request request = new Request.Builder()
                .url("https://www.app-host.example/plugin.php?id=yz_sms:api&module=send&mobile=2")
                .post(formBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                sendCode.setText("发送验证码");
                sendCode.setEnabled(true);
                Toast.makeText(SmsVerifyActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                Log.d("tag", "onSuccess: send code json" + response);
                SmsVerifyData jsonData = JSON.parseObject(response, SmsVerifyData.class);
                if (jsonData != null) {
                    // Server code "1" means sent: the task first runs after 1 ms and then every
                    // second, labelling 60 S down to 1 S before the 0 tick resets the button,
                    // about 60 seconds in all.
                    if (jsonData.getCode().equals("1")) {
                        mTimer = new Timer();
                        mTimer.schedule(new CountDownTask(60), 1, 1000);
                    } else {
                        // Any other code re-enables the button at once so the user can retry; the
                        // server's message is shown in both cases.
                        sendCode.setText("发送验证码");
                        sendCode.setEnabled(true);
                    }
                    Toast toast = Toast.makeText(SmsVerifyActivity.this, jsonData.getMsg_zh(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * A uid of "0" is treated as not logged in and sent to the login check instead of the server.
     */
    private void bindMobileAction(final String mobile, String code) {
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            Function.loginVerify(this);
            return;
        }
        long times = Calendar.getInstance().getTimeInMillis() / 1000;
        String sign = Function.getMd5(mobile + userInfo.getVariables().getMember_uid() + times + userInfo.getVariables().getFormhash() + "SIGN_SALT_PLACEHOLDER");

        RequestBody formBody = new FormBody.Builder()
                .add("phone", mobile)
                .add("code", code)
                .add("uid", userInfo.getVariables().getMember_uid())
                .add("dateline", times + "")
                .add("formhash", userInfo.getVariables().getFormhash())
                .add("sign", sign)
                .build();
        Request request = new Request.Builder()
                .url("https://www.app-host.example/plugin.php?id=yz_sms:api&module=bind&mobile=2")
                .post(formBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(SmsVerifyActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                SmsVerifyData jsonData = JSON.parseObject(response, SmsVerifyData.class);
                if (jsonData != null) {
                    if (jsonData.getCode().equals("1")) {
                        Intent intent = new Intent(SmsVerifyActivity.this, TaskListActivity.class);
                        intent.putExtra("phone", mobile);
                        // Returns the bound phone to the caller in the "phone" extra; the intent
                        // serves only as result data.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    Toast toast = Toast.makeText(SmsVerifyActivity.this, jsonData.getMsg_zh(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * With no profile yet this only re-fetches it, and the user must submit again.
     */
    private void changePassword(String mobile, String code, String newPass) {
        if (userInfo != null) {
            long times = Calendar.getInstance().getTimeInMillis() / 1000;
            String sign = Function.getMd5(mobile + userInfo.getVariables().getMember_uid() + times + userInfo.getVariables().getFormhash() + "SIGN_SALT_PLACEHOLDER");

            RequestBody formBody = new FormBody.Builder()
                    .add("phone", mobile)
                    .add("code", code)
                    .add("password", newPass)
                    .add("uid", userInfo.getVariables().getMember_uid())
                    .add("dateline", times + "")
                    .add("formhash", userInfo.getVariables().getFormhash())
                    .add("sign", sign)
                    .build();
            Request request = new Request.Builder()
                    .url("https://www.app-host.example/plugin.php?id=yz_sms:api&module=password&mobile=2")
                    .post(formBody)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(SmsVerifyActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    SmsVerifyData jsonData = JSON.parseObject(response, SmsVerifyData.class);
                    if (jsonData != null) {
                        if (jsonData.getCode().equals("1")) {
                            Toast toast = Toast.makeText(SmsVerifyActivity.this, jsonData.getMsg_zh(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            finish();
                        } else {
                            // A failed change shows the server message as an error on the password
                            // field instead of a toast.
                            password.setError(jsonData.getMsg_zh());
                            password.requestFocus();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "正在初始化，请稍候！", Toast.LENGTH_SHORT).show();
            getUserInfo();
        }
    }

    /**
     * Validates the fields the action needs, then dispatches on the action string, so the strings
     * passed here must match the case labels exactly.
     */
    private void attemptNext(String action) {
        // Clears errors from the last attempt so only current problems are shown.
        password.setError(null);
        code.setError(null);
        mobile.setError(null);

        View focusView = null;
        boolean cancel = false;

        // Checks run from password to code to mobile; each failure overwrites focusView, so focus
        // lands on the last failing field, e.g. empty mobile and code mark both and focus mobile.
        if (action.equals("actionForPass")) {
            String passwordStr = password.getText().toString().trim();
            if (TextUtils.isEmpty(passwordStr)) {
                password.setError("新密码不能为空");
                focusView = password;
                cancel = true;
            }
        }
        // The code is required only when submitting, not when asking for a code.
        if (action.equals("actionFroBind") || action.equals("actionForPass")) {
            if (TextUtils.isEmpty(code.getText().toString().trim())) {
                code.setError("验证码不能为空");
                focusView = code;
                cancel = true;
            }
        }
        // Mobile is required for every action, including code sends.
        String mobileStr = mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobileStr)) {
            mobile.setError("手机号不能为空");
            focusView = mobile;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            switch (action) {
                case "sendForBind":
                    sendCodeAction(mobile.getText().toString(), "1");
                    break;
                case "sendForPass":
                    sendCodeAction(mobile.getText().toString(), "2");
                    break;
                case "actionFroBind":
                    bindMobileAction(mobile.getText().toString(), code.getText().toString());
                    break;
                case "actionForPass":
                    changePassword(mobile.getText().toString(), code.getText().toString(), password.getText().toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.sendCode:
                // With no profile a send click only re-fetches it, and the user taps again once it
                // has loaded.
                if (userInfo == null) {
                    Toast.makeText(this, "正在初始化，请稍候！", Toast.LENGTH_SHORT).show();
                    getUserInfo();
                } else {
                    // The password flow sends a code without a login check; the bind flow requires
                    // a logged-in uid.
                    if (mode != null && mode.equals("password")) {
                        attemptNext("sendForPass");
                    } else {
                        if (userInfo.getVariables().getMember_uid().equals("0")) {
                            Function.loginVerify(this);
                        } else {
                            attemptNext("sendForBind");
                        }
                    }
                }
                break;
            case R.id.positive:
                // Submitting uses the same mode split as sending: "password" changes the password,
                // anything else binds.
                if (mode != null && mode.equals("password")) {
                    attemptNext("actionForPass");
                } else {
                    attemptNext("actionFroBind");
                }
                break;
        }
    }

    /**
     * Runs on the Timer's thread and never touches views itself; each run posts the remaining
     * seconds to mHandler.
     */
    public class CountDownTask extends TimerTask {

        private int limitSec;

        private CountDownTask(int limitSec) {
            this.limitSec = limitSec;
        }

        @Override
        public void run() {
            Log.d("tag", "run: limitSec" + limitSec);
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = limitSec;
            mHandler.sendMessage(message);
            // Decremented after posting, so the first message carries the starting value 60.
            limitSec--;
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
