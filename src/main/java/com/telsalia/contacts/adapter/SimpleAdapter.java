/*
 * Pager adapter whose page count and page content depend on the type string. "UserLogin" gives
 * exactly two pages coloured by position, and "SharePoster" gives one rounded image page per
 * bitmap. destroyItem puts removed page views into mViewCaches, and instantiateItem reuses them
 * before inflating new ones. The page view itself is returned as the page key, which is why
 * isViewFromObject compares by identity.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleAdapter extends PagerAdapter {
    private Context mContext;
    private String activity;
    /**
     * A null bitmap list keeps this empty list, so a non-"UserLogin" pager has no pages.
     */
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    /**
     * Holds detached page views so they can be reused; each one carries its ViewHolder as a tag.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();

    public SimpleAdapter(Context context, String type, List<Bitmap> bitmaps) {
        mContext = context;
        activity = type;
        if (bitmaps != null)
            posterBitmaps = bitmaps;
    }

    private class ViewHolder {
        private RoundedImageView bgImage;
    }

    @Override
    public int getCount() {
        // "UserLogin" always has two pages, whatever bitmaps were passed in.
        if (activity.equals("UserLogin"))
            return 2;
        else
            return posterBitmaps.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = null;
        View view = null;

        // Inflates a new view only when the cache is empty; otherwise the oldest cached view is
        // taken and its holder is read back from the tag.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_simple_adapter, null);
            holder.bgImage = view.findViewById(R.id.bgImage);
            view.setTag(holder);
        } else{
            view = mViewCaches.removeFirst();
            holder = (ViewHolder)view.getTag();
        }

        // Other type strings set nothing here, so a reused view keeps whatever it last showed.
        if (activity.equals("UserLogin")) {
            if (position == 0)
                holder.bgImage.setBackgroundColor(Color.parseColor("#fba628"));
            else
                holder.bgImage.setBackgroundColor(Color.parseColor("#7fb2ff"));
        } else if (activity.equals("SharePoster")) {
            // The 3 dp corner radius is converted to pixels before being applied.
            holder.bgImage.setCornerRadius(Function.dpToPx(mContext, 3));
            holder.bgImage.setImageBitmap(posterBitmaps.get(position));
        }

        // The view has to be added to the container here, because the pager shows only what
        // instantiateItem attaches.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The view is queued for reuse and then detached from the container.
        mViewCaches.add((View)object);
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
