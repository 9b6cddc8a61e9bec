package com.telsalia.contacts.people;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.UserGroupActivity;
import com.telsalia.contacts.activity.UserTradeActivity;
import com.telsalia.contacts.activity.UserVipActivity;

import org.junit.Test;
import org.robolectric.Shadows;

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
        assertTrue(text.contains("算力二级（算力 > 50）"));
        assertTrue(text.contains("提升等级"));
    }

    /** PEO-8: the VIP privileges; buying is paid from the balance, so with none the app goes to the assets screen. */
    @Test
    public void buyingVipNeedsBalance() {
        login("alice", "alice123");
        UserVipActivity vip = start(UserVipActivity.class, null);
        assertTrue(screenText(vip).contains("发布任务：服务费 5%"));
        ViewPager pager = vip.findViewById(R.id.vipPager);
        click(child(pager, "年费SVIP").findViewById(R.id.btnOpen));
        click(dialogView(R.id.positive));
        assertEquals("余额不足，请先充值", toast());
        assertEquals(AssetsActivity.class.getName(), Shadows.shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", server.state.users.get("2").avatarstatus);
    }

    /** PEO-9: the contacts market lists bob; buying him needs 算力 first, which leads to the levels screen. */
    @Test
    public void buyingReferralNeedsPower() {
        login("alice", "alice123");
        UserTradeActivity trade = start(UserTradeActivity.class, null);
        ListView list = trade.findViewById(R.id.tradeList);
        click(child(list, "bob").findViewById(R.id.btnBuy));
        assertTrue(((android.widget.TextView) dialogView(R.id.payMoney)).getText().toString().contains("¥2"));
        click(dialogView(R.id.positiveButton));
        assertEquals("算力达到10才能购买人脉，请先提升算力", toast());
        next(trade, UserGroupActivity.class);
        assertEquals("0", server.state.users.get("3").fromUid);
    }

    /** A contact with an inviter is no longer on sale. */
    @Test
    public void linkedContactLeavesMarket() {
        link("bob", "bob123", "000002");
        login("admin", "admin123");
        UserTradeActivity trade = start(UserTradeActivity.class, null);
        assertTrue(screenText(trade).contains("alice"));
        assertTrue(!screenText(trade).contains("bob"));
    }
}
