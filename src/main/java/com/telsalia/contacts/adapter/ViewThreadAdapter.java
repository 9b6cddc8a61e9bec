/*
 * Binds a list of forum thread replies to reusable list rows, each showing the author's avatar,
 * name, date, rich-text message and floor label. The list is held by reference and can be swapped
 * through updateAdapter, and getView reads it by position on every bind and on every click. Rows
 * offer three actions: reply, report and tapping the avatar. The reply and report actions cast the
 * context to ViewThreadActivity, so the adapter only works when built with that activity.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PostForumActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.ViewThreadActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.ViewThreadData;
import com.telsalia.contacts.view.RichTextView;

import java.util.ArrayList;
import java.util.List;

public class ViewThreadAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount returns 0 when the constructor is given null.
     */
    private List<ViewThreadData.VariablesBean.PostlistBean> postListData = new ArrayList<>();
    private Context mContext;
    private String fid;

    public ViewThreadAdapter(Context mContext, String fid, List<ViewThreadData.VariablesBean.PostlistBean> postListData) {
        this.mContext = mContext;
        this.fid = fid;
        // A null list keeps the empty default; a non-null list is stored as is, not copied.
        if (postListData != null) {
            this.postListData = postListData;
        }
    }

    public void updateAdapter(List<ViewThreadData.VariablesBean.PostlistBean> postListData) {
        // A null list is ignored and the view is not refreshed. Otherwise the new list replaces
        // the old one before notifyDataSetChanged asks the list to rebind.
        if (postListData != null) {
            this.postListData = postListData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return postListData.size();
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
        ViewHolder viewHolder;
        View view;

        // Rows are inflated once and their child views cached in a ViewHolder kept in the tag.
        // Recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_view_thread, null);
            viewHolder.avatar = view.findViewById(R.id.avatar);
            viewHolder.uid = view.findViewById(R.id.uid);
            viewHolder.date = view.findViewById(R.id.date);
            viewHolder.text = view.findViewById(R.id.text);
            viewHolder.floor = view.findViewById(R.id.floor);
            viewHolder.report = view.findViewById(R.id.report);
            viewHolder.reply = view.findViewById(R.id.reply);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // The avatar image is fetched from the forum's avatar endpoint keyed by the author's id,
        // with a placeholder shown until it loads.
        Picasso.with(mContext)
                .load("http://www.forum-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + postListData.get(position).getAuthorid())
                .placeholder(R.drawable.empty_avatar)
                .into(viewHolder.avatar);
        // Numeric author names go through Function.getStarString with arguments 3 and 7 before
        // display; other names are shown unchanged.
        if (Function.isNumeric(postListData.get(position).getAuthor()))
            viewHolder.uid.setText(Function.getStarString(postListData.get(position).getAuthor(), 3, 7));
        else
            viewHolder.uid.setText(postListData.get(position).getAuthor());
        viewHolder.date.setText(Html.fromHtml(postListData.get(position).getDateline()));
        viewHolder.text.setRichText(postListData.get(position).getMessage());
        // Positions 0 to 2 get fixed labels. The first post is not in this list, so position 3 is
        // the 5th floor: "5楼".
        switch (position) {
            case 0:
                viewHolder.floor.setText("沙发");
                break;
            case 1:
                viewHolder.floor.setText("板凳");
                break;
            case 2:
                viewHolder.floor.setText("地板");
                break;
            default:
                // Floors follow the same offset, so position 10 shows "12楼".
                viewHolder.floor.setText((position + 2) + "楼");
                break;
        }

        // Listeners are set again on every bind so a recycled row acts on its current position,
        // not the one it was built for.
        viewHolder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivityForResult and request code 0 on the
                // ViewThreadActivity, so the reply result comes back to that activity.
                Intent intent = new Intent(mContext, PostForumActivity.class);
                intent.putExtra("mode", "reply");
                intent.putExtra("fid", fid);
                intent.putExtra("tid", postListData.get(position).getTid());
                // Uses the same numeric-name rule as the row label so the "@" prefix matches what
                // is shown.
                if (Function.isNumeric(postListData.get(position).getAuthor()))
                    intent.putExtra("title", "@" + Function.getStarString(postListData.get(position).getAuthor(), 3, 7));
                else
                    intent.putExtra("title", "@" + postListData.get(position).getAuthor());
                ((ViewThreadActivity) mContext).startActivityForResult(intent, 0);
            }
        });
        viewHolder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewThreadActivity) mContext).showReportDialog(postListData.get(position).getPid());
            }
        });
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                // The author id is read from the list when clicked, so a list swapped by
                // updateAdapter is used at that moment.
                intent.putExtra("uid", postListData.get(position).getAuthorid());
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    private class ViewHolder {
        private ImageView avatar;
        private TextView uid, date, floor, report, reply;
        private RichTextView text;
    }
}
