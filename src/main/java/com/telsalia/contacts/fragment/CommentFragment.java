/*
 * Shows a paged list of comments for one task, identified by the uid argument. Each fetch posts
 * the current page number and uid, and setAdapter decides what to do with the result. The first
 * result creates the adapter, a page-1 result replaces the list, and later pages are appended.
 * Pull-to-refresh resets page to 1 and load-more increments it. A failed or empty later page rolls
 * page back, so the next load-more asks for the same page again. The adapter and commentData are
 * instance fields, so when only the view is rebuilt, the data is reattached without refetching.
 */
package com.telsalia.contacts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.TaskCommentAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.data.TaskExtendData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends Fragment {
    private Context mContext;
    private String taskUid;
    /**
     * mode is replaced by the "title" argument whenever arguments exist. It becomes null if that
     * key is absent.
     */
    private String mode = "评价";
    /**
     * page is 1-based. It is raised before a load-more request and lowered again when that page
     * fails or comes back empty.
     */
    private int page = 1;

    private SwipeRefreshView swipeRefresh;
    private ListView commentList;
    private TaskCommentAdapter commentAdapter;
    /**
     * commentData is the list the adapter shows. Later pages are appended to it in place with
     * addAll.
     */
    private List<TaskExtendData.DataBean> commentData;

    /**
     * Title and uid are passed through the arguments Bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static CommentFragment newInstance(String title, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("uid", uid);
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setArguments(bundle);
        return commentFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getString("title");
            taskUid = args.getString("uid");
        }

        View view = View.inflate(mContext, R.layout.fragment_comment, null);
        commentList = (ListView) view.findViewById(R.id.commentList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#ffffff");

        // With no adapter yet, the first page is fetched. Otherwise the existing adapter is
        // attached to the new ListView and the load-end state is restored when the list is empty.
        if (commentAdapter == null) {
            getData();
        } else {
            commentList.setAdapter(commentAdapter);
            if (commentData == null || commentData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // taskUid is null when no arguments were given; HashMap accepts it as a value.
        map.put("uid", taskUid);

        String urlType = "http://union.appvendor.example/plugin.php?id=yz_task:comment&ac=data&appid=1&mobile=2";

        ApiUtils.post(urlType, map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String json) {
                TaskExtendData TaskData = JSON.parseObject(json, TaskExtendData.class);
                setAdapter(TaskData.getData());
            }

            @Override
            public void onFailure(int code) {
                // Three cases: before any data exists, an empty adapter is built and load-end is
                // set; on page 1, only the refresh spinner stops; on a later page, page rolls back
                // (3 becomes 2) and the loading footer stops.
                if (commentAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                ApiError.showError(mContext, code);
            }
        });
    }

    private void setAdapter(List<TaskExtendData.DataBean> mCommentData) {
        if (commentAdapter == null) {
            // The first result is shared between commentData and the adapter, so later appends
            // change the list the adapter holds.
            commentData = mCommentData;
            commentAdapter = new TaskCommentAdapter(mContext, mCommentData);
            commentList.setAdapter(commentAdapter);
            if (mCommentData == null || mCommentData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // On a refresh, the new page replaces everything. Load-end is turned off when the page
            // has items and on when it is empty.
            if (page == 1) {
                commentData = mCommentData;
                commentAdapter.updateAdapter(mCommentData);
                if (mCommentData != null && mCommentData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // On a later page, items are appended and more loading stays enabled. An empty
                // page rolls page back and marks the end; for example, an empty page 4 leaves page
                // at 3 with load-end set.
                if (mCommentData != null && mCommentData.size() > 0) {
                    commentData.addAll(mCommentData);
                    commentAdapter.updateAdapter(commentData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }
}
