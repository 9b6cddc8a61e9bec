/*
 * Robolectric tests that drive the forum screens (boards, threads, tips, reports, deletion,
 * posting and commenting) against a local server, then check both the screen and the records in
 * the server's shared state. The helpers build each screen by the path a user takes: board()
 * starts MainActivity, switches to the forum tab and taps a board name, and thread() goes one step
 * further inside the 线报福利 board. Setup steps such as login, topUp, buyVip and upload are made over
 * HTTP before the screen that depends on them opens, because each screen loads its data when it
 * starts. After every click that sends a request, settle() must run before the toast, the screen
 * or the server state is asserted.
 */
package com.telsalia.contacts.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.ForumDisplayActivity;
import com.telsalia.contacts.activity.PostForumActivity;
import com.telsalia.contacts.activity.ViewThreadActivity;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.home.ScreenTestBase;
import com.telsalia.contacts.view.CommonToolbar;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.server.ForumApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** FOR-1..FOR-7: boards, threads, tips, reports, deleting, posting and commenting, from the 首页 > 论坛 tab. */
public class ForumTest extends ScreenTestBase {

    /**
     * Gives the forum part of the server's state, so a test can check what was stored (rewards,
     * reports, threads, posts, attachments) apart from what the screen shows.
     */
    private ForumApi.Store forum() {
        return server.state.part(ForumApi.Store.class);
    }

    /** 首页 > 论坛 > the board. */
    private ForumDisplayActivity board(String name) {
        MainActivity main = start(MainActivity.class, null);
        ((RadioButton) main.findViewById(R.id.tabGroupForum)).setChecked(true);
        // The forum tab loads its boards asynchronously, so without this settle the board name may
        // not be on screen yet and tap() would fail its assertion.
        settle();
        tap(main, name);
        // Takes the activity that the tap started from main, as a ForumDisplayActivity.
        return next(main, ForumDisplayActivity.class);
    }

    /** 线报福利 > the thread. */
    private ViewThreadActivity thread(String subject) {
        // Every thread is reached through the 线报福利 board, so a subject passed here must be one of
        // the threads that board lists.
        ForumDisplayActivity board = board("线报福利");
        tap(board, subject);
        return next(board, ViewThreadActivity.class);
    }

