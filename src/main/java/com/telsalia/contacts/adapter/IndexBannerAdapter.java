/*
 * Supplies rows for the index screen in one of two modes chosen at construction. In "help" mode
 * each row shows a remote picture and a title from the supplied beans, and a tap opens the bean's
 * page in WebBrowserActivity. In any other mode it shows ten fixed entries, and position alone
 * picks each one's icon, title and click target. getView inflates a row and tags it with a
 * ViewHolder only once, then on every call it rebinds the row and sets a fresh click listener, so
 * a recycled row never keeps an old target. The game entry checks the login and new-user state
 * held by MyApplication, then fetches a device id asynchronously before it opens the SDK's ad
 * page.
 */
package com.telsalia.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ClockActivity;
import com.telsalia.contacts.activity.ContactActivity;
import com.telsalia.contacts.activity.EverydayActivity;
import com.telsalia.contacts.activity.ForumDisplayActivity;
import com.telsalia.contacts.activity.PacketActivity;
import com.telsalia.contacts.activity.RankingActivity;
import com.telsalia.contacts.activity.UserPacketActivity;
import com.telsalia.contacts.activity.UserTradeActivity;
import com.telsalia.contacts.activity.UserVipActivity;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MiitHelper;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class IndexBannerAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to start activities. The forum and game paths cast it to
     * Activity, so it must be one.
     */
    private Context mContext;
    /**
     * Compared with "help" in every getView call, so it must not be null or each call throws.
     */
    private String mode;
    private List<CommonData.CommonBean> bannerData = new ArrayList<>();
    /**
     * Defaults to 10, which matches the fixed entries in the non-help switch. It is replaced by
     * the list length when data is given.
     */
    private int size = 10;

    public IndexBannerAdapter(Context context, List<CommonData.CommonBean> data, String mode) {
        mContext = context;
        this.mode = mode;
        if (data != null) {
            this.bannerData = data;
            // The count is read once here, so later changes to the passed list do not change
            // getCount.
            this.size = data.size();
        }
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView reads bannerData by position directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child lookups run only when a new row is inflated. The ViewHolder stored as the view's
        // tag lets recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            if (mode.equals("help")) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_help, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_banner, null);
            }
            // Both layouts need the bannerWrap, bannerIcon and bannerTitle ids, because the same
            // holder serves either mode.
            holder.bannerWrap = convertView.findViewById(R.id.bannerWrap);
            holder.bannerIcon = convertView.findViewById(R.id.bannerIcon);
            holder.bannerTitle = convertView.findViewById(R.id.bannerTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mode.equals("help")) {
            // The bean's picture path is appended to the site base address. The placeholder shows
            // while Picasso loads.
            Picasso.with(mContext).load("http://www.portal-site.example/" + bannerData.get(position).getPic()).placeholder(R.drawable.empty_banner).into(holder.bannerIcon);
            holder.bannerTitle.setText(bannerData.get(position).getTitle());

            // The listener is replaced on each bind, so it captures the position this row now
            // shows.
            holder.bannerWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", bannerData.get(position).getTitle());
                    // The url is a relative path joined to the same base address as the picture.
                    intent.putExtra("url", "http://www.portal-site.example/" + bannerData.get(position).getUrl());
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Positions 0 to 9 each get a fixed icon and title. Any other position leaves whatever
            // the recycled view last showed.
            switch (position) {
                case 0:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_8);
                    holder.bannerTitle.setText("签到打卡");
                    break;
                case 1:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_7);
                    holder.bannerTitle.setText("每日任务");
                    break;
                case 2:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_packet);
                    holder.bannerTitle.setText("悬赏红包");
                    break;
                case 3:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_6);
                    holder.bannerTitle.setText("教程帮助");
                    break;
                case 4:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_5);
                    holder.bannerTitle.setText("论坛交流");
                    break;
                case 5:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_1);
                    holder.bannerTitle.setText("游戏赚钱");
                    break;
                case 6:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_4);
                    holder.bannerTitle.setText("精准人脉");
                    break;
                case 7:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_2);
                    holder.bannerTitle.setText("推广排行");
                    break;
                case 8:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_vip);
                    holder.bannerTitle.setText("会员权益");
                    break;
                case 9:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_9);
                    holder.bannerTitle.setText("联系客服");
                    break;
            }

            holder.bannerWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position picks the destination and matches the labels set above. For
                    // example, position 3 opens the forum display for block id "40" with the
                    // matching block name.
                    switch (position) {
                        case 0:
                            Intent intent0 = new Intent(mContext, ClockActivity.class);
                            mContext.startActivity(intent0);
                            break;
                        case 1:
                            Intent intent1 = new Intent(mContext, EverydayActivity.class);
                            mContext.startActivity(intent1);
                            break;
                        case 2:
                            Intent intent2 = new Intent(mContext, PacketActivity.class);
                            mContext.startActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(mContext, ForumDisplayActivity.class);
                            intent3.putExtra("blockName", "教程帮助");
                            intent3.putExtra("fid", "40");
                            mContext.startActivity(intent3);
                            break;
                        case 4:
                            // Switches a tab in the hosting activity instead of starting a new
                            // one. The context must be an Activity whose layout holds
                            // tabGroupForum, or the cast or setChecked fails.
                            RadioButton tabForum = ((Activity) mContext).findViewById(R.id.tabGroupForum);
                            tabForum.setChecked(true);
                            break;
                        case 5:
                            // A user counts as logged in when the profile exists and its member
                            // uid is not "0". Otherwise loginVerify runs.
                            final UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
                            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                                CommonData commonData = ((MyApplication) ((Activity) mContext).getApplication()).getCommonData();
                                if (commonData != null) {
                                    // When the new-user flag is "1", the user sees a centered
                                    // toast and is sent to UserPacketActivity, and the return
                                    // skips the game launch.
                                    if (commonData.getNewUserFlag().equals("1")) {
                                        Toast toast0 = Toast.makeText(mContext, "完成新手任务，才能游戏赚钱！", Toast.LENGTH_SHORT);
                                        toast0.setGravity(Gravity.CENTER, 0, 0);
                                        toast0.show();
                                        Intent userPacketIntent = new Intent(mContext, UserPacketActivity.class);
                                        mContext.startActivity(userPacketIntent);
                                        return;
                                    }

                                    // Device ids arrive through a callback, so the game page opens
                                    // only after OnIdsAvailed runs, with whatever oaid it reports.
                                    MiitHelper appIdsHelper = new MiitHelper();
                                    appIdsHelper.getDeviceIds(mContext, new MiitHelper.AppIdsUpdater() {
                                        @Override
                                        public void OnIdsAvailed(boolean support, String oaid) {
                                            Log.d("tag", "support: " + support + " OnIdsAvailed: " + oaid);
                                            startGameActivity(userProfile.getVariables().getMember_uid(), oaid);
                                        }
                                    });
                                } else {
                                    // Missing common data is handled the same way as a user who is
                                    // not logged in.
                                    Function.loginVerify(mContext);
                                }
                            } else {
                                Function.loginVerify(mContext);
                            }
                            break;
                        case 6:
                            Intent intent6 = new Intent(mContext, UserTradeActivity.class);
                            mContext.startActivity(intent6);
                            break;
                        case 7:
                            Intent intent7 = new Intent(mContext, RankingActivity.class);
                            mContext.startActivity(intent7);
                            break;
                        case 8:
                            Intent intent8 = new Intent(mContext, UserVipActivity.class);
                            mContext.startActivity(intent8);
                            break;
                        case 9:
                            Intent intent9 = new Intent(mContext, ContactActivity.class);
                            mContext.startActivity(intent9);
                            break;
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * The config is keyed by the member uid, and the OAID from the device-id callback passes
     * through unchanged. The builder must finish build before jumpToAD receives the config.
     */
    private void startGameActivity(String uid, String oaid) {
        XWADPageConfig config = new XWADPageConfig.Builder(uid)
                .pageType(0) //页面方式
                .actionBarBgColor("#FA6B24") //设置顶部工具bar背景颜色
                .actionBarBackImageRes(R.drawable.arrow_left_white) //设置顶部工具返回按钮图片
                .actionBarTitle("游戏赚钱") //设置顶部工具条标题
                .actionBarTitleColor("#FFFFFF") //设置顶部工具条标题颜色
                .msaOAID(oaid) //设置OAID
                .build();

        XWADPage.jumpToAD(config);
    }

    /**
     * Holds the three child views that are looked up once per inflated row.
     */
    private class ViewHolder {
        private RelativeLayout bannerWrap;
        private ImageView bannerIcon;
        private TextView bannerTitle;
    }
}
