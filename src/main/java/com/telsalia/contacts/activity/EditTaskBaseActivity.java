/*
 * Lets the user edit the basic fields of an existing task, passed in as JSON in the "taskDataJson"
 * extra, and then hands the updated task to a step-editing screen. onCreate parses the JSON into
 * the shared taskData object and fills the views. After that, the repeat radio group, the hour
 * picker from showNumberDialog and onActivityResult each write their changes straight into
 * taskData. Whether the task carries a non-empty review reason decides two things: whether the
 * class name can be changed, and what the confirmation dialog offers. Pressing next runs the
 * class-name check, then attemptNext, then showTipsDialog, whose positive button copies the edited
 * title and text into taskData, starts EditTaskStepActivity and finishes with RESULT_OK.
 */
package com.telsalia.contacts.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class EditTaskBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Outer scroller whose touch interception is switched off and on by the listener that onClick
     * installs on taskText.
     */
    private ScrollView mScrollView;

    /**
     * Clickable labels that open the hour picker; the picker rewrites their text to match the
     * hours it stores in taskData.
     */
    private TextView taskSubmitLimit;
    private TextView taskAuditLimit;

    private TextView className;
    private EditText taskTitle;
    private EditText taskText;

    /**
     * Rebuilt on every showNumberDialog call and kept in a field so the inner listeners can
     * dismiss it.
     */
    private AlertDialog numberDialog;
    /**
     * Built lazily on the first showTipsDialog call and reused after that; tipsDialogView keeps
     * its layout so later calls can look up its widgets again.
     */
    private AlertDialog tipsDialog;
    private View tipsDialogView;

    /**
     * Task being edited and the single object every listener mutates. It stays null if the extra
     * is empty or the parse yields null, and the listeners that check for null then do nothing.
     */
    private TaskRewardData taskData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task_base);

        Function.setStatusBarColor(this, "#000000");

        CommonToolbar mToolbar = (CommonToolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("修改信息");

        RadioButton repeatYes = (RadioButton) this.findViewById(R.id.repeatYes);
        RadioButton repeatNo = (RadioButton) this.findViewById(R.id.repeatNo);
        TextView taskReward = (TextView) this.findViewById(R.id.taskReward);
        TextView taskNum = (TextView) this.findViewById(R.id.taskNum);

        TextView nextStep = (TextView) findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);

        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        className = (TextView) findViewById(R.id.className);
        taskTitle = (EditText) findViewById(R.id.taskTitle);
        taskText = (EditText) findViewById(R.id.taskText);

        taskSubmitLimit = (TextView) findViewById(R.id.taskSubmitLimit);
        taskAuditLimit = (TextView) findViewById(R.id.taskAuditLimit);

        taskSubmitLimit.setOnClickListener(this);
        taskAuditLimit.setOnClickListener(this);

        String taskDataJson = this.getIntent().getStringExtra("taskDataJson");
        // An empty extra skips all view population and leaves taskData null.
        if (!taskDataJson.isEmpty()) {
            taskData = JSON.parseObject(taskDataJson, TaskRewardData.class);
            if (taskData != null) {
                // With no review reason, the class name gets a grey marker appended and its box
                // gets no click listener, so it cannot be changed. With a reason, the arrow is
                // shown and the box opens the class search.
                if (taskData.getReason() == null || taskData.getReason().isEmpty()) {
                    className.setText(Html.fromHtml(taskData.getClassName() + " <font color='#666666'>[不可修改]</font>"));
                } else {
                    className.setText(taskData.getClassName());
                    className.requestFocus();

                    ImageView arrowRight = (ImageView) findViewById(R.id.arrowRight);
                    arrowRight.setVisibility(View.VISIBLE);

                    LinearLayout classNameBox = (LinearLayout) findViewById(R.id.classNameBox);
                    classNameBox.setOnClickListener(this);
                }
                taskTitle.setText(taskData.getTitle());
                // Puts the cursor at the end of the prefilled title.
                taskTitle.setSelection(taskData.getTitle().length());
                taskTitle.requestFocus();
                taskText.setText(taskData.getText());

                // Only the value "1" checks repeatYes; any other value checks repeatNo.
                if (taskData.getIsRepeat().equals("1")) {
                    repeatYes.setChecked(true);
                } else {
                    repeatNo.setChecked(true);
                }

                // Integer.valueOf parses the stored hour string, so a value such as "024" is
                // displayed as 24.
                taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + Integer.valueOf(taskData.getSubmitLimit()) + "</font> 小时内提交"));
                taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + Integer.valueOf(taskData.getAuditLimit()) + "</font> 小时内审核"));

                // Reward and headcount are shown for reference only and are never written back
                // from this screen.
                taskReward.setText(taskData.getReward() + "元 / 人（管理中心可增加赏金）");
                taskNum.setText(taskData.getNum() + "人（管理中心可增加名额）");

                RadioGroup repeatGroup = (RadioGroup) this.findViewById(R.id.repeatGroup);
                // Registered after the initial setChecked call, so loading the saved state does
                // not fire the listener and rewrite taskData.
                repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.repeatYes:
                                taskData.setIsRepeat("1");
                                break;
                            case R.id.repeatNo:
                                taskData.setIsRepeat("0");
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * A type of "submit" edits the submit limit; any other value edits the audit limit. The dialog
     * cannot be cancelled by the back key or an outside touch, so only the cancel button or a
     * choice closes it.
     */
    private void showNumberDialog(final String type) {
        View view = View.inflate(EditTaskBaseActivity.this, R.layout.dialog_select_number, null);
        numberDialog = new AlertDialog.Builder(EditTaskBaseActivity.this).setView(view).setCancelable(false).create();

        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberDialog.dismiss();
            }
        });

        RadioGroup mRadioGroup = (RadioGroup) view.findViewById(R.id.numberGroup);
        final RadioButton number1 = (RadioButton) view.findViewById(R.id.number1);
        // Each choice stores the hours as a string in taskData, rewrites the matching label and
        // then dismisses the dialog.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (taskData != null) {
                    if (type.equals("submit")) {
                        switch (checkedId) {
                            case R.id.number1:
                                // The first submit option depends on the task type. Types that map
                                // to 1 through 4 get 3 hours, and so does an unknown type, which
                                // maps to "0". A type that maps to 5 gets 1 hour.
                                if (Integer.valueOf(getTaskTypeNumber(taskData.getType())) <= 4) {
                                    taskData.setSubmitLimit("3");
                                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>3</font>小时内提交"));
                                } else {
                                    taskData.setSubmitLimit("1");
                                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>1</font>小时内提交"));
                                }
                                break;
                            case R.id.number2:
                                // Options two to five are fixed at 24, 72, 120 and 168 hours for
                                // both limits.
                                taskData.setSubmitLimit("24");
                                taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>24</font>小时内提交"));
                                break;
                            case R.id.number3:
                                taskData.setSubmitLimit("72");
                                taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>72</font>小时内提交"));
                                break;
                            case R.id.number4:
                                taskData.setSubmitLimit("120");
                                taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>120</font>小时内提交"));
                                break;
                            case R.id.number5:
                                taskData.setSubmitLimit("168");
                                taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>168</font>小时内提交"));
                                break;
                        }
                    } else {
                        switch (checkedId) {
                            case R.id.number1:
                                // For the audit limit the first option is always 3 hours, whatever
                                // the task type.
                                taskData.setAuditLimit("3");
                                taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>3</font>小时内审核"));
                                break;
                            case R.id.number2:
                                taskData.setAuditLimit("24");
                                taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>24</font>小时内审核"));
                                break;
                            case R.id.number3:
                                taskData.setAuditLimit("72");
                                taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>72</font>小时内审核"));
                                break;
                            case R.id.number4:
                                taskData.setAuditLimit("120");
                                taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>120</font>小时内审核"));
                                break;
                            case R.id.number5:
                                taskData.setAuditLimit("168");
                                taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>168</font>小时内审核"));
                                break;
                        }
                    }
                    // Dismissal happens only inside the null check, so with no taskData a choice
                    // leaves the dialog open until cancel is pressed.
                    numberDialog.dismiss();
                }
            }
        });

        // Labels the first option with the same hours the listener above will store, so the text
        // shown matches the value saved.
        if (type.equals("submit") && taskData != null) {
            if (Integer.valueOf(getTaskTypeNumber(taskData.getType())) <= 4) {
                number1.setText("3小时");
            } else {
                number1.setText("1小时");
            }
        } else {
            number1.setText("3小时");
        }

        numberDialog.show();
        Function.dialogFullWidth(this, numberDialog);
    }

    /**
     * Only the title is required; the description may be left empty. Old errors are cleared first
     * so a corrected field stops showing its error.
     */
    private void attemptNext() {
        taskTitle.setError(null);
        taskText.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(taskTitle.getText().toString())) {
            taskTitle.setError("任务标题不能为空");
            focusView = taskTitle;
            cancel = true;
        }

        // On failure, focus goes to the invalid field and the confirmation dialog is not shown.
        if (cancel) {
            focusView.requestFocus();
        } else {
            showTipsDialog();
        }
    }

    private void showTipsDialog() {
        // The positive listener and the dialog are created only once, because they read taskData
        // and the text fields at click time rather than capturing values.
        if (tipsDialog == null) {
            tipsDialogView = View.inflate(EditTaskBaseActivity.this, R.layout.dialog_task_manage, null);

            Button positiveButton = (Button) tipsDialogView.findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the numeric type code and the current title and text into taskData
                    // before it is serialized, so the step screen receives these edits.
                    taskData.setTaskTypeNumber(getTaskTypeNumber(taskData.getType()));
                    taskData.setTitle(taskTitle.getText().toString());
                    taskData.setText(taskText.getText().toString());

                    Intent intent = new Intent(EditTaskBaseActivity.this, EditTaskStepActivity.class);
                    intent.putExtra("taskDataJson", JSON.toJSONString(taskData));
                    startActivity(intent);

                    // ManageViewActivity only names the component of the result intent and is not
                    // started. The caller receives the new title and text with RESULT_OK.
                    intent = new Intent(EditTaskBaseActivity.this, ManageViewActivity.class);
                    intent.putExtra("title", taskTitle.getText().toString());
                    intent.putExtra("text", taskText.getText().toString());
                    setResult(RESULT_OK, intent);
                    tipsDialog.dismiss();
                    finish();
                }
            });


            tipsDialog = new AlertDialog.Builder(this).setView(tipsDialogView).create();
        }

        // The negative button's listener is set again on every show. Without a review reason it
        // opens the rule page in WebBrowserActivity, but only if the application's CommonData is
        // present. In every case it dismisses the dialog.
        Button negativeButton = (Button) tipsDialogView.findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskData.getReason() == null || taskData.getReason().isEmpty()) {
                    MyApplication application = (MyApplication) getApplication();
                    CommonData commonData = application.getCommonData();
                    if (commonData != null) {
                        Intent intent = new Intent(EditTaskBaseActivity.this, WebBrowserActivity.class);
                        intent.putExtra("type", "default");
                        intent.putExtra("title", "排序规则");
                        intent.putExtra("url", "http://www.taskhub.example/" + commonData.getRuleUrl().getRuleOrder());
                        startActivity(intent);
                    }
                }
                tipsDialog.dismiss();
            }
        });

        TextView dialogTitle = (TextView) tipsDialogView.findViewById(R.id.dialogTitle);
        TextView dialogTips = (TextView) tipsDialogView.findViewById(R.id.dialogTips);

        dialogTitle.setText("修改提示");
        // The tip text and the negative button's style and label follow the same reason check as
        // the listener: a gray cancel button when a reason exists, otherwise a blue sort button
        // that opens the rules.
        if (taskData.getReason() != null && !taskData.getReason().isEmpty()) {
            dialogTips.setText("1，请按审核理由认真修改任务。\n\n2，严禁反复提交，增加审核工作量。\n\n3，修改复审需支付0.5元服务费。");
            negativeButton.setBackgroundResource(R.drawable.button_gray_radius_gradient20);
            negativeButton.setText("取 消");
        } else {
            dialogTips.setText("1，严禁反复修改，增加审核工作量。\n\n2，修改复审需要支付0.5元服务费。\n\n3，需要刷新任务排序？点击排序按钮了解！");
            negativeButton.setBackgroundResource(R.drawable.button_blue_radius20);
            negativeButton.setText("排 序");
        }

        tipsDialog.show();
    }

    /**
     * Maps each of eight type names to a code from "1" to "8"; any name that is not listed yields
     * "0". showNumberDialog compares the code against 4, and the positive button stores it in
     * taskData.
     */
    private String getTaskTypeNumber(String type) {
        String number = "0";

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
        }

        return number;
    }

    /**
     * Uses request code 0, which is the only code onActivityResult accepts. The search screen gets
     * mode "taskClass" and the current task type. Nothing happens while taskData is null.
     */
    private void startSearChActivity() {
        if (taskData != null) {
            Intent intent = new Intent(EditTaskBaseActivity.this, TaskSearchActivity.class);
            intent.putExtra("mode", "taskClass");
            intent.putExtra("taskType", taskData.getType());
            startActivityForResult(intent, 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.classNameBox:
                startSearChActivity();
                break;
            case R.id.nextStep:
                // An empty class name, or one still equal to the prompt text, opens the class
                // search and shows a centred toast. The method then returns without validating the
                // title.
                if (TextUtils.isEmpty(className.getText().toString()) || className.getText().toString().equals("请修改项目名")) {
                    startSearChActivity();

                    Toast toast = Toast.makeText(this, "请修改项目名", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                attemptNext();
                break;
            case R.id.taskAuditLimit:
                showNumberDialog("audit");
                break;
            case R.id.taskSubmitLimit:
                showNumberDialog("submit");
                break;
            // The touch listener is installed only when this view's click reaches onClick, so
            // earlier touches on the field are not affected.
            case R.id.taskText:
                // Keep the scroll view from stealing touches while the text field is being touched
                taskText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // ACTION_UP lets the scroll view intercept again; every other action, such
                        // as DOWN or MOVE, keeps interception disallowed.
                        if ((event.getAction() == MotionEvent.ACTION_UP)) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        // Returning false leaves the event unconsumed, so the EditText still
                        // handles it for focus, cursor placement and its own scrolling.
                        return false;
                    }
                });
                break;
        }
    }

    /**
     * Accepts only the class search result (request code 0, RESULT_OK, non-null data). Only the
     * class name, id and icon are copied from the picked class into taskData, and the label is
     * updated; the other fields of the returned object are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String classBaseDataJson = data.getStringExtra("classBaseDataJson");
            if (classBaseDataJson != null) {
                TaskRewardData taskRewardData = JSON.parseObject(classBaseDataJson, TaskRewardData.class);
                if (taskRewardData != null && taskData != null) {
                    className.setText(taskRewardData.getClassName());

                    taskData.setClassName(taskRewardData.getClassName());
                    taskData.setClassId(taskRewardData.getClassId());
                    taskData.setClassIcon(taskRewardData.getClassIcon());
                }
            }
        }
    }
}
