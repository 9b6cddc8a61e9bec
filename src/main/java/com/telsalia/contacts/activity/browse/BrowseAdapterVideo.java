/*
 * Binds a list of video browse ads to the same item_browse_txt row layout used for text ads,
 * always in the standard style. Each row shows the title, the remaining count and a fixed video
 * mode label, with a local video drawable in place of a remote avatar. The completion state from
 * already sets the colours and strike-through the same way the text adapter does. The endTime
 * badge stays hidden, and rows have no click handling or network calls.
 */
package com.telsalia.contacts.activity.browse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;

import java.util.ArrayList;
import java.util.List;

public class BrowseAdapterVideo extends BaseAdapter {
    private Context mContext;
    /**
     * Empty by default so getCount returns 0 for a null constructor argument; replaced by
     * reference, not copied.
     */
    private List<BrowseData.DataBean> browseData = new ArrayList<>();

    public BrowseAdapterVideo(Context context, List<BrowseData.DataBean> data) {
        this.mContext = context;

        if (data != null) {
            browseData = data;
        }
    }

    /**
     * Null is ignored and the old list stays without a refresh.
     */
    public void updateAdapter(List<BrowseData.DataBean> browse) {
        if (browse != null) {
            browseData = browse;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return browseData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_browse_txt, null);
            holder = new ViewHolder();

            holder.avatar = (RoundedImageView) view.findViewById(R.id.avatar);
            holder.num = (TextView) view.findViewById(R.id.num);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.mode = (TextView) view.findViewById(R.id.mode);
            holder.endTime = (TextView) view.findViewById(R.id.endTime);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The shared layout includes the endTime badge, but this adapter hides it on every bind
        // and never shows it.
        holder.endTime.setVisibility(View.GONE);

            holder.avatar.setBorderWidth(Float.valueOf(Function.dpToPx(mContext, 1)));

            holder.title.setGravity(Gravity.CENTER_VERTICAL);
            holder.price.setGravity(Gravity.CENTER_VERTICAL);

            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            holder.title.setText(browseData.get(position).getTitle());
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText("剩余 " + browseData.get(position).getNum() + "条");
            holder.mode.setVisibility(View.VISIBLE);
            // The mode label is fixed here and does not look at tid, appid or pic.
            holder.mode.setText("视频");

            // already "0" shows the normal title and the red price; any other value greys out and
            // strikes through both texts, with "1" showing the viewed label and other values the
            // ended label. A null already skips the block and leaves price unset.
            if (browseData.get(position).getAlready() != null) {
                if (browseData.get(position).getAlready().equals("0")) {
                    //未完成
                    holder.title.setTextColor(Color.parseColor("#333333"));
                    // Clearing the flags removes a leftover strike-through but also clears
                    // anti-aliasing, which the lines after the branch turn back on.
                    holder.title.getPaint().setFlags(0);

                    holder.price.setText(browseData.get(position).getPrice());
                    holder.price.setTextColor(Color.parseColor("#ff5941"));
                    holder.price.getPaint().setFlags(0);
                } else {
                    //已完成
                    holder.title.setTextColor(Color.parseColor("#999999"));
                    holder.title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                    if (browseData.get(position).getAlready().equals("1")) {
                        //您已浏览
                        holder.price.setText("已浏览");
                    } else {
                        //广告已结束
                        holder.price.setText("已结束");
                    }

                    holder.price.setTextColor(Color.parseColor("#999999"));
                    holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                holder.title.getPaint().setAntiAlias(true);
                holder.price.getPaint().setAntiAlias(true);
            }

            // Every row gets the same local video drawable, set on each bind so a recycled row
            // never shows an older image.
            holder.avatar.setImageResource(R.drawable.browse_video);

        return view;
    }

    /**
     * Caches the row's views in the view tag so lookups happen only on first inflation; endTime is
     * kept only so it can be hidden.
     */
    private class ViewHolder {
        private RoundedImageView avatar;
        private TextView title;
        private TextView num;
        private TextView price;
        private TextView mode;
        private TextView endTime;
    }
}
