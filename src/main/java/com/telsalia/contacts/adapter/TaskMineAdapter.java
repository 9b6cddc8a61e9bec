/*
 * Binds the signed-in user's own task records to list rows and connects each row's buttons to
 * follow-up actions. getView picks texts and button visibility from each record's status string,
 * and the click handlers switch on the same strings to open the task view, a report screen, a
 * comment dialog, a confirm dialog or a red-packet request. The comment dialog, the confirm dialog
 * and the image popup are built once, on first use, and kept in fields; each later show re-binds
 * their buttons to the current row position. Network calls go through ApiUtils and their replies
 * are parsed with fastjson; a successful cancel removes the row from the shared list and refreshes
 * it.
 */
package com.telsalia.contacts.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketActivity;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.activity.PostReportActivity;
import com.telsalia.contacts.activity.TaskReportActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.fragment.TaskMineFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context must be an Activity, because getCommentData, commentAction and openPackage cast it
 * to reach MyApplication; any other Context type throws ClassCastException.
 */
public class TaskMineAdapter extends BaseAdapter {

    private Context mContext;
    private TaskMineFragment mFragment;
    /**
     * Starts as an empty list so getCount works when null data is passed. The constructor and
     * updateAdapter assign the caller's list by reference, so setters called here and the removal
     * in taskCancelAction change that same list.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    private AlertDialog commentDialog, confirmDialog;
    private View popupView, commentView, confirmView;
    private PopupWindow bigImageWindow;
    /**
     * Score sent with a comment: "3" positive, "2" moderate, "1" negative. Only the radio group
     * listener changes it, so it keeps its last value between dialog openings.
     */
    private String commentValue = "3";

    public TaskMineAdapter(Context context, List<TaskRewardData> data, TaskMineFragment fragment) {
        mContext = context;
        mFragment = fragment;
        // A null list keeps the empty default instead of causing a NullPointerException in
        // getCount.
        if (data != null) {
            taskData = data;
        }
    }

