/*
 * RecyclerView adapter that shows one remote picture and title per bean, and a tap opens the
 * bean's page in WebBrowserActivity. updateRecycler swaps the list. Each bind goes through
 * IndexHelpViewHolder.setData, which reads the current list by position, so rows always reflect
 * the latest data.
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
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.data.CommonData;

import java.util.ArrayList;
import java.util.List;

public class IndexHelpAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CommonData.CommonBean> bannerData = new ArrayList<>();

    public IndexHelpAdapter(Context context, List<CommonData.CommonBean> data) {
        mContext = context;
        if (data != null) {
            this.bannerData = data;
        }
    }

    /**
     * A null list keeps the current data but still triggers a full redraw.
     */
    public void updateRecycler(List<CommonData.CommonBean> data) {
        if (data != null) {
            this.bannerData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count follows the live list, so an empty list shows no rows.
        return bannerData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root drops the item root's layout_ attributes, so RecyclerView
        // supplies default layout params instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_index_help_h, null, false);
        return new IndexHelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates IndexHelpViewHolder.
        IndexHelpViewHolder helpViewHolder = (IndexHelpViewHolder) holder;
        helpViewHolder.setData(position);
    }

    class IndexHelpViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bannerWrap;
        private ImageView bannerIcon;
        private TextView bannerTitle;

        private IndexHelpViewHolder(View itemView) {
            super(itemView);
            bannerWrap = itemView.findViewById(R.id.bannerWrap);
            bannerIcon = itemView.findViewById(R.id.bannerIcon);
            bannerTitle = itemView.findViewById(R.id.bannerTitle);
        }

        /**
         * Rebinds the image, the title and a new click listener each time, so a recycled holder
         * follows its new position.
         */
        public void setData(final int position) {
            Picasso.with(mContext).load("http://www.portal-site.example/" + bannerData.get(position).getPic()).placeholder(R.drawable.empty_banner).into(bannerIcon);
            bannerTitle.setText(bannerData.get(position).getTitle());

            bannerWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", bannerData.get(position).getTitle());
                    // The url and the picture are relative paths joined to the same base address.
                    intent.putExtra("url", "http://www.portal-site.example/" + bannerData.get(position).getUrl());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
