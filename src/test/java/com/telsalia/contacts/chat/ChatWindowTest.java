/*
 * Drives the one-to-one chat screen as alice talking with bob (account yz3) and checks what
 * arrives through bob's history from nimAs. The long test sends text, an image, a task card and a
 * voice message in turn, feeding each picker's result back with receiveResult. It then logs in as
 * bob in the same run and plays the received voice. The other tests cover the admin panel, the
 * blank-message check and the block check made when the chat opens.
 */
package com.telsalia.contacts.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.SelectImageActivity;
import com.telsalia.contacts.activity.TaskCloseActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.chat.ChatActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatWindowTest extends ChatTestBase {

    private ChatActivity chatWithBob() throws Exception {
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("sessionId", "yz3").putExtra("nickName", "鲍勃"));
        settle();
        return chat;
    }

    /** bob's view of his conversation with alice, newest first. */
    private JSONArray bobsHistory() throws Exception {
        // The before time is a minute ahead so messages just sent fall inside the window; at most
        // 10 are returned.
        return nimAs("3", "history", "sessionType", "p2p", "session", "yz2",
                "before", String.valueOf(System.currentTimeMillis() + 60000), "limit", "10").getJSONArray("msgs");
    }

    /** CHAT-2: text, an image, a task card and a voice message reach the other side; the voice plays there. */
    @Test
    public void chatSendsTextImageAndTaskCard() throws Exception {
        chatLogin("alice", "alice123");
        ChatActivity chat = chatWithBob();
        ((EditText) chat.findViewById(R.id.imEdit)).setText("你好");
        chat.findViewById(R.id.sendBtn).performClick();
        // Waits until bob's history holds exactly one message and that message is the text sent.
        waitFor(() -> bobsHistory().length() == 1 && bobsHistory().getJSONObject(0).getString("content").equals("你好"));

        chat.findViewById(R.id.selectImage).performClick();
        // getNextStartedActivity consumes the picker intent, which is then passed back together
        // with the result.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        File image = new File(chat.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Any bytes do here, because the check only looks for a message of type image.
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageUrl", "file://" + image.getPath()));
        // Index 0 is the newest message, so the count together with the type shows the image
        // arrived after the text.
        waitFor(() -> bobsHistory().length() == 2 && bobsHistory().getJSONObject(0).getString("type").equals("image"));

        chat.findViewById(R.id.sendTask).performClick();
        Intent select = shadowOf(chat).getNextStartedActivity();
        assertEquals(ManageTaskActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("selectTask", select.getStringExtra("mode"));
        // The card is built from the tid, title and icon extras; the tid ends up in the message's
        // ext.
        shadowOf(chat).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("tid", "7").putExtra("title", "下载注册").putExtra("icon", "a.png"));
        waitFor(() -> bobsHistory().length() == 3);
        assertEquals("7", bobsHistory().getJSONObject(0).getJSONObject("ext").getString("tid"));
        waitForText(chat, "任务ID: 7");

        // Both permissions are granted before switching to voice input, so recording can start
        // without a prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.imChange).performClick();
        View record = chat.findViewById(R.id.imRecord);
        // A touch down followed by a long click starts recording, and the matching touch up sends
        // it.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        record.performLongClick();
        // the microphone's part: Robolectric's recorder writes no file
        java.lang.reflect.Field recordFile = ChatActivity.class.getDeclaredField("recordFile");
        // recordFile is private, so it is read by reflection to learn the path the recorder chose.
        recordFile.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((File) recordFile.get(chat))) {
            out.write(new byte[]{4, 5, 6});
        }
        // Lifting the finger after the file has content sends it as an audio message.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> bobsHistory().length() == 4 && bobsHistory().getJSONObject(0).getString("type").equals("audio"));

        // bob's client fetches the voice (under the name alice's recorder gave it) and plays it
        File voice = new File(app().getCacheDir(), "nim_2_" + ((File) recordFile.get(chat)).getName());
        // Registering a 60000 ms duration for that path lets Robolectric's MediaPlayer prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the screen creates, so its state can be checked after the click.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        // Switches the chat login to bob within the same test; alice's messages stay on the
        // server.
        chatLogin("bob", "bob123");
        ListView list = start(ChatActivity.class, new Intent().putExtra("sessionId", "yz2")).findViewById(R.id.msgList);
        waitFor(() -> list.getCount() == 4);
        // The downloaded file must hold exactly the bytes written as the recording.
        assertArrayEquals(new byte[]{4, 5, 6}, java.nio.file.Files.readAllBytes(voice.toPath()));
        // Row 3, the last of four, is the voice message, and clicking its box plays it.
        row(list, 3).findViewById(R.id.msgBox).performClick();
        assertTrue(player[0].isPlaying());
    }

    /** CHAT-10: the admin panel pre-fills the task id from the last message and opens the admin screens. */
    @Test
    public void adminPanel() throws Exception {
        chatLogin("admin", "admin123");
        // User 3 sends 1024 to the admin account yz1, and the panel is expected to copy that last
        // message into the task id field.
        nimAs("3", "send", "sessionType", "p2p", "to", "yz1", "type", "text", "content", "1024");
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("sessionId", "yz3"));
        waitFor(() -> ((EditText) chat.findViewById(R.id.taskID)).getText().toString().equals("1024"));
        chat.findViewById(R.id.btnTask).performClick();
        assertEquals("1024", next(chat, TaskCloseActivity.class).getIntent().getStringExtra("taskID"));
        ((EditText) chat.findViewById(R.id.userID)).setText("3");
        chat.findViewById(R.id.btnUser).performClick();
        assertEquals("3", next(chat, UserShopActivity.class).getIntent().getStringExtra("uid"));
        chat.findViewById(R.id.adminCenter).performClick();
        // Row 0 of the reason list is expected to fill the input with text starting with "推荐置顶".
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.reasonList), 0);
        assertTrue(((EditText) chat.findViewById(R.id.imEdit)).getText().toString().startsWith("推荐置顶"));
    }

    /** A member has no admin panel, and a blank message is not sent. */
    @Test
    public void memberCannotSendBlank() throws Exception {
        chatLogin("alice", "alice123");
        ChatActivity chat = chatWithBob();
        // findViewById returns null because a member's screen has no admin panel views.
        assertEquals(null, chat.findViewById(R.id.taskID));
        ((EditText) chat.findViewById(R.id.imEdit)).setText("   ");
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals("消息内容不能为空", toast());
    }

    /** Someone who blocked you cannot be messaged: the server's allow check turns the chat off. */
    @Test
    public void blockedByOtherSideDisablesChat() throws Exception {
        login("bob", "bob123");
        // bob blacklists yz2, alice's account, through the app form before alice opens the chat.
        post("http://m.portal.example/plugin.php?id=yz_base:apiim&ac=black&mobile=2", "blackUid", "yz2", "value", "1");
        chatLogin("alice", "alice123");
        ChatActivity chat = chatWithBob();
        // The block is reported as soon as the screen opens, before anything is sent.
        assertEquals("对方已将你拉入黑名单", toast());
        ((EditText) chat.findViewById(R.id.imEdit)).setText("你好");
        chat.findViewById(R.id.sendBtn).performClick();
        // A send after that is refused with a different toast, because the chat has been turned
        // off.
        assertEquals("已没有任务往来，不能进行聊天！", toast());
    }
}
