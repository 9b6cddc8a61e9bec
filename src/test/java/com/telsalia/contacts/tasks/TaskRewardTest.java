/*
 * Checks rewards and the gates on signing up: a paid browse of a promoted task, the red packet of
 * a passed entry, the low-power prompt that points to another hall tab, and a failed entry
 * blocking new sign-ups. Each test seeds tasks and money through TasksTestBase. It then checks the
 * server's user credits or task store after acting on the screens.
 */
package com.telsalia.contacts.tasks;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.activity.TaskMineActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TASK-7 browse reward, TASK-11 a finished task's red packet, and the gates of signing up. */
public class TaskRewardTest extends TasksTestBase {

    @Test
    public void browsingAPromotedTaskEightSecondsPays() throws Exception {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        // One yuan pays the promotion below: 10 views at 0.1 each.
        fund("alice", "alice123", 1);
        Map<String, String> form = new HashMap<>();
        form.put("coinType", "1");
        form.put("title", "推广我的任务");
        form.put("price", "0.1");
        form.put("num", "10");
        form.put("tid", t.tid);
        // Posted as alice, who fund leaves logged in.
        post(API + "yz_api:browse&ac=post", form);
        login("bob", "bob123");
        final TaskViewActivity view = start(TaskViewActivity.class, new Intent().putExtra("tid", t.tid));
        // The screen reports a paid browse only after some time, so the test waits for the text
        // instead of checking at once.
        waitFor(() -> screenText(view).contains("浏览成功"));
        assertEquals("10", server.state.users.get("3").extcredits2);
    }

    @Test
    public void claimTheRedPacketOfAPassedEntry() {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        fund("alice", "alice123", 2); // 1 and its tax
        Map<String, String> form = new HashMap<>();
        form.put("money", "1");
        form.put("num", "1");
        form.put("mode", "complete");
        form.put("taskId", t.tid);
        post(API + "yz_clock:packet&ac=post", form);
        // The entry is passed after the packet is posted, so page 2 of my tasks offers the packet
        // to claim.
        String lid = auditedEntry(t, "TYPE_PASS", "");
        login("bob", "bob123");
        MainActivity main = main(R.id.tabUser);
        click(main, R.id.myTask);
        TaskMineActivity mine = next(main, TaskMineActivity.class);
        ViewPager pager = mine.findViewById(R.id.taskMinePager);
        pager.setCurrentItem(2);
        settle();
        tap(((com.telsalia.contacts.adapter.FragmentAdapter) pager.getAdapter()).getItem(2).getView(), "领取红包");
        // Claiming opens the packet log, and user "3" then holds "300" in extcredits2.
        assertEquals(PacketLogActivity.class.getName(), Shadows.shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals("300", server.state.users.get("3").extcredits2);
    }

    @Test
    public void lowPowerOffersTheSimpleTab() {
        // A reward high enough that bob's join is refused.
        TaskStore.Task t = running("高价任务", "注册下载", "8", 5, "collectInfo");
        login("bob", "bob123");
        MainActivity main = main(EARN);
        click(main, R.id.task);
        TaskListActivity hall = next(main, TaskListActivity.class);
        row((ListView) hall.findViewById(R.id.taskList), 0);
        // The hall opens the view for a result; the test starts it by hand and later feeds its
        // result back.
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(hall).getNextStartedActivityForResult();
        TaskViewActivity view = start(TaskViewActivity.class, ask.intent);
        click(view, R.id.join);
        assertEquals("算力低，不能参与此任务！", toast());
        // Handing the view's result back to the hall makes it show the prompt about power.
        Shadows.shadowOf(hall).receiveResult(ask.intent, Shadows.shadowOf(view).getResultCode(), Shadows.shadowOf(view).getResultIntent());
        settle();
        assertTrue(text(dialogView(R.id.text)).contains("算力10以上可以做高价任务"));
        click(dialogView(R.id.positive));
        // Confirming the prompt turns the hall's pager to page 3.
        assertEquals(3, ((ViewPager) hall.findViewById(R.id.taskListPager)).getCurrentItem());
        // No log was opened for user "3", so the refused join left nothing behind.
        assertEquals(null, store().openLog(t.tid, "3"));
    }

    @Test
    public void aFailedEntryBlocksNewSignUps() {
        TaskStore.Task first = running("第一个任务", "注册下载", "2", 5, "collectInfo");
        TaskStore.Task second = running("第二个任务", "注册下载", "2", 5, "collectInfo");
        // bob's entry in the first task is failed, which blocks joining the second.
        String lid = auditedEntry(first, "TYPE_FAIL", "截图不清楚");
        login("bob", "bob123");
        TaskViewActivity view = start(TaskViewActivity.class, new Intent().putExtra("tid", second.tid));
        click(view, R.id.join);
        assertTrue(text(dialogView(R.id.text)).contains("您有任务失败中，处理后才能报名任务！"));
        // The second task keeps all 5 of its places.
        assertEquals("5", second.num);
    }
}
