/*
 * Covers auditing of submitted task entries, with tasks and entries created in the stub store and
 * their fields read back after each dialog. The publisher passes or fails a worker's entry from
 * the manage screen. A failed entry is re-passed from the task's log. Compensation is paid out of
 * a deposit before an admin closes it.
 */
package com.telsalia.contacts.publish;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.SelectImageActivity;
import com.telsalia.contacts.activity.TaskAuditActivity;
import com.telsalia.contacts.activity.TaskAuditLogActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import stubs.server.State;
import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;

/** PUB-13 audit submissions, PUB-14 the task's log and a re-pass, PUB-15 compensation from a deposit; the fail rule. */
public class AuditTest extends PublishTestBase {

    /** The list of the log tab with this title. */
    private ListView list(TaskAuditLogActivity a, String title) {
        // Tabs are told apart by the title argument each fragment was created with.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (title.equals(f.getArguments().getString("title"))) {
                return f.getView().findViewById(R.id.auditLogList);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private TaskAuditActivity auditScreen() {
        ManageTaskActivity manage = start(ManageTaskActivity.class, null);
        ListView rows = manage.findViewById(R.id.manageList);
        // Opens the audit screen from the first task row, the task this test created.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.taskAudit));
        return next(manage, TaskAuditActivity.class);
    }

    @Test
    public void passPaysTheWorker() throws Exception {
        TaskStore.Task t = running("alice", "关注公众号");
        // The entry starts at status "4"; a pass moves it to "1" and counts one pass on the task.
        TaskStore.Log l = entry(t, "bob", "4");
        TaskAuditActivity a = auditScreen();
        // alice sees bob's screenshot
        android.widget.ImageView shot = a.findViewById(R.id.setPic);
        waitFor(() -> shot.getDrawable() != null);
        click(a, R.id.auditYes);
        clickInDialog(R.id.positiveButton);
        assertEquals("1", l.status);
        assertEquals("1", t.pass);
        // The reward shows as 1 in bob's balance and as a credit row of 100 for uid 3, so the log
        // records hundredths.
        assertEquals(1, balance("bob"), 0.001);
        State.CreditLog row = server.state.creditLogs.get(server.state.creditLogs.size() - 1);
        assertEquals("3", row.uid);
        assertEquals("100", row.delta);
    }

    @Test
    public void failNeedsAReasonAndAPicture() {
        TaskStore.Task t = running("alice", "关注公众号");
        TaskStore.Log l = entry(t, "bob", "4");
        TaskAuditActivity a = auditScreen();
        click(a, R.id.auditNo);
        // Confirming with neither a reason nor a picture leaves the entry at "4".
        clickInDialog(R.id.positiveButton);
        assertEquals("4", l.status);
        type(dialog().getWindow().getDecorView(), R.id.auditReason, "截图不清晰");
        clickInDialog(R.id.selectImage);
        Intent pick = nextIntent(a);
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        // Hands back a picked image as SelectImageActivity would, with the stored path and a local
        // URL as extras.
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("imageOss", "data/attachment/report/why.png").putExtra("imageUrl", "file:///why.png"));
        clickInDialog(R.id.positiveButton);
        // With both supplied, the entry fails to status "3", keeps the reason and pays nothing.
        assertEquals("3", l.status);
        assertEquals("截图不清晰", l.reason);
        assertEquals(0, balance("bob"), 0.001);
    }

    @Test
    public void logRepassesAFailedEntry() {
        TaskStore.Task t = running("alice", "关注公众号");
        // An entry already at "3" is listed under the fail tab. Re-passing it sets "1", leaves the
        // task's failed count at "0" and pays bob 1.
        TaskStore.Log l = entry(t, "bob", "3");
        TaskAuditLogActivity a = start(TaskAuditLogActivity.class, new Intent().putExtra("tid", t.tid).putExtra("page", "fail"));
        ListView failed = list(a, "未通过");
        assertEquals(1, failed.getAdapter().getCount());
        click(failed.getAdapter().getView(0, null, failed).findViewById(R.id.taskAudit));
        clickInDialog(R.id.positive);
        assertEquals("1", l.status);
        assertEquals("0", t.failed);
        assertEquals(1, balance("bob"), 0.001);
    }

    @Test
    public void depositPaysCompensationAndTheAdminClosesIt() {
        TaskStore.Task t = running("alice", "担保注册", 10);
        entry(t, "bob", "1");
        // alice cancels: the 9 places left come back with their deposits (99), bob's deposit stays held
        call(API + "yz_task:manage&ac=close&tid=" + t.tid, null);
        assertEquals("1", t.status);
        // The same intent serves both the compensation and the admin's later finish, carrying the
        // task's deposit of 10.
        Intent finish = new Intent().putExtra("tid", t.tid).putExtra("deposit", "10").putExtra("action", "finish");
        TaskAuditLogActivity a = start(TaskAuditLogActivity.class, finish);
        ListView done = list(a, "完成列表");
        done.performItemClick(done.getAdapter().getView(0, null, done), 0, 0);
        settle();
        // 3 is taken from bob's held deposit of 10, so the admin's finish later returns the
        // remaining 7 to alice.
        type(dialog().getWindow().getDecorView(), R.id.num, "3");
        clickInDialog(R.id.positiveButton);
        // his reward (1) and the compensation (3)
        assertEquals(4, balance("bob"), 0.001);
        login("admin", "admin123");
        a = start(TaskAuditLogActivity.class, finish);
        // The finish button lies outside the tab's list, so it is looked up from the list's root
        // view.
        click(list(a, "完成列表").getRootView().findViewById(R.id.btnFinish));
        clickInDialog(R.id.positiveButton);
        assertEquals("0", t.deposit);
        assertEquals("0", t.status);
        // 99 back on cancelling, then the 7 left of bob's 10
        assertEquals(106, money("alice"), 0.001);
    }
}
