/*
 * Shows one of two paged lists of users linked to the logged-in member, chosen by the title
 * argument: the default title requests followers and any other title requests followed users.
 * Pull-to-refresh resets page to 1 and load-more increments it, and both then call getData, which
 * builds the request from the current page and member uid and passes the parsed list to
 * setAdapter. setAdapter creates the adapter, replaces the data for page 1, or appends later
 * pages. Tapping a row opens UserShopActivity, and the tapped position is kept for
 * onActivityResult.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mob.tools.utils.DeviceHelper;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.adapter.FollowListAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.FollowData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class FollowFragment extends Fragment {

    private Context mContext;
    private ListView followList;
    private FollowListAdapter followUserAdapter;
    private List<FollowData.VariablesBean.FollowBean> followUserData;
    /**
     * One-based page number sent with each request; it is advanced before a load-more request and
     * wound back by one when that request fails or returns nothing, so the next load-more asks for
     * the same page again.
     */
    private int page = 1;
    /**
     * Compared with equals in onItemClick and getData; the default value selects follower mode and
     * every other value selects following mode.
     */
    private String mode = "我的粉丝";
    /**
     * Row index of the last tapped item, read later by onActivityResult to know which entry's
     * status to change.
     */
    private int realPosition;
    private SwipeRefreshView swipeRefresh;

    /**
     * The title goes into the arguments Bundle and is read back into mode in onCreateView.
     */
    public static FollowFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        FollowFragment fragment = new FollowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getString("title");
        }
        View view = View.inflate(mContext, R.layout.fragment_follow, null);
        followList = (ListView) view.findViewById(R.id.followList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                realPosition = position;
                // Follower rows identify the other user by uid and following rows by followuid, so
                // the id passed to UserShopActivity depends on mode.
                if (mode.equals("我的粉丝")) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("uid", followUserData.get(position).getUid());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("uid", followUserData.get(position).getFollowuid());
                    mContext.startActivity(intent);
                }
            }
        });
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
        // The adapter field outlives the view, so a rebuilt view gets the existing adapter back
        // instead of fetching again; a cached empty list marks the footer as ended again.
        if (followUserAdapter == null) {
            getData();
        } else {
            followList.setAdapter(followUserAdapter);
            if (followUserData == null || followUserData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getData() {
        MyApplication app = (MyApplication) DeviceHelper.getApplication();
        UserProfileData profile = app.getUserProfile();
        // A missing profile or a member uid of "0" counts as not logged in and leads to login
        // verification instead of a request.
        if (profile != null && !profile.getVariables().getMember_uid().equals("0")) {
            String uid = profile.getVariables().getMember_uid();
            Request request;
            if (mode.equals("我的粉丝")) {
                request = new Request.Builder().url("http://m.app.example/api/mobile/index.php?version=5&module=follow&page=" + page + "&uid=" + uid + "&do=follower").build();
            } else {
                request = new Request.Builder().url("http://m.app.example/api/mobile/index.php?version=5&module=follow&page=" + page + "&uid=" + uid + "&do=following").build();
            }
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    // If the first load fails, setAdapter(null) still installs an empty adapter
                    // and ends loading. Later failures only stop the spinner, and a failed
                    // load-more rewinds page: page 3 failing goes back to 2, so the next load-more
                    // asks for 3 again.
                    if (followUserAdapter == null) {
                        setAdapter(null);
                    } else if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                    } else {
                        page = page - 1;
                        swipeRefresh.setLoading(false);
                    }
                    Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String res) throws IOException {
                    FollowData followData = JSON.parseObject(res, FollowData.class);
                    followData.getVariables().getFollowUser();
                    setAdapter(followData.getVariables().getFollowUser());
                }
            });
        } else {
            Function.loginVerify(mContext);
        }
    }

    private void setAdapter(List<FollowData.VariablesBean.FollowBean> data) {
        if (followUserAdapter == null) {   //加载第一页
            followUserData = data;
            followUserAdapter = new FollowListAdapter(mContext, data, mode);
            followList.setAdapter(followUserAdapter);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {    //加载第n页
            // A page-1 result replaces the whole list, as after pull-to-refresh, and enables
            // load-more again only if it has rows.
            if (page == 1) {
                followUserData = data;
                followUserAdapter.updateAdapter(data);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // Later pages are appended to the shared list, and the whole list is handed to the
                // adapter again. An empty page marks the end, so page is wound back to the last
                // page that had rows.
                if (data != null && data.size() > 0) {
                    followUserData.addAll(data);
                    followUserAdapter.updateAdapter(followUserData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page = page - 1;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK and a non-null Intent is handled. The status extra is
        // written to the row at realPosition, the last one tapped, and then the adapter redraws.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            if (status != null && followUserData != null) {
                followUserData.get(realPosition).setStatus(status);
            }
            followUserAdapter.updateAdapter(followUserData);
        }
    }
}
