/*
 * Robolectric tests of the main screen's home feed, the daily 算力 claim and the forum tab, run
 * against a local server whose state is checked after each action. Each test starts MainActivity
 * after any login or HTTP setup, and then waits with settle() for the screen's requests before
 * reading its text.
 */
package com.telsalia.contacts.home;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.RadioButton;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ForumDisplayActivity;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HOME-1 home feed, HOME-3 daily 算力, HOME-4 forum index, from the main screen's 首页 tab. */
public class HomeTest extends ScreenTestBase {

    @Test
    public void feedComesWithARefreshAndOpensItsItems() throws Exception {
        // a task alice publishes and the admin passes is a hot task
        runningTask();
        // MainActivity restored without the welcome screen: no common data yet (slip S2)
        MainActivity main = start(MainActivity.class, null);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling it
        // directly runs a pull-to-refresh without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        String text = shown(main);
        assertTrue(text, text.contains("新人指南"));
        assertTrue(text, text.contains("如何做任务"));
        assertTrue(text, text.contains("签到打卡") && text.contains("联系客服"));
        assertTrue(text, text.contains("关注公众号领红包") && text.contains("店铺置顶"));

        tap(main, "如何提现");
        // Feed items open in WebBrowserActivity with a portal article URL as the "url" extra.
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.appsite.example/portal.php?mod=view&aid=14", page.getStringExtra("url"));
    }

    @Test
    public void dailyPowerIsClaimedOnceAfterTheVideo() {
        login("alice", "alice123");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.getPower).performClick();
        settle();
        assertEquals("领取成功，算力+1", ShadowToast.getTextOfLatestToast());
        // The first claim raises alice's (user 2) extcredits4 to "1".
        assertEquals("1", server.state.users.get("2").extcredits4);

        main.findViewById(R.id.getPower).performClick();
        settle();
        assertEquals("今天已经领取过了，明天再来吧！", ShadowToast.getTextOfLatestToast());
        // A second claim on the same day is refused, and the value stays at "1".
        assertEquals("1", server.state.users.get("2").extcredits4);
    }

    @Test
    public void guestWatchingTheVideoClaimsNothing() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.getPower).performClick();
        settle();
        assertEquals("观看视频，每天领取1次算力！", ShadowToast.getTextOfLatestToast());
        // A guest only gets the hint toast, and no credit log is written.
        assertTrue(server.state.creditLogs.isEmpty());
    }

    @Test
    public void forumTabShowsStatsBoardsAndHotThreads() {
        MainActivity main = start(MainActivity.class, null);
        ((RadioButton) main.findViewById(R.id.tabGroupForum)).setChecked(true);
        settle();
        String text = shown(main);
        assertTrue(text, text.contains("社区版块") && text.contains("帮助中心"));
        assertTrue(text, text.contains("线报福利") && text.contains("投诉建议"));
        assertTrue(text, text.contains("热门帖子") && text.contains("欢迎来到综合讨论区"));
        assertTrue(text, text.contains("会员"));

        tap(main, "线报福利");
        ForumDisplayActivity board = next(main, ForumDisplayActivity.class);
        // The board opened from the forum tab lists only its own threads: a thread of 综合讨论 is
        // absent.
        assertTrue(shown(board).contains("银行新户绑卡立减10元"));
        assertFalse(shown(board).contains("欢迎来到综合讨论区"));
    }
}
