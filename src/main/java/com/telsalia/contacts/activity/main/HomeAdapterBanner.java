/*
 * Supplies home-screen grid cells in one of two modes fixed at construction. In "help" mode each
 * row is bound from a CommonData bean, loading its picture and opening its link in
 * WebBrowserActivity on tap. In any other mode, ten fixed shortcuts get their icon, label and tap
 * action from the row position alone. Rows are recycled through a ViewHolder kept in the view tag.
 * The game shortcut checks the signed-in profile and new-user flag held by MyApplication, then
 * fetches a device id asynchronously before opening the XWADPage screen.
 */
package com.telsalia.contacts.activity.main;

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

public class HomeAdapterBanner extends BaseAdapter {

    private Context mContext;

    private String mode;
    /**
     * Stays 10 when no list is given, which matches the fixed shortcuts at positions 0 to 9;
     * otherwise it becomes the list size.
     */
    private int size = 10;

    /**
     * Read only in help mode; the given list is kept by reference.
     */
    private List<CommonData.CommonBean> bannerData = new ArrayList<>();

    /**
     * A non-null list, even an empty one, sets the count to its size, so an empty list in banner
     * mode shows no rows.
     */
    HomeAdapterBanner(Context context, List<CommonData.CommonBean> data, String mode) {
        this.mContext = context;
        this.mode = mode;

        if (data != null) {
            this.bannerData = data;
            size = data.size();
        }
    }

    @Override
    public int getCount() {
        return size;
    }

    /**
     * No item objects or ids are exposed; rows are addressed only by position, which getView
     * captures for its click handlers.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // The layout is chosen by mode, and one adapter has a single mode, so recycled views
        // always match the row kind.
        if (convertView == null) {
            holder = new ViewHolder();
            if (mode.equals("help")) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_home_help, null);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_home_banner, null);
            }

            holder.bannerWrap = view.findViewById(R.id.bannerWrap);
            holder.bannerIcon = view.findViewById(R.id.bannerIcon);
            holder.bannerTitle = view.findViewById(R.id.bannerTitle);

            // The holder rides on the tag so a recycled convertView skips the findViewById
            // lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Binding runs on every call, new or recycled; in help mode both the picture path and the
        // link path are appended to the same fixed site prefix.
        if (mode.equals("help")) {
            /*
             * help
             */
            Picasso.with(mContext)
                    .load("http://www.appsite.example/" + bannerData.get(position).getPic())
                    .placeholder(R.drawable.empty_banner)
                    .into(holder.bannerIcon);
            holder.bannerTitle.setText(bannerData.get(position).getTitle());

            // Replaced on each bind, so a recycled row opens the entry at its current position.
            holder.bannerWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", bannerData.get(position).getTitle());
                    intent.putExtra("url", "http://www.appsite.example/" + bannerData.get(position).getUrl());
                    mContext.startActivity(intent);
                }
            });
        } else {
            /*
             * banner
             */
            switch (position) {
                // Positions 0 to 9 each pair a fixed icon with a label; this order must stay in
                // step with the click switch below, or a tile would open a different shortcut.
                case 0:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_6);
                    holder.bannerTitle.setText("新手任务");
                    break;
                case 1:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_8);
                    holder.bannerTitle.setText("签到打卡");
                    break;
                case 2:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_7);
                    holder.bannerTitle.setText("每日任务");
                    break;
                case 3:
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_2);
                    holder.bannerTitle.setText("推广排行");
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
                    holder.bannerIcon.setImageResource(R.drawable.icon_banner_packet);
                    holder.bannerTitle.setText("悬赏红包");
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

            // Taps resolve by position as well: most start an activity, position 4 switches tabs
            // and position 5 runs the gated game flow.
            holder.bannerWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    switch (position) {
                        case 0:
                            intent = new Intent(mContext, UserPacketActivity.class);
                            mContext.startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(mContext, ClockActivity.class);
                            mContext.startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(mContext, EverydayActivity.class);
                            mContext.startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(mContext, RankingActivity.class);
                            mContext.startActivity(intent);
                            break;
                        case 4:
                            // Instead of launching an activity, this checks the forum tab button
                            // in the host layout, which needs the context to be the Activity
                            // holding tabGroupForum.
                            RadioButton forumTabHost = ((Activity) mContext).findViewById(R.id.tabGroupForum);
                            forumTabHost.setChecked(true);
                            break;
                        case 5:
                            UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
                            // The profile comes from MyApplication via the host Activity; a
                            // missing profile or a member uid of "0" counts as signed out and goes
                            // to the login check.
                            if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                                Function.loginVerify(mContext);
                                break;
                            }
                            // A null CommonData also falls back to the login check in the else
                            // branch.
                            CommonData commonData = ((MyApplication) ((Activity) mContext).getApplication()).getCommonData();
                            if (commonData != null) {
                                // New-user flag "1" blocks the game: a centred toast is shown and
                                // the user is sent to UserPacketActivity, the same screen as
                                // shortcut 0.
                                if (commonData.getNewUserFlag().equals("1")) {
                                    Toast toast = Toast.makeText(mContext, "完成新手提现，才能游戏赚钱！", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Intent newUserIntent = new Intent(mContext, UserPacketActivity.class);
                                    mContext.startActivity(newUserIntent);
                                    break;
                                }
                                //sdk游戏
                                MiitHelper miitHelper = new MiitHelper();
                                // The device ids arrive by callback, so the game opens only when
                                // OnIdsAvailed fires; the support flag is only logged, and the
                                // oaid is passed on with the uid from the profile checked above.
                                miitHelper.getDeviceIds(mContext, new MiitHelper.AppIdsUpdater() {
                                    @Override
                                    public void OnIdsAvailed(boolean support, String oaid) {
                                        Log.d("tag", "support: " + support + " OnIdsAvailed: " + oaid);
                                        startGameActivity(userProfile.getVariables().getMember_uid(), oaid);
                                    }
                                });
                            } else {
                                Function.loginVerify(mContext);
                            }
                            break;
                        case 6:
                            mContext.startActivity(new Intent(mContext, UserTradeActivity.class));
                            break;
                        case 7:
                            intent = new Intent(mContext, PacketActivity.class);
                            mContext.startActivity(intent);
                            break;
                        case 8:
                            intent = new Intent(mContext, UserVipActivity.class);
                            mContext.startActivity(intent);
                            break;
                        case 9:
                            intent = new Intent(mContext, ContactActivity.class);
                            mContext.startActivity(intent);
                            break;
                    }
                }
            });
        }

        return view;
    }

    /**
     * Builds the XWADPage config keyed by the member uid, with page type 0, the given action-bar
     * colours, back arrow and title, and the device oaid, then opens it with XWADPage.jumpToAD.
     */
    private void startGameActivity(String uid, String oaid) {
        XWADPage.jumpToAD(new XWADPageConfig.Builder(uid)
                .pageType(0)
                .actionBarBgColor("#FA6B24")
                .actionBarBackImageRes(R.drawable.arrow_left_white)
                .actionBarTitle("游戏赚钱")
                .actionBarTitleColor("#FFFFFF")
                .msaOAID(oaid)
                .build());
    }

    /**
     * Both row layouts must define bannerWrap, bannerIcon and bannerTitle with these view types.
     */
    private class ViewHolder {
        private RelativeLayout bannerWrap;
        private ImageView bannerIcon;
        private TextView bannerTitle;
    }
}
