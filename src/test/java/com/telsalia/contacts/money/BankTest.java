/*
 * Walks a withdrawal from request to receipt, using the stub server's state: a member with a
 * funded balance and a bound Alipay account asks for a payout, the admin passes it, and the member
 * confirms it. boundAlice and withdrawal build that state through direct server calls, while each
 * test drives the screens and then reads the order list from money(). The order's status string is
 * "2" after the admin's pass and "3" after the member's confirmation, so the steps must run in
 * that order.
 */
package com.telsalia.contacts.money;

import android.widget.EditText;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.bank.BankActivity;
import com.telsalia.contacts.activity.bank.BankExtractActivity;
import com.telsalia.contacts.activity.bank.BankResultActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;

import org.junit.Test;

import stubs.server.MoneyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MON-3, MON-4, MON-5: withdrawals, my orders, the admin's hall. */
public class BankTest extends MoneyTestBase {

    /** alice has 10 yuan of 金币 and binds her Alipay account as the profile screen does. */
    private Client boundAlice() throws Exception {
        // The top-up runs first, so the balance exists before the binding and any withdrawal;
        // elsewhere 10 yuan shows up as 1000 in extcredits1.
        topUp("alice", "alice123", 10);
        Client alice = new Client("alice", "alice123");
        // Binding goes through the same profile endpoint the app calls; without it the withdrawal
        // is refused, as RulesTest.withdrawalNeedsBoundAlipay shows.
        alice.call("/plugin.php?id=yz_user:index&ac=profile", "mode=alipay&realname=%E7%88%B1%E4%B8%BD%E4%B8%9D&alipay=alice@alipay.example");
        return alice;
    }

    /** ... and asks for 5 yuan of it. */
    private void withdrawal() throws Exception {
        // This goes straight to the server, so the tests below start with order 1 already waiting
        // and skip the extract screen.
        boundAlice().call("/plugin.php?id=yz_bank:index&ac=txing", "credit=1&platform=aliPay&money=5");
    }

    @Test
    public void withdrawCoinToAlipay() throws Exception {
        boundAlice();
        login("alice", "alice123");
        AssetsActivity assets = start(AssetsActivity.class, null);
        click(assets, R.id.extractBtn);
        BankExtractActivity extract = next(assets, BankExtractActivity.class);
        // modeCoin picks the 金币 balance as the source, like credit=1 in the direct call.
        click(extract, R.id.modeCoin);
        ((EditText) extract.findViewById(R.id.rechargeAmount)).setText("5");
        click(extract, R.id.extractBtn);
        assertEquals("恭喜您，提现申请成功\n\n24小时内到账，请耐心等待", ((android.widget.TextView) dialog(R.id.text)).getText().toString());
        MoneyApi.Order order = money().orders.get(0);
        assertEquals("5", order.money);
        assertEquals("alice@alipay.example", order.platformNumber);
        // The balance is read right after the request, so the deduction is made when the order is
        // created, not when it is paid.
        assertEquals("444.44", user("alice").extcredits1);
    }

    @Test
    public void myPaidWithdrawalAsksForRepayment() throws Exception {
        withdrawal();
        // Passing order 1 as admin puts it in status "2", which the member's screen shows as paid.
        new Client("admin", "admin123").call("/plugin.php?id=yz_bank:index&ac=audit", "m=pass&oid=1");
        login("alice", "alice123");
        AssetsActivity assets = start(AssetsActivity.class, null);
        click(find(assets, R.id.myBank));
        BankActivity bank = next(assets, BankActivity.class);
        assertTrue(screenText(bank).contains("流水号 - YZ1"));
        // Row 0 is the order just made, the only one alice has.
        clickRow((ListView) bank.findViewById(R.id.bankList), 0);
        BankResultActivity result = next(bank, BankResultActivity.class);
        assertTrue(screenText(result).contains("已经支付，请查收确认！"));
        click(result, R.id.btnStatus);
        // Confirming receipt moves the order from "2" to "3".
        assertEquals("3", money().orders.get(0).status);
    }

    @Test
    public void adminPassesWithdrawalInHall() throws Exception {
        withdrawal();
        login("admin", "admin123");
        BankActivity hall = next(mainTab(R.id.tabAdmin, R.id.adminBank), BankActivity.class);
        // The hall title carries the count of waiting orders, here the single one from
        // withdrawal().
        assertTrue(screenText(hall).contains("提现大厅(1)"));
        clickRow((ListView) hall.findViewById(R.id.bankList), 0);
        CreditActivity audit = next(hall, CreditActivity.class);
        click(audit, R.id.pass);
        // The status changes and the audit screen finishes only after the confirmation dialog is
        // accepted.
        click(dialog(R.id.positive));
        assertEquals("2", money().orders.get(0).status);
        assertTrue(audit.isFinishing());
    }
}
