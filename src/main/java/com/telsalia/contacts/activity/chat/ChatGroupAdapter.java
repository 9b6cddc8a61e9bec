/*
 * Binds a list of NIM Team objects to rows inflated from item_chat_list, showing each team's
 * image, name, introduction and member count against its limit, with the row's count view hidden.
 * The constructor and updateAdapter keep the caller's list by reference, and updateAdapter redraws
 * the list through notifyDataSetChanged. getView reuses recycled rows through a ViewHolder stored
 * in the row tag. Picasso loads either the team icon or a portal avatar URL built from the creator
 * account, showing empty_avatar until the image arrives.
 */
package com.telsalia.contacts.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 when the constructor receives null.
     */
    private List<Team> chatGroupData = new ArrayList<>();

    public ChatGroupAdapter(Context context, List<Team> chatGroupData) {
        this.mContext = context;
        if (chatGroupData != null) {
            this.chatGroupData = chatGroupData;
        }
    }

    /**
     * A null argument is ignored: the old list stays and no redraw happens.
     */
    public void updateAdapter(List<Team> chatGroupData) {
        if (chatGroupData != null) {
            this.chatGroupData = chatGroupData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return chatGroupData.size();
    }

    /**
     * Rows expose no item object and no stable id, so the position is the only handle on a row.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets the
        // holder back from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, null);
            holder = new ViewHolder();
            holder.toAvatar = (ImageView) convertView.findViewById(R.id.toAvatar);
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.vDateline = (TextView) convertView.findViewById(R.id.vDateline);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgUrl;
        // A null or empty icon selects the creator-avatar URL, and any other value is loaded as
        // the image URL itself.
        if (chatGroupData.get(position).getIcon() == null || chatGroupData.get(position).getIcon().isEmpty()) {
            // No group icon: fall back to the creator's avatar (creator account carries a 2-char prefix)
            String uid = chatGroupData.get(position).getCreator();
            // For example, creator "ab123" becomes uid "123", while an account of two characters
            // or fewer is used unchanged.
            if (uid.length() > 2) {
                uid = uid.substring(2);
            }
            imgUrl = "http://www.portal.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid;
            Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.empty_avatar).into(holder.toAvatar);
        } else {
            imgUrl = chatGroupData.get(position).getIcon();
            Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.empty_avatar).into(holder.toAvatar);
        }
        holder.subject.setText(chatGroupData.get(position).getName());
        holder.message.setText(chatGroupData.get(position).getIntroduce());
        // With 12 members and a limit of 200 this shows "12/200人".
        holder.vDateline.setText((chatGroupData.get(position).getMemberCount()) + "/" + (chatGroupData.get(position).getMemberLimit()) + "人");
        // Group rows never show the count view.
        holder.count.setVisibility(View.GONE);

        return convertView;
    }

    private class ViewHolder {
        private ImageView toAvatar;
        private TextView subject;
        private TextView message;
        private TextView vDateline;
        private TextView count;
    }
}
