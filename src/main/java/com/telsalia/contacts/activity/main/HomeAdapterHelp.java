/*
 * Shows help entries in a RecyclerView. Each row loads the bean's picture behind a fixed site
 * prefix, shows its title, and on tap hands the title and URL to Jump.browser. The list can be
 * swapped later through updateRecycler.
 */
package com.telsalia.contacts.activity.main;

import android.content.Context;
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
import com.telsalia.contacts.base.Jump;
import com.telsalia.contacts.data.CommonData;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterHelp extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Kept by reference; it starts empty so getItemCount is 0 until data arrives.
     */
    private List<CommonData.CommonBean> bannerData = new ArrayList<>();

    HomeAdapterHelp(Context context, List<CommonData.CommonBean> data) {
        this.mContext = context;
        if (data != null) {
            this.bannerData = data;
        }
    }

    /**
     * A null list leaves the current one in place, but the change notification still fires, so
     * every row is rebound either way.
     */
    public void updateRecycler(List<CommonData.CommonBean> data) {
        if (data != null) {
            this.bannerData = data;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bannerData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row root's layout params are not resolved against the
        // RecyclerView.
        return new HomeHelpViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_help_h, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((HomeHelpViewHolder) holder).setData(position);
    }

    class HomeHelpViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout bannerWrap;
        private ImageView bannerIcon;
        private TextView bannerTitle;

        private HomeHelpViewHolder(View itemView) {
            super(itemView);
            bannerWrap = itemView.findViewById(R.id.bannerWrap);
            bannerIcon = itemView.findViewById(R.id.bannerIcon);
            bannerTitle = itemView.findViewById(R.id.bannerTitle);
        }

        /**
         * Called on every bind; the click listener is replaced each time so it reads the entry at
         * the position being bound. The URL is passed to Jump.browser as stored, without the
         * prefix used for the picture.
         */
        public void setData(final int position) {
            Picasso.with(mContext)
                    .load("http://www.appsite.example/" + bannerData.get(position).getPic())
                    .placeholder(R.drawable.empty_banner)
                    .into(bannerIcon);
            bannerTitle.setText(bannerData.get(position).getTitle());

            bannerWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.browser(mContext, bannerData.get(position).getTitle(), bannerData.get(position).getUrl(), null);
                }
            });
        }
    }
}
