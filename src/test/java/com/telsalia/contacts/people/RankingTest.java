/*
 * Covers the referral tree and the promoter ranking, checked against the stub server's user
 * records. Invite links are made with the app's own code call. The tests then check the two
 * referral levels, the ranking row and its rank flag, and the admin's monthly count and payout. A
 * member who posts the payout directly is refused.
 */
package com.telsalia.contacts.people;

import android.widget.EditText;
import android.widget.ListView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.RankingActivity;
import com.telsalia.contacts.activity.UserFromActivity;
import com.telsalia.contacts.view.CommonToolbar;

import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RankingTest extends PeopleTestBase {

    /** PEO-4: my referrals by level: bob on level 1, admin (invited by bob) on level 2. */
    @Test
    public void listsReferralsByLevel() {
        // alice (uid 2) invites bob (uid 3), and bob then invites admin (uid 1), so alice has one
        // referral on each of two levels.
        link("bob", "bob123", "000002");
        link("admin", "admin123", "000003");
        login("alice", "alice123");
        UserFromActivity from = start(UserFromActivity.class, null);
        assertTrue(screenText(from).contains("UID: 3"));
        // Switching to level 2 must replace the list: bob's uid disappears and admin's appears.
        click(from, R.id.userFrom2);
        assertTrue(screenText(from).contains("UID: 1"));
        assertTrue(!screenText(from).contains("UID: 3"));
    }

    /** PEO-5: the promoter ranking, and my own rank flag set from my row. */
    @Test
    public void showsRankingAndSetsMyFlag() {
        link("bob", "bob123", "000002");
        login("alice", "alice123");
        RankingActivity ranking = start(RankingActivity.class, null);
        assertTrue(screenText(ranking).contains("推广人数：1"));
        ListView list = ranking.findViewById(R.id.rankingList);
        // Row 0 is alice's own row, the only promoter with a referral here; tapping it opens the
        // flag dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((EditText) dialogView(R.id.platformTips)).setText("跟我一起赚");
        click(dialogView(R.id.positiveButton));
        assertEquals("跟我一起赚", server.state.users.get("2").ext.get("rank"));
        assertTrue(screenText(ranking).contains("跟我一起赚"));
    }

    /** PEO-6: an admin recounts last month's ranking and pays the rewards into the balances. */
    @Test
    public void adminCountsAndPaysLastMonth() {
        link("bob", "bob123", "000002");
        // Moves bob's link time to the first of last month, in seconds since the epoch, so that
        // last month's count includes him. Setting the day to 1 before going back a month keeps
        // the date inside that month whatever today's day is.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        server.state.users.get("3").ext.put("fromTime", String.valueOf(lastMonth.getTimeInMillis() / 1000));
        login("admin", "admin123");
        RankingActivity ranking = start(RankingActivity.class, null);
        ((CommonToolbar) ranking.findViewById(R.id.toolbar)).findViewById(R.id.textMenu).performClick();
        settle();
        // The count runs before the reward. The payout then appears as 5000 in alice's
        // extcredits2.
        click(ranking, R.id.actionCount);
        assertTrue(screenText(ranking).contains("已统计"));
        click(ranking, R.id.actionReward);
        assertEquals("5000", server.state.users.get("2").extcredits2);
        assertTrue(screenText(ranking).contains("已发放"));
    }

    /** Only an admin pays rank rewards. */
    @Test
    public void memberCannotPayRewards() {
        login("alice", "alice123");
        assertTrue(post("http://m.taskapp.example/plugin.php?id=yz_user:index&ac=rankShare&mobile=2", Collections.<String, String>emptyMap()).contains("只有管理员可以发放奖励"));
    }
}
