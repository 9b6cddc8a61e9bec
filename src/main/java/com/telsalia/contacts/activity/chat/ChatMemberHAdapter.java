/*
 * Shows team members in a RecyclerView, one row per member with a Picasso-loaded avatar and the
 * account text. The list given to the constructor or to updateRecycler is held by reference, so
 * rows show what that list contains at bind time. Each row reuses a follow-user layout with its
 * follow button hidden and its padding changed.
 */
package com.telsalia.contacts.activity.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberHAdapter extends RecyclerView.Adapter{

    private Context mContext;
    /**
     * Starts as an empty list so getItemCount returns 0 instead of failing when the constructor
     * receives null.
     */
    private List<TeamMember> teamMemberData = new ArrayList<>();

    public ChatMemberHAdapter(Context context, List<TeamMember> userList){
        this.mContext = context;
        if (userList != null){
            teamMemberData = userList;
        }
    }

    //刷新Adapter数据
    public void updateRecycler(List<TeamMember> userList){
        // A null list keeps the current data, but the view is still redrawn below.
        if (userList != null){
            teamMemberData = userList;
        }
        notifyDataSetChanged();
    }

    //返回List的Size
    @Override
    public int getItemCount() {
        return teamMemberData.size();
    }

    //加载xml的布局
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout parameters on the XML root are not applied to
        // the row.
        return new ChatMemberViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_follow_user, null, false));
    }

    //设置内容
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((ChatMemberViewHolder) viewHolder).setData(i);
    }

    //关联与绑定
    class ChatMemberViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemBox;
        private RoundedImageView userAvatar;
        private TextView username, btnFollow;


        public ChatMemberViewHolder(View itemView) {
            super(itemView);

            itemBox = itemView.findViewById(R.id.itemBox);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            username = itemView.findViewById(R.id.username);
            btnFollow = itemView.findViewById(R.id.btnFollow);

            // The shared row layout has a follow button that this list does not use, so it is
            // removed from the layout.
            btnFollow.setVisibility(View.GONE);

            // The row gets 10 dp of padding at the top and bottom, 13 dp on the left and none on
            // the right. Both values are converted with Function.dpToPx before they are applied.
            int paddingV = Function.dpToPx(mContext, 10);
            int padding = Function.dpToPx(mContext, 13);
            itemBox.setPadding(padding, paddingV, 0, paddingV);
            userAvatar.setBorderWidth(0f);
        }

        public void setData(final int index) {

            if (teamMemberData != null){
                String account = teamMemberData.get(index).getAccount();
                // Accounts longer than two characters lose their first two characters, so
                // "ab12345" becomes "12345" while "ab" stays "ab". The shortened value is used
                // both in the avatar request and as the shown name.
                if (account.length() > 2){
                    account = account.substring(2);
                }

                //设置头像
                String avatarUrl = "http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+ account;
                // The empty-avatar drawable is shown while the image loads.
                Picasso.with(mContext).load(avatarUrl).placeholder(R.drawable.empty_avatar).into(userAvatar);

                //显示账号
                username.setText(account);
            }

        }

    }

}
