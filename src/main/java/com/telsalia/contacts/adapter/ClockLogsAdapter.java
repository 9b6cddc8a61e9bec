/*
 * Shows clock-in log entries in a ListView, one row per ClockData.LogBean, with each row's text
 * chosen by the entry's status code and by the action word held in clockAction. getView inflates a
 * row once, caches its views in a ViewHolder stored as the view tag and rebinds recycled rows.
 * updateAdapter swaps both the list and the action word and then asks the list to redraw.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.ClockData;

import java.util.ArrayList;
import java.util.List;

public class ClockLogsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Action word spliced into the status and money lines of every row; it changes only through
     * the constructor or a non-null updateAdapter call.
     */
    private String clockAction;
    /**
     * Starts empty so getCount returns 0 when the constructor gets a null list; a non-null list is
     * kept by reference, not copied.
     */
    private List<ClockData.LogBean> logData = new ArrayList<>();

    public ClockLogsAdapter(Context context, List<ClockData.LogBean> logs, String clockAction) {
        mContext = context;
        this.clockAction = clockAction;
        if (logs!=null){
            logData = logs;
        }
    }

    /**
     * A null list is ignored entirely, so clockAction is not updated and no redraw happens in that
     * case.
     */
    public void updateAdapter(List<ClockData.LogBean> logs, String clockAction){
        if (logs!=null){
            logData = logs;
            this.clockAction = clockAction;
            notifyDataSetChanged();
        }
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
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clock_logs,null);
            holder.clockTime = (TextView) convertView.findViewById(R.id.clockTime);
            holder.clockStatus = (TextView) convertView.findViewById(R.id.clockStatus);
            holder.clockMoney = (TextView) convertView.findViewById(R.id.clockMoney);
            // The layout's own text colours are saved once per inflated row so they can be
            // restored before each bind.
            holder.statusColors = holder.clockStatus.getTextColors();
            holder.moneyColors = holder.clockMoney.getTextColors();
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The clock time is turned into a year-month-day string by Function.timeFormat before
        // display.
        String dataTime = Function.timeFormat("yyyy-MM-dd",logData.get(position).getClocktime());
        holder.clockTime.setText(dataTime);

        // Colours are reset first because a recycled row may still carry the red set for status
        // "3"; without this, rows of other statuses could show red.
        holder.clockStatus.setTextColor(holder.statusColors);
        holder.clockMoney.setTextColor(holder.moneyColors);
        // Status codes "0" to "3" each pick a text pair; any other code leaves both texts as they
        // were on the recycled row. Code "2" shows the income with a plus sign, and code "3" shows
        // the money with a minus sign in red.
        switch (logData.get(position).getStatus()){
            case "0":
                holder.clockStatus.setText("支付成功");
                holder.clockMoney.setText("请记得准时" + clockAction);
                break;
            case "1":
                holder.clockStatus.setText( clockAction + "成功");
                holder.clockMoney.setText("正在瓜分奖金哦");
                break;
            case "2":
                holder.clockStatus.setText( clockAction + "成功");
                holder.clockMoney.setText("+" + logData.get(position).getIncome());
                break;
            case "3":
                holder.clockStatus.setTextColor(Color.parseColor("#ff5941"));
                holder.clockStatus.setText(clockAction + "失败");
                holder.clockMoney.setTextColor(Color.parseColor("#ff5941"));
                holder.clockMoney.setText("-" + logData.get(position).getMoney());
                break;
        }
        return convertView;
    }

    private class ViewHolder{
        private TextView clockTime;
        private TextView clockStatus;
        private TextView clockMoney;
        private ColorStateList statusColors, moneyColors;
    }
}
