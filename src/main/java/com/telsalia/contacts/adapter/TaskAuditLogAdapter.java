/*
 * Backs a list of task claim records: each TaskRewardData row shows the submitter's UID and
 * avatar, a status label and a time line, and rows with status "3" also get a box with re-audit
 * and report buttons. The server status string is first mapped to an internal display code, which
 * picks the label text and colour. Both action buttons go through one shared confirmation dialog.
 * Its positive button either posts a re-audit request or opens a report screen through the owning
 * fragment. A successful re-audit sets the row's status to "1" in place and refreshes the list, so
 * the row redraws as approved.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PostReportActivity;
import com.telsalia.contacts.activity.TaskAuditLogActivity;
import com.telsalia.contacts.activity.TaskReportActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.fragment.TaskAuditLogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

//领取任务---任务领取记录

public class TaskAuditLogAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Built on first use and then reused for every row; confirmView keeps its inflated layout so
     * the message and positive listener can be replaced on each call.
     */
    private AlertDialog confirmDialog;
    private View confirmView;
    private List<TaskRewardData> taskData = new ArrayList<>();
    /**
     * Owning fragment; it receives the pay-for flag and the row position before a report screen is
     * started for a result.
     */
    private TaskAuditLogFragment mFragment;
    /**
     * UID to highlight: any row whose uid equals it gets its name drawn in the alert colour.
     */
    private String riskUser;
    /**
     * Expected deposit for the order; null or "0" gives approved rows a plain label, otherwise
     * each approved row compares its own deposit against it.
     */
    private String deposit;

    /**
     * A null list keeps the empty default, so getCount returns 0. The context must be a
     * TaskAuditLogActivity, because the risk user is read through a cast and any other context
     * throws ClassCastException.
     */
    public TaskAuditLogAdapter(Context context, TaskAuditLogFragment fragment, List<TaskRewardData> rewardlist, String deposit) {
        this.mContext = context;
        this.deposit = deposit;
        this.mFragment = fragment;
        if (rewardlist != null) {
            this.taskData = rewardlist;
        }
        riskUser = ((TaskAuditLogActivity) context).getRiskUser();
    }

    /**
     * Swaps in the given list by reference and redraws; a null list is ignored and no refresh
     * happens.
     */
    public void updateAdapter(List<TaskRewardData> rewardlist) {
        if (rewardlist != null) {
            this.taskData = rewardlist;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_task_audit_log, null);
            holder = new ViewHolder();
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.username = view.findViewById(R.id.username);
            holder.auditStatus = view.findViewById(R.id.auditStatus);
            holder.auditTime = view.findViewById(R.id.auditTime);
            holder.actionBox = view.findViewById(R.id.actionBox);
            holder.taskAudit = view.findViewById(R.id.taskAudit);
            holder.taskReport = view.findViewById(R.id.taskReport);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (riskUser != null && riskUser.equals(taskData.get(position).getUid())) {
            holder.username.setTextColor(Color.parseColor("#ff5941"));
        } else {
            holder.username.setTextColor(Color.parseColor("#333333"));
        }
        holder.username.setText("提交用户: UID" + taskData.get(position).getUid());
        Picasso.with(mContext)
                .load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);

        // Maps the server status to a display code: "5" to 0 (signed up), "4" to 1 (awaiting
        // audit), "2" to 2 (expired), "3" to 3, "0" to 4 and "1" to 5 (approved). Any other value
        // gives -1, which matches no case below, so the status and time views keep whatever they
        // held before.
        int auditStatusCode;
        switch (taskData.get(position).getStatus()) {
            case "0":
                auditStatusCode = 4;
                break;
            case "1":
                auditStatusCode = 5;
                break;
            case "2":
                auditStatusCode = 2;
                break;
            case "3":
                auditStatusCode = 3;
                break;
            case "4":
                auditStatusCode = 1;
                break;
            case "5":
                auditStatusCode = 0;
                break;
            default:
                auditStatusCode = -1;
                break;
        }

        switch (auditStatusCode) {
            case 0:
                //已经报名
                holder.auditStatus.setTextColor(Color.parseColor("#333333"));
                holder.auditStatus.setText("已经报名");
                holder.auditTime.setText("将在" + taskData.get(position).getSubmitLimit() + "小时内提交");
                break;
            case 1:
                //等待审核
                holder.auditStatus.setTextColor(Color.parseColor("#fd9527"));
                holder.auditStatus.setText("等待审核");
                holder.auditTime.setText("请在" + taskData.get(position).getAuditLimit() + "小时内审核");
                break;
            case 2:
                //超时失效
                holder.auditStatus.setTextColor(Color.parseColor("#999999"));
                holder.auditStatus.setText("超时失效");
                holder.auditTime.setText("将在7天后清除记录");
                break;
            // Codes 3 and 4 share the colour and the formatted audit time, and the raw status then
            // tells them apart: "3" gets a second line that depends on whether a report exists,
            // while "0" shows a plain audit-failed label with its time.
            case 3:
            case 4:
                holder.auditStatus.setTextColor(Color.parseColor("#ff5941"));
                holder.auditTime.setVisibility(View.VISIBLE);
                String replyTime = Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getAuditTime());
                if (taskData.get(position).getStatus().equals("3")) {
                    holder.auditStatus.setText("失败进行");
                    // A report value of "0" means no report has been filed, so the quota-return
                    // time is shown; any other value shows the waiting-for-judgement notice
                    // instead.
                    if (taskData.get(position).getReport().equals("0")) {
                        holder.auditTime.setText(Html.fromHtml("等待会员操作，重新提交或者放弃任务。<br>若会员无操作，将在24小时后返还名额。<br>" +
                                "<font color='#ff5941'>名额返还时间：" + replyTime + "</font>"));
                    } else {
                        holder.auditTime.setText(Html.fromHtml("等待会员操作，重新提交或者放弃任务。<br>举报进行当中...<br>" +
                                "<font color='#ff5941'>名额返还时间：等待客服评判！</font>"));
                    }
                } else {
                    holder.auditStatus.setText("审核失败");
                    holder.auditTime.setText("审核时间：" + replyTime);
                }
                break;
            case 5:
                //审核通过
                holder.auditStatus.setTextColor(Color.parseColor("#6eb75d"));
                // When a deposit is set, a row with the same deposit shows the full amount as
                // guaranteed. A row with a different deposit tells the fragment that a payout
                // happened and shows the difference; for example, deposit "10" and row deposit "6"
                // give cash 4. Both values must parse as integers, or Integer.valueOf throws
                // NumberFormatException.
                if (deposit != null && !deposit.equals("0")) {
                    //查看提交的当前订单，所设置的担保金额
                    if (taskData.get(position).getDeposit().equals(deposit)) {
                        holder.auditStatus.setText(Html.fromHtml("<font color='#ff5941'>（保" + deposit + "）</font>审核通过"));
                    } else {
                        mFragment.setHasPayFor(true);
                        Integer cash = Integer.valueOf(deposit) - Integer.valueOf(taskData.get(position).getDeposit());
                        holder.auditStatus.setText(Html.fromHtml("<font color='#999999'>（赔" + cash + "）</font>审核通过"));
                    }
                } else {
                    holder.auditStatus.setText("审核通过");
                }
                holder.auditTime.setVisibility(View.VISIBLE);
                // An audit time of "0" marks a record that passed automatically without review;
                // any other value is formatted as a timestamp.
                if (taskData.get(position).getAuditTime() != null && taskData.get(position).getAuditTime().equals("0")) {
                    holder.auditTime.setText("审核时间：超时未审核，自动通过！");
                } else {
                    holder.auditTime.setText("审核时间：" + Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getAuditTime()));
                }
                break;
        }

        // Only status "3" rows show the action box. The report button label reflects whether a
        // report already exists, and both buttons pass a type tag to the shared confirm dialog.
        if (taskData.get(position).getStatus().equals("3")) {
            holder.actionBox.setVisibility(View.VISIBLE);
            holder.taskAudit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(position, "TYPE_AUDIT");
                }
            });
            if (taskData.get(position).getReport().equals("0")) {
                holder.taskReport.setText("举报维权");
            } else {
                holder.taskReport.setText("查看举报");
            }
            holder.taskReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(position, "TYPE_REPORT");
                }
            });
        } else {
            holder.actionBox.setVisibility(View.GONE);
        }

        // Opens the submitter's shop page, passing uid, task id and title as extras.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("uid", taskData.get(position).getUid());
                intent.putExtra("tid", taskData.get(position).getTid());
                intent.putExtra("subject", taskData.get(position).getTitle());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    //显示提示框
    private void showConfirmDialog(final int position, final String type) {
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negative = confirmView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
        }

        TextView text = confirmView.findViewById(R.id.text);
        TextView positive = confirmView.findViewById(R.id.positive);
        if (type.equals("TYPE_AUDIT")) {
            text.setText("确认重审通过？");
        } else if (type.equals("TYPE_REPORT")) {
            text.setText("1，任务失败，24小时后返还名额。" + "\n" +
                    "2，举报维权，48小时内客服评判。");
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("TYPE_AUDIT")) {
                    taskAuditAction(position);
                } else if (type.equals("TYPE_REPORT")) {
                    if (taskData.get(position).getReport().equals("0")) {
                        Intent intent = new Intent(mContext, PostReportActivity.class);
                        intent.putExtra("action", "report");
                        intent.putExtra("toUid", taskData.get(position).getUid());//用户uid
                        intent.putExtra("lid", taskData.get(position).getLid());//任务领取id
                        // The fragment stores the position before the report screen starts with
                        // request code 1, so it can match the result back to this row.
                        mFragment.setRealPosition(position);
                        mFragment.startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(mContext, TaskReportActivity.class);
                        mContext.startActivity(intent);
                    }
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

    //重新审核提交 TYPE_AUDIT
    private void taskAuditAction(final int position) {
        FormBody body = new FormBody.Builder()
                .add("mode", "TYPE_PASS")//TYPE_PASS重新审核通过
                .build();
        Request request = new Request.Builder().url("http://www.app-host.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid=" + taskData.get(position).getLid()).post(body).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean bean = JSON.parseObject(response, MessageBean.class);
                if (bean.getMessageval().equals("login")) {
                    Function.login(mContext);
                } else {
                    if (bean.getMessageval().equals("success")) {
                        taskData.get(position).setStatus("1");//审核通过后，更新列表显示
                        notifyDataSetChanged();
                        confirmDialog.dismiss();
                    }
                    Toast.makeText(mContext, bean.getMessagestr(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Caches each row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ImageView userAvatar;
        private TextView username;//用户名
        private TextView auditStatus;
        private TextView auditTime;//审核或提交时间
        private LinearLayout actionBox;
        private TextView taskAudit;
        private TextView taskReport;
    }
}