    /** A title of the thread's toolbar menu. */
    private void menu(Activity a, String title) throws Exception {
        CommonToolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.iconMenu).performClick();
        // The popup lives in a separate window that is not under the activity's decor view, so
        // find() cannot reach it from the activity; the test reads it from CommonToolbar's private
        // menuWindow field instead.
        Field window = CommonToolbar.class.getDeclaredField("menuWindow");
        window.setAccessible(true);
        android.view.View item = find(((PopupWindow) window.get(toolbar)).getContentView(), title);
        ((android.view.View) item.getParent()).performClick();
        settle();
    }

    @Test
    public void boardListsItsThreadsAndOtherBoardsOpenAsWebPages() {
        ForumDisplayActivity board = board("综合讨论");
        assertTrue(shown(board).contains("欢迎来到综合讨论区"));
        // In this board a thread opens in WebBrowserActivity with its page URL as the "url" extra,
        // instead of opening ViewThreadActivity.
        tap(board, "欢迎来到综合讨论区");
        Intent page = Shadows.shadowOf(board).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.site.example/forum.php?mod=viewthread&tid=3", page.getStringExtra("url"));
        // Fetches the same URL through page() to check that the web page carries the thread's
        // content.
        String html = page(page.getStringExtra("url"));
        assertTrue(html, html.contains("欢迎来到综合讨论区") && html.contains("文明发帖"));
        // The title action of this board also opens a web page, the new-thread form for fid=2,
        // whereas in 线报福利 it opens PostForumActivity.
        board.findViewById(R.id.titleLog).performClick();
        assertTrue(Shadows.shadowOf(board).getNextStartedActivity().getStringExtra("url").endsWith("action=newthread&fid=2"));
    }

    @Test
    public void threadShowsItsBodyAndReplies() {
        ViewThreadActivity view = thread("新人注册领1元红包");
        String text = shown(view);
        assertTrue(text, text.contains("打开活动页注册即可领取") && text.contains("活动地址"));
        assertTrue(text, text.contains("已领取，感谢分享") && text.contains("沙发"));
        assertTrue(text, text.contains("查看 33"));
    }

    @Test
    public void tipIsPaidAndRefusedWithoutBalance() {
        // bob logs in with no top-up, so his balance cannot cover any tip.
        login("bob", "bob123");
        ViewThreadActivity view = thread("新人注册领1元红包");
        tap(view, "打 赏");
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("金币", ((RadioButton) pay.findViewById(R.id.payCoin)).getText().toString());
        // With the amount left empty the check fails on the EditText itself; no request is made
        // and no settle is needed.
        pay.findViewById(R.id.positiveButton).performClick();
        assertEquals("打赏金额不能为空", ((EditText) pay.findViewById(R.id.num)).getError().toString());

        ((EditText) pay.findViewById(R.id.num)).setText("1");
        pay.findViewById(R.id.positiveButton).performClick();
        settle();
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        // A tip that the balance cannot cover both shows a toast and sends the member to
        // AssetsActivity, and no reward is stored.
        assertEquals(AssetsActivity.class.getName(), Shadows.shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(forum().rewards.isEmpty());
    }

    @Test
    public void tipMovesCoinToTheAuthorAndJoinsTheList() throws Exception {
        // The 1-yuan top-up must happen before login and before the thread opens, so that the tip
        // below can be paid.
        topUp("bob", "bob123", 1);
        login("bob", "bob123");
        ViewThreadActivity view = thread("新人注册领1元红包");
        tap(view, "打 赏");
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.num)).setText("1");
        pay.findViewById(R.id.positiveButton).performClick();
        settle();
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        // Afterwards user 1 holds "100" and bob, user 3, holds "0": the whole 1-yuan top-up moved
        // to the receiving user.
        assertEquals("100", server.state.users.get("1").extcredits1);
        assertEquals("0", server.state.users.get("3").extcredits1);
        String text = shown(view);
        // The reward list on the thread picks up the new tip with bob's shop id and the amount.
        assertTrue(text, text.contains("店铺ID: 3") && text.contains("打赏 1元"));
    }

    @Test
    public void postIsReportedOnceWithAReason() {
        login("alice", "alice123");
        ViewThreadActivity view = thread("新人注册领1元红包");
        tap(view, "举报");
        Dialog report = ShadowDialog.getLatestDialog();
        // other1 is the "其他" choice; other2 stays hidden, and choosing 其他 makes a written reason
        // mandatory.
        RadioButton own = report.findViewById(R.id.other1);
        assertEquals("其他", own.getText().toString());
        assertEquals(android.view.View.GONE, report.findViewById(R.id.other2).getVisibility());
        own.setChecked(true);
        report.findViewById(R.id.positive).performClick();
        settle();
        assertEquals("请填写举报理由", ShadowToast.getTextOfLatestToast());
        // The request without a reason is refused by a toast and no report is stored.
        assertTrue(forum().reports.isEmpty());

        ((EditText) report.findViewById(R.id.message)).setText("刷屏灌水");
        report.findViewById(R.id.positive).performClick();
        settle();
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // A successful report closes the dialog and stores the message as it was typed.
        assertFalse(report.isShowing());
        assertEquals("刷屏灌水", forum().reports.get(0).message);

        tap(view, "举报");
        // The second attempt presses the positive button of the dialog object kept from the first
        // attempt. The server refuses the duplicate, so the report count stays at 1.
        report.findViewById(R.id.positive).performClick();
        settle();
        assertEquals("您已经举报过该帖子，请等待处理", ShadowToast.getTextOfLatestToast());
        assertEquals(1, forum().reports.size());
    }

    @Test
    public void authorDeletesHerThreadAndEditsItOnTheWeb() throws Exception {
        login("alice", "alice123");
        ViewThreadActivity view = thread("银行新户绑卡立减10元");
        menu(view, "修改线报");
        // For the author, 修改线报 opens the web edit form for this thread (fid=38, tid=2, pid=3)
        // rather than an in-app editor.
        assertTrue(Shadows.shadowOf(view).getNextStartedActivity().getStringExtra("url").contains("action=edit&fid=38&tid=2&pid=3"));
        menu(view, "删除线报");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // A successful deletion finishes the thread screen and removes thread "2" from the store.
        assertTrue(view.isFinishing());
        assertNull(forum().threads.get("2"));
    }

    @Test
    public void othersCannotDeleteAThread() throws Exception {
        login("bob", "bob123");
        ViewThreadActivity view = thread("银行新户绑卡立减10元");
        menu(view, "删除线报");
        // A member who is not the author is refused by the server: the screen stays open and the
        // thread is kept.
        assertEquals("抱歉，您没有权限进行此操作", ShadowToast.getTextOfLatestToast());
        assertFalse(view.isFinishing());
        assertNotNull(forum().threads.get("2"));
    }

    @Test
    public void postingATipOffIsForVipMembers() {
        login("alice", "alice123");
        ForumDisplayActivity board = board("线报福利");
        board.findViewById(R.id.titleLog).performClick();
        PostForumActivity post = next(board, PostForumActivity.class);
        assertTrue(shown(post).contains("发布线报"));
        ((EditText) post.findViewById(R.id.title)).setText("测试线报");
        ((EditText) post.findViewById(R.id.text)).setText("内容");
        post.findViewById(R.id.sendBtn).performClick();
        settle();
        // alice is not VIP here, so the post is refused by a toast and the store still holds 3
        // threads, meaning nothing was added.
        assertEquals("VIP会员才可发布线报", ShadowToast.getTextOfLatestToast());
        assertEquals(3, forum().threads.size());
    }

    @Test
    public void vipMemberPostsATipOffThatTheBoardThenLists() throws Exception {
        // buyVip runs before login, so the session opened by login already belongs to a VIP
        // member.
        buyVip("alice", "alice123");
        login("alice", "alice123");
        ForumDisplayActivity board = board("线报福利");
        board.findViewById(R.id.titleLog).performClick();
        // peek leaves the intent queued so next() can still consume it; the same intent is handed
        // to receiveResult later to deliver the result to the board.
        Intent started = Shadows.shadowOf(board).peekNextStartedActivity();
        PostForumActivity post = next(board, PostForumActivity.class);
        post.findViewById(R.id.sendBtn).performClick();
        // Sending with an empty title fails on the title field, before any request is made.
        assertEquals("标题不能为空", ((EditText) post.findViewById(R.id.title)).getError().toString());
        ((EditText) post.findViewById(R.id.title)).setText("测试线报");
        ((EditText) post.findViewById(R.id.text)).setText("内容");
        post.findViewById(R.id.setUrl).performClick();
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.setUrl)).setText("www.appsite.example");
        link.findViewById(R.id.positiveButton).performClick();
        assertEquals("内容[url=http://www.appsite.example]www.appsite.example[/url]", ((EditText) post.findViewById(R.id.text)).getText().toString());
        post.findViewById(R.id.sendBtn).performClick();
        settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        // Returning RESULT_OK to the board makes it reload its list, which is how the new thread
        // "测试线报" shows up.
        Shadows.shadowOf(board).receiveResult(started, Activity.RESULT_OK, null);
        settle();
        assertTrue(shown(board).contains("测试线报"));
        // The new thread got id "4", and its first post keeps the link markup unchanged.
        assertTrue(forum().posts("4").get(0).message.contains("[url=http://www.appsite.example]"));
    }

    @Test
    public void picturesArePickedIntoTheTipOffAndBoundToIt() throws Exception {
        buyVip("alice", "alice123");
        login("alice", "alice123");
        ForumDisplayActivity board = board("线报福利");
        board.findViewById(R.id.titleLog).performClick();
        PostForumActivity post = next(board, PostForumActivity.class);
        for (int i = 0; i < 3; i++) {
            post.findViewById(R.id.setImg).performClick();
            // Each press of setImg starts a picker in mode "forum" carrying a "hash" extra; the
            // test performs that picker's upload itself with the same hash.
            Intent pick = Shadows.shadowOf(post).getNextStartedActivity();
            assertEquals("forum", pick.getStringExtra("mode"));
            // The attachment id is the third field of the pipe-separated reply, and it goes back
            // to the post screen as the "aid" result extra.
            String aid = upload("alice", "alice123", pick.getStringExtra("hash")).split("\\|")[2];
            Shadows.shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("aid", aid));
            settle();
        }
        android.support.v7.widget.RecyclerView attach = post.findViewById(R.id.attachRecycler);
        // Laying the screen out makes the RecyclerView create its rows, so getChildAt below has
        // rows to work on.
        shown(post);
        assertEquals(3, attach.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            attach.getChildAt(i).findViewById(R.id.attach).performClick();
        }
        EditText text = post.findViewById(R.id.text);
        // Clicking rows 0, 1 and 2 inserted the tags for aids 3, 2 and 1 in that order, so row 0
        // holds the last upload.
        assertEquals("[attachimg]3[/attachimg][attachimg]2[/attachimg][attachimg]1[/attachimg]", text.getText().toString());
        // deleting a picked picture takes it out of the text too (slip S56)
        attach.getChildAt(0).findViewById(R.id.delete).performClick();
        settle();
        assertEquals("[attachimg]2[/attachimg][attachimg]1[/attachimg]", text.getText().toString());
        ((EditText) post.findViewById(R.id.title)).setText("有图线报");
        post.findViewById(R.id.sendBtn).performClick();
        settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Sending binds the pictures still in use to the new thread 4, and the deleted attachment
        // 3 is no longer in the store.
        assertEquals("4", forum().attachments.get("2").tid);
        assertNull(forum().attachments.get("3"));
        // bob sees both pictures in the thread
        login("bob", "bob123");
        android.widget.TextView body = thread("有图线报").findViewById(R.id.text);
        // Pictures load asynchronously, so the check polls until two ImageSpans have drawables
        // with non-empty bounds; an empty bound counts as not yet loaded.
        waitFor(() -> {
            android.text.Spanned s = (android.text.Spanned) body.getText();
            int shown = 0;
            for (android.text.style.ImageSpan i : s.getSpans(0, s.length(), android.text.style.ImageSpan.class)) {
                shown += i.getDrawable().getBounds().isEmpty() ? 0 : 1;
            }
            return shown == 2;
        });
    }

    @Test
    public void vipMemberRepliesToAReplyOfTheBoard() throws Exception {
        buyVip("alice", "alice123");
        login("alice", "alice123");
        ViewThreadActivity view = thread("新人注册领1元红包");
        tap(view, "回复");
        Intent started = Shadows.shadowOf(view).peekNextStartedActivity();
        // The reply screen is handed the board id "38" as its "fid" extra.
        assertEquals("38", started.getStringExtra("fid"));
        PostForumActivity post = next(view, PostForumActivity.class);
        ((EditText) post.findViewById(R.id.text)).setText("同领到了");
        post.findViewById(R.id.sendBtn).performClick();
        settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The RESULT_OK result makes the thread reload, and that reload shows the new reply next
        // to the earlier ones.
        Shadows.shadowOf(view).receiveResult(started, Activity.RESULT_OK, null);
        settle();
        String text = shown(view);
        assertTrue(text, text.contains("同领到了") && text.contains("板凳"));
    }

    @Test
    public void commentingIsForVipMembers() {
        login("alice", "alice123");
        ViewThreadActivity view = thread("新人注册领1元红包");
        tap(view, "评论");
        PostForumActivity post = next(view, PostForumActivity.class);
        // Commenting opens the post screen with the title "RE: " followed by the thread subject.
        assertTrue(shown(post).contains("RE: 新人注册领1元红包"));
        ((EditText) post.findViewById(R.id.text)).setText("好线报");
        post.findViewById(R.id.sendBtn).performClick();
        settle();
        assertEquals("VIP会员才可发表评论", ShadowToast.getTextOfLatestToast());
        // A member who is not VIP is refused, and thread 1 still holds 2 posts.
        assertEquals(2, forum().posts("1").size());
    }
}
