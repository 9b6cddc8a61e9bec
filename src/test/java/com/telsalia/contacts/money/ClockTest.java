/*
 * Covers the early-rise clock-in: a member pays to join, and on the next morning the same button
 * checks in, which sets the entry's status to "1". The server's clock is moved through
 * money().offset, computed so that the current time plus the offset falls at 07:00 on the entry's
 * day.
 */
package com.telsalia.contacts.money;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.ClockActivity;
import com.telsalia.contacts.activity.ClockLogsActivity;

import org.junit.Test;

import stubs.server.MoneyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MON-9, MON-10: the early-rise clock-in. */
public class ClockTest extends MoneyTestBase {

    @Test
    public void joinWhenPaidThenCheckInNextMorning() throws Exception {
        login("alice", "alice123");
        ClockActivity clock = start(ClockActivity.class, null);
        click(clock, R.id.clockBtn);
        click(dialog(R.id.positive));
        // Without funds, joining sends alice to the assets screen; after the top-up the latest
        // dialog is confirmed again.
        next(clock, AssetsActivity.class);
        topUp("alice", "alice123", 5);
        click(dialog(R.id.positive));
        MoneyApi.Clock entry = money().clocks.get(0);
        // Joining took 100 of the 500 just topped up.
        assertEquals("400", user("alice").extcredits1);
        long now = money().now();
        // The offset is the gap between 07:00 on the entry's day and the current server time, so
        // the calls that follow see that morning.
        money().offset = MoneyApi.dayAt(entry.day, "07:00") - now;
        clock = start(ClockActivity.class, null);
        click(clock, R.id.clockBtn);
        assertEquals("1", entry.status);
        assertTrue(screenText(clock).contains("今日打卡成功"));
    }

    @Test
    public void recordListsMyEntry() throws Exception {
        topUp("alice", "alice123", 5);
        new Client("alice", "alice123").call("/plugin.php?id=yz_api:clock&ac=join", "doubleClock=1&coinType=1&subPay=true");
        login("alice", "alice123");
        ClockActivity clock = start(ClockActivity.class, null);
        click(clock, R.id.clockLogs);
        ClockLogsActivity logs = next(clock, ClockLogsActivity.class);
        String text = screenText(logs);
        // The entry made with doubleClock=1 shows 2 yuan paid in the record.
        assertTrue(text, text.contains("支付成功") && text.contains("投入(元)\n2"));
    }
}
