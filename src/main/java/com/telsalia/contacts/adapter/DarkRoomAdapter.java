/*
 * Lists CrimeBean records in a ListView, one striped row per record showing the reason, username,
 * action and groupexpiry text. getView inflates a row and caches its views in a ViewHolder tag for
 * reuse, and updateAdapter swaps in a new list and redraws.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.bean.CrimeBean;

import java.util.ArrayList;
import java.util.List;

public class DarkRoomAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Defaults to an empty list so a null constructor argument gives a count of 0.
     */
    private List<CrimeBean> crimeListData = new ArrayList<>();

    public DarkRoomAdapter(Context context, List<CrimeBean> bean){
        mContext = context;
        if (bean!=null){
            crimeListData = bean;
        }
    }

    /**
     * A null list is ignored and no redraw happens.
     */
    public void updateAdapter(List<CrimeBean> bean){
        if (bean!=null){
            crimeListData = bean;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return crimeListData.size();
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

        ViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dark_room_log,null);

            holder = new ViewHolder();
            holder.item = (LinearLayout) convertView.findViewById(R.id.item);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.action = (TextView) convertView.findViewById(R.id.action);
            holder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Backgrounds alternate by position parity; both branches set a colour so a recycled row
        // cannot keep its old stripe.
        if (position%2 == 0){
            holder.item.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }else {
            holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // An empty reason is replaced by a fixed default text written back into the bean itself,
        // so later reads of that record see the default too. A null reason would throw here.
        if (crimeListData.get(position).getReason().isEmpty()){
            crimeListData.get(position).setReason("重大违规");
        }
        holder.reason.setText(crimeListData.get(position).getReason());
        holder.username.setText(crimeListData.get(position).getUsername());
        holder.action.setText(crimeListData.get(position).getAction());
        // The time column shows the groupexpiry value as it is, with no formatting.
        holder.time.setText(crimeListData.get(position).getGroupexpiry());

        return convertView;
    }

    public class ViewHolder{

        private LinearLayout item;
        private TextView reason;
        private TextView username;
        private TextView action;
        private TextView time;
    }
}
