/*
 * Lets the user create or edit a scheduled refresh for a task by picking the task, a start and end
 * time of day, an interval and whether it repeats, then sending them in one POST. A JSON "data"
 * extra switches the screen into edit mode and fills every field; without it the task must be
 * chosen through ManageTaskActivity, whose result arrives in onActivityResult. Picker and dialog
 * callbacks write into shared fields (taskID, startLine, endLine, intervalTime, isRepeat), and
 * setRefreshAction reads them all when the next-step button is pressed. A second dialog buys more
 * refreshes and adds the bought count to the displayed total.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.DateTimePickDialog;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.TaskRefreshData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for every tappable row and the next-step button, and onClick routes
 * each click by view id.
 */
public class PostTaskRefreshActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parsed from the "data" extra; non-null means the screen edits an existing refresh rather
     * than adding one.
     */
    private TaskRefreshData.RefreshBean refreshData;
    private TextView taskName;
    private TextView startTime;
    private TextView endTime;
    private TextView interval;
    private TextView allRefresh;

    private RadioButton repeatYes;
    private RadioButton repeatNo;

    private AlertDialog intervalDialog;
    private AlertDialog buyDialog;

    private String taskID;
    /**
     * Posted as it stands, "1" for repeating and "0" for once, and defaults to repeating.
     */
    private String isRepeat = "1";

    /**
     * Start and end times as epoch seconds; 0 means no time has been picked yet, and the end-time
     * check then applies no lower bound.
     */
    private long startLine = 0;
    private long endLine = 0;
    /**
     * In minutes; the default of 10 matches the first interval option.
     */
    private long intervalTime = 10;
    /**
     * Plan number 1 to 4 of the chosen purchase option, posted as the plan parameter.
     */
    private long buyPlan = 1;

    /**
     * Total refresh count as a string, taken from the launching intent and replaced after each
     * purchase; null when the caller sent none.
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_refresh);
        Function.setStatusBarColor(this, "#fd9527");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // A missing extra leaves refreshData null, which selects add mode below.
        if (data != null) {
            refreshData = JSON.parseObject(data, TaskRefreshData.RefreshBean.class);
        }

        taskName = findViewById(R.id.taskName);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        interval = findViewById(R.id.interval);
        allRefresh = findViewById(R.id.allRefresh);

        repeatYes = findViewById(R.id.repeatYes);
        repeatNo = findViewById(R.id.repeatNo);

        RadioGroup radioGroup = findViewById(R.id.repeatGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the two radio ids onto the "1" and "0" strings that setRefreshAction posts
                // as isRepeat.
                switch (i) {
                    case R.id.repeatYes:
                        isRepeat = "1";
                        break;
                    case R.id.repeatNo:
                        isRepeat = "0";
                        break;
                }
            }
        });

        LinearLayout taskNameBox = findViewById(R.id.taskNameBox);
        LinearLayout startTimeBox = findViewById(R.id.startTimeBox);
        LinearLayout endTimeBox = findViewById(R.id.endTimeBox);
        LinearLayout intervalBox = findViewById(R.id.intervalBox);
        LinearLayout buyRefreshBox = findViewById(R.id.buyRefreshBox);

        TextView nextStep = findViewById(R.id.nextStep);
        // Every row uses this activity as its listener so onClick can route by id; taskNameBox is
        // wired only in add mode below.
        startTimeBox.setOnClickListener(this);
        endTimeBox.setOnClickListener(this);
        intervalBox.setOnClickListener(this);
        buyRefreshBox.setOnClickListener(this);
        nextStep.setOnClickListener(this);

        // The task can only be chosen when adding a new refresh; editing keeps the existing task
        if (refreshData == null) {
            toolbar.setTitle("添加刷新");
            taskNameBox.setOnClickListener(this);
        } else {
            toolbar.setTitle("修改配置");
            // Keeping the existing task id lets the next-step button submit without going through
            // the task picker.
            taskID = refreshData.getTid();
            initView();
        }

        account = intent.getStringExtra("account");
        // Without the extra, the total label keeps the text the layout gives it.
        if (account != null) {
            allRefresh.setText(account + "次");
        }


    }

    /**
     * Fills the form from refreshData and copies its values into the same fields the pickers and
     * dialogs write, so any field the user leaves alone is posted back with its stored value.
     * Called only in edit mode, where refreshData is non-null.
     */
    private void initView() {
        taskName.setText(refreshData.getTaskName() + "（ID: " + refreshData.getTid() + "）");
        startTime.setText(Function.timeFormat("HH:mm", refreshData.getStartTime()));
        endTime.setText(Function.timeFormat("HH:mm", refreshData.getEndTime()));
        interval.setText(refreshData.getIntervalTime() + "分钟");

        // Stored times are parsed into the fields that the pickers fill with epoch seconds, so
        // both sources feed the same end-time check and POST.
        startLine = Long.valueOf(refreshData.getStartTime());
        endLine = Long.valueOf(refreshData.getEndTime());
        intervalTime = Long.valueOf(refreshData.getIntervalTime());

        // Checking a button also fires the group listener, which sets the same value; the explicit
        // assignment keeps the field correct either way.
        if (refreshData.getIsRepeat().equals("1")) {
            repeatYes.setChecked(true);
            isRepeat = "1";
        } else {
            repeatNo.setChecked(true);
            isRepeat = "0";
        }

        // The already-refreshed row stays hidden while the count is "0".
        if (!refreshData.getRefreshCount().equals("0")) {
            LinearLayout alreadyBox = findViewById(R.id.alreadyBox);
            alreadyBox.setVisibility(View.VISIBLE);
            TextView alreadyRefresh = findViewById(R.id.alreadyRefresh);
            alreadyRefresh.setText(refreshData.getRefreshCount() + "次");
        }

    }

    /**
     * Builds the interval dialog on first use only and reuses it afterwards, so its listeners and
     * button labels are set once and later calls just show it again.
     */
    private void showIntervalDialog() {
        if (intervalDialog == null) {
            View view = View.inflate(this, R.layout.dialog_select_number, null);

            intervalDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            TextView tips = view.findViewById(R.id.tips);
            tips.setText("选择刷新间隔时间");

            RadioGroup numberGroup = view.findViewById(R.id.numberGroup);
            TextView btnCancel = view.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intervalDialog.dismiss();
                }
            });

            // Interval values are in minutes
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each option sets the minute value and its label together; for example
                    // number3 stores 60 and shows the one-hour label. The dialog closes right
                    // after any new choice.
                    switch (checkedId) {
                        case R.id.number1:
                            intervalTime = 10;
                            interval.setText("10分钟");
                            break;

                        case R.id.number2:
                            intervalTime = 30;
                            interval.setText("30分钟");
                            break;

                        case R.id.number3:
                            intervalTime = 60;
                            interval.setText("1小时");
                            break;

                        case R.id.number4:
                            intervalTime = 120;
                            interval.setText("2小时");
                            break;

                        case R.id.number5:
                            intervalTime = 240;
                            interval.setText("4小时");
                            break;

                    }
                    intervalDialog.dismiss();
                }
            });

            RadioButton number1 = view.findViewById(R.id.number1);
            RadioButton number2 = view.findViewById(R.id.number2);
            RadioButton number3 = view.findViewById(R.id.number3);
            RadioButton number4 = view.findViewById(R.id.number4);
            RadioButton number5 = view.findViewById(R.id.number5);

            number1.setText("10分钟");
            number2.setText("30分钟");
            number3.setText("1小时");
            number4.setText("2小时");
            number5.setText("4小时");
        }

        intervalDialog.show();
        Function.dialogFullWidth(this, intervalDialog);

    }

    /**
     * Creates the purchase dialog once and reuses it; the confirm button calls buyRefreshAction,
     * which dismisses the dialog only on a successful purchase, so a failed one leaves it open for
     * another try.
     */
    private void showBuyDialog() {
        if (buyDialog == null) {
            View view = View.inflate(this, R.layout.dialog_buy_refresh, null);

            buyDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            RadioGroup buyGroup = view.findViewById(R.id.buyGroup);
            TextView negative = view.findViewById(R.id.negative);
            TextView positive = view.findViewById(R.id.positive);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyDialog.dismiss();
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyRefreshAction();
                }
            });

            buyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The four buttons map onto plan numbers 1 to 4.
                    switch (i) {
                        case R.id.buy1:
                            buyPlan = 1;
                            break;
                        case R.id.buy2:
                            buyPlan = 2;
                            break;
                        case R.id.buy3:
                            buyPlan = 3;
                            break;
                        case R.id.buy4:
                            buyPlan = 4;
                            break;
                    }
                }
            });

            // Option labels come from the "plan" extra as a JSON array of strings, filled in order
            // into buy1 to buy4; with two entries only buy1 and buy2 get new text and the rest
            // keep their layout labels.
            Intent intent = getIntent();
            String plan = intent.getStringExtra("plan");

            if (plan != null) {

                List<String> list = JSON.parseArray(plan, String.class);

                if (list != null) {
                    if (list.size() > 0) {
                        RadioButton buy1 = view.findViewById(R.id.buy1);
                        buy1.setText(list.get(0));
                        // Checking the first option fires the group listener, which sets buyPlan
                        // to 1 to match.
                        buy1.setChecked(true);
                    }

                    if (list.size() > 1) {
                        RadioButton buy2 = view.findViewById(R.id.buy2);
                        buy2.setText(list.get(1));
                    }

                    if (list.size() > 2) {
                        RadioButton buy3 = view.findViewById(R.id.buy3);
                        buy3.setText(list.get(2));
                    }

                    if (list.size() > 3) {
                        RadioButton buy4 = view.findViewById(R.id.buy4);
                        buy4.setText(list.get(3));
                    }
                }
            }


        }

        buyDialog.show();

    }

    /**
     * Posts the chosen plan together with the user's formhash; a missing profile or a member uid
     * of "0" sends the user to login verification instead of making the request.
     */
    private void buyRefreshAction() {
        MyApplication application = (MyApplication) getApplication();
        UserProfileData userProfile = application.getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Function.loginVerify(this);
            return;
        }

        Map<String, String> params = new HashMap<>();

        params.put("plan", String.valueOf(buyPlan));
        params.put("subBuy", "true");
        params.put("formhash", userProfile.getVariables().getFormhash());

        ApiUtils.post("http://m.service.example/plugin.php?id=yz_bank:index&ac=refresh&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String content) {
                // A null parse result ends the callback without showing anything.
                MsgBean msgBean = JSON.parseObject(content, MsgBean.class);

                if (msgBean != null) {
                    if (msgBean.getCode().equals("success")) {
                        buyDialog.dismiss();
                        Toast toast = Toast.makeText(PostTaskRefreshActivity.this, "购买成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // The response message carries the number of refreshes bought
                        if (account != null) {
                            // Example: an account of "20" and a message of "50" give 70, which is
                            // stored back into account so a later purchase adds onto 70.
                            int currentAllRefresh = Integer.valueOf(msgBean.getMsg()) + Integer.valueOf(account);
                            account = String.valueOf(currentAllRefresh);
                            allRefresh.setText(currentAllRefresh + "次");
                        } else {
                            // With no starting total, the bought count becomes the total.
                            account = msgBean.getMsg();
                            allRefresh.setText(msgBean.getMsg() + "次");
                        }

                    } else {
                        // Any code other than "success" is handed to ApiError together with the
                        // server's message.
                        ApiError.showMsg(PostTaskRefreshActivity.this, msgBean.getCode(), msgBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // Request failures arrive as a numeric code, which ApiError displays.
                ApiError.showError(PostTaskRefreshActivity.this, code);
            }
        });

    }

    /**
     * Submits the form; reached only from the next-step button once taskID is set, and guarded by
     * the same login check as buying.
     */
    private void setRefreshAction() {
        MyApplication application = (MyApplication) getApplication();
        UserProfileData userProfile = application.getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Function.loginVerify(this);
            return;
        }

        Map<String, String> params = new HashMap<>();


        // Times go out as epoch seconds, the interval in minutes and isRepeat as "1" or "0"; a
        // time never picked is sent as 0.
        params.put("m", "set");
        params.put("tid", taskID);
        params.put("startTime", String.valueOf(startLine));
        params.put("endTime", String.valueOf(endLine));
        params.put("intervalTime", String.valueOf(intervalTime));
        params.put("isRepeat", isRepeat);

        ApiUtils.post("http://m.service.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String content) {
                MsgBean msgBean = JSON.parseObject(content, MsgBean.class);

                if (msgBean != null) {
                    if (msgBean.getCode().equals("success")) {
                        // The toast shows the server's own success message.
                        Toast toast = Toast.makeText(PostTaskRefreshActivity.this, msgBean.getMsg(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // RESULT_OK tells the launching screen that the save succeeded before this
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        ApiError.showMsg(PostTaskRefreshActivity.this, msgBean.getCode(), msgBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(PostTaskRefreshActivity.this, code);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.taskNameBox:
                // The result comes back under request code 1, which onActivityResult matches to
                // read the picked task.
                Intent intent = new Intent(this, ManageTaskActivity.class);
                intent.putExtra("mode", "selectTask");
                intent.putExtra("from", "refresh");
                startActivityForResult(intent, 1);
                break;

            case R.id.startTimeBox:

                // The calendar starts at the current moment and only its date, hour and minute are
                // overwritten, so the seconds carry over from when the dialog was opened.
                final Calendar cStart = Calendar.getInstance();
                DateTimePickDialog startDialog = new DateTimePickDialog(this, cStart);
                startDialog.hideDatePicker();
                startDialog.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute) {
                        cStart.set(Calendar.YEAR, year);
                        cStart.set(Calendar.MONTH, month);
                        cStart.set(Calendar.DATE, day);
                        cStart.set(Calendar.HOUR_OF_DAY, hour);
                        cStart.set(Calendar.MINUTE, minute);

                        startTime.setText(String.format(Locale.CHINA, "%02d:%02d", hour, minute));
                        // Divided by 1000 to store seconds, the unit setRefreshAction posts and
                        // the end-time check compares.
                        startLine = cStart.getTimeInMillis() / 1000;
                    }
                });
                break;

            case R.id.endTimeBox:

                final Calendar cEnd = Calendar.getInstance();
                DateTimePickDialog endDialog = new DateTimePickDialog(this, cEnd);
                endDialog.hideDatePicker();
                endDialog.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute) {
                        cEnd.set(Calendar.YEAR, year);
                        cEnd.set(Calendar.MONTH, month);
                        cEnd.set(Calendar.DATE, day);
                        cEnd.set(Calendar.HOUR_OF_DAY, hour);
                        cEnd.set(Calendar.MINUTE, minute);

                        // Both values end up in seconds. Example: a start of 09:00 and an end of
                        // 08:30 on the same date give end below start, so a toast appears and
                        // endLine keeps its previous value.
                        long end = cEnd.getTimeInMillis() / 1000;
                        long start = startLine;
                        // Moves the stored start onto the end's chosen date so that only the times
                        // of day are compared; a start from an earlier day, such as one loaded in
                        // edit mode, would otherwise always compare as earlier.
                        if (start > 0) {
                            Calendar cStartDay = Calendar.getInstance();
                            cStartDay.setTimeInMillis(start * 1000);
                            cStartDay.set(year, month, day);
                            start = cStartDay.getTimeInMillis() / 1000;
                        }
                        // With no start picked, start stays 0 and any end time is accepted.
                        if (end > start) {
                            endLine = end;
                            endTime.setText(String.format(Locale.CHINA, "%02d:%02d", hour, minute));
                        } else {
                            Toast toast = Toast.makeText(PostTaskRefreshActivity.this, "结束时间需大于开始时间，请重新设置！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    }
                });

                break;

            case R.id.intervalBox:
                showIntervalDialog();
                break;

            case R.id.buyRefreshBox:
                showBuyDialog();
                break;

            case R.id.nextStep:
                // taskID comes from refreshData in edit mode or from the task picker's result in
                // add mode.
                if (taskID != null) {
                    setRefreshAction();
                } else {
                    Toast.makeText(this, "请先选择任务！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 1, the task picker, is handled; a cancelled pick or missing data
        // leaves the current task unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                String name = data.getStringExtra("name");
                // Replaces taskID, which setRefreshAction then posts as tid.
                taskID = data.getStringExtra("tid");
                taskName.setText(name + "（ID: " + taskID + "）");
            }
        }
    }
}
