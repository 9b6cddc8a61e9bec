/*
 * Lists membership groups from one UserGroupData, one row per group entry, and takes each row's
 * detail line by the same index from a parallel detail list. Each row compares the user's own
 * group id, myGroup, with the row's group id. A row whose id is above myGroup, when myGroup is not
 * 1, is drawn gray with an upgrade button; any other row is drawn orange with a level label. Group
 * id 15 is redrawn after both cases from isVip and vipPrice. The button's listener is rebuilt on
 * every bind and leads to the task list, the VIP purchase screen, or the hosting
 * UserGroupActivity's browser.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserGroupActivity;
import com.telsalia.contacts.activity.UserVipActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.UserGroupData;

import java.util.ArrayList;
import java.util.List;

public class UserGroupAdapter extends BaseAdapter {

    /**
     * The user's own group id, compared with each row's group id; a value of 1 draws every row
     * except 15 in the orange style.
     */
    private int myGroup;
    private Context mContext;
    private List<UserGroupData.GroupEntity> groupData = new ArrayList<>();
    /**
     * Read by row position alongside groupData, so it needs at least as many entries as the group
     * list.
     */
    private List<String> detail;
    /**
     * A value of 1 marks a VIP member; any other value shows the purchase offer on group 15.
     */
    private int isVip;
    private String vipPrice;

    /**
     * Child views of one row, found once at inflate time and kept as the row's tag.
     */
    private class ViewHolder {
        private LinearLayout itemBox;
        private ImageView groupIcon;
        private LinearLayout groupBackground;
        private TextView groupTitle, groupDetail, groupUp;
        private View groupLine;
    }

    /**
     * A null data object leaves groupData empty, so getCount returns 0 and no row reads the
     * still-null detail list.
     */
    public UserGroupAdapter(Context context, UserGroupData groupData) {
        mContext = context;
        if (groupData != null) {
            this.groupData = groupData.getGroup();
            this.detail = groupData.getDetail();
            this.myGroup = groupData.getMyGroup();
            this.vipPrice = groupData.getVipPrice();
            this.isVip = groupData.getIsVip();
        }
    }

    @Override
    public int getCount() {
        return groupData.size();
    }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View groupView;
        ViewHolder holder;
        // A final copy of position so the click listeners can read it.
        final int realPosition = position + 0;
        if (convertView == null) {
            groupView = View.inflate(mContext, R.layout.item_group, null);
            holder = new ViewHolder();
            holder.itemBox = (LinearLayout) groupView.findViewById(R.id.itemBox);
            holder.groupIcon = (ImageView) groupView.findViewById(R.id.groupIcon);
            holder.groupBackground = (LinearLayout) groupView.findViewById(R.id.groupBackground);
            holder.groupTitle = (TextView) groupView.findViewById(R.id.groupTitle);
            holder.groupDetail = (TextView) groupView.findViewById(R.id.groupDetail);
            holder.groupUp = (TextView) groupView.findViewById(R.id.groupUp);
            holder.groupLine = groupView.findViewById(R.id.groupLine);
            groupView.setTag(holder);
        } else {
            groupView = convertView;
            holder = (ViewHolder) groupView.getTag();
        }

        // Only the first row gets 10 dp of top padding; the others reset it to 0 because they may
        // be recycled from row 0.
        if (position == 0) {
            holder.itemBox.setPadding(0, Function.dpToPx(mContext, 10), 0, 0);
        } else {
            holder.itemBox.setPadding(0, 0, 0, 0);
        }
        holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle());
        holder.groupDetail.setText(detail.get(position));
        // A row is locked when its group id is above the user's own, unless the user's group is 1.
        // For example, with myGroup 10, row 12 is locked; with myGroup 12, row 10 is not.
        if (myGroup < groupData.get(realPosition).getGroupid() && myGroup !=1) {
            holder.groupLine.setBackgroundColor(Color.parseColor("#999999"));
            holder.groupBackground.setBackgroundResource(R.drawable.background_group_no);
            holder.groupUp.setBackgroundResource(R.drawable.button_gray_radius4);
            holder.groupUp.setTextColor(Color.parseColor("#888888"));
            holder.groupUp.setText("提升等级");

            // Appends a credits bound to the title: id 9 shows its lower bound with "<", and ids
            // 10 to 14 show their higher bound with ">". Ids outside 9 to 14 set no icon in this
            // branch.
            switch (groupData.get(realPosition).getGroupid()) {
                case 9:
                    holder.groupIcon.setImageResource(R.drawable.group_icon_normal);
                    holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle() + "（算力 < " +
                        groupData.get(realPosition).getCreditslower() + "）");
                    break;
                case 10:
                    holder.groupIcon.setImageResource(R.drawable.group_icon_normal);
                    holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle() + "（算力 > " +
                        groupData.get(realPosition).getCreditshigher() + "）");
                    break;
                case 11:
                    holder.groupIcon.setImageResource(R.drawable.group_icon_normal);
                    holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle() + "（算力 > " +
                        groupData.get(realPosition).getCreditshigher() + "）");
                    break;
                case 12:
                    holder.groupIcon.setImageResource(R.drawable.group_icon_normal);
                    holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle() + "（算力 > " +
                        groupData.get(realPosition).getCreditshigher() + "）");
                    break;
                case 13:
                    holder.groupIcon.setImageResource(R.drawable.group_icon_normal);
                    holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle() + "（算力 > " +
                        groupData.get(realPosition).getCreditshigher() + "）");
                    break;
                case 14:
                    holder.groupIcon.setImageResource(R.drawable.group_icon_normal);
                    holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle() + "（算力 > " +
                        groupData.get(realPosition).getCreditshigher() + "）");
                    break;
            }
        } else {
            holder.groupLine.setBackgroundColor(Color.parseColor("#fd9527"));
            holder.groupBackground.setBackgroundResource(R.drawable.background_group);
            holder.groupUp.setBackgroundResource(R.drawable.button_orange_radius5);
            holder.groupUp.setTextColor(Color.parseColor("#ffffff"));
            // Reached rows show a level label; id 9 gets the reason text only when it is the
            // user's own group.
            switch (groupData.get(realPosition).getGroupid()) {
                case 9:
                    if (myGroup == 9) {
                        holder.groupUp.setText("查看原因");
                    } else {
                        holder.groupUp.setText("?");
                    }
                    holder.groupIcon.setImageResource(R.drawable.group_icon_select);
                    break;
                case 10:
                    holder.groupUp.setText("LV0");
                    holder.groupIcon.setImageResource(R.drawable.group_icon_select);
                    break;
                case 11:
                    holder.groupUp.setText("LV1");
                    holder.groupIcon.setImageResource(R.drawable.group_icon_select);
                    break;
                case 12:
                    holder.groupUp.setText("LV2");
                    holder.groupIcon.setImageResource(R.drawable.group_icon_select);
                    break;
                case 13:
                    holder.groupUp.setText("LV4");
                    holder.groupIcon.setImageResource(R.drawable.group_icon_select);
                    break;
                case 14:
                    holder.groupUp.setText("LV8");
                    holder.groupIcon.setImageResource(R.drawable.group_icon_select);
                    break;
            }
        }

        // Group 15 overrides whatever the branches above drew, and its look depends only on isVip.
        if (groupData.get(realPosition).getGroupid() == 15) {
            holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle());
            if (isVip == 1) {
                holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle());
                holder.groupIcon.setImageResource(R.drawable.group_icon_select);
                holder.groupLine.setBackgroundColor(Color.parseColor("#fd9527"));
                holder.groupBackground.setBackgroundResource(R.drawable.background_group);
                holder.groupUp.setBackgroundResource(R.drawable.button_orange_radius5);
                holder.groupUp.setTextColor(Color.parseColor("#ffffff"));
                holder.groupUp.setText("VIP");
            } else {
                // Non-members see the monthly price string exactly as given by the data.
                holder.groupTitle.setText(groupData.get(realPosition).getGrouptitle() + "（" +
                    vipPrice + "元 / 月）");
                holder.groupIcon.setImageResource(R.drawable.group_icon_normal);
                holder.groupLine.setBackgroundColor(Color.parseColor("#999999"));
                holder.groupBackground.setBackgroundResource(R.drawable.background_group_no);
                holder.groupUp.setBackgroundResource(R.drawable.button_gray_radius4);
                holder.groupUp.setTextColor(Color.parseColor("#888888"));
                holder.groupUp.setText("购买会员");
            }

            // VIP members go to the task list; everyone else goes to the VIP purchase screen.
            holder.groupUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isVip == 1) {
                        Intent intent = new Intent(mContext, TaskListActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, UserVipActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

        } else {

            // Tests the same locked condition as the drawing code, using the fields this adapter
            // holds, when the button is tapped.
            holder.groupUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myGroup < groupData.get(realPosition).getGroupid() && myGroup !=1) {
                        Intent intent = new Intent(mContext, TaskListActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // For a group 9 user on a reached row, the context must be a
                        // UserGroupActivity, because it is cast to call openWebBrowser. Every
                        // other case opens the task list.
                        if (myGroup == 9) {
                            ((UserGroupActivity)mContext).openWebBrowser();
                        } else {
                            Intent intent = new Intent(mContext, TaskListActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }
        return groupView;
    }
}
