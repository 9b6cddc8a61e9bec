/*
 * Lists the current user's task refresh entries with an icon, a status-labelled title, the task id
 * and counters, and gives each row a cancel control. Tapping cancel posts a delete request
 * carrying that entry's tid. On a success reply the adapter shows the server message, removes the
 * entry and redraws. Error replies and failed requests go to ApiError. updateAdapter replaces the
 * whole list from outside.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.TaskRefreshData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageRefreshAdapter extends BaseAdapter {

    /**
     * Starts empty so a null list from the constructor yields zero rows.
     */
    private List<TaskRefreshData.RefreshBean> refreshData = new ArrayList<>();
    private Context mContext;

    public ManageRefreshAdapter(Context context, List<TaskRefreshData.RefreshBean> refreshData){
        this.mContext=context;
        if(refreshData!=null){
            this.refreshData=refreshData;
        }
    }

    /**
     * 局部刷新
     * @param refreshData
     */
    public void updateAdapter(List<TaskRefreshData.RefreshBean> refreshData){
        // A null list is ignored, leaving the current rows in place.
        if(refreshData!=null) {
            this.refreshData = refreshData;
            this.notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private ImageView taskIcon;
        private TextView taskTitle;
        private TextView taskID;
        private TextView taskNum;
        private TextView refreshCancel;
    }

    @Override
    public int getCount() {
        return refreshData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            // Inflation uses the parent's context, while image loading and the click handling use
            // mContext.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_refresh, null);
            viewHolder=new ViewHolder();
            viewHolder.taskIcon=(ImageView)convertView.findViewById(R.id.taskIcon);
            viewHolder.taskTitle=(TextView)convertView.findViewById(R.id.taskTitle);
            viewHolder.taskID=(TextView)convertView.findViewById(R.id.taskID);
            viewHolder.taskNum=(TextView)convertView.findViewById(R.id.taskNum);
            viewHolder.refreshCancel=(TextView)convertView.findViewById(R.id.refreshCancel);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // The stored icon value is a path appended to the site's base address.
        String icon="http://www.sample-site.example/"+refreshData.get(position).getIcon();
        Picasso.with(mContext).load(icon).placeholder(R.drawable.empty_avatar).into(viewHolder.taskIcon);
        // Only status "0" gets the second coloured label; every other status value gets the first
        // one.
        if(!refreshData.get(position).getStatus().equals("0")){
            viewHolder.taskTitle.setText(Html.fromHtml("<font color='#ff7f50'>[已暂停] &nbsp</font>"+refreshData.get(position).getTaskName()));
        }else{
            viewHolder.taskTitle.setText(Html.fromHtml("<font color='#4aa54d'>[刷新中] &nbsp</font>"+refreshData.get(position).getTaskName()));
        }
        viewHolder.taskID.setText("编号："+refreshData.get(position).getTid());
        viewHolder.taskNum.setText("悬赏："+refreshData.get(position).getNum()+" 个 ，浏览："+refreshData.get(position).getBrowse()+" 次 ，刷新："+refreshData.get(position).getRefreshCount()+" 次");
        // The listener is rebound on each bind, so a recycled row cancels the entry at its current
        // position.
        viewHolder.refreshCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delRefreshAction(position);
            }
        });


        return convertView;
    }

    /**
     * 删除刷新
     * @param position
     */
    private void delRefreshAction(final int position){
        Map<String,String> params=new HashMap<>();
        params.put("m","del");
        // The bean is captured before the request, so a success removes this exact object even if
        // positions shift while the request runs.
        final TaskRefreshData.RefreshBean bean=refreshData.get(position);
        params.put("tid",bean.getTid());
        ApiUtils.post("http://m.sample-site.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String html) {
                // The reply body is parsed as a MsgBean; a null result is dropped silently and the
                // list stays unchanged.
                MsgBean msgBean= JSON.parseObject(html,MsgBean.class);
                if(msgBean!=null){
                    // Only the code "success" removes the entry; any other code is passed with its
                    // message to ApiError.showMsg and the row stays.
                    if(msgBean.getCode().equals("success")){
                        Toast toast=Toast.makeText(mContext, msgBean.getMsg(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();

                        // Removal is by object, not index, and it changes the caller's list
                        // because the adapter holds that same list.
                        refreshData.remove(bean);
                        notifyDataSetChanged();
                    }else {
                        ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext,code);
            }
        });
    }
}
