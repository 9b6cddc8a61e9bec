/*
 * Drives the editing of a rejected task and an auto-refresh plan through the app's screens against
 * the stub server, then checks the stored task and refresh records. The shared helpers build each
 * task and leave its publisher logged in. The refresh test moves the store's clock by changing its
 * offset, so the refresh runs come due on later server calls instead of on real waiting.
 */
package com.telsalia.contacts.publish;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.EditTaskBaseActivity;
import com.telsalia.contacts.activity.EditTaskStepActivity;
import com.telsalia.contacts.activity.ManageRefreshActivity;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.PostTaskRefreshActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** PUB-12 edit a rejected task, PUB-16 auto-refresh plans and refresh packs; the end-before-start rule. */
public class EditRefreshTest extends PublishTestBase {

    /**
     * Opens the 待审核 tab, taps edit on its first row, retitles the task and confirms the dialog to
     * reach the steps screen; no break is used, so the last fragment with that title supplies the
     * list.
     */
    private EditTaskStepActivity editSteps(TaskStore.Task t) {
        ManageTaskActivity manage = start(ManageTaskActivity.class, new Intent().putExtra("page", "待审核"));
        ListView list = null;
        for (Fragment f : manage.getSupportFragmentManager().getFragments()) {
            if ("待审核".equals(f.getArguments().getString("title"))) {
                list = f.getView().findViewById(R.id.manageList);
            }
        }
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.taskAudit));
        EditTaskBaseActivity base = next(manage, EditTaskBaseActivity.class);
        type(base, R.id.taskTitle, "关注公众号（已修改）");
        click(base, R.id.nextStep);
        clickInDialog(R.id.positiveButton);
        return next(base, EditTaskStepActivity.class);
    }

    @Test
    public void editARejectedTaskPaysTheReauditFee() {
        // A task with no deposit is funded with 11 and spends all of it (10 places at 1 plus the
        // 10% fee), so the balance is 0 when it is rejected.
        TaskStore.Task t = posted("alice", "关注公众号", 0);
        adminAudit(t, "fail", "描述不清楚");
        EditTaskStepActivity steps = editSteps(t);
        // With a zero balance the resubmit is refused and the assets screen opens, and the
        // rejection reason stays on the task.
        click(steps, R.id.postBtn);
        next(steps, AssetsActivity.class);
        assertEquals("描述不清楚", t.reason);
        fund("alice", "alice123", 1);
        // After a 1 yuan recharge the same screen submits: the new title is saved, the reason is
        // cleared and status 2 returns the task to audit.
        click(steps, R.id.postBtn);
        assertEquals("关注公众号（已修改）", t.title);
        assertEquals("", t.reason);
        assertEquals("2", t.status);
        assertEquals(0.5, money("alice"), 0.001); // the 0.5 元 re-audit fee
        assertTrue(steps.isFinishing());
    }

    /** Sets a time in the time picker dialog shown last and confirms it. */
    private void pickTime(int hour, int minute) {
        // The time picker is the latest dialog; settle lets the picked time reach the screen
        // before the caller reads it.
        AlertDialog d = (AlertDialog) dialog();
        TimePicker tp = findTimePicker(d.getWindow().getDecorView());
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Searches the view tree depth-first and returns the first TimePicker it meets, or null when
     * there is none.
     */
    private TimePicker findTimePicker(android.view.View v) {
        if (v instanceof TimePicker) {
            return (TimePicker) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TimePicker tp = findTimePicker(((android.view.ViewGroup) v).getChildAt(i));
                if (tp != null) {
                    return tp;
                }
            }
        }
        return null;
    }

    @Test
    public void planAutoRefreshAndBuyAPack() {
        TaskStore.Task t = running("alice", "关注公众号");
        running("bob", "下载注册"); // newer in the hall
        // Each running call leaves its own publisher logged in, so the first publisher logs in
        // again.
        login("alice", "alice123");
        fund("alice", "alice123", 1);
        ManageRefreshActivity list = start(ManageRefreshActivity.class, null);
        click(list, R.id.textMenu);
        PostTaskRefreshActivity a = next(list, PostTaskRefreshActivity.class);
        // choose the task in 悬赏管理 (selectTask)
        click(a, R.id.taskNameBox);
        // The task chooser is started for a result, so the test runs the list with that intent,
        // picks row 0 and hands the list's result back.
        Intent select = nextIntent(a);
        ManageTaskActivity pick = start(ManageTaskActivity.class, new Intent(select));
        ListView rows = pick.findViewById(R.id.manageList);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Shadows.shadowOf(a).receiveResult(select, Activity.RESULT_OK, Shadows.shadowOf(pick).getResultIntent());
        click(a, R.id.startTimeBox);
        pickTime(9, 5);
        assertTrue(screenText(a).contains("09:05"));
        // An end of 08:00, before the 09:05 start, is refused with a toast and not shown; 21:30 is
        // accepted.
        click(a, R.id.endTimeBox);
        pickTime(8, 0);
        assertEquals("结束时间需大于开始时间，请重新设置！", ShadowToast.getTextOfLatestToast());
        assertFalse(screenText(a).contains("08:00"));
        click(a, R.id.endTimeBox);
        pickTime(21, 30);
        click(a, R.id.intervalBox);
        clickInDialog(R.id.number2);
        click(a, R.id.buyRefreshBox);
        // The first pack credits 10 runs to refreshAccount.
        clickInDialog(R.id.buy1);
        clickInDialog(R.id.positive);
        assertEquals("10", user("alice").ext.get("refreshAccount"));
        assertTrue(screenText(a).contains("10次"));
        // saved at 09:04 tomorrow (the task area's clock), it runs at 09:05 and 09:35 when the clock passes them
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 4);
        store().offset = at.getTimeInMillis() / 1000 + 86400 - System.currentTimeMillis() / 1000;
        click(a, R.id.nextStep);
        TaskStore.Refresh plan = store().refresh.get(t.tid);
        assertEquals("30", plan.intervalTime);
        assertTrue(Long.parseLong(plan.endTime) > Long.parseLong(plan.startTime));
        // The offset now reaches 09:36, past the 09:05 and 09:35 run times, so two runs are spent
        // and 10 − 2 leaves 8.
        store().offset += 32 * 60;
        Shadows.shadowOf(list).receiveResult(new Intent(list, PostTaskRefreshActivity.class), Activity.RESULT_OK, null);
        settle();
        ListView plans = list.findViewById(R.id.refreshList);
        assertTrue(screenText(list), screenText(list).contains("[刷新中]") && screenText(list).contains("刷新：2 次"));
        assertEquals("8", user("alice").ext.get("refreshAccount"));
        // The last run sets the dateline to the stored start plus one day plus one 1800-second
        // interval, which is the 09:35 run.
        assertEquals(Long.parseLong(plan.startTime) + 86400 + 1800, Long.parseLong(t.dateline));
        // That refresh puts the task ahead of the newer task in the newest-first list.
        assertEquals(t.tid, JSON.parseArray(call(API + "yz_task:index&ac=list&taskOrder=new", null)).getJSONObject(0).getString("tid"));
        // a day later the account is used up: ten runs in all, none after
        store().offset += 86400;
        call(API + "yz_task:index&ac=list&taskOrder=new", null);
        assertEquals("0", user("alice").ext.get("refreshAccount"));
        assertEquals("10", plan.refreshCount);
        // Cancelling from the plan row deletes the plan from the store.
        click(plans.getAdapter().getView(0, null, plans).findViewById(R.id.refreshCancel));
        assertFalse(store().refresh.containsKey(t.tid));
    }
}
