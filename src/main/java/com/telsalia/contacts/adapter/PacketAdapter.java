/*
 * Binds the red-packet entries of a PacketData into item_package rows for a list view. The
 * constructor and updateAdapter copy chainMode, isOpen and the entry list into fields, and getView
 * reads all three on every bind. getView reuses recycled rows through a ViewHolder stored as the
 * row tag, loads each avatar by uid with Picasso and makes a tap on the avatar open
 * UserShopActivity for that uid. chainMode "1" picks one row style; any other value picks a second
 * style that shows the amount and a label based on the entry's mode.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.data.PacketData;

import java.util.ArrayList;
import java.util.List;

public class PacketAdapter extends BaseAdapter {

    private Context mContext;
    private String chainMode;
    private String isOpen;
    private List<PacketData.ListBean> packageList = new ArrayList<>();

    /**
     * A null packetData or null list leaves the initial empty list in place, so getCount returns 0
     * instead of failing.
     */
    public PacketAdapter(Context context, PacketData packetData) {
        mContext = context;
        if (packetData != null) {
            chainMode = packetData.getChainMode();
            isOpen = packetData.getIsOpen();
            if (packetData.getList() != null)
                packageList = packetData.getList();
        }
    }

    /**
     * Uses the same copy rules as the constructor. A null list keeps the previously shown entries
     * rather than clearing them, and notifyDataSetChanged runs in every case.
     */
    public void updateAdapter(PacketData packetData) {
        if (packetData != null) {
            chainMode = packetData.getChainMode();
            isOpen = packetData.getIsOpen();
            if (packetData.getList() != null)
                packageList = packetData.getList();
        }
        this.notifyDataSetChanged();
    }


    /**
     * Caches the eight child views looked up once per inflated row, so rebinding a recycled row
     * skips findViewById.
     */
    private class ViewHolder {
        private LinearLayout packageBackground;
        private ImageView packageTriangle;
        private ImageView userAvatar;
        private ImageView packageIcon;
        private TextView username;
        private TextView packageText;
        private TextView packageStatus;
        private TextView packageTips;
    }


    @Override
    public int getCount() {
        return packageList.size();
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

        ViewHolder holder = null;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is attached as the tag; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_package, null);
            holder = new ViewHolder();
            holder.packageBackground = convertView.findViewById(R.id.packageBackground);
            holder.packageTriangle = convertView.findViewById(R.id.packageTriangle);
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.packageIcon = convertView.findViewById(R.id.packageIcon);
            holder.username = convertView.findViewById(R.id.username);
            holder.packageText = convertView.findViewById(R.id.packageText);
            holder.packageStatus = convertView.findViewById(R.id.packageStatus);
            holder.packageTips = convertView.findViewById(R.id.packageTips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar URL ends with this entry's uid, and Picasso loads the image into the avatar
        // view, replacing what a recycled row last showed.
        Picasso.with(mContext).load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+packageList.get(position).getUid()).into(holder.userAvatar);
        // A new listener is set on every bind, replacing the recycled row's listener, so the tap
        // opens the shop for this row's uid.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("uid", packageList.get(position).getUid());
                mContext.startActivity(intent);
            }
        });

        // chainMode "1" shows the plain username and a fixed greeting, with claim state taken from
        // both finish and isOpen.
        if (chainMode.equals("1")) {
            holder.username.setText(packageList.get(position).getUsername());
            holder.packageText.setText("恭喜发财，大吉大利");
            // Only finish == 1 together with isOpen "0" gives the closed-packet look and the claim
            // label. For example, finish 1 with isOpen "1", or finish 2 with any isOpen, gives the
            // opened look.
            if (packageList.get(position).getFinish() == 1 && isOpen.equals("0")) {
                holder.packageStatus.setText("领取红包");
                holder.packageIcon.setImageResource(R.drawable.package_close);
                holder.packageTriangle.setImageResource(R.drawable.triangle_left);
                holder.packageBackground.setBackgroundResource(R.drawable.background_packet_top);
            } else {
                holder.packageStatus.setText("红包已领取");
                holder.packageIcon.setImageResource(R.drawable.package_open);
                holder.packageTriangle.setImageResource(R.drawable.triangle_left_light);
                holder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }
            // The tip is the app name from resources followed by a fixed suffix.
            holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+"红包");
        } else {
            // Other modes append the uid in parentheses, so username "ann" with uid 42 shows
            // "ann(42)".
            holder.username.setText(packageList.get(position).getUsername() + "(" + packageList.get(position).getUid() + ")");
            // Text is chosen in order: a non-empty task title, then the fixed greeting when mode
            // is non-null, then "HB_" followed by the pid.
            if (packageList.get(position).getTaskTitle() != null && !packageList.get(position).getTaskTitle().isEmpty()) {
                holder.packageText.setText(packageList.get(position).getTaskTitle());
            } else if (packageList.get(position).getMode() != null) {
                holder.packageText.setText("恭喜发财，大吉大利");
            } else {
                holder.packageText.setText("来自红包 HB_" + packageList.get(position).getPid());
            }
            // The money value is placed between the currency sign and the unit with no formatting,
            // so it appears as the getter returns it.
            holder.packageStatus.setText("¥ " + packageList.get(position).getMoney() + " 元");
            // In this branch finish 0 or 1 both give the closed look and 2 or more the opened
            // look, unlike the stricter finish == 1 test used for chainMode "1".
            if (packageList.get(position).getFinish() <= 1) {
                holder.packageIcon.setImageResource(R.drawable.package_close);
                holder.packageTriangle.setImageResource(R.drawable.triangle_left);
                holder.packageBackground.setBackgroundResource(R.drawable.background_packet_top);
            } else {
                holder.packageIcon.setImageResource(R.drawable.package_open);
                holder.packageTriangle.setImageResource(R.drawable.triangle_left_light);
                holder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }
            // "GM" and "share" each get their own suffix, any other non-null mode gets the third
            // suffix, and a null mode gets a separate suffix.
            if (packageList.get(position).getMode() != null) {
                switch (packageList.get(position).getMode()) {
                    case "GM":
                        holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+" 每日红包");
                        break;
                    case "share":
                        holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+" 分享红包");
                        break;
                    default:
                        holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+" 悬赏红包");
                }
            } else {
                holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+" 我的红包");
            }
        }
        return convertView;
    }
}
