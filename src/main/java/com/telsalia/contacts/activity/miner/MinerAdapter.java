/*
 * Shows a list of log entries in a ListView, one row per MinerData.LogBean with only its title and
 * dateline. Rows are inflated once and then recycled through a holder kept in each view's tag.
 * updateAdapter swaps in a new list and redraws, and a null list is ignored, so logs is never
 * null.
 */
package com.telsalia.contacts.activity.miner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.contacts.R;

import java.util.ArrayList;
import java.util.List;

public class MinerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount returns 0 when the constructor is given null.
     */
    private List<MinerData.LogBean> logs = new ArrayList<>();

    public MinerAdapter(Context mContext, List<MinerData.LogBean> logs) {
        this.mContext = mContext;
        if (logs != null) {
            this.logs = logs;
        }
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show on the next redraw. A null
     * argument keeps the old rows and skips the refresh.
     */
    public void updateAdapter(List<MinerData.LogBean> logs) {
        if (logs != null) {
            this.logs = logs;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return logs.size();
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
        // A new row view is inflated with no parent and has its two TextViews cached in its tag. A
        // recycled view reuses that holder, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_miner_log, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.date = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position runs from 0 to getCount() - 1, which indexes logs directly.
        holder.title.setText(logs.get(position).getTitle());
        holder.date.setText(logs.get(position).getDateline());
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView date;
    }
}
