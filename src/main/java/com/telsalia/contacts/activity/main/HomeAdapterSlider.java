/*
 * Feeds a ViewPager of slides, each showing a bean's picture and title and opening its link
 * through Jump.browser on tap. The page count comes from the caller and may exceed the data size.
 * instantiateItem folds each position back onto the list. Pages removed in destroyItem are pooled
 * in mViewCaches for reuse by later instantiateItem calls.
 */
package com.telsalia.contacts.activity.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Jump;
import com.telsalia.contacts.data.CommonData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeAdapterSlider extends PagerAdapter {

    private Context mContext;
    /**
     * Caller-chosen count, independent of sliderData; a large value lets the pager keep scrolling
     * through the same slides.
     */
    private int mGetCount;
    private LinkedList<View> mViewCaches = new LinkedList<>();

    private List<CommonData.CommonBean> sliderData = new ArrayList<>();

    public HomeAdapterSlider(Context context, List<CommonData.CommonBean> data, int getCount) {
        mContext = context;
        mGetCount = getCount;
        if (data != null) {
            this.sliderData = data;
        }
    }

    @Override
    public int getCount() {
        return mGetCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == o;
    }

    /*
     * 当View超出界限时，自动回收对应位置的view
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // With three slides, page 7 maps to 7 % 3 = 1; with no slides the divisor falls back to 3,
        // so the modulo never divides by zero.
        View view;
        // page positions wrap around the slider data
        int mPosition = position % (sliderData.size() > 0 ? sliderData.size() : 3);
        ViewHolder holder;
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_home_slider, null);

            holder.sliderImage = view.findViewById(R.id.sliderImage);
            holder.sliderText = view.findViewById(R.id.sliderText);

            view.setTag(holder);
        } else {
            // A page dropped by destroyItem is taken from the front of the pool; its tag already
            // carries the holder.
            view = mViewCaches.removeFirst();
            holder = (ViewHolder) view.getTag();
        }

        // With no data, nothing is bound and no click listener is set before the page is added.
        if (sliderData.size() > 0) {
            Picasso.with(mContext)
                    .load("http://www.appsite.example/" + sliderData.get(mPosition).getPic())
                    .placeholder(R.drawable.empty_banner)
                    .into(holder.sliderImage);
            holder.sliderText.setText(sliderData.get(mPosition).getTitle());

            holder.sliderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.browser(mContext, sliderData.get(mPosition).getTitle(), sliderData.get(mPosition).getUrl(), null);
                }
            });
        }

        container.addView(view);
        return view;
    }

    private class ViewHolder {
        private RoundedImageView sliderImage;
        private TextView sliderText;
    }
}
