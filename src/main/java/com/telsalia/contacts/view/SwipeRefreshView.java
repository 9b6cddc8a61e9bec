package com.telsalia.contacts.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull to refresh (the support SwipeRefreshLayout) plus load-more paging of its list: when the
 * user has scrolled the list to its last item, onLoadMore is called once, with a loading footer,
 * until the page arrives (setLoading(false)). setLoadEnd(true) stops paging and shows the end text.
 * The list is the first ListView or RecyclerView inside; only a ListView gets the footer.
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private ListView listView;
    private RecyclerView recyclerView;
    private final LinearLayout footer;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private boolean footerAdded;
    private boolean loading;
    private boolean loadEnd;
    private int itemCount;
    private String footerTips = "没有更多数据了";

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setTextColor(Color.parseColor("#999999"));
        footerText.setPadding(padding / 2, 0, 0, 0);
        footer.addView(footerProgress);
        footer.addView(footerText);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
        findList();
    }

    /**
     * false after a page arrived: the loading footer goes, the next load is allowed.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        updateFooter();
    }

    /**
     * true: no more pages (end footer, no onLoadMore); false: paging on again.
     */
    public void setLoadEnd(boolean loadEnd) {
        this.loadEnd = loadEnd;
        updateFooter();
    }

    /**
     * Below this many items load-more is not offered.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setFooterBackground(String color) {
        footer.setBackgroundColor(Color.parseColor(color));
    }

    public void setFooterTips(String text) {
        footerTips = text;
        updateFooter();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        findList();
    }

    private void findList() {
        if (listView != null || recyclerView != null) return;
        View list = find(this);
        if (list instanceof ListView) {
            listView = (ListView) list;
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    // at the end of a list that does not fit the screen, i.e. scrolled to its end
                    int items = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
                    if (total > 0 && first > 0 && first + visible >= total && items >= itemCount) loadMore();
                }
            });
            updateFooter();
        } else if (list instanceof RecyclerView) {
            recyclerView = (RecyclerView) list;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    RecyclerView.Adapter adapter = view.getAdapter();
                    int items = adapter == null ? 0 : adapter.getItemCount();
                    if (dy > 0 && !view.canScrollVertically(1) && items >= itemCount) loadMore();
                }
            });
        }
    }

    private static View find(View view) {
        if (view instanceof ListView || view instanceof RecyclerView) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void loadMore() {
        if (loading || loadEnd || onLoadMoreListener == null || isRefreshing()) return;
        loading = true;
        // the scroll callback may come while the list lays out: change it afterwards
        post(new Runnable() {
            @Override
            public void run() {
                updateFooter();
                onLoadMoreListener.onLoadMore();
            }
        });
    }

    private void updateFooter() {
        if (listView == null) return;
        boolean show = loading || loadEnd;
        footerProgress.setVisibility(loadEnd ? GONE : VISIBLE);
        footerText.setText(loadEnd ? footerTips : "正在加载…");
        if (show && !footerAdded) {
            listView.addFooterView(footer, null, false);
            footerAdded = true;
        } else if (!show && footerAdded) {
            listView.removeFooterView(footer);
            footerAdded = false;
        }
    }
}
