/*
 * Drives a combined sign-in and sign-up screen: a two-page ViewPager switches between login (page
 * 0) and registration (page 1), and setWindowType restyles the shared form for the page shown. The
 * submit button and the keyboard's done action both go through attemptNext, which validates the
 * fields and then calls UserLoginTask or UserRegisterTask through ApiUtils.onRequest. Registration
 * depends on regBeforeData, fetched by registerBefore when page 1 is selected; it supplies the
 * form field names and hashes and says whether a verification code is needed, in which case
 * getCode shows it in a WebView whose cookies are copied both ways with CookieStore. A successful
 * login closes this screen and opens the pattern-unlock or WeChatActivity screen.
 */
package com.telsalia.contacts.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.SimpleAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.CookieStore;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.data.UserRegisterData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager loginPager;
    private SimpleAdapter simpleAdapter;
    /**
     * Index of the page shown: 0 means login and 1 means registration. attemptNext and
     * setWindowType branch on it, and only onPageSelected writes it; tab clicks change it
     * indirectly through setCurrentItem.
     */
    private int currentPosition = 0;
    // 控件初始化
    private LinearLayout loginForm;
    private ImageView loginClose;
    private View loginProgress;
    /**
     * Filled from the login reply and read by openWeChatActivity and openLockPattern to pass the
     * member uid; it stays null until a login reply parses.
     */
    private UserProfileData userProfile;
    private EditText username, password, passwordConfirm, code;
    private TextInputLayout confirmBox;
    private TextView tabLogin, tabRegister, forgetBtn;
    private Button loginBtn;
    private ImageView weChatLogin;
    private LinearLayout codeBox;
    /**
     * The WebView placed in the codeImage slot of the layout; getCode loads the verification-code
     * page into it.
     */
    private WebView webBrowser;
    /**
     * Reply of registerBefore. While it is null, UserRegisterTask fetches it again instead of
     * submitting, and setWindowType leaves the code row hidden.
     */
    private UserRegisterData.RegBeforeBean regBeforeData;
    private CheckBox regRule;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
    
        // 设置状态栏颜色
        Function.setStatusBarColor(this, "FULLSCREEN");
    
        loginForm = findViewById(R.id.loginForm);
        loginClose = findViewById(R.id.loginClose);
        loginProgress = findViewById(R.id.loginProgress);
        // 表单初始化
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        // Pressing done on the password keyboard submits the same way as the button.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL is the action id reported for a hardware Enter key, so that key also
                // submits.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    attemptNext();
                    return true;
                }
                return false;
            }
        });
        passwordConfirm = findViewById(R.id.passwordConfirm);
        code = findViewById(R.id.code);
        confirmBox = findViewById(R.id.confirmBox);
        codeBox = findViewById(R.id.codeBox);
        webBrowser = findViewById(R.id.codeImage);
        // 选项卡标签
        tabLogin = findViewById(R.id.tabLogin);
        tabRegister = findViewById(R.id.tabRegister);
        // 登录按钮
        loginBtn = findViewById(R.id.loginBtn);
        forgetBtn = findViewById(R.id.forgetBtn);
        // 微信登录
        weChatLogin = findViewById(R.id.weChatLogin);
        // 选项卡内容
        loginPager = findViewById(R.id.loginPager);

        // 选项卡适配器
        if (simpleAdapter == null) {
            simpleAdapter = new SimpleAdapter(this, "UserLogin", null);
            loginPager.setAdapter(simpleAdapter);
            loginPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            
                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    setWindowType(currentPosition);// 窗口
    
                    // Each time the registration page is selected, the pre-registration data is
                    // fetched again, so the code requirement and hashes are current.
                    if (currentPosition == 1) {
                        registerBefore();// 注册前请求
                    }
                }
            
                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        }
        // 绑定模式下隐藏微信登录
        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");
        // In "bind" mode the third-party sign-in icon and its divider are hidden and the icon gets
        // no click listener, so onClick never sees weChatLogin then.
        if (mode != null && mode.equals("bind")) {
            LinearLayout lineBox = findViewById(R.id.lineBox);
            lineBox.setVisibility(View.GONE);
            weChatLogin.setVisibility(View.GONE);
        } else {
            weChatLogin.setOnClickListener(this);
        }
        // 分别绑定点击动作
        loginClose.setOnClickListener(this);
        tabLogin.setOnClickListener(this);
        tabRegister.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
    
        regRule = findViewById(R.id.regRule);
        TextView regRuleUrlA = findViewById(R.id.regRuleUrlA);
        TextView regRuleUrlB = findViewById(R.id.regRuleUrlB);
        regRuleUrlA.setOnClickListener(this);
        regRuleUrlB.setOnClickListener(this);
    
        // 设置圆角
        Function.setViewCornerRadius(this, webBrowser, 5);
    }
    
    // 检查表单输入数据
    private void attemptNext() {
        // The terms checkbox must be ticked before any check or request runs, on the login page as
        // well as the registration page.
        boolean checkRule = regRule.isChecked();
        if (!checkRule) {
            Toast toast = Toast.makeText(this,"请查看并勾选用户协议，隐私政策！",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else {
            // Reset errors.
            username.setError(null);
            password.setError(null);
        
            // Store values at the time of the login attempt.
            String accountStr = username.getText().toString();
            String passwordStr = password.getText().toString();
            String passwordConfirmStr = passwordConfirm.getText().toString();
        
            // Each failing check sets cancel and overwrites focusView, so focus ends on the last
            // failing check in code order. Example: an empty username and a short password both
            // fail, and focus goes to username because its check runs last.
            boolean cancel = false;
            View focusView = null;
        
            // Checks that apply only on the registration page.
            if (currentPosition == 1) {
                code.setError(null);
                passwordConfirm.setError(null);
            
                // The code field is required only when the pre-registration reply has seccode "1".
                if (regBeforeData != null && regBeforeData.getSeccode().equals("1")) {
                    if (TextUtils.isEmpty(code.getText().toString())) {
                        code.setError("验证码不能为空");
                        focusView = code;
                        cancel = true;
                    }
                }
                // This check and the next write the same field. With password "abcdef" and
                // confirmation "abc", the length message is set first and then replaced by the
                // mismatch message.
                if (TextUtils.isEmpty(passwordConfirmStr) || !checkTextSize(passwordConfirmStr, 6)) {
                    passwordConfirm.setError("请输入长度大于等于6位的密码");
                    focusView = passwordConfirm;
                    cancel = true;
                }
                if (!passwordStr.equals(passwordConfirmStr)) {
                    passwordConfirm.setError("两次输入的密码不一样");
                    focusView = passwordConfirm;
                    cancel = true;
                }
                // On registration the username needs at least 6 characters. An empty username
                // fails here too, but the later empty check replaces this message with the request
                // to enter a username.
                if (!checkTextSize(accountStr, 6)) {
                    username.setError("用户名长度需大于等于6位");
                    focusView = username;
                    cancel = true;
                }
            }
            // This password rule holds on both pages.
            if (TextUtils.isEmpty(passwordStr) || !checkTextSize(passwordStr, 6)) {
                password.setError("请输入长度大于等于6位的密码");
                focusView = password;
                cancel = true;
            }
            if (TextUtils.isEmpty(accountStr)) {
                username.setError("请输入用户名");
                focusView = username;
                cancel = true;
            }
        
            if (cancel) {
                // There was an error; don't attempt login
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and action login attempt.
                showProgress(true);
                if (currentPosition == 0) {
                    // 登录
                    UserLoginTask(accountStr, passwordStr);
                } else if (currentPosition == 1) {
                    // 注册
                    UserRegisterTask(
                            accountStr,
                            passwordStr,
                            passwordConfirmStr,
                            accountStr + "@qq.com"
                    );
                }
            }
        }
    }
    
    // 检查输入文字长度，length 至少大于等于该值
    private boolean checkTextSize(String text, int length) {
        // Counts UTF-16 chars: "abcde" has length 5 and fails a minimum of 6, while "abcdef"
        // passes. Callers pass getText().toString(), so the text is non-null.
        return text.length() >= length;
    }
    
    // 显示认证状态布局
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    
        // Visibility is set before the fade and again in onAnimationEnd, so the final state
        // matches show whatever the alpha animation does.
        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        loginProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
    
    // 设置窗口类型
    private void setWindowType(int index) {
        // Only indexes 0 and 1 change anything. It runs from both onPageSelected and the tab
        // clicks, so one switch can apply it twice, which leaves the same result.
        if (index == 0) {
            tabLogin.setTextColor(Color.parseColor("#f9ae37"));
            tabRegister.setTextColor(Color.parseColor("#ffffff"));
            loginForm.setBackgroundResource(R.drawable.login_bg);
            
            username.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.login_number),
                    null,
                    null,
                    null
            );
            password.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.login_lock),
                    null,
                    null,
                    null
            );
            
            // Errors on all four inputs are cleared so messages from one mode do not carry into
            // the other.
            username.setError(null);
            password.setError(null);
            passwordConfirm.setError(null);
            code.setError(null);
            
            // Login needs neither the confirmation row nor the code row.
            confirmBox.setVisibility(View.GONE);
            codeBox.setVisibility(View.GONE);
            loginBtn.setText("点击登录");
            loginBtn.setBackgroundResource(R.drawable.button_orange_radius_gradient);
            weChatLogin.setImageResource(R.drawable.login_wechat_normal);
            forgetBtn.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            tabLogin.setTextColor(Color.parseColor("#ffffff"));
            tabRegister.setTextColor(Color.parseColor("#69a3fb"));
            loginForm.setBackgroundResource(R.drawable.login_bg_register);
            
            username.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.login_number_register),
                    null,
                    null,
                    null
            );
            password.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.login_lock_register),
                    null,
                    null,
                    null
            );
    
            username.setError(null);
            password.setError(null);
            passwordConfirm.setError(null);
            code.setError(null);
    
            confirmBox.setVisibility(View.VISIBLE);
            // The code row shows here only if the pre-registration reply has already arrived and
            // asks for a code; otherwise the registerBefore callback shows it later.
            if (regBeforeData != null && regBeforeData.getSeccode().equals("1")) {
                codeBox.setVisibility(View.VISIBLE);
            }
            loginBtn.setText("确认注册");
            loginBtn.setBackgroundResource(R.drawable.button_blue_radius20);
            weChatLogin.setImageResource(R.drawable.login_wechat_normal);
            forgetBtn.setVisibility(View.GONE);
        }
    }
    
    // 登录
    private void UserLoginTask(String account, String password) {
        // Posts the username, password and a fixed cookietime value as a form; ApiUtils.onRequest
        // reports back through onError or onSuccess.
        RequestBody formBody = new FormBody.Builder()
                .add("username", account)
                .add("password", password)
                .add("cookietime", "2592000")
                .build();
        
        ApiUtils.onRequest(
                new Request.Builder()
                        .url("https://m.appsite.example/api/mobile/index.php?module=login&mod=logging&action=login&loginsubmit=yes&mobile=2")
                        .post(formBody)
                        .build(),
                new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        // On a network failure the spinner is hidden so the form can be used
                        // again.
                        showProgress(false);
                        Toast.makeText(UserLoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }
    
                    @Override
                    public void onSuccess(Call call, String response) throws IOException {
                        userProfile = JSON.parseObject(response, UserProfileData.class);
                        
                        if (userProfile != null) {
                            // The reply counts as a login only when messageval is "login_succeed";
                            // any other value shows the server's messagestr as an error on the
                            // password field.
                            if (userProfile.getMessage().getMessageval().equals("login_succeed")) {
                                String groupid = userProfile.getVariables().getGroupid();
                                // Group id "1" goes to pattern unlock and any other group to
                                // WeChatActivity with ac "bind"; both paths finish this activity.
                                if (groupid.equals("1")) {
                                    // 打开图案密码验证页面
                                    openLockPattern();
                                } else {
                                    // 打开微信绑定页面
                                    openWeChatActivity("bind");
                                }
                            } else {
                                showProgress(false);
                                UserLoginActivity.this.password.setError(userProfile.getMessage().getMessagestr());
                                UserLoginActivity.this.password.requestFocus();
                            }
                        } else {
                            showProgress(false);
                        }
                    }
                }
        );
    }
    
    // 打开微信验证页面
    private void openWeChatActivity(String ac) {
        // The ac value is passed through unchanged: "bind" after a login and "forget" from the
        // icon click. When the icon is tapped before any login, userProfile is null and no uid is
        // sent.
        Intent intent = new Intent(UserLoginActivity.this, WeChatActivity.class);
        if (userProfile != null) {
            intent.putExtra("uid", userProfile.getVariables().getMember_uid());
        }
        intent.putExtra("ac", ac);
        startActivity(intent);
        overridePendingTransition(R.anim.translate_bottom_in, R.anim.alpha_slow_out);
        // Finishing removes the login screen from the back stack, so going back does not return
        // here.
        finish();
    }
    
    // 打开图案密码验证页面
    private void openLockPattern() {
        Intent intent = new Intent(UserLoginActivity.this, PatternUnlockActivity.class);
        if (userProfile != null) {
            intent.putExtra("uid", userProfile.getVariables().getMember_uid());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.translate_bottom_in, R.anim.alpha_slow_out);
        finish();
    }
    
    // 注册前
    private void registerBefore() {
        // A GET whose reply is parsed into RegBeforeBean and stored even when no code is required.
        // On failure only a toast shows, and any earlier regBeforeData stays in place.
        ApiUtils.onRequest(
                new Request.Builder()
                        .url("http://m.appsite.example/plugin.php?id=yz_base:index&ac=regbefore&mobile=2")
                        .build(),
                new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(UserLoginActivity.this, "网络请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
    
                    @Override
                    public void onSuccess(Call call, String response) throws IOException {
                        regBeforeData = JSON.parseObject(response, UserRegisterData.RegBeforeBean.class);
                        // When a code is required, the row is shown and getCode loads the code
                        // page.
                        if (regBeforeData != null && regBeforeData.getSeccode().equals("1")) {
                            codeBox.setVisibility(View.VISIBLE);// 验证码
                            getCode();
                        }
                    }
                }
        );
    }

    private void UserRegisterTask(String account, String password1, String password2, String email) {
        // Without pre-registration data nothing is posted; see the else branch below.
        if (regBeforeData != null) {
            // An empty or missing code is sent as an empty string rather than being left out.
            String codeString = "";
            if (code != null && !code.getText().toString().isEmpty()) {
                codeString = code.getText().toString();
            }
    
            // The keys for username, both passwords and email come from regBeforeData, so the
            // server decides the form field names; idhash fills both seccodehash and sechash.
            RequestBody formBody = new FormBody.Builder()
                    .add(regBeforeData.getUsername(), account)
                    .add(regBeforeData.getPassword(), password1)
                    .add(regBeforeData.getPassword2(), password2)
                    .add(regBeforeData.getEmail(), email)
                    .add("seccodeverify", codeString)
                    .add("seccodehash", regBeforeData.getIdhash())
                    .add("sechash", regBeforeData.getIdhash())
                    .add("formhash", regBeforeData.getFormhash())
                    .add("regsubmit", "yes")
                    .build();
            
            ApiUtils.onRequest(
                    new Request.Builder()
                            .url("https://m.appsite.example/api/mobile/index.php?module=register&mod=joinus&mobile=2")
                            .post(formBody)
                            .build(),
                    new ApiUtils.OnCallBack() {
                        @Override
                        public void onError(Call call, IOException e) {
                            showProgress(false);
                            Toast.makeText(UserLoginActivity.this, "网络请求失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
    
                        @Override
                        public void onSuccess(Call call, String response) throws IOException {
                            Log.d("tag", "onSuccess: " + response);
                            Toast toast = null;
                            UserRegisterData mRegisterData = JSON.parseObject(response, UserRegisterData.class);
                            if (mRegisterData != null) {
                                // On "register_succeed" the pager and styling return to login. The
                                // username and password fields keep their text, so the new account
                                // can be signed in at once.
                                if (mRegisterData.getMessage().getMessageval().equals("register_succeed")) {
                                    loginPager.setCurrentItem(0);
                                    setWindowType(0);
                                    toast = Toast.makeText(UserLoginActivity.this, "注册成功，请登录！", Toast.LENGTH_SHORT);
                                } else if (mRegisterData.getMessage().getMessageval().equals("profile_email_illegal")) {
                                    toast = Toast.makeText(UserLoginActivity.this, "用户名必需是字母或数字！", Toast.LENGTH_SHORT);
                                } else {
                                    toast = Toast.makeText(UserLoginActivity.this, mRegisterData.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                                }
                                // Every branch above sets toast, so it is non-null here.
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                showProgress(false);
                            } else {
                                showProgress(false);
                            }
                        }
                    }
            );
        } else {
            // The spinner is hidden and the data is requested again; the user has to press the
            // button again once it arrives.
            showProgress(false);
            registerBefore();
        }
    }
    
    // 监听点击事件
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each listener set in onCreate leads to one case
        // here.
        switch (v.getId()) {
            case R.id.loginClose:
                finish();
                break;
            case R.id.tabLogin:
                loginPager.setCurrentItem(0);
                setWindowType(0);
                break;
            case R.id.tabRegister:
                // Moving the pager to page 1 fires onPageSelected, which also runs registerBefore;
                // setWindowType is applied directly as well.
                loginPager.setCurrentItem(1);
                setWindowType(1);
                break;
            case R.id.forgetBtn:
                Intent forget = new Intent(UserLoginActivity.this, SmsVerifyActivity.class);
                // The SMS screen is opened in "password" mode for password recovery, and this
                // screen stays open behind it.
                forget.putExtra("mode", "password");
                UserLoginActivity.this.startActivity(forget);
                break;
            case R.id.weChatLogin:
                // The icon switches to its selected image before WeChatActivity opens with ac
                // "forget".
                weChatLogin.setImageResource(R.drawable.login_wechat_select);
                openWeChatActivity("forget");
                break;
            case R.id.loginBtn:
                attemptNext();// 检查数据并登录或注册
                break;
            case R.id.regRuleUrlA:
                // 获取数据
                CommonData commonDataA = ((MyApplication) getApplication()).getCommonData();
                if (commonDataA != null) {
                    Intent ruleA = new Intent(UserLoginActivity.this, WebBrowserActivity.class);
                    ruleA.putExtra("type", "default");
                    ruleA.putExtra("title", "用户协议");
                    ruleA.putExtra("url", "http://www.appsite.example/" + commonDataA.getRuleUrl().getRuleRegA());
                    startActivity(ruleA);
                }
                break;
            case R.id.regRuleUrlB:
                // 获取数据
                CommonData commonDataB = ((MyApplication) getApplication()).getCommonData();
                if (commonDataB != null) {
                    Intent ruleB = new Intent(UserLoginActivity.this, WebBrowserActivity.class);
                    ruleB.putExtra("type", "default");
                    ruleB.putExtra("title", "隐私政策");
                    ruleB.putExtra("url", "http://www.appsite.example/" + commonDataB.getRuleUrl().getRuleRegB());
                    startActivity(ruleB);
                }
                break;
        }
    }
    
    private void getCode() {
        // Cookies from CookieStore are pushed into the WebView before the load, and onPageFinished
        // copies the WebView's cookies back. This lets the code page and the later register post
        // share one session. Without regBeforeData it fetches that data instead.
        if (regBeforeData != null) {
            webBrowser.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Any navigation inside the WebView is replaced by reloading the code page,
                    // and returning true stops the requested page from loading, so a tap on a link
                    // there gives a new code.
                    view.loadUrl("http://m.appsite.example/api/mobile/index.php?version=4&module=seccodehtml");
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        HttpUrl httpUrl = HttpUrl.parse(url);
                        if (httpUrl != null) {
                            String cookies = CookieManager.getInstance().getCookie(url);
                            if (!TextUtils.isEmpty(cookies)) {
                                List<Cookie> cookiesList = new ArrayList<>();
        
                                // The cookie string has the form "a=1; b=2", which splits into
                                // "a=1" and " b=2"; each part is parsed against the page's URL
                                // before being saved.
                                for (String cookie : cookies.split(";")) {
                                    cookiesList.add(Cookie.parse(httpUrl, cookie));
                                }
        
                                CookieStore.getInstance(UserLoginActivity.this).saveFromResponse(httpUrl, cookiesList);
                            }
                        }
                    }
                    super.onPageFinished(view, url);
                }
            });
            synCookies(this, "http://m.appsite.example/");
    
            webBrowser.loadUrl("http://m.appsite.example/api/mobile/index.php?version=4&module=seccodehtml");
        } else {
            registerBefore();
        }
    }
    /**
     * Clears every WebView cookie and then copies each CookieStore cookie for the site's host onto
     * url as a bare name=value pair, so the WebView holds only the session CookieStore knows.
     * Other cookie attributes are not carried over.
     */
    public void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        final CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and later use removeAllCookies and flush; older versions use removeAllCookie and
        // CookieSyncManager.sync.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        // Cookie acceptance is turned on so the WebView both sends the copied cookies and stores
        // the ones the code page sets.
        cookieManager.setAcceptCookie(true);
        URL urlBase = null;
        try {
            urlBase = new URL("http://m.appsite.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        List<Cookie> cookies = CookieStore
                .getInstance(this)
                .getCookieStore()
                .getCookies(urlBase.getHost());
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                String cookieString = cookie.name() + "=" + cookie.value();

                cookieManager.setCookie(url, cookieString);
            }
        }
    }
}
