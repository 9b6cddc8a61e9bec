/*
 * Shows a paged list of credit log entries fetched by form POST, where the "mode" intent extra
 * picks the toolbar title, the endpoint and the form fields. Pull-to-refresh resets page to 1 and
 * load-more increments it; getData sends the request and hands the parsed list to setAdapter,
 * which either replaces or appends. A failed or empty later page rolls page back. A user whose
 * profile group id is "1" can tap a row to open a confirm dialog or a task dialog. When opened
 * with uid and oid extras, pass and fail buttons send a withdrawal audit and return a result to
 * the caller.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.CreditAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CreditData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 收支明细
 */
public class CreditActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView creditList;
    private SwipeRefreshView swipeRefresh;
    private CreditAdapter creditAdapter;
    /**
     * Rows currently shown. On page 1 it is the response list itself, later pages are appended to
     * it, and realPosition indexes into it.
     */
    private List<CreditData.LogBean> logData;

    /**
     * mode is required. uid is optional and is only read from the intent when mode is present; it
     * names the user whose records are listed.
     */
    private String mode, uid;
    /**
     * 1-based page number sent as a query parameter. It is raised before a load-more request and
     * lowered again when that request fails or returns nothing, so it ends on the last page that
     * actually loaded.
     */
    private int page = 1;   // 加载页码

    /**
     * Both dialogs and their views are built once and reused, so text and button listeners are
     * reset on every show.
     */
    private AlertDialog confirmDialog;  // 确认操作弹框
    private AlertDialog moreDialog;
    private View confirmView;   // 确认操作视图
    private View moreView;
    /**
     * Index of the last tapped row. The dialog buttons read it later, so it is set before either
     * dialog is shown.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        Function.setStatusBarColor(this, "#000000");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        // Without a mode the activity shows a toast and returns before the list and refresh views
        // are wired, so no request is sent.
        this.mode = getIntent().getStringExtra("mode");
        if (this.mode != null) {
            this.uid = getIntent().getStringExtra("uid");
            // Only the default branch, which covers any mode other than the four named ones, can
            // add the menu and the audit box.
            switch (mode) {
                case "recharge":
                    toolbar.setTitle("充值记录");
                    break;
                case "reward":
                    toolbar.setTitle("推广提成");
                    break;
                case "diamond":
                    toolbar.setTitle("挖矿记录");
                    break;
                case "task":
                    toolbar.setTitle("任务记录");
                    break;
                default:
                    toolbar.setTitle("收支明细");
                    // The menu appears only when a uid was passed. Each entry opens a screen for
                    // that same uid.
                    if (this.uid != null) {
                        List<String> moreMenu = Arrays.asList("充值记录", "提现记录", "任务记录", "挖矿记录", "推广记录");
                        // Menu positions 0 to 4 match the switch below; for example, position 2
                        // ("任务记录") reopens this screen with mode "task". Position 4, or any other
                        // index, falls to default and opens UserFromActivity.
                        toolbar.setMenu(moreMenu, 0, 0);

                        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                            @Override
                            public void menuItemClick(int position) {
                                Log.d("tag", "menuItemClick: " + position);
                                switch (position) {
                                    case 0:
                                        Intent intent1 = new Intent(CreditActivity.this, CreditActivity.class);
                                        intent1.putExtra("mode", "recharge");
                                        intent1.putExtra("uid", uid);
                                        startActivity(intent1);
                                        break;
                                    case 1:
                                        // Position 1 opens BankActivity with mode "order" rather
                                        // than this screen.
                                        Intent intent = new Intent(CreditActivity.this, BankActivity.class);
                                        intent.putExtra("mode", "order");
                                        intent.putExtra("uid", uid);
                                        startActivity(intent);
                                        break;
                                    case 2:
                                        Intent intent2 = new Intent(CreditActivity.this, CreditActivity.class);
                                        intent2.putExtra("mode", "task");
                                        intent2.putExtra("uid", uid);
                                        startActivity(intent2);
                                        break;
                                    case 3:
                                        Intent intent3 = new Intent(CreditActivity.this, CreditActivity.class);
                                        intent3.putExtra("mode", "diamond");
                                        intent3.putExtra("uid", uid);
                                        startActivity(intent3);
                                        break;
                                    default:
                                        Intent intent4 = new Intent(CreditActivity.this, UserFromActivity.class);
                                        intent4.putExtra("uid", uid);
                                        startActivity(intent4);
                                }
                            }
                        });

                        // An oid extra means a withdrawal order is being audited. The title then
                        // shows the uid, and the pass and fail buttons are routed to onClick.
                        String oid = getIntent().getStringExtra("oid");
                        if (oid != null) {
                            toolbar.setTitle("收支明细(" + uid + ")");
                            LinearLayout auditBox = findViewById(R.id.auditBox);
                            auditBox.setVisibility(View.VISIBLE);
                            TextView pass = findViewById(R.id.pass);
                            TextView fail = findViewById(R.id.fail);
                            pass.setOnClickListener(this);
                            fail.setOnClickListener(this);
                        }
                    }
                    break;
            }
        } else {
            Toast.makeText(this, "参数错误！", Toast.LENGTH_SHORT).show();
            return;
        }

        creditList = findViewById(R.id.creditList);
        // Rows react only when a profile exists with group id "1". In recharge mode only rows with
        // status "1" open the confirm dialog; in other modes only rows titled "悬赏任务" open the task
        // dialog.
        creditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                if (mode != null) {
                    MyApplication application = (MyApplication) getApplication();
                    UserProfileData profile = application.getUserProfile();
                    if (profile != null && profile.getVariables().getGroupid().equals("1")) {
                        if (mode.equals("recharge")) {
                            if (logData.get(realPosition).getStatus().equals("1")) {
                                showConfirmDialog("recharge");
                            }
                        } else {
                            if (logData.get(realPosition).getTitle().equals("悬赏任务")) {
                                showMoreDialog();
                            }
                        }
                    }
                }
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again from page 1 makes setAdapter replace the rows instead of
                // appending them.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; onError or an empty result in setAdapter
                // lowers it again.
                page++;
                getData();
            }
        });

        // First load, with page still 1.
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Builds one POST per mode, always with the page in the query. For example, mode
        // "diamond", uid "42" and page 3 go to the credit endpoint with page=3 and the fields
        // uid=42 and credit=diamond.
        Request request = null;
        switch (mode) {
            case "recharge":
                FormBody body1;
                // mode=gm is always sent; uid is added only when present.
                if (uid != null) {
                    body1 = new FormBody.Builder()
                            .add("mode", "gm")
                            .add("uid", uid)
                            .build();
                } else {
                    body1 = new FormBody.Builder()
                            .add("mode", "gm")
                            .build();
                }
                request = new Request.Builder()
                        .url("http://m.app.example/plugin.php?id=yz_bank:index&ac=czLog&mobile=2&page=" + page)
                        .post(body1)
                        .build();
                break;
            case "reward":
                FormBody body2;
                body2 = new FormBody.Builder()
                        .add("credit", "reward")
                        .build();
                request = new Request.Builder()
                        .url("http://m.app.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2&page=" + page)
                        .post(body2)
                        .build();
                break;
            // Task records send the uid as tradeUid.
            case "task":
                FormBody body3;
                body3 = new FormBody.Builder()
                        .add("tradeUid", uid)
                        .build();
                request = new Request.Builder()
                        .url("http://m.app.example/plugin.php?id=yz_user:trade&ac=task&mobile=2&page=" + page)
                        .post(body3)
                        .build();
                break;
            // Default covers "diamond" and any unnamed mode. With a uid, the credit field is added
            // only for diamond; without a uid the request asks for credit=log.
            default:
                FormBody body4;
                if (uid != null) {
                    if (mode.equals("diamond")) {
                        body4 = new FormBody.Builder()
                                .add("uid", uid)
                                .add("credit", "diamond")
                                .build();
                    } else {
                        body4 = new FormBody.Builder()
                                .add("uid", uid)
                                .build();
                    }
                    request = new Request.Builder()
                            .url("http://m.app.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2&page=" + page)
                            .post(body4)
                            .build();
                } else {
                    body4 = new FormBody.Builder()
                            .add("credit", "log")
                            .build();
                    request = new Request.Builder()
                            .url("http://m.app.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2&page=" + page)
                            .post(body4)
                            .build();
                }
                break;
        }
        // Every parsed response goes through setAdapter. Errors only undo the paging state and
        // stop the spinners.
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // With no adapter yet, an empty adapter is created. On page 1 the refresh spinner
                // stops. Otherwise the load-more increment is undone and loading stops.
                if (creditAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(CreditActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                CreditData data = JSON.parseObject(result, CreditData.class);
                if (data != null) {
                    // A uid of "0" in the response is treated as logged out: a toast is shown and
                    // the list is given null.
                    if (data.getUid().equals("0")) {
                        Toast toast = Toast.makeText(CreditActivity.this, "当前处于未登录状态！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        setAdapter(null);
                    } else {
                        setAdapter(data.getLog());
                    }
                } else {
                    setAdapter(null);
                }
            }
        });
    }

    /**
     * There are three paths. The first response creates the adapter, a later page 1 replaces the
     * rows, and page 2 or more appends them. For example, page 2 with 10 rows grows logData by 10;
     * an empty page 3 sets page back to 2 and ends loading.
     */
    private void setAdapter(List<CreditData.LogBean> data) {
        if (creditAdapter == null) {
            logData = data;
            creditAdapter = new CreditAdapter(CreditActivity.this, data);
            creditList.setAdapter(creditAdapter);

            // An empty first response passes true to setLoadEnd so load-more does not fire.
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                logData = data;
                creditAdapter.updateAdapter(data);
                // A refresh that returns rows re-enables load-more; an empty one keeps it ended.
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (data != null && data.size() > 0) {
                    // logData is the list the adapter last received, so appending to it and
                    // passing it back updates the same list.
                    logData.addAll(data);
                    creditAdapter.updateAdapter(logData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Undoing the increment makes the next load-more ask for the same page again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * 确认弹框
     */
    private void showConfirmDialog(final String result) {
        // Built once. The negative button only dismisses, and setCancelable(false) leaves the
        // buttons as the only way to close it.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negative = confirmView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(this).setView(confirmView).setCancelable(false).create();
        }
        // The text is reset on each show because one dialog serves pass, fail and recharge.
        TextView textView = confirmView.findViewById(R.id.text);
        if (result.equals("pass")) {
            textView.setText("确认审核通过？");
        } else if (result.equals("fail")) {
            textView.setText("确认审核失败？");
        } else if (result.equals("recharge")) {
            textView.setText("确认人工补单？");
        }
        TextView positive = confirmView.findViewById(R.id.positive);
        // The listener is replaced on each show so it uses the current result. It does not dismiss
        // by itself: a recharge success dismisses the dialog, and an audit success finishes the
        // activity.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (result.equals("recharge")) {
                    adminRecharge();
                } else {
                    auditExtractAction(result); // 审核提现申请
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * 审核提现申请
     * 参数：m  通过 pass，失败 fail
     */
    private void auditExtractAction(final String action) {
        // The oid is read again from the intent because it is not kept in a field.
        String oid = getIntent().getStringExtra("oid");
        if (oid != null) {
            // Field m carries "pass" or "fail".
            FormBody body = new FormBody.Builder().add("m", action).build();
            Request request = new Request.Builder()
                    .url("https://m.app.example/plugin.php?id=yz_bank:index&ac=audit&mobile=2&oid=" + oid)
                    .post(body)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(CreditActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String result) throws IOException {
                    MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                    // On success, the result intent carries status "4" for pass, or status "0"
                    // with reason "forbidden" for fail, and is returned with RESULT_OK. Any other
                    // messageval shows the server's messagestr and keeps the screen open.
                    if (messageBean.getMessageval().equals("success")) {
                        Intent intent = new Intent(CreditActivity.this, BankActivity.class);
                        if (action.equals("pass")) {    // 审核通过
                            intent.putExtra("status", "4");
                        } else if (action.equals("fail")) { // 审核失败
                            intent.putExtra("status", "0");
                            intent.putExtra("reason", "forbidden");
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast toast = Toast.makeText(CreditActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "提现订单ID为空！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 人工补单
     */
    private void adminRecharge() {
        // The order id comes from the other field of the row tapped before the dialog opened.
        String orderID = logData.get(realPosition).getOther();
        FormBody body = new FormBody.Builder()
                .add("orderID", orderID)
                .build();
        Request request = new Request.Builder()
                .url("http://m.app.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2")
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(CreditActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                if (messageBean != null) {
                    // A success dismisses the confirm dialog and calls getData with page as it
                    // stands. The server message is shown for every parsed response, success or
                    // not.
                    if (messageBean.getMessageval().equals("success")) {
                        confirmDialog.dismiss();
                        getData();
                    }
                    Toast toast = Toast.makeText(CreditActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    private void showMoreDialog() {
        // Built once. The user and report rows are hidden and the negative button is shown.
        if (moreDialog == null) {
            moreView = View.inflate(CreditActivity.this, R.layout.dialog_chat_more, null);
            LinearLayout toUser = moreView.findViewById(R.id.toUser);
            LinearLayout toReport = moreView.findViewById(R.id.toReport);

            toUser.setVisibility(View.GONE);
            toReport.setVisibility(View.GONE);
            TextView negativeButton = moreView.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moreDialog.dismiss();
                }
            });
            moreDialog = new AlertDialog.Builder(CreditActivity.this).setView(moreView).create();
        }
        // Pre-fills the task id by splitting the row text on ':' and then on "审核", keeping the
        // part before it; for example, "任务:123审核通过" gives "123". If either split yields one piece
        // the field is left unchanged, so text from an earlier row can remain in the reused
        // dialog.
        final EditText taskID = moreView.findViewById(R.id.taskID);
        if (logData.get(realPosition).getText() != null && !logData.get(realPosition).getText().isEmpty()) {
            String[] oriText = logData.get(realPosition).getText().split(":");
            if (oriText.length > 1) {
                String[] justID = oriText[1].split("审核");
                if (justID.length > 1) {
                    taskID.setText(justID[0]);
                }
            }
        }
        TextView btnTask = moreView.findViewById(R.id.btnTask);
        // Reset on each show. It sends the field's current text, which the user may have edited,
        // and then closes the dialog.
        btnTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditActivity.this, TaskCloseActivity.class);
                intent.putExtra("taskID", taskID.getText().toString());
                startActivity(intent);
                moreDialog.dismiss();
            }
        });
        moreDialog.show();
    }

    @Override
    public void onClick(View view) {
        // These ids are the audit box buttons, which get this listener only when an oid extra is
        // present.
        switch (view.getId()) {
            case R.id.pass:
                showConfirmDialog("pass");
                break;
            case R.id.fail:
                showConfirmDialog("fail");
                break;
        }
    }
}
