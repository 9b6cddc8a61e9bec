/*
 * Walks the login screen as a guest reaches it: log in, register with the captcha, reset a
 * password by SMS, and open the agreement page. A guest is sent from the profile's avatar row to
 * the login screen, fields are filled through the helpers, and results are read from toasts, field
 * errors, started intents and the stub server's users and sessions. Empty fields, an unticked
 * agreement, a wrong password, a wrong captcha and a wrong SMS code are each expected to change
 * nothing on the server.
 */
package com.telsalia.contacts.account;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.SmsVerifyActivity;
import com.telsalia.contacts.activity.UserLoginActivity;
import com.telsalia.contacts.activity.UserProfileActivity;
import com.telsalia.contacts.activity.WeChatActivity;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.data.CommonData;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import stubs.server.AccountApi;
import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ACC-1 log in, ACC-2 register, ACC-3 SMS password reset, ACC-11 in-app pages, and the form rules. */
public class LoginTest extends AppTestBase {

    /**
     * This helper is package-visible and static so the pattern and profile tests fill fields the
     * same way. It sets the text directly, with no key events.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Every click is followed by settle before the caller checks anything, so each test makes its
     * assertions only after that call.
     */
    private void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** The login screen as a guest meets it at a login gate (基本资料 > avatar). */
    private UserLoginActivity loginScreen() {
        UserProfileActivity profile = start(UserProfileActivity.class, null);
        click(profile, R.id.avatarBox);
        // Checking the toast first confirms that the login gate fired before the started login
        // screen is taken.
        assertEquals("请先登录账号！", ShadowToast.getTextOfLatestToast());
        return next(profile, UserLoginActivity.class);
    }

    /**
     * The agreement box is always ticked here, so only the two fields decide the outcome.
     */
    private void submit(UserLoginActivity a, String name, String password) {
        type(a, R.id.username, name);
        type(a, R.id.password, password);
        ((CheckBox) a.findViewById(R.id.regRule)).setChecked(true);
        click(a, R.id.loginBtn);
    }

    @Test
    public void memberLogsInAndIsLedToWeChatBinding() {
        UserLoginActivity a = loginScreen();
        submit(a, "alice", "alice123");
        Intent bind = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WeChatActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bind", bind.getStringExtra("ac"));
        assertTrue(a.isFinishing());
        // A session for uid 2 in the stub server shows that the login reached the server, not just
        // the UI.
        assertTrue(server.state.sessions.values().stream().anyMatch(s -> s.uid.equals("2")));
    }

