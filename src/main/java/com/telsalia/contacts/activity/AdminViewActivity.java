/*
 * Shows one task's details to an administrator and lets them act on it: either reviewing a newly
 * posted task (mode "audit") or ruling on a report against it (mode "report"). onCreate reads the
 * task from the intent, wires the buttons and fades the toolbar in as the list scrolls, then
 * getTaskViewData fetches the task again and updates the adapter and button labels. Clicks pass
 * through onClick's permission check and open a confirm dialog or a reason dialog. Their positive
 * buttons call one of the action methods that post to the server. On success each action stores a
 * code in refresh and calls finish, which turns that code into the result returned to the caller.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.TaskViewAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AdminViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Toolbar whose background alpha is driven by the list's scroll offset, so it starts
     * see-through over the content and becomes opaque further down.
     */
    private CommonToolbar alphaToolbar;
    private TaskViewAdapter taskViewAdapter;
    private String taskJson;
    private UserProfileData userProfile;
    /**
     * Starts as the task parsed from the intent's JSON and is replaced by the server response in
     * getTaskViewData. It stays null when neither parse yields a task. Its tid, lid, service,
     * reason and classId decide which buttons act and what they send.
     */
    private TaskRewardData taskData;
    /**
     * Kept as fields because report mode and the fetched task's state relabel and recolour them
     * after onCreate.
     */
    private Button auditYes, auditNo;
    private SimpleAdapter reasonAdapter;
    /**
     * Both dialogs are built on first use and reused afterwards. Their inflated views are kept so
     * that each later call can rebind text and listeners.
     */
    private AlertDialog confirmDialog, auditReasonDialog;
    private View reasonView, confirmView;
    /**
     * The intent's "mode" extra. Its values "audit" and "report" pick labels, hidden buttons,
     * dialog text and the server mode sent.
     */
    private String openType;
    /**
     * Set only by a successful action callback: "pass", "fail" or "close" from auditAction, "2"
     * for business win, "3" for user win, "4" for an invalid report. finish reads it to build the
     * result.
     */
    private String refresh;//任务刷新
    /**
     * Toggled by the select icon in the pass confirm dialog; when true, auditAction adds
     * addClass=true to the form. As a field it keeps its value if the dialog is closed and
     * reopened.
     */
    private boolean addClass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_view);

        Function.setStatusBarColor(this, "FULLSCREEN");

        alphaToolbar = (CommonToolbar) findViewById(R.id.toolbar);
        // "#00ffffff" has alpha 00, so the toolbar starts fully transparent until the scroll
        // listener raises the alpha.
        alphaToolbar.setStyle("white", "#00ffffff");
        alphaToolbar.setTitle("任务详情 ");
        alphaToolbar.setMenu("规 则");

        // The menu item only shows a toast saying the rules are still being drafted.
        alphaToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                Toast.makeText(AdminViewActivity.this, "正在拟定！", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout actionBox = (LinearLayout) findViewById(R.id.actionBox);
        auditYes = (Button) findViewById(R.id.auditYes);
        auditNo = (Button) findViewById(R.id.auditNo);
        Button invalidReport = (Button) findViewById(R.id.invalidReport);
        Button businessWin = (Button) findViewById(R.id.businessWin);
        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);
        invalidReport.setOnClickListener(this);
        businessWin.setOnClickListener(this);

        // May be null. onClick treats a null profile the same as a missing admin group and refuses
        // every action.
        userProfile = ((MyApplication) getApplication()).getUserProfile();

        taskJson = getIntent().getStringExtra("taskJson");
        // When the intent carries no usable JSON, the tid extra is used and the adapter starts
        // empty, to be filled later by updateRecycler.
        taskData = JSON.parseObject(taskJson, TaskRewardData.class);
        String tid;
        if (taskData != null) {
            tid = taskData.getTid();
            taskViewAdapter = new TaskViewAdapter(this, taskData);
        } else {
            tid = getIntent().getStringExtra("tid");
            taskViewAdapter = new TaskViewAdapter(this, null);
        }

        //RecyclerView
        int toolbarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.taskRecycle);
        // A grid with one span lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(taskViewAdapter);

        //RecyclerView-Listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sum of every dy since the listener was attached, so it tracks the current vertical
            // offset; scrolling back up adds negative values.
            private int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy += dy;
                // Alpha stays 0 until the offset passes toolbarHeight, then rises by one per two
                // pixels. For example, with toolbarHeight 100 and totalDy 300 the alpha is (300 -
                // 100) / 2 = 100. Above 510 + toolbarHeight it is capped at 255, which is exactly
                // 510 / 2.
                if (totalDy < toolbarHeight) {
                    // mutate() gives this toolbar its own drawable state, so changing the alpha
                    // does not change other views sharing the same drawable.
                    alphaToolbar.getBackground().mutate().setAlpha(0);
                } else if (totalDy > (510 + toolbarHeight)) {
                    alphaToolbar.getBackground().mutate().setAlpha(255);
                } else {
                    alphaToolbar.getBackground().mutate().setAlpha((totalDy - toolbarHeight) / 2);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        //Initialization
        openType = getIntent().getStringExtra("mode");
        // Only "audit" and "report" change the layout; any other mode leaves the views as
        // inflated.
        switch (openType) {
            // Review mode shows the action box but hides the two report-only rulings.
            case "audit"://审核模式
                actionBox.setVisibility(View.VISIBLE);
                invalidReport.setVisibility(View.GONE);
                businessWin.setVisibility(View.GONE);
                break;
            case "report":
                // The merchant's review reason, if one was passed, is shown as a long centered
                // toast.
                String reason = getIntent().getStringExtra("reason");
                if (reason != null) {
                    Toast toastCenter = Toast.makeText(this, "<<商家审核理由>>\n" + reason, Toast.LENGTH_LONG);
                    toastCenter.setGravity(Gravity.CENTER, 0, 0);
                    toastCenter.show();
                }
                actionBox.setVisibility(View.VISIBLE);
                // In report mode the yes and no buttons become "member wins" and "take task down",
                // both handled in onClick by openType.
                auditYes.setText("会员胜诉");
                auditNo.setText("下架任务");
                auditNo.setBackgroundResource(R.drawable.button_orange_radius);
                // auditView gets a listener only in report mode; onClick opens TaskAuditActivity
                // for it.
                TextView auditView = (TextView) findViewById(R.id.auditView);
                auditView.setOnClickListener(this);
                break;
        }

        //get View Data
        getTaskViewData(tid);
    }

    private void getTaskViewData(String tid) {
        // A null tid shows a toast and sends no request.
        if (tid != null) {
            Request request;
            String lid = getIntent().getStringExtra("lid");
            // Both branches post to the same view URL with tid in the query. A "lid" extra is sent
            // when present, otherwise mode=audit.
            if (lid != null) {
                RequestBody requestBody = new FormBody.Builder().add("lid", lid).build();
                request = new Request.Builder().url("http://m.taskhub.example/plugin.php?id=yz_task:index&ac=view&mobile=2&tid=" + tid).post(requestBody).build();
            } else {
                RequestBody requestBody = new FormBody.Builder().add("mode", "audit").build();
                request = new Request.Builder().url("http://m.taskhub.example/plugin.php?id=yz_task:index&ac=view&mobile=2&tid=" + tid).post(requestBody).build();
            }
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    try {
                        // The response replaces taskData. A missing tid means the server did not
                        // find the task, and only a toast is shown.
                        taskData = JSON.parseObject(response, TaskRewardData.class);
                        if (taskData.getTid() != null) {
                            if (taskViewAdapter != null)
                                taskViewAdapter.updateRecycler(taskData);
                            // In report mode the no button is reset to "take down", then
                            // overridden from service and reason. Service "2" with a reason reads
                            // "already taken down"; service "0" reads "ended" without a reason or
                            // "frozen" with one, and both turn grey. Other values keep the label.
                            // onClick applies the same rules when refusing the click.
                            if (openType.equals("report")) {
                                auditNo.setText("下架任务");
                                if (taskData.getService() != null) {
                                    switch (taskData.getService()) {
                                        case "2":
                                            if (!taskData.getReason().isEmpty()) {
                                                auditNo.setText("已经下架");
                                                auditNo.setBackgroundResource(R.drawable.button_gray_radius_gradient20);
                                            }
                                            break;
                                        case "0":
                                            if (taskData.getReason().isEmpty()) {
                                                auditNo.setText("已经结束");
                                            } else {
                                                auditNo.setText("已经冻结");
                                            }
                                            auditNo.setBackgroundResource(R.drawable.button_gray_radius_gradient20);
                                            break;
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(AdminViewActivity.this, "任务查询不存在！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                            auditYes.setVisibility(View.GONE);
                            Toast.makeText(AdminViewActivity.this, "特殊符号导致显示不全，请直接打回！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "任务ID获取失败!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showReasonDialog() {

        // Application-wide data supplying the preset reasons offered in the list.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        // Built only on the first call. Because the dialog is not cancelable, only the negative
        // button, or finishing the activity after a successful action, closes it.
        if (auditReasonDialog == null) {
            reasonView = View.inflate(this, R.layout.dialog_task_audit_reason, null);
            ((Button) reasonView.findViewById(R.id.negative)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    auditReasonDialog.dismiss();
                }
            });

            auditReasonDialog = new AlertDialog.Builder(AdminViewActivity.this).setView(reasonView).setCancelable(false).create();
            // 适配器
            if (commonData != null && commonData.getAuditReason() != null) {
                List<Map<String, Object>> reasonList = new ArrayList<>();
                for (int i = 0; i < commonData.getAuditReason().size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("reason", commonData.getAuditReason().get(i).getReason());
                    reasonList.add(map);
                }
                reasonAdapter = new SimpleAdapter(this, reasonList, R.layout.item_task_audit_reason, new String[]{"reason"}, new int[]{R.id.reason});
            }
        }

        // Hint and title are set on every call from openType: failure reason in audit mode,
        // takedown reason otherwise.
        final EditText auditReason = (EditText) reasonView.findViewById(R.id.auditReason);
        if (openType.equals("audit")) {
            auditReason.setHint("输入失败原因，有助于会员修改任务。");
        } else {
            ((TextView) reasonView.findViewById(R.id.dialogTitle)).setText("下架原因");
            auditReason.setHint("输入下架原因，提醒会员遵守发布规则。");
        }

        ListView reasonList = (ListView) reasonView.findViewById(R.id.reasonList);
        reasonList.setAdapter(reasonAdapter);
        // Tapping a preset copies its text into the field. position indexes the same list the
        // adapter was built from.
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (commonData != null)
                    auditReason.setText(commonData.getAuditReason().get(position).getReason());
            }
        });

        Button positive = (Button) reasonView.findViewById(R.id.positive);
        // The listener is replaced on every call. A blank reason shows an error and keeps focus;
        // otherwise auditAction runs with "fail" in audit mode or "close" in report mode. The
        // dialog stays open until a successful action finishes the activity.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("理由不能为空");
                    auditReason.requestFocus();
                } else {
                    auditAction(openType.equals("audit") ? "fail" : "close", auditReason.getText().toString());
                }
            }
        });
        auditReasonDialog.show();
    }

    /**
     * Keys that showConfirmDialog uses to choose both the question text and the action its
     * positive button runs.
     */
    private static final String TYPE_PASS = "TYPE_PASS";
    private static final String TYPE_USER_WIN = "TYPE_USER_WIN";
    private static final String TYPE_BUSINESS_WIN = "TYPE_BUSINESS_WIN";
    private static final String TYPE_INVALID = "TYPE_INVALID";

    private void showConfirmDialog(final String confirmType) {
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            ((TextView) confirmView.findViewById(R.id.negative)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(this).setView(confirmView).setCancelable(false).create();
        }

        TextView positive = (TextView) confirmView.findViewById(R.id.positive);
        // Replaced on every call so that it runs the action for this call's confirmType. The
        // dialog is not dismissed here; a successful action ends the activity.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (confirmType) {
                    case TYPE_PASS:
                        auditAction("pass", "");
                        break;
                    case TYPE_USER_WIN:
                        userWinAction();
                        break;
                    case TYPE_BUSINESS_WIN:
                        businessWinAction();
                        break;
                    case TYPE_INVALID:
                        invalidReportAction();
                        break;
                }
            }
        });
        TextView confirmText = (TextView) confirmView.findViewById(R.id.text);
        switch (confirmType) {
            case TYPE_PASS:
                confirmText.setText("确认审核通过？");
                // Tasks with classId "0" get an extra toggle. One tap sets addClass to true and
                // shows the open icon; a second tap reverts both.
                if (taskData.getClassId().equals("0")) {
                    final LinearLayout selectBox = (LinearLayout) confirmView.findViewById(R.id.selectBox);
                    final ImageView select = (ImageView) confirmView.findViewById(R.id.select);
                    selectBox.setVisibility(View.VISIBLE);
                    select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (addClass) {
                                addClass = false;
                                select.setImageResource(R.drawable.bbs_block_close);
                            } else {
                                addClass = true;
                                select.setImageResource(R.drawable.bbs_block_open);
                            }
                        }
                    });
                }
                break;
            case TYPE_USER_WIN:
                confirmText.setText("确认会员胜诉？");
                break;
            case TYPE_BUSINESS_WIN:
                confirmText.setText("确认商家胜诉？");
                break;
            case TYPE_INVALID:
                confirmText.setText("确认举报无效？");
                break;
        }
        confirmDialog.show();
    }

    //审核 pass fail close = mode
    private void auditAction(final String mode, String reason) {
        // Falls back to the intent's tid when no task was parsed, which is the case onClick allows
        // for a reject without loaded data.
        String tid;
        if (taskData != null) {
            tid = taskData.getTid();
        } else {
            tid = getIntent().getStringExtra("tid");
        }

        RequestBody formBody;
        // The form always carries mode and reason, where reason is "" for a pass; addClass is
        // added only when the toggle is on.
        if (addClass) {
            formBody = new FormBody.Builder().add("mode", mode).add("reason", reason).add("addClass", "true").build();
        } else {
            formBody = new FormBody.Builder().add("mode", mode).add("reason", reason).build();
        }

        Request request = new Request.Builder().url("http://m.taskhub.example/plugin.php?id=yz_task:admin&ac=audit&mobile=2&tid=" + tid).post(formBody).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                if (messageBean != null) {
                    // "login" sends the user to Function.login. Any other value shows the server
                    // message, and only "success" records the mode in refresh and finishes; a
                    // failure leaves the screen open for another try.
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(AdminViewActivity.this);
                    } else {
                        Toast toastCenter = Toast.makeText(AdminViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                        toastCenter.setGravity(Gravity.CENTER, 0, 0);
                        toastCenter.show();
                        if (messageBean.getMessageval().equals("success")) {
                            switch (mode) {
                                case "pass":
                                    refresh = "pass";
                                    break;
                                case "fail":
                                    refresh = "fail";
                                    break;
                                case "close":
                                    refresh = "close";
                                    break;
                            }
                            finish();
                        }
                    }
                } else {
                    // A response that parses to nothing shows a toast, and the screen stays open.
                    Toast.makeText(AdminViewActivity.this, "返回数据为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the member-wins ruling for the report identified by lid. On success refresh becomes
     * "3"; the toast still shows because finish does not end this method.
     */
    private void userWinAction() {
        RequestBody formBody = new FormBody.Builder().add("mode", "TYPE_PASS").build();
        Request request = new Request.Builder().url("http://www.taskhub.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid=" + taskData.getLid()).post(formBody).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                // A response that parses to nothing is ignored without a message.
                if (messageBean == null) return;
                if (messageBean.getMessageval().equals("login")) {
                    Function.login(AdminViewActivity.this);
                } else {
                    if (messageBean.getMessageval().equals("success")) {
                        refresh = "3";
                        finish();
                    }
                    Toast toastCenter = Toast.makeText(AdminViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                    toastCenter.setGravity(Gravity.CENTER, 0, 0);
                    toastCenter.show();
                }
            }
        });
    }

    /**
     * Sends the business-wins ruling for lid as a GET (the builder has no body). On success
     * refresh becomes "2" before finishing.
     */
    private void businessWinAction() {
        Request request = new Request.Builder().url("http://m.taskhub.example/plugin.php?id=yz_task:admin&ac=win&mobile=2&lid=" + taskData.getLid()).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                if (messageBean != null) {
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(AdminViewActivity.this);
                    } else {
                        if (messageBean.getMessageval().equals("success")) {
                            refresh = "2";
                            finish();
                        }
                        Toast toastCenter = Toast.makeText(AdminViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                        toastCenter.setGravity(Gravity.CENTER, 0, 0);
                        toastCenter.show();
                    }
                }
            }
        });
    }

    /**
     * Marks the report for lid as invalid with a GET. On success refresh becomes "4" before
     * finishing.
     */
    private void invalidReportAction() {
        Request request = new Request.Builder().url("http://m.taskhub.example/plugin.php?id=yz_task:admin&ac=invalid&mobile=2&lid=" + taskData.getLid()).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                if (messageBean != null) {
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(AdminViewActivity.this);
                    } else {
                        if (messageBean.getMessageval().equals("success")) {
                            refresh = "4";
                            finish();
                        }
                        Toast toastCenter = Toast.makeText(AdminViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                        toastCenter.setGravity(Gravity.CENTER, 0, 0);
                        toastCenter.show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Only users whose group id is "1" may act; everyone else gets a no-permission toast for
        // every button.
        if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
            // With no task loaded, only the reject button works: it opens the reason dialog, and
            // auditAction then uses the intent's tid.
            if (taskData == null) {
                if (view.getId() == R.id.auditNo) {
                    showReasonDialog();
                }
            } else if (taskData.getTid() != null) {
                switch (view.getId()) {
                    case R.id.auditYes:
                        // Approve means pass in audit mode and "member wins" in report mode.
                        if (openType.equals("audit")) {
                            showConfirmDialog(TYPE_PASS);
                        } else {
                            showConfirmDialog(TYPE_USER_WIN);
                        }
                        break;
                    case R.id.auditNo:
                        // In report mode, taking down a task that is already down, ended or frozen
                        // is refused with a toast, using the same service and reason rules as the
                        // labels set after fetching; all other cases open the reason dialog.
                        if (openType.equals("report")) {
                            if (taskData.getService() != null) {
                                if (taskData.getService().equals("2") && !taskData.getReason().isEmpty()) {
                                    Toast.makeText(this, "任务已经下架了！", Toast.LENGTH_SHORT).show();
                                } else if (taskData.getService().equals("0")) {
                                    if (taskData.getReason().isEmpty()) {
                                        Toast.makeText(this, "任务已经结束了！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(this, "任务已经冻结了！", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    showReasonDialog();
                                }
                            } else {
                                showReasonDialog();
                            }
                        } else {
                            showReasonDialog();
                        }
                        break;
                    case R.id.auditView:
                        if (taskData != null) {
                            // Opens the audit screen read-only ("only"), passing the task's lid
                            // under the "tid" key, with request code 0.
                            Intent intent = new Intent(this, TaskAuditActivity.class);
                            intent.putExtra("mode", "only");
                            intent.putExtra("tid", taskData.getLid());
                            startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(AdminViewActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.businessWin:
                        showConfirmDialog(TYPE_BUSINESS_WIN);
                        break;
                    case R.id.invalidReport:
                        showConfirmDialog(TYPE_INVALID);
                        break;
                }
            } else {
                Toast.makeText(this, "任务获取失败！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "没有管理权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overridden so every path that closes the screen, including the back button, reports the last
     * action. setResult must run before super.finish() for the caller to receive it.
     */
    @Override
    public void finish() {
        if (refresh != null) {
            switch (refresh) {
                // Review outcomes return RESULT_OK with no data. Takedown and report rulings
                // return an intent naming AdminReportActivity that carries the refresh code, so
                // the caller can tell which ruling was made. With refresh null no result is set,
                // and the caller gets the default RESULT_CANCELED.
                case "pass":
                case "fail":
                    setResult(RESULT_OK, null);
                    break;
                case "close":
                case "2":
                case "3":
                case "4":
                    Intent intent = new Intent(this, AdminReportActivity.class);
                    intent.putExtra("refresh", refresh);
                    setResult(RESULT_OK, intent);
                    break;
            }
        }
        super.finish();
    }
}
