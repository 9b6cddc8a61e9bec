/*
 * Drives a SwipeRefreshView wrapping a 40-row ListView under Robolectric and counts how often its
 * load-more listener fires as the list is moved to its last row. The test and scrollToEnd share
 * the list field, and scrollToEnd drains the main looper after each move so the view's scroll
 * handling runs before a count is checked. The expected counts of 1, 1, 1 and then 2 depend on the
 * order of calls: the test clears the loading flag, sets and reads the end state, then clears it.
 */
package com.telsalia.contacts.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.telsalia.contacts.view.SwipeRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Load-more of SwipeRefreshView: asked once when the list reaches its end, not again while the
 * page loads, never after the end was set.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshViewTest {

    /**
     * Assigned in the test before scrollToEnd first reads it.
     */
    private ListView list;

    /**
     * Selecting row 0 first means reaching the last row is a change of position on every call,
     * even when the list already sits at its end. Idling the looper after each selection lets
     * posted work run before the caller asserts.
     */
    private void scrollToEnd() {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsMoreOnceAtTheEndAndNotAfterTheLastPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with a null attribute set, so it takes no XML attributes.
        SwipeRefreshView swipeRefresh = new SwipeRefreshView(activity, null);
        list = new ListView(activity);
        swipeRefresh.addView(list);
        activity.setContentView(swipeRefresh);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) items.add("第" + i + "条");
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        // A one-element array lets the anonymous listener bump a counter the test reads later,
        // since captured locals must be effectively final.
        final int[] calls = {0};
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls[0]++;
            }
        });
        // Drains pending layout work so the first scroll starts from a laid-out list.
        shadowOf(Looper.getMainLooper()).idle();

        scrollToEnd();
        assertEquals(1, calls[0]);
        // The second scroll comes while the first load is still flagged as loading, so the count
        // must stay at 1.
        scrollToEnd();
        assertEquals(1, calls[0]);

        // The loading flag is cleared first, so the next unchanged count comes from the end flag
        // and not from a load in progress.
        swipeRefresh.setLoading(false);
        swipeRefresh.setLoadEnd(true);
        scrollToEnd();
        assertEquals(1, calls[0]);
        // list.getCount() - 1 is read as the footer row the view appends. The cast and
        // getChildAt(1) expect a LinearLayout whose second child holds the status text.
        LinearLayout footer = (LinearLayout) list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals("没有更多数据了", ((TextView) footer.getChildAt(1)).getText().toString());

        // Clearing the end flag lets the next scroll to the end ask for more again, which takes
        // the count to 2.
        swipeRefresh.setLoadEnd(false);
        scrollToEnd();
        assertEquals(2, calls[0]);
    }
}
