/*
 * Lists tasks from TaskRewardData in a ListView-style adapter. Each bind fills a recycled row with
 * the class icon, VIP badge, title and reward, then picks the counter text and button label by
 * task type. The same type decides where the button leads. Tapping the title box folds or unfolds
 * the text box, but every bind resets it to open.
 */
package com.telsalia.contacts.activity.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.EverydayActivity;
import com.telsalia.contacts.activity.PacketActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.data.TaskRewardData;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterTask extends BaseAdapter {

    private Context mContext;

    private List<TaskRewardData> taskData = new ArrayList<>();

    /**
     * A null list leaves the empty default, so getCount returns 0.
     */
    HomeAdapterTask(Context context, List<TaskRewardData> data) {
        this.mContext = context;
        if (data != null) {
            this.taskData = data;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home_task, null);

            holder.titleBox = view.findViewById(R.id.titleBox);
            holder.textBox = view.findViewById(R.id.textBox);
            holder.title = view.findViewById(R.id.title);
            holder.reward = view.findViewById(R.id.reward);
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.vipFlag = view.findViewById(R.id.vipFlag);
            holder.arrow = view.findViewById(R.id.arrow);
            holder.taskNum = view.findViewById(R.id.taskNum);
            holder.taskType = view.findViewById(R.id.taskType);
            holder.taskClass = view.findViewById(R.id.taskClass);
            holder.btnTask = view.findViewById(R.id.btnTask);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Class icons that already start with "http" are loaded as they are; any other value is
        // treated as a path under the fixed site prefix.
        if (taskData.get(position).getClassIcon().startsWith("http")) {
            Picasso.with(mContext).load(taskData.get(position).getClassIcon())
                    .placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        } else {
            Picasso.with(mContext).load("http://www.appsite.example/" + taskData.get(position).getClassIcon())
                    .placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        }
        // Viper "0" hides the badge; "1" and "2" pick the two badge drawables.
        if (taskData.get(position).getViper().equals("0")) {
            holder.vipFlag.setVisibility(View.GONE);
        } else {
            holder.vipFlag.setVisibility(View.VISIBLE);
            if (taskData.get(position).getViper().equals("1")) {
                holder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (taskData.get(position).getViper().equals("2")) {
                holder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        holder.title.setText(taskData.get(position).getTitle());
        // The reward string is shown as given, between a plus sign and the currency suffix, with
        // no number formatting.
        holder.reward.setText("+ " + taskData.get(position).getReward() + " 元");

        holder.taskType.setText(taskData.get(position).getType());
        holder.taskClass.setText(taskData.get(position).getClassName());
        // The two daily types show the task's own text and a claim button. Every other type shows
        // how many users have passed and how many slots remain, so pass 12 and num 8 read as 12
        // earned, 8 left, with a view-task button.
        switch (taskData.get(position).getType()) {
            case "每日红包":
                holder.taskNum.setText(taskData.get(position).getText());
                holder.btnTask.setText("领取红包");
                break;
            case "每日任务":
                holder.taskNum.setText(taskData.get(position).getText());
                holder.btnTask.setText("领取奖励");
                break;
            default:
                holder.taskNum.setText(taskData.get(position).getPass()
                        + "人已赚，剩余" + taskData.get(position).getNum() + "个");
                holder.btnTask.setText("查看任务");
                break;
        }

        // Reset on each bind, so a row scrolled away and back, or a recycled view, always starts
        // expanded with the up arrow.
        holder.textBox.setVisibility(View.VISIBLE);
        holder.arrow.setImageResource(R.drawable.arrow_up_gray);

        // A final copy lets the anonymous listener reach this row's holder.
        final ViewHolder mViewHolder = holder;
        holder.titleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of textBox is the only state the toggle keeps; the arrow image
                // follows it.
                if (mViewHolder.textBox.getVisibility() == View.VISIBLE) {
                    mViewHolder.textBox.setVisibility(View.GONE);
                    mViewHolder.arrow.setImageResource(R.drawable.arrow_down_gray);
                } else {
                    mViewHolder.textBox.setVisibility(View.VISIBLE);
                    mViewHolder.arrow.setImageResource(R.drawable.arrow_up_gray);
                }

                // Only logs when the last row's title is tapped.
                if (position == taskData.size() - 1) {
                    Log.d("tag", "onClick: last");
                }
            }
        });

        // Button routing uses the same type strings as the label switch above, so both must change
        // together.
        holder.btnTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (taskData.get(position).getType()) {
                    case "每日红包":
                        mContext.startActivity(new Intent(mContext, PacketActivity.class));
                        break;
                    case "每日任务":
                        mContext.startActivity(new Intent(mContext, EverydayActivity.class));
                        break;
                    default:
                        // Other tasks are serialized whole with fastjson and passed as the
                        // taskJson extra, so TaskViewActivity gets the full bean rather than an
                        // id.
                        String taskJson = JSON.toJSONString(taskData.get(position));
                        Intent taskIntent = new Intent(mContext, TaskViewActivity.class);
                        taskIntent.putExtra("taskJson", taskJson);
                        mContext.startActivity(taskIntent);
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Caches the eleven views looked up once per inflated row.
     */
    private class ViewHolder {
        private LinearLayout titleBox, textBox;
        private TextView title, reward, taskType, taskClass, taskNum, btnTask;
        private ImageView userAvatar, vipFlag, arrow;
    }
}
