/*
 * Binds the comment entries of a task to list rows showing the commenter's avatar, UID, time, a
 * colored rating label and the comment text. Tapping an avatar opens UserShopActivity for that
 * commenter and then finishes the current context, cast to UserShopActivity. That cast means the
 * adapter has to be hosted by that activity.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.TaskExtendData;

import java.util.ArrayList;
import java.util.List;

public class TaskCommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list, so a null constructor argument gives zero rows.
     */
    private List<TaskExtendData.DataBean> commentData = new ArrayList<>();

    public TaskCommentAdapter(Context mContext, List<TaskExtendData.DataBean> data) {
        this.mContext = mContext;
        if (data != null) this.commentData = data;
    }

    /**
     * Replaces the list reference and redraws. Null is ignored and the current rows stay.
     */
    public void updateAdapter(List<TaskExtendData.DataBean> data) {
        if (data != null) {
            this.commentData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return commentData.size();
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
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_comment, null);
            mHolder = new ViewHolder();
            mHolder.avatar = convertView.findViewById(R.id.avatar);
            mHolder.username = convertView.findViewById(R.id.username);
            mHolder.date = convertView.findViewById(R.id.date);
            mHolder.value = convertView.findViewById(R.id.value);
            mHolder.text = convertView.findViewById(R.id.text);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar is requested from the site's avatar endpoint by uid, with a placeholder while
        // it loads.
        Picasso.with(mContext)
                .load("http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + commentData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar).into(mHolder.avatar);

        mHolder.username.setText("UID: " + commentData.get(position).getUid());
        mHolder.date.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", commentData.get(position).getDateline()));

        // A commentValue of "1" gets the red label and "3" the green one. Every other value,
        // including unexpected ones, falls to the grey label. The labels carry score changes of
        // -2, +1 and +0.
        switch (commentData.get(position).getCommentValue()) {
            case "1":
                mHolder.value.setTextColor(Color.parseColor("#ff5941"));
                mHolder.value.setText("差评（算力 -2）");
                break;
            case "3":
                mHolder.value.setTextColor(Color.parseColor("#6eb75d"));
                mHolder.value.setText("好评（算力 +1）");
                break;
            default:
                mHolder.value.setTextColor(Color.parseColor("#666666"));
                mHolder.value.setText("中评（算力 +0）");
        }

        mHolder.text.setText(commentData.get(position).getCommentContent());

        // The click starts the commenter's shop page with that uid. It then finishes the hosting
        // activity, so the new page takes its place in the back stack.
        mHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("uid", commentData.get(position).getUid());
                mContext.startActivity(intent);
                ((UserShopActivity) mContext).finish();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private RoundedImageView avatar;
        private TextView username;
        private TextView date;
        private TextView value;
        private TextView text;
    }
}
