/*
 * Shows a follow list in one of three layouts chosen by the mode string given at construction. The
 * two named modes show a user's avatar, UID, follow time and a follow button, while any other mode
 * shows task rows whose button opens TaskViewActivity. In the two follow modes the button calls
 * followAction, which posts an add or delete request with the login form hash. On the server's
 * reply it flips the row's mutual flag or removes the row, then redraws. mContext must be an
 * Activity, since it is cast to one to reach the application and to start activities.
 */
package com.telsalia.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.FollowData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class FollowListAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Held by reference, so followAction's edits and removals also change the caller's list.
     */
    private List<FollowData.VariablesBean.FollowBean> followData = new ArrayList<>();
    private String mode;

    public FollowListAdapter(Context context, List<FollowData.VariablesBean.FollowBean> data, String mode) {
        mContext = context;
        this.mode = mode;
        if (data != null) {
            followData = data;
        }
    }

    /**
     * Unlike a null constructor argument, which keeps the empty default, null here clears the
     * current list, and a redraw always follows.
     */
    public void updateAdapter(List<FollowData.VariablesBean.FollowBean> data) {

        if (data != null) {
            followData = data;
        } else {
            // clear() empties the list object kept from the last non-null call, which a caller may
            // still share.
            followData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return followData.size();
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_follow_list, null);
            holder = new ViewHolder();
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.userAvatar);
            holder.taskClass = (TextView) convertView.findViewById(R.id.taskClass);
            holder.taskReward = (TextView) convertView.findViewById(R.id.taskReward);
            holder.taskId = (TextView) convertView.findViewById(R.id.taskId);
            holder.userId = (TextView) convertView.findViewById(R.id.userId);
            holder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            holder.taskTime = (TextView) convertView.findViewById(R.id.taskTime);
            holder.taskType = (TextView) convertView.findViewById(R.id.taskType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The mode never changes after construction, so every row of one adapter takes the same
        // branch.
        switch (mode){
            case "我的粉丝":
                // Reward and class views are hidden in both follow modes and shown again in task
                // mode, so recycled rows stay consistent.
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);

                // The avatar is loaded by uid, with a placeholder shown until the image arrives.
                Picasso.with(mContext)
                        .load("http://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getUid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(holder.userAvatar);
                holder.taskTitle.setText("UID: "+followData.get(position).getUid());
                holder.taskTime.setText("关注时间: "+followData.get(position).getDateline());

                // A mutual value of "1" shows the mutual-follow text, otherwise the follow-back
                // text; getMutual must be non-null here.
                if (followData.get(position).getMutual().equals("1")) {
                    holder.taskType.setText("相互关注");
                }else {
                    holder.taskType.setText("关注TA");
                }
                break;
            case "关注商家":
                //商家任务视图

                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);

                // This mode identifies the other user by followuid rather than uid, matching the
                // fuid choice in followAction.
                Picasso.with(mContext)
                        .load("http://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getFollowuid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(holder.userAvatar);
                holder.taskTitle.setText("UID: "+followData.get(position).getFollowuid());
                holder.taskTime.setText("关注时间: "+followData.get(position).getDateline());

                if (followData.get(position).getMutual().equals("1")) {
                    holder.taskType.setText("相互关注");
                }else {
                    // Without mutual following, the button offers to unfollow.
                    holder.taskType.setText("取消关注");
                }
                break;
            default:
                //创客任务视图
                holder.taskReward.setVisibility(View.VISIBLE);
                holder.taskClass.setVisibility(View.VISIBLE);

                Picasso.with(mContext)
                        .load("http://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getUid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(holder.userAvatar);
                holder.userId.setText("商家ID: "+followData.get(position).getUid());
                holder.taskTime.setText("于 "+followData.get(position).getDateline()+" 发布");
                holder.taskTitle.setText(followData.get(position).getTitle());
                holder.taskClass.setText(followData.get(position).getClassName());
                holder.taskReward.setText("赏"+followData.get(position).getReward()+"元");
                holder.taskId.setText("任务ID: "+followData.get(position).getTid());
                holder.taskType.setText(followData.get(position).getType());

                // In task mode the button opens the row's task by its tid, started for a result
                // with request code 0.
                holder.taskType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", followData.get(position).getTid());
                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }
                });
                // Returns early so the follow listener below is never set on task rows.
                return convertView;
        }

        // A new listener is set on each bind, replacing the one left on a recycled row, so the
        // captured position matches the row now shown.
        holder.taskType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first mode sends TYPE_ADD; the other follow mode sends TYPE_DEL.
                if (mode.equals("我的粉丝")){
                    followAction(position, "TYPE_ADD");
                }else {
                    followAction(position, "TYPE_DEL");
                }

            }
        });


        return convertView;
    }

    private class ViewHolder {

        private ImageView userAvatar;
        private TextView taskClass;
        private TextView taskId;
        private TextView userId;
        private TextView taskReward;
        private TextView taskTitle;
        private TextView taskTime;
        private TextView taskType;
    }


    //关注操作
    private void followAction(final int position, final String type) {

        // No stored profile means no login, so only the login check runs and no request is sent.
        UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
        if (userProfile == null) {
            Function.loginVerify(mContext);
        } else {
            String fuid;
            // The target id is uid in the first mode and followuid otherwise, the same fields the
            // rows display.
            if (mode.equals("我的粉丝")){
                fuid = followData.get(position).getUid();
            }else {
                fuid = followData.get(position).getFollowuid();
            }
            // The form posts the target id and the form hash from the logged-in profile.
            FormBody body = new FormBody.Builder()
                    .add("fuid", fuid)
                    .add("hash", userProfile.getVariables().getFormhash())
                    .build();
            Request request;
            // Only TYPE_ADD selects the add operation; any other type sends delete.
            if (type.equals("TYPE_ADD")) {
                request = new Request.Builder()
                        .url("https://m.taskhub.example/api/mobile/index.php?version=5&module=followaction&op=add")
                        .post(body)
                        .build();
            } else {
                request = new Request.Builder()
                        .url("https://m.taskhub.example/api/mobile/index.php?version=5&module=followaction&op=del")
                        .post(body)
                        .build();
            }

            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {

                @Override
                public void onError(Call call, IOException e) {
                    // A network failure shows a toast only and leaves the list as it was.
                    Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String result) throws IOException {

                    UserProfileData data = JSON.parseObject(result, UserProfileData.class);
                    // The reply's message value decides the change: an add success flips mutual
                    // between "1" and "0", and a cancel success removes the row. Any other value
                    // leaves the list unchanged but still shows the server's message.
                    switch (data.getMessage().getMessageval()) {
                        case "follow_add_succeed":
                            //关注成功
                            if (followData.get(position).getMutual().equals("1")) {
                                followData.get(position).setMutual("0");
                            } else {
                                followData.get(position).setMutual("1");
                            }
                            notifyDataSetChanged();
                            break;
                        case "follow_cancel_succeed":
                            //取消关注成功
                            followData.remove(position);
                            notifyDataSetChanged();
                            break;
                    }
                    // The server's message text is shown centred for every parsed reply, whatever
                    // its value.
                    Toast toast = Toast.makeText(mContext, data.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }
}
