/*
 * Covers paid browsing: members post ads paid from their 金币 balance, other members earn an ad's
 * price for each view, and owners or the admin pause, edit or delete ads. ad() funds alice, posts
 * a picture ad through the server and returns the live object from money().ads, so changes made
 * later through the screens show up in that same object. Forms take amounts in yuan, while the
 * extcredits fields hold hundredths: a 0.5 yuan view becomes 50. The seed already holds two video
 * ads, which is why a new ad sits at index 2.
 */
package com.telsalia.contacts.money;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.browse.BrowseListActivity;
import com.telsalia.contacts.activity.browse.BrowsePostActivity;
import com.telsalia.contacts.activity.browse.BrowseViewActivity;

import org.junit.Test;

import stubs.server.MoneyApi;

import static org.junit.Assert.assertEquals;

/** MON-15 to MON-18: paid browsing. */
public class BrowseTest extends MoneyTestBase {

    /** alice (10 yuan topped up) has posted a picture ad: 0.5 yuan a view, 4 views (after the seed's two video ads). */
    private MoneyApi.Ad ad() throws Exception {
        // 10 yuan gives 1000, enough to cover 0.5 × 4 = 2 yuan of views.
        topUp("alice", "alice123", 10);
        new Client("alice", "alice123").call("/plugin.php?id=yz_api:browse&ac=post",
                "coinType=1&title=ad&text=&url=&price=0.5&num=4&pic=static/ad.png");
        // Index 2 comes after the two seeded video ads.
        return money().ads.get(2);
    }

    /**
     * The list lives in the screen's first fragment, whose view holds browseList.
     */
    private ListView list(BrowseListActivity a) {
        Fragment f = a.getSupportFragmentManager().getFragments().get(0);
        return (ListView) f.getView().findViewById(R.id.browseList);
    }

    @Test
    public void viewPictureAdEarnsItsPrice() throws Exception {
        MoneyApi.Ad ad = ad();
        login("bob", "bob123");
        BrowseListActivity hall = start(BrowseListActivity.class, null);
        // Row 0 of the first fragment is alice's new ad, since its view count drops below.
        clickRow(list(hall), 0);
        BrowseViewActivity view = next(hall, BrowseViewActivity.class);
        // The credit arrives only after the page has been viewed, so the test polls for the
        // success text before reading balances.
        waitFor(() -> screenText(view).contains("浏览成功"));
        // One view at 0.5 yuan is credited as 50, and the ad's remaining views fall from 4 to 3.
        assertEquals("50", user("bob").extcredits2);
        assertEquals("3", ad.num);
    }

    @Test
    public void watchVideoAdEarnsItsPrice() {
        login("bob", "bob123");
        BrowseListActivity hall = start(BrowseListActivity.class, null);
        // The second fragment lists the seeded video ads; row 0 is the ad at index 1, whose count
        // is 199 afterwards.
        Fragment video = hall.getSupportFragmentManager().getFragments().get(1);
        clickRow((ListView) video.getView().findViewById(R.id.browseList), 0);
        assertEquals("浏览成功，获得0.05元", toast());
        // 0.05 yuan is credited as 5.
        assertEquals("5", user("bob").extcredits2);
        assertEquals("199", money().ads.get(1).num);
    }

    @Test
    public void ownerPausesAndEditsAd() throws Exception {
        MoneyApi.Ad ad = ad();
        login("alice", "alice123");
        BrowseListActivity mine = start(BrowseListActivity.class, new Intent().putExtra("mode", "mine"));
        ListView rows = list(mine);
        // Clicking the endTime view of a freshly built row pauses the ad, which the server records
        // as endtime "1".
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.endTime));
        assertEquals("1", ad.endtime);
        // The screen is started again so that its rows are rebuilt from the server and not taken
        // from the old adapter.
        mine = start(BrowseListActivity.class, new Intent().putExtra("mode", "mine"));
        rows = list(mine);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("已暂停", ((TextView) row.findViewById(R.id.endTime)).getText().toString());
        assertEquals("0.5", ((TextView) row.findViewById(R.id.price)).getText().toString());
        // Clicking an owned row opens the edit form, and posting it rewrites the same ad object.
        clickRow(rows, 0);
        BrowsePostActivity edit = next(mine, BrowsePostActivity.class);
        ((EditText) edit.findViewById(R.id.title)).setText("new title");
        click(edit, R.id.btnPost);
        assertEquals("new title", ad.title);
    }

    @Test
    public void postAdOnceCoinIsThere() throws Exception {
        login("alice", "alice123");
        BrowseListActivity mine = start(BrowseListActivity.class, new Intent().putExtra("mode", "mine"));
        click(mine, R.id.browsePost);
        BrowsePostActivity post = next(mine, BrowsePostActivity.class);
        ((EditText) post.findViewById(R.id.title)).setText("my ad");
        ((EditText) post.findViewById(R.id.price)).setText("0.2");
        ((EditText) post.findViewById(R.id.num)).setText("10");
        click(post, R.id.btnPost);
        // With no balance, posting sends alice to the assets screen and creates no ad.
        next(post, AssetsActivity.class);
        topUp("alice", "alice123", 5);
        // The same form is posted again after the top-up: 0.2 × 10 = 2 yuan is taken from 500,
        // which leaves 300.
        click(post, R.id.btnPost);
        assertEquals("my ad", money().ads.get(2).title);
        assertEquals("300", user("alice").extcredits1);
    }

    @Test
    public void adminDeletesAdAndOwnerGetsRest() throws Exception {
        ad();
        login("admin", "admin123");
        BrowseListActivity hall = start(BrowseListActivity.class, null);
        ListView rows = list(hall);
        View row = rows.getAdapter().getView(0, null, rows);
        // The admin deletes with a long press, which the test fires directly through the list's
        // listener.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        click(dialog(R.id.positive));
        assertEquals(2, money().ads.size());
        // alice paid 200 of her 1000 for the ad; deleting it before any view refunds the rest, so
        // she is back at 1000 and only the two seeded ads remain.
        assertEquals("1000", user("alice").extcredits1);
    }
}
