/*
 * Renders system messages for ChatSystemActivity, recycling row views through a ViewHolder stored
 * in each row's tag. Every row shows the sender's avatar, content and time. Team applications and
 * invitations also get an action area: an approve button while unread, and a status label once
 * handled. Approve clicks, and the read marking of plain notices, call back into the context cast
 * to ChatSystemActivity, so the adapter must be built with that activity as its context.
 */
package com.telsalia.contacts.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatSystemAdapter extends BaseAdapter {

    // 视图类型
    private Context mContext;
    // 传递数据
    private List<SystemMessage> systemMessageData = new ArrayList<>();

    /**
     * A null list keeps the empty ArrayList, so getCount returns 0 instead of throwing.
     */
    public ChatSystemAdapter(Context mContext, List<SystemMessage> systemMessageData) {
        this.mContext = mContext;
        if (systemMessageData != null)
            this.systemMessageData = systemMessageData;
    }

    @Override
    public int getCount() {
        return systemMessageData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 参数传递
     * @param systemMessageData
     */
    public void updateAdapter(List<SystemMessage> systemMessageData) {
        // A null list is ignored and the previous rows stay on screen. Otherwise the caller's list
        // is stored as is and the rows redraw.
        if (systemMessageData != null) {
            this.systemMessageData = systemMessageData;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 视图重复使用
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_system, null);
            holder = new ViewHolder();
            holder.toAvatar = (ImageView) convertView.findViewById(R.id.toAvatar);
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.vDateline = (TextView) convertView.findViewById(R.id.vDateline);
            holder.actionBackground = (LinearLayout) convertView.findViewById(R.id.actionBackground);
            holder.actionBox = (LinearLayout) convertView.findViewById(R.id.actionBox);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.actionIcon);
            holder.actionTips = (TextView) convertView.findViewById(R.id.actionTips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // UID获取
        String uid = systemMessageData.get(position).getFromAccount();
        // Drops the first two characters of accounts longer than two characters, matching the
        // member list in ChatSystemActivity, e.g. "ab1234" becomes "1234".
        uid = uid.length() > 2 ? uid.substring(2) : uid;
        // 头像加载
        final String finalUid = uid;
        // The avatar is fetched from a remote avatar endpoint by the trimmed uid, with a
        // placeholder drawable shown while loading.
        Picasso.with(mContext).load("http://www.app-site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid).placeholder(R.drawable.empty_avatar).into(holder.toAvatar);
        // 头像点击
        holder.toAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转个人商店
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("uid", finalUid);
                mContext.startActivity(intent);
            }
        });
        // 接收消息
        holder.message.setText(systemMessageData.get(position).getContent());
        // 消息时间
        String lastDateLine = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(systemMessageData.get(position).getTime()));
        // The time is formatted as month-day hour:minute in the device locale, e.g. "03-07 14:05",
        // with no year.
        holder.vDateline.setText(lastDateLine);

        // 隐藏图标
        holder.actionIcon.setVisibility(View.GONE);
        // 消息类型
        if (systemMessageData.get(position).getType() == SystemMessageType.ApplyJoinTeam || systemMessageData.get(position).getType() == SystemMessageType.TeamInvite) {
            // Applications and invitations show the trimmed sender uid as subject, and their
            // action area is made visible.
            holder.subject.setText("UID: " + uid);
            // 显示按钮
            holder.actionBackground.setVisibility(View.VISIBLE);
            // 消息是否读取
            if (systemMessageData.get(position).isUnread()) {
                // 显示背景图片
                holder.actionBackground.setBackgroundResource(R.drawable.button_gray_radius20);
                // Unread requests show the approve button. At click time the type at this position
                // is read again to choose passApplyAction or acceptInviteAction.
                holder.actionTips.setTextColor(Color.parseColor("#333333"));
                holder.actionTips.setText("同 意");
                // 点击同意按钮
                holder.actionBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 申请方式 同意申请
                        if (systemMessageData.get(position).getType() == SystemMessageType.ApplyJoinTeam) {
                            ((ChatSystemActivity) mContext).passApplyAction(position);
                        } else {
                            ((ChatSystemActivity) mContext).acceptInviteAction(position);
                        }
                    }
                });
            } else {
                // 隐藏背景图片
                holder.actionBackground.setBackgroundResource(0);
                // The listener is cleared because a recycled row view may come from an unread row
                // and would otherwise keep its approve action.
                holder.actionBox.setOnClickListener(null);
                holder.actionTips.setTextColor(Color.parseColor("#999999"));
                if (systemMessageData.get(position).getStatus() == SystemMessageStatus.passed) {
                    holder.actionTips.setText("已通过");
                } else if (systemMessageData.get(position).getStatus() == SystemMessageStatus.declined) {
                    holder.actionTips.setText("已拒绝");
                } else if (systemMessageData.get(position).getStatus() == SystemMessageStatus.expired) {
                    holder.actionTips.setText("已过期");
                } else {
                    // Any status other than passed, declined or expired, including the ignored
                    // status set by the dialog, shows the ignored label.
                    holder.actionTips.setText("已忽略");
                }
            }
        } else {
            // Plain notices are marked read as soon as they are drawn, which also sets RESULT_OK
            // on the activity.
            holder.subject.setText("系统通知");
            // 消息已读
            ((ChatSystemActivity) mContext).setAlreadyRead(position);
            // 隐藏按钮
            holder.actionBackground.setVisibility(View.GONE);
        }
        Log.d("tag", "getView: " + position + "; status" + systemMessageData.get(position).getStatus().getValue());
        return convertView;
    }

    // 视图容器
    private class ViewHolder {
        private ImageView toAvatar;
        private TextView subject;
        private TextView message;
        private TextView vDateline;
        private LinearLayout actionBackground;
        private LinearLayout actionBox;
        private ImageView actionIcon;
        private TextView actionTips;
    }
}
