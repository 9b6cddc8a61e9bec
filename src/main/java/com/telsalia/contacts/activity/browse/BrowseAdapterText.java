/*
 * Binds a list of browse ads to rows of the item_browse_txt layout, and the row style depends on
 * the type string. "logs" rows show the uid and the formatted dateline. Other rows show the title,
 * the remaining count, a mode label worked out from tid, appid and pic, and a completion state
 * taken from already. "mine" rows add an endTime status badge; tapping it calls stopBrowse, which
 * sends a signed stop request and, on success, flips endtime between "0" and "1" in the same list
 * getView reads, then redraws. The constructor and updateAdapter keep the given list by reference,
 * so rendering and the network callback share the same objects.
 */
package com.telsalia.contacts.activity.browse;

import android.app.Activity;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.UserProfileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseAdapterText extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list so getCount returns 0 when the constructor gets null; the
     * constructor and updateAdapter replace it with the caller's list rather than copying it.
     */
    private List<BrowseData.DataBean> browseData = new ArrayList<>();
    /**
     * Chooses the row style: "logs" gives the compact log row, "mine" adds the endTime badge, and
     * any other value gives the standard ad row; it must not be null, since getView calls
     * type.equals on it.
     */
    private String type;

    public BrowseAdapterText(Context context, List<BrowseData.DataBean> data, String type) {
        this.mContext = context;
        this.type = type;
        if (data != null) {
            browseData = data;
        }
    }

    /**
     * A null argument is ignored, so the current list stays and no refresh happens.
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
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
        // Hidden on every bind because a recycled row may come from a "mine" row where the badge
        // was shown; only the "mine" branch turns it back on.
        holder.endTime.setVisibility(View.GONE);

        if (type.equals("logs")) {
            // Log rows get a 3dp avatar border, 12sp bottom-aligned text, the uid as title and the
            // dateline as grey time text, and they hide num and mode.
            holder.avatar.setBorderWidth(Float.valueOf(Function.dpToPx(mContext, 3)));

            holder.title.setGravity(Gravity.BOTTOM);

            holder.price.setGravity(Gravity.BOTTOM);

            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.title.setText(browseData.get(position).getUid());


            holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.price.setTextColor(Color.parseColor("#888888"));
            holder.price.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", browseData.get(position).getDateline()));

            holder.num.setVisibility(View.GONE);
            holder.mode.setVisibility(View.GONE);
        } else {
            holder.avatar.setBorderWidth(Float.valueOf(Function.dpToPx(mContext, 1)));

            holder.title.setGravity(Gravity.CENTER_VERTICAL);
            holder.price.setGravity(Gravity.CENTER_VERTICAL);

            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            holder.title.setText(browseData.get(position).getTitle());
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText("剩余 " + browseData.get(position).getNum() + "条");
            holder.mode.setVisibility(View.VISIBLE);
            // A non-"0" tid gives the reward label; with tid "0", appid "3" gives the video label,
            // and otherwise an empty pic gives the web-page label and a non-empty pic the image
            // label. For example, tid "0", appid "1" and pic "" show the web-page label.
            if (browseData.get(position).getTid().equals("0")) {
                if (browseData.get(position).getAppid().equals("3")) {
                    holder.mode.setText("视频");
                } else {
                    if (browseData.get(position).getPic().isEmpty()) {
                        holder.mode.setText("网页");
                    } else {
                        holder.mode.setText("图片");
                    }
                }
            } else {
                holder.mode.setText("悬赏");
            }

            // already "0" means unfinished: dark title and the price in red. Any other value greys
            // out and strikes through both texts, and price shows the viewed label for "1" and the
            // ended label otherwise. When already is null this whole block is skipped and the
            // price text is not set.
            if (browseData.get(position).getAlready() != null) {
                if (browseData.get(position).getAlready().equals("0")) {
                    //未完成
                    holder.title.setTextColor(Color.parseColor("#333333"));
                    // Setting flags to 0 removes a strike-through left from a recycled finished
                    // row; it also clears anti-aliasing, which is turned back on below.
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
                // Restores anti-aliasing after either branch rewrote the paint flags.
                holder.title.getPaint().setAntiAlias(true);
                holder.price.getPaint().setAntiAlias(true);
            }

            if (type.equals("mine")) {
                holder.endTime.setVisibility(View.VISIBLE);

                // endtime "0" shows running on green, "1" shows paused on red, and any other value
                // shows ended on grey.
                switch (browseData.get(position).getEndtime()) {
                    case "0":
                        holder.endTime.setText("进行中");
                        holder.endTime.setBackgroundColor(Color.parseColor("#8ED67D"));
                        break;
                    case "1":
                        holder.endTime.setText("已暂停");
                        holder.endTime.setBackgroundColor(Color.parseColor("#FC6868"));
                        break;
                    default:
                        holder.endTime.setText("已结束");
                        holder.endTime.setBackgroundColor(Color.parseColor("#999999"));
                }

                // Each bind sets a new listener, replacing the one from the row's earlier use.
                // Only "0" or "1" lead to stopBrowse; other values just show a toast that the ad
                // has ended.
                holder.endTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (browseData.get(position).getEndtime().equals("0") || browseData.get(position).getEndtime().equals("1")) {
                            stopBrowse(position);
                        } else {
                            Toast.makeText(mContext, "该浏览广告已经结束！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        // The avatar is loaded by uid from one of two avatar hosts chosen by appid "1" versus any
        // other appid, with empty_avatar shown until it loads.
        if (browseData.get(position).getAppid().equals("1")) {
            Picasso.with(mContext)
                    .load("http://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + browseData.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.avatar);
        } else {
            Picasso.with(mContext)
                    .load("http://task.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + browseData.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.avatar);
        }

        return view;
    }

    /**
     * Does nothing unless a user profile exists and its member uid is not "0". Otherwise it sends
     * uid, aid and a token, and the reply decides whether endtime is toggled locally.
     */
    private void stopBrowse(final int position) {
        // Needs mContext to be an Activity whose Application is MyApplication; any other context
        // makes the cast throw.
        MyApplication mApplication = (MyApplication) ((Activity) mContext).getApplication();
        UserProfileData variables = mApplication.getUserProfile();

        if (variables != null) {
            if (!variables.getVariables().getMember_uid().equals("0")) {
                // The token is the MD5 of member uid, "1", the constant string and aid joined in
                // that order, so changing the order or any part changes the token.
                String md5RawStr = variables.getVariables().getMember_uid() + "1" + "YOUR_TOKEN_SALT" + browseData.get(position).getAid();
                String md5Str = Function.getMd5(md5RawStr);

                Map<String, String> data = new HashMap<>();
                data.put("uid", variables.getVariables().getMember_uid());
                data.put("aid", browseData.get(position).getAid());
                data.put("token", md5Str);

                ApiUtils.get("http://union.appsite.example/plugin.php?id=yz_browse:index&ac=stop&appid=1&mobile=2", data, new ApiUtils.onDisposeListener() {
                    @Override
                    public void onSuccess(String s) {
                        MsgBean msgBean = JSON.parseObject(s, MsgBean.class);

                        // On code "success", endtime toggles locally instead of reloading: "0"
                        // becomes "1" and "1" becomes "0", and other values stay as they are.
                        // notifyDataSetChanged then redraws the badge, so a running row turns into
                        // the red paused badge.
                        if (msgBean.getCode().equals("success")) {
                            Toast.makeText(mContext, msgBean.getMsg(), Toast.LENGTH_SHORT).show();

                            if (browseData.get(position).getEndtime().equals("0")) {
                                browseData.get(position).setEndtime("1");
                            } else if (browseData.get(position).getEndtime().equals("1")) {
                                browseData.get(position).setEndtime("0");
                            }

                            notifyDataSetChanged();
                        } else {
                            // Any other code goes to ApiError with the server's code and message.
                            ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                        }
                    }

                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onFailure(int errNo) {
                        // Transport failures are reported only by their error number.
                        ApiError.showError(mContext, errNo);
                    }
                });
            }
        }
    }

    /**
     * Holds the six row views so findViewById runs only when a row is first inflated; later binds
     * reach them through the view's tag.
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
