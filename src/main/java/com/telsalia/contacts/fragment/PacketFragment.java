/*
 * Shows a pageable list of red packets for one list mode and walks the user through opening them.
 * onActivityCreated wires list clicks, pull-to-refresh and load-more. getData fetches a page for
 * the current mode and hands the parsed PacketData to setAdapter, which either builds, replaces or
 * extends the adapter. A click opens a reused dialog whose open button takes one of several routes
 * to openPackage: a join payment first, a rewarded video, or a status check and share task. In
 * chain mode, once the user has joined, a Timer refetches page 1 every two seconds until onPause
 * or onDestroy cancels it.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.adapter.PacketAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.PacketData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own reward-video listener; among the ad callbacks, only onReward and onADClosed
 * affect packet opening.
 */
public class PacketFragment extends Fragment implements RewardVideoADListener {

    private Context mContext;
    private ListView packetList;
    private SwipeRefreshView swipeRefresh;
    private PacketData packetData;
    private PacketAdapter packetAdapter;
    /**
     * One-based page number used in the list query. Load-more raises it before the request, and
     * failed or empty loads lower it back.
     */
    private int page = 1;
    private RewardVideoAD mRewardVideoAD;
    private AlertDialog packageDialog, joinDialog, shareDialog;
    private View packageDialogView, joinDialogView, shareView;
    /**
     * mode holds the tab title passed to newInstance, and getData maps it to request parameters.
     * coinType is the pay option chosen in the join dialog and is sent by joinAction.
     */
    private String coinType, mode = "悬赏红包";
    /**
     * Remembers the clicked position while the rewarded video plays, because onADClosed has no
     * other way to know which packet to open.
     */
    private int realPosition;
    /**
     * Result of the status request from getStatus. Each click on a non-chain packet sets it to
     * null first, so the open button can tell that the answer has not arrived yet.
     */
    private MessageBean CanBeRobbed;
    /**
     * Polling timer; non-null only while chain-mode auto refresh is running, which keeps
     * setAdapter from starting a second one.
     */
    private Timer mTimer;
    /**
     * Set by onReward and consumed by onADClosed, so the packet opens only if the reward fired
     * before the ad closed.
     */
    private boolean mRewarded = false;


