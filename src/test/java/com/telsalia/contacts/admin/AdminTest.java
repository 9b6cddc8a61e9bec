/*
 * Covers the admin's audit queue and disputes, and checks that a member cannot act as admin. Task
 * and entry setup comes from the task test base. Admin screens are reached through the main
 * screen's admin tab, and dialogs are answered through dialogView. Results are checked in the stub
 * task store, the user credits and later task API replies. Passing puts a task in the hall, and
 * rejecting needs a reason. A dispute can go to the merchant, to the member with payment, or end
 * in a take-down that freezes the task.
 */
package com.telsalia.contacts.admin;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AdminReportActivity;
import com.telsalia.contacts.activity.AdminTaskActivity;
import com.telsalia.contacts.activity.AdminViewActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.tasks.TasksTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ADM-1 audit queue, ADM-2 disputes; only admins act. */
public class AdminTest extends TasksTestBase {

    /**
     * Logs in as admin, opens the audit list from the admin tab and switches to the tab that shows
     * every task.
     */
    private AdminTaskActivity queue() {
        login("admin", "admin123");
        MainActivity main = main(R.id.tabAdmin);
        click(main, R.id.adminTask);
        AdminTaskActivity queue = next(main, AdminTaskActivity.class);
        click(queue, R.id.tabAll);
        return queue;
    }

    @Test
    public void auditQueuePassPutsTheTaskInTheHall() {
        TaskStore.Task t = posted("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        AdminTaskActivity queue = queue();
        // The screen text doubles as the failure message, so a missed count or title shows the
        // whole queue.
        assertTrue(screenText(queue), screenText(queue).contains("待审(1个)") && screenText(queue).contains("下载注册拿奖励"));
        row((ListView) queue.findViewById(R.id.adminList), 0);
        AdminViewActivity view = next(queue, AdminViewActivity.class);
        click(view, R.id.auditYes);
        // The pass dialog has a toggle for listing the task's project, and it starts unticked
        // (closed drawable).
        ImageView select = (ImageView) dialogView(R.id.select);
        String box = text(dialogView(R.id.selectBox));
        assertTrue(box, select.isShown() && box.contains("收录该项目"));
        assertEquals(R.drawable.bbs_block_close, shadowOf(select.getDrawable()).getCreatedFromResId());
        click(select); // 收录 the new project
        assertEquals(R.drawable.bbs_block_open, shadowOf(select.getDrawable()).getCreatedFromResId());
        click(dialogView(R.id.positive));
        // A passed task has status "4" and then appears in the default task list.
        assertEquals("4", t.status);
        assertTrue(view.isFinishing());
        assertTrue(get(API + "yz_task:index&ac=list&taskOrder=default").contains("下载注册拿奖励"));
        // the project now listed carries its type's prices, which the post form reads
        String found = get(API + "yz_task:index&ac=search&m=byClassType&taskType=注册下载&text=注册下载项目");
        assertTrue(found, found.contains("\"rewardLimit\":\"0.8\"") && found.contains("已收录"));
    }

    @Test
    public void auditRejectNeedsAReason() {
        TaskStore.Task t = posted("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        AdminTaskActivity queue = queue();
        row((ListView) queue.findViewById(R.id.adminList), 0);
        AdminViewActivity view = next(queue, AdminViewActivity.class);
        click(view, R.id.auditNo);
        // The first confirm with an empty reason only sets a field error. The second confirm, with
        // a reason, rejects the task.
        click(dialogView(R.id.positive));
        assertEquals("理由不能为空", ((EditText) dialogView(R.id.auditReason)).getError().toString());
        ((EditText) dialogView(R.id.auditReason)).setText("悬赏金额过低");
        click(dialogView(R.id.positive));
        assertEquals("2", t.status);
        assertEquals("悬赏金额过低", t.reason);
    }

    @Test
    public void membersCannotAudit() {
        TaskStore.Task t = posted("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        login("bob", "bob123");
        // The audit screen is started directly as a member to reach the buttons without the admin
        // tab.
        AdminViewActivity view = start(AdminViewActivity.class, new Intent().putExtra("mode", "audit").putExtra("tid", t.tid));
        click(view, R.id.auditYes);
        assertEquals("没有管理权限！", toast());
        Map<String, String> form = new HashMap<>();
        form.put("mode", "pass");
        // Posting the pass form straight to the admin API is refused too, with a reply naming
        // "admin", and the task's status does not change.
        assertTrue(post(API + "yz_task:admin&ac=audit&tid=" + t.tid, form).contains("\"admin\""));
        assertEquals("2", t.status);
    }

    /** Bob's entry failed by alice and reported by bob. */
    private String dispute(TaskStore.Task t) {
        // The entry is failed first, so there is an audited entry for user 3 to report against
        // user 2.
        String lid = auditedEntry(t, "TYPE_FAIL", "截图不清楚");
        login("bob", "bob123");
        Map<String, String> form = new HashMap<>();
        form.put("reportContent", "商家恶意驳回");
        form.put("reportPicture", "data/attachment/task/3/1.jpg");
        form.put("toUid", "2");
        post(API + "yz_task:manage&ac=report&lid=" + lid, form);
        return lid;
    }

    private AdminViewActivity openDispute() {
        login("admin", "admin123");
        MainActivity main = main(R.id.tabAdmin);
        click(main, R.id.adminReport);
        AdminReportActivity reports = next(main, AdminReportActivity.class);
        assertTrue(screenText(reports), screenText(reports).contains("商家恶意驳回") && screenText(reports).contains("等待评判"));
        // Row 0 is the only report, the one the dispute helper filed.
        row((ListView) reports.findViewById(R.id.adminReportList), 0);
        return next(reports, AdminViewActivity.class);
    }

    @Test
    public void disputeMerchantWins() {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        String lid = dispute(t);
        AdminViewActivity view = openDispute();
        click(view, R.id.businessWin);
        click(dialogView(R.id.positive));
        // A merchant win records service "2" on the report and leaves the entry's log at status
        // "0".
        assertEquals("2", store().reports.values().iterator().next().service);
        assertEquals("0", store().log(lid).status);
    }

    @Test
    public void disputeMemberWinsAndIsPaid() {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        String lid = dispute(t);
        AdminViewActivity view = openDispute();
        click(view, R.id.auditYes);
        click(dialogView(R.id.positive));
        // A member win records service "3", marks the log "1" and brings user 3's extcredits2 to
        // "200".
        assertEquals("3", store().reports.values().iterator().next().service);
        assertEquals("1", store().log(lid).status);
        assertEquals("200", server.state.users.get("3").extcredits2);
    }

    @Test
    public void disputeTakeDownFreezesTheTask() {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        dispute(t);
        AdminViewActivity view = openDispute();
        click(view, R.id.auditNo);
        ((EditText) dialogView(R.id.auditReason)).setText("虚假任务");
        click(dialogView(R.id.positive));
        // Taking the task down sets status "0" and stores the typed reason.
        assertEquals("0", t.status);
        assertEquals("虚假任务", t.reason);
        assertEquals("800", server.state.users.get("2").extcredits1); // the 4 places left, 2 yuan each, back to alice's 金币
    }
}
