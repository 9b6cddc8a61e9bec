/*
 * Binds a list of task records to rows of a task-management list, choosing each row's badges,
 * status text and action buttons from the record's string-coded fields. getView fills a recycled
 * row through a ViewHolder and wires three buttons. The pause button calls taskStartAndPause. The
 * audit button opens one of three activities for the task. The cancel button goes through
 * showConfirmDialog and/or showCancelDialog before cancelAction. Both network methods parse a
 * MessageBean reply, send a "login" reply to Function.login, and on "success" edit taskData in
 * place and call notifyDataSetChanged so the rows redraw.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.EditTaskBaseActivity;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.TaskAuditActivity;
import com.telsalia.contacts.activity.TaskAuditLogActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.TaskRewardData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ManageTaskAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list so getCount works when the constructor gets null. The constructor
     * and updateAdapter store the caller's list reference, so the removals and edits in
     * cancelAction and taskStartAndPause also change that list.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    /**
     * Both dialogs and their content views are built on first use and reused for every row. The
     * views are kept so later calls can find the text views and rebind the positive button to the
     * current position.
     */
    private AlertDialog confirmDialog, cancelDialog;
    private View confirmView, cancelView;

    /**
     * Set only in the constructor. When it equals the fixed string checked in getView, every row's
     * action box is hidden.
     */
    private String mode;

    public ManageTaskAdapter(Context context, List<TaskRewardData> data, String mode) {
        mContext = context;
        this.mode = mode;
        if (data != null) {
            taskData = data;
        }
    }

    /**
     * A null list is ignored, which keeps the old data and skips the refresh.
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
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        // A new row looks up its child views once and stores them in a ViewHolder set as the
        // view's tag. A recycled convertView reuses that holder instead of searching again.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_task, null);

            viewHolder = new ViewHolder();
            viewHolder.actionBox = (LinearLayout) view.findViewById(R.id.actionBox);

            viewHolder.classIcon = (ImageView) view.findViewById(R.id.classIcon);
            viewHolder.vipFlag = (ImageView) view.findViewById(R.id.vipFlag);
            viewHolder.setTop = (ImageView) view.findViewById(R.id.setTop);
            viewHolder.taskPacket = (ImageView) view.findViewById(R.id.taskPacket);
            viewHolder.taskBrowse = (ImageView) view.findViewById(R.id.taskBrowse);
            viewHolder.taskDeposit = (ImageView) view.findViewById(R.id.taskDeposit);

            viewHolder.taskTitle = (TextView) view.findViewById(R.id.taskTitle);
            viewHolder.taskID = (TextView) view.findViewById(R.id.taskID);
            viewHolder.taskNum = (TextView) view.findViewById(R.id.taskNum);
            // Keeps the inflated text colors of taskNum. The status "0" branch paints it gray or
            // red, and the reset before the switch restores these colors when the view is reused
            // for another status.
            viewHolder.taskNumColors = viewHolder.taskNum.getTextColors();
            viewHolder.taskReason = (TextView) view.findViewById(R.id.taskReason);

            viewHolder.taskPause = (TextView) view.findViewById(R.id.taskPause);
            viewHolder.taskAudit = (TextView) view.findViewById(R.id.taskAudit);
            viewHolder.taskCancel = (TextView) view.findViewById(R.id.taskCancel);

            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        //任务图标
        if (taskData.get(position).getClassIcon().startsWith("http")) {
            // Icon values starting with "http" are loaded as given. Any other value is treated as
            // a path and prefixed with a fixed host. Either way the avatar placeholder shows until
            // loading ends.
            Picasso.with(mContext).load(taskData.get(position).getClassIcon()).placeholder(R.drawable.empty_avatar).into(viewHolder.classIcon);
        } else {
            Picasso.with(mContext).load("http://www.taskapp.example/" + taskData.get(position).getClassIcon()).placeholder(R.drawable.empty_avatar).into(viewHolder.classIcon);
        }

        //类型标签
        if (taskData.get(position).getViper().equals("0")) {
            viewHolder.vipFlag.setVisibility(View.GONE);
        } else {
            // "1" and "2" pick one of two flag images. Any other non-"0" value shows the flag with
            // whatever image the view already had.
            viewHolder.vipFlag.setVisibility(View.VISIBLE);
            if (taskData.get(position).getViper().equals("1")) {
                viewHolder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (taskData.get(position).getViper().equals("2")) {
                viewHolder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        //置顶
        if (taskData.get(position).getTopTime().equals("0")) {
            // Each flag field is compared with "0": "0" hides the badge and anything else shows
            // it. Every branch sets visibility explicitly so a recycled row does not keep the
            // previous row's badges.
            viewHolder.setTop.setVisibility(View.GONE);
        } else {
            viewHolder.setTop.setVisibility(View.VISIBLE);
        }

        //任务红包
        if (taskData.get(position).getPacket().equals("0")) {
            viewHolder.taskPacket.setVisibility(View.GONE);
        } else {
            viewHolder.taskPacket.setVisibility(View.VISIBLE);
        }

        //任务浏览
        if (taskData.get(position).getBrowse().equals("0")) {
            viewHolder.taskBrowse.setVisibility(View.GONE);
        } else {
            viewHolder.taskBrowse.setVisibility(View.VISIBLE);
        }

        //担保任务
        if (taskData.get(position).getDeposit().equals("0")) {
            viewHolder.taskDeposit.setVisibility(View.GONE);
        } else {
            viewHolder.taskDeposit.setVisibility(View.VISIBLE);
        }

        //剩余发布数量计算
        int surplusNum = Integer.valueOf(taskData.get(position).getNum()) - Integer.valueOf(taskData.get(position).getPass());
        // Remaining count is num minus pass, floored at 0. For example, num "10" and pass "4" give
        // 6, while pass "12" gives -2, shown as 0. Both fields must hold decimal integers, or
        // Integer.valueOf throws NumberFormatException.
        if (surplusNum < 0) {
            surplusNum = 0;
        }
        //审核数量计算
        int auditCount = Integer.valueOf(taskData.get(position).getAuditCount());
        // Floored at 0 because it is shown inside the audit button label for statuses other than
        // "0" and "2".
        if (auditCount < 0) {
            auditCount = 0;
        }

        //填充基本信息
        String classNum = "<font color='#222222'>[" + taskData.get(position).getType() + "] </font>";
        // The type is wrapped in a dark font tag and joined to the class name before
        // Html.fromHtml. Any markup inside the class name is therefore rendered too.
        viewHolder.taskTitle.setText(Html.fromHtml(classNum + taskData.get(position).getClassName()));
        viewHolder.taskID.setText("编号：" + taskData.get(position).getTid());

        //根据TaskData里面的status的值来返回不同的状态
        //判别是显示数量按钮，还是原因按钮
        viewHolder.taskCancel.setVisibility(View.VISIBLE);
        // Status "0" hides the cancel button and recolors taskNum. Both are reset before the
        // switch so the other branches start from the inflated state.
        viewHolder.taskNum.setTextColor(viewHolder.taskNumColors);
        switch (taskData.get(position).getStatus()) {
            case "1":
                viewHolder.taskNum.setText("数量：" + taskData.get(position).getNum() + "，剩余：" + surplusNum);
                viewHolder.taskReason.setVisibility(View.VISIBLE);
                // Status "1" with no tasks in progress has two cases. When num is "0" and deposit
                // is not "0", the row shows the deposit-guarantee wording and relabels the audit
                // and cancel buttons for compensation and refund review. Otherwise it asks the
                // user to cancel again. With tasks in progress, the row shows their count and a
                // waiting label.
                if (taskData.get(position).getIngCount().equals("0")) {
                    if (taskData.get(position).getNum().equals("0") && !taskData.get(position).getDeposit().equals("0")) {
                        viewHolder.taskReason.setText("状态：正在担保中（至少15天）...\n若无会员亏损索赔，将退还剩余保证金。");
                        viewHolder.taskAudit.setText("进入赔付");
                        viewHolder.taskCancel.setText("退保审核");
                    } else {
                        viewHolder.taskReason.setText("状态：请再次取消发布，返还剩余部份。");
                        viewHolder.taskAudit.setText(Html.fromHtml("审 核 (<font color='#ff5941'>" + auditCount + "</font>)"));
                        viewHolder.taskCancel.setText("取消发布");
                    }
                } else {
                    viewHolder.taskReason.setText("状态：取消发布中（还有 " + taskData.get(position).getIngCount() + "个正在进行）");
                    viewHolder.taskAudit.setText(Html.fromHtml("审 核 (<font color='#ff5941'>" + auditCount + "</font>)"));
                    viewHolder.taskCancel.setText("等待进行");
                }
                // The pause button shows only in the default branch. Statuses "1", "2" and "0"
                // hide it.
                viewHolder.taskPause.setVisibility(View.GONE);
                break;

            case "2":
                //失败状态数量和原因都显示
                viewHolder.taskNum.setText("数量：" + taskData.get(position).getNum());
                viewHolder.taskPause.setVisibility(View.GONE);
                viewHolder.taskAudit.setText("修改任务");
                viewHolder.taskCancel.setText("取消发布");
                viewHolder.taskReason.setVisibility(View.VISIBLE);
                // For status "2", a null or empty reason means the task is still waiting for
                // review. A non-empty reason is shown as the rejection reason.
                if (taskData.get(position).getReason() == null || taskData.get(position).getReason().isEmpty()) {
                    viewHolder.taskReason.setText("状态：等待审核上线！");
                } else {
                    viewHolder.taskReason.setText("状态：审核不通过！\n理由：" + taskData.get(position).getReason());
                }
                break;

            case "0":
                viewHolder.taskPause.setVisibility(View.GONE);
                viewHolder.taskCancel.setVisibility(View.GONE);
                viewHolder.taskReason.setVisibility(View.GONE);
                viewHolder.taskAudit.setText("查看完成列表");
                // Gray retention text is shown when num is "0" or the reason is empty. Otherwise
                // the reason appears in red as the freeze cause. For example, num "5" with reason
                // "x" gives the red line.
                if (taskData.get(position).getNum().equals("0") || taskData.get(position).getReason() == null || taskData.get(position).getReason().isEmpty()) {
                    viewHolder.taskNum.setTextColor(Color.parseColor("#666666"));
                    viewHolder.taskNum.setText("状态：保存任务数据40天...");
                } else {
                    viewHolder.taskNum.setTextColor(Color.parseColor("#ff5941"));
                    viewHolder.taskNum.setText("冻结：" + taskData.get(position).getReason());
                }
                break;

            default:
                //其他状态显示数量和暂停按钮
                viewHolder.taskReason.setVisibility(View.GONE);
                viewHolder.taskNum.setText("数量：" + taskData.get(position).getNum() + "，剩余：" + surplusNum);
                viewHolder.taskPause.setVisibility(View.VISIBLE);
                // The default branch covers "3" and any other status. "3" labels the button to
                // start and the rest label it to pause, which matches the command chosen in the
                // click listener.
                if (taskData.get(position).getStatus().equals("3")) {
                    viewHolder.taskPause.setText("开启任务");
                } else {
                    viewHolder.taskPause.setText("暂停任务");
                }
                viewHolder.taskAudit.setText(Html.fromHtml("审 核 (<font color='#ff5941'>" + auditCount + "</font>)"));
                break;
        }

        //各个按钮点击事件
        viewHolder.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is read at click time, not at bind time. After taskStartAndPause flips
                // the local status and the row redraws, the next click therefore sends the
                // opposite command.
                if (taskData.get(position).getStatus().equals("3")) {
                    taskStartAndPause(position, "SWITCH_START");
                } else {
                    taskStartAndPause(position, "SWITCH_PAUSE");
                }
            }
        });
        viewHolder.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen in two steps. Status "2" gives 1 and "0" gives 2. Any other
                // status gives 3 when num is "0" and deposit is not "0", 5 when auditCount is "0",
                // and 4 otherwise. For example, status "4" with num "3" and auditCount "2" gives
                // 4, which opens TaskAuditActivity.
                int actionFlag;
                switch (taskData.get(position).getStatus()) {
                    case "2": //失败状态，修改任务数据
                        actionFlag = 1;
                        break;
                    case "0": //完成状态，只能查看日志
                        actionFlag = 2;
                        break;
                    default:  //审核状态
                        if (taskData.get(position).getNum().equals("0") && !taskData.get(position).getDeposit().equals("0")) {
                            actionFlag = 3; //退保任务可进入赔付界面
                        } else {
                            if (taskData.get(position).getAuditCount().equals("0")) {
                                actionFlag = 5; //无申请审核，进入任务日志
                            } else {
                                actionFlag = 4; //进入会员申请列表界面
                            }
                        }
                        break;
                }
                switch (actionFlag) {
                    case 1: //失败状态
                        Intent startFixTask = new Intent(mContext, EditTaskBaseActivity.class);
                        // The whole record is serialized with fastjson so the editing screen
                        // receives every field in one extra.
                        startFixTask.putExtra("taskDataJson", JSON.toJSONString(taskData.get(position)));
                        mContext.startActivity(startFixTask);
                        break;
                    case 2: //完成状态，只能查看日志
                        Intent checkTaskLog = new Intent(mContext, TaskAuditLogActivity.class);
                        checkTaskLog.putExtra("tid", taskData.get(position).getTid());
                        mContext.startActivity(checkTaskLog);
                        break;
                    case 3: //进入赔付
                        // Cases 3 and 5 both open the log screen with tid and deposit. Only case 3
                        // adds action "finish", and case 2 passes tid alone.
                        Intent startPayment = new Intent(mContext, TaskAuditLogActivity.class);
                        startPayment.putExtra("tid", taskData.get(position).getTid());
                        startPayment.putExtra("deposit", taskData.get(position).getDeposit());
                        startPayment.putExtra("action", "finish");
                        mContext.startActivity(startPayment);
                        break;
                    case 4: //审核状态
                        Intent checkAuditList = new Intent(mContext, TaskAuditActivity.class);
                        checkAuditList.putExtra("tid", taskData.get(position).getTid());
                        mContext.startActivity(checkAuditList);
                        break;
                    case 5: //无申请审核，进入任务日志
                        Intent checkAuditLog = new Intent(mContext, TaskAuditLogActivity.class);
                        checkAuditLog.putExtra("tid", taskData.get(position).getTid());
                        checkAuditLog.putExtra("deposit", taskData.get(position).getDeposit());
                        mContext.startActivity(checkAuditLog);
                        break;
                }
            }
        });
        viewHolder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For status "1", the handler first checks tasks in progress. If any remain it
                // shows a short toast. If none remain and num is "0" it shows a long waiting
                // toast. Otherwise it opens showCancelDialog directly, skipping confirmation.
                // Every other status is confirmed first.
                if (taskData.get(position).getStatus().equals("1")) {
                    //取消中的任务，进行中的全部结束后才能操作
                    if (taskData.get(position).getIngCount().equals("0")) {
                        if (taskData.get(position).getNum().equals("0")) {
                            Toast toast = Toast.makeText(mContext, "担保到期后，客服才有权限为你退保审核！请耐心等待...", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            showCancelDialog(position);
                        }
                    } else {
                        Toast toast = Toast.makeText(mContext, "进行中的任务全部结束后，才能操作！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    //其他状态先弹出确认对话框
                    showConfirmDialog(position);
                }
            }
        });

        // Only ever hides the box, never shows it again. Because mode is fixed for the adapter,
        // all rows match.
        if (mode.equals("可选择")) {
            viewHolder.actionBox.setVisibility(View.GONE);
        }

        return view;
    }

    private void showConfirmDialog(final int position) {
        // Built once. The negative button only dismisses, and setCancelable(false) stops
        // back-press or outside taps from closing the dialog, so the user must press one of its
        // buttons.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            confirmView.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView textView = (TextView) confirmView.findViewById(R.id.text);
        // The checks run in order. A status "2" task gets a plain warning when its reason is
        // empty, or advice to edit and resubmit when it has one. Otherwise pass "0" gets the
        // zero-pass hint before deposit is checked, so a deposit task with no passes also sees
        // that hint. After that, deposit "0" gets the plain warning and any other deposit gets the
        // guarantee notice.
        if (taskData.get(position).getStatus().equals("2")) {
            if (taskData.get(position).getReason() == null || taskData.get(position).getReason().isEmpty()) {
                textView.setText("取消后不可恢复，确认操作?");
            } else {
                textView.setText(Html.fromHtml(
                        "<font color='#333333'>已被审核失败的任务</font><br><br><font color='#666666'>取消将浪费当天的一个发布名额<br><br>建议修改后，提交复审!</font>"));
            }
        } else if (taskData.get(position).getPass().equals("0")) {
            //成功量为0给予提示
            textView.setText(Html.fromHtml("<font color='#333333'>你的任务通过量为：0个</font><br><br>" +
                    "<font color='#666666'>建议点击右上角+号，查看任务排序规则<br><br>增加任务成交量!</font>"));
        } else if (taskData.get(position).getDeposit().equals("0")) {
            textView.setText("取消后不可恢复，确认操作?");
        } else {
            textView.setText("该任务为担保任务\n\n取消发布后，将进入退保审核中！");
        }
        // Rebound on every show so the listener uses this call's position. It closes the
        // confirmation before opening the cancel dialog.
        confirmView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showCancelDialog(position);
            }
        });
        confirmDialog.show();
    }

    private void showCancelDialog(final int position) {
        if (cancelDialog == null) {
            cancelView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            cancelView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });
            cancelDialog = new AlertDialog.Builder(mContext)
                    .setView(cancelView)
                    .setCancelable(false)
                    .create();
        }
        TextView dialogTitle = (TextView) cancelView.findViewById(R.id.dialogTitle);
        // The dialog is shared, so its title and tips are rewritten for the row each time it
        // shows.
        dialogTitle.setText("取消发布");
        TextView dialogTips = (TextView) cancelView.findViewById(R.id.dialogTips);
        // Refund count is num minus pass minus ingCount, floored at 0. For example, num 10, pass 4
        // and ingCount 2 give 4. When ingCount is not "0", the tips also show how many are in
        // progress.
        int cancelNum = Integer.valueOf(taskData.get(position).getNum()) - Integer.valueOf(taskData.get(position).getPass());
        cancelNum = cancelNum - Integer.valueOf(taskData.get(position).getIngCount());
        if (cancelNum < 0) {
            cancelNum = 0;
        }
        if (taskData.get(position).getIngCount().equals("0")) {
            dialogTips.setText("返款数量：" + cancelNum + " 个");
        } else {
            dialogTips.setText("返款数量：" + cancelNum + " 个；正在进行：" + taskData.get(position).getIngCount() + "个");
        }
        Button positiveButton = (Button) cancelView.findViewById(R.id.positiveButton);
        // The dialog is not dismissed here. cancelAction closes it only on a "success" reply, so
        // after an error or a refusal it stays open for another try.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAction(position);
            }
        });
        cancelDialog.show();
    }

    private void cancelAction(final int position) {
        // GET request with the task id appended to the query string.
        Request request = new Request.Builder()
                .url("http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=close&mobile=2" + "&tid=" + taskData.get(position).getTid())
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failed request only shows a toast. The list and the open dialog are left as
                // they are.
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                // A null parse result is ignored with no message. A "login" reply goes to
                // Function.login with no toast. Any other reply shows its message after any
                // success handling.
                if (messageBean != null) {
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(mContext);
                    } else {
                        if (messageBean.getMessageval().equals("success")) {
                            cancelDialog.dismiss();
                            // On success, a status "1" task is removed when deposit is "0".
                            // Otherwise its num is set to "0", so getView shows the guarantee
                            // state. Other statuses are removed after ManageTaskActivity.toPage(1,
                            // true) runs, unless deposit and ingCount are both "0". That call
                            // requires mContext to be a ManageTaskActivity, or the cast throws
                            // ClassCastException.
                            if (taskData.get(position).getStatus().equals("1")) {
                                if (taskData.get(position).getDeposit().equals("0")) {
                                    //非退保任务直接移除列表中
                                    taskData.remove(position);
                                } else {
                                    //退保任务数量标记为0
                                    taskData.get(position).setNum("0");
                                }
                            } else {
                                if (!(taskData.get(position).getDeposit().equals("0") && taskData.get(position).getIngCount().equals("0"))) {
                                    ((ManageTaskActivity) mContext).toPage(1, true);
                                }
                                taskData.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                        Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    private void taskStartAndPause(final int position, final String radio) {
        // The command goes in the form field "radio" and the task id in the query. The request is
        // sent as a POST.
        RequestBody requestBody = new FormBody.Builder()
                .add("radio", radio)
                .build();
        Request request = new Request.Builder()
                .url("http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=pause&mobile=2" + "&tid=" + taskData.get(position).getTid())
                .post(requestBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                // An unparseable or empty reply ends here with no message.
                if (messageBean == null) {
                    return;
                }
                if (messageBean.getMessageval().equals("login")) {
                    Function.login(mContext);
                } else {
                    if (messageBean.getMessageval().equals("success")) {
                        // The local status is updated without reloading: start sets "4" and pause
                        // sets "3". Both fall into the default branch of getView, so the redraw
                        // relabels the pause button and keeps the audit count.
                        if (radio.equals("SWITCH_START")) {
                            //开启操作,4为正在运行
                            taskData.get(position).setStatus("4");
                        } else {
                            //暂停操作,3为已暂停
                            taskData.get(position).setStatus("3");
                        }
                        notifyDataSetChanged();
                    }
                    Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Holds one row's child views, looked up once at inflation. It also holds the original taskNum
     * colors used for the reset in getView.
     */
    private class ViewHolder {
        LinearLayout actionBox;
        ImageView classIcon, vipFlag, setTop, taskPacket, taskBrowse, taskDeposit;
        TextView taskTitle, taskID, taskNum, taskReason;
        TextView taskPause, taskAudit, taskCancel;
        ColorStateList taskNumColors;
    }
}
