/*
 * Drives the task screens end to end against the stub server: each test seeds running tasks
 * through the TasksTestBase helpers, acts as a member through screens and API calls, then checks
 * both what the screen shows and what the server's TaskStore holds. alice publishes every task,
 * and running() leaves nobody logged in, so each test logs in for itself, usually as bob, while
 * auditedEntry switches between the two users on its own. The private view, mine and page helpers
 * open the task view and the pages of the "my tasks" pager that several tests share.
 */
package com.telsalia.contacts.tasks;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.EverydayActivity;
import com.telsalia.contacts.activity.PostReportActivity;
import com.telsalia.contacts.activity.TaskMineActivity;
import com.telsalia.contacts.activity.TaskReportActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserLoginActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.activity.tasklist.TaskHistoryActivity;

import org.junit.Test;
import java.util.Map;
import org.robolectric.Shadows;

import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** TASK-5..15: signing up, submitting proof, my entries, ratings, reports and daily tasks. */
public class TaskDoTest extends TasksTestBase {

    /**
     * Opens the task view for one task by its tid extra; tests call it again after a change so the
     * screen is loaded afresh from the server.
     */
    private TaskViewActivity view(TaskStore.Task t) {
        return start(TaskViewActivity.class, new Intent().putExtra("tid", t.tid));
    }

