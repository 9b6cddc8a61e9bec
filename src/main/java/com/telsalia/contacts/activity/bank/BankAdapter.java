/*
 * Renders each cash-out order as a row of item_bank_order, filling in the platform icon, order
 * fields, a formatted timestamp and a pair of status labels. BankActivity creates it once and then
 * passes each replaced or extended list through updateAdapter, so orderData is the same list the
 * activity edits. In admin mode the row also shows the username, and the icon opens the user's
 * shop on tap and shows the platform number on long press.
 */
package com.telsalia.contacts.activity.bank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BankAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list so getCount still works when the constructor receives null.
     */
    private List<BankData.OrderBean> orderData = new ArrayList<>();
    private String mode;

    public BankAdapter(Context mContext, List<BankData.OrderBean> data, String mode) {
        this.mContext = mContext;
        this.mode = mode;
        // The given list is stored by reference, so changes the activity makes to it appear once
        // notifyDataSetChanged runs.
        if (data != null) orderData = data;
    }

    /**
     * A null list is ignored, which keeps the old rows and skips the redraw.
     */
    public void updateAdapter(List<BankData.OrderBean> data) {
        if (data != null) {
            orderData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return orderData.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every row; BankActivity reads orders from
     * its own list by position instead.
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
        // A new row is inflated and its child views cached in a ViewHolder tag only when
        // convertView is null; otherwise the cached holder is reused, so every field below must be
        // set again on each call.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank_order, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.user = (TextView) convertView.findViewById(R.id.user);
            holder.uid = (TextView) convertView.findViewById(R.id.uid);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.orderState = (TextView) convertView.findViewById(R.id.orderState);
            holder.actionState = (TextView) convertView.findViewById(R.id.actionState);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any platform value other than exactly "weChat" gets the second icon.
        if (orderData.get(position).getPlatform().equals("weChat")) {
            holder.icon.setImageResource(R.drawable.bank_wxpay);
        } else {
            holder.icon.setImageResource(R.drawable.bank_alipay);
        }

        if (mode != null && mode.equals("admin")) {
            // New listeners replace those of a recycled row on each bind, and they read orderData
            // at click time using the position captured here.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("uid", orderData.get(position).getUid());
                    mContext.startActivity(intent);
                }
            });
            holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Function.toast(mContext, orderData.get(position).getPlatformNumber());
                    return true;
                }
            });
            holder.user.setText("提现用户（" + orderData.get(position).getUsername() + "）");
        } else {
            holder.user.setText("提现用户");
        }

        holder.orderId.setText("流水号 - YZ" + orderData.get(position).getOid());
        holder.money.setText(orderData.get(position).getMoney() + " 元");
        holder.uid.setText("UID:" + orderData.get(position).getUid());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The value is multiplied by 1000 to turn seconds into the milliseconds Date expects, with
        // the L suffix keeping the product in long arithmetic; the string uses the default locale.
        String time = sdf.format(new Date(orderData.get(position).getTxtime() * 1000L));
        holder.time.setText(time);

        // The status string maps in reverse order to an index, "5" to 0 through "1" to 4; any
        // other value, such as "0", keeps -1 and falls through to the default case.
        int status = -1;
        switch (orderData.get(position).getStatus()) {
            case "5":
                status = 0;
                break;
            case "4":
                status = 1;
                break;
            case "3":
                status = 2;
                break;
            case "2":
                status = 3;
                break;
            case "1":
                status = 4;
                break;
        }
        // Each case sets both labels together with their backgrounds, so a recycled row never
        // keeps an earlier row's state.
        switch (status) {
            case 0:
                holder.orderState.setBackgroundResource(R.drawable.button_bank_state_wait);
                holder.orderState.setText("申请成功");
                holder.actionState.setBackgroundResource(R.drawable.button_bank_state_start);
                holder.actionState.setText("等待审核");
                break;
            case 1:
                holder.orderState.setBackgroundResource(R.drawable.button_bank_state_wait);
                holder.orderState.setText("审核通过");
                holder.actionState.setBackgroundResource(R.drawable.button_bank_state_wait);
                holder.actionState.setText("正在支付");
                break;
            case 2:
                holder.orderState.setBackgroundResource(R.drawable.button_bank_state_warning);
                holder.orderState.setText("未收到账");
                holder.actionState.setBackgroundResource(R.drawable.button_bank_state_start);
                holder.actionState.setText("重新支付");
                break;
            case 3:
                holder.orderState.setBackgroundResource(R.drawable.button_bank_state_warning);
                holder.orderState.setText("支付失败");
                holder.actionState.setBackgroundResource(R.drawable.button_bank_state_start);
                holder.actionState.setText("查看原因");
                break;
            case 4:
                holder.orderState.setBackgroundResource(R.drawable.button_bank_state_end);
                holder.orderState.setText("已收到账");
                holder.actionState.setBackgroundResource(R.drawable.button_bank_state_wait);
                holder.actionState.setText("等待回款");
                break;
            default:
                // Unmapped statuses are split by reason: a reason containing "forbidden" gets the
                // rejected pair, and anything else, including an empty reason, gets the completed
                // pair.
                if (!orderData.get(position).getReason().isEmpty() && orderData.get(position).getReason().contains("forbidden")) {
                    holder.orderState.setBackgroundResource(R.drawable.button_bank_state_warning);
                    holder.orderState.setText("审核不过");
                    holder.actionState.setBackgroundResource(R.drawable.button_bank_state_end);
                    holder.actionState.setText("提现失败");
                } else {
                    holder.orderState.setBackgroundResource(R.drawable.button_bank_state_end);
                    holder.orderState.setText("成功到账");
                    holder.actionState.setBackgroundResource(R.drawable.button_bank_state_end);
                    holder.actionState.setText("提现完成");
                }
                break;
        }

        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private ImageView icon;
        private TextView orderId, money, user, uid, time, orderState, actionState;
    }
}
