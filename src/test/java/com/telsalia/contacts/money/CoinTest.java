/*
 * Covers the diamond market, where a buy order holds 金币 until it is filled or cancelled, and a
 * sale is matched against a standing buy order. Orders are read back from money().trades, where
 * endtime "1" marks an order that is still open.
 */
package com.telsalia.contacts.money;

import android.widget.EditText;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.CoinActivity;

import org.junit.Test;

import stubs.server.MoneyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MON-8: the diamond market. */
public class CoinTest extends MoneyTestBase {

    @Test
    public void buyOrderHoldsCoinUntilCancelled() throws Exception {
        topUp("alice", "alice123", 10);
        login("alice", "alice123");
        CoinActivity coin = start(CoinActivity.class, null);
        click(find(coin, R.id.titleBuy));
        ((EditText) find(coin, R.id.coinPrice)).setText("1");
        ((EditText) find(coin, R.id.coinNum)).setText("20000");
        click(find(coin, R.id.coinBtn));
        MoneyApi.Trade order = money().trades.get(0);
        // The order is open: endtime is "1", and 200 of the 1000 are held for 20000 diamonds at
        // price 1.
        assertEquals("1", order.endtime);
        assertEquals("800", user("alice").extcredits1);
        assertTrue(screenText(coin).contains("买（1）"));
        clickRow((ListView) coin.findViewById(R.id.coinList), 1);
        click(dialog(R.id.positiveButton));
        // Cancelling replaces the "1" with a longer value and gives back the 200 held.
        assertTrue(order.endtime.length() > 1);
        assertEquals("1000", user("alice").extcredits1);
    }

    @Test
    public void saleMeetsBuyOrder() throws Exception {
        topUp("alice", "alice123", 10);
        new Client("alice", "alice123").call("/plugin.php?id=yz_coin:index&ac=buy", "price=2&num=10000");
        Client bob = new Client("bob", "bob123");
        // bob starts mining, and the 5-hour offset lets him collect diamonds before he sells 100
        // of them.
        bob.call("/plugin.php?id=yz_miner:index&ac=log", "");
        money().offset = 5 * 3600;
        bob.call("/plugin.php?id=yz_miner:index&ac=get", "subGet=true");
        String reply = bob.call("/plugin.php?id=yz_coin:index&ac=sale", "price=1.5&num=100");
        assertTrue(reply, reply.contains("success"));
        // The sale fills at the buy order's price of 2, not bob's 1.5: alice receives the 100
        // diamonds and bob gets 2 in extcredits1.
        assertEquals("100", user("alice").extcredits3);
        assertEquals("2", user("bob").extcredits1);
    }
}
