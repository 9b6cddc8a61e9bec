/*
 * Shows miner log entries as list rows of title and date text, and reuses rows through a tagged
 * ViewHolder. updateAdapter swaps the list and redraws. The constructor and updateAdapter both
 * ignore null, so the list field is never null.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.data.MinerData;

import java.util.ArrayList;
import java.util.List;

public class MinerAdapter extends BaseAdapter {
    private Context mContext;
    private List<MinerData.LogBean> logs = new ArrayList<>();

    public MinerAdapter(Context context, List<MinerData.LogBean> logs) {
        mContext = context;
        if (logs != null) {
            this.logs = logs;
        }
    }

    /**
     * A null list keeps the old one and skips notifyDataSetChanged.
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
        // No item object is exposed; getView reads logs by position.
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
            // Inflates only for a new row, and keeps the two TextViews in the tag for reuse.
            convertView = View.inflate(mContext, R.layout.item_miner_log, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.date = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(logs.get(position).getTitle());
        // The dateline is shown exactly as the bean provides it, with no formatting here.
        holder.date.setText(logs.get(position).getDateline());

        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView date;
    }
}
