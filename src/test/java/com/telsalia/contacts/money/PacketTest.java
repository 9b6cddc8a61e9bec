/*
 * Covers red packets: share packets that pay after sharing, a daily packet after a video, and a
 * chain game that pays the players' stakes back out. Setup runs through direct server calls with
 * Client, while bob drives the packet screen; its first fragment holds the task list and its
 * second the share and game list. While the chain game screen is shown it polls every 2 seconds,
 * so the tests pause or destroy the screen. chainPollEndsWithTheScreen then checks that
 * ApiUtils.pending() falls to 0 once the screen is gone.
 */
package com.telsalia.contacts.money;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketActivity;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.activity.ad.RewardVideoActivity;
import com.telsalia.contacts.base.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MON-12, MON-13, MON-14: red packets. */
public class PacketTest extends MoneyTestBase {

    /** alice (10 yuan topped up) sends a share packet of 2 yuan in 2 shares, as the task screen does. */
    private void sharePacket() throws Exception {
        // 10 yuan covers the 2 yuan packet.
        topUp("alice", "alice123", 10);
        new Client("alice", "alice123").call("/plugin.php?id=yz_clock:packet&ac=post",
                "money=2&num=2&mode=share&taskId=0&taskTitle=%E5%88%86%E4%BA%AB&subPost=true");
    }

    @Test
    public void grabSharePacketAfterSharing() throws Exception {
        sharePacket();
        login("bob", "bob123");
        PacketActivity packets = start(PacketActivity.class, null);
        Fragment share = packets.getSupportFragmentManager().getFragments().get(1);
        // Row 0 is alice's share packet.
        clickRow((ListView) share.getView().findViewById(R.id.packetList), 0);
        click(dialog(R.id.btnOpen));
        // The packet is opened only after a share platform is chosen, and the log screen follows.
        click(dialog(R.id.platform1));
        next(packets, PacketLogActivity.class);
        assertEquals("bob", money().packets.get(0).opens.get(0).get("username"));
        // The test checks only that bob received something.
        assertTrue(user("bob").credit("extcredits2") > 0);
    }

    @Test
    public void dailyPacketAfterVideo() {
        login("bob", "bob123");
        PacketActivity packets = start(PacketActivity.class, null);
        Fragment tasks = packets.getSupportFragmentManager().getFragments().get(0);
        clickRow((ListView) tasks.getView().findViewById(R.id.packetList), 0);
        click(dialog(R.id.btnOpen));
        String text = screenText(next(packets, PacketLogActivity.class));
        // 0.25 yuan appears in the log and is credited as 25.
        assertTrue(text, text.contains("0.25") && text.contains("每天完成的任务越多"));
        assertEquals("25", user("bob").extcredits2);
        // gmFund is a double, so it is compared with a tolerance.
        assertEquals(95, money().gmFund, 0.001);
    }

    /** alice and the admin have paid 1 yuan each into the chain game; bob takes the last seat and opens his share. */
    @Test
    public void chainGamePaysOutWhatThePlayersPutIn() throws Exception {
        String[][] players = {{"alice", "alice123"}, {"admin", "admin123"}, {"bob", "bob123"}};
        for (String[] p : players) {
            // Each of the three players gets 1 yuan, which is 100 in extcredits1.
            topUp(p[0], p[1], 1);
        }
        for (int i = 0; i < 2; i++) {
            // alice and the admin join by server calls; bob fills the third seat through the
            // screen.
            new Client(players[i][0], players[i][1]).call("/plugin.php?id=yz_clock:packet&ac=join", "coinType=1&subJoin=true");
        }
        login("bob", "bob123");
        PacketActivity packets = start(PacketActivity.class, null);
        Fragment game = packets.getSupportFragmentManager().getFragments().get(1);
        ListView rows = (ListView) game.getView().findViewById(R.id.packetList);
        clickRow(rows, 0);
        // The first click joins once the dialog is confirmed; the second click on the same row
        // opens bob's share.
        click(dialog(R.id.positive));
        clickRow(rows, 0);
        click(dialog(R.id.btnOpen));
        String text = screenText(next(packets, PacketLogActivity.class));
        // The pause keeps the screen's poll from running while the loop below makes its own calls.
        game.onPause(); // stops the 2-second poll of a player
        assertTrue(text, text.contains("领取1/3个"));
        double paid = 0;
        for (String[] p : players) {
            // Each player opens packet 1, and their extcredits2 is added to the total.
            new Client(p[0], p[1]).call("/plugin.php?id=yz_clock:packet&ac=open", "pid=1&subOpen=true");
            paid += user(p[0]).credit("extcredits2");
            // The whole 1 yuan stake has left each balance.
            assertEquals("0", user(p[0]).extcredits1);
        }
        // Three stakes of 100 go in, and 300 comes out in total.
        assertEquals(300, paid, 0.001);
    }

    /** bob has joined the chain game; the screen's 2-second poll stops for good once the screen is gone. */
    @Test
    public void chainPollEndsWithTheScreen() throws Exception {
        topUp("bob", "bob123", 1);
        login("bob", "bob123");
        // The screen is built by hand instead of with start, so the test can pause, stop and
        // destroy it itself.
        ActivityController<PacketActivity> screen = Robolectric.buildActivity(PacketActivity.class).setup();
        settle();
        ListView rows = (ListView) screen.get().getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.packetList);
        clickRow(rows, 0);
        click(dialog(R.id.positive));
        // Joining starts the poll, and the test waits until a request is in flight.
        waitFor(() -> ApiUtils.pending() > 0);
        // One poll answer arrives while the screen is paused, and another after it is destroyed.
        screen.pause(); // a poll's answer arrives while paused
        settle();
        waitFor(() -> ApiUtils.pending() > 0);
        screen.stop().destroy(); // and another after the screen is gone
        settle();
        // 2.5 seconds is longer than the 2-second poll interval, so a poll that was still running
        // would have started a new request by now.
        Thread.sleep(2500);
        assertEquals(0, ApiUtils.pending());
    }

    @Test
    public void packetLogShowsWhoClaimed() throws Exception {
        sharePacket();
        // bob opens the packet by a server call, so the log screen is checked without bob logged
        // in to the app.
        new Client("bob", "bob123").call("/plugin.php?id=yz_clock:packet&ac=open", "pid=1&subOpen=true");
        PacketLogActivity log = start(PacketLogActivity.class, new Intent().putExtra("pid", "1"));
        String text = screenText(log);
        // One of the two shares is taken, and bob took it.
        assertTrue(text, text.contains("领取1/2个") && text.contains("bob"));
    }

    @Test
    public void openPacketAfterRewardVideo() throws Exception {
        sharePacket();
        login("bob", "bob123");
        // In packet mode the video screen opens packet 1, named by pid, and moves on to the log.
        RewardVideoActivity video = start(RewardVideoActivity.class,
                new Intent().putExtra("mode", "packet").putExtra("pid", "1"));
        next(video, PacketLogActivity.class);
        assertEquals("bob", money().packets.get(0).opens.get(0).get("username"));
    }
}