    @Test
    public void emptyUsernameOrPasswordIsRefusedBeforeAnyRequest() {
        UserLoginActivity a = loginScreen();
        // Both fields are empty, so both errors are expected together, and no session proves that
        // no request was sent.
        submit(a, "", "");
        assertEquals("请输入用户名", ((EditText) a.findViewById(R.id.username)).getError().toString());
        assertEquals("请输入长度大于等于6位的密码", ((EditText) a.findViewById(R.id.password)).getError().toString());
        assertTrue(server.state.sessions.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndHidesTheProgress() {
        UserLoginActivity a = loginScreen();
        submit(a, "alice", "wrong-pass");
        // The server's message lands on the password field, the progress view is hidden again, and
        // the screen stays open for another try.
        assertEquals("登录失败，用户名或密码错误", ((EditText) a.findViewById(R.id.password)).getError().toString());
        assertEquals(View.GONE, a.findViewById(R.id.loginProgress).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void loginNeedsTheAgreementTicked() {
        UserLoginActivity a = loginScreen();
        type(a, R.id.username, "alice");
        type(a, R.id.password, "alice123");
        // The fields are typed without submit, so the agreement box stays unticked.
        click(a, R.id.loginBtn);
        assertEquals("请查看并勾选用户协议，隐私政策！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.sessions.isEmpty());
    }

    /** What the captcha WebView shows this client (its seccodehtml page), read as a person reads the image. */
    private String captcha() {
        // The one-element array lets the anonymous callback hand the body back to this method.
        final String[] page = new String[1];
        ApiUtils.onRequest(new Request.Builder().url("http://m.appsite.example/api/mobile/index.php?version=4&module=seccodehtml").build(),
                new ApiUtils.OnCallBack() {
                    @Override
                    public void onSuccess(Call call, String body) {
                        page[0] = body;
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                    }
                });
        settle();
        // Stripping tags leaves the page text, which is typed as the code. If onError fired
        // instead, page[0] stays null and this line throws.
        return page[0].replaceAll("<[^>]*>", "").trim();
    }

    /**
     * With a null code the real captcha is read and typed. Any other value is typed as it is.
     */
    private UserLoginActivity registerForm(String name, String code) {
        UserLoginActivity a = loginScreen();
        click(a, R.id.tabRegister);
        // A visible code box confirms that the tab switched the form to register mode.
        assertEquals(View.VISIBLE, a.findViewById(R.id.codeBox).getVisibility());
        // The confirmation matches the password that submit types below.
        type(a, R.id.passwordConfirm, "carol123");
        type(a, R.id.code, code == null ? captcha() : code);
        submit(a, name, "carol123");
        return a;
    }

    @Test
    public void registerWithTheCaptchaCreatesTheAccount() {
        UserLoginActivity a = registerForm("carol88", null);
        assertEquals("注册成功，请登录！", ShadowToast.getTextOfLatestToast());
        User carol = server.state.userByName("carol88");
        assertEquals("carol123", carol.password);
        // The button label going back to the login text shows that the form returned to login mode
        // after registering.
        assertEquals("点击登录", ((android.widget.Button) a.findViewById(R.id.loginBtn)).getText().toString());
    }

    @Test
    public void registerWithAWrongCaptchaIsRefused() {
        // A fixed code is typed instead of the captcha, and no user may be created.
        registerForm("carol88", "0000");
        assertEquals("验证码填写错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.state.userByName("carol88"));
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        // Giving user 2 this mobile number lets the server match the number when a code is
        // requested.
        server.state.users.get("2").mobile = "13800000002";
        UserLoginActivity login = loginScreen();
        click(login, R.id.forgetBtn);
        SmsVerifyActivity sms = next(login, SmsVerifyActivity.class);
        type(sms, R.id.mobile, "13800000002");
        click(sms, R.id.sendCode);
        assertEquals("验证码已发送，请注意查收！", ShadowToast.getTextOfLatestToast());
        // The code is read from the stub account store that issued it, in place of a real SMS.
        type(sms, R.id.code, server.state.part(AccountApi.Store.class).smsCode("13800000002"));
        type(sms, R.id.password, "newpass9");
        click(sms, R.id.positive);
        assertEquals("密码修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());
        assertEquals("newpass9", server.state.users.get("2").password);
    }

    @Test
    public void wrongSmsCodeIsShownOnThePasswordField() {
        server.state.users.get("2").mobile = "13800000002";
        // The SMS screen is started directly in "password" mode, skipping the login screen.
        SmsVerifyActivity sms = start(SmsVerifyActivity.class, new Intent().putExtra("mode", "password"));
        type(sms, R.id.mobile, "13800000002");
        click(sms, R.id.sendCode);
        type(sms, R.id.code, "1");
        type(sms, R.id.password, "newpass9");
        click(sms, R.id.positive);
        assertEquals("短信验证码错误！", ((EditText) sms.findViewById(R.id.password)).getError().toString());
        // The stored password is unchanged, so a wrong code writes nothing.
        assertEquals("alice123", server.state.users.get("2").password);
    }

    @Test
    public void agreementOpensInTheInAppBrowser() {
        final String[] body = new String[1];
        // The common data is fetched from the stub and installed on the app, so the agreement link
        // on the login screen has a page to open.
        ApiUtils.get("https://m.app.example/plugin.php?id=yz_base:index&ac=common&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }
        });
        settle();
        app().setCommonData(com.alibaba.fastjson.JSON.parseObject(body[0], CommonData.class));
        UserLoginActivity login = loginScreen();
        click(login, R.id.regRuleUrlA);
        WebBrowserActivity page = next(login, WebBrowserActivity.class);
        assertTrue(screenText(page).contains("用户协议"));
        // The WebView shadow's last loaded URL is the page the browser screen was told to open.
        String url = Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webBrowser)).getLastLoadedUrl();
        assertEquals("http://www.appsite.example/portal.php?mod=view&aid=8", url);
        // Fetching that URL confirms that the page itself holds the agreement text.
        assertTrue(page(url).contains("注册即表示同意"));
    }
}
