/*
 * Lists who opened a packet, one item_package_log row per log entry, showing the avatar fetched by
 * uid, the username, the income with a unit and the open time formatted through
 * Function.timeFormat. The surplus count passed in with the list controls the lucky marker. It can
 * show only when surplus equals "0", and then only on entries whose lucky flag is "1".
 * updateAdapter replaces the surplus and the list, then refreshes the view.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.PacketLogData;

import java.util.ArrayList;
import java.util.List;

public class PacketLogAdapter extends BaseAdapter {

    private Context mContext;
    private String surplusNum;
    private List<PacketLogData.LogBean> logData = new ArrayList<>();

    /**
     * A null log keeps the empty list, so getCount returns 0.
     */
    public PacketLogAdapter(Context context, List<PacketLogData.LogBean> log, String surplus) {
        mContext = context;
        surplusNum = surplus;
        if (log != null)
            logData = log;
    }

    /**
     * The surplus is always overwritten, but a null log keeps the previously shown entries.
     */
    public void updateAdapter(List<PacketLogData.LogBean> log, String surplus) {
        surplusNum = surplus;
        if (log != null)
            logData = log;
        this.notifyDataSetChanged();
    }


    /**
     * Holds the five row views looked up once per inflated row and attached as its tag for reuse.
     */
    private class ViewHolder {
        private ImageView userAvatar;
        private TextView username;
        private TextView income;
        private TextView openTime;
        private TextView isLucky;
    }


    @Override
    public int getCount() {
        return logData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_package_log, null);
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.username = convertView.findViewById(R.id.username);
            holder.income = convertView.findViewById(R.id.income);
            holder.openTime = convertView.findViewById(R.id.openTime);
            holder.isLucky = convertView.findViewById(R.id.isLucky);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Picasso loads the avatar for this uid into the view, replacing the image a recycled row
        // last showed.
        Picasso.with(mContext).load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+logData.get(position).getUid()).into(holder.userAvatar);
        holder.username.setText(logData.get(position).getUsername());
        holder.income.setText(logData.get(position).getIncome()+"元");
        // The raw opentime value is rendered with the pattern "yyyy-MM-dd HH:mm:ss" by
        // Function.timeFormat.
        holder.openTime.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", logData.get(position).getOpentime()));
        // The marker is set explicitly in every case, including GONE, because a recycled row may
        // still have it visible from an earlier entry.
        if (surplusNum.equals("0")) {
            if (logData.get(position).getLucky().equals("1"))
                holder.isLucky.setVisibility(View.VISIBLE);
            else
                holder.isLucky.setVisibility(View.GONE);
        }else {
            holder.isLucky.setVisibility(View.GONE);
        }
        return convertView;
    }
}
