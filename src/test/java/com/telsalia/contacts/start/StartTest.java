package com.telsalia.contacts.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.activity.WelcomeActivity;
import com.telsalia.contacts.activity.ad.SplashActivity;
import com.telsalia.contacts.activity.main.EarnFragment;
import com.telsalia.contacts.activity.main.HomeFragment;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.home.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends ScreenTestBase {

    /** START-1: the launch goes through the splash to the main screen, which shows what the server sent. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void launchReachesMainWithServerData() {
        server.state.seed.getJSONObject("common").getJSONArray("slider").getJSONObject(0).put("title", "今日轮播");
        server.state.seed.getJSONObject("common").getJSONArray("help").getJSONObject(0).put("title", "帮助一号");
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        SplashActivity splash = next(welcome, SplashActivity.class);
        MainActivity main = next(splash, MainActivity.class);
        String text = screenText(main);
        assertTrue(text, text.contains("今日轮播"));
        assertTrue(text, text.contains("帮助一号"));
        assertTrue(welcome.isFinishing() && splash.isFinishing());
    }

    /** START-2: a shared task link (as the count call hands it back) and a shared shop link open that task and that shop. */
    @Test
    public void sharedLinksOpenTheTaskAndTheShop() throws Exception {
        runningTask();
        String task = JSON.parseArray(call("alice", "alice123", "/plugin.php?id=yz_task:index&ac=count&tid=1", ""), String.class).get(3);
        Object[][] links = {{task, TaskViewActivity.class, "上传关注截图"},
                {"http://www.appsite.example/plugin.php?id=yz_base:download&shopid=3", UserShopActivity.class, "商号：3"}};
        for (Object[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse((String) link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(WelcomeActivity.class.getName(), app().getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
            MainActivity main = next(start(WelcomeActivity.class, view), MainActivity.class);
            Activity opened = next(main, (Class<? extends Activity>) link[1]);
            assertTrue(screenText(opened), screenText(opened).contains((String) link[2]));
        }
    }

    /** START-3: a banned user's start shows the ban panel; a retry with no network shows the network error. */
    @Test
    public void failedStartShowsErrorPanel() {
        login("bob", "bob123");
        server.state.users.get("3").groupid = "5"; // banned by the admin since (PEO-13's punishment)
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.dialog).getVisibility());
        assertTrue(screenText(welcome).contains("你因违规操作，已被禁止访问！"));
        server.stop();
        welcome.findViewById(R.id.positive).performClick();
        settle();
        assertTrue(screenText(welcome).contains("网络请求失败"));
    }

    /** START-3: in maintenance the start shows 升级维护 and its reason; once it ends, 点击重试 goes on to the app. */
    @Test
    public void maintenanceShowsItsReasonUntilItEnds() {
        server.state.seed.getJSONObject("account").put("maintenance", "系统升级中，预计一小时");
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        assertTrue(screenText(welcome), screenText(welcome).contains("升级维护") && screenText(welcome).contains("系统升级中，预计一小时"));
        server.state.seed.getJSONObject("account").put("maintenance", "");
        welcome.findViewById(R.id.positive).performClick();
        settle();
        next(next(welcome, SplashActivity.class), MainActivity.class);
    }

    /** START-3: with the task plugin closed, the start opens 访问异常 on the page that says so; reopened, a new start goes on. */
    @Test
    public void closedPluginOpensTheAccessErrorPage() {
        server.state.seed.getJSONObject("account").put("closed", "任务插件已关闭");
        WebBrowserActivity page = next(start(WelcomeActivity.class, null), WebBrowserActivity.class);
        assertTrue(screenText(page), screenText(page).contains("访问异常"));
        String url = Shadows.shadowOf((WebView) page.findViewById(R.id.webBrowser)).getLastLoadedUrl();
        assertEquals("https://m.app.example/plugin.php?id=yz_base:index&ac=common&mobile=2", url);
        assertTrue(page(url).contains("任务插件已关闭"));
        server.state.seed.getJSONObject("account").put("closed", "");
        next(next(start(WelcomeActivity.class, null), SplashActivity.class), MainActivity.class);
    }

    /** START-4: the tabs switch pages, the admin tab is for admins only, and the avatar opens the drawer. */
    @Test
    public void tabsSwitchAndDrawerOpens() throws Exception {
        login("admin", "admin123");
        MainActivity main = start(MainActivity.class, null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tabHome)) instanceof HomeFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabAdmin).getVisibility());
        main.findViewById(R.id.tabEarn).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tabEarn)) instanceof EarnFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tabHome)).isHidden());
        main.findViewById(R.id.tabHome).performClick();
        main.findViewById(R.id.userAvatar).performClick();
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            drawer.computeScroll(); // what drawing each frame does on a device
            return drawer.isDrawerOpen(Gravity.START);
        });
        assertTrue(screenText(main).contains("admin"));
    }

    @Test
    public void memberHasNoAdminTab() {
        login("alice", "alice123");
        MainActivity main = start(MainActivity.class, null);
        assertFalse(main.findViewById(R.id.tabAdmin).getVisibility() == View.VISIBLE);
    }
}
