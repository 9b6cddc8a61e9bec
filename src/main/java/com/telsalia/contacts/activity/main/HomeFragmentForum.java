/*
 * Shows the forum index in a single-column RecyclerView, fetching it once when the activity is
 * created. The adapter starts with no data and receives the parsed ForumIndexData when the request
 * succeeds.
 */
package com.telsalia.contacts.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.ForumAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.data.ForumIndexData;

public class HomeFragmentForum extends Fragment {

    private Context mContext;
    private RecyclerView forumRecycler;
    private ForumAdapter forumAdapter;
    private ForumIndexData forumIndexData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_home_forum, null);
        forumRecycler = view.findViewById(R.id.forumRecycler);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created with null data so the list is attached before the request
        // returns.
        forumAdapter = new ForumAdapter(mContext, null);
        forumRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
        forumRecycler.setAdapter(forumAdapter);
        getForumData();
    }

    /**
     * The request sends no extra parameters. A failure only shows the error, and a body that
     * parses to null is ignored, so in both cases the list keeps its previous content.
     */
    private void getForumData() {
        ApiUtils.get("http://m.appsite.example/api/mobile/index.php?version=5&module=forumindex&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                forumIndexData = JSON.parseObject(result, ForumIndexData.class);
                if (forumIndexData != null) {
                    forumAdapter.updateRecycler(forumIndexData);
                }
            }
        });
    }


}
