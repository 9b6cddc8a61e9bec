/*
 * Shows the invite-and-share screen: a list whose header holds share buttons and counters, filled
 * page by page from the share endpoint, plus dialogs that copy a text template or send the link to
 * WeChat or QQ through ShareSDK. onActivityCreated wires the header, adapter and swipe listeners,
 * then calls getData and getShareCount. getData stores the parsed response in shareData, which the
 * copy dialog, the share calls and the poster button all read; while it is still null they show a
 * toast instead. The page field is shared by the refresh, load-more and error paths. Tapping
 * login, or sharing while the response reports uid "0", sets allowRefresh so that onResume reloads
 * both requests once.
 */
package com.telsalia.contacts.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.SharePosterActivity;
import com.telsalia.contacts.activity.UserFromActivity;
import com.telsalia.contacts.activity.UserPacketActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.adapter.UserFromAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.ShareData;
import com.telsalia.contacts.data.UserFromData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as the click listener for the login bar and every header button, and onClick dispatches on
 * the view id.
 */
public class ShareFragment extends Fragment implements View.OnClickListener {
    private Context mContext;

    private LinearLayout ruleBox, login;
    private TextView rewardCount, userCount, rule;

    private SwipeRefreshView swipeRefresh;
    private ListView lockList;
    private UserFromAdapter lockListAdapter;

    private AlertDialog copyDialog, shareDialog;
    private View copyView, shareView;
    /**
     * Rows currently shown. Page 1 replaces it and later pages append to it, and the adapter is
     * always updated with this list.
     */
    private List<UserFromData.UserInfo> lockUserData;

    /**
     * Last list response that parsed to non-null. It stays null until the first success, and each
     * share action checks it first.
     */
    private ShareData shareData;
    /**
     * Text of the option last selected in the copy dialog, which the copy button writes to the
     * clipboard.
     */
    private String copyData;
    /**
     * Page to request next. It is 1 for a fresh load, is raised before a load-more request, and is
     * lowered again when that request fails or returns no rows.
     */
    private int page = 1;

    //标记是否允许刷新页面数据，当执行过登录操作时，该变量为真
    private boolean allowRefresh;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as the context for toasts, inflation and dialogs, including inside the asynchronous
        // callbacks below.
        mContext = getActivity();
        // Inflated without a parent, so the XML root's own layout attributes are not applied; the
        // fragment container decides its size.
        View view = View.inflate(getActivity(), R.layout.fragment_share, null);
        login = view.findViewById(R.id.login);
        lockList = view.findViewById(R.id.lockList);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is built here, after the views from onCreateView exist, and is attached to
        // the list so the buttons scroll with the rows.
        View headerView = View.inflate(mContext, R.layout.list_header_share, null);
        rewardCount = headerView.findViewById(R.id.rewardCount);
        userCount = headerView.findViewById(R.id.userCount);
        ruleBox = headerView.findViewById(R.id.ruleBox);
        rule = headerView.findViewById(R.id.rule);

        TextView newUserPacket = headerView.findViewById(R.id.newUserPacket);
        TextView shareDetail = headerView.findViewById(R.id.shareDetail);
        TextView rewardDetail = headerView.findViewById(R.id.rewardDetail);
        LinearLayout weChatShare = headerView.findViewById(R.id.weChatShare);
        LinearLayout qqShare = headerView.findViewById(R.id.QQShare);
        LinearLayout urlShare = headerView.findViewById(R.id.urlShare);
        LinearLayout codeShare = headerView.findViewById(R.id.codeShare);

        newUserPacket.setOnClickListener(this);
        shareDetail.setOnClickListener(this);
        rewardDetail.setOnClickListener(this);
        weChatShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        urlShare.setOnClickListener(this);
        codeShare.setOnClickListener(this);

