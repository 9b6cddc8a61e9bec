/*
 * Shows six reward steps as swipeable pages, each drawn from one UserFlagData snapshot, and lets
 * the user either open the screen that completes a step or claim the step's reward.
 * instantiateItem fills a fresh or recycled page for a position, and destroyItem hands pages back
 * to the cache that instantiateItem draws from. Claim taps go through setUserFlag, which posts to
 * the server and, on success, asks the hosting UserPacketActivity to reload data for that
 * position. The reloaded data comes back through updateAdapter, which redraws every page. The
 * share step goes through showShareDialog and showShare instead, and only a completed share
 * triggers its claim.
 */
package com.telsalia.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.ShareActivity;
import com.telsalia.contacts.activity.UserPacketActivity;
import com.telsalia.contacts.activity.UserProfileActivity;
import com.telsalia.contacts.activity.browse.BrowseListActivity;
import com.telsalia.contacts.activity.miner.MinerActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserFlagData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Page positions are fixed: 0 share, 1 browse, 2 task, 3 extract, 4 master, 5 power. The same
 * numbering is used in instantiateItem, in both click listeners and in the share callback, so the
 * four switches must be changed together.
 */
public class UserPacketAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Starts as an empty object and is only ever replaced by non-null values, so the page-building
     * code can call userFlag methods without a null check on userFlag itself.
     */
    private UserFlagData userFlag = new UserFlagData();
    /**
     * Pages removed by destroyItem wait here and are taken from the front by instantiateItem, so
     * at most as many views are inflated as the pager keeps alive at once.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();
    /**
     * Built on first use and then kept, so its platform listeners are attached only once. The
     * share callback dismisses this same instance.
     */
    private AlertDialog shareDialog;
    private AlertDialog confirmDialog;
    /**
     * Kept alongside confirmDialog so later calls can find the positive button and message text
     * again and rebind them without inflating a new layout.
     */
    private View confirmView;

    /**
     * A null userFlag keeps the empty default. The context is later cast to Activity and to
     * UserPacketActivity in setUserFlag, so it must be that activity for claims to work.
     */
    public UserPacketAdapter(Context context, UserFlagData userFlag) {
        this.mContext = context;
        if (userFlag != null) {
            this.userFlag = userFlag;
        }
    }

    /**
     * A null argument is ignored and nothing is redrawn. Because getItemPosition returns
     * POSITION_NONE, the notifyDataSetChanged call makes the pager destroy and re-create every
     * page with the new data.
     */
    public void updateAdapter(UserFlagData userFlag) {
        if (userFlag != null) {
            this.userFlag = userFlag;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at six no matter what userFlag holds, one page per reward step.
        return 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone forces a full rebuild on each data change, because the
        // pages carry no identity that could be matched to the new data.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ViewHolder viewholder;
        View convertView;
        // With an empty cache, a new page is inflated and its five child views are looked up once
        // and stored in its tag. A reused page gets its holder back from the tag instead.
        if (mViewCaches.size() == 0) {
            viewholder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_user_packet, null);
            viewholder.itemBox = (LinearLayout) convertView.findViewById(R.id.itemBox);
            viewholder.title = (TextView) convertView.findViewById(R.id.title);
            viewholder.reward = (TextView) convertView.findViewById(R.id.reward);
            viewholder.open = (ImageView) convertView.findViewById(R.id.open);
            viewholder.goTo = (TextView) convertView.findViewById(R.id.goTo);
            convertView.setTag(viewholder);
        } else {
            convertView = mViewCaches.removeFirst();
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Recycled pages still carry the previous page's visibility and colour, so these two
        // values are reset before each case. The background and the open button are set in both
        // branches of every case for the same reason.
        viewholder.title.setVisibility(View.VISIBLE);
        viewholder.reward.setTextColor(Color.parseColor("#fff289"));
        // In each case a flag value of "1" means the reward was already claimed: the page gets the
        // opened background, red reward text, and no open button. Otherwise the open button shows,
        // and goTo either invites the action or says the step is done.
        switch (position) {
            // 分享
            case 0:
                viewholder.title.setText("完成 1次分享");
                viewholder.reward.setText(userFlag.getReward().getShare() + "元");
                // The flag object and each of its fields may be null, and a null is treated as not
                // yet claimed. The share step has no counter, so it always invites sharing until
                // the reward is claimed.
                if (userFlag.getFlag() != null && userFlag.getFlag().getShare() != null && userFlag.getFlag().getShare().equals("1")) {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg_open);
                    viewholder.title.setVisibility(View.VISIBLE);
                    viewholder.reward.setTextColor(Color.parseColor("#ff0000"));
                    viewholder.open.setVisibility(View.GONE);
                    viewholder.goTo.setText("已发放到余额");
                } else {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg1);
                    viewholder.open.setVisibility(View.VISIBLE);
                    viewholder.goTo.setText("去分享 >");
                }
                break;
            // 浏览
            case 1:
                viewholder.title.setText("完成 1次浏览");
                viewholder.reward.setText(userFlag.getReward().getBrowse() + "元");
                if (userFlag.getFlag() != null && userFlag.getFlag().getBrowse() != null && userFlag.getFlag().getBrowse().equals("1")) {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg_open);
                    viewholder.title.setVisibility(View.VISIBLE);
                    viewholder.reward.setTextColor(Color.parseColor("#ff0000"));
                    viewholder.open.setVisibility(View.GONE);
                    viewholder.goTo.setText("已发放到余额");
                } else {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg1);
                    viewholder.open.setVisibility(View.VISIBLE);
                    // A count of exactly "0" means the step has not been done yet. Any other
                    // string, such as "3", is treated as done but not yet claimed.
                    if (userFlag.getBrowseCount().equals("0")) {
                        viewholder.goTo.setText("去浏览 >");
                    } else {
                        viewholder.goTo.setText("已完成");
                    }
                }
                break;
            // 完成任务
            case 2:
                viewholder.title.setText("完成 1次任务");
                viewholder.reward.setText(userFlag.getReward().getTask() + "元");
                if (userFlag.getFlag() != null && userFlag.getFlag().getTask() != null && userFlag.getFlag().getTask().equals("1")) {
                    viewholder.title.setVisibility(View.VISIBLE);
                    viewholder.reward.setTextColor(Color.parseColor("#ff0000"));
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg_open);
                    viewholder.open.setVisibility(View.GONE);
                    // Only the task reward can go to WeChat: a weChat value of "1" changes the
                    // claimed label, and the same value is posted when the task reward is claimed.
                    if (userFlag.getWeChat().equals("1")) {
                        viewholder.goTo.setText("已发放到微信");
                    } else {
                        viewholder.goTo.setText("已发放到余额");
                    }
                } else {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg2);
                    viewholder.open.setVisibility(View.VISIBLE);
                    // The task and power steps use a second background while unclaimed, unlike the
                    // other four steps.
                    if (userFlag.getTaskCount().equals("0")) {
                        viewholder.goTo.setText("做任务 >");
                    } else {
                        viewholder.goTo.setText("已完成");
                    }
                }
                break;
            // 完成提现
            case 3:
                viewholder.title.setText("完成 1次提现");
                viewholder.reward.setText(userFlag.getReward().getExtract() + "元");
                if (userFlag.getFlag() != null && userFlag.getFlag().getExtract() != null && userFlag.getFlag().getExtract().equals("1")) {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg_open);
                    viewholder.title.setVisibility(View.VISIBLE);
                    viewholder.reward.setTextColor(Color.parseColor("#ff0000"));
                    viewholder.open.setVisibility(View.GONE);
                    viewholder.goTo.setText("已发放到余额");
                } else {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg1);
                    viewholder.open.setVisibility(View.VISIBLE);
                    if (userFlag.getExtractCount().equals("0")) {
                        viewholder.goTo.setText("去提现 >");
                    } else {
                        viewholder.goTo.setText("已完成");
                    }
                }
                break;
            // 推广
            case 4:
                viewholder.title.setText("完成 1次推广");
                viewholder.reward.setText(userFlag.getReward().getMaster() + "元");
                if (userFlag.getFlag() != null && userFlag.getFlag().getMaster() != null && userFlag.getFlag().getMaster().equals("1")) {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg_open);
                    viewholder.title.setVisibility(View.VISIBLE);
                    viewholder.reward.setTextColor(Color.parseColor("#ff0000"));
                    viewholder.open.setVisibility(View.GONE);
                    viewholder.goTo.setText("已发放到余额");
                } else {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg1);
                    viewholder.open.setVisibility(View.VISIBLE);
                    if (userFlag.getMasterCount().equals("0")) {
                        viewholder.goTo.setText("去推广 >");
                    } else {
                        viewholder.goTo.setText("已完成");
                    }
                }
                break;
            // 算力达到500
            case 5:
                viewholder.title.setText("算力达到500");
                viewholder.reward.setText(userFlag.getReward().getPower() + "元");
                if (userFlag.getFlag() != null && userFlag.getFlag().getPower() != null && userFlag.getFlag().getPower().equals("1")) {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg_open);
                    viewholder.title.setVisibility(View.VISIBLE);
                    viewholder.reward.setTextColor(Color.parseColor("#ff0000"));
                    viewholder.open.setVisibility(View.GONE);
                    viewholder.goTo.setText("已发放到余额");
                } else {
                    viewholder.itemBox.setBackgroundResource(R.drawable.user_packet_bg2);
                    viewholder.open.setVisibility(View.VISIBLE);
                    // The power count arrives as a string and is compared numerically. For
                    // example, "320" gives 320 < 500 and shows the call to action, while "500" or
                    // "740" shows the step as done.
                    if (Integer.valueOf(userFlag.getPowerCount()) < 500) {
                        viewholder.goTo.setText("获取算力 >");
                    } else {
                        viewholder.goTo.setText("已完成");
                    }
                }
                break;
        }
        // Listeners are set again each time a page is built, so a recycled view always acts for
        // its current position instead of the one it was first built for.
        viewholder.goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (position) {
                    // 分享
                    case 0:
                        showShareDialog();
                        break;
                    // 浏览
                    case 1:
                        Intent intent1 = new Intent(mContext, BrowseListActivity.class);
                        mContext.startActivity(intent1);
                        break;
                    // 完成任务
                    case 2:
                        Intent intent2 = new Intent(mContext, TaskListActivity.class);
                        mContext.startActivity(intent2);
                        break;
                    // 完成提现
                    case 3:
                        Intent intent3 = new Intent(mContext, AssetsActivity.class);
                        mContext.startActivity(intent3);
                        break;
                    // 推广
                    case 4:
                        Intent intent4 = new Intent(mContext, ShareActivity.class);
                        mContext.startActivity(intent4);
                        break;
                    // 算力达到500
                    case 5:
                        Intent intent5 = new Intent(mContext, MinerActivity.class);
                        mContext.startActivity(intent5);
                        break;
                }
            }
        });
        // The open button claims a reward for every step except share, where it opens the share
        // dialog. The share reward is claimed only from the share success callback.
        viewholder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (position) {
                    // 分享
                    case 0:
                        showShareDialog();
                        break;
                    // 浏览
                    case 1:
                        setUserFlag(position, "browse");
                        break;
                    // 完成任务
                    case 2:
                        setUserFlag(position, "task");
                        break;
                    // 完成提现
                    case 3:
                        setUserFlag(position, "extract");
                        break;
                    // 推广
                    case 4:
                        setUserFlag(position, "master");
                        break;
                    // 算力达到500
                    case 5:
                        setUserFlag(position, "power");
                        break;
                }
            }
        });
        // The pager requires the returned object to be the view added to the container, which is
        // what isViewFromObject compares against.
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        // The removed page is kept for reuse rather than discarded; its listeners and texts are
        // overwritten when it is handed out again.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    /**
     * The dialog content is inflated once. Its first slot is labelled and wired for QZone and its
     * second for WeChat Moments, and both slots lead to showShare.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            View view = View.inflate(mContext, R.layout.dialog_share_platform, null);
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });
            TextView textName1 = (TextView) view.findViewById(R.id.platformName1);
            TextView textName2 = (TextView) view.findViewById(R.id.platformName2);
            textName1.setText("QQ空间");
            textName2.setText("微信朋友圈");
            ImageView icon1 = (ImageView) view.findViewById(R.id.platformIcon1);
            ImageView icon2 = (ImageView) view.findViewById(R.id.platformIcon2);
            icon1.setImageResource(R.drawable.ssdk_oks_classic_qzone);
            icon2.setImageResource(R.drawable.ssdk_oks_classic_wechatmoments);
            LinearLayout platform1 = (LinearLayout) view.findViewById(R.id.platform1);
            LinearLayout platform2 = (LinearLayout) view.findViewById(R.id.platform2);
            // 朋友圈
            platform2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Platform weChatMoment = ShareSDK.getPlatform(WechatMoments.NAME);
                    showShare(weChatMoment);
                }
            });
            // 空间
            platform1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                    showShare(qzone);
                }
            });
            // Cancelling by touching outside or pressing back is turned off, so the dialog closes
            // only through the cancel text or the share callbacks.
            shareDialog = new AlertDialog.Builder(mContext)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        shareDialog.show();
        // The full-width adjustment is applied on every show, including when the cached dialog is
        // reused.
        Function.dialogFullWidth(mContext, shareDialog);
    }

    /**
     * Share content is chosen by the platform name. WeChat Moments shares a web page link, while
     * QZone uses a title link plus site fields. A platform matching neither case is shared with
     * empty parameters. Both cases link to the download URL carried in userFlag.
     */
    private void showShare(Platform platform) {
        String appName = mContext.getResources().getString(R.string.app_name);
        String downUrl = userFlag.getDownUrl();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        switch (platform.getName()) {
            case "WechatMoments":
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setTitle("[" + appName + "] 区块链悬赏任务平台，加入立得5元新人红包！");
                shareParams.setText(appName);
                shareParams.setImageUrl("http://www.packet-app.example/source/plugin/yz_base/images/package_close_normal.png");
                shareParams.setUrl(downUrl);
                break;
            case "QZone":
                shareParams.setTitle("[" + appName + "] 区块链悬赏任务平台");
                shareParams.setText("加入立得5元新人红包！");
                shareParams.setTitleUrl(downUrl);
                shareParams.setImageUrl("http://www.packet-app.example/source/plugin/yz_base/images/package_close_normal.png");
                shareParams.setSite(appName);
                shareParams.setSiteUrl("http://www.packet-app.example/");
                break;
        }
        // 分享回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
                // Position 0 is the share page, and "share" falls into the flag branch of
                // setUserFlag. A successful share is therefore what claims the share reward.
                // Errors leave the dialog open so the user can try again.
                setUserFlag(0, "share");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("tag", "onComplete: weChat share error" + throwable.toString());
                Toast.makeText(mContext, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(mContext, "分享取消了", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
        });
        // 打开分享
        platform.share(shareParams);
    }

    /**
     * Posts a claim for one step and reacts to the server's message. The type string picks both
     * the endpoint and the posted value, and the position is passed back to the activity so it can
     * reload. A missing profile or a member uid of "0" means the user is not logged in, so no
     * request is sent and the login check runs instead.
     */
    private void setUserFlag(final int position, String type) {
        UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            okhttp3.Request request;
            // The task reward uses its own payment request carrying the weChat choice. All other
            // steps post their type as the "m" field to one shared flag request.
            if (type.equals("task")) {
                okhttp3.FormBody formBody = new FormBody.Builder()
                        .add("ac", "packet")
                        .add("weChat", userFlag.getWeChat())
                        .build();
                request = new Request.Builder()
                        .url("http://m.packet-app.example/plugin.php?id=yz_base:wxpay&mobile=2")
                        .post(formBody)
                        .build();
            } else {
                okhttp3.FormBody formBody = new FormBody.Builder()
                        .add("m", type)
                        .build();
                request = new Request.Builder()
                        .url("http://m.packet-app.example/plugin.php?id=yz_user:index&ac=flag&mobile=2")
                        .post(formBody)
                        .build();
            }
            // A final copy of type, so the anonymous callback below can read it.
            final String flg = type;
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    // A response that parses to null is ignored without any message. A messageval
                    // of "login" sends the user to log in before the other values are considered.
                    MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                    if (messageBean != null) {
                        if (messageBean.getMessageval().equals("login")) {
                            Function.login(mContext);
                        } else {
                            switch (messageBean.getMessageval()) {
                                case "profile":
                                    showConfirmDialog("profile", messageBean.getMessagestr());
                                    break;
                                // The context must be a UserPacketActivity here, or the cast
                                // throws. The reload it triggers is expected to come back through
                                // updateAdapter. Only the task claim gets a confirm dialog; other
                                // claims show the server's message as a toast.
                                case "success":
                                    ((UserPacketActivity) mContext).getData(position);
                                    if (flg.equals("task")) {
                                        if (userFlag.getWeChat().equals("1")) {
                                            showConfirmDialog("success", "此步奖励已发放到微信中");
                                        } else {
                                            showConfirmDialog("success", "此步奖励已发放到余额中");
                                        }
                                    } else {
                                        Function.toast(mContext, messageBean.getMessagestr());
                                    }
                                    break;
                                // Any other server message is shown centred and long, so failure
                                // texts from the server reach the user unchanged.
                                default:
                                    Toast tag = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_LONG);
                                    tag.setGravity(Gravity.CENTER, 0, 0);
                                    tag.show();
                                    break;
                            }
                        }
                    }
                }
            });
        } else {
            Function.loginVerify(mContext);
        }
    }

    /**
     * The dialog and its negative button are built once. The positive button and the message are
     * rebound on every call, because the type decides whether confirming opens UserProfileActivity
     * ("profile") or only closes the dialog ("success").
     */
    private void showConfirmDialog(final String type, String message) {
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negative = (TextView) confirmView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new android.support.v7.app.AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView positive = (TextView) confirmView.findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (type.equals("profile")) {
                    mContext.startActivity(new Intent(mContext, UserProfileActivity.class));
                }
            }
        });
        TextView text = (TextView) confirmView.findViewById(R.id.text);
        text.setText(message);
        confirmDialog.show();
    }

    /**
     * Holds the five child views of one page, stored in the page's tag so recycled pages skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        private LinearLayout itemBox;
        private TextView title;
        private TextView reward;
        private ImageView open;
        private TextView goTo;
    }
}
