/*
 * Pages a looping slider. getCount returns a count supplied by the caller, and instantiateItem
 * maps each page to a bean by taking the position modulo the list size. destroyItem puts each
 * removed page view into a cache, and the next instantiateItem reuses it instead of inflating a
 * new one. Each page shows a remote picture and title, and tapping the picture opens the bean's
 * page in WebBrowserActivity.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.data.CommonData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IndexSliderAdapter extends PagerAdapter {
    private Context mContext;
    private List<CommonData.CommonBean> sliderData = new ArrayList<>();
    /**
     * The page count reported to the ViewPager. It can exceed the list length because positions
     * wrap.
     */
    private int mGetCount;
    /**
     * destroyItem fills this cache with detached page views, and instantiateItem takes them from
     * the front.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();    //缓存池

    public IndexSliderAdapter(Context context, List<CommonData.CommonBean> data, int count) {
        mContext = context;
        mGetCount = count;
        if (data != null) {
            this.sliderData = data;
        }
    }

    @Override
    public int getCount() {
        return mGetCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Wraps the pager position onto the list: with 4 beans, position 9 gives 9 % 4 = 1. With
        // no beans it divides by 3 only to avoid a zero divisor, and the result then goes unused.
        final int mPosition = position % (sliderData.size() > 0 ? sliderData.size() : 3);
        View itemView;
        ViewHolder holder;
        // Reuses a cached view when one exists, since its tag already holds the holder set when it
        // was first inflated.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            itemView = View.inflate(mContext, R.layout.item_index_slider, null);
            holder.sliderImage = itemView.findViewById(R.id.sliderImage);
            holder.sliderText = itemView.findViewById(R.id.sliderText);
            itemView.setTag(holder);
        } else {
            itemView = mViewCaches.removeFirst();
            holder = (ViewHolder) itemView.getTag();
        }

        // With no data the page is still added, but nothing is bound to it.
        if (sliderData.size() > 0) {
            Picasso.with(mContext).load("http://www.portal-site.example/" + sliderData.get(mPosition).getPic()).placeholder(R.drawable.empty_banner).into(holder.sliderImage);
            holder.sliderText.setText(sliderData.get(mPosition).getTitle());
            holder.sliderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", sliderData.get(mPosition).getTitle());
                    intent.putExtra("url", "http://www.portal-site.example/" + sliderData.get(mPosition).getUrl());
                    mContext.startActivity(intent);
                }
            });
        }
        // The view must be added before it is returned, because isViewFromObject matches on this
        // same object.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        // The page is cached before it is detached, so the next instantiateItem can reuse it.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    private class ViewHolder {
        private RoundedImageView sliderImage;
        private TextView sliderText;
    }
}
