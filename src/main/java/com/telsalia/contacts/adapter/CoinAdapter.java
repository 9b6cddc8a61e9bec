/*
 * Binds coin trade logs (CoinData.LogsData) to ListView rows with alternating backgrounds and buy
 * or sell colouring. getView recycles rows through a ViewHolder tag and picks the type and action
 * text from the entry's endtime, then its type and neednum fields. It then fills price and
 * quantity for each row. updateAdapter replaces the list and redraws.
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
import com.telsalia.contacts.data.CoinData;

import java.util.ArrayList;
import java.util.List;

public class CoinAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Empty by default so a null list in the constructor gives a count of 0; a non-null list is
     * held by reference.
     */
    private List<CoinData.LogsData> dataLogs = new ArrayList<>();

    public CoinAdapter(Context context, List<CoinData.LogsData> logs){
        mContext = context;
        if (logs!=null){
            dataLogs = logs;
        }
    }

    /**
     * Null input is ignored and triggers no redraw.
     */
    public void updateAdapter(List<CoinData.LogsData> logs){
        if (logs!=null){
            dataLogs = logs;
            notifyDataSetChanged();
        }
    }



    @Override
    public int getCount() {
        return dataLogs.size();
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
        if (convertView==null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coin_log, null);

            holder = new ViewHolder();
            holder.itemBox = (LinearLayout) convertView.findViewById(R.id.itemBox);
            holder.logsType = (TextView) convertView.findViewById(R.id.logsType);
            holder.logsPrice = (TextView) convertView.findViewById(R.id.logsPrice);
            holder.logsNum = (TextView) convertView.findViewById(R.id.logsNum);
            holder.logsAction = (TextView) convertView.findViewById(R.id.logsAction);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get the grey background and odd ones white, e.g. position 0 grey and
        // position 1 white; both branches set a colour so a recycled row never keeps the wrong
        // stripe.
        if (position%2==0){
            holder.itemBox.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else {
            holder.itemBox.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // An endtime of "1" is shown as a buy in red and "2" as a sell in green, both with the
        // same action text. Every other value falls to default, where the type field decides. The
        // endtime value must be non-null or the switch throws.
        switch (dataLogs.get(position).getEndtime()){
            case "1":
                holder.logsType.setTextColor(Color.parseColor("#ff5941"));
                holder.logsPrice.setTextColor(Color.parseColor("#ff5941"));
                holder.logsAction.setTextColor(Color.parseColor("#ff5941"));

                holder.logsType.setText("买入");
                holder.logsAction.setText("撤销委托");
                break;
            case "2":
                holder.logsType.setTextColor(Color.parseColor("#03c087"));
                holder.logsPrice.setTextColor(Color.parseColor("#03c087"));
                holder.logsAction.setTextColor(Color.parseColor("#03c087"));

                holder.logsType.setText("卖出");
                holder.logsAction.setText("撤销委托");
                break;
            default:
                // The action colour is set here because cases "1" and "2" recolour it, and a
                // recycled row would otherwise keep that colour.
                holder.logsAction.setTextColor(Color.parseColor("#4e7391"));
                // A type of "1" is shown as a buy; any other type value is shown as a sell.
                if (dataLogs.get(position).getType().equals("1")){
                    holder.logsType.setTextColor(Color.parseColor("#ff5941"));
                    holder.logsPrice.setTextColor(Color.parseColor("#ff5941"));

                    holder.logsType.setText("买入");
                    // A neednum of "0" selects the success text; any other value selects the
                    // cancelled text in grey.
                    if (dataLogs.get(position).getNeednum().equals("0")){
                        holder.logsAction.setText("买入成功");
                    }else {
                        holder.logsAction.setTextColor(Color.parseColor("#999999"));
                        holder.logsAction.setText("已经取消");
                    }
                }else {
                    holder.logsType.setTextColor(Color.parseColor("#03c087"));
                    holder.logsPrice.setTextColor(Color.parseColor("#03c087"));

                    holder.logsType.setText("卖出");
                    if (dataLogs.get(position).getNeednum().equals("0")){
                        holder.logsAction.setText("卖出成功");
                    }else {
                        holder.logsAction.setTextColor(Color.parseColor("#999999"));
                        holder.logsAction.setText("已经取消");
                    }
                }
                break;
        }

        // Price and quantity are written after every branch, so they never carry over from a
        // recycled row.
        holder.logsPrice.setText(String.valueOf(dataLogs.get(position).getPrice()));
        holder.logsNum.setText(String.valueOf(dataLogs.get(position).getApplynum()));

        return convertView;
    }

    private class ViewHolder{
        private LinearLayout itemBox;
        private TextView logsType;
        private TextView logsPrice;
        private TextView logsNum;
        private TextView logsAction;
    }
}
