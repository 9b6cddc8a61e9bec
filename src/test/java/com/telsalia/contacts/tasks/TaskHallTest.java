/*
 * Covers finding tasks: the hall with its tabs and type filter, search by id, the system's own
 * pick, and the task view with its steps and a step's QR code. Each test seeds running tasks
 * through TasksTestBase, opens the main screen on the earn tab and walks to the screen under test.
 * It then reads what that screen shows through text and screenText.
 */
package com.telsalia.contacts.tasks;

import android.widget.EditText;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskSearchActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;

import org.junit.Test;

import stubs.server.TaskStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** TASK-1..4: finding tasks and opening one. */
public class TaskHallTest extends TasksTestBase {

    @Test
    public void hallShowsRunningTasksByTab() {
        // Two running tasks of different types and rewards, which the tabs and filters must tell
        // apart.
        running("转发朋友圈领红包", "转发分享", "0.5", 3, "collectInfo");
        running("下载注册拿奖励", "注册下载", "8", 5, "collectInfo");
        MainActivity main = main(EARN);
        click(main, R.id.task);
        TaskListActivity hall = next(main, TaskListActivity.class);
        String all = screenText(hall);
        // The download task was posted with 5 places and none taken yet, hence 0 earned and 5
        // left.
        assertTrue(all, all.contains("转发朋友圈领红包") && all.contains("下载注册拿奖励") && all.contains("0人已赚，剩余5个"));
        android.support.v4.view.ViewPager pager = hall.findViewById(R.id.taskListPager);
        com.telsalia.contacts.adapter.FragmentAdapter tabs = (com.telsalia.contacts.adapter.FragmentAdapter) pager.getAdapter();
        // type filter 简单转发: the share task alone
        click(hall, R.id.titleBox);
        // The type picker is a PopupWindow, reached through Robolectric's latest popup rather than
        // the activity's views.
        android.widget.PopupWindow types = org.robolectric.Shadows.shadowOf(hall.getApplication()).getLatestPopupWindow();
        ((android.widget.RadioGroup) types.getContentView().findViewById(R.id.typeGroup)).check(R.id.share);
        settle();
        // Each tab's list is read from its fragment through the adapter, after settle lets the
        // filtered list load.
        all = text(tabs.getItem(0).getView());
        assertTrue(all, all.contains("转发朋友圈领红包") && !all.contains("下载注册拿奖励"));
        // the same type picked again on another tab filters that tab too
        hall.toPage(1);
        settle();
        click(hall, R.id.titleBox);
        ((android.widget.RadioGroup) types.getContentView().findViewById(R.id.typeGroup)).check(R.id.share);
        settle();
        all = text(tabs.getItem(1).getView());
        assertTrue(all, all.contains("转发朋友圈领红包") && !all.contains("下载注册拿奖励"));
        // Page 3 shows only the share task without any filter picked on it.
        hall.toPage(3);
        settle();
        String simple = text(tabs.getItem(3).getView());
        assertTrue(simple, simple.contains("转发朋友圈领红包") && !simple.contains("下载注册拿奖励"));
        // 算力 tab: the 8 元 task needs 10 算力 (seed bands), the 0.5 元 one none
        hall.toPage(5);
        settle();
        String power = text(tabs.getItem(5).getView());
        assertTrue(power, power.contains("下载注册拿奖励") && power.contains("10算力") && !power.contains("转发朋友圈领红包"));
    }

    @Test
    public void searchByTaskId() {
        running("关注公众号领红包", "粉丝关注", "0.5", 3, "collectInfo");
        // The other task is there to show that the search does not return every task.
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        MainActivity main = main(EARN);
        click(main, R.id.searchBar);
        TaskSearchActivity search = next(main, TaskSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchText)).setText(t.tid);
        click(search, R.id.searchBtn);
        String text = screenText(search);
        assertTrue(text, text.contains("下载注册拿奖励"));
        assertFalse(text, text.contains("关注公众号领红包"));
    }

    @Test
    public void systemPicksAnOpenTask() {
        // With one running task, the system's pick can only be this one, hence ID: 1.
        running("下载注册拿奖励", "注册下载", "2", 5, "collectInfo");
        MainActivity main = main(EARN);
        click(main, R.id.autoSearch);
        TaskViewActivity view = next(main, TaskViewActivity.class);
        assertTrue(screenText(view), screenText(view).contains("ID: 1") && screenText(view).contains("[注册下载] 注册下载项目"));
    }

    /** TASK-4 with the QR code picture of a step: shown, decoded on a long press and saved (real pixels: native graphics). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void viewTaskStepsAndHistory() throws Exception {
        TaskStore.Task t = running("下载注册拿奖励", "注册下载", "2", 5, "setUrl", "collectInfo", "setCode");
        login("bob", "bob123");
        // Joined first so the view shows the submit label.
        join(t);
        MainActivity main = main(EARN);
        click(main, R.id.task);
        TaskListActivity hall = next(main, TaskListActivity.class);
        ListView list = hall.findViewById(R.id.taskList);
        // Row 0 is the only task, opened by an item tap as in the app.
        row(list, 0);
        TaskViewActivity view = next(hall, TaskViewActivity.class);
        String text = screenText(view);
        assertTrue(text, text.contains("第1步：setUrl") && text.contains("第2步：collectInfo") && text.contains("点击提交"));
        // the view is kept in the viewer's history (TASK-12)
        assertTrue(server.state.part(stubs.server.TaskApi.Extra.class).history.get("3").containsKey("1"));
        android.widget.ImageView code = view.findViewById(R.id.setPic);
        // The QR picture loads after the screen opens, so the test waits for a drawable.
        waitFor(() -> code.getDrawable() != null);
        code.performLongClick();
        // A long press decodes the code and opens the URL that posted() encoded into the step
        // picture.
        assertEquals("http://www.example.com/app", org.robolectric.Shadows.shadowOf(view).getNextStartedActivity().getDataString());
        click(view, R.id.saveCode);
        // String.valueOf turns a missing toast into "null", so the check keeps waiting until the
        // save toast shows.
        waitFor(() -> String.valueOf(toast()).startsWith("成功保存"));
    }
}
