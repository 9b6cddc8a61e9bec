/*
 * Shows the forum index list. The adapter is attached empty, then a single request in
 * onActivityCreated fetches the forum index, parses it into ForumIndexData and hands it to
 * ForumAdapter; a failed request only shows a toast. No refresh path exists, so the list loads
 * once per page creation.
 */
package com.telsalia.contacts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.ForumAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.data.ForumIndexData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Class: 版块全部首页的Fragment页面
 */
public class IndexForumFragment extends Fragment {
    private Context mContext;
    private RecyclerView forumRecycler;
    private ForumAdapter forumAdapter;
    private ForumIndexData forumIndexData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_index_forum, null);
        forumRecycler = view.findViewById(R.id.forumRecycler);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created with null data so the RecyclerView has an adapter before the response arrives.
        forumAdapter = new ForumAdapter(mContext, null);
        forumRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
        forumRecycler.setAdapter(forumAdapter);

        //获取论坛首页数据
        Request request = new Request.Builder()
                .url("http://m.site.example/api/mobile/index.php?version=5&module=forumindex&mobile=2").build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                forumIndexData = JSON.parseObject(result, ForumIndexData.class);
                // A null parse result leaves the adapter empty instead of passing null to
                // updateRecycler.
                if (forumIndexData != null) {
                    forumAdapter.updateRecycler(forumIndexData);
                }
            }
        });
    }
}
