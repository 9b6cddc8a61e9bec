/*
 * Runs the invite-rewards screen: a paged list of invited users, with a header holding totals,
 * rule text and share buttons. getData fetches one page and stores the parsed response in
 * shareData. It shows or hides the login bar, fills the rule text and hands the user list to
 * setAdapter, which replaces or appends rows depending on page. getShareCount runs as a separate
 * request that only fills the two counters. The copy dialog, the platform share and the poster
 * button all read shareData and show a loading toast while it is still null; allowRefresh makes
 * onResume reload both requests once after a login started here.
 */
package com.telsalia.contacts.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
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
 * Handles its own clicks: the toolbar back button, the login bar and every clickable child of the
 * list header are routed to onClick by view id.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * login is the bar shown when the server reports uid "0"; ruleBox stays hidden until the first
     * page loads successfully.
     */
    private LinearLayout login, ruleBox;
    private TextView userCount, rewardCount, rule;
    private ListView lockList;
    /**
     * Created in onCreate, so from then on setAdapter only updates it instead of building a new
     * one.
     */
    private UserFromAdapter lockListAdapter;
    /**
     * Rows currently shown; load-more pages are appended to this same list object in place.
     */
    private List<UserFromData.UserInfo> lockUserData;
    private SwipeRefreshView swipeRefresh;
    /**
     * 1-based number of the last page requested; load-more bumps it before the request, and a
     * failed or empty page steps it back.
     */
    private int page = 1;
    /**
     * Parsed response of the most recent successful page request; null until then, and the dialogs
     * and poster button refuse to act while it is null.
     */
    private ShareData shareData;
    private View copyView, shareView;
    /**
     * Both dialogs and their views are built on first use and reused afterwards, so later calls
     * only refill their contents.
     */
    private AlertDialog copyDialog, shareDialog;
    /**
     * Plain text of the currently checked option in the copy dialog; it is what gets put on the
     * clipboard.
     */
    private String copyData;
    /**
     * Set just before the login screen is launched; onResume consumes it so the data is reloaded
     * once on return.
     */
    private boolean allowRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Function.setStatusBarColor(this, "FULLSCREEN");
        // 标题栏
        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        // ARGB value: black with alpha 0x22 (about 13%), a faint tint over the full-screen
        // content.
        mToolBar.setBackgroundColor(Color.parseColor("#22000000"));
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("本月邀请收益统计");
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        // The header is inflated separately and attached to the list, so totals, rules and share
        // buttons scroll together with the rows.
        View header = View.inflate(this, R.layout.list_header_share, null);
        TextView monthCount = (TextView) header.findViewById(R.id.monthCount);
        // The month total is cleared here and is not filled anywhere else in this class.
        monthCount.setText("");
        rewardCount = (TextView) header.findViewById(R.id.rewardCount);
        userCount = (TextView) header.findViewById(R.id.userCount);
        ruleBox = (LinearLayout) header.findViewById(R.id.ruleBox);
        rule = (TextView) header.findViewById(R.id.rule);
        TextView newUserPacket = (TextView) header.findViewById(R.id.newUserPacket);
        TextView shareDetail = (TextView) header.findViewById(R.id.shareDetail);
        TextView rewardDetail = (TextView) header.findViewById(R.id.rewardDetail);
        LinearLayout weChatShare = (LinearLayout) header.findViewById(R.id.weChatShare);
        LinearLayout qqShare = (LinearLayout) header.findViewById(R.id.QQShare);
        LinearLayout urlShare = (LinearLayout) header.findViewById(R.id.urlShare);
        LinearLayout codeShare = (LinearLayout) header.findViewById(R.id.codeShare);
        newUserPacket.setOnClickListener(this);
        shareDetail.setOnClickListener(this);
        rewardDetail.setOnClickListener(this);
        weChatShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        urlShare.setOnClickListener(this);
        codeShare.setOnClickListener(this);

        login = (LinearLayout) findViewById(R.id.login);
        lockList = (ListView) findViewById(R.id.lockList);
        // isSelectable false keeps the header from acting as a list item, while its children still
        // receive their own click listeners; on older Android versions headers must be added
        // before setAdapter.
        lockList.addHeaderView(header, null, false);
        // Starts with null data and mode "4"; every later update passes "5".
        lockListAdapter = new UserFromAdapter(this, null, "4");
        lockList.setAdapter(lockListAdapter);

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets to page 1 so setAdapter replaces the whole list instead
                // of appending.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; onError or an empty result in
                // setAdapter steps it back, so a retry asks for the same page again.
                page++;
                getData();
            }
        });
        // scale false, with the refresh spinner moving from 100 to 300 pixels from the top, so it
        // appears below the translucent toolbar.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        // 获取数据
        getData();
        // The list request and the count request are independent and run side by side; neither
        // waits for the other.
        getShareCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only true after a login was launched from this screen; clearing it first means later
        // resumes, such as returning from a detail screen, do not refetch.
        if (allowRefresh) {
            allowRefresh = false;
            getData();
            getShareCount();
        }
    }

    private void getData() {
        // The page number is appended to the query, so the server returns the rows for that page
        // only.
        Request request = new Request.Builder()
                .url("http://m.app.example/plugin.php?id=yz_user:index&ac=share&mobile=2&page=" + page)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Failure on a later page undoes the increment (page 3 fails, so page goes back to
                // 2) and stops the load-more spinner. Failure on page 1 calls setAdapter(null),
                // which empties the list and stops the refresh spinner.
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    setAdapter(null);
                }
                Toast.makeText(ShareActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // A body that does not parse into ShareData gives null and falls into the error
                // path below.
                shareData = JSON.parseObject(result, ShareData.class);
                if (shareData != null) {
                    // Uid "0" marks a visitor who is not logged in, so the login bar is shown and
                    // made clickable; any other uid hides it.
                    if (shareData.getUid().equals("0")) {
                        login.setVisibility(View.VISIBLE);
                        login.setOnClickListener(ShareActivity.this);
                    } else {
                        login.setVisibility(View.GONE);
                    }

                    ruleBox.setVisibility(View.VISIBLE);
                    // The rule arrives as HTML and is rendered through Html.fromHtml rather than
                    // shown as raw markup.
                    rule.setText(Html.fromHtml(shareData.getRule()));
                    setAdapter(shareData.getLock());
                } else {
                    // An empty or unparseable response goes through the same handling as a network
                    // failure, including the page rollback; the exception argument is null here.
                    onError(call, null);
                }
            }
        });
    }

    /**
     * Fetches only the totals, using m=count with an empty page, into a separate local object.
     * shareData is left untouched, and a failure only shows a toast.
     */
    public void getShareCount() {
        Request request = new Request.Builder()
                .url("http://m.app.example/plugin.php?id=yz_user:index&ac=share&mobile=2&page=&m=count")
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ShareActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                ShareData data = JSON.parseObject(result, ShareData.class);
                if (data != null) {
                    rewardCount.setText(data.getRewardCount());
                    // The count is embedded in a fixed sentence; a missing value is concatenated
                    // as the text "null".
                    userCount.setText("已累计经邀请好友 " + data.getUserCount() + "人");
                }
            }
        });
    }

    /**
     * Page 1 replaces the rows and resets the load-end flag. A later page appends non-empty
     * results; an empty or null result steps page back and marks the end. Example: page 2 brings
     * 10 rows and they are appended; page 3 brings none, so page returns to 2 and setLoadEnd(true)
     * tells the view to stop asking.
     */
    private void setAdapter(List<UserFromData.UserInfo> userData) {
        // Only reached if the adapter was never created; onCreate always creates one first.
        if (lockListAdapter == null) {
            lockUserData = userData;
            lockListAdapter = new UserFromAdapter(this, lockUserData, "5");
            lockList.setAdapter(lockListAdapter);
        } else if (page == 1) {
            lockUserData = userData;
            lockListAdapter.updateAdapter(lockUserData, "5");
            swipeRefresh.setLoadEnd(false);
            swipeRefresh.setRefreshing(false);
        } else {
            if (userData != null && userData.size() > 0) {
                // lockUserData can be null when page 1 returned no list, so the first later page
                // becomes the list itself.
                if (lockUserData == null) {
                    lockUserData = userData;
                } else {
                    lockUserData.addAll(userData);
                }
                lockListAdapter.updateAdapter(lockUserData, "5");
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            // Both spinners are stopped on every later-page result, whether or not rows arrived.
            swipeRefresh.setLoading(false);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Builds the copy dialog once, then on each call refills its three options from the current
     * shareData before showing it.
     */
    private void showCopyDialog() {
        if (shareData != null) {
            if (copyDialog == null) {
                copyView = View.inflate(ShareActivity.this, R.layout.dialog_share_url, null);
                ImageView shareClose = (ImageView) copyView.findViewById(R.id.shareClose);
                shareClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyDialog.dismiss();
                    }
                });
                copyDialog = new AlertDialog.Builder(ShareActivity.this).setView(copyView).create();
            }
            // Views are looked up again from the cached copyView on every call, so they always
            // belong to the dialog's single content view.
            RadioGroup modelEssayGroup = (RadioGroup) copyView.findViewById(R.id.modelEssayGroup);
            RadioButton modelEssay1 = (RadioButton) copyView.findViewById(R.id.modelEssay1);
            RadioButton modelEssay2 = (RadioButton) copyView.findViewById(R.id.modelEssay2);
            RadioButton modelEssay3 = (RadioButton) copyView.findViewById(R.id.modelEssay3);
            // Up to three server templates are each prefixed to the share URL and parsed as HTML;
            // an option without a template shows the bare URL. For example, with 2 templates:
            // option 1 is template0+url, option 2 is template1+url, option 3 is the url alone.
            // With 0 templates no option text is changed.
            int size = shareData.getModel().size();
            Log.d("tag", "showCopyDialog: size" + size);
            if (size == 1) {
                modelEssay1.setText(Html.fromHtml(shareData.getModel().get(0) + shareData.getUrl()));
                modelEssay2.setText(shareData.getUrl());
                modelEssay3.setText(shareData.getUrl());
            } else if (size == 2) {
                modelEssay1.setText(Html.fromHtml(shareData.getModel().get(0) + shareData.getUrl()));
                modelEssay2.setText(Html.fromHtml(shareData.getModel().get(1) + shareData.getUrl()));
                modelEssay3.setText(shareData.getUrl());
            } else if (size >= 3) {
                modelEssay1.setText(Html.fromHtml(shareData.getModel().get(0) + shareData.getUrl()));
                modelEssay2.setText(Html.fromHtml(shareData.getModel().get(1) + shareData.getUrl()));
                modelEssay3.setText(Html.fromHtml(shareData.getModel().get(2) + shareData.getUrl()));
            }

            // The checked option expands to 5 dark lines and the others collapse to 1 grey line.
            // copyData takes the rendered text, so HTML tags are already stripped from what gets
            // copied.
            modelEssayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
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

            // Registering the listener before this call means the first option's text is stored in
            // copyData when it becomes checked.
            modelEssay1.setChecked(true);
            LinearLayout shareCopy = (LinearLayout) copyView.findViewById(R.id.shareCopy);
            // Copies whichever option is checked, labeled "tag", then closes the dialog.
            shareCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("tag", copyData);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(ShareActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
                    copyDialog.dismiss();
                }
            });
            copyDialog.show();
        } else {
            Toast.makeText(ShareActivity.this, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the two platform slots for "weChat" (friends and moments) or "QQ" (friends and QQ
     * zone); any other name leaves the slots as they were. Click listeners are replaced on each
     * call, so the slots always match the latest request.
     */
    private void showShareDialog(final String platformName) {
        if (shareDialog == null) {
            shareView = View.inflate(ShareActivity.this, R.layout.dialog_share_platform, null);
            TextView cancel = (TextView) shareView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            // Not cancelable, so only the cancel text closes it; back presses and taps outside are
            // ignored.
            shareDialog = new AlertDialog.Builder(ShareActivity.this).setView(shareView).setCancelable(false).create();
        }
        // 获取控件
        LinearLayout platform1 = (LinearLayout) shareView.findViewById(R.id.platform1);
        LinearLayout platform2 = (LinearLayout) shareView.findViewById(R.id.platform2);
        ImageView platformIcon1 = (ImageView) shareView.findViewById(R.id.platformIcon1);
        ImageView platformIcon2 = (ImageView) shareView.findViewById(R.id.platformIcon2);
        TextView platformName1 = (TextView) shareView.findViewById(R.id.platformName1);
        TextView platformName2 = (TextView) shareView.findViewById(R.id.platformName2);
        // 设置内容
        if (platformName.equals("weChat")) {
            platformIcon1.setImageResource(R.drawable.ssdk_oks_classic_wechat);
            platformName1.setText("微信好友");
            platform1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(Wechat.NAME));
                }
            });

            platformIcon2.setImageResource(R.drawable.ssdk_oks_classic_wechatmoments);
            platformName2.setText("微信朋友圈");
            platform2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });

        } else if (platformName.equals("QQ")) {
            platformIcon1.setImageResource(R.drawable.ssdk_oks_classic_qq);
            platformName1.setText("QQ好友");
            platform1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QQ.NAME));
                }
            });

            platformIcon2.setImageResource(R.drawable.ssdk_oks_classic_qzone);
            platformName2.setText("QQ空间");
            platform2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });
        }

        shareDialog.show();
        // Applied after show(), once the dialog window exists.
        Function.dialogFullWidth(ShareActivity.this, shareDialog);
    }

    /**
     * Without shareData it only shows a toast. A visitor with uid "0" is sent to login with
     * allowRefresh set. Otherwise the share parameters are built for the platform's name and the
     * share runs with result toasts.
     */
    private void showShare(Platform platform) {
        if (shareData != null) {
            if (shareData.getUid().equals("0")) {
                allowRefresh = true;
                Function.login(ShareActivity.this);
            } else {
                Platform.ShareParams sp = new Platform.ShareParams();
                // Every branch uses the app's short name as the title and the first template as
                // the text. WeChat targets are shared as a web page with setUrl, QQ targets link
                // through setTitleUrl, and QQ zone also sets a site name and site URL.
                switch (platform.getName()) {
                    case "Wechat":
                    case "WechatMoments":
                        sp.setTitle(getResources().getString(R.string.app_name_simple));
                        sp.setUrl(shareData.getUrl());
                        sp.setText(shareData.getModel().get(0));
                        sp.setImageUrl("http://www.app.example/source/plugin/yz_base/images/ic_launcher.png");
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case "QQ":
                        sp.setTitle(getResources().getString(R.string.app_name_simple));
                        sp.setTitleUrl(shareData.getUrl());
                        sp.setText(shareData.getModel().get(0));
                        sp.setImageUrl("http://www.app.example/source/plugin/yz_base/images/ic_launcher.png");
                        break;
                    case "QZone":
                        sp.setTitle(getResources().getString(R.string.app_name_simple));
                        sp.setTitleUrl(shareData.getUrl());
                        sp.setText(shareData.getModel().get(0));
                        sp.setImageUrl("http://www.app.example/source/plugin/yz_base/images/ic_launcher.png");
                        sp.setSite(ShareActivity.this.getString(R.string.app_name));
                        sp.setSiteUrl("http://www.app.example/");
                        break;
                }

                // The listener is set on the platform object before each share, so the result
                // toasts report this share attempt.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                        // Logs the platform's error, since the toast alone gives no detail.
                        Log.d("tag", "onError: " + throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(ShareActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                    }
                });
                // 执行分享
                platform.share(sp);
            }
        } else {
            Toast.makeText(ShareActivity.this, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the toolbar, the login bar and the header children registered
        // in onCreate and getData.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.login:
                // Set before leaving for login so onResume reloads the list and totals on return.
                allowRefresh = true;
                Function.login(ShareActivity.this);
                break;
            case R.id.newUserPacket:
                startActivity(new Intent(this, UserPacketActivity.class));
                break;
            case R.id.shareDetail:
                Intent intent1 = new Intent(this, UserFromActivity.class);
                // The same user-list screen is opened in "share" mode; CreditActivity below gets
                // "reward" mode.
                intent1.putExtra("mode", "share");
                startActivity(intent1);
                break;
            case R.id.rewardDetail:
                Intent intent2 = new Intent(this, CreditActivity.class);
                intent2.putExtra("mode", "reward");
                startActivity(intent2);
                break;
            case R.id.weChatShare:
                showShareDialog("weChat");
                break;
            case R.id.QQShare:
                showShareDialog("QQ");
                break;
            case R.id.urlShare:
                showCopyDialog();
                break;
            case R.id.codeShare:
                // The poster screen needs the download link from shareData, passed as the
                // "shareUrl" extra, so it is blocked until the first page has loaded.
                if (shareData != null) {
                    Intent intent3 = new Intent(this, SharePosterActivity.class);
                    intent3.putExtra("shareUrl", shareData.getDown());
                    startActivity(intent3);
                } else {
                    Toast.makeText(ShareActivity.this, "数据请求中...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
