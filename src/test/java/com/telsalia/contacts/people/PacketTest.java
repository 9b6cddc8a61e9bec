/*
 * Drives the red-packet screen as bob (uid 3), reading the stub server's user records to check
 * each outcome. It links an inviter's code and claims a share packet into the balance. It also
 * checks the server's rules: an unfinished step pays nothing, a packet pays once, and a user's own
 * code is refused.
 */
package com.telsalia.contacts.people;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserPacketActivity;

import org.junit.Test;

import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PacketTest extends PeopleTestBase {

    /** PEO-3: link an invite code, then share and claim the share packet into the balance. */
    @Test
    public void linksCodeAndClaimsSharePacket() {
        login("bob", "bob123");
        UserPacketActivity packet = start(UserPacketActivity.class, null);
        ((EditText) packet.findViewById(R.id.code)).setText("000002");
        // Code 000002 names uid 2, which the fromUid assertion below confirms.
        click(packet, R.id.btnMaster);
        User bob = server.state.users.get("3");
        assertEquals("2", bob.fromUid);
        assertFalse(packet.findViewById(R.id.code).isEnabled());
        ViewPager pager = packet.findViewById(R.id.packetPager);
        click(child(pager, "完成 1次分享").findViewById(R.id.open));
        click(dialogView(R.id.platform2));
        // The share packet adds 50 to extcredits2, the balance the screen then reports as paid
        // out.
        assertEquals("50", bob.extcredits2);
        assertTrue(screenText(packet).contains("已发放到余额"));
    }

    /** A step not yet done pays nothing, and a packet is paid once. */
    @Test
    public void paysOnlyDoneStepsOnce() {
        login("bob", "bob123");
        UserPacketActivity packet = start(UserPacketActivity.class, null);
        ViewPager pager = packet.findViewById(R.id.packetPager);
        click(child(pager, "完成 1次浏览").findViewById(R.id.open));
        assertEquals("请先完成这一步", toast());
        // Posts straight to the flag endpoint, as a finished share step would, so that a second
        // identical post can show the one-time rule. The balance stays at 50 after both posts.
        assertTrue(post("http://m.packet-app.example/plugin.php?id=yz_user:index&ac=flag&mobile=2", java.util.Collections.singletonMap("m", "share")).contains("success"));
        assertTrue(post("http://m.packet-app.example/plugin.php?id=yz_user:index&ac=flag&mobile=2", java.util.Collections.singletonMap("m", "share")).contains("该红包已领取"));
        assertEquals("50", server.state.users.get("3").extcredits2);
    }

    /** An invite code must name another member: my own code is refused. */
    @Test
    public void refusesOwnCode() {
        login("bob", "bob123");
        UserPacketActivity packet = start(UserPacketActivity.class, null);
        ((EditText) packet.findViewById(R.id.code)).setText("000003");
        // 000003 is bob's own code, so the link must fail, leaving fromUid at "0" and the field
        // still editable.
        click(packet, R.id.btnMaster);
        assertEquals("邀请码无效", toast());
        assertEquals("0", server.state.users.get("3").fromUid);
        assertTrue(packet.findViewById(R.id.code).isEnabled());
    }
}