    /**
     * A null list is ignored and triggers no refresh, so the old rows stay on screen.
     */
    public void updateAdapter(List<TaskRewardData> data) {
        if (data != null) {
            taskData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        // A recycled convertView brings back its holder from the tag along with every visibility,
        // padding and text set for its earlier row. For that reason the status branches below set
        // again each property they rely on.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_mine, null);
            holder = new ViewHolder();
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.taskTitle = view.findViewById(R.id.taskTitle);
            holder.taskReward = view.findViewById(R.id.taskReward);
            holder.alreadyGet = view.findViewById(R.id.alreadyGet);
            holder.taskAuditTime = view.findViewById(R.id.taskAuditTime);
            holder.taskReason = view.findViewById(R.id.taskReason);
            holder.taskReasonPicture = view.findViewById(R.id.taskReasonPicture);
            holder.reasonBox = view.findViewById(R.id.reasonBox);
            holder.actionBox = view.findViewById(R.id.actionBox);
            holder.taskCancel = view.findViewById(R.id.taskCancel);
            holder.taskComment = view.findViewById(R.id.taskComment);
            holder.taskReport = view.findViewById(R.id.taskReport);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Picasso.with(mContext)
                .load("http://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getFuid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);

        // A deposit of "0" shows the bare title; any other value prefixes a green bracketed
        // marker, rendered through Html.fromHtml.
        if (taskData.get(position).getDeposit().equals("0")) {
            holder.taskTitle.setText(taskData.get(position).getTitle());
        } else {
            holder.taskTitle.setText(Html.fromHtml("<font color='#6eb75d'>（保）</font>" + taskData.get(position).getTitle()));
        }
        holder.taskReward.setText(Html.fromHtml("赏" + taskData.get(position).getReward() + "元"));

        // Reset on each bind because status "4" hides the action box, and a recycled row would
        // otherwise keep it hidden.
        holder.actionBox.setVisibility(View.VISIBLE);
        // The status string selects the labels and which of the three buttons appear. The click
        // listeners below switch on the same values, so a label and its action must be changed
        // together.
        switch (taskData.get(position).getStatus()) {
            // Status "0": shown as not passed, with the reason box and only the comment button.
            case "0":
                holder.taskAuditTime.setText("于 " + taskData.get(position).getAuditTime() + " 审核");
                holder.alreadyGet.setText("未通过");
                holder.reasonBox.setVisibility(View.VISIBLE);
                // A report value of "0" means the record has not been reported; any other value
                // prefixes a reported tag to the reason.
                if (taskData.get(position).getReport().equals("0")) {
                    holder.taskReason.setText(taskData.get(position).getReason());
                } else {
                    holder.taskReason.setText("[ 已举报 ] " + taskData.get(position).getReason());
                }

                // With no picture, padding and background go back to zero and white, undoing the
                // styled state a recycled row may carry.
                if (taskData.get(position).getReasonPicture().isEmpty()) {
                    holder.taskReason.setPadding(0,0,0,0);
                    holder.taskReason.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.taskReasonPicture.setVisibility(View.GONE);
                } else {
                    int padding = Function.dpToPx(mContext, 5);
                    holder.taskReason.setPadding(padding, padding, padding, padding);
                    holder.taskReason.setBackgroundColor(Color.parseColor("#aaf9d0d0"));
                    holder.taskReasonPicture.setVisibility(View.VISIBLE);
                    // A path starting with "http" is loaded as it is; any other path is appended
                    // to the site root, so "upload/a.jpg" becomes the root plus "upload/a.jpg".
                    // enlargeImage repeats this rule.
                    if (taskData.get(position).getReasonPicture().startsWith("http")) {
                        Picasso.with(mContext)
                                .load(taskData.get(position).getReasonPicture())
                                .into(holder.taskReasonPicture);
                    } else {
                        Picasso.with(mContext)
                                .load("http://www.taskhub.example/" + taskData.get(position).getReasonPicture())
                                .into(holder.taskReasonPicture);
                    }
                    // The tap listener is attached only when a picture exists. The row position is
                    // captured at bind time.
                    holder.taskReasonPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enlargeImage(view, position);
                        }
                    });
                }

                holder.taskCancel.setVisibility(View.GONE);
                holder.taskComment.setVisibility(View.VISIBLE);
                holder.taskReport.setVisibility(View.GONE);
                holder.taskComment.setText("评 价");
                break;
            // Status "1": reward paid out. An audit time of "0" shows the automatic-approval text
            // (the merchant did not review in time) in place of a date.
            case "1":
                if (taskData.get(position).getAuditTime() != null && taskData.get(position).getAuditTime().equals("0")) {
                    holder.taskAuditTime.setText("商家超时未审核，已自动通过！");
                } else {
                    holder.taskAuditTime.setText("于 " + taskData.get(position).getAuditTime() + " 审核");
                }
                holder.alreadyGet.setText("已发放");
                holder.reasonBox.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.GONE);
                holder.taskComment.setVisibility(View.VISIBLE);
                holder.taskReport.setVisibility(View.VISIBLE);
                holder.taskComment.setText("评 价");
                // The report button's label comes from deposit and packet. The taskReport click
                // handler repeats the same two tests, so the label and the action stay in step.
                if (taskData.get(position).getDeposit().equals("0")) {
                    if (taskData.get(position).getPacket().equals("0")) {
                        holder.taskReport.setText("没有红包");
                    } else {
                        holder.taskReport.setText("领取红包");
                    }
                } else {
                    holder.taskReport.setText("申请赔付");
                }
                break;
            // Status "2": the user did not submit in time. The comment button becomes "delete
            // record" and the report button becomes "sign up again".
            case "2":
                holder.taskAuditTime.setText("超时未提交");
                holder.alreadyGet.setText("");
                holder.reasonBox.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.GONE);
                holder.taskComment.setVisibility(View.VISIBLE);
                holder.taskReport.setVisibility(View.VISIBLE);
                holder.taskComment.setText("删除记录");
                holder.taskReport.setText("重新报名");
                break;
            // Status "3": shown like status "0" with its reason box, but with all three buttons:
            // give up, resubmit, and report or view the existing report.
            case "3":
                holder.taskAuditTime.setText("于 " + taskData.get(position).getAuditTime() + " 审核");
                holder.alreadyGet.setText("未通过");
                holder.reasonBox.setVisibility(View.VISIBLE);
                if (taskData.get(position).getReport().equals("0")) {
                    holder.taskReason.setText(taskData.get(position).getReason());
                } else {
                    holder.taskReason.setText("[ 已举报 ] " + taskData.get(position).getReason());
                }

                if (taskData.get(position).getReasonPicture().isEmpty()) {
                    holder.taskReason.setPadding(0,0,0,0);
                    holder.taskReason.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.taskReasonPicture.setVisibility(View.GONE);
                } else {
                    int padding = Function.dpToPx(mContext, 5);
                    holder.taskReason.setPadding(padding, padding, padding, padding);
                    holder.taskReason.setBackgroundColor(Color.parseColor("#aaf9d0d0"));
                    holder.taskReasonPicture.setVisibility(View.VISIBLE);
                    if (taskData.get(position).getReasonPicture().startsWith("http")) {
                        Picasso.with(mContext)
                                .load(taskData.get(position).getReasonPicture())
                                .into(holder.taskReasonPicture);
                    } else {
                        Picasso.with(mContext)
                                .load("http://www.taskhub.example/" + taskData.get(position).getReasonPicture())
                                .into(holder.taskReasonPicture);
                    }
                    holder.taskReasonPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enlargeImage(view, position);
                        }
                    });
                }

                holder.taskCancel.setVisibility(View.VISIBLE);
                holder.taskComment.setVisibility(View.VISIBLE);
                holder.taskReport.setVisibility(View.VISIBLE);
                holder.taskCancel.setText("放弃任务");
                holder.taskComment.setText("重新提交");
                if (taskData.get(position).getReport().equals("0")) {
                    holder.taskReport.setText("举报维权");
                } else {
                    holder.taskReport.setText("查看举报");
                }
                break;
            // Status "4": waiting for audit within the task's audit limit in hours; the whole
            // action box is hidden, so no button applies.
            case "4":
                holder.taskAuditTime.setText("将在 " + taskData.get(position).getAuditLimit() + " 小时内审核");
                holder.alreadyGet.setText("");
                holder.reasonBox.setVisibility(View.GONE);
                holder.actionBox.setVisibility(View.GONE);
                break;

            // Status "5": signed up and waiting for submission within the submit limit; the
            // comment button cancels the sign-up and the report button submits.
            case "5":
                holder.taskAuditTime.setText("请在" + taskData.get(position).getSubmitLimit() + "小时内提交");
                holder.alreadyGet.setText("");
                holder.reasonBox.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.GONE);
                holder.taskComment.setVisibility(View.VISIBLE);
                holder.taskReport.setVisibility(View.VISIBLE);
                holder.taskComment.setText("取消报名");
                holder.taskReport.setText("提交任务");
        }

        // Opens the shop screen of the record's publisher, identified by fuid.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("uid", taskData.get(position).getFuid());
                mContext.startActivity(intent);
            }
        });

        // Visible only for status "3"; the confirm dialog chooses its wording from the status.
        holder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(position);
            }
        });

        // The comment button's meaning depends on status; statuses "0" and "1" reach the default
        // branch and open the comment dialog.
        holder.taskComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (taskData.get(position).getStatus()) {
                    case "2":
                        showConfirmDialog(position);
                        break;

                    case "3":
                        // Copies fuid into uid and sets num and pass to "0" on the record held in
                        // the list itself, then serializes it as the "taskJson" extra. The change
                        // remains on the list item afterwards.
                        taskData.get(position).setUid(taskData.get(position).getFuid());
                        taskData.get(position).setNum("0");
                        taskData.get(position).setPass("0");
                        String taskDataString = JSON.toJSONString(taskData.get(position));
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("taskJson", taskDataString);
                        mContext.startActivity(intent);
                        break;

                    case "5":
                        showConfirmDialog(position);
                        break;

                    default:
                        showCommentDialog(position);
                }
            }
        });

        holder.taskReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Statuses "0" and "4" have no case here, so a tap does nothing; their layouts
                // hide this button anyway.
                switch (taskData.get(position).getStatus()) {
                    case "1":
                        if (taskData.get(position).getDeposit().equals("0")) {
                            // A packet of "0" means no red packet for this record, so the packet
                            // list screen opens; any other value is taken as the packet id and
                            // opened.
                            if (taskData.get(position).getPacket().equals("0")) {
                                Intent intent = new Intent(mContext, PacketActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                openPackage(taskData.get(position).getPacket());
                            }
                        } else {
                            Intent intent = new Intent(mContext, UserShopActivity.class);
                            intent.putExtra("uid", taskData.get(position).getFuid());
                            mContext.startActivity(intent);
                            Toast toast = Toast.makeText(mContext, "亏损赔付由商家处理。若联系商家后，商家不处理，可找平台客服强制执行！", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;

                    case "2":
                    case "5":
                        taskData.get(position).setUid(taskData.get(position).getFuid());
                        taskData.get(position).setNum("0");
                        taskData.get(position).setPass("0");
                        String taskDataString = JSON.toJSONString(taskData.get(position));
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("taskJson", taskDataString);
                        // The row position is stored on the fragment before the task view starts
                        // for a result with request code 0; the report screen below uses request
                        // code 1.
                        mFragment.setRealPosition(position);
                        mFragment.startActivityForResult(intent, 0);
                        break;

                    case "3":
                        if (taskData.get(position).getReport().equals("0")) {
                            Intent intent1 = new Intent(mContext, PostReportActivity.class);
                            intent1.putExtra("action", "report");
                            intent1.putExtra("toUid", taskData.get(position).getFuid());
                            intent1.putExtra("lid", taskData.get(position).getLid());
                            mFragment.setRealPosition(position);
                            mFragment.startActivityForResult(intent1,1);
                        } else {
                            // An already-reported record opens the report list without extras.
                            Intent intent1 = new Intent(mContext, TaskReportActivity.class);
                            mContext.startActivity(intent1);
                        }
                }
            }
        });

        return view;
    }

    /**
     * Shows the rating dialog for a row and then fetches any existing comment to fill it in.
     */
    private void showCommentDialog(final int position) {
        // The view and its radio listener are created only once; later calls reuse the same view,
        // so the form keeps what it showed last until getCommentData replaces it.
        if (commentDialog == null) {
            commentView = View.inflate(mContext, R.layout.dialog_task_comment, null);
            RadioGroup commentTypeGroup = commentView.findViewById(R.id.commentType);
            commentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.positiveComment:
                            commentValue = "3";
                            break;
                        case R.id.moderateComment:
                            commentValue = "2";
                            break;
                        case R.id.negativeComment:
                            commentValue = "1";
                            break;
                    }
                }
            });
            commentDialog = new AlertDialog.Builder(mContext)
                    .setView(commentView)
                    .create();
        }

        // The submit listener is replaced on every call so it posts for this position. The text is
        // read at click time, not now.
        final EditText commentContent = commentView.findViewById(R.id.commentContent);

        Button positiveButton = commentView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentAction(position, commentContent.getText().toString());
            }
        });

        commentDialog.show();
        // Fetched after show, so the dialog first shows the previous row's state until the
        // response arrives.
        getCommentData(position);
    }

    /**
     * Asks the server whether the record with this lid already has a comment. The uid goes into
     * the request only when a profile is loaded.
     */
    private void getCommentData(int position) {

        Map<String, String> request = new HashMap<>();
        request.put("lid", taskData.get(position).getLid());
        MyApplication application = (MyApplication) ((Activity) mContext).getApplication();
        UserProfileData profileData = application.getUserProfile();
        if (profileData != null) {
            request.put("uid", profileData.getVariables().getMember_uid());
        }
        ApiUtils.get("http://union.taskhub.example/plugin.php?id=yz_task:comment&ac=data&appid=1&mobile=2", request, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                Button positiveButton = commentView.findViewById(R.id.positiveButton);
                EditText commentContent = commentView.findViewById(R.id.commentContent);
                commentContent.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                final MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
                // A code of "failure" is read as "no comment yet": the form is cleared and
                // enabled. Checking the positive button fires the group listener, which resets
                // commentValue to "3".
                if (msgBean.getCode().equals("failure")) {
                    positiveButton.setText("提  交");
                    positiveButton.setEnabled(true);
                    commentContent.setText("");
                    commentContent.setEnabled(true);
                    RadioButton positiveComment = commentView.findViewById(R.id.positiveComment);
                    positiveComment.setChecked(true);
                } else {
                    // 已经评价
                    positiveButton.setText("已经评价");
                    positiveButton.setEnabled(false);
                    commentContent.setEnabled(false);
                    // Otherwise the code carries the stored score. For example, "2" checks the
                    // moderate button, and through the listener this also sets commentValue to
                    // "2"; the disabled button keeps it from being sent again.
                    switch (msgBean.getCode()) {
                        case "1":
                            RadioButton negativeComment = commentView.findViewById(R.id.negativeComment);
                            negativeComment.setChecked(true);
                            break;
                        case "2":
                            RadioButton moderateComment = commentView.findViewById(R.id.moderateComment);
                            moderateComment.setChecked(true);
                            break;
                        case "3":
                            RadioButton positiveComment = commentView.findViewById(R.id.positiveComment);
                            positiveComment.setChecked(true);
                            break;
                    }
                    // An empty stored text shows a "no comment content" placeholder instead of a
                    // blank box.
                    if (msgBean.getMsg().isEmpty()) {
                        commentContent.setText("没有评价内容");
                    } else {
                        commentContent.setText(msgBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
                // A network failure closes the dialog after the error message, so no half-filled
                // form stays open.
                commentDialog.dismiss();
            }
        });
    }

    /**
     * Posts the current commentValue and text for the record's publisher, task and lid. Without a
     * loaded profile nothing is sent and the login check runs.
     */
    private void commentAction(final int position, String content) {
        MyApplication application = (MyApplication) ((Activity) mContext).getApplication();
        UserProfileData profileData = application.getUserProfile();
        if (profileData != null) {
            Map<String, String> request = new HashMap<>();
            request.put("taskUid", taskData.get(position).getFuid());
            request.put("tid", taskData.get(position).getTid());
            request.put("lid", taskData.get(position).getLid());
            request.put("commentValue", commentValue);
            request.put("commentContent", content);

            ApiUtils.post("http://m.taskhub.example/plugin.php?id=yz_api:task&ac=comment&mobile=2", request, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String response) {
                    MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
                    // Only "success" closes the dialog; any other code shows the server message
                    // and leaves the dialog open for another try.
                    if (msgBean.getCode().equals("success")) {
                        Toast.makeText(mContext, msgBean.getMsg(), Toast.LENGTH_SHORT).show();
                        commentDialog.dismiss();
                    } else {
                        ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext, code);
                }
            });
        } else {
            Function.loginVerify(mContext);
        }
    }

    /**
     * Used for all three confirm cases (cancel sign-up, give up the task, delete the record): each
     * sends the same cancel request, with only the lid in the query string.
     */
    private void taskCancelAction(final int position) {
        String url = "http://m.taskhub.example/plugin.php?id=yz_task:index&ac=cancel&mobile=2&lid=" + taskData.get(position).getLid();
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                if (messageBean.getMessageval().equals("success")) {
                    Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT).show();
                    // Removes by the position captured when the dialog opened, then refreshes so
                    // the rows rebind with shifted positions.
                    taskData.remove(position);
                    notifyDataSetChanged();
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                } else {
                    ApiError.showMsg(mContext, messageBean.getMessageval(), messageBean.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
            }
        });
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {

        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView alreadyGet;
        private TextView taskAuditTime;
        private TextView taskReason;
        private ImageView taskReasonPicture;
        private LinearLayout reasonBox;
        private LinearLayout actionBox;
        private TextView taskCancel;
        private TextView taskComment;
        private TextView taskReport;
    }

    /**
     * Opens the red packet with id pid for the signed-in user and, if the server allows, shows its
     * claim log.
     */
    private void openPackage(String pid) {
        MyApplication application = (MyApplication) ((Activity) mContext).getApplication();
        UserProfileData profileData = application.getUserProfile();
        // A member uid of "0" counts as not logged in, the same as a missing profile.
        if (profileData != null && !profileData.getVariables().getMember_uid().equals("0")) {
            // The sign is Function.getMd5 over the member uid, the packet id and a fixed suffix,
            // joined with no separator, so changing any of the three changes the signature.
            String sign = Function.getMd5(profileData.getVariables().getMember_uid() + pid + "PACKET_SIGN_SALT");
            Map<String, String> request = new HashMap<>();
            request.put("pid", pid);
            request.put("subOpen", "true");
            request.put("formhash", profileData.getVariables().getFormhash());
            request.put("sign", sign);
            ApiUtils.post("http://m.taskhub.example/plugin.php?id=yz_clock:packet&ac=open&mobile=2", request, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String response) {
                    MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                    Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The toast is always shown. The log screen opens both on "success" and on
                    // "robbed", so an already-claimed packet still leads to its log.
                    if (messageBean.getMessageval().equals("success") || messageBean.getMessageval().equals("robbed")) {
                        Intent intent = new Intent(mContext, PacketLogActivity.class);
                        intent.putExtra("pid", pid);
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext, code);
                }
            });
        } else {
            Function.loginVerify(mContext);
        }
    }

    /**
     * Asks the user to confirm cancel, give up or delete before taskCancelAction runs for this
     * position.
     */
    private void showConfirmDialog(final int position) {
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negative);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            // Not cancelable, so it closes only through the negative button or after a successful
            // cancel.
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        TextView tipText = confirmView.findViewById(R.id.text);
        // The prompt text follows the status; a status outside "2", "3" and "5" keeps the text
        // from the previous opening.
        if (taskData.get(position).getStatus().equals("5")) {
            tipText.setText("确认取消报名？");
        } else if (taskData.get(position).getStatus().equals("3")) {
            tipText.setText("确认放弃任务？");
        } else if (taskData.get(position).getStatus().equals("2")) {
            tipText.setText("确认删除记录？");
        }

        TextView positiveButton = confirmView.findViewById(R.id.positive);
        // Re-bound on every call so the confirmation acts on the row that opened the dialog, not
        // the first one.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskCancelAction(position);
            }
        });
        confirmDialog.show();
    }

    /**
     * Shows the row's reason picture full screen in one shared popup, which is created on first
     * use.
     */
    private void enlargeImage(View view, int position) {
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            // Fills the screen and is focusable (third argument true), so it takes touches and
            // Back until dismissed.
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        ImageView bigImage = popupView.findViewById(R.id.bigImage);
        // Tapping the enlarged image closes the popup.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bigImageWindow.dismiss();
            }
        });

        if (taskData.get(position).getReasonPicture().startsWith("http")) {
            Picasso.with(mContext)
                    .load(taskData.get(position).getReasonPicture())
                    .into(bigImage);
        } else {
            Picasso.with(mContext)
                    .load("http://www.taskhub.example/" + taskData.get(position).getReasonPicture())
                    .into(bigImage);
        }

        // Centered in the window that holds the tapped thumbnail.
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

}
