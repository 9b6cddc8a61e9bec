/*
 * Shows one ViewPager page for each VIP level and lets the user buy one. instantiateItem styles
 * each page by its day count: "0" is the free tier, "365" is the yearly plan, and any other value
 * is the monthly plan. Pages removed by destroyItem go into mViewCaches, and instantiateItem takes
 * from it before inflating. The open button leads to a shared confirm dialog, then to
 * buyVipAction, which posts the purchase and on success asks UserVipActivity to load the data
 * again.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.UserVipActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserVipData;

import java.io.IOException;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class UserVipAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * An empty default lets getCount run when the constructor is given null, since a null vipLevel
     * list then yields zero pages.
     */
    private UserVipData userVipData = new UserVipData();
    /**
     * Holds page views removed by destroyItem; instantiateItem takes the first one, so no more
     * views are inflated than were ever on screen at once.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();
    private AlertDialog confirmDialog;
    private View confirmView;

    public UserVipAdapter(Context context, UserVipData data) {
        this.mContext = context;
        if (data != null) this.userVipData = data;
    }

    public void updateAdapter(UserVipData data) {
        if (data != null) {
            this.userVipData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (userVipData.getVipLevel() != null) {
            return userVipData.getVipLevel().size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ViewHolder holder;
        View view;
        // Inflates only when the cache is empty; a cached view brings its holder in the tag, so
        // every field below must be set again on each bind.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_user_vip, null);
            holder.itemBox = (LinearLayout) view.findViewById(R.id.itemBox);
            holder.vipIcon = (ImageView) view.findViewById(R.id.vipIcon);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.status = (TextView) view.findViewById(R.id.status);
            holder.btnOpen = (TextView) view.findViewById(R.id.btnOpen);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.oldPrice = (TextView) view.findViewById(R.id.oldPrice);
            holder.day = (TextView) view.findViewById(R.id.day);
            holder.line = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            view = mViewCaches.removeFirst();
            holder = (ViewHolder) view.getTag();
        }

        Function.setViewCornerRadius(mContext, holder.itemBox, 6);
        // Hidden first because a recycled view may come from a paid page; only the paid branch
        // shows the struck-through old price again.
        holder.oldPrice.setVisibility(View.GONE);

        // 名称
        holder.title.setText(userVipData.getVipLevel().get(position).getTitle());

        // 普通用户
        if (userVipData.getVipLevel().get(position).getDay().equals("0")) {
            // The free tier has fixed texts: 0 yuan, permanent, no expiry, and a button saying
            // nothing needs opening.
            holder.itemBox.setBackgroundResource(R.drawable.vip_bg_normal);
            holder.vipIcon.setImageResource(R.drawable.vip_normal);
            holder.line.setBackgroundResource(R.drawable.dotted_line_gray);
            // 价格
            holder.price.setText("0元");
            // 天数
            holder.day.setText("永久");
            // 到期时间
            holder.status.setText("到期时间（无）");
            // 按钮
            holder.btnOpen.setText("无需开通");
        } else {
            // 年费VIP
            if (userVipData.getVipLevel().get(position).getDay().equals("365")) {
                // The yearly page shows an expiry time only when isVip is not "0" and the flag's
                // vipLevel is "2"; in any other case it reads as not opened.
                holder.itemBox.setBackgroundResource(R.drawable.background_vip_year);
                holder.vipIcon.setImageResource(R.drawable.vip_year);
                if (userVipData.getIsVip().equals("0")) {
                    holder.status.setText("未开通");
                    holder.btnOpen.setText("立即开通");
                } else {
                    // The null checks let a missing flag or flag level fall through to the
                    // not-opened texts instead of throwing.
                    if (userVipData.getFlag() != null && userVipData.getFlag().getVipLevel() != null && userVipData.getFlag().getVipLevel().equals("2")) {
                        holder.status.setText("到期时间（" + Function.timeFormat("yyyy-MM-dd HH:mm", userVipData.getVipTime()) + "）");
                        holder.btnOpen.setText("已经开通");
                    } else {
                        holder.status.setText("未开通");
                        holder.btnOpen.setText("立即开通");
                    }
                }
                // 价格
                holder.price.setText(userVipData.getVipPrices() + "元");
                // The yearly original price is the monthly oldPrice times 12, so "30" shows as
                // 360; oldPrice must be an integer string, or Integer.valueOf throws
                // NumberFormatException.
                holder.oldPrice.setText(" (原价" + Integer.valueOf(userVipData.getOldPrice()) * 12 + "元) ");
            } else {
                // The monthly branch covers every day value except "0" and "365". It checks only
                // isVip, takes the price from getVipPrice and shows oldPrice as it is.
                holder.itemBox.setBackgroundResource(R.drawable.background_vip_month);
                holder.vipIcon.setImageResource(R.drawable.vip_month);
                if (userVipData.getIsVip().equals("0")) {
                    holder.status.setText("未开通");
                    holder.btnOpen.setText("立即开通");
                } else {
                    holder.status.setText("到期时间（" + Function.timeFormat("yyyy-MM-dd HH:mm", userVipData.getVipTime()) + "）");
                    holder.btnOpen.setText("已经开通");
                }
                // 价格
                holder.price.setText(userVipData.getVipPrice() + "元");
                holder.oldPrice.setText(" (原价" + userVipData.getOldPrice() + "元) ");
            }
            holder.line.setBackgroundResource(R.drawable.dotted_line_white);
            // 天数
            holder.day.setText(userVipData.getVipLevel().get(position).getDay() + "天");
            // 原价
            holder.oldPrice.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags with strike-through plus anti-alias, so the old
            // price is drawn crossed out.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.oldPrice.getPaint().setAntiAlias(true);
        }

        // Reset on each bind so that the click uses this page's position. Free-tier pages ignore
        // the click. A user who is already VIP gets a toast saying they can buy again only after
        // expiry.
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!userVipData.getVipLevel().get(position).getDay().equals("0")) {
                    if (userVipData.getIsVip().equals("0")) {
                        showConfirmDialog(position);
                    } else {
                        Toast toast = Toast.makeText(mContext, "VIP到期后才能再次购买！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

        // The view itself is returned as the page key, which matches the identity check in
        // isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // updateAdapter shows the new data on all pages, including the ones already on screen.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        View view = (View) object;
        mViewCaches.add(view);
        // The view is cached before it leaves the container, so it can serve the next
        // instantiateItem call.
        container.removeView(view);
    }

    private class ViewHolder {
        private LinearLayout itemBox;
        private ImageView vipIcon;
        private TextView title;
        private TextView status;
        private TextView btnOpen;
        private TextView price;
        private TextView oldPrice;
        private TextView day;
        private View line;
    }

    /**
     * The dialog and its cancel listener are built once. The message and confirm listener are set
     * on each call, so confirming buys the level that was just tapped.
     */
    private void showConfirmDialog(final int position) {
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);

            TextView cancel = (TextView) confirmView.findViewById(R.id.negative);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView textView = (TextView) confirmView.findViewById(R.id.text);
        // 确认
        TextView confirm = (TextView) confirmView.findViewById(R.id.positive);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyVipAction(position);
            }
        });

        textView.setText("确认开通" + userVipData.getVipLevel().get(position).getTitle() + "？");
        confirmDialog.show();
    }

    /**
     * The mode follows page order: position 0 posts "svip" and every other position posts "vip",
     * so the first VIP level has to be the svip plan.
     */
    private void buyVipAction(final int position) {
        String mode = "vip";
        if (position == 0) {
            mode = "svip";
        }
        FormBody body = new FormBody.Builder()
                .add("mode", mode)
                .build();
        Request request = new Request.Builder()
                .url("http://m.contacts-app.example/plugin.php?id=yz_user:index&ac=buy&mobile=2")
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // A "login" reply only starts the login flow. Any other reply shows its message in
                // a short, centred toast. "success" also closes the dialog and reloads, and
                // "credit" opens the assets screen.
                MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                if (messageBean != null) {
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(mContext);
                    } else {
                        if (messageBean.getMessageval().equals("success")) {
                            // The reload casts mContext to UserVipActivity, so this adapter must
                            // be created with that activity as its context, or the cast throws
                            // ClassCastException.
                            if (confirmDialog != null) confirmDialog.dismiss();
                            ((UserVipActivity) mContext).getVipData(position);
                        } else if (messageBean.getMessageval().equals("credit")){
                            Intent intent = new Intent(mContext, AssetsActivity.class);
                            mContext.startActivity(intent);
                        }
                        Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

}
