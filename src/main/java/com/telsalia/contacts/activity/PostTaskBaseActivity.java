/*
 * First step of posting a reward task: it collects the task class, title, text, repeat flag,
 * submit and audit hour limits, unit reward, count and deposit, then validates them and hands them
 * on as JSON to PostTaskStepActivity. A saved draft is restored from SharedPreferences when the
 * screen opens, and a class chosen in TaskSearchActivity comes back through onActivityResult. The
 * chosen class changes the minimums, the hints and the total shown. The fields taskTypeNumber,
 * submitLimit, auditLimit, isRepeat, classBaseData and taskBaseData are shared by the watchers,
 * the hour dialog and the validation. onCreate must bind the views and create searchIntent before
 * the draft is restored, and the watchers are attached first so that the restored values update
 * the total.
 */
package com.telsalia.contacts.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.view.CommonToolbar;

import java.util.Arrays;
import java.util.List;

/**
 * A single onClick dispatches by view id for the class box, clear button, limit labels, next
 * button and task text field.
 */
public class PostTaskBaseActivity extends AppCompatActivity implements View.OnClickListener {
    private CommonToolbar toolbar;
    /**
     * The task type name from the launching intent's "taskType" extra. It decides whether the
     * deposit box is shown and which type number is used.
     */
    private String taskType;
    private ScrollView mScrollView;

    private TextView clearCache, className, taskSubmitLimit, taskAuditLimit, taskAuditAuto, moneyTotal, moneyTax;
    private EditText taskTitle, taskText, taskReward, taskDeposit, taskNum;
    private RadioButton repeatYes, repeatNo;

    /**
     * A type number from "0" to "8" from getTaskTypeNumber, kept as a string and compared through
     * Integer.valueOf. It picks the default hours and what the first dialog option means.
     */
    private String taskTypeNumber = "0";
    /**
     * "1" when repeat is allowed and "0" when it is not, written as is into the draft.
     */
    private String isRepeat = "0";
    /**
     * Hour limits kept as strings. onCreate overwrites these defaults by type number, and the
     * number dialog overwrites them again.
     */
    private String submitLimit = "1";
    private String auditLimit = "3";

