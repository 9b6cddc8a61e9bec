/*
 * Binds a list of task report records to rows that show the other party's avatar, the report and
 * any rebuttal with their pictures, and the verdict state. The mode string decides whose avatar
 * and UID appear, and whether the audit or give-up button and the rebuttal button are active. Row
 * buttons open one shared confirm dialog, whose positive button runs one of two network calls. On
 * a "success" reply the record is removed from the list and the list is redrawn. Tapped pictures
 * open in one reused full-screen popup.
 */
package com.telsalia.contacts.adapter;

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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PostReportActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.TaskReportData;
import com.telsalia.contacts.fragment.TaskReportFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TaskReportAdapter extends BaseAdapter {

    /**
     * Rows shown by the adapter. It starts empty so getCount works when the constructor gets null.
     * It holds the caller's list itself, so removals after a successful action also change that
     * list.
     */
    private List<TaskReportData> reportData = new ArrayList<>();
    private Context mContext;
    private String mode;
    /**
     * Created on the first enlargeImage call and reused, together with popupView, for every later
     * picture.
     */
    private PopupWindow bigImageWindow = null;
    private View popupView;
    /**
     * Built once in showConfirmDialog and reused; confirmView is its content, and its positive
     * button is rebound on each show.
     */
    private AlertDialog confirmDialog;
    private View confirmView;
    /**
     * Current time in whole seconds, taken at construction and on each updateAdapter call. getView
     * compares report datelines against it, so it is not refreshed while the list is only
     * scrolled.
     */
    private long nowSeconds;
    /**
     * Fragment that launches the rebuttal screen, so the activity result comes back to the
     * fragment.
     */
    private TaskReportFragment mFragment;

    public TaskReportAdapter(Context mContext, List<TaskReportData> taskData, String mode, TaskReportFragment fragment){
        this.mContext = mContext;
        this.mode = mode;
        this.mFragment = fragment;
        if(taskData != null) {
            this.reportData = taskData;
        }
        setCurrentTime();
    }

    /**
     * Replaces the mode and, when taskData is not null, the rows. A null list keeps the old rows
     * and skips notifyDataSetChanged, but the new mode and time are still stored and used on the
     * next redraw.
     */
    public void updateAdapter(List<TaskReportData> taskData, String mode){
        this.mode = mode;
        if(taskData != null) {
            this.reportData = taskData;
            notifyDataSetChanged();
        }
        setCurrentTime();
    }

    private void setCurrentTime(){
        Calendar calendar = Calendar.getInstance();
        // Integer division drops the milliseconds, e.g. 12345678 ms becomes 12345 s, so the value
        // can be subtracted from second-based datelines in getView.
        nowSeconds = calendar.getTimeInMillis() / 1000;
    }

    @Override
    public int getCount() {
        return reportData.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_task_report, null);
            viewHolder = new ViewHolder();
            viewHolder.userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            viewHolder.taskTitle = (TextView) view.findViewById(R.id.taskTitle);
            viewHolder.username = (TextView) view.findViewById(R.id.username);
            viewHolder.auditService = (TextView) view.findViewById(R.id.auditService);
            viewHolder.reportTime = (TextView) view.findViewById(R.id.reportTime);
            viewHolder.reportContent = (TextView) view.findViewById(R.id.reportContent);
            viewHolder.reportPicture = (ImageView) view.findViewById(R.id.reportPicture);
            viewHolder.pleaContent = (TextView) view.findViewById(R.id.pleaContent);
            viewHolder.pleaPicture = (ImageView) view.findViewById(R.id.pleaPicture);
            viewHolder.taskView = (TextView) view.findViewById(R.id.taskView);
            viewHolder.taskAudit = (TextView) view.findViewById(R.id.taskAudit);
            viewHolder.taskPlea = (TextView) view.findViewById(R.id.taskPlea);
            viewHolder.gmTips = (TextView) view.findViewById(R.id.gmTips);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.taskTitle.setText("[ID: " + reportData.get(position).getRid() + "] " + reportData.get(position).getTitle());
        viewHolder.reportTime.setText("举报时间：" + Function.timeFormat("yyyy-MM-dd HH:mm:ss", reportData.get(position).getDateline()));
        // Set in each branch: true when the user on this side of the report (reporter in "我的举报",
        // reported party otherwise) equals the task's uid. It picks the button label, the confirm
        // type (TYPE_AUDIT or TYPE_CANCEL) and whether the task-view intent carries a lid.
        final boolean myTask;
        if(mode.equals("我的举报")){
            // In "我的举报" the row shows the reported user, and tapping the avatar opens that user's
            // shop page for this task.
            Picasso.with(mContext)
                    .load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+reportData.get(position).getBeReported())
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.userAvatar);
            viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("tid", reportData.get(position).getTaskId());
                    intent.putExtra("uid", reportData.get(position).getBeReported());
                    intent.putExtra("title", reportData.get(position).getTitle());
                    mContext.startActivity(intent);
                }
            });
            viewHolder.username.setText("举报用户：UID" + reportData.get(position).getBeReported());
            if(!reportData.get(position).getReporter().equals(reportData.get(position).getTaskUid())){
                myTask = false;
                viewHolder.taskAudit.setText("放弃任务");
            } else {
                myTask = true;
                viewHolder.taskAudit.setText("重审通过");
            }
        } else {
            // In every other mode the row shows the reporter instead.
            Picasso.with(mContext)
                    .load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+reportData.get(position).getReporter())
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.userAvatar);
            viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("tid", reportData.get(position).getTaskId());
                    intent.putExtra("uid", reportData.get(position).getReporter());
                    intent.putExtra("title", reportData.get(position).getTitle());
                    mContext.startActivity(intent);
                }
            });
            // The reporter is labelled as coming from a merchant (来自商家) when the reported party is
            // not the task's uid, and from a member (来自会员) otherwise.
            if(!reportData.get(position).getBeReported().equals(reportData.get(position).getTaskUid())){
                myTask = false;
                viewHolder.username.setText("来自商家：UID" + reportData.get(position).getReporter());
                viewHolder.taskAudit.setText("放弃任务");
            } else {
                myTask = true;
                viewHolder.username.setText("来自会员：UID" + reportData.get(position).getReporter());
                viewHolder.taskAudit.setText("重审通过");
            }
        }
        // In "all" mode the audit button is hidden, and no click handler is attached to it or to
        // taskView here.
        if(mode.equals("all")){
            viewHolder.taskAudit.setVisibility(View.GONE);
        } else {
            viewHolder.taskAudit.setVisibility(View.VISIBLE);
            viewHolder.taskAudit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myTask) {
                        showConfirmDialog(position, "TYPE_AUDIT");
                    } else {
                        showConfirmDialog(position, "TYPE_CANCEL");
                    }
                }
            });
            viewHolder.taskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TaskViewActivity.class);
                    intent.putExtra("tid", reportData.get(position).getTaskId());
                    if (myTask) {
                        // Only when myTask is true does the intent get the log id. For example, a
                        // row with logid 57 sends tid and lid=57, while a non-owner row sends tid
                        // alone.
                        intent.putExtra("lid", reportData.get(position).getLogid());
                    }
                    mContext.startActivity(intent);
                }
            });
        }
        viewHolder.gmTips.setVisibility(View.GONE);
        // The service code chooses the verdict label: "0" and "1" both mean pending, "2" merchant
        // won, "3" member won and "4" invalid report. Any other value leaves the label as the
        // recycled row had it.
        switch (reportData.get(position).getService()){
            case "0":
            case "1":
                viewHolder.auditService.setTextColor(Color.parseColor("#697d91"));
                viewHolder.auditService.setText("等待评判");
                // Pending reports older than 172800 seconds (48 hours) show gmTips. Example:
                // dateline 100000 with nowSeconds 300000 gives 200000, so the tip appears, while
                // nowSeconds 250000 gives 150000 and it stays hidden. The dateline must parse as
                // an int, or Integer.valueOf throws.
                if(nowSeconds - Integer.valueOf(reportData.get(position).getDateline()) > 172800){
                    viewHolder.gmTips.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.gmTips.setVisibility(View.GONE);
                }
                break;
            case "2":
                viewHolder.auditService.setTextColor(Color.parseColor("#4aa54d"));
                viewHolder.auditService.setText("商家胜诉");
                break;
            case "3":
                viewHolder.auditService.setTextColor(Color.parseColor("#ff7f50"));
                viewHolder.auditService.setText("会员胜诉");
                break;
            case "4":
                viewHolder.auditService.setTextColor(Color.parseColor("#999999"));
                viewHolder.auditService.setText(Html.fromHtml("举报无效"));
                break;
        }
        viewHolder.reportContent.setText("举报内容：" + reportData.get(position).getReportContent());
        // Picture paths are either absolute (starting with "http") or relative to the site root,
        // which is then prefixed. The same rule is repeated for plea pictures and in enlargeImage.
        if(reportData.get(position).getReportPicture() != null && reportData.get(position).getReportPicture().startsWith("http")){
            Picasso.with(mContext).load(reportData.get(position).getReportPicture()).into(viewHolder.reportPicture);
        } else {
            Picasso.with(mContext).load("http://www.app-host.example/"+reportData.get(position).getReportPicture()).into(viewHolder.reportPicture);
        }
        viewHolder.reportPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enlargeImage(view, position, "report");
            }
        });
        // An empty plea means the reported party has not answered yet. The plea views are hidden,
        // and taskPlea shows either the rebuttal button or a waiting label.
        if(reportData.get(position).getPleaContent().isEmpty()){
            viewHolder.pleaContent.setVisibility(View.GONE);
            viewHolder.pleaPicture.setVisibility(View.GONE);
            viewHolder.taskPlea.setVisibility(View.VISIBLE);
            if(mode.equals("我被举报")){
                viewHolder.taskPlea.setText("我要辩诉\n\n不辩诉将判对方获胜");
                viewHolder.taskPlea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A rebuttal is allowed only while the verdict is pending (service "0" or
                        // "1"); otherwise a toast refuses it.
                        if(reportData.get(position).getService().equals("0") || reportData.get(position).getService().equals("1")){
                            Intent intent = new Intent(mContext, PostReportActivity.class);
                            intent.putExtra("action", "plea");
                            intent.putExtra("lid", reportData.get(position).getRid());
                            // Started through the fragment with request code 1, so the fragment's
                            // onActivityResult receives the outcome. Here lid carries the report
                            // id, not the log id.
                            mFragment.startActivityForResult(intent, 1);
                        } else {
                            Toast.makeText(mContext, "已经评判了，不能再辩诉！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                viewHolder.taskPlea.setText("等待辩诉");
            }
        } else {
            viewHolder.taskPlea.setVisibility(View.GONE);
            viewHolder.pleaContent.setVisibility(View.VISIBLE);
            viewHolder.pleaContent.setText("辩诉内容：" + reportData.get(position).getPleaContent());
            viewHolder.pleaPicture.setVisibility(View.VISIBLE);
            if(reportData.get(position).getPleaPicture() != null && reportData.get(position).getPleaPicture().startsWith("http")){
                Picasso.with(mContext).load(reportData.get(position).getPleaPicture()).into(viewHolder.pleaPicture);
            } else {
                Picasso.with(mContext).load("http://www.app-host.example/"+reportData.get(position).getPleaPicture()).into(viewHolder.pleaPicture);
            }
            viewHolder.pleaPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enlargeImage(view, position, "plea");
                }
            });
        }
        return view;
    }

    /**
     * 弹出确认对话框
     */
    private void showConfirmDialog(final int position, final String type){
        // The dialog and its view are built once. The negative button only dismisses, and
        // setCancelable(false) leaves the two buttons as the only way to close it.
        if(confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView mNegativeButton = (TextView) confirmView.findViewById(R.id.negative);
            mNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
        }
        // The positive listener is replaced on every call so that it captures this call's position
        // and type. It does not dismiss the dialog itself; the actions close it only on a success
        // reply, so it stays open after a network error or any other reply.
        TextView mPositiveButton = (TextView) confirmView.findViewById(R.id.positive);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type.equals("TYPE_AUDIT")) {
                    taskAuditAction(position);
                } else if(type.equals("TYPE_CANCEL")) {
                    taskJoinCancelAction(position);
                }
            }
        });
        TextView confirmText = (TextView) confirmView.findViewById(R.id.text);
        if(type.equals("TYPE_AUDIT")) {
            confirmText.setText("确认重审通过？");
        } else if(type.equals("TYPE_CANCEL")) {
            // The give-up text warns of a halved penalty only outside "我的举报".
            if(mode.equals("我的举报")){
                confirmText.setText("确认放弃任务？");
            } else {
                confirmText.setText("确认放弃任务？\n\n主动放弃，惩罚减半！");
            }
        }
        confirmDialog.show();
    }

    /**
     * 重审操作
     */
    private void taskAuditAction(final int position){
        FormBody.Builder builder = new FormBody.Builder();
        // Posts mode=TYPE_PASS to the audit endpoint for this row's log id.
        RequestBody body = builder.add("mode", "TYPE_PASS").build();
        Request request = new Request.Builder()
                .url("http://www.app-host.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid="+reportData.get(position).getLogid())
                .post(body)
                .build();
        // Captures the record itself, so the success branch removes that object rather than
        // whatever sits at position when the reply arrives.
        final TaskReportData item = reportData.get(position);
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String responseText) throws IOException {
                MessageBean messageBean = JSON.parseObject(responseText, MessageBean.class);
                // A "login" reply sends the user to log in and shows no toast. Any other reply
                // shows the server's message, and only "success" removes the row and closes the
                // dialog.
                if(messageBean.getMessageval().equals("login")){
                    Function.login(mContext);
                } else {
                    if(messageBean.getMessageval().equals("success")) {
                        reportData.remove(item);
                        notifyDataSetChanged();
                        confirmDialog.dismiss();
                    }
                    Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 执行取消任务操作
     */
    private void taskJoinCancelAction(int position){
        // Same flow as taskAuditAction, but as a plain GET request with no body to the cancel
        // endpoint.
        Request request = new Request.Builder()
                .url("http://m.app-host.example/plugin.php?id=yz_task:index&ac=cancel&mobile=2&lid="+ reportData.get(position).getLogid())
                .build();
        // Held for removal by object, as in taskAuditAction.
        final TaskReportData item = reportData.get(position);
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String responseText) throws IOException {
                MessageBean messageBean = JSON.parseObject(responseText, MessageBean.class);
                if(messageBean.getMessageval().equals("login")){
                    Function.login(mContext);
                } else {
                    if(messageBean.getMessageval().equals("success")) {
                        reportData.remove(item);
                        notifyDataSetChanged();
                        confirmDialog.dismiss();
                    }
                    Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 放大图片
     */
    private void enlargeImage(View v, final int position, String type){
        // The popup fills the parent and is focusable. It is built once, and its image is reloaded
        // on each call.
        if(bigImageWindow == null){
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        ImageView bigImage = (ImageView) popupView.findViewById(R.id.bigImage);
        // Tapping the enlarged image closes the popup.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });
        //加载图片
        if(type.equals("report")){
            // Type "report" shows the report picture; any other type shows the plea picture. Both
            // use the same absolute-or-relative URL rule as getView.
            if(reportData.get(position).getReportPicture() != null && reportData.get(position).getReportPicture().startsWith("http")){
                Picasso.with(mContext).load(reportData.get(position).getReportPicture()).into(bigImage);
            } else {
                Picasso.with(mContext).load("http://www.app-host.example/"+reportData.get(position).getReportPicture()).into(bigImage);
            }
        } else {
            if(reportData.get(position).getPleaPicture() != null && reportData.get(position).getPleaPicture().startsWith("http")){
                Picasso.with(mContext).load(reportData.get(position).getPleaPicture()).into(bigImage);
            } else {
                Picasso.with(mContext).load("http://www.app-host.example/"+reportData.get(position).getPleaPicture()).into(bigImage);
            }
        }
        // Shown centred in the window of the tapped view; v only supplies that window.
        bigImageWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Caches a row's child views on the row through setTag, so findViewById runs only when a row
     * is first inflated.
     */
    private class ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView username;
        private TextView auditService;
        private TextView reportTime;
        private TextView reportContent;
        private ImageView reportPicture;
        private TextView pleaContent;
        private ImageView pleaPicture;
        private TextView taskView;
        private TextView taskAudit;
        private TextView taskPlea;
        private TextView gmTips;
    }


}
