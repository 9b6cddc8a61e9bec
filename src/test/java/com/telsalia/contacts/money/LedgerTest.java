/*
 * Covers the 金币 ledger and the admin's manual confirmation of unpaid Alipay recharges. A recharge
 * made through the server stays at 等待支付 until the admin confirms it from the recharge log;
 * confirming credits the member and writes a 人工补单 ledger line. The second test then checks that a
 * task fee line in a member's ledger opens the task close screen with that task's id.
 */
package com.telsalia.contacts.money;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.TaskCloseActivity;
import com.telsalia.contacts.activity.bank.BankRechargeActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MON-6, MON-7: the ledger and the admin's manual top-up. */
public class LedgerTest extends MoneyTestBase {

    @Test
    public void ledgerShowsTopUp() throws Exception {
        topUp("alice", "alice123", 5);
        login("alice", "alice123");
        AssetsActivity assets = start(AssetsActivity.class, null);
        click(assets, R.id.titleMore);
        CreditActivity ledger = next(assets, CreditActivity.class);
        String text = screenText(ledger);
        // topUp confirms by hand, so the ledger line is labelled 人工补单 and shows 5.00 金币.
        assertTrue(text, text.contains("人工补单") && text.contains("+ 5.00 金币"));
    }

    @Test
    public void adminConfirmsRechargeByHand() throws Exception {
        // An 8 yuan recharge is created and left unpaid.
        new Client("alice", "alice123").call("/plugin.php?id=yz_base:alirecharge&ac=pre", "money=8");
        login("admin", "admin123");
        AssetsActivity assets = start(AssetsActivity.class, null);
        click(assets, R.id.rechargeBtn);
        BankRechargeActivity recharge = next(assets, BankRechargeActivity.class);
        click(recharge, R.id.titleLog);
        CreditActivity log = next(recharge, CreditActivity.class);
        assertTrue(screenText(log).contains("等待支付"));
        Fragment rows = log.getSupportFragmentManager().getFragments().get(0);
        // Row 0 is alice's waiting order, and confirming it credits 8 yuan as 800.
        clickRow((ListView) rows.getView().findViewById(R.id.creditList), 0);
        click(dialog(R.id.positive));
        assertEquals("800", user("alice").extcredits1);
        // The log screen is the same object as before and now shows the confirmed order.
        assertTrue(screenText(log).contains("人工补单"));
        // alice's task fee opens 任务下架 with the task's id
        new Client("alice", "alice123").call("/plugin.php?id=yz_task:index&ac=post",
                "taskType=t&title=t&reward=1&num=5&stepCount=1&stepType0=collectPic&title0=s");
        // Posting a task charges a fee, and row 0 of the ledger opened for uid 2 is that fee line.
        CreditActivity ledger = start(CreditActivity.class, new Intent().putExtra("uid", "2"));
        rows = ledger.getSupportFragmentManager().getFragments().get(0);
        clickRow((ListView) rows.getView().findViewById(R.id.creditList), 0);
        assertTrue(dialog(R.id.taskID).isShown() && dialog(R.id.btnTask).isShown());
        click(dialog(R.id.btnTask));
        // The id passed on is "1", the first task posted.
        assertEquals("1", next(ledger, TaskCloseActivity.class).getIntent().getStringExtra("taskID"));
    }
}
