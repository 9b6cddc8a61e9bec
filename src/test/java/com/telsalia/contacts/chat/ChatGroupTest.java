/*
 * Runs group chat scenarios end to end against the stub server inherited from ChatTestBase. The
 * app's screens act for the logged-in user, while nimAs plays other members' clients by user id;
 * alice's checks read uid 2 and bob's read uid 3. Each test logs in, prepares server state through
 * post or nimAs, opens an activity and clicks its views. It then waits for a toast, a dialog or
 * screen text before checking the server state.
 */
package com.telsalia.contacts.chat;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.activity.PostForumActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.chat.ChatActivity;
import com.telsalia.contacts.activity.chat.ChatListActivity;
import com.telsalia.contacts.activity.chat.ChatSettingActivity;
import com.telsalia.contacts.activity.chat.ChatSystemActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.MoneyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatGroupTest extends ChatTestBase {
    /**
     * The form endpoint that the create call in aliceGroupWithBobApplying posts to as the
     * logged-in user.
     */
    private static final String GROUP = "http://m.board.example/plugin.php?id=yz_base:apiim&ac=group&mobile=2";

    /** alice's group, made with the call 创建群 sends; its id is the first after the official "1000". */
    private String aliceGroupWithBobApplying() throws Exception {
        chatLogin("alice", "alice123");
        assertTrue(post(GROUP, "m", "create", "tname", "爱丽丝的群", "intro", "交流").contains("success"));
        // User 3 applies to the new group, and the assertion pins the reply code the stub gives
        // for that apply, so later steps start from a known pending request.
        assertEquals(808, nimAs("3", "team/apply", "tid", "1001", "postscript", "申请加入").getInt("code"));
        // The id is fixed rather than read from the create reply. It holds only while the stub
        // numbers new groups from 1001 and no other group was made earlier in the test.
        return "1001";
    }

    private ChatActivity teamChat(String tid) {
        // sessionType "team" opens the group conversation instead of a one-to-one chat.
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("sessionId", tid).putExtra("sessionType", "team"));
        settle();
        return chat;
    }

    private boolean bobIsMember(String tid) throws Exception {
        // Asks the server, as user 3, for the group and reads team.myTeam to learn whether that
        // user belongs to it.
        return nimAs("3", "team/get", "tid", tid).getJSONObject("team").getBoolean("myTeam");
    }

    /** Money the app's own way: alice's Alipay recharge order (left unpaid), then the admin's manual top-up (人工补单). */
    private void topUpAlice(String yuan) throws Exception {
        login("alice", "alice123");
        post("http://m.app.example/plugin.php?id=yz_base:alirecharge&ac=pre&mobile=2", "money", yuan);
        // The list is read right after the pre call, so its last entry is the order just created.
        List<MoneyApi.Recharge> orders = server.state.part(MoneyApi.Money.class).recharges;
        // The session is left logged in as admin, so callers must log alice in again afterwards.
        login("admin", "admin123");
        post("http://m.app.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2", "orderID", orders.get(orders.size() - 1).id);
    }

    private void sendPacket(ChatActivity chat, String money, String num) {
        chat.findViewById(R.id.imMore).performClick();
        chat.findViewById(R.id.sendPacket).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.packageMoney)).setText(money);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.packageNum)).setText(num);
        // Each field is looked up on the latest dialog, so nothing else may open a dialog between
        // these clicks.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /** CHAT-4: a member talks in the group, sends a red packet paid from the balance and opens it. */
    @Test
    public void groupChatAndRedPacket() throws Exception {
        // The top-up runs before the chat login because topUpAlice leaves the session as admin.
        topUpAlice("10");
        chatLogin("alice", "alice123");
        // User 2, alice's account, joins the official group 1000 through its own client before the
        // chat screen opens.
        nimAs("2", "team/apply", "tid", "1000", "postscript", "");
        ChatActivity chat = teamChat("1000");
        ((EditText) chat.findViewById(R.id.imEdit)).setText("大家好");
        chat.findViewById(R.id.sendBtn).performClick();
        // Polls the group history as user 1 with a before time a minute ahead, so the message just
        // sent falls inside the window; index 0 is read as the newest.
        waitFor(() -> nimAs("1", "history", "sessionType", "team", "session", "1000", "before", String.valueOf(System.currentTimeMillis() + 60000), "limit", "5")
                .getJSONArray("msgs").getJSONObject(0).getString("content").equals("大家好"));
        // 10 split into 2 packets, the whole amount topped up.
        sendPacket(chat, "10", "2");
        waitFor(() -> "发布成功！".equals(toast()));
        // Paying 10 is expected to leave extcredits1 at 0, while opening the packet later raises
        // extcredits2.
        assertEquals("0", server.state.users.get("2").extcredits1);
        waitForText(chat, "恭喜发财");
        ListView messages = chat.findViewById(R.id.msgList);
        // The packet is expected as the last row of the message list.
        row(messages, messages.getAdapter().getCount() - 1).findViewById(R.id.msgBox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        // Opening is asynchronous; the wait ends once the log screen has been started.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(PacketLogActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.state.users.get("2").credit("extcredits2") > 0);
    }

    /** A red packet is refused while the balance is empty. */
    @Test
    public void packetNeedsBalance() throws Exception {
        // There is no top-up here, so the balance starts empty.
        chatLogin("alice", "alice123");
        nimAs("2", "team/apply", "tid", "1000", "postscript", "");
        sendPacket(teamChat("1000"), "10", "2");
        // toast() stays null until the reply arrives, hence the null check before startsWith.
        waitFor(() -> toast() != null && toast().startsWith("余额不足"));
        // extcredits2 is still 0, so the refused packet moved nothing.
        assertEquals("0", server.state.users.get("2").extcredits2);
    }

    /** The packet dialog checks its fields before anything is sent. */
    @Test
    public void packetDialogChecksFields() throws Exception {
        chatLogin("alice", "alice123");
        ChatActivity chat = teamChat("1000");
        // There is no join and no top-up here: the field checks are expected to stop the send
        // before the server is asked.
        chat.findViewById(R.id.sendPacket).performClick();
        EditText num = ShadowDialog.getLatestDialog().findViewById(R.id.packageNum);
        // 101 is one over the limit of 100 named in the expected error, and the money field is
        // left empty, so a single click raises both errors.
        num.setText("101");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("红包金额不能为空", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.packageMoney)).getError().toString());
        assertEquals("红包数量最多100个", num.getError().toString());
    }

    /** A member cannot talk while the owner has muted the group. */
    @Test
    public void mutedGroupRefusesMembers() throws Exception {
        chatLogin("alice", "alice123");
        nimAs("2", "team/apply", "tid", "1000", "postscript", "");
        // Mutes the group as user 1 before the chat opens, so the screen starts on a muted group.
        nimAs("1", "team/update", "tid", "1000", "AllMute", "All");
        ChatActivity chat = teamChat("1000");
        ((EditText) chat.findViewById(R.id.imEdit)).setText("有人吗");
        chat.findViewById(R.id.sendBtn).performClick();
        // The refusal appears as a dialog, not a toast, so its text is read through dialogText.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("全体禁言"));
    }

    /** CHAT-5: 我的群聊 > 建 群 creates a group that the page then lists; its settings edit the name. */
    @Test
    public void createGroupFromHall() throws Exception {
        chatLogin("alice", "alice123");
        ChatListActivity hall = start(ChatListActivity.class, null);
        ((ViewPager) hall.findViewById(R.id.chatListPager)).setCurrentItem(1);
        clickMenu(hall);
        // The intent is kept so the form's result can be handed back to the hall; peeking leaves
        // it in place for next().
        Intent create = shadowOf(hall).peekNextStartedActivityForResult().intent;
        assertEquals("group", create.getStringExtra("mode"));
        PostForumActivity form = next(hall, PostForumActivity.class);
        ((EditText) form.findViewById(R.id.title)).setText("新群");
        ((EditText) form.findViewById(R.id.text)).setText("群介绍");
        form.findViewById(R.id.sendBtn).performClick();
        waitFor(form::isFinishing);
        // The hall refreshes only once the form's result is delivered to it through receiveResult.
        shadowOf(hall).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitForText(hall, "新群");

        // 1001 is the group just created, the first id after the official 1000.
        ChatSettingActivity setting = start(ChatSettingActivity.class, new Intent().putExtra("teamID", "1001"));
        setting.findViewById(R.id.introBox).performClick();
        Intent edit = shadowOf(setting).peekNextStartedActivityForResult().intent;
        PostForumActivity editForm = next(setting, PostForumActivity.class);
        ((EditText) editForm.findViewById(R.id.title)).setText("改名的群");
        editForm.findViewById(R.id.sendBtn).performClick();
        waitFor(editForm::isFinishing);
        shadowOf(setting).receiveResult(edit, shadowOf(editForm).getResultCode(), shadowOf(editForm).getResultIntent());
        waitForText(setting, "改名的群");
    }

    /** CHAT-6 (member): apply to the official group, then quit it. */
    @Test
    public void memberAppliesThenQuits() throws Exception {
        chatLogin("alice", "alice123");
        ChatSettingActivity setting = start(ChatSettingActivity.class, new Intent().putExtra("teamID", "1000"));
        waitForText(setting, "申请加群");
        setting.findViewById(R.id.groupAction).performClick();
        waitFor(() -> "申请已发出！".equals(toast()));
        // A second screen is opened so the label is read fresh. The test expects the official
        // group to accept the application at once, so the label now offers quitting.
        ChatSettingActivity again = start(ChatSettingActivity.class, new Intent().putExtra("teamID", "1000"));
        waitForText(again, "退出群聊");
        again.findViewById(R.id.groupAction).performClick();
        waitFor(again::isFinishing);
        assertEquals("退群成功！", toast());
    }

    /** CHAT-6 (owner): mute everyone, then dismiss the group. */
    @Test
    public void ownerMutesAndDismisses() throws Exception {
        String tid = aliceGroupWithBobApplying();
        ChatSettingActivity setting = start(ChatSettingActivity.class, new Intent().putExtra("teamID", tid));
        // Only the owner sees the dismiss label. The mute switch is used first, then the same
        // action button dismisses the group.
        waitForText(setting, "解散群聊");
        setting.findViewById(R.id.muteSwitch).performClick();
        waitFor(() -> "已开启全体禁言！".equals(toast()));
        setting.findViewById(R.id.groupAction).performClick();
        // Dismissing asks for confirmation before it is sent.
        confirm();
        waitFor(setting::isFinishing);
        assertEquals("群聊已解散", toast());
        // Asking for the dismissed group as user 3 now yields code 803 instead of the team.
        assertEquals(803, nimAs("3", "team/get", "tid", tid).getInt("code"));
    }

    /** CHAT-8: the owner passes a join request from 系统通知. */
    @Test
    public void ownerPassesJoinRequest() throws Exception {
        String tid = aliceGroupWithBobApplying();
        // The intent carries a system-message count of 1, matching the single application made in
        // setup.
        ChatListActivity hall = start(ChatListActivity.class, new Intent().putExtra("sysMsgCount", "1"));
        // The system notices box lives in the view of the first fragment the hall added.
        hall.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.systemBox).performClick();
        ChatSystemActivity notices = next(hall, ChatSystemActivity.class);
        waitForText(notices, "同 意");
        // Row 0 is user 3's request, the only one pending.
        row((ListView) notices.findViewById(R.id.list), 0).findViewById(R.id.actionBox).performClick();
        waitForText(notices, "已通过");
        assertTrue(bobIsMember(tid));
    }

    /** CHAT-7: the owner's member list: the shop screen makes bob a manager; another member is kicked. */
    @Test
    public void ownerManagesMembers() throws Exception {
        String tid = aliceGroupWithBobApplying();
        // User 1 applies as well. User 2, the owner, then passes yz3 and yz1, which gives the 3
        // members the next wait expects.
        nimAs("1", "team/apply", "tid", tid, "postscript", "");
        nimAs("2", "team/pass", "tid", tid, "account", "yz3");
        nimAs("2", "team/pass", "tid", tid, "account", "yz1");
        ChatSettingActivity setting = start(ChatSettingActivity.class, new Intent().putExtra("teamID", tid));
        waitForText(setting, "共3人");
        setting.findViewById(R.id.memberCountBox).performClick();
        ChatSystemActivity members = next(setting, ChatSystemActivity.class);
        waitForText(members, "UID: 1");
        ListView list = members.findViewById(R.id.list);
        // Row 1 is expected to be a member who is not a manager: the started intent's manager
        // extra reads "not" followed by the group id.
        clickRow(list, 1);
        Intent open = shadowOf(members).peekNextStartedActivityForResult().intent;
        assertEquals("not" + tid, open.getStringExtra("manager"));
        UserShopActivity shop = next(members, UserShopActivity.class);
        shop.findViewById(R.id.btnManager).performClick();
        waitFor(shop::isFinishing);
        // The shop screen's result is handed back with no data; only its result code reaches the
        // member list.
        shadowOf(members).receiveResult(open, shadowOf(shop).getResultCode(), null);
        waitForText(members, "管理员");
        // Row 2 is taken to be user 1, whose membership the last assertion checks as gone.
        row(list, 2).findViewById(R.id.actionBox).performClick();
        confirm();
        waitFor(() -> "已踢出该成员".equals(toast()));
        assertFalse(nimAs("1", "team/get", "tid", tid).getJSONObject("team").getBoolean("myTeam"));
    }
}
