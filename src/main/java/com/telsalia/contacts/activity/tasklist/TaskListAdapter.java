/*
 * Renders each TaskRewardData entry as a row of a ListView. The rendering changes with a mode
 * string ("follow", "history", "reward", "top" or any other) and with each item's status. The
 * constructor and updateAdapter hold the caller's list instance itself, so rows the caller appends
 * show up after notifyDataSetChanged. getView reuses recycled rows through a ViewHolder kept in
 * the view's tag. For that reason most branches set a view's visibility, image, padding or
 * listener both ways, so a recycled row keeps nothing from its previous item. Images load through
 * Picasso with an empty-avatar placeholder.
 */
package com.telsalia.contacts.activity.tasklist;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.activity.TaskSearchActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.TaskRewardData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    private Context mContext;
    private String mode;
    /**
     * Five dp converted to pixels once in the constructor; used as the left and right padding of
     * every row outside "reward" mode.
     */
    private int pxValue;
    /**
     * Starts as an empty list, so getCount returns 0 when the constructor receives null.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public TaskListAdapter(Context mContext, List<TaskRewardData> taskData, String mode) {
        this.mContext = mContext;
        this.mode = mode;
        pxValue = Function.dpToPx(mContext, 5);
        if (taskData != null) {
            this.taskData = taskData;
        }
    }

    // 更新适配器
    public void updateAdapter(List<TaskRewardData> taskData, String mode) {
        // The mode is always taken, but a null list keeps the old data and skips
        // notifyDataSetChanged, so existing rows are not redrawn in that case.
        this.mode = mode;
        if (taskData != null) {
            this.taskData = taskData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A row is inflated only when the ListView offers no recycled view; its children are
        // looked up once and cached in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            viewHolder.userAvatar = (RoundedImageView) convertView.findViewById(R.id.userAvatar);
            viewHolder.vipFlag = (ImageView) convertView.findViewById(R.id.vipFlag);
            viewHolder.taskRecommend = (ImageView) convertView.findViewById(R.id.taskRecommend);
            viewHolder.taskPacket = (ImageView) convertView.findViewById(R.id.taskPacket);
            viewHolder.taskBrowse = (ImageView) convertView.findViewById(R.id.taskBrowse);
            viewHolder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            viewHolder.taskReward = (TextView) convertView.findViewById(R.id.taskReward);
            viewHolder.taskRewardPower = (TextView) convertView.findViewById(R.id.taskRewardPower);
            viewHolder.taskNum = (TextView) convertView.findViewById(R.id.taskNum);
            viewHolder.taskType = (TextView) convertView.findViewById(R.id.taskType);
            viewHolder.taskClass = (TextView) convertView.findViewById(R.id.taskClass);
            viewHolder.classId = (TextView) convertView.findViewById(R.id.classId);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Status "1" or "2" shows the poster's avatar, loaded by uid, as a circle with a 23dp
        // corner radius. Other rows reset the radius to 0 because a recycled view may still be
        // rounded.
        if (taskData.get(position).getStatus() != null &&
                (taskData.get(position).getStatus().equals("2") || taskData.get(position).getStatus().equals("1"))) {

            viewHolder.userAvatar.setCornerRadius(Function.dpToPx(mContext, 23));
            Picasso.with(mContext)
                    .load("http://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                            + taskData.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.userAvatar);

            // The class id must be non-null here. Only "0" makes the classId label visible; for
            // any other value the text is set but hidden.
            if (taskData.get(position).getClassId().equals("0")) {
                viewHolder.classId.setVisibility(View.VISIBLE);
                viewHolder.classId.setText("未收录");
            } else {
                viewHolder.classId.setVisibility(View.GONE);
                viewHolder.classId.setText("已收录");
            }

        } else {
            viewHolder.classId.setVisibility(View.GONE);
            viewHolder.userAvatar.setCornerRadius(0f);
            // History mode shows the poster's avatar by uid. Other modes show the class icon,
            // loaded as-is when it starts with "http" and otherwise appended to the site's base
            // URL. The class icon must be non-null.
            if (mode.equals("history")) {
                Picasso.with(mContext)
                        .load("http://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                                + taskData.get(position).getUid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(viewHolder.userAvatar);
            } else {
                String classIcon = taskData.get(position).getClassIcon();
                if (classIcon.startsWith("http")) {
                    Picasso.with(mContext).load(taskData.get(position).getClassIcon())
                            .placeholder(R.drawable.empty_avatar)
                            .into(viewHolder.userAvatar);
                } else {
                    Picasso.with(mContext).load("http://www.taskhub.example/" + taskData.get(position).getClassIcon())
                            .placeholder(R.drawable.empty_avatar)
                            .into(viewHolder.userAvatar);
                }
            }
        }

        // Viper "0" hides the VIP flag; "1" and "2" show it and pick one of two flag drawables.
        if (taskData.get(position).getViper().equals("0")) {
            viewHolder.vipFlag.setVisibility(View.GONE);
        } else {
            viewHolder.vipFlag.setVisibility(View.VISIBLE);
            if (taskData.get(position).getViper().equals("1")) {
                viewHolder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (taskData.get(position).getViper().equals("2")) {
                viewHolder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        // The reward power label appears only for a non-null value other than "0", with the unit
        // text appended, e.g. "15" is shown as 15 followed by that unit.
        if (taskData.get(position).getRewardPower() != null && !taskData.get(position).getRewardPower().equals("0")) {
            viewHolder.taskRewardPower.setVisibility(View.VISIBLE);
            viewHolder.taskRewardPower.setText(taskData.get(position).getRewardPower() + "算力");
        } else {
            viewHolder.taskRewardPower.setVisibility(View.GONE);
        }

        // Follow and history lists hide all three badges and show a time line instead of counts.
        // History formats the dateline through Function.timeFormat; follow shows the dateline
        // string unchanged.
        if (mode.equals("follow") || mode.equals("history")) {
            viewHolder.taskRecommend.setVisibility(View.GONE);
            viewHolder.taskPacket.setVisibility(View.GONE);
            viewHolder.taskBrowse.setVisibility(View.GONE);
            if (mode.equals("history")) {
                String date = Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getDateline());
                viewHolder.taskNum.setText("浏览于 " + date);
            } else {
                viewHolder.taskNum.setText("发布于 " + taskData.get(position).getDateline());
            }

        } else {
            // Status "2" shows the whole minutes since the dateline, which is read as epoch
            // seconds and must parse as an int. Example: now 1,000,630 s and dateline 1,000,000 s
            // give 630 / 60 = 10 minutes, with the partial minute truncated.
            if (taskData.get(position).getStatus() != null && taskData.get(position).getStatus().equals("2")) {
                int datetime = Integer.valueOf(taskData.get(position).getDateline());
                long cha = (Calendar.getInstance().getTimeInMillis() / 1000 - datetime) / 60;
                viewHolder.taskNum.setText("发布数量" + taskData.get(position).getNum() + "个，已等待" + cha + "分钟...");
            } else {
                // Any other status shows the pass count and the remaining count.
                viewHolder.taskNum.setText(taskData.get(position).getPass() + "人已赚，" +
                        "剩余" + taskData.get(position).getNum() + "个");
            }
            // Hidden first and shown again only in the reward branch below, so recycled rows never
            // keep an old recommend badge.
            viewHolder.taskRecommend.setVisibility(View.GONE);
            // Reward rows get no horizontal padding and show the recommend badge while topTime, in
            // epoch seconds, is still ahead of now. Example: topTime 2000 and now 1500 show it,
            // while topTime 1500 and now 2000 do not. Every other mode pads both sides by pxValue.
            if (mode.equals("reward")) {
                viewHolder.itemLayout.setPadding(0, 0, 0, 0);
                if (taskData.get(position).getTopTime() != null && !taskData.get(position).getTopTime().equals("0")) {
                    long time = Calendar.getInstance().getTimeInMillis() / 1000;
                    if (Long.valueOf(taskData.get(position).getTopTime()) > time) {
                        viewHolder.taskRecommend.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                viewHolder.itemLayout.setPadding(pxValue, 0, pxValue, 0);
            }

            // Packet and browse are numeric strings, and a value above 0 shows the badge. A packet
            // tap opens PacketLogActivity with the packet value as "pid", read from taskData at
            // tap time for the position bound to this row.
            if (taskData.get(position).getPacket() != null && Integer.valueOf(taskData.get(position).getPacket()) > 0) {
                viewHolder.taskPacket.setVisibility(View.VISIBLE);
                viewHolder.taskPacket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, PacketLogActivity.class);
                        intent.putExtra("pid", taskData.get(position).getPacket());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.taskPacket.setVisibility(View.GONE);
            }

            if (taskData.get(position).getBrowse() != null && Integer.valueOf(taskData.get(position).getBrowse()) > 0) {
                viewHolder.taskBrowse.setVisibility(View.VISIBLE);
            } else {
                viewHolder.taskBrowse.setVisibility(View.GONE);
            }
        }

        // The title set here is overwritten below depending on allowSubmit, which decides the
        // final text.
        viewHolder.taskTitle.setText(taskData.get(position).getTitle());
        viewHolder.taskReward.setText("赏" + taskData.get(position).getReward() + "元");
        viewHolder.taskType.setText(taskData.get(position).getType());
        viewHolder.taskClass.setText(taskData.get(position).getClassName());

        // 跳转任务分类搜索
        viewHolder.taskClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In "top" mode the class label does nothing when tapped. In every other mode a
                // tap opens TaskSearchActivity in "autoSearch" mode with this row's class name.
                // The listener is replaced on each bind, so a recycled row always points at its
                // current position.
                if (!mode.equals("top")) {
                    Intent intent = new Intent(mContext, TaskSearchActivity.class);
                    intent.putExtra("mode", "autoSearch");
                    intent.putExtra("className", taskData.get(position).getClassName());
                    mContext.startActivity(intent);
                }
            }
        });

        // Only an allowSubmit of true renders the title as HTML on the refresh background. Null or
        // false shows the raw text on a white background.
        if (taskData.get(position).getAllowSubmit() != null && taskData.get(position).getAllowSubmit()) {
            viewHolder.taskTitle.setText(Html.fromHtml(taskData.get(position).getTitle()));
            viewHolder.itemLayout.setBackgroundResource(R.drawable.background_task_refresh);
        } else {
            viewHolder.taskTitle.setText(taskData.get(position).getTitle());
            viewHolder.itemLayout.setBackgroundResource(R.drawable.background_white);
        }

        return convertView;
    }

    /**
     * The child views of one inflated row, created once per row and retrieved through the row's
     * tag.
     */
    private class ViewHolder {
        private RelativeLayout itemLayout;
        private RoundedImageView userAvatar;
        private ImageView vipFlag;
        private ImageView taskRecommend;
        private ImageView taskPacket;
        private ImageView taskBrowse;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView taskRewardPower;
        private TextView taskNum;
        private TextView taskType;
        private TextView taskClass;
        private TextView classId;
    }

}
