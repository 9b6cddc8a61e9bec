/*
 * Lets a user log in, verify or bind an account through WeChat, with the mode taken from the "ac"
 * intent extra. A tap on the WeChat icon first fetches the current profile; if it reports no
 * error, ShareSDK authorization runs. Its completion posts the WeChat user fields to the bind
 * endpoint for "bind", and to the password-free login endpoint for every other action. A
 * successful response stores the WeChat unionid and username in shared preferences, hands the
 * profile to the application object, saves cookies and loads common data, which also logs into
 * instant messaging. Banned users clear cookies and open the violation screen, and failure
 * messages appear in a reusable dialog.
 */
package com.telsalia.contacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.CookieStore;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.IMUtils;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class WeChatActivity extends Activity {
    /**
     * Replaced by each parsed server response, so later steps read the latest formhash, member uid
     * and group title.
     */
    private UserProfileData userProfile;
    private CommonData commonData;
    /**
     * Built lazily on first use by showConfirmDialog and then reused; confirmText is the message
     * view inside it.
     */
    private AlertDialog confirmDialog; //确认提示框
    private TextView confirmText;
    /**
     * Assigned only in onCreate when an action is given, and the click listener that leads to the
     * bind and login writers is registered only in that same branch, so it is set before they
     * write to it.
     */
    private SharedPreferences sp;
    /**
     * Mode from the "ac" extra, such as "forget", "verify" or "bind"; it picks the title and,
     * after authorization, which endpoint is called.
     */
    private String action ;
    /**
     * Passed on to the violation screen when the profile request or the login response reports an
     * error.
     */
    private String uid; //调用违规页面获取UID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat);
        Function.setStatusBarColor(this, "#5586fe");
        uid = getIntent().getStringExtra("uid");
        action = getIntent().getStringExtra("ac");

        // Without an action the title stays as the layout sets it and the icon gets no click
        // listener, so no flow can start.
        if (action != null) {
            TextView actionName = findViewById(R.id.actionName);
            sp = getSharedPreferences("weChatBind_Prefs",MODE_PRIVATE);
            // An unknown action value leaves the title unchanged, yet it still reaches the login
            // path after authorization, because only "bind" is singled out there.
            switch (action) {
                case "forget":
                    actionName.setText("微信登录");
                    break;
                case "verify":
                    actionName.setText("微信验证");
                    break;
                case "bind":
                    actionName.setText("微信绑定");
            }


            ImageView weChatLogin = findViewById(R.id.weChatLogin);
            weChatLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Function.toast(WeChatActivity.this,"调用微信中...");
                    // The profile check runs before authorization, so a banned user is sent away
                    // before WeChat is opened.
                    getUserProfile();
                }
            });
        }
    }

    private void getUserProfile(){
        ApiUtils.get("https://m.appsite.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                ApiError.showError(WeChatActivity.this,code);
            }

            @Override
            public void onSuccess(String response) {
                // A null parse result does nothing; an empty or missing error lets the flow go on
                // to WeChat, "user_banned" opens the violation screen with the intent uid, and any
                // other error only shows a maintenance toast.
                userProfile = JSON.parseObject(response, UserProfileData.class);
                if (userProfile != null) {
                    if (userProfile.getError() == null || userProfile.getError().isEmpty()) {
                        weChatOAuth();
                    } else {
                        if (userProfile.getError().equals("user_banned")) {
                            openDarkRoom(uid);
                        } else {
                            Function.toast(WeChatActivity.this,"系统升级维护，请稍后再试！");
                        }
                    }
                }
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }
    // 微信授权
    private void weChatOAuth() {
        // When WeChat isn't installed, a group id of "1" opens the pattern-unlock screen and
        // finishes this one, otherwise all cookies are cleared; in both cases execution continues
        // to the authorization calls below.
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (!plat.isClientValid()) {
            Toast.makeText(this,"您的手机上没有安装微信客户端!",Toast.LENGTH_SHORT).show();
            if (userProfile!=null && userProfile.getVariables().getGroupid().equals("1")){
                Intent intent = new Intent(this, PatternUnlockActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_bottom_in, R.anim.alpha_slow_out);
                finish();
            }else { //移除cookie

                CookieStore.getInstance(this).getCookieStore().removeAll(); // 移除所有Cookie
            }
        }

        // A stored authorization is removed first, so showUser asks WeChat again and delivers
        // fresh unionid and openid values.
        if (plat.isAuthValid()) {
            Log.d("tag", "weChatOAuth: 已经授权过了！");
            plat.removeAccount(true);
        }
        // The listener must be set before showUser triggers it; onComplete receives the user map
        // whose unionid, openid, nickname, sex and headimgurl entries are read below.
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
                Log.d("tag", "onComplete: weChatOAuth: hashMap" + hashMap.toString());
                // Only "bind" goes to the bind endpoint; "forget", "verify" and any other value go
                // to the password-free login.
                if (action != null) {
                    if (action.equals("bind")) {
                        verifyOrBindAction(hashMap);
                    } else {
                        weChatLoginAction(hashMap);
                    }
                }

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("tag", "onError: ");
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(WeChatActivity.this,"取消了授权！",Toast.LENGTH_SHORT).show();
            }
        });
        //获取用户资料
        plat.showUser(null);
    }
    //微信验证 或绑定操作
    private void verifyOrBindAction(final HashMap<String,Object> hashMap) {

        // Parentheses and double and single quotes become spaces before URL-encoding, e.g. O'Neil
        // (x) becomes "O Neil  x " and then "O+Neil++x+".
        String nickname = hashMap.get("nickname").toString().replaceAll("[(\")']", " ");

        // UTF-8 is always supported in Java, so the catch only satisfies the checked exception; if
        // it ever ran, the cleaned but unencoded nickname would be sent.
        try {
            nickname = URLEncoder.encode(nickname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String MODULE_BIND_URL = "https://m.appsite.example/plugin.php?id=yz_user:index&ac=bind&mobile=2";
        String uid = userProfile!=null? userProfile.getVariables().getMember_uid() : "0";
        // The sign is the MD5 of member uid, unionid, openid and a fixed suffix joined in that
        // order, so changing the order or suffix changes the value the bind endpoint checks.
        String sign = Function.getMd5(uid + hashMap.get("unionid").toString() + hashMap.get("openid").toString() + "SIGN_SALT_PLACEHOLDER");
        FormBody formBody = new FormBody.Builder()
                .add("sex", hashMap.get("sex").toString())
                .add("nickname", nickname)
                .add("headimgurl", hashMap.get("headimgurl").toString())
                .add("unionid", hashMap.get("unionid").toString())
                .add("openid", hashMap.get("openid").toString())
                .add("formhash", userProfile.getVariables().getFormhash())
                .add("sign", sign)
                .add("subBind", "true")
                .build();
        //登录并绑定
        ApiUtils.onRequest(
                new Request.Builder().url(MODULE_BIND_URL).post(formBody).build(),
                new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(WeChatActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String json) throws IOException {
                        // The response reuses UserProfileData: version carries a status word and
                        // charset carries a message text.
                        userProfile = JSON.parseObject(json, UserProfileData.class);

                        if (userProfile!=null){
                            // On "failure" the message is shown in the dialog and cookies are
                            // cleared, and the screen stays open so the dialog remains visible.
                            if (userProfile.getVersion().equals("failure")){ //绑定失败
                                showConfirmDialog(userProfile.getCharset()); //显示绑定失败消息框
                                CookieStore.getInstance(WeChatActivity.this).getCookieStore().removeAll(); //移除cookie
                            }else {
                                // "login" shows the message and opens the login screen; any other
                                // status counts as success. Both cases then finish this screen.
                                switch (userProfile.getVersion()){
                                    case "login"://需要登录
                                        Toast.makeText(WeChatActivity.this,userProfile.getCharset() ,Toast.LENGTH_SHORT).show();
                                        Function.login(WeChatActivity.this);
                                        break;
                                    default:
                                        // Saved under weChatBind and weChatBindUsername in
                                        // "weChatBind_Prefs", the same keys the login path writes.
                                        SharedPreferences.Editor editor =  sp.edit();
                                        editor.putString("weChatBind",hashMap.get("unionid").toString());
                                        editor.putString("weChatBindUsername",userProfile.getVariables().getMember_username());
                                        editor.apply();
                                        MyApplication app = (MyApplication) getApplication();
                                        app.setUserProfile(userProfile);
                                        // Group title comes from the first space entry, e.g. a
                                        // title "VIP" gives "算力级别 [ VIP ]".
                                        String tip = "算力级别 [ " + userProfile.getVariables().getSpace().get(0).getGroup().getGrouptitle() + " ]";
                                        Function.toast(WeChatActivity.this, tip);
                                        // Cookies are saved against the bind URL, and only then is
                                        // common data requested.
                                        CookieStore.getInstance(WeChatActivity.this).setCookieStore(HttpUrl.parse("https://m.appsite.example/plugin.php?id=yz_user:index&ac=bind&mobile=2"));
                                        getCommonData();
                                }
                                finish();
                            }
                        }
                    }
                }
        );
    }

    //微信登录操作
    private void weChatLoginAction(final HashMap<String,Object> hashMap) {
        // Only unionid and openid are posted here; unlike binding there is no signature, formhash
        // or profile data.
        final String MODULE_NOPASS_URL = "https://m.appsite.example/plugin.php?id=yz_user:index&ac=nopass&mobile=2";
        FormBody formBody = new FormBody.Builder()
                .add("unionid", hashMap.get("unionid").toString())
                .add("openid", hashMap.get("openid").toString())
                .build();
        ApiUtils.onRequest(
                new Request.Builder().url(MODULE_NOPASS_URL).post(formBody).build(),
                new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(WeChatActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String json) throws IOException {
                        userProfile = JSON.parseObject(json, UserProfileData.class);
                        if (userProfile!=null){
                            // A non-empty error opens the violation screen with the intent uid,
                            // while status "crime" opens it with the message text as the uid
                            // extra.
                            if (userProfile.getError() == null || userProfile.getError().isEmpty()) {
                                String version = userProfile.getVersion();
                                switch (version){
                                    case "crime"://封号
                                        openDarkRoom(userProfile.getCharset());
                                        break;
                                    // "failure" shows the message in the dialog and keeps the
                                    // screen open, as no finish follows.
                                    case "failure":
                                        showConfirmDialog(userProfile.getCharset());
                                        break;
                                    default:
                                        // A member uid of "0" means the server logged nobody in,
                                        // so the login screen opens; otherwise the same storing as
                                        // in the bind path runs, with a centered toast.
                                        if(userProfile.getVariables().getMember_uid().equals("0")) {
                                            Toast.makeText(WeChatActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                                            Function.login(WeChatActivity.this);
                                        }else {
                                            SharedPreferences.Editor editor =  sp.edit();
                                            editor.putString("weChatBind",hashMap.get("unionid").toString());
                                            editor.putString("weChatBindUsername",userProfile.getVariables().getMember_username());
                                            editor.apply();
                                            //保存授权信息
                                            MyApplication app = (MyApplication) getApplication();
                                            app.setUserProfile(userProfile);
                                            String tip = "算力级别 [ " + userProfile.getVariables().getSpace().get(0).getGroup().getGrouptitle() + " ]";
                                            Toast toast = Toast.makeText(WeChatActivity.this, tip, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            // Cookies are saved against the login URL before
                                            // common data is requested.
                                            CookieStore.getInstance(WeChatActivity.this).setCookieStore(HttpUrl.parse("https://m.appsite.example/plugin.php?id=yz_user:index&ac=nopass&mobile=2"));
                                            getCommonData();
                                        }
                                        finish();
                                }
                            } else {
                                openDarkRoom(uid);
                            }
                        }
                    }
                }
        );
    }
    //检查用户相关信息 并保存用户基础信息
    public void getCommonData() {
        // Called just before finish(), so its callback may arrive while the screen is closing; the
        // success path only stores the result in the application object and logs into IM.
        ApiUtils.get("https://m.appsite.example/plugin.php?id=yz_base:index&ac=common&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                ApiError.showError(WeChatActivity.this,code);
            }

            @Override
            public void onSuccess(String response) {
                commonData = JSON.parseObject(response, CommonData.class);
                if (commonData != null) {
                    MyApplication app = (MyApplication) getApplication();
                    app.setCommonData(commonData);
                    // The IM login uses the uid and token from the common response, with null as
                    // its third argument.
                    IMUtils.login(commonData.getUid(), commonData.getImToken(), null);
                }
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }
    //跳转违规页面
    private void openDarkRoom(final String uid) {
        //清除cookie
        CookieStore.getInstance(this).getCookieStore().removeAll();
        // Cookies are cleared before the violation screen opens, so the session is not reused; a
        // null uid leaves the extra out, and this screen is not finished here.
        Intent intent = new Intent(this, DarkRoomActivity.class);
        if (uid!=null){
            intent.putExtra("uid",uid);
        }
        startActivity(intent);

    }
    //信息提示框
    private void showConfirmDialog(String tip){
        // Dialog and views are built once; both buttons only dismiss it, and setCancelable(false)
        // keeps back presses and outside taps from closing it.
        if (confirmDialog == null) {
            View view = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negative = view.findViewById(R.id.negative);
            TextView positive = view.findViewById(R.id.positive);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmText = view.findViewById(R.id.text);
            confirmDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        // The tip is parsed as HTML, so server messages can carry markup such as line breaks.
        confirmText.setText(Html.fromHtml(tip));
        confirmDialog.show();
    }
}
