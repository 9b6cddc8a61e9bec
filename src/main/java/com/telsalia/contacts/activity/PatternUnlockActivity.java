/*
 * Guards entry to the app with a drawn pattern stored under "lockPattern" in the private
 * preferences file "LockPattern_Prefs". onResume reloads the stored pattern: with none stored, two
 * matching draws save a new one; otherwise each draw must match the stored value. Both success
 * paths call getUserProfile, which puts the profile into MyApplication, updates cookies, starts
 * getCommonData and closes the screen. getCommonData then stores the common data and logs in to
 * messaging with its uid and token. The forgot link wipes the preferences, cookies and profile and
 * opens login.
 */
package com.telsalia.contacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.telsalia.contacts.view.PatternUnlockView;

import okhttp3.HttpUrl;

public class PatternUnlockActivity extends Activity {
    private TextView patternTips;
    private TextView forgotPassword;
    private PatternUnlockView patternView;
    /**
     * Holds the first draw during setup; null or empty means no first draw has been made yet.
     */
    private String repeatPattern;
    private SharedPreferences sharedPreferences;
    private UserProfileData userProfile;
    private String storedPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_unlock);
        Function.setStatusBarColor(this, "#ffffff");

        patternTips = findViewById(R.id.patternTips);
        forgotPassword = findViewById(R.id.forgotPassword);
        patternView = findViewById(R.id.patternView);
        patternView.setOnPatternChangeListener(new PatternUnlockView.OnPatternChangeListener() {
            @Override
            public void unLockSuccess(String pattern) {
                // A null storedPattern means no pattern is stored, so the draw is treated as setup.
                if (storedPattern == null) {
                    // The empty string set by the reset link counts as no first draw, so the next
                    // draw starts confirmation over.
                    if (repeatPattern != null && !repeatPattern.isEmpty()) {
                        if (repeatPattern.equals(pattern)) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("lockPattern", pattern);
                            editor.apply();
                            patternTips.setText("图案密码设置成功！");
                            getUserProfile();
                        } else {
                            patternTips.setText("两次绘制的图案不一致，请重试！");
                            // On a mismatch the first draw is kept, so only the confirming draw
                            // has to be repeated.
                            patternView.setError(true);
                        }
                    } else {
                        repeatPattern = pattern;
                        patternTips.setText("请再次绘制图案！");
                    }
                } else {
                    if (storedPattern.equals(pattern)) {
                        patternTips.setText("成功解锁！");
                        getUserProfile();
                    } else {
                        patternTips.setText("图案密码错误！");
                        patternView.setError(true);
                    }
                }
            }

            @Override
            public void unLockFailure(int minPoints) {
                // The minimum point count comes from the pattern view when a draw is too short.
                patternTips.setText("至少链接" + minPoints + "个点，请重试！");
            }
        });
        // Loaded here, before onResume reads it and before any draw can reach the listener.
        sharedPreferences = getSharedPreferences("LockPattern_Prefs", MODE_PRIVATE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The stored pattern is read again on every resume, so a pattern saved or cleared while
        // away is picked up.
        initPatternView();
    }

    private void initPatternView() {
        storedPattern = sharedPreferences.getString("lockPattern", null);
        if (storedPattern == null) {
            patternTips.setText("请设置图案密码！");

            forgotPassword.setText("重设图案密码");
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    patternTips.setText("请设置图案密码！");
                    repeatPattern = "";
                }
            });
        } else {
            patternTips.setText("请绘制解锁图案！");

            forgotPassword.setText("忘记图案密码？");
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clear removes every key in this preferences file, not only the pattern.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.apply();

                    CookieStore.getInstance(PatternUnlockActivity.this).getCookieStore().removeAll();
                    ((MyApplication) getApplication()).clearUserProfile();

                    Intent intent = new Intent(PatternUnlockActivity.this, UserLoginActivity.class);
                    // The flag tells the login screen it was opened from the forgotten-pattern
                    // path.
                    intent.putExtra("forgetPassword", true);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    private void getUserProfile() {
        ApiUtils.get("https://m.app.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }
            @Override
            public void onFailure(int code) {
                ApiError.showError(PatternUnlockActivity.this, code);
                // On failure the error is shown and the screen still closes, even though the
                // pattern matched.
                finish();
            }
            @Override
            public void onSuccess(String json) {
                userProfile = JSON.parseObject(json, UserProfileData.class);
                String message;
                // A member_uid of "0" is treated as logged out, which triggers the login flow and
                // shows the expiry message.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Function.login(PatternUnlockActivity.this);
                    message = "登录信息过期，请重新登录！";
                } else {
                    //个人信息入栈
                    MyApplication application = (MyApplication) getApplication();
                    application.setUserProfile(userProfile);
                    //提示
                    String group = userProfile.getVariables().getSpace().get(0).getGroup().getGrouptitle();
                    String username = userProfile.getVariables().getMember_username();
                    message = "欢迎您回来！" + group + username;
                }
                Function.toast(PatternUnlockActivity.this, message);

                //更新cookie
                CookieStore.getInstance(PatternUnlockActivity.this).setCookieStore(HttpUrl.parse("https://m.app.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2"));

                //获取参数
                getCommonData();
                // finish runs right after the common-data request starts, so that request's
                // callback completes after this screen has closed.
                finish();
            }
        });
    }
    public void getCommonData() {
        //获取参数
        ApiUtils.get("https://m.app.example/plugin.php?id=yz_base:index&ac=common&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }
            @Override
            public void onFailure(int code) {
                ApiError.showError(PatternUnlockActivity.this, code);
            }
            @Override
            public void onSuccess(String json) {
                CommonData commonData = JSON.parseObject(json, CommonData.class);
                if (commonData != null) {
                    MyApplication application = (MyApplication) getApplication();
                    application.setCommonData(commonData);
                    IMUtils.login(commonData.getUid(), commonData.getImToken(), null);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so there is no enter animation and this screen slides out
        // toward the bottom.
        overridePendingTransition(0, R.anim.translate_bottom_out);
    }

    @Override
    public void onBackPressed() {
        // back key is ignored on the lock screen
    }
}
