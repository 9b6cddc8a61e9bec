/*
 * Tests the level, VIP and referral-market screens for alice (uid 2). She is funded through the
 * recharge-and-admin-top-up helper, and results are read from the stub server's user records. Each
 * purchase is checked both ways. A funded buy changes the stored fields. An unfunded one shows a
 * toast, sends the user to the assets or levels screen, and leaves the records as they were.
 */
package com.telsalia.contacts.people;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.UserGroupActivity;
import com.telsalia.contacts.activity.UserTradeActivity;
import com.telsalia.contacts.activity.UserVipActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VipTradeTest extends PeopleTestBase {

    /** PEO-7: the 算力 levels, mine reached, the higher ones to advance to. */
    @Test
    public void showsLevels() {
        login("alice", "alice123");
        UserGroupActivity group = start(UserGroupActivity.class, null);
        String text = screenText(group);
        assertTrue(text.contains("LV0"));
        // The level above alice's shows its threshold of more than 50, and an upgrade action is
        // offered.
        assertTrue(text.contains("算力二级（算力 > 50）"));
        assertTrue(text.contains("提升等级"));
    }

    /** PEO-8: the VIP privileges; a month VIP bought with recharged coins, after which no second VIP can be bought. */
    @Test
    public void buysMonthVip() {
        // Starts from 30 funded; extcredits1 ends at "0" once the month VIP is bought.
        coins("alice", "alice123", 30);
        UserVipActivity vip = start(UserVipActivity.class, null);
        ViewPager pager = vip.findViewById(R.id.vipPager);
        click(child(pager, "月费VIP").findViewById(R.id.btnOpen));
        click(dialogView(R.id.positive));
        assertEquals("开通成功", toast());
        assertEquals("1", server.state.users.get("2").avatarstatus);
        assertEquals("0", server.state.users.get("2").extcredits1);
        // With a VIP active, the yearly one is refused on the first click, before any confirm
        // dialog is needed.
        click(child(pager, "年费SVIP").findViewById(R.id.btnOpen));
        assertEquals("VIP到期后才能再次购买！", toast());
    }

    /** VIP is paid: with no coins or balance the app goes to the assets screen. */
    @Test
    public void buyingVipNeedsBalance() {
        login("alice", "alice123");
        UserVipActivity vip = start(UserVipActivity.class, null);
        assertTrue(screenText(vip).contains("发布任务：服务费 5%"));
        ViewPager pager = vip.findViewById(R.id.vipPager);
        click(child(pager, "年费SVIP").findViewById(R.id.btnOpen));
        click(dialogView(R.id.positive));
        assertEquals("余额不足，请先充值", toast());
        // Reads the started intent from the shadow, which checks the redirect without opening the
        // assets screen.
        assertEquals(AssetsActivity.class.getName(), Shadows.shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", server.state.users.get("2").avatarstatus);
    }

    /** PEO-9: the market lists bob with his own ledger (another's is empty); bought with coins once the buyer has 算力, he becomes her referral. */
    @Test
    public void buysReferral() {
        // bob gets 1, so his ledger holds a manual top-up row. alice gets 3 and then buys 10
        // power, which the market requires before she can buy a referral.
        coins("bob", "bob123", 1);
        coins("alice", "alice123", 3);
        Map<String, String> power = new HashMap<>();
        power.put("num", "10");
        power.put("subBuy", "true");
        post("http://m.sample-site.example/plugin.php?id=yz_miner:index&ac=buy&mobile=2", power);
        UserTradeActivity trade = start(UserTradeActivity.class, null);
        ListView list = trade.findViewById(R.id.tradeList);
        // The assets button opens AssetsActivity with bob's uid 3 as tradeUid. Starting it with
        // that intent shows his ledger: his top-up row is there, alice's power purchase is not.
        click(child(list, "bob").findViewById(R.id.assets));
        Intent assets = Shadows.shadowOf(trade).getNextStartedActivity();
        assertEquals(AssetsActivity.class.getName(), assets.getComponent().getClassName());
        assertEquals("3", assets.getStringExtra("tradeUid"));
        String ledger = screenText(start(AssetsActivity.class, assets));
        assertTrue(ledger, ledger.contains("人工补单") && !ledger.contains("购买算力"));
        // Another user's ledger, uid 1, comes back with an empty log.
        assertTrue(post("http://m.app-host.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2", Collections.singletonMap("uid", "1")).contains("\"log\":[]"));
        click(child(list, "bob").findViewById(R.id.btnBuy));
        // Confirming makes alice (uid 2) bob's inviter and drops him from the market list.
        click(dialogView(R.id.positiveButton));
        assertEquals("购买成功", toast());
        assertEquals("2", server.state.users.get("3").fromUid);
        assertTrue(!screenText(trade).contains("bob"));
    }

    /** Buying a referral needs 算力 first, which leads to the levels screen. */
    @Test
    public void buyingReferralNeedsPower() {
        login("alice", "alice123");
        UserTradeActivity trade = start(UserTradeActivity.class, null);
        ListView list = trade.findViewById(R.id.tradeList);
        click(child(list, "bob").findViewById(R.id.btnBuy));
        // The confirm dialog already shows the price of ¥2, before the power check runs.
        assertTrue(((android.widget.TextView) dialogView(R.id.payMoney)).getText().toString().contains("¥2"));
        click(dialogView(R.id.positiveButton));
        // Without 10 power the buy is refused, the levels screen opens next, and bob's fromUid
        // stays "0".
        assertEquals("算力达到10才能购买人脉，请先提升算力", toast());
        next(trade, UserGroupActivity.class);
        assertEquals("0", server.state.users.get("3").fromUid);
    }
}
