/*
 * Screen for publishing a paid payout task. The user picks a platform, a repeat flag, submit and
 * audit hour limits, an optional image, a per-person amount and a head count, and the screen posts
 * them as a form. On creation it wires the radio groups, limit rows and text watchers, then
 * fetches fee settings into bankVar. Those settings drive the service-fee label, the running total
 * and the minimum amount check. Tapping the next-step button validates input only after bankVar
 * has arrived, then posts the task with the logged-in user's form hash and opens the task list on
 * success.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.bank.BankVarData;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

// 发布充值提现任务
public class PostOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonToolbar toolbar;
    private EditText taskReward, taskNum;
    private TextView moneyTotal, taskAuditLimit, taskSubmitLimit;
    /**
     * Platform, repeat flag and the two hour limits are kept as the exact strings posted by
     * orderPostAction. These defaults apply until the matching control changes them.
     */
    private String platform = "weChat";
    private String isRepeat = "1";
    private String submitLimit = "1";
    /**
     * Audit limit in hours. The dialog offers 3, 6, 12 or 24 hours here, while the submit limit
     * offers 1 to 4.
     */
    private String auditLimit = "3";
    private ImageView showImage;
    /**
     * Created on the first showNumberDialog call and reused for both limit types; numberDialogView
     * holds its inflated content.
     */
    private AlertDialog numberDialog;
    private View numberDialogView;
    /**
     * Fee settings from getBankVar. This stays null until the request succeeds, and while it is
     * null onClick refuses to submit.
     */
    private BankVarData bankVar;
    /**
     * Uploaded image reference returned by the picker. It stays null when no image was chosen and
     * is sent as the pic field.
     */
    private String imageOss;
    private Uri imageUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_order);
        Function.setStatusBarColor(this, "#fd9527");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("悬赏提现");
        showImage = findViewById(R.id.showImage);
        taskSubmitLimit = findViewById(R.id.taskSubmitLimit);
        taskAuditLimit = findViewById(R.id.taskAuditLimit);

        // The same HTML label formats are rebuilt in the dialog listener, so both places must
        // change together.
        taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>"+submitLimit+"</font>小时内提交"));
        taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>"+auditLimit+"</font>小时内审核"));

        taskReward = findViewById(R.id.taskReward);
        taskNum = findViewById(R.id.taskNum);
        moneyTotal = findViewById(R.id.moneyTotal);
        final TextView platformTips = findViewById(R.id.platformTips);

        RadioGroup platformGroup = findViewById(R.id.platformGroup);
        platformGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the second option shows platformTips; choosing the first hides it again.
                switch (checkedId) {
                    case R.id.weChat:
                        platform = "weChat";
                        platformTips.setVisibility(View.GONE);
                        break;
                    case R.id.aliPay:
                        platform = "aliPay";
                        platformTips.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.repeatYes:
                        isRepeat = "1";
                        break;
                    case R.id.repeatNo:
                        isRepeat = "0";
                        break;
                }
            }
        });


        LinearLayout selectImageBox = findViewById(R.id.selectImageBox);
        LinearLayout submitLimitBox = findViewById(R.id.submitLimitBox);
        LinearLayout auditLimitBox = findViewById(R.id.auditLimitBox);
        selectImageBox.setOnClickListener(this);
        submitLimitBox.setOnClickListener(this);
        auditLimitBox.setOnClickListener(this);
        findViewById(R.id.nextStep).setOnClickListener(this);

        // Watchers are attached before the fee request, so the total refreshes on each edit
        // whether or not fee data has arrived.
        textChangeAction();
        getBankVar();
    }

    /**
     * Fetches fee settings in task mode. It runs from onCreate and again from onClick when the
     * button is tapped before data has arrived. Errors go to ApiError without a retry here.
     */
    private void getBankVar() {
        Map<String, String> params = new HashMap<>();
        params.put("mode", "task");
        ApiUtils.get("http://m.site.example/plugin.php?id=yz_bank:index&ac=var&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String body) {
                // A body that fastjson maps to null leaves bankVar null, so the next-step button
                // keeps refetching.
                bankVar = JSON.parseObject(body, BankVarData.class);
                if (bankVar != null) {
                    TextView moneyTax = findViewById(R.id.moneyTax);
                    TextView tips = findViewById(R.id.tips);
                    moneyTax.setText("服务费 " + bankVar.getExtract_tax() + "%");
                    tips.setText(bankVar.getPlugin_name());
                    // Recomputed here because the total shown so far was computed without the fee.
                    setMoneyTotal();
                }
            }

            @Override
            public void onFailure(int errCode) {
                ApiError.showError(PostOrderActivity.this, errCode);
            }
        });
    }

    /**
     * Validates count and amount after clearing old errors. Every failed field gets an error, but
     * focus goes to the last failed one, so the amount field wins when both fail.
     */
    private void attemptNext() {
        taskNum.setError(null);
        taskReward.setError(null);

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("打款人数不能为空");
            focusView = taskNum;
            cancel = true;
        } else {
            // Non-integer text such as "2.5" leaves tmpNum at 0, so it reports the minimum-count
            // error rather than a parse error.
            int tmpNum = 0;
            try {
                tmpNum = Integer.valueOf(taskNum.getText().toString());
            } catch (Exception ignored) {

            }
            if (tmpNum < 1) {
                taskNum.setError("打款人数最少" + 1 + "个");
                focusView = taskNum;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("每人打款不能为空");
            focusView = taskReward;
            cancel = true;
        } else {
            float tmpReward = 0;
            try {
                tmpReward = Float.valueOf(taskReward.getText().toString());
            } catch (Exception ignored) {

            }
            // The minimum per-person amount defaults to 5 and is replaced by the server's
            // extract_least. Via onClick, bankVar is always set here, so the server value applies.
            float taskRewardMin = 5;
            if (bankVar != null) {
                taskRewardMin = Float.valueOf(bankVar.getExtract_least());
            }
            if (tmpReward < taskRewardMin) {
                taskReward.setError("每人打款最少" + taskRewardMin + "元");
                focusView = taskReward;
                cancel = true;
            }
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            orderPostAction();
        }
    }

    /**
     * Posts only for a signed-in user. A missing profile or a member uid of "0" sends the user to
     * loginVerify instead.
     */
    private void orderPostAction() {
        MyApplication myApplication = (MyApplication) getApplication();
        UserProfileData userProfileData = myApplication.getUserProfile();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("taskType", "充值提现");
            params.put("platform", platform);
            params.put("isRepeat", isRepeat);
            params.put("auditLimit", auditLimit);
            params.put("submitLimit", submitLimit);
            params.put("pic", imageOss);
            // Amount and count are sent as the raw text that passed attemptNext, not as the parsed
            // numbers.
            params.put("reward", taskReward.getText().toString());
            params.put("num", taskNum.getText().toString());
            params.put("subPost", "true");
            params.put("formhash", userProfileData.getVariables().getFormhash());
            ApiUtils.post("https://m.site.example/plugin.php?id=yz_task:index&ac=post&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String body) {
                    MsgBean msgBean = JSON.parseObject(body, MsgBean.class);
                    // On success the task list opens with the order extra "bank" and this screen
                    // finishes. Any other code shows the server message.
                    if (msgBean.getCode().equals("success")) {
                        Function.toast(PostOrderActivity.this, msgBean.getMsg());
                        Intent intent = new Intent(PostOrderActivity.this, TaskListActivity.class);
                        intent.putExtra("order", "bank");
                        startActivity(intent);
                        finish();
                    } else {
                        ApiError.showMsg(PostOrderActivity.this, msgBean.getCode(), msgBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int errCode) {
                    ApiError.showError(PostOrderActivity.this, errCode);
                }
            });
        } else {
            Function.loginVerify(PostOrderActivity.this);
        }
    }

    /**
     * Shows the shared hour picker. "submit" selects the submit limit, and any other type is
     * treated as the audit limit. Each call relabels the four options and installs a new listener
     * that captures type.
     */
    private void showNumberDialog(final String type) {
        if (numberDialog == null) {
            numberDialogView = View.inflate(this, R.layout.dialog_select_number, null);

            numberDialog = new AlertDialog.Builder(this)
                    .setView(numberDialogView)
                    .setCancelable(false)
                    .create();

            TextView cancel = numberDialogView.findViewById(R.id.btnCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberDialog.dismiss();
                }
            });
        }

        RadioGroup radioGroup = numberDialogView.findViewById(R.id.numberGroup);
        // The listener is detached before the buttons are reset, so the setChecked and clearCheck
        // calls below do not assign a limit or dismiss the dialog.
        radioGroup.setOnCheckedChangeListener(null);
        RadioGroup.OnCheckedChangeListener numberListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (type.equals("submit")) {
                    switch (checkedId) {
                        case R.id.number1:
                            submitLimit = "1";
                            break;
                        case R.id.number2:
                            submitLimit = "2";
                            break;
                        case R.id.number3:
                            submitLimit = "3";
                            break;
                        case R.id.number4:
                            submitLimit = "4";
                            break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>"+submitLimit+"</font>小时内提交"));
                } else {
                    switch (checkedId) {
                        case R.id.number1:
                            // The same four buttons map to different hours per type. For example,
                            // number3 means 3 hours for submit but 12 for audit.
                            auditLimit = "3";
                            break;
                        case R.id.number2:
                            auditLimit = "6";
                            break;
                        case R.id.number3:
                            auditLimit = "12";
                            break;
                        case R.id.number4:
                            auditLimit = "24";
                            break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>"+auditLimit+"</font>小时内审核"));
                }
                // Any tap closes the dialog right after the value and label are updated.
                numberDialog.dismiss();
            }
        };

        RadioButton number1 = numberDialogView.findViewById(R.id.number1);
        RadioButton number2 = numberDialogView.findViewById(R.id.number2);
        RadioButton number3 = numberDialogView.findViewById(R.id.number3);
        RadioButton number4 = numberDialogView.findViewById(R.id.number4);
        RadioButton number5 = numberDialogView.findViewById(R.id.number5);
        // Only four choices are used, so the fifth button is hidden on each call.
        number5.setVisibility(View.GONE);

        if (type.equals("submit")) {
            number1.setChecked(true);
            number1.setText("1小时");
            number2.setText("2小时");
            number3.setText("3小时");
            number4.setText("4小时");
        } else {
            number1.setChecked(true);
            number1.setText("3小时");
            number2.setText("6小时");
            number3.setText("12小时");
            number4.setText("24小时");
        }

        // Clearing leaves no button checked, so even tapping the first option fires the listener.
        // Without it, picking the already checked option would do nothing.
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(numberListener);
        numberDialog.show();
        Function.dialogFullWidth(this, numberDialog);
    }

    /**
     * Both fields recompute the total on every keystroke through setMoneyTotal.
     */
    private void textChangeAction() {
        taskReward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        taskNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Total is amount times count, multiplied by (100 + fee percent) / 100 when a fee is known.
     * Example: amount 10, count 3 and fee 5 give 10 × 3 × 105 / 100 = 31.5.
     */
    private void setMoneyTotal() {
        float moneyRewardTmp = 0;
        int taskNumTmp = 0;
        try {
            moneyRewardTmp = Float.valueOf(taskReward.getText().toString());
            taskNumTmp = Integer.valueOf(taskNum.getText().toString());
        } catch (Exception ignored) {
            // If either field fails to parse, the product is 0. A bad amount stops before the
            // count is read, and a bad count resets the amount.
            moneyRewardTmp = 0;
        }

        String totalMoney;
        if (bankVar == null || bankVar.getExtract_tax() == null) {
            totalMoney = "<font color='#72a6ff'>" + (moneyRewardTmp * taskNumTmp) + "</font> 元";
        } else {
            // The fee is parsed as a whole-number percentage and 100 is added, so 5 becomes 105.
            float taxTmp = Integer.valueOf(bankVar.getExtract_tax()) + 100;
            totalMoney = "<font color='#72a6ff'>" + (moneyRewardTmp * taskNumTmp * taxTmp / 100) + "</font> 元";
        }
        moneyTotal.setText(Html.fromHtml("共计 " + totalMoney));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectImageBox:
                Intent intent = new Intent(this, SelectImageActivity.class);
                intent.putExtra("mode", "task");
                // Request code 0 is the value onActivityResult checks for.
                startActivityForResult(intent, 0);
                break;
            case R.id.auditLimitBox:
                showNumberDialog("audit");
                break;
            case R.id.submitLimitBox:
                showNumberDialog("submit");
                break;
            case R.id.nextStep:
                // Submission waits for fee data. Otherwise the user is told to retry and the fetch
                // starts again.
                if (bankVar != null) {
                    attemptNext();
                } else {
                    Function.toast(this, "正在获取相关数据，请重试！");
                    getBankVar();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results with RESULT_OK and data are handled. A cancelled pick keeps the
        // previous preview and imageOss.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            imageOss = data.getStringExtra("imageOss");
            String netUrl = data.getStringExtra("imageUrl");
            // A returned imageUrl is preferred. It is opened through the content resolver and
            // decoded, and the stream is closed in finally whether decoding succeeds or not.
            if (netUrl != null && !netUrl.isEmpty()) {
                imageUri = Uri.parse(netUrl);
                try {
                    InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    Bitmap cameraBitmap;
                    try {
                        cameraBitmap = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        try {
                            if (imageStream != null) {
                                imageStream.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                    // decodeStream returns null for unreadable data, which shows an error toast
                    // and leaves the preview unchanged.
                    if (cameraBitmap == null) {
                        Toast.makeText(PostOrderActivity.this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                    } else {
                        showImage.setVisibility(View.VISIBLE);
                        showImage.setImageBitmap(cameraBitmap);
                    }
                } catch (FileNotFoundException e) {
                    // A missing file is only logged, and the preview stays as it was.
                    e.printStackTrace();
                }
            } else if (imageOss != null && !imageOss.isEmpty()) {
                showImage.setVisibility(View.VISIBLE);
                // Without imageUrl, imageOss is loaded with Picasso. References not starting with
                // http are treated as paths on the site host.
                if (imageOss.startsWith("http")) {
                    Picasso.with(this).load(imageOss).into(showImage);
                } else {
                    Picasso.with(this).load("http://www.site.example/" + imageOss).into(showImage);
                }
            } else {
                // Neither value being present means the pick produced nothing usable.
                Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
