/*
 * Shows the state of one payout order, passed in as JSON under the "orderJson" extra, and lets the
 * user switch its payout channel between "weChat" and "aliPay" or ask for a new payment. onCreate
 * wires the views and parses the order with fastjson, then calls setData, which picks the texts
 * and the button's look from the order's status code. Tapping btnStatus runs doChangeAction, which
 * posts the chosen platform to one of two endpoints. On "success" it updates orderData, re-renders
 * when status "2" becomes "3", and sets an OK result Intent for the caller. The platform field is
 * shared: setData fills it from the order, the two channel rows change it, and the post reads it.
 */
package com.telsalia.contacts.activity.bank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserProfileActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BankResultActivity extends AppCompatActivity implements View.OnClickListener {

    // 布局控件
    private TextView profile;
    private TextView btnStatus;
    private TextView reason;
    private ImageView weChatSelect;
    private ImageView aliPaySelect;

    // 数据字段
    private String platform;
    /**
     * Stays null when the extra is missing or does not parse.
     */
    private BankData.OrderBean orderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_result);
        Function.setStatusBarColor(this, "#000000");

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("反馈信息");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        weChatSelect = (ImageView) findViewById(R.id.weChatSelect);
        aliPaySelect = (ImageView) findViewById(R.id.aliPaySelect);

        reason = (TextView) findViewById(R.id.reason);

        profile = (TextView) findViewById(R.id.profile);
        btnStatus = (TextView) findViewById(R.id.btnStatus);

        LinearLayout modeWeChat = (LinearLayout) findViewById(R.id.modeWeChat);
        LinearLayout modeAliPay = (LinearLayout) findViewById(R.id.modeAliPay);

        modeWeChat.setOnClickListener(this);
        modeAliPay.setOnClickListener(this);

        //获取数据信息
        String orderJson = getIntent().getStringExtra("orderJson");
        // setData runs only for a parsed, non-null order; otherwise the channel rows still
        // respond, but profile and btnStatus never get a click listener.
        if (orderJson != null) {
            orderData = JSON.parseObject(orderJson, BankData.OrderBean.class);
            if (orderData != null) {
                setData();
            }
        }

        TextView tips = (TextView) findViewById(R.id.tips);
        tips.setText("收款提醒：\n\n1，聊天记录中有时没有提现到账提示。\n\n2，请通过微信或支付宝的零钱明细进行查收。");
    }

    private void setData() {
        platform = orderData.getPlatform();
        // A platform other than the two known strings leaves both icons as the layout set them.
        if (orderData.getPlatform().equals("aliPay")) {
            aliPaySelect.setImageResource(R.drawable.bank_select_yes);
            weChatSelect.setImageResource(R.drawable.bank_select_no);
        } else if (orderData.getPlatform().equals("weChat")) {
            aliPaySelect.setImageResource(R.drawable.bank_select_no);
            weChatSelect.setImageResource(R.drawable.bank_select_yes);
        }

        // Splits tempTime, counted in seconds here, into hours and minutes; with whole-number
        // values, 5400 gives 5400/3600 = 1 and 5400/60 % 60 = 30, so "1 时 30 分".
        String temp = orderData.getTempTime() / 3600 + " 时 " + orderData.getTempTime() / 60 % 60 + " 分";

        // Codes "1" to "5" are in-progress states; any other code, "0" included, is treated as a
        // finished order.
        switch (orderData.getStatus()) {
            case "1":
                // A remaining time of zero or less shows a fixed zero or timeout text instead of
                // negative numbers from temp.
                if (orderData.getTempTime() > 0) {
                    reason.setText("已确认到账，等待回款中...\n\n（还有：" + temp + "）");
                } else {
                    reason.setText("已确认到账，等待回款中...\n\n（还有：0 时 0 分）");
                }
                // Hiding the button leaves a status-1 order with no action to take.
                btnStatus.setVisibility(View.GONE);
                break;
            case "2":
                // A non-empty reason is shown in red above the time line; an empty one shows the
                // default paid-please-confirm text.
                if (orderData.getReason().isEmpty()) {
                    if (orderData.getTempTime() > 0) {
                        reason.setText(Html.fromHtml("已经支付，请查收确认！<br><br><font color='#666666'>（限时：" + temp + "）</font>"));
                    } else {
                        reason.setText(Html.fromHtml("已经支付，请查收确认！<br><br><font color='#666666'>（对不起，超时了）</font>"));
                    }
                } else {
                    if (orderData.getTempTime() > 0) {
                        reason.setText(Html.fromHtml("<font color='#ff5941'>" + orderData.getReason() + "</font><br><br><font color='#666666'>（限时：" + temp + "）</font>"));
                    } else {
                        reason.setText(Html.fromHtml("<font color='#ff5941'>" + orderData.getReason() + "</font><br><br><font color='#666666'>（对不起，超时了）</font>"));
                    }
                }
                // Status 2 gets the active green style; tapping it posts to the resubmit endpoint.
                btnStatus.setBackgroundResource(R.drawable.green_radius1_gradient);
                btnStatus.setTextColor(Color.parseColor("#ffffff"));
                btnStatus.setText("申请重新支付");
                break;
            case "3":
                if (orderData.getTempTime() > 0) {
                    reason.setText(Html.fromHtml("没有到账，重新支付中...<br><br><font color='#666666'>（我们将在" + temp + "内完成）</font>"));
                } else {
                    reason.setText(Html.fromHtml("没有到账，重新支付中...<br><br><font color='#666666'>（对不起，超时了）</font>"));
                }
                // Only the text changes here, so a screen re-rendered from status 2 keeps the
                // green style.
                btnStatus.setText("确认提交");
                break;
            case "4":
                if (orderData.getTempTime() > 0) {
                    reason.setText(Html.fromHtml("审核通过，正在支付中...<br><br><font color='#666666'>（我们将在" + temp + "内完成）</font>"));
                } else {
                    reason.setText(Html.fromHtml("审核通过，正在支付中...<br><br><font color='#666666'>（对不起，超时了）</font>"));
                }
                break;
            case "5":
                reason.setText(Html.fromHtml("恭喜，提现申请成功了，请耐心等待审核！<br><br><font color='#666666'>（审核通过后，24小时内到账）</font>"));
                break;
            default:
                profile.setVisibility(View.GONE);
                btnStatus.setBackgroundResource(R.drawable.button_gray);
                btnStatus.setTextColor(Color.parseColor("#666666"));
                btnStatus.setText("提现完成");
                // A reason containing "forbidden" replaces both the message and the button text;
                // any other non-empty reason is shown as given.
                if (orderData.getReason().isEmpty()) {
                    reason.setText("已经成功打款！");
                } else if (orderData.getReason().contains("forbidden")) {
                    reason.setText("违规提现已被阻止，资金已被扣除！");
                    btnStatus.setText("订单作废");
                } else {
                    reason.setText(orderData.getReason());
                }
                break;
        }

        // Listeners are attached after rendering, so they exist only once an order was parsed; a
        // second setData call just sets the same listener again.
        profile.setOnClickListener(this);
        btnStatus.setOnClickListener(this);
    }

    /**
     * Does nothing for a missing order or status "0". Status "2" always posts to the resubmit
     * endpoint. Other statuses post to the platform endpoint only when the selection differs from
     * the order's platform. Both requests carry the order id in the query and the platform as a
     * form field.
     */
    private void doChangeAction() {
        if (orderData != null && !orderData.getStatus().equals("0")) {
            String url;
            if (orderData.getStatus().equals("2")) {
                url = "https://m.service-host.example/plugin.php?id=yz_bank:index&ac=txno&mobile=2&oid=" + orderData.getOid();
            } else {
                url = "https://m.service-host.example/plugin.php?id=yz_bank:index&ac=platform&mobile=2&oid=" + orderData.getOid();
                // orderData's platform is updated only after a success, so tapping again with the
                // same choice shows the no-change toast.
                if (platform.equals(orderData.getPlatform())) {
                    Toast.makeText(this, "没有做任何改变？", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // 传递post参数
            RequestBody requestBody = new FormBody
                    .Builder()
                    .add("platform", platform)
                    .build();

            ApiUtils.onRequest(new Request.Builder().url(url).post(requestBody).build(), new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BankResultActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String result) throws IOException {
                    // The reply is read as a MessageBean: "login" opens the login flow, and
                    // "success" applies the change; its message text is toasted whenever the reply
                    // parses.
                    MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                    if (messageBean != null) {
                        if (messageBean.getMessageval().equals("login")) {
                            Function.login(BankResultActivity.this);
                        } else if (messageBean.getMessageval().equals("success")) {
                            // The result Intent carries the new platform, plus status "3" only for
                            // a resubmission; setResult leaves this screen open.
                            Intent intent = new Intent(BankResultActivity.this, BankActivity.class);
                            intent.putExtra("platform", platform);

                            orderData.setPlatform(platform);
                            // Moving status 2 to 3 locally lets setData show the resubmitting text
                            // without a reload; later taps then go to the platform endpoint.
                            if (orderData.getStatus().equals("2")) {
                                //提交申请的时候
                                orderData.setStatus("3");
                                intent.putExtra("status", "3");
                                setData();
                            }

                            setResult(Activity.RESULT_OK, intent);
                        }
                        Function.toast(BankResultActivity.this, messageBean.getMessagestr());
                    }
                }
            });
        }
    }

    /**
     * Routes taps by view id; the channel rows only change the local selection and icons, and
     * nothing is sent until btnStatus is tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.modeWeChat:
                aliPaySelect.setImageResource(R.drawable.bank_select_no);
                weChatSelect.setImageResource(R.drawable.bank_select_yes);
                platform = "weChat";
                break;
            case R.id.modeAliPay:
                aliPaySelect.setImageResource(R.drawable.bank_select_yes);
                weChatSelect.setImageResource(R.drawable.bank_select_no);
                platform = "aliPay";
                break;
            case R.id.profile:
                startActivity(new Intent(this, UserProfileActivity.class));
                break;
            case R.id.btnStatus:
                doChangeAction();
                break;
        }
    }
}
