/*
 * Robolectric tests of the main screen's other tabs: pinning the member's shop, the earn tab and
 * its game entry, the member's own tab, and the admin tab. tab() starts a new MainActivity and
 * presses one tab, so any login or HTTP setup must come before the call; a test that changes
 * state, for example by logging in, calls tab() again to get a screen loaded with that state.
 * Assertions read toasts, the started intents, the screen text and the users' records in the
 * server's state.
 */
package com.telsalia.contacts.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AdminTaskActivity;
import com.telsalia.contacts.activity.UserLoginActivity;
import com.telsalia.contacts.activity.UserPacketActivity;
import com.telsalia.contacts.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HOME-2 pin my shop, HOME-5 pinned tasks (赚钱), HOME-6 games, HOME-7 我的, HOME-8 管理. */
public class TabsTest extends ScreenTestBase {

    private MainActivity tab(int id) {
        MainActivity main = start(MainActivity.class, null);
        // A new MainActivity is started on every call; settle waits for the tab's requests so the
        // screen text is complete.
        main.findViewById(id).performClick();
        settle();
        return main;
    }

    @Test
    public void pinningMyShopIsPaidAndRefusedWithoutCoin() {
        login("alice", "alice123");
        MainActivity main = tab(R.id.tabHome);
        tap(main, "置 顶");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation dialog quotes the pin price before anything is charged.
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.dialogTips)).getText().toString().contains("10元（10万钻石）"));
        dialog.findViewById(R.id.positiveButton).performClick();
        settle();
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        // When the coin falls short, the dialog stays open and no topTime is written to alice's
        // ext map.
        assertTrue(dialog.isShowing());
        assertFalse(server.state.users.get("2").ext.containsKey("topTime"));
    }

    @Test
    public void pinnedShopLeadsTheHomeListAfterPaying() throws Exception {
        // A 10-yuan top-up covers the price quoted by the dialog, and the payment brings
        // extcredits1 back to "0".
        topUp("alice", "alice123", 10);
        login("alice", "alice123");
        MainActivity main = tab(R.id.tabHome);
        tap(main, "置 顶");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        settle();
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", server.state.users.get("2").extcredits1);
        String text = shown(main);
        // After paying, the home list shows alice together with her shop id 2.
        assertTrue(text, text.contains("alice") && text.contains("店铺ID：2"));
    }

    @Test
    public void earnTabListsPinnedTasksUnderItsShortcuts() {
        MainActivity main = tab(R.id.tabEarn);
        String text = shown(main);
        assertTrue(text, text.contains("一键赚钱：为你自动找任务") && text.contains("游戏赚钱") && text.contains("置顶任务"));
        assertTrue(text, text.contains("查看全部任务"));
    }

    @Test
    public void gamesAskALoginThenTheNewcomerSteps() {
        MainActivity main = tab(R.id.tabEarn);
        tap(main, "游戏赚钱");
        // A guest is sent to UserLoginActivity with a toast.
        assertEquals("请先登录账号！", ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("alice", "alice123");
        // tab() is called again after login so the new screen is built with alice's session.
        main = tab(R.id.tabEarn);
        tap(main, "游戏赚钱");
        assertEquals("完成新手任务，才能游戏赚钱！", ShadowToast.getTextOfLatestToast());
        // A member who has not done the newcomer task is sent to UserPacketActivity instead of the
        // game.
        assertEquals(UserPacketActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gamesOpenTheOfferWallAfterTheFirstWithdrawalPacket() throws Exception {
        // alice's recharge confirmed by the admin, her Alipay bound, a first withdrawal and its newcomer packet
        topUp("alice", "alice123", 2);
        // The setup is the newcomer path done over HTTP: a 2-yuan top-up, binding an Alipay
        // account (the real name is URL-encoded), a 1-yuan withdrawal, and a check that the
        // "extract" flag now reports success.
        call("alice", "alice123", "/plugin.php?id=yz_user:index&ac=profile", "mode=alipay&realname=%E7%88%B1%E4%B8%BD%E4%B8%9D&alipay=alice@alipay.example");
        call("alice", "alice123", "/plugin.php?id=yz_bank:index&ac=txing", "credit=1&platform=aliPay&money=1");
        assertTrue(call("alice", "alice123", "/plugin.php?id=yz_user:index&ac=flag&m=extract", "").contains("success"));

        login("alice", "alice123");
        MainActivity main = tab(R.id.tabEarn);
        // The log is cleared first, so that get(0) below is the entry written by this tap.
        ShadowLog.clear();
        tap(main, "游戏赚钱");
        // the offer-wall stand-in logs the uid of the config the app handed it; the app itself stays put
        assertEquals("offer wall not available; user 2", ShadowLog.getLogsForTag("XWADPage").get(0).msg);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void myTabShowsMySummary() throws Exception {
        login("alice", "alice123");
        MainActivity main = tab(R.id.tabUser);
        String text = shown(main);
        // The summary shows the display name and the uid padded to five digits.
        assertTrue(text, text.contains("爱丽丝") && text.contains("UID: 00002"));
        // With no open report, the 举报维权 label is followed directly by a newline with no count.
        assertTrue(text, text.contains("举报维权\n") && text.contains("消息大厅"));
        // vipFlag is hidden because alice has not bought VIP.
        assertEquals(View.GONE, main.findViewById(R.id.vipFlag).getVisibility());

        // bob joins alice's task and alice reports him: an open report of hers
        runningTask();
        call("bob", "bob123", "/plugin.php?id=yz_task:index&ac=join", "tid=1");
        call("alice", "alice123", "/plugin.php?id=yz_task:manage&ac=report", "lid=1&reportContent=未按要求关注");
        main = tab(R.id.tabUser);
        // A new tab() call is needed to reload the summary, which now shows a count of 1 open
        // report.
        assertTrue(shown(main).contains("举报维权 [1]"));
    }

    @Test
    public void guestIsAskedToLogInFromMyTab() {
        MainActivity main = tab(R.id.tabUser);
        // A guest's tab shows "点击登录", and tapping it starts UserLoginActivity.
        assertTrue(shown(main).contains("点击登录"));
        tap(main, "点击登录");
        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void adminTabShowsWarningsAndOpensTheAudit() {
        login("admin", "admin123");
        MainActivity main = start(MainActivity.class, null);
        // The admin tab is shown only after an admin login; membersHaveNoAdminTab checks that it
        // stays GONE for alice.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabAdmin).getVisibility());
        main.findViewById(R.id.tabAdmin).performClick();
        settle();
        // The warning count comes from the server's seeded state; "任务审核" then opens
        // AdminTaskActivity.
        assertTrue(shown(main), shown(main).contains("管理员注意：有1条警告提示！"));
        tap(main, "任务审核");
        assertEquals(AdminTaskActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void membersHaveNoAdminTab() {
        login("alice", "alice123");
        MainActivity main = start(MainActivity.class, null);
        assertEquals(View.GONE, main.findViewById(R.id.tabAdmin).getVisibility());
    }
}
