/*
 * Shows the tasks in taskData as list rows, each with an icon, flag images, a title, counts and
 * three actions. Two of the actions open one shared reason dialog, in "fail" or "close" mode.
 * Confirming the dialog posts the mode, the reason and the task's tid through ApiUtils, and a
 * "success" reply removes that row. The third action starts TaskAuditLogActivity with the task's
 * tid and deposit. The dialog, its view and the preset-reason adapter are built on first use and
 * then reused, so each showing binds its texts and listeners again. The context is cast to
 * Activity and to TaskCloseActivity, so the adapter must be hosted by a TaskCloseActivity.
 */
package com.telsalia.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskAuditLogActivity;
import com.telsalia.contacts.activity.TaskCloseActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskCloseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list so that getCount returns 0 when the constructor is given null.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    /**
     * Created on the first showAuditDialog call and reused on every later call, together with
     * auditView.
     */
    private AlertDialog auditDialog;
    private View auditView;
    /**
     * Built only once from CommonData's audit reasons, so changes made to that list after the
     * first "fail" dialog are not shown.
     */
    private SimpleAdapter reasonAdapter;

    public TaskCloseAdapter(Context mContext, List<TaskRewardData> data) {
        this.mContext = mContext;
        if (data != null)
            this.taskData = data;
    }

    /**
     * Keeps the caller's list reference rather than a copy. A null argument is ignored and the
     * previous rows stay.
     */
    public void updateAdapter(List<TaskRewardData> data) {
        if (data != null) {
            this.taskData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.taskData.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from taskData by position, so getItem and getItemId are not used to find
        // them.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Holder pattern: views are looked up once per inflated row and read back from the tag
        // when the row is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_task, null);
            mHolder = new ViewHolder();
            mHolder.classIcon = convertView.findViewById(R.id.classIcon);
            mHolder.vipFlag = convertView.findViewById(R.id.vipFlag);
            mHolder.setTop = convertView.findViewById(R.id.setTop);
            mHolder.taskPacket = convertView.findViewById(R.id.taskPacket);
            mHolder.taskBrowse = convertView.findViewById(R.id.taskBrowse);
            mHolder.taskDeposit = convertView.findViewById(R.id.taskDeposit);
            mHolder.taskTitle = convertView.findViewById(R.id.taskTitle);
            mHolder.taskID = convertView.findViewById(R.id.taskID);
            mHolder.taskNum = convertView.findViewById(R.id.taskNum);
            mHolder.taskReason = convertView.findViewById(R.id.taskReason);
            mHolder.taskPause = convertView.findViewById(R.id.taskPause);
            mHolder.taskAudit = convertView.findViewById(R.id.taskAudit);
            mHolder.taskCancel = convertView.findViewById(R.id.taskCancel);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Icon values that already start with "http" are loaded as they are. Any other value is
        // treated as a path on the site and prefixed. The placeholder shows while the image loads.
        if (taskData.get(position).getClassIcon().startsWith("http")) {
            Picasso.with(mContext).load(taskData.get(position).getClassIcon())
                    .placeholder(R.drawable.empty_avatar).into(mHolder.classIcon);
        } else {
            Picasso.with(mContext).load("http://www.site.example/" + taskData.get(position).getClassIcon())
                    .placeholder(R.drawable.empty_avatar).into(mHolder.classIcon);
        }

        // A viper value of "0" hides the flag. "1" and "2" pick the two flag images, and any other
        // value makes the flag visible without setting an image.
        if (taskData.get(position).getViper().equals("0")) {
            mHolder.vipFlag.setVisibility(View.GONE);
        } else {
            mHolder.vipFlag.setVisibility(View.VISIBLE);
            if (taskData.get(position).getViper().equals("1")) {
                mHolder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (taskData.get(position).getViper().equals("2")) {
                mHolder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        // Each flag is hidden for "0" and shown for any other value. Both branches set the
        // visibility, so a recycled row never keeps the state of the task it showed before.
        if (taskData.get(position).getTopTime().equals("0")) {
            mHolder.setTop.setVisibility(View.GONE);
        } else {
            mHolder.setTop.setVisibility(View.VISIBLE);
        }

        if (taskData.get(position).getPacket().equals("0")) {
            mHolder.taskPacket.setVisibility(View.GONE);
        } else {
            mHolder.taskPacket.setVisibility(View.VISIBLE);
        }

        if (taskData.get(position).getBrowse().equals("0")) {
            mHolder.taskBrowse.setVisibility(View.GONE);
        } else {
            mHolder.taskBrowse.setVisibility(View.VISIBLE);
        }

        if (taskData.get(position).getDeposit().equals("0")) {
            mHolder.taskDeposit.setVisibility(View.GONE);
        } else {
            mHolder.taskDeposit.setVisibility(View.VISIBLE);
        }

        // The task type is drawn in brackets in dark text through Html.fromHtml, followed by the
        // class name.
        mHolder.taskTitle.setText(Html.fromHtml("<font color='#222222'>[" + taskData.get(position).getType() + "] </font>" + taskData.get(position).getClassName()));
        mHolder.taskID.setText("编号：" + taskData.get(position).getTid());
        // Completed, in-progress and remaining counts come first, then a blank line and the
        // dateline formatted by Function.timeFormat.
        mHolder.taskNum.setText("完成：" + taskData.get(position).getPass()
                + "，进行：" + taskData.get(position).getIngCount()
                + "，剩余：" + taskData.get(position).getNum()
                + "\n\n时间：" + Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getDateline()));
        mHolder.taskPause.setText("下架任务");
        mHolder.taskAudit.setText("冻结任务");
        mHolder.taskCancel.setText("完成列表");

        // The listeners are assigned again on every bind so that the captured position always
        // matches the task the row is showing now.
        mHolder.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAuditDialog(position, "fail");
            }
        });

        mHolder.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAuditDialog(position, "close");
            }
        });

        mHolder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                intent.putExtra("action", "finish");
                intent.putExtra("tid", taskData.get(position).getTid());
                intent.putExtra("deposit", taskData.get(position).getDeposit());

                // The riskUser extra is added only when the host activity returns a non-null
                // value.
                String riskUser = ((TaskCloseActivity) mContext).getRiskUser();
                if (riskUser != null) {
                    intent.putExtra("riskUser", riskUser);
                }

                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Fills the shared dialog for the given mode and row, then shows it. The positive button
     * submits the request, and the dialog stays open until the server replies with "success".
     */
    private void showAuditDialog(final int position, final String mode) {
        // On the first call the view is inflated and a non-cancelable dialog is built. The
        // negative button only dismisses, so it is wired just this once.
        if (auditDialog == null) {
            auditView = View.inflate(mContext, R.layout.dialog_task_audit_reason, null);
            Button negative = auditView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    auditDialog.dismiss();
                }
            });

            auditDialog = new AlertDialog.Builder(mContext).setView(auditView)
                    .setCancelable(false).create();
        }

        // These views are fetched on every call because the single inflated view serves both
        // modes.
        TextView dialogTitle = auditView.findViewById(R.id.dialogTitle);
        ListView reasonList = auditView.findViewById(R.id.reasonList);
        final EditText auditReason = auditView.findViewById(R.id.auditReason);

        // Close mode hides the preset list and prefills any existing reason, with the cursor
        // placed at its end. For example, a stored reason of "abc" gives setSelection(3).
        if (mode.equals("close")) {
            dialogTitle.setText("冻结任务");
            auditReason.setHint("请输入冻结原因");

            reasonList.setVisibility(View.GONE);

            if (taskData.get(position).getReason() != null && !taskData.get(position).getReason().isEmpty()) {
                auditReason.setText(taskData.get(position).getReason());
                auditReason.setSelection(taskData.get(position).getReason().length());
            } else {
                auditReason.setText("");
            }
        } else if (mode.equals("fail")) {
            // Fail mode clears the input and shows the preset reasons taken from the application's
            // CommonData. If there is no CommonData or no reason list, the list stays visible but
            // gets no adapter or click listener on this call.
            dialogTitle.setText("下架任务");
            auditReason.setHint("输入下架原因，提醒会员遵守发布规则。");
            auditReason.setText("");
            reasonList.setVisibility(View.VISIBLE);

            final CommonData commonData = ((MyApplication) ((Activity) mContext).getApplication()).getCommonData();
            if (commonData != null && commonData.getAuditReason() != null) {
                if (reasonAdapter == null) {
                    // Each preset becomes a map under the key "reason", which SimpleAdapter binds
                    // to R.id.reason in each row.
                    List<Map<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < commonData.getAuditReason().size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("reason", commonData.getAuditReason().get(i).getReason());
                        list.add(map);
                    }

                    reasonAdapter = new SimpleAdapter(mContext, list, R.layout.item_task_audit_reason,
                            new String[]{"reason"}, new int[]{R.id.reason});
                }

                reasonList.setAdapter(reasonAdapter);
                // Tapping a preset copies its text into the input. The listener's position
                // parameter hides the method's position and indexes the preset list.
                reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (commonData != null) {
                            auditReason.setText(commonData.getAuditReason().get(position).getReason());
                        }
                    }
                });
            }
        }

        // Rebound on every showing so that the submit uses this call's position and mode, not
        // those of an earlier call.
        Button positive = auditView.findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditReason.setError(null);

                // An empty reason shows an inline error and keeps focus in the field, and no
                // request is sent.
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    // 提交后台数据到服务器
                    auditTaskAction(position, mode, auditReason.getText().toString());
                }
            }
        });

        auditDialog.show();
    }

    /**
     * Posts mode and reason as form fields to the audit endpoint, with the task's tid in the query
     * string.
     */
    private void auditTaskAction(final int position, String mode, String reason) {
        FormBody formBody = new FormBody.Builder()
                .add("mode", mode)
                .add("reason", reason)
                .build();
        ApiUtils.onRequest(new Request.Builder().url("https://m.site.example/"
                        + "plugin.php?id=yz_task:admin&ac=audit&mobile=2&tid="
                        + taskData.get(position).getTid())
                .post(formBody).build(), new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // A messageval of "login" starts Function.login. Any other reply shows messagestr
                // as a centered toast.
                MessageBean bean = JSON.parseObject(result, MessageBean.class);
                if (bean != null) {
                    if (bean.getMessageval().equals("login")) {
                        Function.login(mContext);
                    } else {
                        Toast toast = Toast.makeText(mContext, bean.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // On "success" the dialog is closed and the row is removed from taskData,
                        // which is the same list object the caller passed in, and then the list is
                        // redrawn.
                        if (bean.getMessageval().equals("success")) {
                            auditDialog.dismiss();
                            taskData.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                } else {
                    // Reached when the parsed reply is null.
                    Toast.makeText(mContext, "返回数据为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holds the row views found once at inflation and reused while the row is recycled.
     */
    private class ViewHolder {
        private ImageView classIcon;
        private ImageView vipFlag;
        private ImageView setTop;
        private ImageView taskPacket;
        private ImageView taskBrowse;
        private ImageView taskDeposit;
        private TextView taskTitle;
        private TextView taskID;
        private TextView taskNum;
        private TextView taskReason;
        private TextView taskPause;
        private TextView taskAudit;
        private TextView taskCancel;
    }
}
