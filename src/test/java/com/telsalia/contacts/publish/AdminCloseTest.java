/*
 * Checks the admin's take-down screen for deposit tasks. Only tasks made with a deposit are
 * listed. A take-down stores its status and reason, and a later audit on the same row restores the
 * task and refunds the publisher. Members see an empty list. Each check reopens the screen so that
 * it reads a fresh list.
 */
package com.telsalia.contacts.publish;

import android.widget.EditText;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskCloseActivity;

import org.junit.Test;

import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;

/** PUB-17 admin: find deposit tasks, take one down; members get no list. */
public class AdminCloseTest extends PublishTestBase {

    @Test
    public void adminTakesDownADepositTask() {
        // The third argument makes this a deposit task; the plain task created next must not be
        // listed.
        TaskStore.Task t = running("alice", "担保注册", 10);
        running("alice", "普通任务");
        login("admin", "admin123");
        TaskCloseActivity a = start(TaskCloseActivity.class, null);
        ListView list = a.findViewById(R.id.auditList);
        // The adapter counts footer rows too, so they are subtracted to leave only task rows.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The row view is built from the adapter rather than taken from the list's children, so no
        // layout pass is needed before clicking.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.taskPause));
        type(dialog().getWindow().getDecorView(), R.id.auditReason, "违规内容");
        clickInDialog(R.id.positive);
        assertEquals("2", t.status);
        assertEquals("违规内容", t.reason);
        // freeze: the 10 places come back with their deposits as 金币; the task stays in the deposit list
        list = start(TaskCloseActivity.class, null).findViewById(R.id.auditList);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.taskAudit));
        clickInDialog(R.id.positive);
        assertEquals("0", t.status);
        assertEquals("11000", user("alice").extcredits1);
        list = start(TaskCloseActivity.class, null).findViewById(R.id.auditList);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void takeDownDialogStartsWithoutTheLastReason() {
        running("alice", "担保注册", 10);
        running("alice", "担保下载", 10);
        login("admin", "admin123");
        ListView list = start(TaskCloseActivity.class, null).findViewById(R.id.auditList);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.taskPause));
        type(dialog().getWindow().getDecorView(), R.id.auditReason, "违规内容");
        clickInDialog(R.id.negative);
        // Cancelling the first dialog and opening another row must not carry the typed reason
        // over.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.taskPause));
        assertEquals("", ((EditText) dialog().findViewById(R.id.auditReason)).getText().toString());
    }

    @Test
    public void memberSeesNoDepositTasks() {
        running("alice", "担保注册", 10);
        login("bob", "bob123");
        TaskCloseActivity a = start(TaskCloseActivity.class, null);
        ListView list = a.findViewById(R.id.auditList);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
