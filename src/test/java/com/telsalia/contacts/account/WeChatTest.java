/*
 * Covers WeChat sign-in, binding a WeChat identity from the profile, and the dark room a banned
 * account meets. The "wechat.unionid" system property chooses the identity each run signs in as.
 * Then the login screen, the WeChat screen and their outcomes are read through toasts, dialogs,
 * started intents and the stub server's users and sessions. The ban test first posts the admin's
 * punishment form, then signs in as the banned user over WeChat.
 */
package com.telsalia.contacts.account;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telsalia.contacts.AppTestBase;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.DarkRoomActivity;
import com.telsalia.contacts.activity.UserLoginActivity;
import com.telsalia.contacts.activity.UserProfileActivity;
import com.telsalia.contacts.activity.WeChatActivity;
import com.telsalia.contacts.activity.chat.ChatActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.CookieStore;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ACC-4 WeChat login, ACC-5 WeChat binding, ACC-9 the dark room of a banned account. */
public class WeChatTest extends AppTestBase {

    /** Login screen > WeChat icon > the WeChat screen's icon, signing in to WeChat as the given identity. */
    private WeChatActivity weChatLogin(String unionid) {
        // The property is set before any screen starts, so it is in place when the WeChat icon is
        // clicked.
        System.setProperty("wechat.unionid", unionid);
        UserLoginActivity login = start(UserLoginActivity.class, null);
        login.findViewById(R.id.weChatLogin).performClick();
        WeChatActivity weChat = next(login, WeChatActivity.class);
        assertTrue(screenText(weChat).contains("微信登录"));
        weChat.findViewById(R.id.weChatLogin).performClick();
        settle();
        return weChat;
    }

    @Test
    public void boundWeChatLogsIn() {
        // Linking user 2 to this unionid makes the sign-in below match an account.
        server.state.users.get("2").unionid = "wx-alice";
        WeChatActivity weChat = weChatLogin("wx-alice");
        // The level toast and the finished screen mark a successful sign-in.
        assertEquals("算力级别 [ 算力一级 ]", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());
        assertEquals("alice", app().getUserProfile().getVariables().getMember_username());
        assertTrue(server.state.sessions.values().stream().anyMatch(s -> s.uid.equals("2")));
    }

    @Test
    public void unboundWeChatIsToldToBindFirst() {
        // No user carries this unionid, so a dialog asks the user to log in with a password first,
        // and no session is created.
        WeChatActivity weChat = weChatLogin("wx-nobody");
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text);
        assertEquals("该微信还没有绑定账号，请先用账号密码登录，再绑定微信！", text.getText().toString());
        assertTrue(server.state.sessions.isEmpty());
    }

    @Test
    public void memberBindsWeChatFromTheProfile() {
        login("alice", "alice123");
        // The identity is set after the password login and before the binding starts.
        System.setProperty("wechat.unionid", "wx-alice");
        UserProfileActivity profile = start(UserProfileActivity.class, null);
        profile.findViewById(R.id.weChatBox).performClick();
        // Confirming the dialog is what starts the WeChat screen in binding mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        WeChatActivity weChat = next(profile, WeChatActivity.class);
        weChat.findViewById(R.id.weChatLogin).performClick();
        settle();
        assertEquals("算力级别 [ 算力一级 ]", ShadowToast.getTextOfLatestToast());
        assertEquals("wx-alice", server.state.users.get("2").unionid);
        // Binding stores the unionid and also writes "test-openid" into field3.
        assertEquals("test-openid", server.state.users.get("2").field3);
    }

    @Test
    public void bannedAccountSeesTheDarkRoomAndTalksToSupport() throws Exception {
        // the admin's punishment, as the shop screen sends it
        login("admin", "admin123");
        // The punishment form targets uid 3 with mode "add", action "5" and a reason that the dark
        // room must later show.
        Map<String, String> ban = new HashMap<>();
        ban.put("uid", "3");
        ban.put("mode", "add");
        ban.put("action", "5");
        ban.put("reason", "恶意刷单");
        // The reply is ignored, and the effect is checked through what the banned user sees.
        ApiUtils.post("http://m.appsite.example/plugin.php?id=yz_user:index&ac=crime&mobile=2&uid=", ban, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String body) {
            }
        });
        settle();
        // Clearing the cookies and the profile drops the admin login, so the next sign-in starts
        // fresh as user 3.
        CookieStore.getInstance(app()).getCookieStore().removeAll();
        app().clearUserProfile();

        // Giving user 3 this unionid lets the banned account sign in through WeChat.
        server.state.users.get("3").unionid = "wx-bob";
        WeChatActivity weChat = weChatLogin("wx-bob");
        DarkRoomActivity room = next(weChat, DarkRoomActivity.class);
        String text = screenText(room);
        // Passing the screen text as the message shows what was on screen if any of the three
        // parts is missing.
        assertTrue(text, text.contains("bob") && text.contains("禁止访问") && text.contains("恶意刷单"));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(R.id.text)).getText().toString().contains("联系客服申诉"));
        warning.findViewById(R.id.positive).performClick();
        final Intent[] chat = new Intent[1];
        // The chat screen is not started at once after the click, so waitFor polls, and the
        // assignment inside the lambda keeps the intent it finds.
        waitFor(() -> (chat[0] = Shadows.shadowOf(room).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals("yz1", chat[0].getStringExtra("sessionId"));
        // The "crime" extra carries the banned uid "3", and the chat opens session "yz1".
        assertEquals("3", chat[0].getStringExtra("crime"));
    }
}