    /**
     * Stores the title under the "title" argument, which onCreateView reads back into mode; the
     * same key must be used on both sides.
     */
    public static PacketFragment newInstance(String param1) {
        Bundle args = new Bundle();
        args.putString("title", param1);
        PacketFragment fragment = new PacketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        // Without arguments, mode keeps its default, which getData maps to the "complete" list.
        if (bundle != null) {
            mode = bundle.getString("title");
        }

        // Inflates with no parent, so the root view gets no layout params from the container.
        View view = View.inflate(mContext, R.layout.fragment_packet, null);
        packetList = view.findViewById(R.id.packetList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ad object exists only when an activity is attached. The GM open path falls back to
        // opening directly when it is null.
        if (getActivity() != null)
            mRewardVideoAD = new RewardVideoAD(getActivity(), this);

        packetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Chain mode branches on three server flags. For an item whose finish is 1: not
                // open and not joined shows the join payment dialog, not open but joined shows the
                // packet dialog, and open jumps to the log page. Any other finish value shows the
                // packet dialog.
                if (packetData.getChainMode().equals("1")) {
                    // 链条模式
                    if (packetData.getList().get(position).getFinish() == 1) {
                        if (packetData.getIsOpen().equals("0")) {
                            if (packetData.getAlreadyJoin().equals("0"))
                                showJoinDialog();
                            else
                                showPackageDialog(position);
                        } else {
                            // 跳转拼手气页面
                            Intent intent = new Intent(mContext, PacketLogActivity.class);
                            intent.putExtra("pid", packetData.getList().get(position).getPid());
                            startActivity(intent);
                        }
                    } else {
                        showPackageDialog(position);
                    }
                } else {
                    // 单独红包
                    if (packetData.getList().get(position).getMode() != null) {
                        // The status request is asynchronous, so the dialog appears before the
                        // answer. Until CanBeRobbed is filled, the open button only shows a
                        // waiting toast. Items with no mode go straight to the log page.
                        CanBeRobbed = null;
                        getStatus(position);
                        showPackageDialog(position);
                    } else {
                        // 跳转拼手气页面
                        Intent intent = new Intent(mContext, PacketLogActivity.class);
                        intent.putExtra("pid", packetData.getList().get(position).getPid());
                        startActivity(intent);
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from page 1, so setAdapter replaces the whole
                // list.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; getData's failure path and setAdapter's
                // empty-result path undo it.
                page += 1;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#ebebeb");

        // When the view is recreated while this fragment instance (and its adapter) is kept, the
        // existing adapter is reattached instead of refetching. The footer is marked finished if
        // the cached data has no rows.
        if (packetAdapter == null)
            getData();
        else {
            packetList.setAdapter(packetAdapter);
            // 设置底部
            if (packetData == null || packetData.getList() == null || packetData.getList().size() == 0)
                swipeRefresh.setLoadEnd(true);
        }
    }

    /**
     * Posts a list request for the current mode and page. Success goes through setAdapter; failure
     * shows the error and rolls back the loading state.
     */
    private void getData() {
        Map<String, String> data = new HashMap<>();
        // Two titles map to the "complete" and "share" lists, and a third maps to mine/post. Every
        // other title, including null handling aside, falls to mine/get.
        switch (mode) {
            case "悬赏红包":
                data.put("mode", "complete");
                break;
            case "分享红包":
                data.put("mode", "share");
                break;
            case "我发布的":
                data.put("mode", "mine");
                data.put("type", "post");
                break;
            default:
                data.put("mode", "mine");
                data.put("type", "get");
                break;
        }
        ApiUtils.post("http://m.redpacket.example/plugin.php?id=yz_clock:packet&ac=list&mobile=2&page=" + page, data, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String content) {
                // A parse that yields null still reaches setAdapter, which treats it as an empty
                // result.
                setAdapter(JSON.parseObject(content, PacketData.class));
            }

            @Override
            public void onFailure(int statusCode) {
                ApiError.showError(mContext, statusCode);
                // The order of checks matters. With no adapter yet, an empty adapter is built so
                // the footer shows end. A refresh of page 1 just stops the spinner. A load-more
                // restores the page: for example, failing to load page 3 sets page back to 2, so
                // the next load-more asks for 3 again.
                if (packetAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
            }
        });
    }

    // 获取状态
    private void getStatus(int position) {
        // Asks the server whether the clicked packet can be opened by this user. The answer is
        // stored for the open button's click handler.
        String url = "http://m.redpacket.example/plugin.php?id=yz_clock:packet&ac=status&mobile=2&pid=" + packetData.getList().get(position).getPid();
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String content) {
                // The messageval in this bean picks the branch in the open button handler:
                // "success", "notComplete", or anything else.
                CanBeRobbed = JSON.parseObject(content, MessageBean.class);
            }

            @Override
            public void onFailure(int statusCode) {
                ApiError.showError(mContext, statusCode);
            }
        });
    }

    /**
     * Runs on the Timer's own thread and reloads page 1, which makes setAdapter replace the list
     * on every tick.
     */
    private class getDataTask extends TimerTask {
        // 定义具体的任务
        public void run() {
            page = 1;
            getData();
        }
    }

    // 分首次加载、刷新和加载更多三种情况
    private void setAdapter(PacketData packet) {
        // Polling starts only for chain mode after the user has joined, only when no timer is
        // running, and only while the fragment is added. It starts with a 2000 ms delay and then
        // repeats every 2000 ms.
        if (packet != null && packet.getChainMode().equals("1") && packet.getAlreadyJoin().equals("1") && mTimer == null && isAdded()) {
            mTimer = new Timer();
            mTimer.schedule(new getDataTask(), 2000, 2000);
        }

        // First load: the adapter is created even for null data, so later calls always take the
        // refresh or append branches below.
        if (packetAdapter == null) {
            if (packet != null && packet.getChainMode().equals("1")) {
                // Chain lists stack from the bottom, so short lists sit against the lower edge;
                // transcript scrolling is turned off.
                packetList.setStackFromBottom(true);
                packetList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
            packetData = packet;
            packetAdapter = new PacketAdapter(mContext, packet);
            packetList.setAdapter(packetAdapter);
            // 设置底部
            if (packet == null || packet.getList() == null || packet.getList().size() == 0)
                swipeRefresh.setLoadEnd(true);
        } else {
            // Refresh replaces packetData entirely. The footer end flag is cleared only when the
            // new page has rows.
            if (page == 1) {
                packetData = packet;
                packetAdapter.updateAdapter(packet);
                if (packet != null && packet.getList() != null && packet.getList().size() > 0)
                    swipeRefresh.setLoadEnd(false);
                else
                    swipeRefresh.setLoadEnd(true);
                swipeRefresh.setRefreshing(false);
            } else {
                // Load-more appends the new rows to the existing packetData list and re-sets the
                // adapter with the merged data. An empty page undoes the increment: asking for
                // page 4 and getting no rows leaves page at 3 and marks the end.
                if (packet != null && packet.getList() != null && packet.getList().size() > 0) {
                    packetData.getList().addAll(packet.getList());
                    packetAdapter.updateAdapter(packetData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Holds the reused dialog's child views; it is kept as the dialog view's tag so the lookups
     * happen once.
     */
    private class DialogViewHolder {
        private ImageView btnClose, btnOpen, userAvatar, packageIcon;
        private TextView username, packageForYou, packageBlessing, packageLog;
    }

    /**
     * Builds the packet dialog once and refreshes its contents on each call. Every listener is set
     * again because each one captures the current position.
     */
    private void showPackageDialog(final int position) {
        DialogViewHolder viewHolder;
        if (packageDialog == null) {
            packageDialogView = View.inflate(mContext, R.layout.dialog_packet, null);
            packageDialog = new AlertDialog.Builder(mContext).setView(packageDialogView).setCancelable(false).create();

            viewHolder = new DialogViewHolder();
            viewHolder.btnClose = packageDialogView.findViewById(R.id.btnClose);
            viewHolder.btnOpen = packageDialogView.findViewById(R.id.btnOpen);
            viewHolder.userAvatar = packageDialogView.findViewById(R.id.userAvatar);
            viewHolder.packageIcon = packageDialogView.findViewById(R.id.packageIcon);
            viewHolder.username = packageDialogView.findViewById(R.id.username);
            viewHolder.packageForYou = packageDialogView.findViewById(R.id.packageForYou);
            viewHolder.packageBlessing = packageDialogView.findViewById(R.id.packageBlessing);
            viewHolder.packageLog = packageDialogView.findViewById(R.id.packageLog);
            packageDialogView.setTag(viewHolder);
        } else {
            viewHolder = (DialogViewHolder) packageDialogView.getTag();
        }

        Picasso.with(mContext).load("http://www.redpacket.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + packetData.getList().get(position).getUid()).into(viewHolder.userAvatar);
        viewHolder.username.setText(packetData.getList().get(position).getUsername());

        // Rebinding on each call keeps the listener pointed at the same single dialog.
        viewHolder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packageDialog.dismiss();
            }
        });

        // A finish value of at most 1 shows an openable packet; anything higher shows the finished
        // state with a link to the log.
        if (packetData.getList().get(position).getFinish() <= 1) {
            viewHolder.packageForYou.setText("给你发了一个红包");

            if (packetData.getChainMode().equals("1")) {
                viewHolder.packageBlessing.setText("恭喜发财");
                viewHolder.packageIcon.setVisibility(View.VISIBLE);
                viewHolder.packageLog.setVisibility(View.GONE);
            } else {
                // The blessing styling set here and in the finished branch persists on the reused
                // view, because only some branches reset it.
                viewHolder.packageBlessing.setBackgroundResource(R.drawable.button_yellow_radius4);
                viewHolder.packageBlessing.setTextColor(Color.parseColor("#6e2525"));
                viewHolder.packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                // Every packet in this branch has a non-null mode, because the item click only
                // opens the dialog when getMode() is not null.
                switch (packetData.getList().get(position).getMode()) {
                    case "GM":
                        viewHolder.packageBlessing.setText("每天免费领红包");
                        break;
                    case "share":
                        viewHolder.packageBlessing.setText("分享悬赏领红包");
                        break;
                    default:
                        viewHolder.packageBlessing.setText("完成悬赏领红包");
                        break;
                }
                viewHolder.packageIcon.setVisibility(View.GONE);
                viewHolder.packageLog.setVisibility(View.VISIBLE);
                viewHolder.packageLog.setText("查看领取详情 >");
                viewHolder.packageLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        packageDialog.dismiss();
                        Intent intent = new Intent(mContext, PacketLogActivity.class);
                        intent.putExtra("pid", packetData.getList().get(position).getPid());
                        startActivity(intent);
                    }
                });
            }

            viewHolder.btnOpen.setVisibility(View.VISIBLE);
            viewHolder.btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open routes: chain mode opens at once, GM packets go through a rewarded
                    // video, and other packets depend on the status fetched by getStatus.
                    if (packetData.getChainMode().equals("1")) {
                        openPackage(position);
                    } else if (packetData.getList().get(position).getMode().equals("GM")) {
                        // Position is saved before loadAD because opening happens later, in
                        // onADClosed, after onReward has set mRewarded.
                        if (mRewardVideoAD != null) {
                            Toast toast = Toast.makeText(mContext, "正在加载视频广告！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            realPosition = position;
                            mRewardVideoAD.loadAD();
                        } else
                            openPackage(position);
                    } else {
                        // A null CanBeRobbed means the status request has not finished, or it
                        // failed, so only a waiting toast is shown and the dialog stays open.
                        if (CanBeRobbed != null) {
                            switch (CanBeRobbed.getMessageval()) {
                                case "success":
                                    // A "success" status on a share packet first requires sharing;
                                    // showShare's completion callback then calls openPackage.
                                    if (packetData.getList().get(position).getMode().equals("share")) {
                                        packageDialog.dismiss();
                                        showShareTaskDialog(position);
                                    } else {
                                        openPackage(position);
                                    }
                                    break;
                                // An incomplete task sends the user to the task page with the
                                // packet's task id, after showing the server's message.
                                case "notComplete":
                                    packageDialog.dismiss();
                                    Toast toast = Toast.makeText(mContext, CanBeRobbed.getMessagestr(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Intent intent = new Intent(mContext, TaskViewActivity.class);
                                    intent.putExtra("tid", packetData.getList().get(position).getTaskId());
                                    startActivity(intent);
                                    break;
                                // Any other status shows the server's message and opens the
                                // packet's log page.
                                default:
                                    packageDialog.dismiss();
                                    toast = Toast.makeText(mContext, CanBeRobbed.getMessagestr(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    intent = new Intent(mContext, PacketLogActivity.class);
                                    intent.putExtra("pid", packetData.getList().get(position).getPid());
                                    startActivity(intent);
                                    break;
                            }
                        } else
                            Toast.makeText(mContext, "正在获取红包状态！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Finished packets hide the open button and turn the blessing into a
            // transparent-background notice. The log link wording depends on chain mode.
            viewHolder.packageForYou.setText("");
            viewHolder.packageBlessing.setBackgroundColor(Color.parseColor("#00d85940"));
            viewHolder.packageBlessing.setTextColor(Color.parseColor("#ffe2b1"));
            viewHolder.packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            viewHolder.packageBlessing.setText("红包已经派完了");

            viewHolder.btnOpen.setVisibility(View.GONE);
            viewHolder.packageIcon.setVisibility(View.GONE);
            viewHolder.packageLog.setVisibility(View.VISIBLE);

            if (packetData.getChainMode().equals("1"))
                viewHolder.packageLog.setText("看看大家的手气 >");
            else
                viewHolder.packageLog.setText("查看领取详情 >");

            viewHolder.packageLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                    Intent intent = new Intent(mContext, PacketLogActivity.class);
                    intent.putExtra("pid", packetData.getList().get(position).getPid());
                    startActivity(intent);
                }
            });
        }
        packageDialog.show();
    }

    /**
     * Requires a logged-in profile; without one, or when the uid is "0", it calls
     * Function.loginVerify and sends nothing.
     */
    private void openPackage(final int position) {
        final String pid = packetData.getList().get(position).getPid();
        UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // The sign is the MD5 of uid, pid, a fixed salt and the value of
            // Function.getDayline(), joined in that order. The server-side check must use the same
            // order.
            String sign = Function.getMd5(userProfile.getVariables().getMember_uid() + pid + "YOUR_PACKET_SIGN_SALT" + Function.getDayline());
            Map<String, String> map = new HashMap<>();
            map.put("version", "200");
            map.put("pid", pid);
            map.put("formhash", userProfile.getVariables().getFormhash());
            map.put("subOpen", "true");
            map.put("sign", sign);

            ApiUtils.post("http://m.redpacket.example/plugin.php?id=yz_clock:packet&ac=open&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String content) {
                    MessageBean messageBean = JSON.parseObject(content, MessageBean.class);
                    if (messageBean != null) {
                        Function.toast(mContext, messageBean.getMessagestr());
                        // Both "success" and "robbed" lead to the log page. Other values only show
                        // the message and leave the dialog open.
                        if (messageBean.getMessageval().equals("success") || messageBean.getMessageval().equals("robbed")) {
                            packageDialog.dismiss();
                            Intent intent = new Intent(mContext, PacketLogActivity.class);
                            intent.putExtra("pid", pid);
                            // Only non-chain share packets pass their task id on to the log page.
                            if (packetData.getChainMode().equals("0") && packetData.getList().get(position).getMode().equals("share")) {
                                intent.putExtra("tid", packetData.getList().get(position).getTaskId());
                            }
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    ApiError.showError(mContext, statusCode);
                }
            });
        } else {
            Function.loginVerify(mContext);
        }
    }

    /**
     * Builds the platform chooser once with its two fixed entries. The row listeners are set again
     * on every call so they capture the current position.
     */
    private void showShareTaskDialog(final int position) {
        if (shareDialog == null) {
            shareView = View.inflate(mContext, R.layout.dialog_share_platform, null);
            TextView tvCancel = shareView.findViewById(R.id.cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });

            ImageView icon1 = shareView.findViewById(R.id.platformIcon1);
            ImageView icon2 = shareView.findViewById(R.id.platformIcon2);
            TextView name1 = shareView.findViewById(R.id.platformName1);
            TextView name2 = shareView.findViewById(R.id.platformName2);
            icon1.setImageResource(R.drawable.ssdk_oks_classic_wechatmoments);
            name1.setText("微信朋友圈");
            icon2.setImageResource(R.drawable.ssdk_oks_classic_qzone);
            name2.setText("QQ空间");
            shareDialog = new AlertDialog.Builder(mContext).setView(shareView).setCancelable(false).create();
        }

        LinearLayout layout1 = shareView.findViewById(R.id.platform1);
        LinearLayout layout2 = shareView.findViewById(R.id.platform2);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(ShareSDK.getPlatform(WechatMoments.NAME), position);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(ShareSDK.getPlatform(QZone.NAME), position);
            }
        });

        shareDialog.show();
        // The full-width adjustment is applied each time the dialog is shown.
        Function.dialogFullWidth(mContext, shareDialog);
    }

    /**
     * Builds share parameters from the current packet's money, task id and title plus the app
     * download URL. A successful share leads straight to openPackage.
     */
    private void showShare(Platform platform, final int position) {
        String appUrl = packetData.getAndroidDownUrl();
        String title = "[" + getResources().getString(R.string.app_name) + "] 打开领取" + packetData.getList().get(position).getMoney() + "元红包！";
        String content = "任务ID:" + packetData.getList().get(position).getTaskId() + "，" + packetData.getList().get(position).getTaskTitle();
        String siteLogo = "http://www.redpacket.example/source/plugin/yz_base/images/package_close_normal.png";
        Platform.ShareParams sp = new Platform.ShareParams();
        String platformName = platform.getName();
        // Share fields differ by platform name. The chooser offers only the two platforms above;
        // the "SinaWeibo" branch and the default, which leaves the parameters empty, are not
        // reached from it.
        switch (platformName) {
            case "SinaWeibo":
                sp.setText(title + content + appUrl);
                sp.setImageUrl(siteLogo);
                break;
            case "WechatMoments":
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(title);
                sp.setText(content);
                sp.setImageUrl(siteLogo);
                sp.setUrl(appUrl);
                break;
            case "QZone":
                sp.setTitle(title);
                sp.setTitleUrl(appUrl);
                sp.setText(content);
                sp.setImageUrl(siteLogo);
                sp.setSite(getString(R.string.app_name));
                sp.setSiteUrl("http://www.redpacket.example/");
                break;
            default:
                break;
        }

        // 设置分享事件回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            // Only a completed share dismisses the chooser and opens the packet; an error or a
            // cancel shows a toast and leaves the chooser open.
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();

                // 分享完成后去领取红包
                openPackage(position);

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(mContext, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(mContext, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        });
        // The result arrives through the listener set above, not as a return value.
        platform.share(sp);
    }

    /**
     * Shows the payment dialog for joining a chain game. The dialog and its buttons are built
     * once, and the amounts are refreshed from packetData on every call.
     */
    private void showJoinDialog() {
        if (joinDialog == null) {
            joinDialogView = View.inflate(mContext, R.layout.common_dialog_pay, null);
            joinDialog = new AlertDialog.Builder(mContext).setView(joinDialogView).setCancelable(false).create();

            Button btnNegative = joinDialogView.findViewById(R.id.negative);
            Button btnPositive = joinDialogView.findViewById(R.id.positive);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinDialog.dismiss();
                }
            });
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinAction();
                }
            });
        }

        RadioGroup payGroup = joinDialogView.findViewById(R.id.payGroup);
        TextView payMoney = joinDialogView.findViewById(R.id.payMoney);
        final RadioButton payCoin = joinDialogView.findViewById(R.id.payCoin);
        final RadioButton payCash = joinDialogView.findViewById(R.id.payCash);
        // The listener is set before setChecked so that selecting the coin option fills coinType.
        // If coin was already checked, no change fires and coinType keeps the value the listener
        // set last time.
        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.payCoin:
                        payCoin.setBackgroundColor(Color.parseColor("#f3f3f3"));
                        payCash.setBackgroundColor(Color.parseColor("#ffffff"));
                        coinType = packetData.getPayCoin();
                        break;
                    case R.id.payCash:
                        payCoin.setBackgroundColor(Color.parseColor("#ffffff"));
                        payCash.setBackgroundColor(Color.parseColor("#f3f3f3"));
                        coinType = packetData.getPayCash();
                        break;
                }
            }
        });
        payCoin.setChecked(true);
        payCoin.setText(packetData.getPayCoinName() + "（" + packetData.getPayCoinNum() + "）");
        payCash.setText(packetData.getPayCashName() + "（" + packetData.getPayCashNum() + "）");
        // The coin figure is getPackageMoney() multiplied by getExtract(); for example, 2 with an
        // extract of 10 shows 20 coins.
        payMoney.setText("您需要支付 " + packetData.getPackageMoney() + "元（" + (packetData.getPackageMoney() * packetData.getExtract()) + "币）加入游戏！");

        joinDialog.show();
    }

    /**
     * Sends the chosen coinType with the formhash. Like openPackage, it needs a logged-in profile
     * and otherwise calls loginVerify.
     */
    private void joinAction() {
        UserProfileData userProfile = Function.getUserProfile(mContext);
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> map = new HashMap<>();
            map.put("coinType", coinType);
            map.put("subJoin", "true");
            map.put("formhash", userProfile.getVariables().getFormhash());

            ApiUtils.post("http://m.redpacket.example/plugin.php?id=yz_clock:packet&ac=join&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String content) {
                    MessageBean messageBean = JSON.parseObject(content, MessageBean.class);
                    Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    joinDialog.dismiss();

                    // A successful join reloads the list. The new data reports that the user has
                    // joined, which lets setAdapter start the polling timer.
                    if (messageBean.getMessageval().equals("success"))
                        getData();
                }

                @Override
                public void onFailure(int statusCode) {
                    ApiError.showError(mContext, statusCode);
                }
            });
        } else {
            Function.loginVerify(mContext);
        }
    }

    /**
     * Stops polling while the fragment is not visible; setting the timer to null lets a later
     * setAdapter start a new one.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Cancels any remaining timer and releases the ad object that was created in
     * onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mRewardVideoAD != null)
            mRewardVideoAD.destroy();
    }

    /**
     * Callbacks such as this one take no action; opening depends only on onReward followed by
     * onADClosed.
     */
    @Override
    public void onADLoad() {

    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {

    }

    /**
     * Only records that the reward was earned; opening waits until the ad is closed.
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

    /**
     * Clears the flag before opening so that a later close without a new reward cannot open the
     * packet again.
     */
    @Override
    public void onADClosed() {
        if (mRewarded) {
            mRewarded = false;
            openPackage(realPosition);
        }
    }

    @Override
    public void onSkippedVideo() {

    }

    /**
     * A failed ad leaves mRewarded false, so nothing is opened and the packet dialog stays as it
     * was.
     */
    @Override
    public void onFailed(int i, AdError adError) {

    }

    @Override
    public void onSuccess(int i) {

    }

    @Override
    public void onPreload() {

    }
}
