/*
 * Shows a paged list of video entries with a banner above it. Tapping an unwatched entry loads a
 * reward video ad, and once the reward is earned and the ad is closed, the view is reported to the
 * server. onActivityCreated loads the banner, creates the reward ad with this fragment as its
 * listener, wires tap, refresh and load-more, and fetches page one; getData and setAdapter page
 * the list through the shared page and browseListData. realPosition is set on tap and read later
 * by AdsCheckTask, and mRewarded carries the reward from onReward to onADClosed. onDestroy
 * releases both ads.
 */
package com.telsalia.contacts.activity.browse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseFragmentVideo extends Fragment implements RewardVideoADListener{

    private Context mContext;
    private ListView browseList;
    private SwipeRefreshView swipeRefresh;
    private FrameLayout bannerContainer;

    private List<BrowseData.DataBean> browseListData;
    private BrowseAdapterVideo browseAdapter;
    /**
     * Row tapped last. AdsCheckTask reads it when the ad closes, so it decides which entry is
     * credited.
     */
    private int realPosition;
    private int page = 1;

    private RewardVideoAD mRewardVideoAD;
    private BannerAD mBannerAD;
    /**
     * Set by onReward and cleared in onADClosed, so closing an ad without earning the reward sends
     * no check.
     */
    private boolean mRewarded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mContext = getActivity();
        View browseView = View.inflate(getActivity(), R.layout.fragment_browse_video, null);
        browseList = (ListView) browseView.findViewById(R.id.browseList);
        swipeRefresh = (SwipeRefreshView) browseView.findViewById(R.id.swipeRefresh);
        bannerContainer = (FrameLayout) browseView.findViewById(R.id.bannerContainer);
        return browseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner is loaded with a null listener, so its events are not handled here.
        fetchBannerAD(getActivity(), bannerContainer, null);
        // One reward ad instance is reused, and each tap on an unwatched entry calls loadAD on it
        // again.
        mRewardVideoAD = new RewardVideoAD(getActivity(), this);
        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                realPosition = position;

                // An entry with already "1" only gets a toast; any other entry starts loading the
                // reward ad, and the ad callbacks drive the rest.
                if (browseListData.get(realPosition).getAlready().equals("1")) {
                    Function.toast(mContext, "该视频今日已浏览！");
                } else {
                    Toast toast = Toast.makeText(mContext, "正在加载视频广告！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mRewardVideoAD.loadAD();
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

        getData();
    }

    @Override
    public void onSuccess(int i) {

    }

    private void getData(){
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // mode is always "video" here, unlike the text list, which takes it from its arguments.
        map.put("mode", "video");

        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData != null) {
            map.put("uid", userProfileData.getVariables().getMember_uid());
        }

        ApiUtils.get("https://union.example/plugin.php?id=yz_browse:index&ac=list&appid=3&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                BrowseData browseData = JSON.parseObject(json, BrowseData.class);
                setAdapter(browseData.getData());
            }

            @Override
            public void onFailure(int code) {
                // A failure with no adapter still builds an empty one. Page 1 only stops the
                // spinner, and later pages lower page again so a retry asks for the same one.
                if (browseAdapter == null) {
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

    /**
     * The first response builds the adapter, page 1 replaces the rows, and later pages append. An
     * empty later page lowers page again and marks load-end.
     */
    private void setAdapter(List<BrowseData.DataBean> browseData) {
        if (browseAdapter == null) {
            browseListData = browseData;
            browseAdapter = new BrowseAdapterVideo(mContext, browseData);
            browseList.setAdapter(browseAdapter);
            if (browseListData == null || browseListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            browseListData = browseData;
            browseAdapter.updateAdapter(browseData);
            if (browseData != null && browseData.size() > 0){
                swipeRefresh.setLoadEnd(false);
            }else{
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (browseData != null && browseData.size() > 0) {
                browseListData.addAll(browseData);
                browseAdapter.updateAdapter(browseListData);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    /**
     * Reached only after a rewarded close. It needs a uid other than "0", otherwise it just logs,
     * and it sends the aid, the price as money, and the signed token.
     */
    private void AdsCheckTask(){
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            // request signature: md5 of uid, salt and ad id
            String token = Function.getMd5(userProfileData.getVariables().getMember_uid() + "YOUR_TOKEN_SALT" + browseListData.get(realPosition).getAid());
            Map<String, String> map = new HashMap<>();
            map.put("aid", browseListData.get(realPosition).getAid());
            map.put("money", browseListData.get(realPosition).getPrice());
            map.put("token", token);

            ApiUtils.post("https://m.example/plugin.php?id=yz_api:browse&ac=check&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String json) {
                    MsgBean msgBean = JSON.parseObject(json, MsgBean.class);
                    if (msgBean.getCode().equals("success")) {
                        Function.toast(mContext, msgBean.getMsg());
                        // On "success" the row is updated in place and the adapter refreshed,
                        // without a refetch. Example: num "3" becomes "2" and already becomes "1".
                        int newNum = Integer.valueOf(browseListData.get(realPosition).getNum()) - 1;
                        browseListData.get(realPosition).setAlready("1");
                        browseListData.get(realPosition).setNum(String.valueOf(newNum));
                        browseAdapter.updateAdapter(browseListData);
                    }else{
                        ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext, code);
                }
            });
        }else{
            Log.d("tag", "AdsCheckTask: not login!");
        }
    }

    /**
     * The instance is kept in mBannerAD so that onDestroy can release it.
     */
    private void fetchBannerAD(Activity activity, ViewGroup container, BannerADListener listener) {
        mBannerAD = new BannerAD(activity, container, 0, listener);
        mBannerAD.loadAD();
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADLoad() {

    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {

    }

    /**
     * Only records the reward; the server call waits until the ad is closed.
     */
    @Override
    public void onReward() {
        mRewarded = true;
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClosed() {
        // mRewarded is cleared before the check, so a later close without a new reward does not
        // report the view again.
        if (mRewarded) {
            mRewarded = false;
            AdsCheckTask();
        }
    }

    @Override
    public void onPreload() {

    }

    @Override
    public void onSkippedVideo() {

    }

    /**
     * Load and play failures are ignored, so no check is sent from here.
     */
    @Override
    public void onFailed(int i, AdError adError) {

    }

    /**
     * Null checks cover a fragment destroyed before onActivityCreated created the ads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
        if (mBannerAD != null) {
            mBannerAD.destroy();
        }
    }
}
