/*
 * Shows a list of users that can be bought as contacts, and runs the purchase for a chosen row.
 * getView fills each recycled row from tradeData and links its parts to the shop, assets and
 * task-log screens or to the buy flow. The buy button runs getUserPrice, which passes the response
 * to showPayDialog. showPayDialog fills one shared dialog whose radio buttons store the chosen
 * payment value in coinType. Confirming calls payAction, which posts coinType and, on success,
 * removes the bought row from tradeData.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AssetsActivity;
import com.telsalia.contacts.activity.UserGroupActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.PacketData;
import com.telsalia.contacts.data.UserFromData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class UserTradeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list so getCount still works when the constructor is given null; the
     * constructor and updateAdapter store the caller's list itself, so removals in payAction
     * change that list too.
     */
    private List<UserFromData.UserInfo> tradeData = new ArrayList<>();
    /**
     * Created on the first successful price fetch and reused for every row afterwards, so the
     * dialog's views keep whatever the last showing set unless showPayDialog sets them again.
     */
    private AlertDialog payDialog;
    private View payDialogView;
    /**
     * Written only by the payment radio listener in showPayDialog and read by payAction, so it
     * holds the value from the last radio change made in the dialog.
     */
    private String coinType;

    public UserTradeAdapter(Context context, List<UserFromData.UserInfo> data) {
        mContext = context;
        if (data != null) this.tradeData = data;
    }

    /**
     * A null list is ignored, which keeps the current rows and skips the refresh.
     */
    public void updateAdapter(List<UserFromData.UserInfo> data) {
        if (data != null) {
            this.tradeData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tradeData.size();
    }

    /**
     * Rows are read straight from tradeData by position, so no item object or stable id is exposed
     * here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // Inflates and looks up the child views only when no recycled row is given; the holder
        // kept in the tag lets recycled rows skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_user_trade, null);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.vipFlag = (ImageView) view.findViewById(R.id.vipFlag);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.uid = (TextView) view.findViewById(R.id.uid);
            holder.sex = (TextView) view.findViewById(R.id.sex);
            holder.shareCount = (TextView) view.findViewById(R.id.shareCount);
            holder.loginTime = (TextView) view.findViewById(R.id.loginTime);
            holder.assets = (TextView) view.findViewById(R.id.assets);
            holder.taskLog = (TextView) view.findViewById(R.id.taskLog);
            holder.btnBuy = (TextView) view.findViewById(R.id.btnBuy);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 头像
        Picasso.with(mContext)
                .load("http://www.contacts-app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + tradeData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.avatar);

        // All click listeners are set again on every bind so that a recycled row acts on its new
        // position, not on the row it showed before.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("uid", tradeData.get(position).getUid());
                mContext.startActivity(intent);
            }
        });

        // isVip "0" hides the badge, "1" and "2" pick the two badge drawables, and any other value
        // shows the badge without setting an image here.
        if (tradeData.get(position).getIsVip().equals("0")) {
            holder.vipFlag.setVisibility(View.GONE);
        } else {
            // 标识
            holder.vipFlag.setVisibility(View.VISIBLE);
            if (tradeData.get(position).getIsVip().equals("1")) {
                holder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (tradeData.get(position).getIsVip().equals("2")) {
                holder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        holder.username.setText(tradeData.get(position).getUsername());
        holder.uid.setText("UID: " + tradeData.get(position).getUid());
        // Sex "1" and "2" get their own labels; every other value, including an empty string, gets
        // the undisclosed label.
        switch (tradeData.get(position).getSex()) {
            case "1":
                holder.sex.setText("性别（小哥哥）");
                break;
            case "2":
                holder.sex.setText("性别（小姐姐）");
                break;
            default:
                holder.sex.setText("性别（已保密）");
                break;
        }

        holder.shareCount.setText("直推（" + tradeData.get(position).getShareCount() + "人）");

        // The shop time is shown with the MM-dd HH:mm pattern, for example a day in March at 14:05
        // as "03-.. 14:05" style month-day and hour-minute.
        holder.loginTime.setText(Function.timeFormat("MM-dd HH:mm", tradeData.get(position).getShopTime()));

        holder.assets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AssetsActivity.class);
                intent.putExtra("tradeName", tradeData.get(position).getUsername());
                intent.putExtra("tradeUid", tradeData.get(position).getUid());
                mContext.startActivity(intent);
            }
        });

        holder.taskLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreditActivity.class);
                intent.putExtra("mode", "task");
                intent.putExtra("uid", tradeData.get(position).getUid());
                mContext.startActivity(intent);
            }
        });

        holder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserPrice(position);
            }
        });

        return view;
    }

    private class ViewHolder {
        private ImageView avatar;
        private ImageView vipFlag;
        private TextView username;
        private TextView uid;
        private TextView sex;
        private TextView shareCount;
        private TextView loginTime;
        private TextView assets;
        private TextView taskLog;
        private TextView btnBuy;
    }

    /**
     * A null parse result only shows a failure toast. The dialog and its cancel listener are built
     * once. The radio listener, texts and confirm listener are set on every call, so they use this
     * call's priceData and position.
     */
    private void showPayDialog(final int position, String result) {
        final PacketData priceData = JSON.parseObject(result, PacketData.class);
        if (priceData != null) {
            if (payDialog == null) {
                payDialogView = View.inflate(mContext, R.layout.dialog_user_trade, null);
                payDialog = new AlertDialog.Builder(mContext)
                        .setView(payDialogView)
                        .setCancelable(false)
                        .create();

                // 取消
                TextView btnCancel = (TextView) payDialogView.findViewById(R.id.negativeButton);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payDialog.dismiss();
                    }
                });
            }

            final RadioGroup payGroup = (RadioGroup) payDialogView.findViewById(R.id.payGroup);
            TextView payMoney = (TextView) payDialogView.findViewById(R.id.payMoney);
            final RadioButton payCoin = (RadioButton) payDialogView.findViewById(R.id.payCoin);
            final RadioButton payCash = (RadioButton) payDialogView.findViewById(R.id.payCash);
            // Registered before payCoin is checked below, so a check that changes the group's
            // selection runs this listener and sets coinType to the coin option's value.
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.payCoin:
                            // The chosen option gets the light grey background and the other
                            // option white, so the selection stays visible.
                            payCoin.setBackgroundColor(Color.parseColor("#f3f3f3"));
                            payCash.setBackgroundColor(Color.parseColor("#ffffff"));
                            coinType = priceData.getPayCoin();
                            break;

                        case R.id.payCash:
                            payCoin.setBackgroundColor(Color.parseColor("#ffffff"));
                            payCash.setBackgroundColor(Color.parseColor("#f3f3f3"));
                            coinType = priceData.getPayCash();
                            break;
                    }
                }
            });
            payCoin.setChecked(true);

            // 人脉价格
            payMoney.setText(Html.fromHtml("人脉当前价格：<font color='#fd9527'>¥" + priceData.getAllMoney() + "</font> 元"));
            // 支付单选
            payCoin.setText(priceData.getPayCoinName() + "支付（" + priceData.getPayCoinNum() + "元）");
            payCash.setText(priceData.getPayCashName() + "支付（" + priceData.getPayCashNum() + "元）");
            // 确认
            TextView btnConfirm = (TextView) payDialogView.findViewById(R.id.positiveButton);
            // Replaced on every showing so that confirming buys the row whose price was just
            // fetched.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payAction(position);
                }
            });

            payDialog.show();
        } else {
            Toast.makeText(mContext, "获取人脉价格失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the price for this row's uid. A network error only shows a toast, and a successful
     * body goes unparsed to showPayDialog together with the same position.
     */
    private void getUserPrice(final int position) {
        Request request = new Request.Builder()
                .url("http://m.contacts-app.example/plugin.php?id=yz_user:trade&ac=price&mobile=2&tradeUid=" + tradeData.get(position).getUid())
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                showPayDialog(position, result);
            }
        });
    }

    /**
     * Posts the chosen coinType for this row's uid. A "login" reply only starts the login flow.
     * Every other reply shows its message in a long, centred toast. "success" also dismisses the
     * dialog and drops the row, "power" opens the user group screen and "credit" opens the assets
     * screen.
     */
    private void payAction(final int position) {
        FormBody body = new FormBody.Builder()
                .add("coinType", coinType)
                .build();
        Request request = new Request.Builder()
                .url("http://m.contacts-app.example/plugin.php?id=yz_user:trade&ac=buy&mobile=2&tradeUid=" + tradeData.get(position).getUid())
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                if (messageBean != null) {
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(mContext);
                    } else {
                        switch (messageBean.getMessageval()) {
                            case "success":
                                payDialog.dismiss();
                                // Removing by position shifts later rows up; buying row 2 of 5
                                // leaves 4 rows, and the former row 3 is now at position 2.
                                tradeData.remove(position);
                                notifyDataSetChanged();
                                break;

                            case "power":
                                mContext.startActivity(new Intent(mContext, UserGroupActivity.class));
                                break;

                            case "credit":
                                mContext.startActivity(new Intent(mContext, AssetsActivity.class));
                                break;
                        }
                        Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

}
