/*
 * Shows a board's threads as rows with the author's avatar and name, the last post time, the
 * subject, three counters, the newest reply and an optional price tag. The constructor reads
 * cashRate once from the application's CommonData. getView uses that rate to show the price either
 * converted to a currency amount or as the raw value followed by rewardUnit. updateAdapter swaps
 * in a new list and redraws the rows.
 */
package com.telsalia.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.ThreadListBean;
import com.telsalia.contacts.data.CommonData;

import java.util.ArrayList;
import java.util.List;

public class ForumDisplayAdapter extends BaseAdapter {

    private List<ThreadListBean> threadListData = new ArrayList<>();
    private Context mContext;
    private String rewardUnit;
    /**
     * Stays 0 when CommonData is null, which makes getView fall back to showing the raw price with
     * rewardUnit.
     */
    private int cashRate;

    public ForumDisplayAdapter(Context context,List<ThreadListBean> threadListData,String rewardUnit){
        this.mContext=context;
        if(threadListData!=null){
            this.threadListData=threadListData;
        }
        this.rewardUnit=rewardUnit;
        // The casts need an Activity whose application is MyApplication; any other context throws
        // ClassCastException here.
        MyApplication application=(MyApplication)((Activity)context).getApplication();
        CommonData commonData=application.getCommonData();
        if(commonData!=null){
            cashRate=commonData.getCashRate();
        }
    }

    /**
     * 局部刷新
     * @param threadListData
     */
    public void updateAdapter(List<ThreadListBean> threadListData){
        // A null list is ignored, so the current rows stay and no redraw is triggered.
        if(threadListData!=null) {
            this.threadListData = threadListData;
            this.notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private ImageView avatar;
        private TextView username;
        private TextView price;
        private TextView date;
        private TextView title;
        private TextView text;
        private TextView views;
        private TextView replies;
        private TextView recommend;
    }

    @Override
    public int getCount() {
        return threadListData.size();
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
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_forum_display, null);
            viewHolder.avatar=(ImageView)convertView.findViewById(R.id.avatar);
            viewHolder.username=(TextView)convertView.findViewById(R.id.username);
            viewHolder.price=(TextView)convertView.findViewById(R.id.price);
            viewHolder.date=(TextView)convertView.findViewById(R.id.date);
            viewHolder.title=(TextView)convertView.findViewById(R.id.title);
            viewHolder.text=(TextView)convertView.findViewById(R.id.text);
            viewHolder.views=(TextView)convertView.findViewById(R.id.views);
            viewHolder.replies=(TextView)convertView.findViewById(R.id.replies);
            viewHolder.recommend=(TextView)convertView.findViewById(R.id.recommend);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // The avatar is requested by author id, and the placeholder shows until Picasso finishes
        // loading.
        String avatarURL="http://www.sample-site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+threadListData.get(position).getAuthorid();
        Picasso.with(mContext).load(avatarURL).placeholder(R.drawable.empty_avatar).into(viewHolder.avatar);
        // Numeric author names are passed through Function.getStarString with 3 and 7 before
        // display; other names are shown as they are.
        if(Function.isNumeric(threadListData.get(position).getAuthor())){
            viewHolder.username.setText(Function.getStarString(threadListData.get(position).getAuthor(), 3, 7));
        }else{
            viewHolder.username.setText(threadListData.get(position).getAuthor());
        }
        // The last post value is parsed as HTML so its markup renders instead of appearing as
        // literal tags.
        viewHolder.date.setText(Html.fromHtml(threadListData.get(position).getLastpost()));
        viewHolder.title.setText(threadListData.get(position).getSubject());
        viewHolder.views.setText(threadListData.get(position).getViews());
        viewHolder.replies.setText(threadListData.get(position).getReplies());
        viewHolder.recommend.setText(threadListData.get(position).getRecommend());

        // Only the last element of the reply list is shown; the view is hidden when the list is
        // null or empty, so a recycled row does not keep a stale reply.
        List<ThreadListBean.ReplyBean> reply=threadListData.get(position).getReply();
        if(reply!=null&&reply.size()>0) {
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.text.setText(Html.fromHtml(reply.get(reply.size() - 1).getMessage()));
        }else {
            viewHolder.text.setVisibility(View.GONE);
        }

        // 悬赏价格
        float price=threadListData.get(position).getPrice();
        // An exact zero hides the tag; any other value, negative included, shows it.
        if(price==0){
            viewHolder.price.setVisibility(View.GONE);
        }else {
            viewHolder.price.setVisibility(View.VISIBLE);
            // With a positive rate the absolute price is divided by it and formatted to two
            // decimals; a price of -50 and a rate of 10 gives 5.00. Otherwise the float prints as
            // is, so 50 shows as "50.0" followed by rewardUnit.
            if(cashRate>0){
                Log.d("tag", "getView: "+cashRate);
                viewHolder.price.setText("￥" +
                        String.format("%.2f", (Math.abs(price) / cashRate)) + "元");
            }else {
                viewHolder.price.setText(price + rewardUnit);
            }
        }

        return convertView;
    }
}
