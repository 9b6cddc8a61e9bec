/*
 * Checks the wallet against the stub money server. A coin top-up shows on the assets screen as
 * two-decimal amounts. A recharge started from assets records an order but leaves the user's coins
 * untouched.
 */
package com.telsalia.contacts.money;

import android.widget.EditText;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.bank.BankRechargeActivity;

import org.junit.Test;

import stubs.server.MoneyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MON-1, MON-2: balances and recharge. */
public class WalletTest extends MoneyTestBase {

    @Test
    public void assetsShowBalances() throws Exception {
        topUp("alice", "alice123", 5);
        login("alice", "alice123");
        // Reaches assets as a user does, through the user tab's assets entry, rather than starting
        // the activity directly.
        AssetsActivity assets = next(mainTab(R.id.tabUser, R.id.assets), AssetsActivity.class);
        String text = screenText(assets);
        assertTrue(text, text.contains("金币（元）\n5.00"));
        assertTrue(text, text.contains("余额（元）\n0.00"));
    }

    @Test
    public void rechargeByAlipayStaysUnpaid() throws Exception {
        login("alice", "alice123");
        AssetsActivity assets = start(AssetsActivity.class, null);
        click(assets, R.id.rechargeBtn);
        BankRechargeActivity recharge = next(assets, BankRechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.rechargeAmount)).setText("10");
        click(recharge, R.id.rechargeBtn);
        // Polls until the cancel toast appears, so the order list is read only after the app's
        // request has finished.
        waitFor(() -> "用户中途取消".equals(toast()));
        MoneyApi.Recharge order = money().recharges.get(0);
        assertEquals("10", order.money);
        // Status "1" together with coins still at "0" is what this test treats as a recorded but
        // unpaid order.
        assertEquals("1", order.status);
        assertEquals("0", user("alice").extcredits1);
    }
}
