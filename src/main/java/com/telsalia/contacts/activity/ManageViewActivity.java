/*
 * Shows a management screen for one reward task that arrives as a JSON extra. From here its owner
 * can add quota, reward or deposit, buy exposure, red packets or pinning, share the task, and open
 * the related screens. onCreate parses the task, fills the stats and fires a count request; the
 * string list it returns later supplies the report count, the packet tax rate and the share links.
 * Each paid action opens a dialog that is built on first use, posts a form through ApiUtils and,
 * on a "success" answer, updates the views and records the change on one shared result Intent
 * returned with RESULT_OK. A "login" answer routes the user to log in instead.
 */
package com.telsalia.contacts.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.browse.BrowseListActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Registered as the click listener for every action button and stat view, so onClick dispatches on
 * the view id rather than each view having its own listener.
 */
public class ManageViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Parsed once in onCreate from taskDataJson. When it is null, onCreate leaves the layout
     * unfilled and onClick answers every tap with an error toast, so the other methods can assume
     * it is set.
     */
    private TaskRewardData taskData;
    /**
     * Each dialog is created on its first show and reused afterwards. Typed text and the chosen
     * radio button therefore survive between openings, except where showAddDialog resets its own
     * fields.
     */
    private AlertDialog addDialog, browseDialog, topDialog, packageDialog;
    private AlertDialog shareDialog;
    /**
     * Kept so that each showAddDialog call can retarget the same inflated layout to another add
     * type instead of inflating a new one.
     */
    private View addDialogView;
    /**
     * positive is the browse dialog's confirm button. It is a field so the addBrowseAction
     * callbacks can disable it and change its label while a post is pending.
     */
    private TextView taskLog, taskTitle, taskText, taskNum, taskReward, positive;
    /**
     * Result handed back to the caller. Extras accumulate across actions (addNum, addDeposit,
     * addBrowse, addPacket, setTop), and each success calls setResult again with this same object,
     * so the final result carries every change made during the visit.
     */
    private Intent intent;
    /**
     * App-wide data taken from MyApplication. It may be null; the rule menu then only toasts, and
     * the browse and top dialogs fall back to their default diamond price.
     */
    private CommonData commonData;
    /**
     * String list from the count request, null until the reply arrives. Index 0 equal to "success"
     * marks it usable. Index 2 is the report count, 3 the WeChat share link, 4 the base of the QQ
     * title link, and 5 the red packet tax percent.
     */
    private List<String> count;


    // 支付方式，默认为金币
    private int browseCoinType = 1, topCoinType = 1;

    // 剩余名额
    private int surplusNum = 0, addedNum = 0;

    // 红包模式
    private String packetMode = "complete";

    // 任务 JSON
    private String taskDataJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or each lookup would
        // return null.
        setContentView(R.layout.activity_manage_view);
        Function.setStatusBarColor(this, "#fd9527");

        // 工具栏
        commonData = ((MyApplication) getApplication()).getCommonData();
        // The list order must match the switch indices 0 to 3 below, because the same index also
        // picks the web page title through menuTitles.get(which).
        final List<String> menuTitles = Arrays.asList("发布规则", "排序规则", "算力规则", "举报规则");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("管理中心");
        toolbar.setMenu(menuTitles);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int which) {
                // The field is read at click time, so commonData must be present when the menu
                // item is tapped, not merely when onCreate ran.
                if (commonData != null) {
                    String url;
                    switch (which) {
                        case 0:
                            url = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getRuleUrl().getRuleOrder();
                            break;
                        case 2:
                            url = commonData.getRuleUrl().getRuleCredit();
                            break;
                        // default is placed just before case 3 and falls into it, so any index
                        // other than 0, 1 or 2 opens the report rule page.
                        default:
                        case 3:
                            url = commonData.getRuleUrl().getRuleReport();
                            break;
                    }
                    Intent intent = new Intent(ManageViewActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", menuTitles.get(which));
                    // The rule paths are relative and get the site root prefixed here before
                    // WebBrowserActivity loads them.
                    intent.putExtra("url", "http://www.telsalia.com/" + url);
                    startActivity(intent);
                } else {
                    Toast.makeText(ManageViewActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // 获取控件
        RelativeLayout infoBox = (RelativeLayout) findViewById(R.id.infoBox);
        ImageView taskIcon = (ImageView) findViewById(R.id.taskIcon);
        TextView className = (TextView) findViewById(R.id.className), taskEdit = (TextView) findViewById(R.id.taskEdit),
                taskPass = (TextView) findViewById(R.id.taskPass), taskIng = (TextView) findViewById(R.id.taskIng),
                taskFailed = (TextView) findViewById(R.id.taskFailed), taskView = (TextView) findViewById(R.id.taskView);
        TextView taskTop = (TextView) findViewById(R.id.taskTop);
        TextView taskBrowse = (TextView) findViewById(R.id.taskBrowse);
        TextView taskPackage = (TextView) findViewById(R.id.taskPackage);
        TextView taskDeposit = (TextView) findViewById(R.id.taskDeposit);
        TextView taskShare = (TextView) findViewById(R.id.taskShare), taskOutput = (TextView) findViewById(R.id.taskOutput);
        TextView coinTrade = (TextView) findViewById(R.id.coinTrade);


        // These nine controls all route to this activity's onClick, which opens the matching
        // dialog or screen.
        infoBox.setOnClickListener(this);
        taskEdit.setOnClickListener(this);
        taskTop.setOnClickListener(this);
        taskPackage.setOnClickListener(this);
        taskBrowse.setOnClickListener(this);
        taskDeposit.setOnClickListener(this);
        taskShare.setOnClickListener(this);
        taskOutput.setOnClickListener(this);
        coinTrade.setOnClickListener(this);


        taskTitle = (TextView) findViewById(R.id.taskTitle);
        taskText = (TextView) findViewById(R.id.taskText);
        taskNum = (TextView) findViewById(R.id.taskNum);
        taskReward = (TextView) findViewById(R.id.taskReward);
        taskLog = (TextView) findViewById(R.id.taskLog);
        // The stat boxes, the record line, the quota line and the reward line are also tappable.
        // taskNum and taskReward open the add dialogs for quota and reward.
        taskIng.setOnClickListener(this);
        taskPass.setOnClickListener(this);
        taskFailed.setOnClickListener(this);
        taskNum.setOnClickListener(this);
        taskReward.setOnClickListener(this);
        taskLog.setOnClickListener(this);


        // 返回给任务列表的 intent
        intent = new Intent(this, ManageTaskActivity.class);

        taskDataJson = getIntent().getStringExtra("taskDataJson");
        // A missing or malformed extra leaves taskData null, and the whole filling block below is
        // skipped.
        taskData = JSON.parseObject(taskDataJson, TaskRewardData.class);
        if (taskData != null) {
            // 获取任务统计
            getCount();

            // Both values are numeric strings, and Integer.valueOf throws NumberFormatException if
            // either is not. Example: num "20" and pass "25" give -5, which is clamped to 0 just
            // below.
            surplusNum = Integer.valueOf(taskData.getNum()) - Integer.valueOf(taskData.getPass());
            int ingCount = 0, ingValue;
            if (surplusNum < 0) {
                surplusNum = 0;
            }
            // A negative in-progress count is shown as 0. Example: "-3" leaves ingCount at its
            // initial 0, while "4" is shown as 4.
            ingValue = Integer.valueOf(taskData.getIngCount());
            if (ingValue >= 0) {
                ingCount = ingValue;
            }

            // Absolute icon URLs are loaded as they are; relative ones get the site root prefixed.
            // The placeholder avatar shows while Picasso loads the image.
            if (taskData.getClassIcon().startsWith("http")) {
                Picasso.with(this).load(taskData.getClassIcon())
                        .placeholder(R.drawable.empty_avatar)
                        .into(taskIcon);
            } else {
                Picasso.with(this).load("http://www.telsalia.com/" + taskData.getClassIcon())
                        .placeholder(R.drawable.empty_avatar)
                        .into(taskIcon);
            }

            // Html.fromHtml renders the font colours and the <br> breaks, so each stat shows its
            // number above its label.
            className.setText(Html.fromHtml("<font color='#222222'>[" + taskData.getType() + "] </font>" + taskData.getClassName()));
            taskPass.setText(Html.fromHtml("<font color='#103d52'>" + taskData.getPass() + "</font><br><br>已经通过"));
            taskIng.setText(Html.fromHtml("<font color='#103d52'>" + ingCount + "</font><br><br>进行当中"));
            taskFailed.setText(Html.fromHtml("<font color='#103d52'>" + taskData.getFailed() + "</font><br><br>失败次数"));
            taskView.setText(Html.fromHtml("<font color='#103d52'>" + taskData.getView() + "</font><br><br>浏览次数"));

            taskTitle.setText(taskData.getTitle());
            taskText.setText(taskData.getText());
            // Shows the computed remaining quota, not the raw quota from taskData. addAction
            // rewrites this same text after a successful quota add.
            taskNum.setText(Html.fromHtml("剩余名额(<font color='#103d52'>" + surplusNum + "个</font>)"));
            taskReward.setText(Html.fromHtml("悬赏金额(<font color='#103d52'>" + taskData.getReward() + "元</font>)"));
        }

    }


    /** 请求任务统计数据 */
    private void getCount() {
        // Plain GET keyed by the task id; the reply is expected to be a JSON array of strings.
        Request request = new Request.Builder()
                .url("http://m.telsalia.com/plugin.php?id=yz_task:index&ac=count&mobile=2&tid=" + taskData.getTid())
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ManageViewActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // The list is stored for showPackageDialog and showShare. Here only the record
                // line is updated: the audit count comes from taskData and the report count from
                // index 2.
                count = JSON.parseArray(response, String.class);
                if (count.get(0).equals("success")) {
                    taskLog.setText("任务记录 [审核" + taskData.getAuditCount() + "] [举报" + count.get(2) + "]");
                }
            }
        });
    }



    /** 显示增加数量、赏金或保证金的对话框 */
    private void showAddDialog(final String addType, final String tid) {
        // The dialog and its view are built only once. Later calls reuse them and change only the
        // title, tips, input state and positive-button listener below.
        if (addDialog == null) {
            addDialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            Button negativeButton = (Button) addDialogView.findViewById(R.id.negativeButton);
            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // this button and a successful submit are the only ways out.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });

            addDialog = new AlertDialog.Builder(this)
                    .setView(addDialogView)
                    .setCancelable(false)
                    .create();
        }

        TextView dialogTitle = (TextView) addDialogView.findViewById(R.id.dialogTitle), dialogTips = (TextView) addDialogView.findViewById(R.id.dialogTips);
        final EditText addNum = (EditText) addDialogView.findViewById(R.id.num);
        // The view is shared by all three add types, and TYPE_DEPOSIT may have disabled the field
        // and filled it with text. Resetting here keeps that state from leaking into the next
        // type.
        addNum.setVisibility(View.VISIBLE);
        addNum.setText("");
        addNum.setEnabled(true);

        // An addType other than the three handled leaves the title and tips from the previous
        // opening.
        switch (addType) {
            case "TYPE_NUM": // 增加悬赏数量
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("增加数量");
                // A plain string compare: only the exact text "0" counts as having no deposit, and
                // otherwise the tips show both the unit reward and the deposit per unit.
                if (taskData.getDeposit().equals("0")) {
                    dialogTips.setText("悬赏单价：" + taskData.getMoney() + " 元");
                } else {
                    dialogTips.setText("悬赏单价：" + taskData.getMoney() + " 元 + 保证金：" + taskData.getDeposit() + " 元");
                }
                addNum.setHint("请输入增加悬赏数量(5个起)");
                break;
            case "TYPE_REWARD": // 增加悬赏金额
                // Reward amounts may be fractional, so decimal input is allowed here, while quota
                // and deposit accept whole digits only.
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialogTitle.setText("增加赏金");
                dialogTips.setText("剩余数量：" + surplusNum + " 个");
                addNum.setHint("请输入增加悬赏单价(0.2元/个起)");
                break;
            case "TYPE_DEPOSIT": // 添加保证金
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("保证金额");
                dialogTips.setText(Html.fromHtml("悬赏数量：" + taskData.getNum() + "个"));
                // A deposit above zero means it is already paid. The field then shows the paid
                // amount and is disabled, for example deposit "2" shows the paid-2-per-unit text,
                // and confirming only closes the dialog.
                if (Float.valueOf(taskData.getDeposit()) > 0) {
                    addNum.setText("已交纳保证金 " + taskData.getDeposit() + "元 / 个");
                    addNum.setEnabled(false);
                } else {
                    addNum.setHint("请输入任务投资金额");
                }
                break;
        }

        Button positiveButton = (Button) addDialogView.findViewById(R.id.positiveButton);
        // The listener is replaced on every call so that it captures the current addType and
        // addNum instead of those from the first opening.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNum.setError(null);
                // Only emptiness is checked here. The minimums shown in the hints, five units and
                // 0.2 per unit, are not enforced before the value is handed to addAction as typed.
                if (addNum.getText().toString().isEmpty()) {
                    addNum.setError("数据不能为空");
                    addNum.requestFocus();
                } else {
                    // For a paid deposit the field holds the paid-amount message and is not empty.
                    // This branch stops that text from being posted as a deposit amount.
                    if (addType.equals("TYPE_DEPOSIT") && Float.valueOf(taskData.getDeposit()) > 0) {
                        // 如果是投资金额，并且已交纳投资，直接关闭对话框
                        addDialog.dismiss();
                    } else {
                        addAction(tid, addNum.getText().toString(), addType);
                    }
                }
            }
        });

        addDialog.show();

    }


    private void addAction(final String tid, final String num, final String addType) {
        // No profile means the user is not logged in; the login check runs and no request is
        // built.
        final UserProfileData profileData = ((MyApplication) getApplication()).getUserProfile();
        if (profileData == null) {
            Function.loginVerify(this);
        } else {
            FormBody formBody;
            Request request = null;

            // Each type maps to its own ac value and field name, with a matching sub flag and the
            // profile's formhash. All three post to the same plugin with the task id in the query.
            switch (addType) {
                case "TYPE_NUM": // 增加悬赏数量
                    formBody = new FormBody.Builder()
                            .add("num", num)
                            .add("formhash", profileData.getVariables().getFormhash())
                            .add("subNum", "true")
                            .build();

                    request = new Request.Builder()
                            .url("http://m.telsalia.com/plugin.php?id=yz_task:manage&ac=addNum&mobile=2&tid=" + tid)
                            .post(formBody)
                            .build();

                    break;
                case "TYPE_REWARD": // 增加悬赏金额
                    formBody = new FormBody.Builder()
                            .add("reward", num)
                            .add("formhash", profileData.getVariables().getFormhash())
                            .add("subReward", "true")
                            .build();

                    request = new Request.Builder()
                            .url("http://m.telsalia.com/plugin.php?id=yz_task:manage&ac=addReward&mobile=2&tid=" + tid)
                            .post(formBody)
                            .build();

                    break;
                case "TYPE_DEPOSIT": // 添加保证金
                    formBody = new FormBody.Builder()
                            .add("deposit", num)
                            .add("formhash", profileData.getVariables().getFormhash())
                            .add("subDeposit", "true")
                            .build();

                    request = new Request.Builder()
                            .url("http://m.telsalia.com/plugin.php?id=yz_task:manage&ac=addDeposit&mobile=2&tid=" + tid)
                            .post(formBody)
                            .build();

                    break;
            }
            // request stays null only for an unknown type; onClick passes only the three handled
            // types.
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(ManageViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                    if (messageBean == null) return;
                    // A "login" answer sends the user to log in and skips the toast and every
                    // state change.
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(ManageViewActivity.this);
                    } else {
                        // Local state changes and the dialog closes only on "success". The toast
                        // below shows the server's message for any other answer too.
                        if (messageBean.getMessageval().equals("success")) {
                            switch (addType) {
                                case "TYPE_NUM": // 增加悬赏数量
                                    // Example: surplusNum 3 and input "10" give 13 remaining.
                                    // addedNum becomes 10, then 15 after a later add of 5, so the
                                    // addNum extra carries the running total rather than the
                                    // latest amount.
                                    surplusNum += Integer.valueOf(num);
                                    addedNum += Integer.valueOf(num);
                                    taskNum.setText(Html.fromHtml("剩余名额(<font color='#103d52'>" + surplusNum + "个</font>)"));
                                    intent.putExtra("addNum", String.valueOf(addedNum));
                                    setResult(RESULT_OK, intent);
                                    break;
                                case "TYPE_REWARD": // 增加悬赏金额
                                    // BigDecimal keeps decimal strings exact. Example: reward
                                    // "1.5" plus input "0.2" gives "1.7" with no binary rounding,
                                    // and toPlainString avoids exponent notation.
                                    taskData.setReward(new BigDecimal(taskData.getReward()).add(new BigDecimal(num)).toPlainString());
                                    taskReward.setText(Html.fromHtml("悬赏金额(<font color='#103d52'>" + taskData.getReward() + "元</font>)"));
                                    break;
                                case "TYPE_DEPOSIT": // 添加保证金
                                    // The deposit is replaced, not added to, so the next
                                    // TYPE_DEPOSIT dialog sees it as paid, and toAuditLogActivity
                                    // passes the new value.
                                    taskData.setDeposit(num);
                                    intent.putExtra("addDeposit", num);
                                    setResult(RESULT_OK, intent);
                                    break;
                            }
                            addDialog.dismiss();
                        }
                        // The server's message is centred on screen for both success and failure
                        // answers.
                        Toast toast = Toast.makeText(ManageViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }

    }



    /** 添加浏览对话框 */
    private void showAddBrowseDialog() {
        // Built once. The exposure count of 500 and the cash price of 10 are fixed, and
        // addBrowseAction sends the same 500.
        if (browseDialog == null) {
            int num = 500;
            int price = 10;
            int diamond = 5;

            View dialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            Button negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    browseDialog.dismiss();
                }
            });
            positive = (TextView) dialogView.findViewById(R.id.positiveButton);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBrowseAction();
                }
            });

            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle), dialogTips = (TextView) dialogView.findViewById(R.id.dialogTips);
            dialogTitle.setText("浏览曝光 [ 任务大厅增加20%曝光率 ]");
            if (commonData != null) {
                // Integer division. Example: getDiamondPer() 50 gives 50*10/100 = 5, and 35 gives
                // 350/100 = 3; without commonData the default 5 stays.
                diamond = commonData.getDiamondPer() * price / 100;
                dialogTips.setText("曝光数量：" + num + "次（增加曝光率，剩余不可退）" + "\n\n现金价格：" + price + "元" + "\n\n钻石价格：" + diamond + "万钻石");
            } else {
                // Same text as the branch above; only the diamond figure differs between the two
                // paths.
                dialogTips.setText("曝光数量：" + num + "次（增加曝光率，剩余不可退）" + "\n\n现金价格：" + price + "元" + "\n\n钻石价格：" + diamond + "万钻石");
            }


            LinearLayout payBox = (LinearLayout) dialogView.findViewById(R.id.payBox);
            // The payment chooser is shown only in this dialog and the top dialog. The add dialog,
            // which inflates its own copy of the same layout, leaves it as laid out.
            payBox.setVisibility(View.VISIBLE);

            // 选择支付方式
            RadioGroup payGroup = (RadioGroup) dialogView.findViewById(R.id.payGroup);
            // The group only reports changes, so browseCoinType stays at its last value, initially
            // 1, unless the user switches.
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.payCoin:
                            browseCoinType = 1;
                            break;
                        case R.id.payDiamond:
                            browseCoinType = 2;
                            break;
                    }
                }
            });


            browseDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        browseDialog.show();
    }


    /** 添加浏览请求 */
    private void addBrowseAction() {
        // Without a logged-in profile the login check runs and nothing is posted.
        UserProfileData profileData = ((MyApplication) getApplication()).getUserProfile();
        if (profileData != null) {
            Map<String, String> param = new HashMap<>();
            param.put("coinType", String.valueOf(browseCoinType));
            param.put("title", taskData.getTitle());
            param.put("text", taskData.getText());
            param.put("tid", taskData.getTid());
            // Fixed at 500 so the request matches the count shown in the dialog tips.
            param.put("num", "500");

            ApiUtils.post("http://m.telsalia.com/plugin.php?id=yz_api:browse&ac=post&mobile=2", param, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // Disabling the confirm button blocks repeat posts while one is pending. Both
                    // failure paths below restore its label and re-enable it.
                    positive.setText("发布中...");
                    positive.setEnabled(false);
                }

                @Override
                public void onFailure(int code) { // 请求失败
                    ApiError.showError(ManageViewActivity.this, code);
                    positive.setText("确 认");
                    positive.setEnabled(true);
                }

                @Override
                public void onSuccess(String body) { // 请求成功
                    MsgBean msgBean = JSON.parseObject(body, MsgBean.class);
                    // On "success" the dialog closes, addBrowse is recorded on the result Intent,
                    // and BrowseListActivity opens on top of this screen.
                    if (msgBean.getCode().equals("success")) {
                        // 发布成功
                        browseDialog.dismiss();
                        // 保存状态
                        intent.putExtra("addBrowse", "true");
                        setResult(RESULT_OK, intent);

                        // 跳转到我的浏览页面
                        Intent browseIntent = new Intent(ManageViewActivity.this, BrowseListActivity.class);
                        startActivity(browseIntent);
                    } else { // 发布失败
                        ApiError.showMsg(ManageViewActivity.this, msgBean.getCode(), msgBean.getMsg());
                        positive.setText("确 认");
                        positive.setEnabled(true);
                    }
                }
            });

        } else {
            Function.loginVerify(this);
        }

    }


    /** 显示悬赏红包对话框 */
    private void showPackageDialog() {
        // Built once, so the tax text and the count hint reflect count and surplusNum as they were
        // at first opening. A count reply that arrives later does not change them.
        if (packageDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_task_package, null);

            final EditText packageMoney = (EditText) dialogView.findViewById(R.id.packageMoney);
            final EditText packageNum = (EditText) dialogView.findViewById(R.id.packageNum);
            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
            TextView packageTax = (TextView) dialogView.findViewById(R.id.packageTax);

            dialogTitle.setText("悬赏红包 [ 任务大厅增加20%曝光率 ]");
            // Uses the server's tax percent from index 5 when the count reply has already arrived
            // and succeeded; otherwise it shows a fixed 5 percent.
            if (count != null && count.get(0).equals("success")) {
                packageTax.setText("红包金额的" + count.get(5) + "%，最低1元");
            } else {
                packageTax.setText("红包金额的5%，最低1元");
            }

            Button negativeButton, positiveButton;
            negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
            positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Errors are collected across both fields before acting. focusView ends on the
                    // last failing field, so a bad count takes focus ahead of a bad amount.
                    boolean cancel = false;
                    View focusView = null;

                    // 重置状态
                    packageMoney.setError(null);
                    packageNum.setError(null);

                    // 检查红包金额
                    if (TextUtils.isEmpty(packageMoney.getText().toString())) {
                        packageMoney.setError("红包金额不能为空");
                        cancel = true;
                        focusView = packageMoney;
                    } else {
                        // A value that does not parse leaves money at 0, which then fails the
                        // minimum. Example: "9" is rejected and "10" passes.
                        int money = 0;
                        try {
                            money = Integer.valueOf(packageMoney.getText().toString());
                        } catch (Exception e) {

                        }

                        if (money < 10) {
                            packageMoney.setError("红包金额最少10元");
                            cancel = true;
                            focusView = packageMoney;
                        }
                    }

                    if (TextUtils.isEmpty(packageNum.getText().toString())) {
                        packageNum.setError("红包数量不能为空");
                        cancel = true;
                        focusView = packageNum;
                    } else {
                        int num = 0;
                        try {
                            num = Integer.valueOf(packageNum.getText().toString());
                        } catch (Exception e) {
                            // A value that does not parse becomes Integer.MAX_VALUE, so it fails
                            // both caps below instead of slipping through.
                            num = Integer.MAX_VALUE;
                        }

                        // The cap is the smaller of surplusNum and 200, read at click time.
                        // Example: surplus 150 with 180 shows the 150 limit, and surplus 300 with
                        // 250 shows the 200 limit.
                        if (num > surplusNum || num > 200) {
                            if (surplusNum > 200) {
                                packageNum.setError("红包数量最多200个");
                            } else {
                                packageNum.setError("红包数量最多" + surplusNum + "个");
                            }
                            cancel = true;
                            focusView = packageNum;
                        }
                    }

                    if (cancel) {
                        focusView.requestFocus();
                    } else {
                        // Both values are sent as the raw typed strings, not the parsed numbers.
                        packetPostAction(packageMoney.getText().toString(), packageNum.getText().toString());
                    }
                }
            });


            // 选择红包模式
            RadioGroup packageMode = (RadioGroup) dialogView.findViewById(R.id.modeGroup);
            // Reports only changes, so packetMode keeps its default "complete" unless the user
            // picks the share mode.
            packageMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.completeMode:
                            packetMode = "complete";
                            break;
                        case R.id.shareMode:
                            packetMode = "share";
                            break;
                    }
                }
            });


            // 设置最大红包数量
            if (surplusNum > 200) {
                packageNum.setHint("最多200个红包");
            } else {
                packageNum.setHint("最多" + surplusNum + "个红包");
            }

            packageDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        packageDialog.show();
    }


    /** 添加红包请求 */
    private void packetPostAction(String money, String num) {
        final UserProfileData profileData = ((MyApplication) getApplication()).getUserProfile();
        // A profile with member uid "0" is treated the same as no profile, and the login check
        // runs instead of a post.
        if (profileData == null || profileData.getVariables().getMember_uid().equals("0")) {
            Function.loginVerify(this);
        } else {
            // The mode comes from packetMode at send time, and the task id and title identify the
            // task the packet belongs to.
            RequestBody requestBody = new FormBody.Builder()
                    .add("version", "1.6.8")
                    .add("money", money)
                    .add("num", num)
                    .add("mode", packetMode)
                    .add("taskId", taskData.getTid())
                    .add("taskTitle", taskData.getTitle())
                    .add("formhash", profileData.getVariables().getFormhash())
                    .add("subPost", "true")
                    .build();

            Request request = new Request.Builder()
                    .url("https://m.telsalia.com/plugin.php?id=yz_clock:packet&ac=post&mobile=2")
                    .post(requestBody)
                    .build();

            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(ManageViewActivity.this, "网络链接失败" + e.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                    if (messageBean != null) {
                        if (messageBean.getMessageval().equals("login")) {
                            Function.login(ManageViewActivity.this);
                        } else {
                            // The server's message is shown for any answer other than "login".
                            Toast toast = Toast.makeText(ManageViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // On "success" the dialog closes, addPacket is recorded on the result,
                            // and PacketActivity opens.
                            if (messageBean.getMessageval().equals("success")) {
                                packageDialog.dismiss();

                                // 保存状态
                                intent.putExtra("addPacket", "true");
                                setResult(RESULT_OK, intent);

                                // 跳转到红包列表
                                Intent packetIntent = new Intent(ManageViewActivity.this, PacketActivity.class);
                                startActivity(packetIntent);
                            }
                        }
                    }
                }
            });

        }
    }



    /** 显示买顶对话框 */
    private void showTopDialog() {
        // Built once with the same layout as the other dialogs. The cash price is fixed at 10 and
        // the diamond price is derived exactly as in the browse dialog.
        if (topDialog == null) {
            int price = 10;
            int diamond = 5;

            View dialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            Button negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
            Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTopAction();
                }
            });

            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle), dialogTips = (TextView) dialogView.findViewById(R.id.dialogTips);
            dialogTitle.setText("置顶推荐 [ 位置：赚钱大厅 ]");
            if (commonData != null) {
                diamond = commonData.getDiamondPer() * price / 100;
                dialogTips.setText("置顶时间：无时间概念，后来居上。" + "\n\n现金价格：" + price + "元（月费会员8折，年费会员5折）" + "\n\n钻石价格：" + diamond + "万钻石");
            } else {
                dialogTips.setText("置顶时间：无时间概念，后来居上。" + "\n\n现金价格：" + price + "元（月费会员8折，年费会员5折）" + "\n\n钻石价格：" + diamond + "万钻石");
            }


            LinearLayout payBox = (LinearLayout) dialogView.findViewById(R.id.payBox);
            payBox.setVisibility(View.VISIBLE);

            // 选择支付方式
            RadioGroup payGroup = (RadioGroup) dialogView.findViewById(R.id.payGroup);
            // The selection is stored in its own field, separate from browseCoinType, so the two
            // dialogs keep independent choices.
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.payCoin:
                            topCoinType = 1;
                            break;
                        case R.id.payDiamond:
                            topCoinType = 2;
                            break;
                    }
                }
            });


            topDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        topDialog.show();
    }


    private void toTopAction() {
        // Unlike the other actions, this one does not read the user profile first; a "login" reply
        // is handled in onSuccess instead.
        Map<String, String> param = new HashMap<>();
        param.put("version", "190");
        param.put("coinType", String.valueOf(topCoinType));
        ApiUtils.get("http://m.telsalia.com/plugin.php?id=yz_task:manage&ac=top&mobile=2&tid=" + taskData.getTid(), param, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String body) {
                MessageBean messageBean = JSON.parseObject(body, MessageBean.class);
                if (messageBean == null) return;
                if (messageBean.getMessageval().equals("login")) {
                    Function.login(ManageViewActivity.this);
                } else {
                    // Only "success" closes the dialog and sets setTop; the server's message is
                    // shown for any non-login answer.
                    if (messageBean.getMessageval().equals("success")) {
                        topDialog.dismiss();
                        // 保存状态
                        intent.putExtra("setTop", "true");
                        setResult(RESULT_OK, intent);
                    }
                    Toast.makeText(ManageViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /** 分享 */
    private void showShareDialog() {
        // Built once with five targets: the first posts the task to the task store through
        // PostFollowTask, and the other four hand it to ShareSDK.
        if (shareDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_share_platform, null);

            // 关闭对话框
            TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });

            TextView title = (TextView) dialogView.findViewById(R.id.title);
            TextView platformName1 = (TextView) dialogView.findViewById(R.id.platformName1);
            TextView platformName2 = (TextView) dialogView.findViewById(R.id.platformName2);
            TextView platformName3 = (TextView) dialogView.findViewById(R.id.platformName3);
            TextView platformName4 = (TextView) dialogView.findViewById(R.id.platformName4);
            TextView platformName5 = (TextView) dialogView.findViewById(R.id.platformName5);

            title.setText("推 送 到");
            platformName1.setText("任务商店");
            platformName2.setText("微信好友");
            platformName3.setText("QQ好友");
            platformName4.setText("微信朋友圈");
            platformName5.setText("QQ空间");

            ImageView platformIcon1 = (ImageView) dialogView.findViewById(R.id.platformIcon1);
            ImageView platformIcon2 = (ImageView) dialogView.findViewById(R.id.platformIcon2);
            ImageView platformIcon3 = (ImageView) dialogView.findViewById(R.id.platformIcon3);
            ImageView platformIcon4 = (ImageView) dialogView.findViewById(R.id.platformIcon4);
            ImageView platformIcon5 = (ImageView) dialogView.findViewById(R.id.platformIcon5);

            platformIcon1.setImageResource(R.drawable.my_shop_red);
            platformIcon2.setImageResource(R.drawable.ssdk_oks_classic_wechat);
            platformIcon3.setImageResource(R.drawable.ssdk_oks_classic_qq);
            platformIcon4.setImageResource(R.drawable.ssdk_oks_classic_wechatmoments);
            platformIcon5.setImageResource(R.drawable.ssdk_oks_classic_qzone);

            LinearLayout platform1 = (LinearLayout) dialogView.findViewById(R.id.platform1);
            LinearLayout platform2 = (LinearLayout) dialogView.findViewById(R.id.platform2);
            LinearLayout platform3 = (LinearLayout) dialogView.findViewById(R.id.platform3);
            LinearLayout platform4 = (LinearLayout) dialogView.findViewById(R.id.platform4);
            LinearLayout platform5 = (LinearLayout) dialogView.findViewById(R.id.platform5);

            // Targets three to five are made visible here; the first two keep the visibility set
            // in the layout.
            platform3.setVisibility(View.VISIBLE);
            platform4.setVisibility(View.VISIBLE);
            platform5.setVisibility(View.VISIBLE);

            platform1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostFollowTask();
                }
            });
            platform2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ShareSDK.getPlatform takes the platform name constant, and showShare
                    // switches on that same name to choose the share fields.
                    showShare(ShareSDK.getPlatform(Wechat.NAME));
                }
            });
            platform3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QQ.NAME));
                }
            });
            platform4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });
            platform5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });

            TextView refreshView = (TextView) dialogView.findViewById(R.id.taskRefresh);


            shareDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        shareDialog.show();
        // Called after show on every opening, so the full-width sizing is applied each time the
        // dialog appears.
        Function.dialogFullWidth(this, shareDialog);
    }


    /**
     * Packs a summary of the task into a JSON string that becomes the body of a new thread.
     * Nothing happens when taskData is null or the user is not logged in.
     */
    private void PostFollowTask() {
        if (taskData != null) {
            Map<String, String> taskInfo = new HashMap<>();
            taskInfo.put("tid", taskData.getTid());
            taskInfo.put("reward", taskData.getReward());
            taskInfo.put("type", taskData.getType());
            taskInfo.put("classId", taskData.getClassId());
            taskInfo.put("className", taskData.getClassName());
            taskInfo.put("classIcon", taskData.getClassIcon());
            taskInfo.put("viper", taskData.getViper());

            String message = JSON.toJSONString(taskInfo);

            final UserProfileData profileData = ((MyApplication) getApplication()).getUserProfile();
            // Requires a profile whose member uid is not "0"; otherwise the method returns without
            // any request or message.
            if (profileData != null && !profileData.getVariables().getMember_uid().equals("0")) {
                RequestBody requestBody = new FormBody.Builder()
                        .add("op", "newthread")
                        .add("subject", taskData.getTitle())
                        .add("message", message)
                        .add("syncbbs", "1")
                        .add("fid", "43")
                        .add("adddynamic", "1")
                        .add("addfeed", "1")
                        .add("topicsubmit", "true")
                        .add("formhash", profileData.getVariables().getFormhash())
                        .build();

                Request request = new Request.Builder()
                        .url("https://m.telsalia.com/api/mobile/index.php?version=5&module=followaction")
                        .post(requestBody)
                        .build();

                ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(ManageViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String response) throws IOException {
                        UserProfileData userProfileData = JSON.parseObject(response, UserProfileData.class);
                        // The reply is parsed as a profile wrapper, and its message value marks
                        // the result. On success the text is replaced with a success message and
                        // the dialog closes.
                        if (userProfileData.getMessage().getMessageval().equals("post_newthread_succeed")) {
                            userProfileData.getMessage().setMessagestr("推送成功！");
                            shareDialog.dismiss();
                        }

                        // The message, replaced or as sent by the server, is centred on screen
                        // either way.
                        Toast toast = Toast.makeText(ManageViewActivity.this, userProfileData.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });

            }
        }
    }


    private void showShare(Platform platform) {
        // The title and text are built from the task's reward and id, and the text also names the
        // app from its string resource.
        String shareTitle = taskData.getReward() + "元悬赏任务，赏金立即可提现！";
        String shareText = "下载" + getResources().getString(R.string.app_name) + "APP，搜索任务ID：" + taskData.getTid() + "。完成任务即可获得！";
        String shareImageUrl = "http://www.telsalia.com/source/plugin/yz_base/images/ic_launcher.png";
        String wxTitleUrl, shareUrl;
        String qqShareTitleUrl;

        // When the count reply succeeded, its links are used: index 3 as the web link and index 4
        // plus the task id as the QQ title link. Otherwise both fall back to the download page.
        if (count != null && count.get(0).equals("success")) {
            shareUrl = count.get(3);
            qqShareTitleUrl = count.get(4) + "&taskid=" + taskData.getTid();
        } else {
            qqShareTitleUrl = "http://m.telsalia.com/plugin.php?id=yz_base:download&taskid=" + taskData.getTid();
            shareUrl = "http://m.telsalia.com/plugin.php?id=yz_base:download";
        }
        wxTitleUrl = shareUrl;


        // 判断提交到哪个平台
        Platform.ShareParams sp = new Platform.ShareParams();
        // The switch uses ShareSDK's platform name strings. WeChat friends and Moments share the
        // same webpage parameters, and QZone adds the site name and link on top of what QQ gets.
        switch (platform.getName()) {
            case "Wechat": // 微信好友
            case "WechatMoments": // 微信朋友圈
                Log.d("tag", "showShare: Wechat");
                // 以网页形式分享
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(shareTitle);

                sp.setText(shareText);
                sp.setImageUrl(shareImageUrl);
                sp.setUrl(wxTitleUrl);

                break;
            case "QQ":// qq好友
                sp.setTitle(shareTitle);
                sp.setTitleUrl(qqShareTitleUrl); // 标题的超链接
                sp.setText(shareText);
                sp.setImageUrl(shareImageUrl);
                break;
            case "QZone": // qq 空间
                sp.setTitle(shareTitle);
                sp.setTitleUrl(qqShareTitleUrl); // 标题的超链接
                sp.setText(shareText);
                sp.setImageUrl(shareImageUrl);
                sp.setSite(getResources().getString(R.string.app_name));
                sp.setSiteUrl(qqShareTitleUrl);
                break;

        }

        // The listener is set on the platform just before sharing. Only a completed share triggers
        // the free refresh; a cancel closes the dialog, and an error leaves it open for another
        // try.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("tag", "onComplete: weChat share success");
                Toast.makeText(ManageViewActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();

                // Each completed share sends a free refresh request for this task.
                freeRefreshAction(taskData.getTid());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("tag", "onComplete: weChat share error" + throwable.toString());
                Toast.makeText(ManageViewActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("tag", "onComplete: weChat share cancel");
                Toast.makeText(ManageViewActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
        });

        platform.share(sp);
    }


    /** 免费分享刷新 */
    public void freeRefreshAction(String tid) {
        // m is set to "free" and the task id identifies which task to refresh.
        Map<String, String> param = new HashMap<>();
        param.put("m", "free");
        param.put("tid", tid);

        ApiUtils.post("http://m.telsalia.com/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", param, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // This toast is shown before the request is sent, and the server's own message
                // follows in onSuccess.
                Toast.makeText(ManageViewActivity.this, "分享完成！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code) { // 请求失败
                ApiError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String body) { // 请求成功
                MsgBean msgBean = JSON.parseObject(body, MsgBean.class);
                // A body that parses to null shows nothing, and any parsed reply has its message
                // shown centred.
                if (msgBean != null) {
                    Toast toast = Toast.makeText(ManageViewActivity.this, msgBean.getMsg(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        // Every action here needs taskData, so a failed parse turns every tap into a single error
        // toast.
        if (taskData != null) {
            switch (v.getId()) {
                case R.id.infoBox: { // 打开任务详情
                    Intent intent = new Intent(this, TaskViewActivity.class);
                    // The info screen receives the original JSON, so edits applied in
                    // onActivityResult are not reflected there.
                    intent.putExtra("taskJson", taskDataJson);
                    startActivity(intent);
                    break;
                }
                case R.id.taskEdit: { // 打开任务编辑页面
                    Intent intent = new Intent(this, EditTaskBaseActivity.class);
                    intent.putExtra("taskDataJson", taskDataJson);
                    // Request code 0 is what onActivityResult checks to pick up the edited title
                    // and text.
                    startActivityForResult(intent, 0);
                    break;
                }
                case R.id.taskPass: // 已经通过
                    toAuditLogActivity("pass");
                    break;
                case R.id.taskIng: // 进行当中
                // Both the in-progress count and the record line open the in-progress page.
                case R.id.taskLog: // 任务记录
                    toAuditLogActivity("ing");
                    break;
                case R.id.taskFailed: // 失败次数
                    toAuditLogActivity("fail");
                    break;
                case R.id.taskNum: // 增加悬赏数量
                    showAddDialog("TYPE_NUM", taskData.getTid());
                    break;
                case R.id.taskReward: // 增加悬赏金额
                    showAddDialog("TYPE_REWARD", taskData.getTid());
                    break;
                case R.id.taskDeposit: // 添加保证金
                    showAddDialog("TYPE_DEPOSIT", taskData.getTid());
                    break;
                case R.id.taskBrowse: // 添加浏览
                    showAddBrowseDialog();
                    break;
                case R.id.taskPackage: // 显示添加红包对话框
                    showPackageDialog();
                    break;
                case R.id.taskTop: // 置顶推荐
                    showTopDialog();
                    break;
                case R.id.taskShare: // 显示分享对话框
                    showShareDialog();
                    break;
                case R.id.taskOutput: { // 复制数据链接
                    ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The export link is copied to the clipboard and then also opened in a browser
                    // through ACTION_VIEW.
                    ClipData cd = ClipData.newPlainText("tag", "http://www.telsalia.com/plugin.php?id=yz_task:manage&ac=export&tid=" + taskData.getTid());
                    cmb.setPrimaryClip(cd);
                    Toast.makeText(ManageViewActivity.this, "数据链接已复制到粘贴板！", Toast.LENGTH_SHORT).show();

                    // 然后使用浏览器打开链接
                    Uri uri = Uri.parse("http://www.telsalia.com/plugin.php?id=yz_task:manage&ac=export&tid=" + taskData.getTid());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                }
                case R.id.coinTrade: // 买赚币
                    startActivity(new Intent(this, CoinActivity.class));
                    break;

            }
        } else {
            Toast.makeText(this, "任务信息获取失败！", Toast.LENGTH_SHORT).show();
        }
    }



    private void toAuditLogActivity(String page) {
        // Passes the current deposit, which addAction replaces after a successful deposit payment,
        // together with the page key that selects which list is shown.
        Intent intent = new Intent(this, TaskAuditLogActivity.class);
        intent.putExtra("tid", taskData.getTid());
        intent.putExtra("deposit", taskData.getDeposit());
        intent.putExtra("page", page);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results from the edit screen, request code 0, are handled. Just the displayed title
        // and text change; taskData and taskDataJson keep their original values.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                String title = data.getStringExtra("title");
                String text = data.getStringExtra("text");
                if (title != null) {
                    taskTitle.setText(title);
                }
                if (text != null) {
                    taskText.setText(text);
                }
            }
        }
    }
}
