/*
 * Lists forum attachment images, with two behaviours chosen by mode. In "task" or "logs" mode,
 * tapping an image hands its index to the hosting SelectImageActivity. In any other mode, each
 * image shows a selected marker, tapping reports it through PostForumActivity.addAttach, and a
 * delete button removes it on the server and then from the list. The listeners cast mContext
 * directly, so the Context must be the activity type its mode expects. mode also picks the row
 * layout and must be non-null.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PostForumActivity;
import com.telsalia.contacts.activity.SelectImageActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.ForumAttachData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ForumAttachAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Empty until a non-null list arrives; the passed list is used as is, and successful deletions
     * remove items from it.
     */
    private List<ForumAttachData.ListBean> attachDataList = new ArrayList<>();
    private String mode;

    public ForumAttachAdapter(Context context, List<ForumAttachData.ListBean> dataList, String mode) {
        this.mContext = context;
        this.mode = mode;
        if (dataList != null)
            attachDataList = dataList;
    }

    /**
     * 更新Adapter的数据
     */
    public void updateRecycler(List<ForumAttachData.ListBean> dataList) {
        // A null list keeps the current data but still redraws.
        if (dataList != null)
            attachDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attachDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Task and log modes use their own row layout; every other mode, including unknown values,
        // uses the posting layout.
        if (mode.equals("task") || mode.equals("logs")) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_attach_task, null, false);
            return new ForumAttachViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_attach, null, false);
            return new ForumAttachViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        ForumAttachViewHolder attachViewHolder = (ForumAttachViewHolder) recyclerViewHolder;
        attachViewHolder.setData(position);
    }

    class ForumAttachViewHolder extends RecyclerView.ViewHolder {
        private ImageView attach, flag;
        private TextView delete;

        public ForumAttachViewHolder(View convertView) {
            super(convertView);
            attach = convertView.findViewById(R.id.attach);
            flag = convertView.findViewById(R.id.flag);
            delete = convertView.findViewById(R.id.delete);
        }

        public void setData(int position) {
            if (attachDataList != null) {
                if (mode.equals("task") || mode.equals("logs")) {
                    flag.setVisibility(View.GONE);
                    // Paths starting with "http" are loaded as given; any other path is treated as
                    // relative to the site root.
                    if (attachDataList.get(position).getAttachment().startsWith("http")) {
                        Picasso.with(mContext)
                                .load(attachDataList.get(position).getAttachment())
                                .into(attach);
                    } else {
                        Picasso.with(mContext)
                                .load("http://www.appsite.example/" + attachDataList.get(position).getAttachment())
                                .into(attach);
                    }

                    attach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SelectImageActivity) mContext).selectAttach(position);
                        }
                    });
                } else {
                    // Posting mode loads attachment paths relative to the forum attachment
                    // directory.
                    Picasso.with(mContext)
                            .load("http://m.appsite.example/data/attachment/forum/" + attachDataList.get(position).getAttachment())
                            .into(attach);
                    // Only a flag of exactly "1" marks the image as selected; null or any other
                    // value hides the marker.
                    if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")) {
                        flag.setVisibility(View.VISIBLE);
                    } else {
                        flag.setVisibility(View.GONE);
                    }

                    attach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both branches call addAttach with this position and differ only in
                            // the marker view; this adapter never changes the item's flag itself.
                            if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")) {
                                flag.setVisibility(View.GONE);
                                ((PostForumActivity) mContext).addAttach(position);
                            } else {
                                flag.setVisibility(View.VISIBLE);
                                ((PostForumActivity) mContext).addAttach(position);
                            }
                        }
                    });

                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteForumAttach(position);
                        }
                    });
                }
            }
        }

        private void deleteForumAttach(int position) {
            // The item is captured before the request so the response can find it again with
            // indexOf, even if the list has shifted meanwhile, instead of trusting the bound
            // position.
            final ForumAttachData.ListBean item = attachDataList.get(position);
            ApiUtils.onRequest(
                    new Request.Builder()
                            .url("http://m.appsite.example/plugin.php?id=yz_base:index&ac=attach&mobile=2&m=delete&aid=" + attachDataList.get(position).getAid())
                            .build(),
                    new ApiUtils.OnCallBack() {
                        @Override
                        public void onError(Call call, IOException e) {
                            // On a network failure only a toast is shown, and the list is
                            // unchanged.
                            Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Call call, String j) throws IOException {
                            Log.d("tag", "onSuccess: j" + j);
                            // A null parse result does nothing. Otherwise the server message is
                            // shown, and only a messageval of "success" removes the item.
                            MessageBean bean = JSON.parseObject(j, MessageBean.class);
                            if (bean != null) {
                                Toast.makeText(mContext, bean.getMessagestr(), Toast.LENGTH_SHORT).show();
                                if (bean.getMessageval().equals("success")) {
                                    int index = attachDataList.indexOf(item);
                                    // A negative index means the item is no longer in the list,
                                    // for example after a second delete tap or a list swap, so
                                    // nothing is removed.
                                    if (index >= 0) {
                                        // A selected item is reported to addAttach with its
                                        // current index before removal, while that index still
                                        // points at it.
                                        if ("1".equals(item.getFlag())) {
                                            ((PostForumActivity) mContext).addAttach(index);
                                        }
                                        // The whole list is redrawn, so after rebinding, the
                                        // positions captured by each row's listeners match the new
                                        // order.
                                        attachDataList.remove(index);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
            );
        }
    }
}
