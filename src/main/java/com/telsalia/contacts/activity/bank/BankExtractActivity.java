/*
 * Runs a withdrawal screen. It parses bank settings passed as JSON in the launching intent, then
 * shows how much of each balance the user can withdraw after fees, based on the user profile
 * cached in the application. Tapping the mode rows sets the shared `credit` and `platform` fields,
 * which `extractAction` and `autoExtract` later read. The submit path runs onClick, then the
 * account-binding checks, then `attemptExtract` for the minimum-amount check, then `extractAction`
 * posts the request. On a "success" reply, `autoExtract` fires a second request and a blocking
 * confirmation dialog appears; `allowRefresh` makes `onResume` reload the amounts after a login
 * detour.
 */
package com.telsalia.contacts.activity.bank;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PostOrderActivity;
import com.telsalia.contacts.activity.UserGroupActivity;
import com.telsalia.contacts.activity.UserProfileActivity;
import com.telsalia.contacts.activity.UserVipActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class BankExtractActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Cached copy of the application's profile, refreshed in setExtractData and again on every
     * submit tap; later reads such as the formhash use whichever copy was loaded last.
     */
    private UserProfileData userProfile;
    /**
     * Parsed from the "bankVarJson" intent extra; supplies the minimum amount, both fee
     * percentages and the WeChat switch.
     */
    private BankVarData bankVar;

    /**
     * Set only when submit finds no logged-in member, so that returning from the login screen
     * triggers one reload of the balances in onResume.
     */
    private boolean allowRefresh = false;
    private TextView cash, coin, extractBtn;
    private ImageView cashSelect, coinSelect, aliPaySelect, weChatSelect;
    /**
     * Values posted as-is in the form; they stay "aliPay" and "2" (the cash balance) unless a mode
     * row is tapped.
     */
    private String platform = "aliPay", credit = "2";
    private EditText extractAmount;
    private AlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_extract);
        Function.setStatusBarColor(this, "#000000");

        // toolbar
        TextView titleName = (TextView) findViewById(com.telsalia.contacts.R.id.titleName);
        titleName.setText("提 现");
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        TextView titleMore = (TextView) findViewById(R.id.titleMore);
        titleMore.setVisibility(View.GONE);
        ImageView titleLog = (ImageView) findViewById(R.id.titleLog);
        titleLog.setVisibility(View.VISIBLE);
        titleLog.setImageResource(R.drawable.icon_log);
        titleLog.setOnClickListener(this);

        // Without this extra the screen cannot work, so the else branch shows an error toast and
        // closes the activity.
        String bankVarJson = getIntent().getStringExtra("bankVarJson");
        if (bankVarJson != null) {
            bankVar = JSON.parseObject(bankVarJson, BankVarData.class);
            if (bankVar != null) {
                extractAmount = (EditText) findViewById(R.id.rechargeAmount);
                extractAmount.setHint("请输入提现金额 (" + bankVar.getExtract_least() + "元起)");
                extractAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only recolors the submit button, gray below the minimum and gradient
                        // otherwise; clearing the field keeps whatever color was last set. The
                        // real blocking check is repeated in attemptExtract.
                        if (s != null && !s.toString().isEmpty()) {
                            int extractVal = Integer.valueOf(s.toString());
                            int least = Integer.valueOf(bankVar.getExtract_least());
                            if (extractVal < least) {
                                extractBtn.setBackgroundResource(R.drawable.button_gray);
                            } else {
                                extractBtn.setBackgroundResource(R.drawable.green_radius1_gradient);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                TextView extractTips = (TextView) findViewById(R.id.extractTips);
                // Both fee percentages come straight from bankVar. The whole tips text is
                // clickable and opens the VIP screen, matching the highlighted VIP-reduction
                // links.
                extractTips.setText(Html.fromHtml("提现提醒：" +
                        "<br><br>1，赚取金额提现，手续费 " + bankVar.getExtract_tax() + "% <font color='#5097ff'>《VIP减免》</font>" +
                        "<br><br>2，充值金额提现，手续费" + bankVar.getRecharge_tax() + "%<font color='#5097ff'>《VIP减免》</font>" +
                        "<br><br>3，随机秒到，无需审核。需要审核的24小时内到账！"));
                extractTips.setOnClickListener(this);

                // All four mode rows share this activity's onClick, which updates the selection
                // icons and the credit or platform field.
                LinearLayout modeCash = (LinearLayout) findViewById(R.id.modeCash);
                LinearLayout modeCoin = (LinearLayout) findViewById(R.id.modeCoin);
                LinearLayout modeWeChat = (LinearLayout) findViewById(R.id.modeWeChat);
                LinearLayout modeAliPay = (LinearLayout) findViewById(R.id.modeAliPay);
                modeCash.setOnClickListener(this);
                modeCoin.setOnClickListener(this);
                modeWeChat.setOnClickListener(this);
                modeAliPay.setOnClickListener(this);

                cash = (TextView) findViewById(R.id.cash);
                coin = (TextView) findViewById(R.id.coin);
                cashSelect = (ImageView) findViewById(R.id.cashSelect);
                coinSelect = (ImageView) findViewById(R.id.coinSelect);
                aliPaySelect = (ImageView) findViewById(R.id.aliPaySelect);
                weChatSelect = (ImageView) findViewById(R.id.weChatSelect);

                extractBtn = (TextView) findViewById(R.id.extractBtn);
                extractBtn.setOnClickListener(this);

                // data

                setExtractData();
            }
        } else {
            Toast toast = Toast.makeText(this, "数据遗漏，请返回重试！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each login detour refreshes the balances once.
        if (allowRefresh) {
            allowRefresh = false;
            setExtractData();
        }
    }

    // 数据
    private void setExtractData() {
        // Reads the profile held by the application; a null profile or a member uid of "0" leaves
        // the balance labels unchanged.
        userProfile = ((MyApplication)getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {

            CommonData commonData = ((MyApplication)getApplication()).getCommonData();
            // Falls back to 100 raw credit units per yuan when no common data is cached.
            int cashRate = 100;
            if (commonData != null) {
                cashRate = commonData.getCashRate();
            }

            if (bankVar != null && userProfile.getVariables().getSpace() != null) {
                // Converts raw credits to yuan with the first space entry, e.g. extcredits2 "5000"
                // at rate 100 gives 50.0.
                float field2 = Float.valueOf(userProfile.getVariables().getSpace().get(0).getExtcredits2()) / cashRate;
                float field1 = Float.valueOf(userProfile.getVariables().getSpace().get(0).getExtcredits1()) / cashRate;

                // Fees depend on avatarstatus. With "0", both balances pay their full tax: with
                // extract_tax "5", 50.0 becomes 50 * 95 / 100 = 47.50. With "2", only the recharge
                // balance is cut, by a fixed 3%. With any other value, only the recharge balance
                // pays half its tax.
                if (userProfile.getVariables().getSpace() == null
                        || userProfile.getVariables().getSpace().get(0).getAvatarstatus().equals("0")) {
                    // 全额手续费
                    field2 = field2 * (100 - Integer.valueOf(bankVar.getExtract_tax())) / 100f; // 扣除税后金额
                    field1 = field1 * (100 - Integer.valueOf(bankVar.getRecharge_tax())) / 100f;
                } else if (userProfile.getVariables().getSpace().get(0).getAvatarstatus().equals("2")) {
                    // 充值金额手续费3%
                    field1 = field1 * 97.0f / 100f;
                } else {
                    // 充值金额手续费减半
                    int vipDiff = Integer.valueOf(bankVar.getRecharge_tax()) / 2;
                    field1 = field1 * (100 - vipDiff) / 100f;
                }

                // Each label pairs the balance title from the profile's extcredits with the
                // after-fee amount, formatted to two decimals.
                cash.setText("可提" + userProfile.getVariables().getExtcredits().getCredits2().getTitle() + " " + String.format(Locale.CHINA, "%.2f", field2) + "元");
                coin.setText("可提" + userProfile.getVariables().getExtcredits().getCredits1().getTitle() + " " + String.format(Locale.CHINA, "%.2f", field1) + "元");
            }

        }
    }

    // 尝试提现
    private void attemptExtract() {
        // Clears any error left from an earlier attempt so that only the current problem is shown.
        extractAmount.setError(null);

        if (extractAmount.getText().toString().isEmpty()) {
            extractAmount.setError("提现金额不能为空");
            extractAmount.requestFocus();
        } else {
            // Same comparison as the text watcher, but here a value below extract_least stops the
            // request and puts an error on the field.
            int extractVal = Integer.valueOf(extractAmount.getText().toString());
            int least = Integer.valueOf(bankVar.getExtract_least());
            if (extractVal < least) {
                extractAmount.setError("最少提现" + bankVar.getExtract_least() + "元");
                extractAmount.requestFocus();
            } else {
                extractAction();
            }
        }
    }

    private void extractAction() {
        // The money is sent as the raw field text. The formhash comes from the profile cached at
        // the time of the tap, so it reflects the most recent login.
        FormBody body = new FormBody.Builder()
                .add("credit", credit) // 2 or 1
                .add("platform", platform) // aliPay weChat
                .add("money", extractAmount.getText().toString())
                .add("formhash", userProfile.getVariables().getFormhash())
                .add("subExtract", "true")
                .build();

        Request request = new Request.Builder()
                .url("https://m.service.example/plugin.php?id=yz_bank:index&ac=txing&mobile=2")
                .post(body)
                .build();

        // On a network failure the user only sees a short toast; the form and the selected modes
        // stay as they were, so the user can tap submit again.
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast toast = Toast.makeText(BankExtractActivity.this, "网络请求失败！", Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onSuccess(Call call, String string) throws IOException {
                MessageBean messageBean = JSON.parseObject(string, MessageBean.class);
                if (messageBean != null) {
                    // A "login" reply sends the user to login. A "success" reply triggers the
                    // payout request and then the dialog.
                    switch (messageBean.getMessageval()) {
                        case "login":
                            Function.login(BankExtractActivity.this);
                            break;
                        case "success": // 操作成功
                            autoExtract();
                            showConfirmDialog();
                            break;
                        default:
                            // Any other reply ends with a toast of the server's message. "power"
                            // also opens the user-group screen, and "openid" or "alipay" also open
                            // the profile screen so the user can bind an account.
                            if (messageBean.getMessageval().equals("power")) {
                                Intent intent = new Intent(BankExtractActivity.this, UserGroupActivity.class);
                                startActivity(intent);
                            } else if (messageBean.getMessageval().equals("openid") ||
                                    messageBean.getMessageval().equals("alipay")) {
                                Intent intent = new Intent(BankExtractActivity.this, UserProfileActivity.class);
                                startActivity(intent);
                            }
                            Toast toast = Toast.makeText(BankExtractActivity.this, messageBean.getMessagestr(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Chooses the WeChat or Alipay payout endpoint from the platform field chosen before submit.
     * Both callbacks are empty, so neither the result nor a failure of this request changes the
     * screen.
     */
    private void autoExtract() {
        String url;
        if (platform.equals("weChat")) {
            url = "http://m.service.example/plugin.php?id=yz_base:wxpay&mobile=2";
        } else {
            url = "http://m.service.example/plugin.php?id=yz_base:alipay&mobile=2";
        }

        FormBody body = new FormBody.Builder()
                .add("ac", "pay")
                .add("formhash", userProfile.getVariables().getFormhash())
                .add("subAuto", "true")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, String string) throws IOException {

            }
        });
    }

    private void showConfirmDialog() {
        // Built on first success and reused afterwards; the text and click handler are set only
        // during that first build.
        if (confirmDialog == null) {
            View dialogLayout = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeBtn = (TextView) dialogLayout.findViewById(R.id.negative);
            TextView positiveBtn = (TextView) dialogLayout.findViewById(R.id.positive);
            // With the negative button hidden and setCancelable(false), the positive button is the
            // only way to close the dialog.
            negativeBtn.setVisibility(View.GONE);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user's own bank records ("mode" = "mine") and returns RESULT_OK to
                    // the caller before closing this screen.
                    Intent intent = new Intent(BankExtractActivity.this, BankActivity.class);
                    intent.putExtra("mode", "mine");
                    startActivity(intent);
                    setResult(RESULT_OK);
                    confirmDialog.dismiss();
                    finish();
                }
            });
            TextView title = (TextView) dialogLayout.findViewById(R.id.title);
            TextView text = (TextView) dialogLayout.findViewById(R.id.text);
            title.setText("友情提示");
            text.setText("恭喜您，提现申请成功\n\n24小时内到账，请耐心等待");

            confirmDialog = new AlertDialog.Builder(this)
                    .setView(dialogLayout)
                    .setCancelable(false)
                    .create();
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.titleLog:
                // The log icon opens the records screen only for a logged-in member; otherwise it
                // defers to the login check. No refresh flag is set on this path.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    Intent intent = new Intent(this, BankActivity.class);
                    intent.putExtra("mode", "mine");
                    startActivity(intent);
                } else {
                    Function.loginVerify(this);
                }
                break;
            case R.id.modeCash:
                // Highlights the cash row, grays the coin row, and selects the credit 2 balance,
                // which is the one shown in the cash label.
                cashSelect.setImageResource(R.drawable.bank_select_yes);
                coinSelect.setImageResource(R.drawable.bank_select_no);
                cash.setTextColor(Color.parseColor("#6eb75d"));
                coin.setTextColor(Color.parseColor("#999999"));
                credit = "2";
                break;
            case R.id.modeCoin:
                // Mirror of the cash row, selecting the credit 1 balance shown in the coin label.
                cashSelect.setImageResource(R.drawable.bank_select_no);
                coinSelect.setImageResource(R.drawable.bank_select_yes);
                cash.setTextColor(Color.parseColor("#999999"));
                coin.setTextColor(Color.parseColor("#6eb75d"));
                credit = "1";
                break;
            case R.id.modeAliPay:
                aliPaySelect.setImageResource(R.drawable.bank_select_yes);
                weChatSelect.setImageResource(R.drawable.bank_select_no);
                platform = "aliPay";
                break;
            case R.id.modeWeChat:
                // When the settings turn WeChat withdrawal off ("0"), the platform stays unchanged
                // and the user is sent to the post-order screen instead.
                if (bankVar != null && bankVar.getRadio_wechat_extract().equals("0")) {
                    Function.toast(this, "不支持微信提现，请通过发布悬赏提现！");
                    Intent intent = new Intent(this, PostOrderActivity.class);
                    startActivity(intent);
                } else {
                    aliPaySelect.setImageResource(R.drawable.bank_select_no);
                    weChatSelect.setImageResource(R.drawable.bank_select_yes);
                    platform = "weChat";
                }
                break;
            case R.id.extractTips:
                Intent intent = new Intent(this, UserVipActivity.class);
                startActivity(intent);
                break;
            case R.id.extractBtn:
                // The profile is fetched again on each tap, because it may have changed since the
                // screen loaded, for example after a login or after binding an account.
                userProfile = ((MyApplication) getApplication()).getUserProfile();
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    // Both binding checks below read the first space entry, so the tap stops here
                    // when no space data is present.
                    if (userProfile.getVariables().getSpace() == null) {
                        Function.toast(this, "数据遗漏，请返回重试！");
                        break;
                    }
                    if (platform.equals("weChat")) {
                        // WeChat withdrawal requires field3 to be filled; Alipay withdrawal
                        // requires the alipay field. Either missing value opens the profile screen
                        // instead of submitting.
                        if (userProfile.getVariables().getSpace().get(0).getField3().isEmpty()) {
                            Toast toast = Toast.makeText(this, "请先绑定微信号！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent profileIntent = new Intent(this, UserProfileActivity.class);
                            startActivity(profileIntent);
                        } else {
                            attemptExtract();
                        }
                    } else if (platform.equals("aliPay")) {
                        if (userProfile.getVariables().getSpace().get(0).getAlipay().isEmpty()) {
                            Toast toast = Toast.makeText(this, "请先绑定支付宝！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent profileIntent = new Intent(this, UserProfileActivity.class);
                            startActivity(profileIntent);
                        } else {
                            attemptExtract();
                        }
                    }
                } else {
                    // Marks the balances for reload so that they update in onResume once the login
                    // flow returns.
                    allowRefresh = true;
                    Function.loginVerify(this);
                }
                break;
        }
    }
}
