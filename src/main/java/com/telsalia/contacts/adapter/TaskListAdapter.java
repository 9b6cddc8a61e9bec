/*
 * Binds a list of task records to rows of a list view, choosing what each row shows from the
 * record's status codes and the adapter's current mode string. The constructor and updateAdapter
 * set the shared list and mode. getView reads both on every bind, and its click listeners read
 * them again when tapped, so a later updateAdapter changes what an older row's listener opens.
 * Rows are recycled through a ViewHolder kept in the view's tag, which is why each branch resets
 * the visibility, images and padding that another record may have changed.
 */
package com.telsalia.contacts.adapter;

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

    /**
     * Used for image loading, pixel conversion and starting activities from the row click
     * listeners.
     */
    private Context mContext;
    /**
     * Starts as an empty list so getCount returns 0 when no data is passed; otherwise it holds the
     * caller's own list reference, so changes the caller makes to it appear on the next bind.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    /**
     * Compared with "follow", "reward" and "top" in getView, and any other value takes the default
     * branches; it must not be null, since equals is called on it.
     */
    private String mode;

    /**
     * 5 dp converted to pixels once, then used as left and right padding for rows bound outside
     * the follow and reward modes.
     */
    private int pxValue;

    public TaskListAdapter(Context context, List<TaskRewardData> data, String mode) {
        this.mContext = context;
        this.mode = mode;

        pxValue = Function.dpToPx(context, 5);

        if (data != null) {
            this.taskData = data;
        }
    }

    /**
     * The mode is replaced even when data is null, but only a non-null list triggers a refresh, so
     * a mode-only change shows up when the views are next rebound.
     */
    public void updateAdapter(List<TaskRewardData> data, String mode) {
        this.mode = mode;
        if (data != null) {
            this.taskData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position; getView builds each row
     * straight from taskData instead.
     */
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

        // Child views are looked up once per inflated row and cached in its tag, so recycled rows
        // skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            viewHolder.userAvatar = (RoundedImageView) convertView.findViewById(R.id.userAvatar);
            // Keeps the corner radius the layout defines, so the other-status branch can restore
            // it after a status "1" or "2" record has set 23 dp on this same recycled view.
            viewHolder.avatarRadius = viewHolder.userAvatar.getCornerRadius();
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

        // Status "1" or "2" shows the publisher's avatar fetched by uid with a 23 dp radius, and
        // every other status shows the class icon path appended to the same host; status must be
        // non-null.
        if (taskData.get(position).getStatus().equals("2") || taskData.get(position).getStatus().equals("1")) {
            viewHolder.userAvatar.setCornerRadius(Function.dpToPx(mContext, 23));
            Picasso.with(mContext)
                    .load("http://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.userAvatar);
            // A classId of "0" shows the label and any other id hides it.
            if (taskData.get(position).getClassId().equals("0")) {
                viewHolder.classId.setVisibility(View.VISIBLE);
                viewHolder.classId.setText("未收录");
            } else {
                viewHolder.classId.setVisibility(View.GONE);
                viewHolder.classId.setText("已收录");
            }
        } else {
            //其他
            viewHolder.userAvatar.setCornerRadius(viewHolder.avatarRadius);
            viewHolder.classId.setVisibility(View.GONE);
            Picasso.with(mContext)
                    .load("http://www.taskhub.example/" + taskData.get(position).getClassIcon())
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.userAvatar);
        }

        // "0" hides the flag and "1" or "2" picks one of two images; any other non-zero value
        // shows the flag with whatever image this recycled view last held.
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

        //显示算力价值
        if (taskData.get(position).getRewardPower() != null && !taskData.get(position).getRewardPower().equals("0")) {
            viewHolder.taskRewardPower.setVisibility(View.VISIBLE);
            viewHolder.taskRewardPower.setText(taskData.get(position).getRewardPower() + "算力");
        } else {
            // Both null and "0" hide the value, so no "0" amount is ever shown.
            viewHolder.taskRewardPower.setVisibility(View.GONE);
        }

        // Follow mode shows only the publish time and hides all three badges; it does not set row
        // padding, so the row keeps the padding from its last bind.
        if (mode.equals("follow")) {
            //关注模式下显示发布时间
            viewHolder.taskNum.setText("发布于 " + taskData.get(position).getDateline());
            viewHolder.taskRecommend.setVisibility(View.GONE);
            viewHolder.taskPacket.setVisibility(View.GONE);
            viewHolder.taskBrowse.setVisibility(View.GONE);
        } else {
            //任务数量
            String StatusText = "发布数量";
            // The dateline is read as Unix seconds: with now at 1,700,000,600 s and a dateline of
            // 1,700,000,000, the wait is 600 / 60 = 10 minutes. The dateline must be a numeric
            // string within int range, or Integer.valueOf throws NumberFormatException.
            if (taskData.get(position).getStatus().equals("2")) {
                long nowTime = Calendar.getInstance().getTimeInMillis();
                long timestamp = Long.valueOf(Integer.valueOf(taskData.get(position).getDateline()));
                long waitMinutes = (nowTime / 1000 - timestamp) / 60;
                viewHolder.taskNum.setText(StatusText + taskData.get(position).getNum() + "个，已等待" + waitMinutes + "分钟...");
            } else {
                //普通任务或推荐任务
                viewHolder.taskNum.setText(taskData.get(position).getPass() + "人已赚，剩余" + taskData.get(position).getNum() + "个");
            }
            // Hidden first, so only a reward-mode record whose top time is still in the future
            // turns the badge back on.
            viewHolder.taskRecommend.setVisibility(View.GONE);
            if (mode.equals("reward")) {
                viewHolder.itemLayout.setPadding(0, 0, 0, 0);

                //显示推荐任务
                if (taskData.get(position).getTopTime() != null && !taskData.get(position).getTopTime().equals("0")) {
                    //推荐时间未过期时显示推荐标记
                    long nowTime = Calendar.getInstance().getTimeInMillis() / 1000;
                    // topTime is compared in seconds: 1,700,003,600 against a current
                    // 1,700,000,000 is still ahead, so the badge shows. It must be numeric or
                    // Long.valueOf throws.
                    long recommend = Long.valueOf(taskData.get(position).getTopTime());
                    if (recommend > nowTime) {
                        viewHolder.taskRecommend.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                //除赏金模式外，其他模式不显示推荐标记
                viewHolder.itemLayout.setPadding(pxValue, 0, pxValue, 0);
            }

            //领取红包
            if (Integer.valueOf(taskData.get(position).getPacket()) > 0) {
                // The packet string must parse as an int; a positive value shows the icon, and
                // that same string becomes the "pid" extra for PacketLogActivity.
                viewHolder.taskPacket.setVisibility(View.VISIBLE);
                // The listener reads taskData at tap time using the bound position, so if the list
                // was replaced after binding, it uses the entry now at that index.
                viewHolder.taskPacket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PacketLogActivity.class);
                        intent.putExtra("pid", taskData.get(position).getPacket());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.taskPacket.setVisibility(View.GONE);
            }

            //窥屏功能
            if (Integer.valueOf(taskData.get(position).getBrowse()) > 0) {
                // Same rule as the packet: the value must parse as an int, and only a positive
                // value shows the icon.
                viewHolder.taskBrowse.setVisibility(View.VISIBLE);
            } else {
                viewHolder.taskBrowse.setVisibility(View.GONE);
            }
        }
        // This title is set again below by the allowSubmit branch, either as parsed HTML or as
        // plain text.
        viewHolder.taskTitle.setText(taskData.get(position).getTitle());
        viewHolder.taskReward.setText("赏" + taskData.get(position).getReward() + "元");
        viewHolder.taskType.setText(taskData.get(position).getType());
        viewHolder.taskClass.setText(taskData.get(position).getClassName());
        // Each bind replaces the previous listener. In "top" mode a tap does nothing; in every
        // other mode it opens the search screen in "autoSearch" mode for this class name.
        viewHolder.taskClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mode.equals("top")) {
                    Intent intent = new Intent(mContext, TaskSearchActivity.class);
                    intent.putExtra("mode", "autoSearch");
                    intent.putExtra("className", taskData.get(position).getClassName());
                    mContext.startActivity(intent);
                }
            }
        });

        //允许提交的任务
        if (taskData.get(position).getAllowSubmit() != null && taskData.get(position).getAllowSubmit()) {
            // A null allowSubmit counts as false. True renders the title's HTML markup and uses
            // the highlighted background, while false restores the plain background so recycled
            // rows don't keep it.
            viewHolder.taskTitle.setText(Html.fromHtml(taskData.get(position).getTitle()));
            viewHolder.itemLayout.setBackgroundResource(R.drawable.background_task_refresh);
        } else {
            viewHolder.taskTitle.setText(taskData.get(position).getTitle());
            viewHolder.itemLayout.setBackgroundResource(R.drawable.background_white);
        }

        return convertView;
    }

    /**
     * Per-row cache of child views plus the layout's original avatar radius, stored as the row
     * view's tag.
     */
    private class ViewHolder {
        private RelativeLayout itemLayout;
        private RoundedImageView userAvatar;
        /**
         * Captured once at inflation, before any bind changes the radius.
         */
        private float avatarRadius;
        private ImageView vipFlag;
        private ImageView taskBrowse;
        private ImageView taskRecommend;
        private ImageView taskPacket;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView taskRewardPower;
        private TextView taskType;
        private TextView taskClass;
        private TextView taskNum;
        private TextView classId;
    }
}
