/*
 * Lists task categories: each TaskRewardData row shows its class icon, name, type, reward and
 * collected-status text, with the status text tinted according to whether the class id is "0".
 * Data arrives through the constructor or updateAdapter and is read by position in getView.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.TaskRewardData;

import java.util.ArrayList;
import java.util.List;

public class TaskClassAdapter extends BaseAdapter {
    private Context mContext;
    private List<TaskRewardData> taskData = new ArrayList<>();

    /**
     * A null list keeps the empty default, so the list shows no rows.
     */
    public TaskClassAdapter(Context context, List<TaskRewardData> list) {
        this.mContext = context;
        if (list != null) {
            this.taskData = list;
        }
    }

    /**
     * Replaces the list by reference and redraws; a null list is ignored and no refresh happens.
     */
    public void updateAdapter(List<TaskRewardData> list) {
        if (list != null) {
            this.taskData = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_browse_txt, null);
            holder = new ViewHolder();
            holder.avatar = view.findViewById(R.id.avatar);
            holder.num = view.findViewById(R.id.num);
            holder.title = view.findViewById(R.id.title);
            holder.price = view.findViewById(R.id.price);
            holder.mode = view.findViewById(R.id.mode);
            holder.endTime = view.findViewById(R.id.endTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.endTime.setVisibility(View.GONE);
        // The corner radius comes from Function.dpToPx applied to 5.
        holder.avatar.setCornerRadius(Function.dpToPx(mContext, 5));
        // The class icon path is appended to the site root, so getClassIcon is expected to be a
        // relative path.
        Picasso.with(mContext)
                .load("http://www.app-host.example/" + taskData.get(position).getClassIcon())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.avatar);
        holder.title.setText(taskData.get(position).getClassName());
        holder.num.setText("类 型：" + taskData.get(position).getType());

        //显示奖励
        holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (position <= 1) {
            if (taskData.get(position).getCollect().equals("已收录")) {
                holder.price.setText("赏金 ￥" + taskData.get(position).getReward() + "元");
            } else {
                holder.price.setText("赏金 ￥" + taskData.get(position).getReward() + "元");
            }
        } else {
            holder.price.setText("赏金 ￥" + taskData.get(position).getReward() + "元");
        }

        // The mode view is made visible on every bind and carries the collected-status text.
        holder.mode.setVisibility(View.VISIBLE);
        holder.mode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.mode.setText(taskData.get(position).getCollect());
        // Class id "0" draws the status text grey; any other id draws it orange.
        if (taskData.get(position).getClassId().equals("0")) {
            holder.mode.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.mode.setTextColor(Color.parseColor("#fd9527"));
        }

        return view;
    }

    /**
     * Holds the child views, which are found once for each inflated row.
     */
    private class ViewHolder {
        private RoundedImageView avatar;
        private TextView num;
        private TextView title;
        private TextView price;
        private TextView mode;
        private TextView endTime;

    }
}
