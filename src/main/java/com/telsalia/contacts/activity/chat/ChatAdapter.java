/*
 * Backs a chat list with messaging-SDK IMMessage objects, binding one recycled row per message:
 * incoming messages sit on the left, outgoing ones on the right. Rows can show plain text, an
 * image thumbnail, a voice clip, a team notification sentence, or a "tips" card for packets and
 * tasks. getView fills each row through a cached ViewHolder and attaches click handlers. These
 * handlers enlarge images, play voice clips, open the packet dialog or start the task screen. Rows
 * share one audio player with its animating icon, one image popup and one packet dialog, all
 * reused. The Context is cast to Activity and ChatActivity, so the adapter must be hosted by
 * ChatActivity.
 */
package com.telsalia.contacts.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.base.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {

    /**
     * Used for inflation, Picasso loads, permission checks and starting activities; click handlers
     * cast it to Activity and ChatActivity.
     */
    private Context mContext;
    /**
     * Starts as an empty list so getCount works before data arrives; the constructor and
     * updateAdapter keep the caller's list by reference instead of copying it.
     */
    private List<IMMessage> msgListData = new ArrayList<>();
    /**
     * Inflated once by the first showPackageDialog call; every later call refills the same views
     * before showing the dialog again.
     */
    private View packageDialogView;
    private AlertDialog packageDialog;
    /**
     * Voice icon view that is currently animating, or null; it is reset to its static frame before
     * another clip starts, on completion and on error.
     */
    private View mAnimView;
    /**
     * Position of the message whose icon mAnimView holds; it picks the left or right static frame
     * when that icon is reset.
     */
    private int mAnimPosition;
    /**
     * Built on the first enlargeImage call together with bigImageWindow, then reused for every
     * later image.
     */
    private View popupView;
    private PopupWindow bigImageWindow;
    /**
     * At most one player is kept; playAudio stops the previous one before it creates the next.
     */
    private AudioPlayer mAudioPlayer;


    /**
     * A null list leaves the empty default list in place.
     */
    public ChatAdapter(Context context, List<IMMessage> msgList) {
        this.mContext = context;
        if (msgList != null) {
            this.msgListData = msgList;
        }
    }

    /**
     * A null list is ignored and no refresh happens; otherwise the list is swapped in and the rows
     * are redrawn.
     */
    public void updateAdapter(List<IMMessage> msgList) {
        if (msgList != null) {
            this.msgListData = msgList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return msgListData.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0 for each one, so callers must read
     * messages from their own list, not through the adapter.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Binds one row: it resets the recycled views, picks the left or right layout by direction,
     * then fills the content by message type and attaches the click handler. Every listener reads
     * msgListData.get(position) at click time, so it sees whatever list is current when tapped.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A new row is inflated only when no recycled view is offered; its holder is stored as the
        // view tag so later reuse skips the lookups.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, null);
            viewHolder = new ViewHolder();
            viewHolder.msgTime = (TextView) view.findViewById(R.id.msgTime);              // 消息记时
            viewHolder.nickname = (TextView) view.findViewById(R.id.nickname);
            viewHolder.friendAvatar = (ImageView) view.findViewById(R.id.friendAvatar);   // 朋友头像
            viewHolder.mineAvatar = (ImageView) view.findViewById(R.id.mineAvatar);       // 自己头像
            viewHolder.triangleLeft = (ImageView) view.findViewById(R.id.triangleLeft);
            viewHolder.triangleRight = (ImageView) view.findViewById(R.id.triangleRight);
            viewHolder.chatBox = (LinearLayout) view.findViewById(R.id.chatBox);          // 消息框容器
            viewHolder.picBox = (ImageView) view.findViewById(R.id.picBox);               // 消息框(图片)
            viewHolder.msgBox = (LinearLayout) view.findViewById(R.id.msgBox);            // 消息框(文字)
            viewHolder.msgBackground = (LinearLayout) view.findViewById(R.id.msgBackground);// 消息框(文字)图背景
            viewHolder.msgIcon = (ImageView) view.findViewById(R.id.msgIcon);               // 消息框(文字)图标
            viewHolder.voiIcon = (ImageView) view.findViewById(R.id.voiIcon);               // 消息框(语音)图标
            viewHolder.msgText = (TextView) view.findViewById(R.id.msgText);              // 消息框(文字)
            viewHolder.msgTips = (TextView) view.findViewById(R.id.msgTips);              // 消息框(文字)附属提醒
            viewHolder.msgRead = (TextView) view.findViewById(R.id.msgRead);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Hidden first because a recycled row may still carry a timestamp from the message it
        // showed before.
        viewHolder.msgTime.setVisibility(View.GONE);
        // A timestamp shows only when more than 21600000 ms (six hours) passed since the previous
        // message. For example, 22:00 then 05:00 next day is a 7 h gap, so "MM-dd HH:mm" shows;
        // the first row never shows one.
        if (position > 0 && msgListData.get(position).getTime() - msgListData.get(position - 1).getTime() > 21600000) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            String date = dateFormat.format(new Date(msgListData.get(position).getTime()));
            viewHolder.msgTime.setVisibility(View.VISIBLE);
            viewHolder.msgTime.setText(date);
        }
        // Team chats show the sender's nickname above the bubble.
        if (msgListData.get(position).getSessionType() == SessionTypeEnum.Team) {
            viewHolder.nickname.setVisibility(View.VISIBLE);
            viewHolder.nickname.setText(msgListData.get(position).getFromNick());
        }
        // 初始化
        viewHolder.friendAvatar.setVisibility(View.GONE);
        // Every view and text style that the branches below may change is reset here, because a
        // recycled row keeps whatever the last binding set.
        viewHolder.mineAvatar.setVisibility(View.GONE);
        viewHolder.picBox.setVisibility(View.GONE);
        viewHolder.msgBox.setVisibility(View.VISIBLE);
        viewHolder.msgTips.setVisibility(View.GONE);
        viewHolder.msgIcon.setVisibility(View.GONE);
        viewHolder.voiIcon.setVisibility(View.GONE);
        viewHolder.msgText.setTextColor(Color.parseColor("#333333"));
        viewHolder.msgText.setMinWidth(0);
        viewHolder.msgRead.setVisibility(View.GONE);
        // The paint belongs to msgText; fake bold is switched on only by the audio branch below.
        final TextPaint tp = viewHolder.msgText.getPaint();
        tp.setFakeBoldText(false);

        // 获取用户信息并设置头像
        String uid = msgListData.get(position).getFromAccount();
        // Account IDs longer than two characters lose their first two, e.g. "ab1234" becomes
        // "1234"; an ID of two or fewer characters is used as is. The result feeds the avatar
        // query and notification texts.
        if (uid.length() > 2) {
            uid = uid.substring(2);
        }
        // Incoming rows call setMsgAck on each bind, show the friend avatar, and open the sender's
        // shop through ChatActivity when tapped.
        if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
            msgListData.get(position).setMsgAck();
            viewHolder.friendAvatar.setVisibility(View.VISIBLE);
            // The anonymous listener can only capture a final local, so uid, which may be
            // reassigned above, is copied first.
            final String finalUid = uid;
            viewHolder.friendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) mContext).openUserShop(finalUid);
                }
            });
            // Picasso shows the placeholder until the avatar arrives; the uid query value is the
            // prefix-stripped account ID.
            Picasso.with(mContext)
                    .load("http://www.chatsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid)
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.friendAvatar);

            // Incoming layout: the bubble aligns left with the left tail and a white rounded
            // background.
            viewHolder.chatBox.setGravity(Gravity.LEFT);
            viewHolder.triangleRight.setVisibility(View.GONE);
            viewHolder.triangleLeft.setVisibility(View.VISIBLE);
            viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
            viewHolder.msgBackground.setBackgroundResource(R.drawable.radius_white_5);
        } else {
            // Outgoing layout: own avatar, right alignment, right tail and the chat-item
            // background.
            viewHolder.mineAvatar.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load("http://www.chatsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid)
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.mineAvatar);
            viewHolder.chatBox.setGravity(Gravity.RIGHT);
            viewHolder.triangleLeft.setVisibility(View.GONE);
            viewHolder.triangleRight.setVisibility(View.VISIBLE);
            viewHolder.triangleRight.setImageResource(R.drawable.task_msg_triangle_right);
            viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item);
            // The read/unread label shows only under outgoing one-to-one messages; its text is set
            // at the end of getView.
            if (msgListData.get(position).getSessionType() == SessionTypeEnum.P2P) {
                viewHolder.msgRead.setVisibility(View.VISIBLE);
            }
        }

        // Image messages hide the text box and show the thumbnail. They also start fetching the
        // original file at once, so a later tap can usually decode it from local storage.
        if (msgListData.get(position).getMsgType() == MsgTypeEnum.image) {
            viewHolder.msgBox.setVisibility(View.GONE);
            viewHolder.picBox.setVisibility(View.VISIBLE);
            // The attachment is cast to ImageAttachment because the message type is image.
            Picasso.with(mContext).load(((ImageAttachment) msgListData.get(position).getAttachment()).getThumbUrl())
                    .into(viewHolder.picBox);
            preDownloadAttach(msgListData.get(position));

            viewHolder.picBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On API 23 and above, enlarging needs write-storage permission. Without it,
                    // the tap only requests the permission and opens nothing, so the user must tap
                    // again once it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            enlargeImage(v, msgListData.get(position));
                        } else {
                            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    101);
                        }
                    } else {
                        enlargeImage(v, msgListData.get(position));
                    }
                }
            });
        } else if (msgListData.get(position).getMsgType() == MsgTypeEnum.audio) {
            // Voice messages show the voice icon in its static frame, colour the text by
            // direction, and bold the duration text.
            tp.setFakeBoldText(true);
            viewHolder.msgIcon.setVisibility(View.GONE);
            viewHolder.voiIcon.setVisibility(View.VISIBLE);
            if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                viewHolder.voiIcon.setBackgroundResource(R.drawable.im_voice_play_left3);
                viewHolder.msgBackground.setBackgroundResource(R.drawable.radius_white_3);
                viewHolder.msgText.setTextColor(Color.parseColor("#a2a2a2"));
            } else {
                viewHolder.voiIcon.setBackgroundResource(R.drawable.im_voice_play_right3);
                viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item);
                viewHolder.msgText.setTextColor(Color.parseColor("#4385bf"));
            }

            // 设置语音时长
            AudioAttachment at = (AudioAttachment) msgListData.get(position).getAttachment();
            long duration = at.getDuration();
            // Duration in ms becomes seconds with one decimal plus a seconds mark, e.g. 3500 ms
            // gives "3.5 ''". Locale.CHINA keeps the decimal point a dot whatever the device
            // locale.
            float time = (float) duration / 1000;
            String msg = String.format(Locale.CHINA, "%.1f", time) + " ''";
            viewHolder.msgText.setText(msg);
            viewHolder.msgText.setTextIsSelectable(false);
        } else {

            // Other types (text, notification) default to selectable, multi-line text; tips cards
            // below may turn selection off.
            viewHolder.msgText.setTextIsSelectable(true);
            viewHolder.msgText.setSingleLine(false);
            // 查看消息附加参数，判断是否是弹窗消息
            Map<String, Object> remoteExt = msgListData.get(position).getRemoteExtension();
            // The remote extension's "tips" key picks a special style; messages without it keep
            // the plain bubble.
            if (remoteExt != null && remoteExt.get("tips") != null) {

                // Packet and task cards show the icon and the footer strip, force a 150 dp minimum
                // width, and hide the read label even on outgoing messages.
                if (String.valueOf(remoteExt.get("tips")).equals("packet")
                        || String.valueOf(remoteExt.get("tips")).equals("task")
                        ) {
                    viewHolder.voiIcon.setVisibility(View.GONE);
                    viewHolder.msgIcon.setVisibility(View.VISIBLE);
                    viewHolder.msgTips.setVisibility(View.VISIBLE);
                    viewHolder.msgText.setMinWidth(Function.dpToPx(mContext, 150));
                    viewHolder.msgText.setTextIsSelectable(false);
                    viewHolder.msgRead.setVisibility(View.GONE);
                    // A packet card uses the closed-packet icon, the packet backgrounds and white
                    // single-line text; its tails are swapped for matching ones.
                    if (String.valueOf(remoteExt.get("tips")).equals("packet")) {
                        if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                            viewHolder.triangleLeft.setImageResource(R.drawable.triangle_left);
                            viewHolder.msgBackground.setBackgroundResource(R.drawable.background_packet_top);
                        } else {
                            viewHolder.triangleRight.setImageResource(R.drawable.triangle_right);
                            viewHolder.msgBackground.setBackgroundResource(R.drawable.background_packet_top);
                        }
                        viewHolder.msgIcon.setImageResource(R.drawable.package_close);
                        viewHolder.msgTips.setBackgroundResource(R.drawable.background_packet_bottom);
                        viewHolder.msgText.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.msgText.setSingleLine(true);
                    } else {
                        // A task card loads its icon from the extension's "icon" path on the site
                        // host and shows the "tid" value in the footer.
                        if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                            viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
                            viewHolder.msgBackground.setBackgroundResource(R.drawable.background_task_top);
                        } else {
                            viewHolder.triangleRight.setImageResource(R.drawable.task_msg_triangle_right_white);
                            viewHolder.msgBackground.setBackgroundResource(R.drawable.background_task_top);
                        }
                        Picasso.with(mContext)
                                .load("http://www.chatsite.example/" + remoteExt.get("icon"))
                                .placeholder(R.drawable.empty_avatar)
                                .into(viewHolder.msgIcon);
                        viewHolder.msgTips.setBackgroundResource(R.drawable.background_task_bottom);
                        viewHolder.msgTips.setText("任务ID: " + remoteExt.get("tid"));
                    }
                } else {
                    // Other tips values restyle only incoming messages with white text: "report"
                    // gives a red bubble, "audit" and "submit" a gray one. Any other value, and
                    // every outgoing message, keeps the default bubble.
                    if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                        viewHolder.msgText.setTextColor(Color.parseColor("#ffffff"));
                        switch (String.valueOf(remoteExt.get("tips"))) {
                            case "report":
                                viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_red);
                                viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item_red);
                                break;
                            case "audit":
                            case "submit":
                                viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_gray);
                                viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item_gray);
                                break;
                        }

                    }
                }
            }
            if (msgListData.get(position).getMsgType() == MsgTypeEnum.text) {
                // The text is set only when content is non-null.
                if (msgListData.get(position).getContent() != null) {
                    viewHolder.msgText.setText(msgListData.get(position).getContent());
                }
            } else if (msgListData.get(position).getMsgType() == MsgTypeEnum.notification) {
                // The sentence starts from the sender: "会员" plus the stripped uid, replaced by the
                // nickname when that is present and non-empty.
                String msg = "会员" + uid;
                if (msgListData.get(position).getFromNick() != null &&
                        !msgListData.get(position).getFromNick().isEmpty()) {
                    msg = msgListData.get(position).getFromNick();
                }
                // The attachment is read as a NotificationAttachment. UpdateTeam is further cast
                // to UpdateTeamAttachment, and every type not handled before the final else is
                // cast to MemberChangeAttachment.
                NotificationType nType = ((NotificationAttachment) msgListData.get(position).getAttachment()).getType();
                if (nType == NotificationType.DismissTeam) {
                    msg = "该群已被解散";
                } else if (nType == NotificationType.LeaveTeam) {
                    msg += " 退出群聊";
                } else if (nType == NotificationType.AcceptInvite) {
                    msg += " 接受了入群邀请";
                } else if (nType == NotificationType.UpdateTeam) {
                    Map<TeamFieldEnum, Object> fields = ((UpdateTeamAttachment) msgListData.get(position).getAttachment()).getUpdatedFields();
                    // If the update touches AllMute, the text states whether muting was cancelled
                    // or turned on; any other field change gives a generic "team info updated"
                    // text.
                    if (fields.containsKey(TeamFieldEnum.AllMute)) {
                        if (fields.get(TeamFieldEnum.AllMute) == TeamAllMuteModeEnum.Cancel) {
                            msg = "管理取消了全体禁言";
                        } else {
                            msg = "管理开启了全体禁言";
                        }
                    } else {
                        msg = "管理更新了群资料";
                    }
                } else {
                    // Member-change texts name only the first target, stripped the same way as
                    // uid. For example, targets ["xy42"] with KickMember give "会员42 被踢出群". A type
                    // not matched below keeps the sender text built above.
                    String touid = null;
                    List<String> targetList = ((MemberChangeAttachment) msgListData.get(position).getAttachment()).getTargets();
                    if (targetList != null && targetList.size() > 0) {
                        touid = targetList.get(0);
                        if (touid.length() > 2) {
                            touid = touid.substring(2);
                        }
                    }
                    // 管理员同意某人入群
                    if (nType == NotificationType.PassTeamApply) {
                        if (touid != null && !touid.isEmpty()) {
                            msg = "会员" + touid + " 加入群聊";
                        } else {
                            msg = "会员 加入群聊";
                        }
                    } else if (nType == NotificationType.KickMember) {
                        if (touid != null && !touid.isEmpty()) {
                            msg = "会员" + touid + " 被踢出群";
                        } else {
                            msg = "会员 被踢出群";
                        }
                    } else if (nType == NotificationType.AddTeamManager) {
                        if (touid != null && !touid.isEmpty()) {
                            msg = "会员" + touid + " 提升为管理员";
                        } else {
                            msg = "增加管理员";
                        }
                    } else if (nType == NotificationType.RemoveTeamManager) {
                        if (touid != null && !touid.isEmpty()) {
                            msg = "会员" + touid + " 被取消管理员";
                        } else {
                            msg = "移出管理员";
                        }
                    }
                }
                viewHolder.msgText.setText(msg);
                // nType is dereferenced for logging, so a notification attachment without a type
                // would throw here.
                Log.d("tag", "getView: nType value " + nType.getValue());
            }
        }

        // One listener serves every message type, but only audio and text messages act on a tap.
        viewHolder.msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgListData.get(position).getMsgType() == MsgTypeEnum.audio) {
                    // A clip that is still animating in another row is first returned to its
                    // static frame, using that row's own direction.
                    if (mAnimView != null) {
                        if (msgListData.get(mAnimPosition).getDirect() == MsgDirectionEnum.In) {
                            mAnimView.setBackgroundResource(R.drawable.im_voice_play_left3);
                        } else {
                            mAnimView.setBackgroundResource(R.drawable.im_voice_play_right3);
                        }
                        mAnimView = null;
                    }
                    // v is this row's msgBox, so the voice icon found is the one in the tapped
                    // row.
                    mAnimView = v.findViewById(R.id.voiIcon);
                    mAnimPosition = position;
                    if (msgListData.get(mAnimPosition).getDirect() == MsgDirectionEnum.In) {
                        mAnimView.setBackgroundResource(R.drawable.anim_record_play_left);
                    } else {
                        mAnimView.setBackgroundResource(R.drawable.anim_record_play_right);
                    }
                    // The two anim_record_play backgrounds are assumed to be animation lists; the
                    // animation starts before playback begins.
                    AnimationDrawable animationDrawable = (AnimationDrawable) mAnimView.getBackground();
                    animationDrawable.start();
                    // On API 23 and above without storage permission, the animation is undone
                    // right away and only the permission is requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            playAudio(msgListData.get(mAnimPosition));
                        } else {
                            resetAnimView(msgListData.get(mAnimPosition));
                            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    101);
                        }
                    } else {
                        playAudio(msgListData.get(mAnimPosition));
                    }

                } else if (msgListData.get(position).getMsgType() == MsgTypeEnum.text) {
                    // A text message with "pid" opens the packet dialog, and one with "tid" opens
                    // TaskViewActivity; if both keys are present, both actions run.
                    Map<String, Object> remoteExt = msgListData.get(position).getRemoteExtension();
                    if (remoteExt != null) {
                        if (remoteExt.get("pid") != null) {
                            // 弹出红包详细信息
                            showPackageDialog(position, String.valueOf(remoteExt.get("pid")));
                        }
                        if (remoteExt.get("tid") != null) {
                            // 跳转至任务
                            Intent intent = new Intent(mContext, TaskViewActivity.class);
                            intent.putExtra("tid", String.valueOf(remoteExt.get("tid")));
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });

        // 是否已读
        if (msgListData.get(position).isRemoteRead()) {
            viewHolder.msgRead.setText("已读");
        } else {
            viewHolder.msgRead.setText("未读");
        }
        return view;
    }

    /**
     * Sets the static voice frame chosen by the given message's direction; it does nothing when no
     * icon is animating and leaves mAnimView in place.
     */
    private void resetAnimView(IMMessage imMsg) {
        if (mAnimView == null) {
            return;
        }
        if (imMsg.getDirect() == MsgDirectionEnum.In) {
            mAnimView.setBackgroundResource(R.drawable.im_voice_play_left3);
        } else {
            mAnimView.setBackgroundResource(R.drawable.im_voice_play_right3);
        }
    }

    /**
     * Plays the clip from the attachment's local path; when that path is null, nothing plays and
     * the icon keeps its animated background.
     */
    private void playAudio(final IMMessage imMsg) {
        AudioAttachment attachment = (AudioAttachment) imMsg.getAttachment();
        String file_path = attachment.getPath();
        Log.d("tag", "playAudio: " + file_path);
        if (file_path != null) {
            // The previous player is stopped before a new one is made, so two clips never overlap
            // through this adapter.
            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
                mAudioPlayer = null;
            }
            AudioPlayer audioPlayer;
            OnPlayListener onPlayListener = new OnPlayListener() {
                @Override
                public void onPrepared() {
                    Log.d("tag", "onPrepared: 开始");
                }

                @Override
                public void onCompletion() {
                    Log.d("tag", "onPrepared: 完成");
                    // On completion, whatever icon mAnimView holds at that moment gets the static
                    // frame for this clip's direction.
                    if (imMsg.getDirect() == MsgDirectionEnum.In) {
                        mAnimView.setBackgroundResource(R.drawable.im_voice_play_left3);
                    } else {
                        mAnimView.setBackgroundResource(R.drawable.im_voice_play_right3);
                    }
                }

                @Override
                public void onInterrupt() {

                }

                @Override
                public void onError(String s) {
                    // On error the icon is reset and a short toast reports that voice playback
                    // failed.
                    Log.d("tag", "onError: " + s);
                    resetAnimView(imMsg);
                    Toast.makeText(mContext, "语音播放失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPlaying(long l) {
                    Log.d("tag", "onPrepared: 进行");
                }
            };
            audioPlayer = new AudioPlayer(mContext, file_path, onPlayListener);
            mAudioPlayer = audioPlayer;
            // Playback uses the music stream, so media volume controls it.
            audioPlayer.start(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Shows the full image in a full-screen, focusable popup that closes on tap. The image view is
     * cleared first so the previous picture does not flash while this one loads.
     */
    private void enlargeImage(View view, final IMMessage imMsg) {
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        final ImageView bigImage = (ImageView) popupView.findViewById(R.id.bigImage);
        bigImage.setImageDrawable(null);
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the decoded
        // bitmap's memory at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // A local original is decoded at once; otherwise it is downloaded and decoded in the
        // callback. The popup is shown right away in both cases, so a downloading image appears
        // later.
        if (isOriginImageHasDownloaded(imMsg)) {
            String path = ((ImageAttachment) imMsg.getAttachment()).getPath();
            if (path != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                bigImage.setImageBitmap(bitmap);
            }
            Log.d("tag", "enlargeImage: Already Download!");
            Log.d("tag", "enlargeImage: " + path);
        } else {
            final MsgService nim = NIMClient.getService(MsgService.class);
            nim.downloadAttachment(imMsg, false).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    String path = ((ImageAttachment) imMsg.getAttachment()).getPath();
                    if (path != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        bigImage.setImageBitmap(bitmap);
                    }
                    Log.d("tag", "enlargeImage: Download...");
                    Log.d("tag", "enlargeImage: " + path);
                }

                @Override
                public void onFailed(int code) {
                    // On a failed download the popup stays open with an empty image; only a log
                    // line records it.
                    Log.d("tag", "onFailed: 下载失败");
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
        Log.d("tag", "enlargeImage: image getUrl:" + ((ImageAttachment) imMsg.getAttachment()).getUrl());
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Fetches the original image in the background during binding, using the same check as
     * enlargeImage; results are only logged.
     */
    private void preDownloadAttach(IMMessage imMsg) {
        if (isOriginImageHasDownloaded(imMsg)) {
            Log.d("tag", "enlargeImage: Already preDownload...");
        } else {
            final MsgService nim = NIMClient.getService(MsgService.class);
            nim.downloadAttachment(imMsg, false).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    Log.d("tag", "enlargeImage: preDownload...");
                }

                @Override
                public void onFailed(int code) {
                    Log.d("tag", "onFailed: 下载失败");
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
    }

    /**
     * The original counts as downloaded only when the attachment status is transferred and a
     * non-empty local path is set.
     */
    private boolean isOriginImageHasDownloaded(IMMessage imMsg) {
        return imMsg.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((ImageAttachment) imMsg.getAttachment()).getPath());
    }

    // 显示红包信息弹出框
    private void showPackageDialog(int position, final String pid) {
        // The dialog and its close button are built once. It is not cancelable, so back and
        // outside taps do nothing; it closes through the close button, the log link or
        // dialogDismiss.
        if (packageDialog == null) {
            packageDialogView = View.inflate(mContext, R.layout.dialog_packet, null);
            ImageView btnClose = (ImageView) packageDialogView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packageDialog.dismiss();
                }
            });
            ImageView iconState = (ImageView) packageDialogView.findViewById(R.id.packageIcon);
            iconState.setVisibility(View.GONE);
            packageDialog = new AlertDialog
                    .Builder(mContext)
                    .setView(packageDialogView)
                    .setCancelable(false)
                    .create();
        }
        // 获取uid
        String uid = msgListData.get(position).getFromAccount();
        // Same two-character prefix strip as in getView; the result is the avatar query value.
        if (uid.length() > 2) {
            uid = uid.substring(2);
        }
        ImageView userAvatar = (ImageView) packageDialogView.findViewById(R.id.userAvatar);
        TextView username = (TextView) packageDialogView.findViewById(R.id.username);
        TextView packageBlessing = (TextView) packageDialogView.findViewById(R.id.packageBlessing);
        TextView packageLog = (TextView) packageDialogView.findViewById(R.id.packageLog);
        ImageView btnOpen = (ImageView) packageDialogView.findViewById(R.id.btnOpen);
        Picasso.with(mContext)
                .load("http://www.chatsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid)
                .into(userAvatar);
        username.setText(msgListData.get(position).getFromNick());
        packageBlessing.setBackgroundResource(R.drawable.button_yellow_radius4);
        packageBlessing.setTextColor(Color.parseColor("#6e2525"));
        packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The blessing shown is the packet message's text content.
        packageBlessing.setText(msgListData.get(position).getContent());
        packageLog.setVisibility(View.VISIBLE);
        packageLog.setText("查看领取详情 >");
        // The log link closes the dialog, then opens PacketLogActivity with this packet's pid.
        packageLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packageDialog.dismiss();
                // 打开红包记录页
                Intent intent = new Intent(mContext, PacketLogActivity.class);
                intent.putExtra("pid", pid);
                mContext.startActivity(intent);
            }
        });
        btnOpen.setVisibility(View.VISIBLE);
        // Opening the packet is delegated to ChatActivity with the pid; the dialog stays up, and
        // the activity can close it through dialogDismiss.
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity) mContext).openPackageAction(pid);
            }
        });
        packageDialog.show();
    }

    /**
     * Lets the host close the packet dialog; it does nothing if the dialog was never built.
     */
    public void dialogDismiss() {
        if (this.packageDialog != null) {
            this.packageDialog.dismiss();
        }
    }

    /**
     * Caches a row's subviews, looked up once when the row is inflated, so recycled rows skip
     * repeated findViewById calls.
     */
    private class ViewHolder {

        private TextView msgTime;       // 消息时间
        private TextView nickname;      // 昵称(群)
        private ImageView friendAvatar; // 朋友头像
        private ImageView mineAvatar;   // 己方头像
        /**
         * The tails on each side of the bubble; getView shows one by direction and swaps its image
         * for packet and task cards.
         */
        private ImageView triangleLeft;
        private ImageView triangleRight;
        /**
         * Voice icon whose background is either a static frame or the playback animation.
         */
        private ImageView voiIcon;
        private LinearLayout chatBox;   // 消息框容器
        private ImageView picBox;       // 消息框（图像）
        private LinearLayout msgBox;    // 消息框（文字）
        private LinearLayout msgBackground; // 背景
        private ImageView msgIcon;      // 消息框（文字）图标
        private TextView msgText;       // 消息框（文字）
        private TextView msgTips;       // 消息框（标签）
        private TextView msgRead;       // 消息已读（私聊）
    }

}
