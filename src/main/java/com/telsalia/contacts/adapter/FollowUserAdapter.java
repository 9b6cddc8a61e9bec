/*
 * Shows followed users in a RecyclerView, one row per FollowBean. Each row loads an avatar through
 * Picasso using the followed uid, shows that uid as text, and picks a VIP badge from the viper
 * code. Tapping a row opens UserShopActivity with the uid. The constructor and updateRecycler keep
 * the passed list by reference without copying it, so changes to that list appear only after a
 * redraw such as updateRecycler.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.data.FollowData;

import java.util.ArrayList;
import java.util.List;

public class FollowUserAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 when no list or a null list is given; a non-null
     * list replaces it.
     */
    private List<FollowData.VariablesBean.FollowBean> followUserData = new ArrayList<>();

    public FollowUserAdapter(Context context, List<FollowData.VariablesBean.FollowBean> dataList) {
        this.mContext = context;
        if (dataList != null)
            followUserData = dataList;
    }

    /**
     * 更新Adapter的数据
     */
    public void updateRecycler(List<FollowData.VariablesBean.FollowBean> dataList) {
        // A null list keeps the current data but still triggers a full redraw.
        if (dataList != null)
            followUserData = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return followUserData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the root layout params from the XML are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_follow_user, null, false);
        return new FollowUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, int position) {
        FollowUserViewHolder followUserViewHolder = (FollowUserViewHolder) recyclerViewHolder;
        followUserViewHolder.setData(position);
    }

    class FollowUserViewHolder extends RecyclerView.ViewHolder {
        private ImageView userAvatar, vipFlag;
        private LinearLayout itemBox;
        private TextView username;

        public FollowUserViewHolder(View convertView) {
            super(convertView);
            itemBox = convertView.findViewById(R.id.itemBox);
            userAvatar = convertView.findViewById(R.id.userAvatar);
            vipFlag = convertView.findViewById(R.id.vipFlag);
            username = convertView.findViewById(R.id.username);
        }

        public void setData(int position) {
            if (followUserData != null) {
                Picasso.with(mContext)
                        .load("http://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followUserData.get(position).getFollowuid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(userAvatar);
                username.setText(followUserData.get(position).getFollowuid());
                // viper "0" hides the badge, and "1" and "2" pick one of two badge images. Any
                // other value leaves the badge visible with whichever image this recycled holder
                // showed last.
                if (followUserData.get(position).getViper().equals("0")) {
                    vipFlag.setVisibility(View.GONE);
                } else {
                    vipFlag.setVisibility(View.VISIBLE);
                    if (followUserData.get(position).getViper().equals("1")) {
                        vipFlag.setImageResource(R.drawable.vip_flag);
                    } else if (followUserData.get(position).getViper().equals("2")) {
                        vipFlag.setImageResource(R.drawable.vips_flag);
                    }
                }
                // The listener reads the list at click time using the bound position, so the uid
                // it sends is whatever sits at that index when the row is tapped.
                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserShopActivity.class);
                        intent.putExtra("uid", followUserData.get(position).getFollowuid());
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }
}
