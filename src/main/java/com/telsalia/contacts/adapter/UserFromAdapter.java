/*
 * Fills a ListView with one row per user from a list of UserFromData.UserInfo. Each row is drawn
 * from item_user_list, and its child views are cached in a ViewHolder stored as the row's tag. The
 * mode string userFrom is set by the constructor and replaced by updateAdapter, and it picks how
 * every row is laid out. "rank" shows top-three badges, a reward line and a clickable avatar; "5"
 * shows a lock time; "4" shows an expiry time; any other value shows a registration time. Because
 * rows are recycled, getView sets the badge, rank number, avatar border and click listener in both
 * branches, so a reused row does not keep its earlier mode's look.
 */
package com.telsalia.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.UserFromData;
import com.telsalia.contacts.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class UserFromAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount returns 0 when the constructor gets null; a non-null list is kept
     * by reference, so later changes to it show up on the next redraw.
     */
    private List<UserFromData.UserInfo> fromListData = new ArrayList<>();
    /**
     * Compared with "rank", "5" and "4" in getView; it must not be null, since getView calls
     * equals on it.
     */
    private String userFrom;

    /**
     * Child views of one row, looked up once when the row is inflated and reused whenever ListView
     * hands the row back as convertView.
     */
    private class ViewHolder {
        private RoundedImageView avatar, vipFlag;
        private ImageView rankTop;
        private TextView rankNumber, username, uid, count, sex, date, price;
    }

    public UserFromAdapter(final Context context, List<UserFromData.UserInfo> listData, String yzFrom) {
        this.mContext = context;
        this.userFrom = yzFrom;
        if (listData != null) {
            this.fromListData = listData;
        }
    }

    /**
     * A null list keeps the old rows and skips notifyDataSetChanged, but the new mode is still
     * stored and takes effect on the next redraw.
     */
    public void updateAdapter(List<UserFromData.UserInfo> listData, String postTag) {
        this.userFrom = postTag;
        if (listData != null) {
            this.fromListData = listData;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return fromListData.size();
    }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View fromView;
        ViewHolder holder;

        // A new row looks its children up once and stores the holder as its tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            fromView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_user_list, null
            );
            holder = new ViewHolder();
            holder.avatar = (RoundedImageView) fromView.findViewById(R.id.avatar);
            holder.vipFlag = (RoundedImageView) fromView.findViewById(R.id.vipFlag);
            holder.rankTop = (ImageView) fromView.findViewById(R.id.rankTop);
            holder.rankNumber = (TextView) fromView.findViewById(R.id.rankNumber);
            holder.username = (TextView) fromView.findViewById(R.id.username);
            holder.price = (TextView) fromView.findViewById(R.id.price);
            holder.sex = (TextView) fromView.findViewById(R.id.sex);
            holder.count = (TextView) fromView.findViewById(R.id.count);
            holder.date = (TextView) fromView.findViewById(R.id.date);
            holder.uid = (TextView) fromView.findViewById(R.id.uid);
            fromView.setTag(holder);
        } else {
            fromView = convertView;
            holder = (ViewHolder) fromView.getTag();
        }

        // The price view stays hidden in every mode; it is set first because a recycled row may
        // carry any earlier state.
        holder.price.setVisibility(View.GONE);

        // Formatted once from getDateline; only mode "5" and the default branch show it, as lock
        // time or registration time.
        String formatDate = Function.timeFormat(
            "yyyy-MM-dd HH:mm:ss", fromListData.get(position).getDateline()
        );

        // The avatar is fetched by uid, with the placeholder shown while it loads.
        Picasso.with(mContext).load("http://www.app-host.example/plugin.php?id=" +
            "yz_base:avatar&size=middle&mobile=2&uid=" + fromListData.get(position).getUid()
        ).placeholder(R.drawable.empty_avatar).into(holder.avatar);

        if (userFrom.equals("rank")) {

            // Positions 0, 1 and 2 each get their own badge and border color; for example,
            // position 1 shows rank_top2 and the rank number "2".
            if (position < 3) {
                holder.rankTop.setVisibility(View.VISIBLE);
                switch (position) {
                    case 0:
                        holder.rankTop.setImageResource(R.drawable.rank_top1);
                        holder.avatar.setBorderColor(Color.parseColor("#fd9527"));
                        break;
                    case 1:
                        holder.rankTop.setImageResource(R.drawable.rank_top2);
                        holder.avatar.setBorderColor(Color.parseColor("#fda84e"));
                        break;
                    default:
                        holder.rankTop.setImageResource(R.drawable.rank_top3);
                        holder.avatar.setBorderColor(Color.parseColor("#ffbd77"));
                        break;
                }
            } else {
                // Rows past the third hide the badge but reuse the third-place border color.
                holder.rankTop.setVisibility(View.GONE);
                holder.avatar.setBorderColor(Color.parseColor("#ffbd77"));
            }
            holder.rankNumber.setVisibility(View.VISIBLE);
            // The shown rank is one-based, so position 0 reads "1".
            holder.rankNumber.setText(String.valueOf(position +1));
            holder.uid.setTextColor(Color.parseColor("#ff5941"));
            holder.uid.setText("奖励" + fromListData.get(position).getPrice() + "元");
            // Draws a 2 dp border, converted to pixels; the other modes reset it to 0.
            holder.avatar.setBorderWidth(Float.valueOf(Function.dpToPx(mContext, 2)));
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileData Profile = ((MyApplication)((Activity) mContext)
                        .getApplication()).getUserProfile();
                    // Opens the credit screen for this row's uid only when a profile exists and
                    // its group id is "1"; otherwise the tap does nothing. The listener is rebuilt
                    // on each bind, so it reads the position it was bound for.
                    if (Profile != null && Profile.getVariables().getGroupid().equals("1")) {
                        Intent intent = new Intent(mContext, CreditActivity.class);
                        intent.putExtra("mode", "credit");
                        intent.putExtra("uid", fromListData.get(position).getUid());
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            holder.rankTop.setVisibility(View.GONE);
            holder.rankNumber.setVisibility(View.GONE);
            holder.count.setVisibility(View.VISIBLE);
            holder.avatar.setBorderWidth(0f);
            // Clears any listener a recycled rank row may still hold.
            holder.avatar.setOnClickListener(null);
            holder.uid.setTextColor(Color.parseColor("#999999"));
            holder.uid.setText("UID: " + fromListData.get(position).getUid());

            // Only "1" and "2" show the flag. Any other value, null included, hides it.
            if ("1".equals(fromListData.get(position).getIsVip())) {
                holder.vipFlag.setVisibility(View.VISIBLE);
                holder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if ("2".equals(fromListData.get(position).getIsVip())) {
                holder.vipFlag.setVisibility(View.VISIBLE);
                holder.vipFlag.setImageResource(R.drawable.vips_flag);
            } else {
                holder.vipFlag.setVisibility(View.GONE);
            }
        }

        // getSex must not be null, since a switch on a null String throws. Values other than "1"
        // and "2" fall through to the unionid check, where an empty unionid gives the unbound
        // text.
        switch (fromListData.get(position).getSex()) {
            case "1":
                holder.sex.setText("小哥哥");
                break;
            case "2":
                holder.sex.setText("小姐姐");
                break;
            default:
                if (fromListData.get(position).getUnionid().isEmpty()) {
                    holder.sex.setText("未绑定");
                } else {
                    holder.sex.setText("已保密");
                }
                break;
        }

        // Mode "5" labels the row with the nickname and lock time and leaves count visible, as set
        // in the non-rank branch above.
        if (userFrom.equals("5")) {
            holder.username.setText("微信昵称 - " + fromListData.get(position).getNickName());
            holder.count.setText("临时锁定中");
            holder.date.setText("锁粉时间：" + formatDate);
        } else {
            // An empty unionid picks the username and the end-state backgrounds; a non-empty one
            // picks the nickname and the wait-state backgrounds. Rank mode then overwrites the
            // name text below.
            if (fromListData.get(position).getUnionid().isEmpty()) {
                holder.username.setText("用户名 - " + fromListData.get(position).getUsername());
                holder.count.setBackgroundResource(R.drawable.button_bank_state_end);
                holder.sex.setBackgroundResource(R.drawable.button_bank_state_end);
            } else {
                holder.username.setText("微信名 - " + fromListData.get(position).getNickName());
                holder.count.setBackgroundResource(R.drawable.button_bank_state_wait);
                holder.sex.setBackgroundResource(R.drawable.button_bank_state_wait);
            }
            // In rank mode, sex and count take on new meanings. sex shows the share count. getSex
            // now sets count's visibility: "0" hides it, while "1" and any other value show one of
            // two status texts.
            if (userFrom.equals("rank")) {
                holder.username.setText("合作伙伴 - " + fromListData.get(position).getNickName());
                holder.sex.setText("推广人数：" + fromListData.get(position).getShareCount());
                if (fromListData.get(position).getSex().equals("0")) {
                    holder.count.setVisibility(View.GONE);
                } else if (fromListData.get(position).getSex().equals("1")) {
                    holder.count.setVisibility(View.VISIBLE);
                    holder.count.setText("已统计");
                } else {
                    holder.count.setVisibility(View.VISIBLE);
                    holder.count.setText("已发放");
                }
                // Each link of the chain is null-checked, so a missing flag, a missing rank or an
                // empty rank falls back to the fixed slogan.
                if (fromListData.get(position).getFlag() != null &&
                    fromListData.get(position).getFlag().getRank() != null &&
                    !fromListData.get(position).getFlag().getRank().isEmpty()) {
                    holder.date.setText(fromListData.get(position).getFlag().getRank());
                } else {
                    holder.date.setText("推广，我们是认真的。欢迎关注我！");
                }
            } else {
                // Shows the direct share count inside the text; for example, a share count of 3
                // reads "直推3人".
                holder.count.setText("直推" + fromListData.get(position).getShareCount() + "人");
                if (userFrom.equals("4")) {
                    holder.price.setVisibility(View.GONE);
                    holder.price.setText("身价 ¥" + fromListData.get(position).getPrice() + "元");
                    // Mode "4" formats getBuyTime as the expiry date instead of using the
                    // dateline.
                    holder.date.setText("到期时间："
                        + Function.timeFormat("yyyy-MM-dd HH:mm:ss",
                        fromListData.get(position).getBuyTime()));
                } else {
                    holder.date.setText("注册时间：" + formatDate);
                }
            }
        }
        return fromView;
    }

}
