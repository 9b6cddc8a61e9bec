/*
 * Opens the publisher's task list and a running task's management centre, and checks what each
 * action does to the stored task and to the publisher's money. The list screen is kept in a field,
 * and row rebuilds the first row from the adapter each time, so it shows the state after the last
 * click. Each test starts from a task posted for exactly the 11 yuan funded, so the balance is 0
 * before any extra funding.
 */
package com.telsalia.contacts.publish;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.ManageViewActivity;
import com.telsalia.contacts.activity.PacketActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** PUB-4 manage my tasks, PUB-5 the management centre, PUB-6 add places, PUB-8 red packet, PUB-9 pin, PUB-10 share, PUB-11 export. */
public class ManageTaskTest extends PublishTestBase {

    private ManageTaskActivity manage;

    /** Row 0 of the first tab (进行中) as its adapter builds it. */
    private View row() {
        ListView list = manage.findViewById(R.id.manageList);
        // A null convertView asks the adapter for a fresh view built from current data.
        return list.getAdapter().getView(0, null, list);
    }

    private ManageViewActivity centre(TaskStore.Task t) {
        manage = start(ManageTaskActivity.class, null);
        ListView list = manage.findViewById(R.id.manageList);
        list.performItemClick(row(), 0, 0);
        return next(manage, ManageViewActivity.class);
    }

    @Test
    public void pauseAndCancelWithRefund() {
        TaskStore.Task t = running("alice", "关注公众号");
        manage = start(ManageTaskActivity.class, null);
        // The row title shows the task type in brackets and the class name, not the task's own
        // title.
        assertEquals("[转发分享] 朋友圈转发", ((TextView) row().findViewById(R.id.taskTitle)).getText().toString());
        // The pause button toggles: the first tap sets status 3 and the second sets status 4.
        click(row().findViewById(R.id.taskPause));
        assertEquals("3", t.status);
        click(row().findViewById(R.id.taskPause));
        assertEquals("4", t.status);
        click(row().findViewById(R.id.taskCancel));
        clickInDialog(R.id.positive);
        // Cancelling takes two confirmations before the status becomes 0.
        clickInDialog(R.id.positiveButton);
        assertEquals("0", t.status);
        // paid 11 (10 places + fee), the 10 places come back
        assertEquals(10, money("alice"), 0.001);
    }

    @Test
    public void centreShowsCountsAndAddsPlaces() {
        TaskStore.Task t = running("alice", "关注公众号");
        // A submitted entry that is still waiting (status 4) counts as one 审核 in the centre's
        // header.
        entry(t, "bob", "4");
        fund("alice", "alice123", 8);
        ManageViewActivity a = centre(t);
        assertTrue(screenText(a).contains("任务记录 [审核1] [举报0]"));
        click(a, R.id.taskNum);
        type(dialog().getWindow().getDecorView(), R.id.num, "5");
        clickInDialog(R.id.positiveButton);
        // Five places cost 5 here (8 funded, 3 left); the stored count is 10 minus the worker's
        // place plus 5, which is 14, and the label adds that place back for 15.
        assertEquals("14", t.num);
        assertEquals(3, money("alice"), 0.001);
        assertEquals("剩余名额(15个)", ((TextView) a.findViewById(R.id.taskNum)).getText().toString());
        // a deposit covers every place: the 14 left and bob's running entry
        fund("alice", "alice123", 150);
        click(a, R.id.taskDeposit);
        type(dialog().getWindow().getDecorView(), R.id.num, "10");
        clickInDialog(R.id.positiveButton);
        // A deposit of 10 on 15 places costs the 150 funded, leaving 3.
        assertEquals("10", t.deposit);
        assertEquals(3, money("alice"), 0.001);
    }

    @Test
    public void rewardRaisedTwiceShowsTheExactSum() {
        TaskStore.Task t = running("alice", "关注公众号");
        fund("alice", "alice123", 4);
        ManageViewActivity a = centre(t);
        for (int i = 0; i < 2; i++) {
            click(a, R.id.taskReward);
            type(dialog().getWindow().getDecorView(), R.id.num, "0.2");
            clickInDialog(R.id.positiveButton);
        }
        // Two raises of 0.2 on a reward of 1 must read exactly 1.4, with no extra digits from the
        // sums.
        assertEquals("悬赏金额(1.4元)", ((TextView) a.findViewById(R.id.taskReward)).getText().toString());
    }

    @Test
    public void pinWithoutBalanceIsRefusedThenPaid() {
        TaskStore.Task t = running("alice", "关注公众号");
        ManageViewActivity a = centre(t);
        click(a, R.id.taskTop);
        // With no balance the pin is refused and topTime stays 0; after funding, confirming again
        // pays the 10 yuan.
        clickInDialog(R.id.positiveButton);
        assertEquals("0", t.topTime);
        fund("alice", "alice123", 10);
        clickInDialog(R.id.positiveButton);
        assertNotEquals("0", t.topTime);
        assertEquals(0, money("alice"), 0.001);
    }

    /** PUB-7: 500 views of exposure for the task, paid 10 元 from the balance. */
    @Test
    public void buyExposureForTheTask() {
        TaskStore.Task t = running("alice", "关注公众号");
        fund("alice", "alice123", 12);
        ManageViewActivity a = centre(t);
        click(a, R.id.taskBrowse);
        // The exposure costs 10 of the 12 funded.
        clickInDialog(R.id.positiveButton);
        assertEquals(2, money("alice"), 0.001);
        assertNotEquals("0", t.browse);
    }

    @Test
    public void redPacketForCompletingTheTask() {
        TaskStore.Task t = running("alice", "关注公众号");
        fund("alice", "alice123", 11);
        ManageViewActivity a = centre(t);
        click(a, R.id.taskPackage);
        type(dialog().getWindow().getDecorView(), R.id.packageMoney, "10");
        type(dialog().getWindow().getDecorView(), R.id.packageNum, "5");
        // A 10 yuan packet split 5 ways costs 11 with its tax, so it uses up the 11 funded;
        // success opens the packet screen.
        clickInDialog(R.id.positiveButton);
        next(a, PacketActivity.class);
        assertNotEquals("0", t.packet);
        assertEquals("红包发布成功，支付 11 元", ShadowToast.getTextOfLatestToast());
        assertEquals(0, money("alice"), 0.001); // 10 and the 10% tax, at least 1
    }

    @Test
    public void shareByWeChatRefreshesForFree() {
        TaskStore.Task t = running("alice", "关注公众号");
        // A dateline of 1 makes any refresh show as a change.
        t.dateline = "1";
        ManageViewActivity a = centre(t);
        click(a, R.id.taskShare);
        clickInDialog(R.id.platform2);
        assertNotEquals("1", t.dateline);
        assertEquals("分享成功，任务已刷新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportOpensTheTaskDataInTheBrowser() throws Exception {
        TaskStore.Task t = running("alice", "关注公众号");
        entry(t, "bob", "4");
        ManageViewActivity a = centre(t);
        click(a, R.id.taskOutput);
        Intent view = nextIntent(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link points to the site's own host, so it is rewritten to the test server named by
        // the api.base property.
        String url = view.getDataString().replace("http://www.telsalia.com", System.getProperty("api.base"));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter reads the whole body as one token; the worker's name and status sit
            // between commas in its exported row.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(",bob,4,"));
        }
    }
}