        // Added before setAdapter, which older Android releases require for header views. Passing
        // false for isSelectable keeps taps on the header row from counting as list item clicks.
        lockList.addHeaderView(headerView, null, false);
        // Starts with no rows; setAdapter fills it once the first response arrives. The third
        // argument is passed unchanged on every update.
        lockListAdapter = new UserFromAdapter(mContext, null, "5");
        lockList.setAdapter(lockListAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from the first page, which makes setAdapter
                // replace the rows rather than append.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request. If the request fails or returns nothing,
                // getData's error path or setAdapter lowers it again, so a retry asks for the same
                // page.
                page++;
                getData();
            }
        });
        // Places the refresh spinner between pixel offsets 100 and 300 from the top instead of its
        // default position.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        login.setOnClickListener(this);

        // Both requests start together; they update different views and neither waits for the
        // other.
        getData();
        getShareCount();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading so that one login causes one reload, not a reload on every
        // later resume.
        if (allowRefresh) {
            allowRefresh = false;
            getData();
            getShareCount();
        }
    }


    /**
     * Fetches the current page of the share list and feeds its rows to setAdapter. The same
     * response also sets the login bar visibility and the rule text.
     */
    private void getData() {
        Request request = new Request.Builder()
                .url("http://m.sharehost.example/plugin.php?id=yz_user:index&ac=share&mobile=2&page=" + page)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // For a later page, the page is stepped back and only the loading and refresh
                // indicators stop, so rows already shown stay; e.g. a failed request for page 3
                // leaves page at 2. On the first page, setAdapter(null) empties the list and stops
                // the spinner.
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                    swipeRefresh.setRefreshing(false);
                } else {
                    setAdapter(null);
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                // A body that does not parse to an object gives null, which is handled as a
                // network failure below.
                shareData = JSON.parseObject(data, ShareData.class);
                if (shareData != null) {
                    // A uid of "0" is treated as not logged in. The login bar is shown, and
                    // showShare opens the login screen instead of sharing.
                    if (shareData.getUid().equals("0")) {
                        login.setVisibility(View.VISIBLE);
                    } else {
                        login.setVisibility(View.GONE);
                    }
                    ruleBox.setVisibility(View.VISIBLE);
                    rule.setText(Html.fromHtml(shareData.getRule()));
                    setAdapter(shareData.getLock());
                } else {
                    // Reuses the failure path with a null exception, which onError never reads.
                    onError(call, null);
                }
            }
        });
    }

    /**
     * Fetches only the totals, using the count variant of the same endpoint, and fills the two
     * header counters. It leaves the page field and the list untouched.
     */
    public void getShareCount() {
        Request request = new Request.Builder()
                .url("http://m.sharehost.example/plugin.php?id=yz_user:index&ac=share&mobile=2&page=&m=count")
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                // A local variable, so this response never replaces the field that the share
                // actions read.
                ShareData shareData;
                shareData = JSON.parseObject(data, ShareData.class);
                if (shareData != null) {
                    rewardCount.setText(shareData.getRewardCount());
                    userCount.setText("已累计经邀请好友 " + shareData.getUserCount() + "人");
                }
            }
        });
    }


    /**
     * Merges rows into the list according to the page field. Page 1 replaces the rows, passes
     * false to setLoadEnd and stops only the refresh spinner. A later page with rows is appended.
     * A null or empty later page lowers page and passes true to setLoadEnd; e.g. asking for page 4
     * when only three exist leaves page at 3. Both later-page paths stop the loading and refresh
     * indicators.
     */
    private void setAdapter(List<UserFromData.UserInfo> data) {
        if (lockListAdapter == null) {
            lockUserData = data;
            lockListAdapter = new UserFromAdapter(mContext, lockUserData, "5");
            lockList.setAdapter(lockListAdapter);
        } else {
            if (page == 1) {
                lockUserData = data;
                lockListAdapter.updateAdapter(lockUserData, "5");
                swipeRefresh.setLoadEnd(false);
                swipeRefresh.setRefreshing(false);
            } else {
                if (data != null && data.size() > 0) {
                    if (lockUserData == null) {
                        lockUserData = data;
                    } else {
                        // Appends into the same list object the adapter was last given, which is
                        // then handed over again.
                        lockUserData.addAll(data);
                    }
                    lockListAdapter.updateAdapter(lockUserData, "5");
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
                swipeRefresh.setRefreshing(false);
            }
        }
    }


    /**
     * ********************************复制链接侧弹窗************************************
     */
    private void showCopyDialog() {
        // Needs the list response, since the templates and the link come from it; without it only
        // a toast is shown.
        if (shareData != null) {
            // The dialog and its view are built once and reused. Each call refills the option
            // texts and replaces the listeners on the same views.
            if (copyDialog == null) {
                copyView = View.inflate(mContext, R.layout.dialog_share_url, null);
                ImageView shareClose = copyView.findViewById(R.id.shareClose);
                shareClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyDialog.dismiss();
                    }
                });
                copyDialog = new AlertDialog.Builder(mContext)
                        .setView(copyView)
                        .create();
            }
            RadioGroup modelEssayGroup = copyView.findViewById(R.id.modelEssayGroup);
            final RadioButton modelEssay1 = copyView.findViewById(R.id.modelEssay1);
            final RadioButton modelEssay2 = copyView.findViewById(R.id.modelEssay2);
            final RadioButton modelEssay3 = copyView.findViewById(R.id.modelEssay3);
            // Fills the three options from the model templates, each followed by the share URL and
            // rendered as HTML; options without a template show the bare URL. For example, two
            // templates make options one and two template plus URL, and option three the URL
            // alone. With no templates, none of the branches runs and the texts stay as they were.
            int size = shareData.getModel().size();
            if (size == 1) {
                modelEssay1.setText(Html.fromHtml(shareData.getModel().get(0) + shareData.getUrl()));
                modelEssay2.setText(shareData.getUrl());
                modelEssay3.setText(shareData.getUrl());
            }else if(size == 2){
                modelEssay1.setText(Html.fromHtml(shareData.getModel().get(0) + shareData.getUrl()));
                modelEssay2.setText(Html.fromHtml(shareData.getModel().get(1) + shareData.getUrl()));
                modelEssay3.setText(shareData.getUrl());
            }else if(size >= 3){
                modelEssay1.setText(Html.fromHtml(shareData.getModel().get(0) + shareData.getUrl()));
                modelEssay2.setText(Html.fromHtml(shareData.getModel().get(1) + shareData.getUrl()));
                modelEssay3.setText(Html.fromHtml(shareData.getModel().get(2) + shareData.getUrl()));
            }
            modelEssayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The chosen option becomes the clipboard text and expands to five lines in
                    // the darker colour. The other two collapse to one line in the lighter colour.
                    switch (checkedId) {
                        case R.id.modelEssay1:
                            copyData = modelEssay1.getText().toString();
                            modelEssay1.setMaxLines(5);
                            modelEssay1.setTextColor(Color.parseColor("#333333"));
                            modelEssay2.setMaxLines(1);
                            modelEssay2.setTextColor(Color.parseColor("#666666"));
                            modelEssay3.setMaxLines(1);
                            modelEssay3.setTextColor(Color.parseColor("#666666"));
                            break;
                        case R.id.modelEssay2:
                            copyData = modelEssay2.getText().toString();
                            modelEssay1.setMaxLines(1);
                            modelEssay1.setTextColor(Color.parseColor("#666666"));
                            modelEssay2.setMaxLines(5);
                            modelEssay2.setTextColor(Color.parseColor("#333333"));
                            modelEssay3.setMaxLines(1);
                            modelEssay3.setTextColor(Color.parseColor("#666666"));
                            break;
                        case R.id.modelEssay3:
                            copyData = modelEssay3.getText().toString();
                            modelEssay1.setMaxLines(1);
                            modelEssay1.setTextColor(Color.parseColor("#666666"));
                            modelEssay2.setMaxLines(1);
                            modelEssay2.setTextColor(Color.parseColor("#666666"));
                            modelEssay3.setMaxLines(5);
                            modelEssay3.setTextColor(Color.parseColor("#333333"));
                            break;
                    }
                }
            });
            // Checked after the listener is attached, so the change is reported to it and copyData
            // takes the first option's text.
            modelEssay1.setChecked(true);
            LinearLayout shareCopy = copyView.findViewById(R.id.shareCopy);
            shareCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the copy when the fragment is no longer attached to an activity,
                    // because the clipboard service is obtained from it.
                    if (getActivity() != null) {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The label only describes the clip; the copied content is copyData.
                        ClipData clip = ClipData.newPlainText("tag", copyData);
                        cmb.setPrimaryClip(clip);
                        Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
                        copyDialog.dismiss();
                    }
                }
            });
            copyDialog.show();
        }else{
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * ********************************分享渠道弹窗************************************
     */
    private void showShareDialog(String shareType) {
        // Built once and not cancelable, so back presses and outside taps do not close it; only
        // the cancel text dismisses it.
        if (shareDialog == null) {
            shareView = View.inflate(mContext, R.layout.dialog_share_platform, null);
            TextView cancel = shareView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            shareDialog = new AlertDialog.Builder(mContext)
                    .setView(shareView)
                    .setCancelable(false)
                    .create();
        }
        // The dialog has two fixed slots. shareType decides whether they become WeChat friends and
        // Moments or QQ friends and Qzone, and their click listeners are replaced on each call.
        // Any other shareType leaves the slots as they were last set.
        LinearLayout platform1Layout = shareView.findViewById(R.id.platform1);
        LinearLayout platform2Layout = shareView.findViewById(R.id.platform2);
        ImageView platformIcon1 = shareView.findViewById(R.id.platformIcon1);
        ImageView platformIcon2 = shareView.findViewById(R.id.platformIcon2);
        TextView platformName1 = shareView.findViewById(R.id.platformName1);
        TextView platformName2 = shareView.findViewById(R.id.platformName2);
        if (shareType.equals("weChat")) {
            platformIcon1.setImageResource(R.drawable.ssdk_oks_classic_wechat);
            platformName1.setText("微信好友");
            platform1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(Wechat.NAME));
                }
            });
            platformIcon2.setImageResource(R.drawable.ssdk_oks_classic_wechatmoments);
            platformName2.setText("微信朋友圈");
            platform2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });
        } else if (shareType.equals("QQ")) {
            platformIcon1.setImageResource(R.drawable.ssdk_oks_classic_qq);
            platformName1.setText("QQ好友");
            platform1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QQ.NAME));
                }
            });
            platformIcon2.setImageResource(R.drawable.ssdk_oks_classic_qzone);
            platformName2.setText("QQ空间");
            platform2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });
        }
        shareDialog.show();
        Function.dialogFullWidth(mContext, shareDialog);
    }


    /**
     * MobSDK分享调用方法
     */
    private void showShare(Platform platform) {
        // Sharing needs both the list response, for the link and text, and a logged-in uid. With
        // uid "0" the login screen opens, and allowRefresh makes onResume reload the data on
        // return.
        if (shareData != null) {
            if (shareData.getUid().equals("0")) {
                allowRefresh = true;
                Function.login(mContext);
            } else {
                // Every branch takes its text from the first model template, so the response must
                // carry at least one. WeChat targets get the link through setUrl with the web-page
                // share type, and QQ targets through setTitleUrl. Qzone also gets a site name and
                // site URL. A platform with any other name is shared with empty parameters.
                Platform.ShareParams shareParams = new Platform.ShareParams();
                switch (platform.getName()) {
                    case Wechat.NAME:
                        Toast.makeText(mContext, "微信调用中...", Toast.LENGTH_SHORT).show();
                        shareParams.setTitle(getResources().getString(R.string.app_name_simple));
                        shareParams.setUrl(shareData.getUrl());
                        shareParams.setText(shareData.getModel().get(0));
                        shareParams.setImageUrl("http://www.sharehost.example/source/plugin/yz_base/images/ic_launcher.png");
                        shareParams.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case WechatMoments.NAME:
                        Toast.makeText(mContext, "微信调用中...", Toast.LENGTH_SHORT).show();
                        shareParams.setTitle(getResources().getString(R.string.app_name_simple));
                        shareParams.setUrl(shareData.getUrl());
                        shareParams.setText(shareData.getModel().get(0));
                        shareParams.setImageUrl("http://www.sharehost.example/source/plugin/yz_base/images/ic_launcher.png");
                        shareParams.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case QQ.NAME:
                        Toast.makeText(mContext, "QQ调用中...", Toast.LENGTH_SHORT).show();
                        shareParams.setTitle(getResources().getString(R.string.app_name_simple));
                        shareParams.setTitleUrl(shareData.getUrl());
                        shareParams.setText(shareData.getModel().get(0));
                        shareParams.setImageUrl("http://www.sharehost.example/source/plugin/yz_base/images/ic_launcher.png");
                        break;
                    case QZone.NAME:
                        Toast.makeText(mContext, "QQ调用中...", Toast.LENGTH_SHORT).show();
                        shareParams.setTitle(getResources().getString(R.string.app_name_simple));
                        shareParams.setTitleUrl(shareData.getUrl());
                        shareParams.setText(shareData.getModel().get(0));
                        shareParams.setImageUrl("http://www.sharehost.example/source/plugin/yz_base/images/ic_launcher.png");
                        shareParams.setSite(getString(R.string.app_name));
                        shareParams.setSiteUrl("http://www.sharehost.example/");
                        break;
                }
                // Results are reported only as toasts; on failure the exception is also logged at
                // debug level.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                        Log.d("tag", "onError: " + throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    }
                });
                // Starts the share; the outcome arrives later through the listener set above.
                platform.share(shareParams);
            }
        }else{
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case matches a view registered with this listener in onActivityCreated.
        switch (v.getId()) {
            case R.id.login:        //登录
                // Set before leaving for login so that onResume refetches the list and counters
                // when the user comes back.
                allowRefresh = true;
                Function.login(mContext);
                break;
            case R.id.newUserPacket:    //新人红包
                startActivity(new Intent(mContext, UserPacketActivity.class));
                break;
            case R.id.shareDetail:      //分享明细
                intent = new Intent(mContext, UserFromActivity.class);
                // The mode extra is the only data passed to the detail screen.
                intent.putExtra("mode", "share");
                startActivity(intent);
                break;
            case R.id.rewardDetail:    //奖励明细
                intent = new Intent(mContext, CreditActivity.class);
                intent.putExtra("mode", "reward");
                startActivity(intent);
                break;
            case R.id.weChatShare:     //微信分享
                showShareDialog("weChat");
                break;
            case R.id.QQShare:        //QQ分享
                showShareDialog("QQ");
                break;
            case R.id.urlShare:        //URL复制分享
                showCopyDialog();
                break;
            case R.id.codeShare:      //二维码分享
                // The poster screen gets the response's getDown value as shareUrl, not the getUrl
                // link used by the other channels. Without a response, only a toast is shown.
                if (shareData != null) {
                    intent = new Intent(mContext, SharePosterActivity.class);
                    intent.putExtra("shareUrl", shareData.getDown());
                    startActivity(intent);
                }else{
                    Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
