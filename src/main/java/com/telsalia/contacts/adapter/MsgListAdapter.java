package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MsgListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the chat list with one row layout used two ways: in "black" mode as a blacklist entry,
 * otherwise as a conversation with an unread badge.
 */
public class MsgListAdapter extends BaseAdapter {
    private Context mContext;
    private List<MsgListBean> msgListData = new ArrayList<>();
    private String mode;

    public MsgListAdapter(Context context, List<MsgListBean> arr, String type) {
        mContext = context;
        mode = type;
        if (arr != null)
            msgListData = arr;
    }

    /**
     * The mode is always replaced, but the list is only swapped and redrawn when a non-null list
     * arrives.
     */
    public void updateAdapter(List<MsgListBean> arr, String type) {
        mode = type;
        if (arr != null) {
            msgListData = arr;
            this.notifyDataSetChanged();
        }
    }


    private class ViewHolder {
        private RelativeLayout shareLayout;
        private ImageView toAvatar;
        private TextView subject;
        private TextView message;
        private TextView vDateline;
        private TextView count;
    }


    @Override
    public int getCount() {
        return msgListData.size();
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        String uid;
        // Rows are recycled, so every view whose look depends on the item must be set again below.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list,null);
            holder = new ViewHolder();
            holder.shareLayout =  convertView.findViewById(R.id.shareLayout);
            holder.toAvatar = convertView.findViewById(R.id.toAvatar);
            holder.subject =  convertView.findViewById(R.id.subject);
            holder.message =   convertView.findViewById(R.id.message);
            holder.vDateline =   convertView.findViewById(R.id.vDateline);
            holder.count =  convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        if (mode != null && mode.equals("black")) {
            holder.shareLayout.setPadding(0, Function.dpToPx(mContext, 20), 0, Function.dpToPx(mContext, 13));
            holder.message.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);
            // In "black" mode a touid longer than two characters loses its first two, e.g. "ab123"
            // becomes "123". Two characters or fewer are kept whole.
            uid = msgListData.get(position).getTouid();
            if (uid.length() > 2) {
                uid = uid.substring(2);
            }
            // Only isnew "1" selects the first label; any other value selects the second.
            if (msgListData.get(position).getIsnew().equals("1"))
                holder.vDateline.setText("拉入黑名单");
            else
                holder.vDateline.setText("移出黑名单");
        } else {
            uid = msgListData.get(position).getTouid();
            holder.message.setLines(2);
            holder.message.setText(msgListData.get(position).getMessage());
            // The dateline is parsed as HTML, so markup in it is rendered, not shown as text.
            holder.vDateline.setText(Html.fromHtml(msgListData.get(position).getVdateline()));
            // isnew doubles as the unread count: "0" hides the badge, and any other value such as
            // "3" is shown as it is.
            if (msgListData.get(position).getIsnew().equals("0"))
                holder.count.setVisibility(View.GONE);
            else {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(msgListData.get(position).getIsnew());
            }
        }
        // The avatar, the subject and the click target all use the same uid, which is trimmed in
        // "black" mode.
        Picasso.with(mContext).load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+uid).placeholder(R.drawable.empty_avatar).into(holder.toAvatar);
        holder.subject.setText("UID: "+ uid);
        // The click listener needs a final copy of uid.
        final String finalUid = uid;
        holder.toAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,UserShopActivity.class);
                intent.putExtra("uid", finalUid);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
