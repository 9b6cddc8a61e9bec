/*
 * Checks the rules the money features rest on: a withdrawal needs a bound Alipay account, an empty
 * recharge amount is refused on the form, only the admin may confirm recharges or audit
 * withdrawals, an ad pays each viewer once, and the diamond market opens only above 2000 diamonds.
 * Most of the tests also check that the money state did not change.
 */
package com.telsalia.contacts.money;

import android.widget.EditText;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.UserProfileActivity;
import com.telsalia.contacts.activity.bank.BankExtractActivity;
import com.telsalia.contacts.activity.bank.BankRechargeActivity;
import com.telsalia.contacts.activity.miner.MinerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the money jobs rest on. */
public class RulesTest extends MoneyTestBase {

    @Test
    public void withdrawalNeedsBoundAlipay() throws Exception {
        // alice is funded but has not bound an account, unlike in BankTest.boundAlice.
        topUp("alice", "alice123", 10);
        login("alice", "alice123");
        AssetsActivity assets = start(AssetsActivity.class, null);
        click(assets, R.id.extractBtn);
        BankExtractActivity extract = next(assets, BankExtractActivity.class);
        ((EditText) extract.findViewById(R.id.rechargeAmount)).setText("5");
        click(extract, R.id.extractBtn);
        assertEquals("请先绑定支付宝！", toast());
        // The refusal also sends alice to the profile screen to bind the account.
        next(extract, UserProfileActivity.class);
        assertTrue(money().orders.isEmpty());
    }

    @Test
    public void emptyRechargeAmountIsRefused() {
        login("alice", "alice123");
        AssetsActivity assets = start(AssetsActivity.class, null);
        click(assets, R.id.rechargeBtn);
        BankRechargeActivity recharge = next(assets, BankRechargeActivity.class);
        click(recharge, R.id.rechargeBtn);
        // The error is set on the amount field and no recharge order is created.
        assertEquals("充值金额不能为空", ((EditText) recharge.findViewById(R.id.rechargeAmount)).getError().toString());
        assertTrue(money().recharges.isEmpty());
    }

    @Test
    public void onlyAdminAuditsAndTopsUp() throws Exception {
        new Client("alice", "alice123").call("/plugin.php?id=yz_base:alirecharge&ac=pre", "money=8");
        Client bob = new Client("bob", "bob123");
        // bob is refused both the manual top-up of order 1 and the audit, so alice's 8 yuan stays
        // unconfirmed and her balance stays 0.
        assertTrue(bob.call("/plugin.php?id=yz_bank:index&ac=czgm", "orderID=1").contains("没有补单权限"));
        assertTrue(bob.call("/plugin.php?id=yz_bank:index&ac=audit", "m=pass&oid=1").contains("没有审核权限"));
        assertEquals("0", user("alice").extcredits1);
    }

    @Test
    public void adPaysEachViewerOnce() throws Exception {
        topUp("alice", "alice123", 10);
        new Client("alice", "alice123").call("/plugin.php?id=yz_api:browse&ac=post", "coinType=1&title=ad&price=1&num=5");
        Client bob = new Client("bob", "bob123");
        // aid=3 is the new ad, after the two seeded ones; a second check on the same ad is
        // refused.
        assertTrue(bob.call("/plugin.php?id=yz_api:browse&ac=check", "aid=3&money=1").contains("success"));
        assertTrue(bob.call("/plugin.php?id=yz_api:browse&ac=check", "aid=3&money=1").contains("您已经浏览过了"));
        // One view at 1 yuan is 100, and the refused repeat adds nothing.
        assertEquals("100", user("bob").extcredits2);
    }

    @Test
    public void diamondTradeNeedsTwoThousandDiamonds() {
        // The miner screen plays sounds, so Robolectric's player is given media info first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        login("alice", "alice123");
        MinerActivity miner = start(MinerActivity.class, null);
        click(find(miner, R.id.tradeBox));
        // A fresh member has no diamonds, so the trade box is refused with a toast.
        assertEquals("钻石数量大于2000才能进入！", toast());
    }
}
