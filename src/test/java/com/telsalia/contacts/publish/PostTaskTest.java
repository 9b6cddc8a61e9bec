/*
 * Posts tasks and a withdrawal order through the app's forms, then checks the stored task, the
 * publisher's money and the next screen. A task is built through the base form, the project
 * search, the steps screen and its step dialog, and the test hands the results of the started
 * screens back by hand. In these tests a charge is the reward times the places plus a 10% service
 * fee, so 20 funded leaves 9 after 10 yuan of rewards. Without enough balance a post opens the
 * assets screen and nothing is stored.
 */
package com.telsalia.contacts.publish;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.PostOrderActivity;
import com.telsalia.contacts.activity.PostTaskBaseActivity;
import com.telsalia.contacts.activity.PostTaskStepActivity;
import com.telsalia.contacts.activity.PostTypeActivity;
import com.telsalia.contacts.activity.SelectImageActivity;
import com.telsalia.contacts.activity.TaskSearchActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** PUB-1 choose what to post, PUB-2 post a task, PUB-3 post a withdrawal order; the balance gate. */
public class PostTaskTest extends PublishTestBase {

    @Test
    public void postTypeOpensTheFormOfTheChosenKind() {
        PostTypeActivity a = start(PostTypeActivity.class, null);
        click(a, R.id.share);
        // The chosen kind reaches the base form as its taskType extra.
        assertEquals("转发分享", next(a, PostTaskBaseActivity.class).getIntent().getStringExtra("taskType"));
        click(a, R.id.order);
        next(a, PostOrderActivity.class);
    }

    /** Fills the base form with the project searched and taken by 新增项目 in TaskSearchActivity, and goes on to the steps. */
    private PostTaskStepActivity stepsOfNewTask(String project) {
        Intent i = new Intent().putExtra("taskType", "转发分享");
        PostTaskBaseActivity base = start(PostTaskBaseActivity.class, i);
        click(base, R.id.classNameBox);
        // The project picker is started for a result; the test runs the search screen with that
        // same intent and returns its result to the form.
        Intent search = nextIntent(base);
        TaskSearchActivity find = start(TaskSearchActivity.class, search);
        type(find, R.id.searchText, project);
        click(find, R.id.searchBtn);
        // Adding the searched text as a new project makes it the form's class name.
        click(find, R.id.addClass);
        Shadows.shadowOf(base).receiveResult(search, Activity.RESULT_OK, Shadows.shadowOf(find).getResultIntent());
        assertEquals(project, ((android.widget.TextView) base.findViewById(R.id.className)).getText().toString());
        type(base, R.id.taskTitle, "转发朋友圈");
        type(base, R.id.taskText, "转发后截图上传");
        type(base, R.id.taskReward, "1");
        type(base, R.id.taskNum, "10");
        click(base, R.id.nextStep);
        PostTaskStepActivity step = next(base, PostTaskStepActivity.class);
        // one step: collect a screenshot
        click(step, R.id.addStep);
        // The add-step menu is a popup window, found as the latest one the application showed.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.addCollectPic));
        type(dialog().getWindow().getDecorView(), R.id.setTitle, "上传朋友圈截图");
        clickInDialog(R.id.selectImage);
        Intent pick = nextIntent(step);
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        // The image picker's result carries the uploaded path, which the step keeps as its
        // picture.
        Shadows.shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageOss", "data/attachment/task/demo.png"));
        clickInDialog(R.id.positiveButton);
        return step;
    }

    @Test
    public void postTaskPaysFromTheBalanceAndWaitsForAudit() {
        login("alice", "alice123");
        fund("alice", "alice123", 20);
        PostTaskStepActivity step = stepsOfNewTask("朋友圈转发");
        click(step, R.id.postBtn);
        assertEquals("待审核", next(step, ManageTaskActivity.class).getIntent().getStringExtra("page"));
        // The logged-in publisher's tasks are those with uid 2; exactly one is stored, and status
        // 2 means it is waiting for audit.
        List<TaskStore.Task> mine = store().tasks(t -> t.uid.equals("2"));
        assertEquals(1, mine.size());
        TaskStore.Task t = mine.get(0);
        assertEquals("2", t.status);
        assertEquals("转发朋友圈", t.title);
        assertEquals("collectPic", t.step.get(0).stepType);
        assertEquals("data/attachment/task/demo.png", t.step.get(0).pic);
        // 1 × 10 + 10% service fee
        assertEquals(9, money("alice"), 0.001);
    }

    @Test
    public void postTaskWithoutBalanceOpensAssets() {
        login("alice", "alice123");
        // No class matches this name, so it is added as a new project and stored with class id 0.
        PostTaskStepActivity step = stepsOfNewTask("微信读书"); // no class matches: a new project
        click(step, R.id.postBtn);
        next(step, AssetsActivity.class);
        assertTrue(store().tasks.isEmpty());
        // The button stays enabled, so the same screen can post again after funding.
        assertTrue(step.findViewById(R.id.postBtn).isEnabled());
        // funded, the new project pays the type's 10% service fee as quoted: 1 × 10 + 1
        fund("alice", "alice123", 20);
        click(step, R.id.postBtn);
        assertEquals("0", store().tasks(t -> true).get(0).classId);
        assertEquals(9, money("alice"), 0.001);
        // The last credit log entry records the charge as a task payment.
        assertTrue(server.state.creditLogs.get(server.state.creditLogs.size() - 1).note.startsWith("悬赏任务"));
    }

    @Test
    public void submitLimitGoesBackToTheFirstOption() {
        login("alice", "alice123");
        PostTaskBaseActivity base = start(PostTaskBaseActivity.class, new Intent().putExtra("taskType", "转发分享"));
        click(base, R.id.taskSubmitLimit);
        clickInDialog(R.id.number3);
        // Choosing the first option after the third must still close the dialog and show the
        // one-hour limit.
        click(base, R.id.taskSubmitLimit);
        clickInDialog(R.id.number1);
        assertFalse(dialog().isShowing());
        assertEquals("限制 1小时内提交", ((android.widget.TextView) base.findViewById(R.id.taskSubmitLimit)).getText().toString());
    }

    @Test
    public void postWithdrawalOrder() {
        login("alice", "alice123");
        fund("alice", "alice123", 20);
        PostOrderActivity a = start(PostOrderActivity.class, null);
        assertTrue(screenText(a).contains("服务费 10%"));
        click(a, R.id.aliPay);
        type(a, R.id.taskReward, "5");
        type(a, R.id.taskNum, "2");
        // Two places at 5 plus the 10% fee cost 11, leaving 9 of the 20; the app then opens the
        // task list with order set to bank.
        click(a, R.id.nextStep);
        assertEquals("bank", next(a, TaskListActivity.class).getIntent().getStringExtra("order"));
        TaskStore.Task t = store().tasks(x -> true).get(0);
        assertEquals("充值提现", t.type);
        assertEquals("aliPay", t.platform);
        assertEquals(9, money("alice"), 0.001);
    }
}
