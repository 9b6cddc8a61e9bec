/*
 * Exercises the chat hall list screen in three forms: conversations with unread counts, the
 * blacklist mode opened from a chat, and the warning list in "msg" mode, which only the admin sees
 * filled. page reads the list inside one pager fragment. Each test prepares server state through
 * nimAs or a login before opening the screen, so the list loads that state.
 */
package com.telsalia.contacts.chat;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.chat.ChatActivity;
import com.telsalia.contacts.activity.chat.ChatListActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatHallTest extends ChatTestBase {

    private static ListView page(ChatListActivity hall, int index) {
        // Fragments are taken by index from the support manager, so index 0 is the one added
        // first, and its view must already exist.
        return hall.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.chatList);
    }

    /** CHAT-1: 我的 > 消息大厅 logs in to chat and lists a conversation with its unread count; 清 空 clears it. */
    @Test
    public void hallListsConversationAndClearsUnread() throws Exception {
        // User 3 sends the message before alice logs in, so it waits as one unread message when
        // the hall loads.
        nimAs("3", "send", "sessionType", "p2p", "to", "yz2", "type", "text", "content", "在吗");
        login("alice", "alice123");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tabUser).performClick();
        // The user tab is opened and settled first, because the message box is on that page.
        settle();
        main.findViewById(R.id.msgBox).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChatListActivity hall = next(main, ChatListActivity.class);
        waitForText(hall, "在吗");
        TextView count = row(page(hall, 0), 0).findViewById(R.id.count);
        assertEquals("1", count.getText().toString());
        // The menu button clears the unread counts here; the badge is expected to be hidden (GONE)
        // rather than to show 0.
        clickMenu(hall);
        waitFor(() -> {
            View first = row(page(hall, 0), 0);
            return first != null && first.findViewById(R.id.count) != null && first.findViewById(R.id.count).getVisibility() == View.GONE;
        });
        clickRow(page(hall, 0), 0);
        ChatActivity chat = next(hall, ChatActivity.class);
        waitForText(chat, "在吗");
    }

    /** CHAT-3: from a chat, 拉 黑 opens the blacklist row; confirming blocks the user, whose messages are then refused. */
    @Test
    public void blockUserFromChat() throws Exception {
        chatLogin("alice", "alice123");
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("sessionId", "yz3"));
        clickMenu(chat);
        ChatListActivity black = next(chat, ChatListActivity.class);
        waitForText(black, "拉入黑名单");
        clickRow((ListView) black.findViewById(R.id.chatList), 0);
        confirm();
        waitForText(black, "移出黑名单");
        // After the block, user 3 sending to yz2 gets code 7101 instead of a success.
        assertEquals(7101, nimAs("3", "send", "sessionType", "p2p", "to", "yz2", "type", "text", "content", "hi").getInt("code"));
    }

    /** CHAT-9: the admin's warning list; opening a row's ledger marks it read. */
    @Test
    public void adminReadsWarningsAndOpensLedger() throws Exception {
        login("admin", "admin123");
        // Built through a controller rather than start() so the test can later pause and resume
        // the same activity.
        ActivityController<ChatListActivity> c = Robolectric.buildActivity(ChatListActivity.class,
                new Intent(app(), ChatListActivity.class).putExtra("mode", "msg")).setup();
        ChatListActivity warnings = c.get();
        waitForText(warnings, "多次提现");
        ListView list = warnings.findViewById(R.id.chatList);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.count).getVisibility());
        clickRow(list, 0);
        Intent ledger = shadowOf(warnings).getNextStartedActivity();
        assertEquals(CreditActivity.class.getName(), ledger.getComponent().getClassName());
        // The ledger opens for uid 3, the user in the first warning.
        assertEquals("3", ledger.getStringExtra("uid"));
        // Pausing and resuming makes the screen reload, after which the row's unread badge is
        // expected to be hidden.
        c.pause().resume();
        waitFor(() -> row(list, 0).findViewById(R.id.count).getVisibility() == View.GONE);
    }

    /** Warnings go to the admin only: another member's list is empty. */
    @Test
    public void memberHasNoWarnings() throws Exception {
        login("alice", "alice123");
        ChatListActivity warnings = start(ChatListActivity.class, new Intent().putExtra("mode", "msg"));
        // The heading still renders, but no row text containing UID appears.
        assertTrue(screenText(warnings).contains("警 告"));
        assertTrue(!screenText(warnings).contains("UID"));
    }
}