    @Test
    public void signUpAsksALoginFirst() {
        // running() ends with no one logged in, so this first tap on join has to lead to the login
        // screen.
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "setUrl", "collectInfo");
        TaskViewActivity view = view(t);
        click(view, R.id.join);
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        login("bob", "bob123");
        // The screen opened before logging in is replaced by a new one so it loads with bob's
        // session.
        view = view(t);
        click(view, R.id.join);
        assertEquals("报名成功！", toast());
        assertEquals("点击提交 [ 限1小时内完成 ]", ((android.widget.TextView) view.findViewById(R.id.join)).getText().toString());
        // Joining opens a log for this tid under user id "3" with status "5" and takes one place:
        // num goes from 5 to "4".
        assertEquals("5", store().openLog(t.tid, "3").status);
        assertEquals("4", t.num);
    }

    @Test
    public void submitProofNeedsABoundPhone() throws Exception {
        // Three steps, a link, a text answer and a picture, so the submit carries both collectInfo
        // and collectPic.
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "setUrl", "collectInfo", "collectPic");
        login("bob", "bob123");
        // The sign-up goes through the API, so the screen opens already joined, with its submit
        // button.
        String lid = join(t);
        TaskViewActivity view = view(t);
        ((EditText) view.findViewById(R.id.collectInfo)).setText("bob@qq.com");
        // Granted up front so tapping btnCollect leads straight to the picture request that
        // pickPicture checks for.
        Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(view, R.id.btnCollect);
        pickPicture(view);
        click(view, R.id.join);
        // bob has no bound phone yet, so this first submit only shows a dialog.
        assertTrue(text(dialogView(R.id.text)).contains("请先绑定手机号码！"));
        bindPhone("13800000003");
        // The same filled screen is submitted again once the phone is bound; the picture need not
        // be picked again.
        click(view, R.id.join);
        TaskStore.Log log = store().log(lid);
        assertEquals("4", log.status);
        // Step indexes follow the task's steps: 0 is setUrl, 1 the collectInfo step and 2 the
        // collectPic step.
        assertEquals("bob@qq.com", log.step.get(1).collectInfo);
        // The path itself is the failure message, so a wrong upload location shows in the test
        // report.
        assertTrue(log.step.get(2).collectPic, log.step.get(2).collectPic.startsWith("data/attachment/task/3/"));
        assertEquals("已经提交，等待审核！", ((android.widget.TextView) view.findViewById(R.id.join)).getText().toString());
    }

    @Test
    public void reuseAnEarlierUpload() throws Exception {
        // One collectPic step; the picture picked here is the upload that the picker's "logs" mode
        // lists afterwards.
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectPic");
        login("bob", "bob123");
        join(t);
        TaskViewActivity view = view(t);
        Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(view, R.id.btnCollect);
        pickPicture(view);
        // The picker is opened directly in "logs" mode, listing earlier uploads instead of the
        // gallery.
        com.telsalia.contacts.activity.SelectImageActivity select = start(com.telsalia.contacts.activity.SelectImageActivity.class,
                new Intent().putExtra("mode", "logs"));
        android.support.v7.widget.RecyclerView attach = select.findViewById(R.id.attachRecycler);
        click(attach.getChildAt(0).findViewById(R.id.attach));
        // Tapping the first earlier upload returns its server path as imageOss, the file the pick
        // above stored.
        assertEquals("data/attachment/task/3/1.jpg", Shadows.shadowOf(select).getResultIntent().getStringExtra("imageOss"));
    }

    @Test
    public void submitRefusesAnEmptyAnswer() {
        // collectInfo is the second step, so a submit with an empty answer is refused naming step
        // 2.
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "setUrl", "collectInfo");
        login("bob", "bob123");
        String lid = join(t);
        click(view(t), R.id.join);
        assertEquals("第2步需要提交信息", toast());
        // The refused submit leaves the log at status "5", where join put it.
        assertEquals("5", store().log(lid).status);
    }

    /**
     * Reaches "my tasks" from the user tab the way a member does, then turns the pager and settles
     * so the page's list is loaded before it is read.
     */
    private TaskMineActivity mine(int page) {
        MainActivity main = main(R.id.tabUser);
        click(main, R.id.myTask);
        TaskMineActivity mine = next(main, TaskMineActivity.class);
        ((ViewPager) mine.findViewById(R.id.taskMinePager)).setCurrentItem(page);
        settle();
        return mine;
    }

    /**
     * Returns the view of the fragment the adapter gives for that page; it is read after mine()
     * has shown the page.
     */
    private android.view.View page(TaskMineActivity mine, int page) {
        ViewPager pager = mine.findViewById(R.id.taskMinePager);
        return ((com.telsalia.contacts.adapter.FragmentAdapter) pager.getAdapter()).getItem(page).getView();
    }

    @Test
    public void myTasksListAndCancelASignUp() {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        login("bob", "bob123");
        String lid = join(t);
        TaskMineActivity mine = mine(0);
        String text = text(page(mine, 0));
        // Page 0 lists the fresh sign-up with its one-hour deadline.
        assertTrue(text, text.contains("下载注册拿奖励") && text.contains("请在1小时内提交"));
        tap(page(mine, 0), "取消报名");
        // Confirming the dialog removes the log and gives the place back: num returns from "4" to
        // "5".
        click(dialogView(R.id.positive));
        assertNull(store().log(lid));
        assertEquals("5", t.num);
    }

    @Test
    public void rateThePublisherOfAPassedEntry() {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        // auditedEntry has bob submit and alice pass the entry, so page 2 of my tasks holds a
        // passed entry to rate.
        String lid = auditedEntry(t, "TYPE_PASS", "");
        login("bob", "bob123");
        TaskMineActivity mine = mine(2);
        tap(page(mine, 2), "评 价");
        ((EditText) dialogView(R.id.commentContent)).setText("商家审核很快");
        click(dialogView(R.id.positiveButton));
        // The rating lands on the user keyed "2", the id the report test sends as toUid for alice;
        // its extcredits4 then reads "1".
        assertEquals("1", server.state.users.get("2").extcredits4);
        // The comment is read back through the comment data call for this lid, not from the
        // screen.
        assertTrue(get("http://union.taskhub.example/plugin.php?id=yz_task:comment&ac=data&appid=1&lid=" + lid).contains("商家审核很快"));
    }

    @Test
    public void historyListsViewedTasks() {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        login("bob", "bob123");
        // Only opening the view records the visit; no sign-up is made.
        view(t);
        TaskMineActivity mine = mine(0);
        click(mine, R.id.history);
        TaskHistoryActivity history = next(mine, TaskHistoryActivity.class);
        String text = screenText(history);
        assertTrue(text, text.contains("下载注册拿奖励") && text.contains("浏览于"));
    }

    @Test
    public void reportAFailedEntryWithEvidence() throws Exception {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        // A failed entry with a reason, which bob can report from page 0 of my tasks.
        String lid = auditedEntry(t, "TYPE_FAIL", "截图不清楚");
        login("bob", "bob123");
        TaskMineActivity mine = mine(0);
        tap(page(mine, 0), "举报维权");
        // The report screen that my tasks asked for is started by hand from its intent so the test
        // can drive it.
        PostReportActivity report = start(PostReportActivity.class, Shadows.shadowOf(mine).getNextStartedActivityForResult().intent);
        click(report, R.id.reportSubmit);
        // An empty submit stops at a field error before anything is sent.
        assertEquals("内容不能为空", ((EditText) report.findViewById(R.id.reportContent)).getError().toString());
        ((EditText) report.findViewById(R.id.reportContent)).setText("我按要求做了，商家恶意驳回");
        click(report, R.id.reportPicture);
        pickPicture(report);
        click(report, R.id.reportSubmit);
        // This test makes a single report, so the first value in the map is that report.
        TaskStore.Report r = store().reports.values().iterator().next();
        assertEquals(lid, r.logid);
        // The publisher is recorded as the user keyed "2", and the log's report flag becomes "1".
        assertEquals("2", r.beReported);
        assertTrue(r.reportPicture.startsWith("data/attachment/task/3/"));
        assertEquals("1", store().log(lid).report);
        TaskViewActivity own = view(t); // bob's own failed entry: 提交复审 sends his proof again
        assertEquals("提交复审 [ 限24小时内完成 ]", ((android.widget.TextView) own.findViewById(R.id.join)).getText().toString());
        click(own, R.id.join);
        assertEquals("提交成功，请等待商家审核！", toast());
        // Sending again puts the log back at status "4", the value a first submit gives.
        assertEquals("4", store().log(lid).status);
    }

    @Test
    public void reportedPublisherPleadsThenRepasses() throws Exception {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        String lid = auditedEntry(t, "TYPE_FAIL", "截图不清楚");
        login("bob", "bob123");
        // The report is posted through the API as bob so the test can start from the publisher's
        // side.
        Map form = new java.util.HashMap<String, String>();
        form.put("reportContent", "商家恶意驳回");
        form.put("reportPicture", "data/attachment/task/3/1.jpg");
        form.put("toUid", "2");
        // toUid "2" names the publisher, the id a report records as beReported.
        post(API + "yz_task:manage&ac=report&lid=" + lid, form);
        login("alice", "alice123");
        MainActivity main = main(R.id.tabUser);
        click(main, R.id.report);
        TaskReportActivity reports = next(main, TaskReportActivity.class);
        tap(reports.getWindow().getDecorView(), "查看任务"); // bob's entry is not alice's to send again
        click(next(reports, TaskViewActivity.class), R.id.join);
        assertEquals("不能参与自己发布的任务！", toast());
        // find matches a TextView's whole text, so the label is given with its two line breaks.
        tap(reports.getWindow().getDecorView(), "我要辩诉\n\n不辩诉将判对方获胜");
        // The plea screen is started by hand from the intent the reports screen asked for.
        PostReportActivity plea = start(PostReportActivity.class, Shadows.shadowOf(reports).getNextStartedActivityForResult().intent);
        ((EditText) plea.findViewById(R.id.reportContent)).setText("截图确实看不清");
        click(plea, R.id.reportPicture);
        pickPicture(plea);
        click(plea, R.id.reportSubmit);
        TaskStore.Report r = store().reports.values().iterator().next();
        // After the plea, the report's service reads "1" and it holds the plea text.
        assertEquals("1", r.service);
        assertEquals("截图确实看不清", r.pleaContent);
        // Passing the entry on review sets service to "3", the log status to "1" and extcredits2
        // of user "3" to "200".
        tap(reports.getWindow().getDecorView(), "重审通过");
        click(dialogView(R.id.positive));
        assertEquals("3", r.service);
        assertEquals("1", store().log(lid).status);
        assertEquals("200", server.state.users.get("3").extcredits2);
    }

    @Test
    public void dailyTaskAppliedDoneAndClaimed() {
        // Three running tasks, enough for the daily goal of viewing three.
        TaskStore.Task[] tasks = new TaskStore.Task[3];
        for (int i = 0; i < 3; i++) {
            tasks[i] = running("任务" + i, "注册下载", "1", 5, "collectInfo");
        }
        login("bob", "bob123");
        MainActivity main = main(R.id.tabHome);
        tap(main.getWindow().getDecorView(), "每日任务");
        EverydayActivity daily = next(main, EverydayActivity.class);
        android.view.View box = daily.findViewById(R.id.taskListBox);
        assertTrue(text(box), text(box).contains("每日浏览3个悬赏任务"));
        // The second child of the list box holds the daily task to apply for.
        tap(((android.view.ViewGroup) box).getChildAt(1), "领取任务");
        assertTrue(text(box), text(box).contains("0 %") && text(box).contains("领取奖励"));
        tap(box, "领取奖励");
        // Claiming at 0 % only gives a not-finished toast.
        assertTrue(toast(), toast().contains("任务还未完成"));
        for (TaskStore.Task t : tasks) {
            // Each view counts towards the daily goal, so three views make 100 %.
            view(t);
        }
        // A new daily screen is started so the progress is read again from the server.
        daily = start(EverydayActivity.class, null);
        box = daily.findViewById(R.id.taskListBox);
        assertTrue(text(box), text(box).contains("100 %"));
        tap(box, "领取奖励");
        // The reward goes to user "3", whose extcredits2 then reads "10", and the button turns
        // into an already-claimed label.
        assertEquals("10", server.state.users.get("3").extcredits2);
        assertTrue(text(box), text(box).contains("已经领取"));
    }
}
