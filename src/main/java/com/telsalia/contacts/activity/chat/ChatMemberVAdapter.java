/*
 * Lists team members in a BaseAdapter, showing each member's avatar, shortened account, role label
 * and join time, and lets the user remove ordinary members. Tapping a row's action area stores
 * that row's index in currentPosition and opens a reusable confirm dialog. The dialog's positive
 * button posts a kick request through ApiUtils for the member at that index. A "success" reply
 * closes the dialog, removes the member from the backing list and redraws the list, while a
 * "login" reply calls Function.login. Whenever the reply parses, its message text is shown in a
 * centered toast.
 */
package com.telsalia.contacts.activity.chat;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ChatMemberVAdapter extends BaseAdapter{

    /**
     * Built on the first confirmation and then reused for every later one.
     */
    private AlertDialog confirmDialog;
    /**
     * Set when a row's action area is tapped. It is read both when the kick form is built and when
     * the entry is removed after a successful reply.
     */
    private int currentPosition;
    private Context mContext;
    private List<TeamMember> teamMemberData = new ArrayList<>();

    public ChatMemberVAdapter(Context context, List<TeamMember> userList){
        this.mContext = context;
        if (userList != null){
            teamMemberData = userList;
        }

    }

    public void updateAdapter(List<TeamMember> userList){
        // Unlike the constructor, a null list here leaves the data unchanged and skips the redraw.
        if (userList != null){
            teamMemberData = userList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return teamMemberData.size();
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

        ViewHolder holder;
        // New row views inflate the layout and cache their child lookups in a ViewHolder stored as
        // the tag. Recycled views read that holder back, so findViewById runs only once per row
        // view.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_chat_system, null);

            holder = new ViewHolder();
            holder.toAvatar = (ImageView)convertView.findViewById(R.id.toAvatar);
            holder.subject = (TextView)convertView.findViewById(R.id.subject);
            holder.message = (TextView)convertView.findViewById(R.id.message);
            holder.vDateline = (TextView)convertView.findViewById(R.id.vDateline);
            holder.actionBox = convertView.findViewById(R.id.actionBox);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        //设置uid
        String account = teamMemberData.get(position).getAccount();
        // The account is shortened the same way as in the other member list, so "ab12345" is shown
        // as "UID: 12345".
        if (account.length() > 2){
            account = account.substring(2);
        }

        //设置头像
        String avatarUrl = "http://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+ account;
        Picasso.with(mContext).load(avatarUrl).placeholder(R.drawable.empty_avatar).into(holder.toAvatar);

        //显示UID
        holder.subject.setText("UID: " + account);

        // Owners and managers get their label and no action area. Every other member type is
        // labeled as an ordinary member and gets the removal tap.
        if (teamMemberData.get(position).getType() == TeamMemberType.Owner){
            holder.message.setText("群主");
            holder.actionBox.setVisibility(View.GONE);
        }else if (teamMemberData.get(position).getType() == TeamMemberType.Manager){
            holder.message.setText("管理员");
            holder.actionBox.setVisibility(View.GONE);
        }else {
            holder.message.setText("普通成员");
            holder.actionBox.setVisibility(View.VISIBLE);
            // The listener is set again on each bind, so a recycled row captures the position it
            // currently shows.
            holder.actionBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPosition = position;
                    showConfirmDialog("确认踢出此成员？");
                }
            });
        }

        // The join time is divided by 1000 using integer division before formatting, so
        // 1500000000123 becomes the string "1500000000".
        holder.vDateline.setText(Function.timeFormat("yyyy-MM-dd HH:mm", String.valueOf(teamMemberData.get(position).getJoinTime()/1000)));

        return convertView;
    }

    private class ViewHolder{
        private ImageView toAvatar;
        private TextView subject, message, vDateline;
        private LinearLayout actionBox;
    }

    //显示确定弹窗
    private void showConfirmDialog(String title) {
        // The dialog's views, listeners and title text all come from the first call. Later calls
        // only show the existing dialog.
        if (confirmDialog == null){
            View view = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negative = (TextView)view.findViewById(R.id.negative);
            TextView positive = (TextView)view.findViewById(R.id.positive);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The positive button only sends the request. The dialog stays open until a
                    // "success" reply dismisses it.
                    removeMemberAction();
                }
            });

            TextView text = view.findViewById(R.id.text);
            // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
            text.setText(Html.fromHtml(title));

            // Because the dialog is not cancelable, the back key and outside taps do not close it.
            // Only the negative button, or a successful kick, dismisses it.
            confirmDialog = new AlertDialog.Builder(mContext).setView(view)
                    .setCancelable(false)
                    .create();
        }

        confirmDialog.show();
    }

    //踢出成员操作
    private void removeMemberAction(){
        // The form sends the team id and the member's full account, not the shortened value that
        // the row displays.
        FormBody formBody = new FormBody.Builder()
                .add("m", "kick")
                .add("tid", teamMemberData.get(currentPosition).getTid())
                .add("accid", teamMemberData.get(currentPosition).getAccount())
                .build();

        Request request = new Request.Builder()
                .url("http://m.site.example/plugin.php?id=yz_base:apiim&ac=group&mobile=2")
                .post(formBody)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                // On a network failure the dialog stays open and the list is left unchanged.
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {

                // The reply is parsed into a MessageBean with fastjson. A null result leaves the
                // dialog, the list and the screen unchanged.
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);

                if (messageBean != null){
                    // Reply values other than "login" and "success" only lead to the toast below.
                    if (messageBean.getMessageval().equals("login")){
                        Function.login(mContext);
                    }else if (messageBean.getMessageval().equals("success")){
                        confirmDialog.dismiss();
                        // The entry is removed by index from the caller's list, which the adapter
                        // holds directly, so that list shrinks as well.
                        teamMemberData.remove(currentPosition);
                        notifyDataSetChanged();
                    }
                    Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }
}
