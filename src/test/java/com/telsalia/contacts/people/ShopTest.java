package com.telsalia.contacts.people;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.FollowActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.view.SwipeRefreshView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShopTest extends PeopleTestBase {

    private UserShopActivity shop(String uid) {
        return start(UserShopActivity.class, new Intent().putExtra("uid", uid));
    }

    /** The publisher pushes a task to his followers, as ManageViewActivity posts it. */
    private void push(String title) {
        Map<String, String> form = new HashMap<>();
        form.put("op", "newthread");
        form.put("subject", title);
        form.put("message", "{\"tid\":\"7\",\"reward\":\"1.00\",\"type\":\"注册下载\",\"classId\":\"1\",\"className\":\"应用注册\",\"classIcon\":\"\",\"viper\":\"0\"}");
        post("http://m.taskhub.example/api/mobile/index.php?version=5&module=followaction", form);
    }

    /** The shop's pushed-task list (ShopFragment). */
    private ListView tasks(UserShopActivity shop) {
        ViewPager pager = shop.findViewById(R.id.userShopPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.taskList) != null) {
                return pager.getChildAt(i).findViewById(R.id.taskList);
            }
        }
        throw new AssertionError("no task list");
    }

    /** PEO-10: follow back a fan, see the fan's pushed task (with its date) and shop among followed ones, unfollow it there. */
    @Test
    public void followsBackAndUnfollows() {
        login("bob", "bob123");
        push("下载注册送1元");
        click(shop("2"), R.id.followMe);
        login("alice", "alice123");
        FollowActivity fans = start(FollowActivity.class, null);
        ViewPager pager = fans.findViewById(R.id.followPager);
        pager.setCurrentItem(2);
        settle();
        click(child((ListView) child(pager, "关注TA").findViewById(R.id.followList), "关注TA").findViewById(R.id.taskType));
        assertTrue(screenText(fans).contains("相互关注"));
        FollowActivity follow = start(FollowActivity.class, null);
        assertTrue(screenText(follow).contains("下载注册送1元"));
        assertTrue(screenText(follow).matches("(?s).*发布于 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
        RecyclerView strip = follow.findViewById(R.id.followRecycler);
        assertTrue(strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1);
        assertEquals("1", ((TextView) follow.findViewById(R.id.followCount)).getText().toString());
        pager = follow.findViewById(R.id.followPager);
        pager.setCurrentItem(1);
        settle();
        ListView followed = child(pager, "UID: 3").findViewById(R.id.followList);
        click(child(followed, "UID: 3").findViewById(R.id.taskType));
        assertEquals(0, followed.getAdapter().getCount());
        assertTrue(screenText(shop("3")).contains("粉丝：0"));
    }

    /** PEO-11: a shop shows its owner, level, fans and pushed tasks; following it counts a fan; sharing it works. */
    @Test
    public void visitsFollowsAndSharesShop() {
        login("bob", "bob123");
        push("下载注册送1元");
        login("alice", "alice123");
        UserShopActivity shop = shop("3");
        String text = screenText(shop);
        assertTrue(text.contains("鲍勃"));
        assertTrue(text.contains("商号：3"));
        assertTrue(text.contains("0 / 50（算力一级）"));
        assertEquals(1, tasks(shop).getAdapter().getCount());
        click(shop, R.id.followMe);
        assertTrue(screenText(shop).contains("粉丝：1"));
        assertTrue(screenText(shop("3")).contains("取消关注"));
        shop.findViewById(R.id.toolbar).findViewById(R.id.iconMenu).performClick();
        click(dialogView(R.id.platform2));
        assertEquals("分享成功！", toast());
    }

    /** PEO-12: my own shop pinned with coins: it heads the home shop list, and the followed tasks open. */
    @Test
    public void pinsOwnShop() {
        coins("alice", "alice123", 10);
        UserShopActivity shop = shop("2");
        shop.findViewById(R.id.toolbar).findViewById(R.id.iconMenu).performClick();
        click(dialogView(R.id.platform1));
        click(dialogView(R.id.positiveButton));
        assertEquals("置顶成功", toast());
        assertTrue(server.state.users.get("2").ext.containsKey("topTime"));
        next(shop, FollowActivity.class);
    }

    /** Pinning is paid: with no coins it is refused and nothing is pinned. */
    @Test
    public void pinningOwnShopIsPaid() {
        login("alice", "alice123");
        UserShopActivity shop = shop("2");
        shop.findViewById(R.id.toolbar).findViewById(R.id.iconMenu).performClick();
        click(dialogView(R.id.platform1));
        click(dialogView(R.id.positiveButton));
        assertEquals("金币不足", toast());
        assertTrue(!server.state.users.get("2").ext.containsKey("topTime"));
    }

    /** PEO-13: an admin opens a user's ledger from the avatar and freezes the user with a long press. */
    @Test
    public void adminOpensLedgerAndPunishes() {
        login("admin", "admin123");
        UserShopActivity shop = shop("3");
        click(shop, R.id.avatar);
        Intent ledger = Shadows.shadowOf(shop).getNextStartedActivity();
        assertEquals(CreditActivity.class.getName(), ledger.getComponent().getClassName());
        assertEquals("3", ledger.getStringExtra("uid"));
        shop.findViewById(R.id.avatar).performLongClick();
        click(dialogView(R.id.positive));
        assertEquals("6", server.state.users.get("3").groupid);
        assertEquals("-1", server.state.users.get("3").status);
        assertTrue(shop.isFinishing());
    }

    /** A member sees no punish dialog, and the server refuses a member's punishment. */
    @Test
    public void memberCannotPunish() {
        login("alice", "alice123");
        UserShopActivity shop = shop("3");
        assertTrue(!shop.findViewById(R.id.avatar).performLongClick());
        Map<String, String> form = new HashMap<>();
        form.put("uid", "3");
        form.put("mode", "add");
        form.put("action", "6");
        form.put("reason", "x");
        assertTrue(post("https://m.appsite.example/plugin.php?id=yz_user:index&ac=crime&&mobile=2&uid=", form).contains("没有权限"));
        assertEquals("10", server.state.users.get("3").groupid);
    }

    /** S10: a shop opened after another keeps its own uid: refreshing the first lists its own pushed tasks. */
    @Test
    public void earlierShopKeepsItsUid() throws Exception {
        login("bob", "bob123");
        push("鲍勃的任务");
        login("alice", "alice123");
        UserShopActivity first = shop("3");
        shop("2");
        SwipeRefreshView swipe = (SwipeRefreshView) tasks(first).getParent();
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        assertEquals(1, tasks(first).getAdapter().getCount());
    }
}