    /**
     * Created once in onCreate and reused for every class pick. It may carry the draft's class
     * name as the "className" extra.
     */
    private Intent searchIntent;
    /**
     * The draft, parsed from preferences or created in attemptNext. When it exists, it is reused
     * so its other fields survive a resubmit.
     */
    private TaskRewardData taskBaseData;
    /**
     * The class picked in the search screen, and null until one is returned. While it is null, the
     * built-in minimums apply (10 places, 0.2 per place) and the deposit stays out of the total.
     */
    private TaskRewardData classBaseData;
    /**
     * Assigned only in initTaskBaseInfo. attemptNext writes the draft through it.
     */
    private SharedPreferences sp;
    /**
     * Built on first use and then reused for both submit and audit choices, so its radio group
     * carries state between openings.
     */
    private AlertDialog numberDialog;
    private View numberDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_base);
        Function.setStatusBarColor(this, "#fd9527");
        // commonData may be null. The menu handler checks this before reading the rule URLs.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        // The list order matches the switch positions. 0 is the post rule, 1 is ordering, 2 is the
        // credit rule, and any other position falls to the report rule.
        final List<String> menuTitles = Arrays.asList("发布规则", "排序规则", "算力规则", "举报规则");
        toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("发布悬赏");
        toolbar.setMenu(menuTitles);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                if (commonData != null) {
                    String link;
                    switch (position) {
                        case 0:
                            link = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            link = commonData.getRuleUrl().getRuleOrder();
                            break;
                        case 2:
                            link = commonData.getRuleUrl().getRuleCredit();
                            break;
                        default:
                            link = commonData.getRuleUrl().getRuleReport();
                    }
                    Intent intent = new Intent(PostTaskBaseActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", menuTitles.get(position));
                    // The rule link is treated as a path relative to the fixed host, and the
                    // browser gets the matching menu title.
                    intent.putExtra("url", "http://www.taskapp.example/" + link);
                    startActivity(intent);
                } else {
                    Toast.makeText(PostTaskBaseActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        taskType = this.getIntent().getStringExtra("taskType");
        // Without a type, no views are bound and the next button gets no listener. Only the toast
        // is shown.
        if (taskType != null) {
            searchIntent = new Intent(this, TaskSearchActivity.class);
            mScrollView = (ScrollView) findViewById(R.id.mScrollView);
            clearCache = (TextView) findViewById(R.id.clearCache);
            className = (TextView) findViewById(R.id.className);
            taskTitle = (EditText) findViewById(R.id.taskTitle);
            taskText = (EditText) findViewById(R.id.taskText);
            repeatYes = (RadioButton) findViewById(R.id.repeatYes);
            repeatNo = (RadioButton) findViewById(R.id.repeatNo);
            LinearLayout classNameBox = (LinearLayout) findViewById(R.id.classNameBox);
            classNameBox.setOnClickListener(this);
            RadioGroup repeatGroup = (RadioGroup) findViewById(R.id.repeatGroup);
            repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.repeatYes:
                        isRepeat = "1";
                        break;
                    case R.id.repeatNo:
                        isRepeat = "0";
                        break;
                }
                }
            });

            taskSubmitLimit = (TextView) findViewById(R.id.taskSubmitLimit);
            taskAuditLimit = (TextView) findViewById(R.id.taskAuditLimit);
            taskAuditAuto = (TextView) findViewById(R.id.taskAuditAuto);

            taskReward = (EditText) findViewById(R.id.taskReward);
            taskDeposit = (EditText) findViewById(R.id.taskDeposit);
            taskNum = (EditText) findViewById(R.id.taskNum);
            moneyTotal = (TextView) findViewById(R.id.moneyTotal);
            moneyTax = (TextView) findViewById(R.id.moneyTax);

            clearCache.setOnClickListener(this);
            taskText.setOnClickListener(this);
            taskSubmitLimit.setOnClickListener(this);
            taskAuditLimit.setOnClickListener(this);
            taskAuditAuto.setOnClickListener(this);

            //判断是否显示保证金框
            RelativeLayout depositBox = (RelativeLayout) findViewById(R.id.depositBox);
            // Only "担保任务" shows the deposit box. "推广引流" relabels the class and title fields as
            // platform and purpose.
            if (taskType.equals("担保任务")) {
                depositBox.setVisibility(View.VISIBLE);
            } else {
                depositBox.setVisibility(View.GONE);
                if (taskType.equals("推广引流")) {
                    TextView classNameTips = (TextView) findViewById(R.id.classNameTips);
                    TextView taskTitleTips = (TextView) findViewById(R.id.taskTitleTips);
                    classNameTips.setText("引流平台：");
                    taskTitleTips.setText("引流目的：");
                    className.setText("请选择平台");
                    taskTitle.setHint("请说明引流目的");
                }
            }

            // The watchers are attached before the draft is restored, so the setText calls in
            // initTaskBaseInfo recompute the total.
            textChangeAction();//文本变动监听...
            initTaskBaseInfo();//初始化界面信息
            toolbar.setTitle(taskType);

            // Default hours by type number. For "认证绑卡" (2) both limits are 24. Any other number up
            // to 4, including the unknown "0", gives audit 24 and submit 3. For 5 to 7 the audit
            // is 3 and submit keeps its field default of "1". For "推广引流" (8) both limits are 24.
            taskTypeNumber = getTaskTypeNumber(taskType);//获取任务类型数字
            if (Integer.valueOf(taskTypeNumber) <= 4) {
                auditLimit = "24";
                submitLimit = "3";
                if (Integer.valueOf(taskTypeNumber) == 2) {
                    submitLimit = "24";
                }
            } else {
                auditLimit = "3";
                if (Integer.valueOf(taskTypeNumber) == 8) {
                    auditLimit = "24";
                    submitLimit = "24";
                }
            }
            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font>小时内提交"));
            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font>小时内审核"));

            TextView nextStep = (TextView) findViewById(R.id.nextStep);
            nextStep.setOnClickListener(this);
        } else {
            Toast.makeText(this, "任务类型数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /*文本变动监听...*/
    private void textChangeAction() {
        // Each of the three money fields recomputes the total on every change, including changes
        // made by setText during restore or clear.
        taskDeposit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        taskReward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        taskNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /*初始化界面信息*/
    private void initTaskBaseInfo() {
        // The draft lives in the key "taskBaseJson", which attemptNext writes. With no saved
        // draft, clearCache keeps the visibility it has in the layout.
        sp = this.getSharedPreferences("Task_Base_Prefs", Context.MODE_PRIVATE);
        String taskBaseJson = sp.getString("taskBaseJson", null);
        if (taskBaseJson != null) {
            taskBaseData = JSON.parseObject(taskBaseJson, TaskRewardData.class);
            if (taskBaseData != null) {
                clearCache.setVisibility(View.VISIBLE);
                searchIntent.putExtra("className", taskBaseData.getClassName());
                taskTitle.setText(taskBaseData.getTitle());
                // This moves the cursor to the end of the restored title.
                taskTitle.setSelection(taskBaseData.getTitle().length());
                taskText.setText(taskBaseData.getText());
                // Both the radio button and the isRepeat field are set. Checking the button also
                // fires the group listener, which sets the same value.
                if (taskBaseData.getIsRepeat().equals("1")) {
                    repeatYes.setChecked(true);
                    isRepeat = "1";
                } else {
                    repeatNo.setChecked(true);
                    isRepeat = "0";
                }
                // The deposit is restored only for the guarantee type, matching when its box is
                // visible.
                if (taskType.equals("担保任务")) {
                    taskDeposit.setText(taskBaseData.getDeposit());
                }
                taskReward.setText(taskBaseData.getReward());
                taskNum.setText(taskBaseData.getNum());
            } else {
                clearCache.setVisibility(View.GONE);
            }
        }
    }
    /*计算任务总金额*/
    private void setMoneyTotal() {
        // Any text that fails to parse, including empty text, counts as 0.
        float deposit = 0, reward = 0;
        int num = 0;
        try {
            deposit = Float.valueOf(taskDeposit.getText().toString());
        } catch (Exception e) {}
        try {
            reward = Float.valueOf(taskReward.getText().toString());
            // num is parsed in the same try as reward, so an unparseable reward also leaves num at
            // 0 and the total at 0.
            num = Integer.valueOf(taskNum.getText().toString());
        } catch (Exception e) {}
        String moneyHtml;
        // With no class chosen, the total is reward × num. For example, 0.5 and 20 give "10.0".
        if (classBaseData == null) {
            moneyHtml = "共计 <font color='#72a6ff'>"+String.valueOf(reward * num)+"</font> 元";
        } else {
            // With a class chosen, a non-empty deposit is added to each place's reward. For
            // example, (0.5 + 10) × 20 shows "210.0". The fee percentages are only displayed and
            // are not applied to the total.
            if (!taskDeposit.getText().toString().isEmpty()) reward += deposit;
            moneyHtml = "共计 <font color='#72a6ff'>"+String.valueOf(reward * num)+"</font> 元";
            moneyTax.setVisibility(View.VISIBLE);
            moneyTax.setText("服务费 "+classBaseData.getService()+"%，月费会员 "+
                    classBaseData.getViper()+"%，年费会员 "+classBaseData.getSviper()+"%");
        }
        moneyTotal.setText(Html.fromHtml(moneyHtml));
    }

    //获取任务类型数字
    private String getTaskTypeNumber(String type) {
        String number;
        // This maps the eight type names to "1" through "8". Any other name gives "0", which the
        // callers treat like the types numbered up to 4.
        switch (type) {
            case "注册下载":
                number = "1";
                break;
            case "认证绑卡":
                number = "2";
                break;
            case "电商相关":
                number = "3";
                break;
            case "担保任务":
                number = "4";
                break;
            case "转发分享":
                number = "5";
                break;
            case "粉丝关注":
                number = "6";
                break;
            case "投票采集":
                number = "7";
                break;
            case "推广引流":
                number = "8";
                break;
            default:
                number = "0";
        }
        return number;
    }

    //显示选择数字弹框
    private void showNumberDialog(final String type) {
        // The dialog is built once. Because it is not cancelable, only the cancel button or a new
        // choice closes it.
        if (numberDialog == null) {
            numberDialogView = View.inflate(this, R.layout.dialog_select_number, null);
            numberDialog = new AlertDialog.Builder(this).setView(numberDialogView).setCancelable(false).create();
            TextView btnCancel = (TextView) numberDialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberDialog.dismiss();
                }
            });
        }
        // The same group serves both modes, so its listener is rebuilt on each call to capture the
        // current type. The old listener is detached first, so clearing and pre-checking below
        // neither change a limit nor dismiss the dialog.
        RadioGroup numberGroup = (RadioGroup) numberDialogView.findViewById(R.id.numberGroup);
        numberGroup.setOnCheckedChangeListener(null);
        RadioGroup.OnCheckedChangeListener numberListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (type.equals("submit")) {
                    switch (id) {
                        case R.id.number1:
                            // The first option's meaning depends on the type number. It is 3 hours
                            // up to 4, 24 hours for 8, and 1 hour otherwise. These match the
                            // labels set below.
                            if (Integer.valueOf(taskTypeNumber) <= 4) {
                                submitLimit = "3";
                            } else if (Integer.valueOf(taskTypeNumber) == 8) {
                                submitLimit = "24";
                            } else {
                                submitLimit = "1";
                            }
                            break;
                        case R.id.number2:
                            submitLimit = "24";
                            break;
                        case R.id.number3:
                            submitLimit = "72";
                            break;
                        case R.id.number4:
                            submitLimit = "120";
                            break;
                        case R.id.number5:
                            submitLimit = "168";
                            break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>"+submitLimit+"</font>小时内提交"));
                } else {
                    switch (id) {
                        case R.id.number1:
                            auditLimit = "3";
                            break;
                        case R.id.number2:
                            auditLimit = "24";
                            break;
                        case R.id.number3:
                            auditLimit = "72";
                            break;
                        case R.id.number4:
                            auditLimit = "120";
                            break;
                        case R.id.number5:
                            auditLimit = "168";
                            break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>"+auditLimit+"</font>小时内审核"));
                }
                // Any change of choice closes the dialog. Tapping the option that is already
                // checked changes nothing, so the dialog stays open until cancel.
                numberDialog.dismiss();
            }
        };
        // The default is checked before the listener is attached, and only while it is the current
        // limit, so opening the dialog keeps the limit.
        numberGroup.clearCheck();
        RadioButton number1 = (RadioButton) numberDialogView.findViewById(R.id.number1);
        RadioButton number2 = (RadioButton) numberDialogView.findViewById(R.id.number2);
        // Submit mode relabels the first option. For type 2, only the second option (24) is
        // pre-checked. For other types, the first option is checked when its label equals the
        // current limit. For example, type 5 with "1" matches "1小时".
        if (type.equals("submit")) {
            if (Integer.valueOf(taskTypeNumber) <= 4) {
                number1.setText("3小时");
            } else if (Integer.valueOf(taskTypeNumber) == 8) {
                number1.setText("24小时");
            } else {
                number1.setText("1小时");
            }
            if (Integer.valueOf(taskTypeNumber) == 2) {
                if (submitLimit.equals("24")) number2.setChecked(true);
            } else if ((submitLimit + "小时").equals(number1.getText().toString())) {
                number1.setChecked(true);
            }
        } else {
            // In audit mode the first option is always 3 hours. Types up to 4 pre-check the second
            // option when the audit limit is 24, and other types pre-check the first option when
            // it is 3.
            number1.setText("3小时");
            if (Integer.valueOf(taskTypeNumber) <= 4) {
                if (auditLimit.equals("24")) number2.setChecked(true);
            } else if (auditLimit.equals("3")) {
                number1.setChecked(true);
            }
        }

        // The listener is attached only after the pre-check, so only a real user choice reaches
        // it.
        numberGroup.setOnCheckedChangeListener(numberListener);
        numberDialog.show();
        Function.dialogFullWidth(this, numberDialog);//dialog撑满屏
    }

    //检验表格信息，并跳转
    private void attemptNext() {
        // Reset errors.
        taskNum.setError(null);
        // Stale errors are cleared first. Each failing check then overwrites focusView, so focus
        // lands on the last failure in check order: count, reward, title, then deposit.
        taskReward.setError(null);
        taskDeposit.setError(null);
        taskText.setError(null);
        taskTitle.setError(null);
        className.setError(null);

        View focusView = null;
        boolean cancel = false;

        // 检查数量是否正确
        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("悬赏名额不能为空");
            focusView = taskNum;
            cancel = true;
        } else {
            int num = 0;
            // An unparseable count stays 0 and so fails the minimum. That minimum is 10, or the
            // chosen class's count. For example, "5" with no class gives "最少10个".
            try {num = Integer.valueOf(taskNum.getText().toString());} catch (Exception e) {}
            int minNum = 10;
            if (classBaseData != null) minNum = Integer.valueOf(classBaseData.getNum());
            if (num < minNum) {
                taskNum.setError("悬赏名额最少"+minNum+"个");
                focusView = taskNum;
                cancel = true;
            }
        }
        // 检查单价是否正确
        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("悬赏单价不能为空");
            focusView = taskReward;
            cancel = true;
        } else {
            float reward = 0;
            // The price floor is 0.2 unless a class gives its own reward limit.
            try {reward = Float.valueOf(taskReward.getText().toString());} catch (Exception e) {}
            float rewardLimit = 0.2f;
            if (classBaseData != null) rewardLimit = Float.valueOf(classBaseData.getRewardLimit());
            if (reward < rewardLimit) {
                taskReward.setError("该项目单价最少"+rewardLimit+"元");
                focusView = taskReward;
                cancel = true;
            }
        }
        // 检查悬赏标题是否为空
        if (TextUtils.isEmpty(taskTitle.getText().toString())) {
            taskTitle.setError("悬赏标题不能为空");
            focusView = taskTitle;
            cancel = true;
        }
        // 检查保证金是否为空
        if (TextUtils.isEmpty(taskDeposit.getText().toString())) {
            if (taskType.equals("担保任务")) {
                taskDeposit.setError("保证金额不能为空");
                focusView = taskDeposit;
                cancel = true;
            }
        } else {
            // Any entered deposit from 0 up to below 10 is rejected, whatever the type. An empty deposit
            // fails only for "担保任务".
            if (Float.valueOf(taskDeposit.getText().toString()) >= 0
                    && Float.valueOf(taskDeposit.getText().toString()) < 10) {
                taskDeposit.setError("保证金，每个任务10元起！");
                focusView = taskDeposit;
                cancel = true;
            }
        }

        // On failure, only the focus moves. Nothing is saved and the screen stays open.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The draft object is reused when present, so fields not set here keep their restored
            // values.
            if (taskBaseData == null) taskBaseData = new TaskRewardData();
            if (classBaseData != null) {
                taskBaseData.setType(classBaseData.getType());
                taskBaseData.setClassId(classBaseData.getClassId());
                taskBaseData.setClassIcon(classBaseData.getClassIcon());
            } else {
                taskBaseData.setType(taskType);
                taskBaseData.setClassId("0");
                taskBaseData.setClassIcon("");
            }
            taskBaseData.setTaskTypeNumber(taskTypeNumber);
            taskBaseData.setClassName(className.getText().toString());
            taskBaseData.setTitle(taskTitle.getText().toString());
            taskBaseData.setText(taskText.getText().toString());
            taskBaseData.setIsRepeat(isRepeat);
            taskBaseData.setSubmitLimit(submitLimit);
            taskBaseData.setAuditLimit(auditLimit);
            taskBaseData.setReward(taskReward.getText().toString());
            taskBaseData.setNum(taskNum.getText().toString());
            taskBaseData.setDeposit(taskDeposit.getText().toString());
            String taskBaseJson = JSON.toJSONString(taskBaseData);
            Log.d("tag", "attemptNext: "+taskBaseJson);
            // The same JSON is stored as the draft, so reopening this screen restores it, and it
            // is also passed to the next step. finish() then closes this screen.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("taskBaseJson", taskBaseJson);
            editor.apply();
            Intent intent = new Intent(this, PostTaskStepActivity.class);
            intent.putExtra("taskBaseJson", taskBaseJson);
            startActivity(intent);
            finish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classNameBox:
                startSearChActivity();
                break;
            case R.id.clearCache:
                // The class label goes back to its placeholder, which the next-step check treats
                // as unselected. The deposit, repeat flag and classBaseData are left as they are.
                className.setText("请选择项目");
                className.setError("请选择项目");
                taskTitle.setText("");
                taskText.setText("");
                taskReward.setText("");
                taskNum.setText("");
                break;
            case R.id.taskSubmitLimit:
                showNumberDialog("submit");
                break;
            case R.id.taskAuditLimit:
            // Both the audit limit label and the auto-audit label open the audit dialog.
            case R.id.taskAuditAuto:
                showNumberDialog("audit");
                break;
            case R.id.nextStep:
                // An empty class label or either placeholder ("请选择项目", or "请选择平台" for the
                // promotion type) counts as no selection. In that case the picker opens again
                // instead of running validation.
                if (className.getText().toString().isEmpty() ||
                        className.getText().toString().equals("请选择项目") ||
                        className.getText().toString().equals("请选择平台")) {
                    startSearChActivity();
                    Toast toast = Toast.makeText(this, "请选择项目", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    attemptNext();
                }
                break;
            case R.id.taskText:
                // The touch listener is installed only on the first click, so earlier touches use
                // default scrolling. While a finger is down, the ScrollView is told not to
                // intercept, so the text field can scroll itself. Returning false keeps the
                // field's own touch handling.
                taskText.setOnTouchListener(new View.OnTouchListener(){
                    public boolean onTouch(View v, MotionEvent event){
                        if ((event.getAction() == MotionEvent.ACTION_UP)){
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });
                break;
        }
    }

    private void startSearChActivity() {
        searchIntent.putExtra("mode", "taskClass");
        searchIntent.putExtra("taskType", taskType);
        // Request code 0 is the only one onActivityResult accepts.
        startActivityForResult(searchIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result counts only when it has request code 0, RESULT_OK and data.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            final String classBaseDataJson = data.getStringExtra("classBaseDataJson");
            if (classBaseDataJson != null) {
                classBaseData = JSON.parseObject(classBaseDataJson, TaskRewardData.class);
                if (classBaseData != null) {
                    Log.d("tag", "onActivityResult: "+classBaseData.getReward());
                    toolbar.setTitle(classBaseData.getType());
                    // The title and type number follow the class's type, so the dialog options use
                    // the new number. submitLimit and auditLimit keep their current values.
                    taskTypeNumber = getTaskTypeNumber(classBaseData.getType());
                    className.setTextColor(Color.parseColor("#333333"));
                    className.setText(classBaseData.getClassName());
                    // The hints show the class's minimum count and price floor, which attemptNext
                    // then enforces.
                    taskNum.setHint("最少 "+classBaseData.getNum()+" 个");
                    taskReward.setHint(classBaseData.getRewardLimit()+" 元 / 人");
                    // With a draft loaded, a draft reward below the class's reward limit is raised to it.
                    if (taskBaseData != null) {
                        Float rewardMin = Float.valueOf(classBaseData.getRewardLimit());
                        Float rewardOld = Float.valueOf(taskBaseData.getReward());
                        // Equal values also rewrite the field. For example, a limit of "0.5" over
                        // a draft reward of "0.3" sets the field to "0.5".
                        if (rewardMin >= rewardOld) { taskReward.setText(classBaseData.getRewardLimit()); }
                    }
                    // The total is recomputed now that classBaseData is set, so the deposit is
                    // included and the fee line becomes visible.
                    setMoneyTotal();
                }
            }
        }
    }

}
