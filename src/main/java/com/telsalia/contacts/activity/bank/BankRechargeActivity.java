/*
 * Shows a recharge screen where the user types a whole-yuan amount, picks WeChat or Alipay, and
 * starts a payment. onCreate parses settings from a JSON intent extra into BankVarData, which
 * supplies the minimum amount, fee percentage and Alipay route flag used by the text watcher, the
 * tips text and attemptRecharge. The pay button calls attemptRecharge, which validates the amount
 * and, based on rechargeMode, calls getWeChatOrder, getAliPayOrder or getRechargeUrl. Each of
 * these posts a form through ApiUtils and then either hands the order to the WeChat SDK, runs the
 * Alipay SDK on a worker thread that reports back through mHandler, or opens the returned URL in
 * WebBrowserActivity. When no user profile is loaded, they call Function.loginVerify instead.
 */
package com.telsalia.contacts.activity.bank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.PayResult;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.data.WeChatData;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class BankRechargeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only in onCreate from the "bankVarJson" extra; the watcher, the tips text and
     * attemptRecharge all read the minimum amount and fee from it.
     */
    private BankVarData bankVar;
    private ImageView weChatSelect, aliPaySelect;
    private EditText rechargeAmount;
    /**
     * Either "aliPay" or "weChat"; only onClick changes it, and attemptRecharge picks the payment
     * route from it, so Alipay is used until the WeChat row is tapped.
     */
    private String rechargeMode = "aliPay";
    /**
     * Created and registered in onCreate before any click, so getWeChatOrder and the version check
     * in attemptRecharge can use it directly.
     */
    private IWXAPI api;
    private String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    private TextView rechargeBtn;

    /**
     * Sent as msg.what for Alipay results; handleMessage does not check what, so it treats every
     * message as an Alipay result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Created on the thread that builds the activity, so Alipay results posted from the worker
     * thread in getAliPayOrder are shown as toasts on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the Map returned by PayTask.payV2; any other object would fail this
            // cast.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // 支付状态
            Log.d("tag", "handleMessage: payStatus: " + msg.obj);
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                Toast.makeText(BankRechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                // On any status other than "9000", the memo from the SDK result is shown, for
                // example a cancel message.
                Toast.makeText(BankRechargeActivity.this, payResult.getMemo(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_recharge);

        //状态栏文字颜色
        Function.setStatusBarColor(this, "#000000");
        TextView titleName = findViewById(R.id.titleName);
        titleName.setText("充 值");
        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        TextView rightTile = findViewById(R.id.titleMore);
        rightTile.setVisibility(View.GONE);
        ImageView logBtn = findViewById(R.id.titleLog);
        logBtn.setVisibility(View.VISIBLE);
        logBtn.setImageResource(R.drawable.icon_log);
        logBtn.setOnClickListener(this);

        // The same APP_ID is used to create and to register the API object, so that sendReq later
        // goes to the app registered under it.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
        //加载数据（银行功能变量）
        String json = getIntent().getStringExtra("bankVarJson");
        if (null != json) {
            bankVar = JSON.parseObject(json, BankVarData.class);
            // If parsing gives null, onCreate stops here, so none of the form views get listeners;
            // only back and the log button, wired above, still respond.
            if (null == bankVar) return;
            //充值金额
            rechargeAmount = findViewById(R.id.rechargeAmount);
            // The hint shows the server minimum; for example, a recharge_least of "10" gives
            // "请输入充值金额 (10元起)".
            rechargeAmount.setHint("请输入充值金额 (" + bankVar.getRecharge_least() + "元起)");
            rechargeAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field leaves the button background unchanged. Non-empty text is
                    // parsed as an int, so the field must hold digits only.
                    if (s != null && !s.toString().isEmpty()) {
                        int amount = Integer.valueOf(s.toString());
                        int minAmount = Integer.valueOf(bankVar.getRecharge_least());
                        // For example, with a minimum of "10", typing "5" turns the button gray
                        // and typing "12" turns it green. This only changes the look;
                        // attemptRecharge checks the amount again.
                        if (amount < minAmount) {
                            // rechargeBtn is assigned later in onCreate, but this runs only on
                            // text changes after onCreate has finished.
                            rechargeBtn.setBackgroundResource(R.drawable.button_gray);
                        } else {
                            rechargeBtn.setBackgroundResource(R.drawable.green_radius1_gradient);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            //提示文字
            TextView rechargeTips = findViewById(R.id.rechargeTips);
            // The monthly rate is half the base rate using integer division: a recharge_tax of
            // "10" shows 10% and 5%, and "15" shows 15% and 7%. The yearly rate is fixed at 3%.
            rechargeTips.setText(
                    Html.fromHtml(
                            "充值提醒：<br><br>充值金额，提现将收取一定的手续费，请适当充值！<br><br>" +
                                    "普通会员 " + bankVar.getRecharge_tax() + "% ；" +
                                    "月费会员 " + Integer.valueOf(bankVar.getRecharge_tax()) / 2 + "% ；" +
                                    "年费会员 3%"
                    )
            );

            //支付方式图标
            weChatSelect = findViewById(R.id.weChatSelect);
            aliPaySelect = findViewById(R.id.aliPaySelect);

            //按钮
            rechargeBtn = findViewById(R.id.rechargeBtn);
            rechargeBtn.setOnClickListener(this);

            //充值方式布局
            LinearLayout lineWeChat = findViewById(R.id.modeWeChat);
            LinearLayout lineAliPay = findViewById(R.id.modeAliPay);
            lineWeChat.setOnClickListener(this);
            lineAliPay.setOnClickListener(this);
        } else {
            Toast toast = Toast.makeText(this, "数据遗漏，请返回重试！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Without the extra there is nothing to show, so the activity closes after the
            // centered toast.
            finish();
        }
    }

    //尝试充值
    private void attemptRecharge() {
        // Reset errors.
        rechargeAmount.setError(null);

        // setError(null) above clears the message from an earlier attempt before this input is
        // checked.
        String amount = rechargeAmount.getText().toString();
        if (amount.isEmpty()) {
            rechargeAmount.setError("充值金额不能为空");
            rechargeAmount.requestFocus();
        } else {
            // This local int hides the EditText field of the same name, so the lines below reach
            // the field through this.rechargeAmount.
            int rechargeAmount = Integer.valueOf(amount);
            int minAmount = Integer.valueOf(bankVar.getRecharge_least());
            // Same minimum as in the text watcher; an amount below it sets an error and focuses
            // the field without placing an order.
            if (rechargeAmount < minAmount) {
                this.rechargeAmount.setError("最少充值" + bankVar.getRecharge_least() + "元");
                this.rechargeAmount.requestFocus();
            } else {
                if (rechargeMode.equals("weChat")) {
                    // 微信支付所需的最低 SDK 版本
                    if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345) {
                        getWeChatOrder(rechargeAmount);
                    } else {
                        Toast.makeText(this, "微信版本不支持,请升级微信!", Toast.LENGTH_SHORT).show();
                    }
                } else if (rechargeMode.equals("aliPay")) {
                    // An AliPayType of "1" places an order through the Alipay app SDK. Any other
                    // value, or null, uses the web recharge page from getRechargeUrl instead.
                    if (bankVar != null && bankVar.getAliPayType() != null && bankVar.getAliPayType().equals("1")) {
                        getAliPayOrder(rechargeAmount);
                    } else {
                        CommonData commonData = ((MyApplication)getApplication()).getCommonData();
                        if (commonData != null) {
                            // The amount is multiplied by the cash rate before sending, so the web
                            // form gets the converted value as text; for example, 100 with a rate
                            // of 10 sends the product 1000.
                            getRechargeUrl(String.valueOf(rechargeAmount * commonData.getCashRate()));
                        } else {
                            Function.loginVerify(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * 向服务器请求下单数据接口
     * @param amount 金额
     */
    private void getWeChatOrder(int amount) {
        //获取登录状态
        UserProfileData user = ((MyApplication) getApplication()).getUserProfile();
        // Only a null profile is checked here, unlike the Alipay and log paths, which also reject
        // a member uid of "0".
        if (null != user) {
            Toast toast = Toast.makeText(BankRechargeActivity.this, "正在下单...", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // The sign is the MD5 of the member uid, the amount digits and a fixed suffix joined
            // together; for example, uid "123" and amount 50 give "12350" followed by the suffix.
            String sign = Function.getMd5(user.getVariables().getMember_uid() + amount + "WECHAT_SIGN_SALT_PLACEHOLDER");

            FormBody body = new FormBody.Builder()
                    .add("money", String.valueOf(amount))
                    .add("sign", sign)
                    .build();
            Request request = new Request.Builder()
                    .url("http://m.app-host.example/plugin.php?id=yz_base:wechat&ac=pre&mobile=2")
                    .post(body)
                    .build();

            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BankRechargeActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(final Call call, String json) throws IOException {
                    final WeChatData data = JSON.parseObject(json, WeChatData.class);
                    // Both codes must be the upper-case "SUCCESS"; anything else goes to the
                    // failure branch and shows return_msg.
                    if (data.getReturn_code().equals("SUCCESS") && data.getResult_code().equals("SUCCESS")) {

                        //正常下单返回参数
                        PayReq req = new PayReq();
                        req.appId = data.getAppid();
                        req.partnerId = data.getPartnerid();
                        req.prepayId = data.getPrepayid();
                        // Set to the fixed package value used for WeChat app payments, not taken
                        // from the server response.
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = data.getNoncestr();
                        req.timeStamp = data.getTimestamp();
                        req.sign = data.getSign();
                        api.sendReq(req);
                        // RESULT_OK is set once the request reaches the WeChat app, before payment
                        // is confirmed; the WeChat payment result is not handled in this class.
                        setResult(RESULT_OK);
                    } else {
                        // A return code of "login" opens the login flow, and the failure toast is
                        // still shown after it.
                        if (data.getReturn_code().equals("login")) {
                            Function.login(BankRechargeActivity.this);
                        }
                        Toast.makeText(BankRechargeActivity.this, "下单失败：" + data.getReturn_msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    /**
     * 向服务器请求下单数据接口
     * @param amount 金额
     *
     */
    private void getAliPayOrder(int amount) {
        //获取登录状态
        UserProfileData user = ((MyApplication) getApplication()).getUserProfile();
        // A member uid of "0" counts as not logged in, like a null profile, and leads to
        // loginVerify.
        if (null != user && !user.getVariables().getMember_uid().equals("0")) {
            Toast.makeText(BankRechargeActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();

            // Built like the WeChat sign, but with a different fixed suffix and a different server
            // endpoint.
            String sign = Function.getMd5(user.getVariables().getMember_uid() + amount + "ALIPAY_SIGN_SALT_PLACEHOLDER");

            FormBody body = new FormBody.Builder()
                    .add("money", String.valueOf(amount))
                    .add("sign", sign)
                    .build();
            Request request = new Request.Builder()
                    .url("http://www.app-host.example/plugin.php?id=yz_base:alirecharge&ac=pre&mobile=2")
                    .post(body)
                    .build();

            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BankRechargeActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(final Call call, String json) throws IOException {
                    Log.d("tag", "onSuccess: json:" + json);
                    final WeChatData data = JSON.parseObject(json, WeChatData.class);
                    // Unlike the WeChat path, success here is the lower-case "success", and the
                    // signed order string comes in result_code.
                    if (data.getReturn_code().equals("success")) {
                        final String orderInfo = data.getResult_code();
                        Runnable orderRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // payV2 runs on the new thread below and returns only when the
                                // Alipay flow ends; its result map is then passed to mHandler.
                                PayTask alipay = new PayTask(BankRechargeActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // SDK_PAY_FLAG is set as what, but handleMessage does not read it.
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread orderThread = new Thread(orderRunnable);
                        orderThread.start();
                    } else {
                        if (data.getReturn_code().equals("login")) {
                            Function.login(BankRechargeActivity.this);
                        }
                        Toast.makeText(BankRechargeActivity.this, "下单失败：" + data.getReturn_msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    private void getRechargeUrl(String amount) {
        final UserProfileData user = ((MyApplication)getApplication()).getUserProfile();
        //获取登录状态
        if (null != user) {
            // The form sends the already converted amount and the user's formhash; the server
            // replies with the payment page URL.
            FormBody body = new FormBody.Builder()
                    .add("bank_type", "alipay")
                    .add("addfundamount", amount)
                    .add("addfundssubmit", "true")
                    .add("handlekey", "true")
                    .add("formhash", user.getVariables().getFormhash())
                    .build();

            Request request = new Request.Builder()
                    .url("http://m.app-host.example/home.php?mod=spacecp&ac=credit&op=buy&mobile=2")
                    .post(body)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BankRechargeActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(final Call call, String json) throws IOException {
                    Log.d("tag", "onSuccess: url" + json);
                    // The response body is parsed as a single JSON string, which becomes the URL
                    // loaded by WebBrowserActivity with type "Recharge".
                    String url = JSON.parseObject(json, String.class);
                    Intent intent = new Intent(BankRechargeActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "Recharge");
                    intent.putExtra("title", "在线充值");
                    intent.putExtra("url", url);
                    startActivity(intent);
                    // RESULT_OK is set as soon as the web page opens, before any payment finishes.
                    setResult(RESULT_OK);
                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The two payment rows update both icons and rechargeMode, so one route is shown as
        // selected at a time.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.rechargeBtn:
                attemptRecharge();
                break;
            case R.id.modeWeChat:
                weChatSelect.setImageResource(R.drawable.bank_select_yes);
                aliPaySelect.setImageResource(R.drawable.bank_select_no);
                rechargeMode = "weChat";
                break;
            case R.id.modeAliPay:
                aliPaySelect.setImageResource(R.drawable.bank_select_yes);
                weChatSelect.setImageResource(R.drawable.bank_select_no);
                rechargeMode = "aliPay";
                break;
            case R.id.titleLog:
                UserProfileData user = ((MyApplication) getApplication()).getUserProfile();
                //充值记录
                if (user != null && !user.getVariables().getMember_uid().equals("0")) {
                    // The log button opens CreditActivity in "recharge" mode only for a logged-in
                    // user with a non-"0" uid; otherwise it calls loginVerify.
                    Intent intent = new Intent(this, CreditActivity.class);
                    intent.putExtra("mode", "recharge");
                    startActivity(intent);
                } else {
                    Function.loginVerify(this);
                }
                break;
            default:
                break;
        }
    }
}
