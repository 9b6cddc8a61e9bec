/*
 * Shows one tab of a task's submission log as a paged list with pull-to-refresh and load-more. The
 * tab title (mode) and the task id from the hosting activity's intent decide what the server
 * returns. getData posts the request, and setAdapter either builds the adapter, replaces the rows
 * on page 1, or appends later pages. In the "完成列表" mode with a nonzero deposit, tapping a row
 * opens a compensation dialog. Confirming calls payForAction, which posts the payout and then,
 * through IMAllowChat and IMRegister, sends an IM text, logging into the chat service first if
 * needed. realPosition is the row cursor shared by the click handlers, the dialog, the payout and
 * onActivityResult.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskAuditActivity;
import com.telsalia.contacts.activity.TaskAuditLogActivity;
import com.telsalia.contacts.adapter.TaskAuditLogAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.IMUtils;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskAuditLogFragment extends Fragment {
    private Context mContext;
    /**
     * Used as the mode when no arguments are set; getData sends any mode it does not name,
     * including this default, as type ING.
     */
    private String mode = "进行中";
    /**
     * One-based page number sent in the request URL. Load-more raises it before the request, and
     * setAdapter or loadFailed lowers it again when that page brings nothing.
     */
    private int page = 1;
    /**
     * After the first load, this is the same list object the adapter was built with; later pages
     * are appended to it in place.
     */
    private List<TaskRewardData> taskData;
    private TaskAuditLogAdapter auditLogAdapter;
    private SwipeRefreshView swipeRefresh;
    private ListView auditLogList;
    /**
     * Index into taskData of the row being acted on. It is set by item clicks and long clicks, and
     * by setRealPosition; the dialog, payForAction and onActivityResult all read it.
     */
    private int realPosition;
    private AlertDialog payForDialog;
    private View payForView;
    /**
     * Only read when a close-task payout succeeds, to pick which text the task owner receives.
     */
    private Boolean hasPayFor = false;
    private UserProfileData userProfile;
    /**
     * Comes from the hosting activity. Null or "0" turns off the payout button, the payout dialog
     * and the long-press route.
     */
    private String deposit;
    private TextView btnFinish;

    /**
     * The title becomes mode in onCreateView, so the same string both labels the tab and selects
     * the server query.
     */
    public static TaskAuditLogFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        TaskAuditLogFragment fragment = new TaskAuditLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept as the context; later code casts it to Activity and to
        // TaskAuditLogActivity, so this fragment only works inside that activity.
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mode = bundle.getString("title");
        }
        // Inflated without a parent; the returned view is attached by the fragment machinery.
        View view = View.inflate(mContext, R.layout.fragment_task_audit_log, null);
        auditLogList = view.findViewById(R.id.auditLogList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        btnFinish = view.findViewById(R.id.btnFinish);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
        }

        deposit = ((TaskAuditLogActivity) mContext).getDeposit();

        // Payout features need both the completed-list mode and a deposit other than null or "0";
        // the same test is repeated in the item click handler.
        if (mode.equals("完成列表") && deposit != null && !deposit.equals("0")) {
            // The close-task button appears only for users whose profile group id is "1"; others
            // can still pay individual rows.
            if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                btnFinish.setVisibility(View.VISIBLE);
                btnFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayForDialog("task");
                    }
                });
            }

            // In payout mode a plain click opens the payout dialog, so a long press becomes the
            // way to open the audit screen. Request code 0 lets onActivityResult write back the
            // new status.
            auditLogList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    realPosition = position;
                    String taskDataJson = JSON.toJSONString(taskData.get(position));
                    Intent intent = new Intent(mContext, TaskAuditActivity.class);
                    intent.putExtra("taskDataJson", taskDataJson);
                    startActivityForResult(intent, 0);
                    return true;
                }
            });
        }

        // Three outcomes: in payout mode, the payout dialog or an "already paid" toast; a toast
        // for rows with status "5" or "2"; otherwise the audit screen for the row.
        auditLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                if (mode.equals("完成列表") && deposit != null && !deposit.equals("0")) {
                    // A row whose own deposit is "0" has nothing left to pay, so no dialog opens.
                    if (taskData.get(realPosition).getDeposit().equals("0")) {
                        Toast.makeText(mContext, "已经赔付", Toast.LENGTH_SHORT).show();
                    } else {
                        showPayForDialog("user");
                    }
                } else if (taskData.get(realPosition).getStatus().equals("5") || taskData.get(realPosition).getStatus().equals("2")) {
                    Toast.makeText(mContext, "未提交内容！", Toast.LENGTH_SHORT).show();
                } else {
                    String taskDataJson = JSON.toJSONString(taskData.get(realPosition));
                    Intent intent = new Intent(mContext, TaskAuditActivity.class);
                    intent.putExtra("taskDataJson", taskDataJson);
                    startActivityForResult(intent, 0);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the rows instead of appending them.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#ffffff");

        // An adapter left from an earlier view of this same instance is reattached without a new
        // request; with empty data, load-more stays ended.
        if (auditLogAdapter == null) {
            getData();
        } else {
            auditLogList.setAdapter(auditLogAdapter);
            if (taskData == null || taskData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getData() {
        // The task id comes from the host activity's intent; without it no request is made and
        // only a toast appears.
        String tid = ((Activity) mContext).getIntent().getStringExtra("tid");
        if (tid != null) {
            switch (mode) {
                // "完成列表" and "已通过" both ask for PASS entries. The action extra, defaulting to
                // "pass", is sent only for these modes.
                case "完成列表":
                case "已通过":
                    String action = ((Activity) mContext).getIntent().getStringExtra("action");
                    if (action == null) {
                        action = "pass";
                    }
                    final String finalAction = action;
                    FormBody body1 = new FormBody.Builder()
                            .add("mode", "log")
                            .add("tid", tid)
                            .add("type", "PASS")
                            .add("action", finalAction)
                            .build();
                    // The page goes in the query string, and the body carries mode, tid and type;
                    // the other two branches differ only in type and in having no action.
                    ApiUtils.onRequest(new Request.Builder().url("http://m.taskhub.example/plugin.php?id=yz_task:manage&ac=log&mobile=2&page=" + page).post(body1).build(), new ApiUtils.OnCallBack() {
                        @Override
                        public void onError(Call call, IOException e) {
                            loadFailed();
                            Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Call call, String str) throws IOException {
                            // The response body is parsed as a JSON array of rows. This local list
                            // shadows the field, and setAdapter decides whether it replaces or
                            // extends the stored rows.
                            List<TaskRewardData> taskData = JSON.parseArray(str, TaskRewardData.class);
                            setAdapter(taskData);
                        }
                    });
                    break;
                // Rejected entries are requested as type FAIL.
                case "未通过":
                    FormBody body2 = new FormBody.Builder()
                            .add("mode", "log")
                            .add("tid", tid)
                            .add("type", "FAIL")
                            .build();
                    ApiUtils.onRequest(new Request.Builder().url("http://m.taskhub.example/plugin.php?id=yz_task:manage&ac=log&mobile=2&page=" + page).post(body2).build(), new ApiUtils.OnCallBack() {
                        @Override
                        public void onError(Call call, IOException e) {
                            loadFailed();
                            Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Call call, String str) throws IOException {
                            List<TaskRewardData> taskData = JSON.parseArray(str, TaskRewardData.class);
                            setAdapter(taskData);
                        }
                    });
                    break;
                default:
                    FormBody body3 = new FormBody.Builder()
                            .add("mode", "log")
                            .add("tid", tid)
                            .add("type", "ING")
                            .build();
                    ApiUtils.onRequest(new Request.Builder().url("http://m.taskhub.example/plugin.php?id=yz_task:manage&ac=log&mobile=2&page=" + page).post(body3).build(), new ApiUtils.OnCallBack() {
                        @Override
                        public void onError(Call call, IOException e) {
                            loadFailed();
                            Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Call call, String str) throws IOException {
                            List<TaskRewardData> taskData = JSON.parseArray(str, TaskRewardData.class);
                            setAdapter(taskData);
                        }
                    });
                    break;
            }
        } else {
            Toast.makeText(mContext, "任务ID不存在！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: page 1 returns 10 rows, then load-more asks for page 2 and gets 10 more. They are
     * appended, giving 20. Page 3 then comes back empty, so page drops back to 2 and loading is
     * marked as ended.
     */
    private void setAdapter(List<TaskRewardData> taskData) {
        if (auditLogAdapter == null) {
            // First load: the field and the new adapter share one list, and an empty or null
            // result marks load-more as ended at once.
            this.taskData = taskData;
            auditLogAdapter = new TaskAuditLogAdapter(mContext, this, taskData, deposit);
            auditLogList.setAdapter(auditLogAdapter);
            if (taskData == null || taskData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            this.taskData = taskData;
            auditLogAdapter.updateAdapter(taskData);
            if (taskData != null && taskData.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (taskData != null && taskData.size() > 0) {
                // Appending to the field list also grows the list the adapter was built with,
                // since both are the same object.
                this.taskData.addAll(taskData);
                auditLogAdapter.updateAdapter(this.taskData);
                swipeRefresh.setLoadEnd(false);
            } else {
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again.
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    /**
     * The dialog and its view are built once and reused; title, hint, tips and the confirm
     * listener are set again on every show because who may differ.
     */
    private void showPayForDialog(final String who) {
        if (payForDialog == null) {
            payForView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            payForView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payForDialog.dismiss();
                }
            });
            payForDialog = new AlertDialog.Builder(mContext)
                    .setView(payForView)
                    .setCancelable(false)
                    .create();
        }

        TextView title = payForView.findViewById(R.id.dialogTitle);
        TextView tips = payForView.findViewById(R.id.dialogTips);
        final EditText num = payForView.findViewById(R.id.num);
        title.setText("赔付确认");
        num.setHint("请输入赔付金额");
        num.setInputType(InputType.TYPE_CLASS_NUMBER);
        // "user" shows the amount field and the row's remaining deposit; "task" hides the field
        // and asks whether to end compensation and close the task.
        if (who.equals("user")) {
            num.setVisibility(View.VISIBLE);
            tips.setGravity(Gravity.LEFT);
            tips.setText(Html.fromHtml("担保金额：" + taskData.get(realPosition).getDeposit() + "元"));
        } else {
            num.setVisibility(View.GONE);
            tips.setGravity(Gravity.CENTER);
            tips.setText(Html.fromHtml("确认赔付结束，关闭任务？"));
        }
        Button btnConfirm = payForView.findViewById(R.id.positiveButton);
        // The listener is replaced on each show, so it always captures the current who and the
        // current field.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (who.equals("user")) {
                    num.setError(null);
                    // An empty amount keeps the dialog open with an error; the number input type
                    // limits entry to digits.
                    if (num.getText().toString().isEmpty()) {
                        num.setError("赔付金额不能为空");
                        num.requestFocus();
                    } else {
                        payForAction(who, num.getText().toString());
                    }
                } else {
                    // The "0" here is never sent, because payForAction adds money only for "user".
                    payForAction(who, "0");
                }
            }
        });

        payForDialog.show();
    }

    /**
     * Mirrors the three cases of setAdapter. A failed first load builds an empty adapter through
     * setAdapter(null) so the list shows no data. A failed refresh stops the spinner, and a failed
     * load-more rolls the page back.
     */
    private void loadFailed() {
        if (auditLogAdapter == null) {
            setAdapter(null); //显示无数据
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
        } else {
            page--;
            swipeRefresh.setLoading(false);
        }
    }

    private void payForAction(final String who, final String money) {
        // Stops the request when there are no rows or the cursor points outside them.
        if (taskData == null || realPosition < 0 || realPosition >= taskData.size()) {
            Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Closing the task sends only tid; paying a user also sends that row's uid and the typed
        // amount.
        params.put("tid", taskData.get(realPosition).getTid());
        if (who.equals("user")) {
            params.put("uid", taskData.get(realPosition).getUid());
            params.put("money", money);
        }
        ApiUtils.post("https://m.taskhub.example/plugin.php?id=yz_task:admin&ac=deposit&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String json) {
                MessageBean info = JSON.parseObject(json, MessageBean.class);
                if (info != null) {
                    // Only messageval "success" counts as done; any other value is shown through
                    // ApiError.showMsg, and the dialog stays open.
                    if (info.getMessageval().equals("success")) {
                        payForDialog.dismiss();

                        if (who.equals("user")) {
                            // Example: a row deposit of "100" and a payout of "30" give "70",
                            // which is written back and redrawn. Once it reaches "0", clicking the
                            // row only shows the already-paid toast.
                            Integer s = Integer.valueOf(taskData.get(realPosition).getDeposit()) - Integer.valueOf(money);
                            taskData.get(realPosition).setDeposit(String.valueOf(s));
                            auditLogAdapter.updateAdapter(taskData);
                        } else {
                            // After closing the task, only the button text changes to "已关闭"; the
                            // button stays clickable.
                            btnFinish.setText("已关闭");
                        }

                        if (who.equals("user")) {
                            // The paid user is notified with the task title and id. When the task
                            // is closed, the row's fuid receives the text chosen by hasPayFor.
                            String msgStr = "担保任务：" + taskData.get(realPosition).getTitle() + "（ID：" + taskData.get(realPosition).getTid() + "）赔付金额已到账，请查收！";
                            IMAllowChat(taskData.get(realPosition).getUid(), msgStr);
                        } else {
                            String msgStr = hasPayFor ? "担保任务：" + taskData.get(realPosition).getTitle() + "（ID：" + taskData.get(realPosition).getTid() + "）已赔付，剩余保证金已返还，请查收！"
                                    : "担保任务：" + taskData.get(realPosition).getTitle() + "（ID：" + taskData.get(realPosition).getTid() + "）保证金已退还，请查收！";
                            IMAllowChat(taskData.get(realPosition).getFuid(), msgStr);
                        }
                    } else {
                        ApiError.showMsg(mContext, info.getMessageval(), info.getMessagestr());
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether chat with toUid is allowed, and sends msgStr only on a success
     * reply; failures of this request are ignored.
     */
    private void IMAllowChat(final String toUid, final String msgStr) {
        Map<String, String> params = new HashMap<>();
        params.put("mode", "token");
        params.put("toUid", toUid);
        ApiUtils.get("http://m.taskhub.example/plugin.php?id=yz_base:apiim&ac=allow&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String json) {
                MessageBean info = JSON.parseObject(json, MessageBean.class);
                if (info != null && info.getMessageval().equals("success")) {
                    // If the IM client is already logged in, the text goes out at once. Otherwise
                    // IMRegister fetches a token and logs in, and the callback sends it. A failed
                    // login only writes a log line.
                    if (NIMClient.getStatus() == StatusCode.LOGINED) {
                        IMUtils.sendText(toUid, msgStr, null);
                        Log.d("tag", "onSuccess: 已登录直接发送");
                    } else {
                        RequestCallback<LoginInfo> loginCallback = new RequestCallback<LoginInfo>() {
                            @Override
                            public void onSuccess(LoginInfo param) {
                                IMUtils.sendText(toUid, msgStr, null);
                                Log.d("tag", "onSuccess: 注册登录后发送消息");
                            }

                            @Override
                            public void onFailed(int code) {
                                Log.d("tag", "onFailed: 聊天系统登录失败!");
                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        };
                        IMRegister(loginCallback);
                    }
                }
            }
        });
    }

    /**
     * Fetches a chat token from the server and stores it in the application's common data. It then
     * logs in with the stored uid and that token, and the caller's callback runs once login
     * finishes.
     */
    private void IMRegister(final RequestCallback<LoginInfo> callback) {
        Log.d("tag", "IMRegister: 正在创建聊天账号...");
        ApiUtils.get("https://m.taskhub.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String json) {
                MessageBean info = JSON.parseObject(json, MessageBean.class);
                if (info != null && info.getMessageval().equals("success")) {
                    if (info.getMessageval().equals("success")) {
                        MyApplication myApplication = (MyApplication) ((Activity) mContext).getApplication();
                        myApplication.getCommonData().setImToken(info.getMessagestr());
                        // The modified common data object is handed back to the application
                        // through its setter after the token is changed.
                        myApplication.setCommonData(myApplication.getCommonData());
                        IMUtils.login(myApplication.getCommonData().getUid(), info.getMessagestr(), callback);
                    } else {
                        Toast.makeText(mContext, info.getMessagestr(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Set from outside this class; it changes nothing until a close-task payout succeeds.
     */
    public void setHasPayFor(Boolean hasPayFor) {
        this.hasPayFor = hasPayFor;
    }

    /**
     * Lets code outside this class choose the row that onActivityResult and the payout methods act
     * on.
     */
    public void setRealPosition(int realPosition) {
        this.realPosition = realPosition;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the audit screen opened with request code 0: the returned status is written
        // into the row at realPosition, and the list is redrawn.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            if (status != null && taskData != null) {
                taskData.get(realPosition).setStatus(status);
                auditLogAdapter.updateAdapter(taskData);
            }
        }

        // An OK result for request code 1 marks the row at realPosition by setting report to "1",
        // without reading anything from the returned intent.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && taskData != null) {
            taskData.get(realPosition).setReport("1");
            auditLogAdapter.updateAdapter(taskData);
        }
    }
}
