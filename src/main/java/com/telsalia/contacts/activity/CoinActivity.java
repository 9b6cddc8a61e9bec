/*
 * Runs a trading screen for one coin: it loads paged market data, shows prices and order-book rows
 * above a list of trade log entries, places buy or sell orders, and cancels listed entries.
 * Pull-to-refresh resets the page to 1 and load-more raises it, and both then call getData.
 * getData parses the reply into CoinData, which setData uses to fill the header form and
 * setAdapter uses to replace or extend the list. The page, action, coinData and logsData fields
 * are shared by the callbacks, and every header listener is attached in setData, so the buttons
 * work only after the first successful load.
 */
package com.telsalia.contacts.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.adapter.CoinAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CoinData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class CoinActivity extends AppCompatActivity implements View.OnClickListener{

    private SwipeRefreshView swipeRefresh;
    private CoinAdapter coinAdapter;
    private ListView coinList;
    private View coinHeaderView;
    /**
     * Next page to request. It is 1-based, raised before a load-more and lowered again when that
     * load fails or returns nothing.
     */
    private int page = 1;
    /**
     * Latest parsed reply. The header clicks and the cancel dialog read prices and coin names from
     * it.
     */
    private CoinData coinData;
    private EditText coinPrice;
    private EditText coinNum;
    private Button coinBtn;
    private TextView usableCoin;
    private int action = 2;// 1=买入 2=卖出
    private AlertDialog cancelDialog;
    private View cancelDialogView;
    /**
     * Rows currently in the list. Item clicks and cancelTask index into it with header-adjusted
     * positions.
     */
    private List<CoinData.LogsData> logsData;
    /**
     * Kept so setData can detach the previous watcher before attaching a new one, because the
     * header view is inflated only once and setData runs on every load.
     */
    private TextWatcher priceWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        Function.setStatusBarColor(this,"#222222");
        LinearLayout mToolBar=findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#222222"));
        ImageView goBack=findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        TextView titleName=findViewById(R.id.titleName);
        titleName.setText("钻石交易");
        TextView titleMore=findViewById(R.id.titleMore);
        titleMore.setVisibility(View.GONE);
        ImageView titleLog=findViewById(R.id.titleLog);
        titleLog.setImageResource(R.drawable.icon_log_white);
        titleLog.setVisibility(View.VISIBLE);
        titleLog.setOnClickListener(this);

        swipeRefresh=findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });

        coinHeaderView= View.inflate(this,R.layout.list_header_coin,null);
        coinList=findViewById(R.id.coinList);
        // Added as a non-selectable header, so it takes list position 0 and each log row is
        // shifted down by one.
        coinList.addHeaderView(coinHeaderView,null,false);
        coinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skip the list header
                position -= 1;
                // An endtime of "1" opens the buy-cancel dialog and "2" opens the sale-cancel
                // dialog. Any other value opens nothing, including the "111111" that cancelTask
                // writes after a successful cancel.
                if (logsData.get(position).getEndtime().equals("1")) {
                    showCancelDialog("buy", position);
                } else if (logsData.get(position).getEndtime().equals("2")) {
                    showCancelDialog("sale", position);
                }
            }
        });
        // Creates the adapter with no data so the list exists before the first reply arrives (see
        // setAdapter).
        setAdapter(null);
        getData();
    }

    private void getData() {
        Request request=new Request.Builder().url("http://m.tradehub.example/plugin.php?id=yz_coin:index&ac=trade&mobile=2&page=" + page).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failed first page only stops the refresh spinner. A failed later page undoes
                // the page++ from onLoadMore, so the next load-more asks for the same page again.
                if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(CoinActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                // A null parse result skips both the header update and the adapter update.
                coinData=JSON.parseObject(json,CoinData.class);
                if(coinData!=null){
                    setData();
                    setAdapter(coinData.getLogs());
                }
            }
        });

    }

    /**
     * Fills the list header from coinData: the price summary, one row per buy and sell order-book
     * entry, and the order form prefilled to match the current action.
     */
    private void setData() {
        TextView currentPrice=coinHeaderView.findViewById(R.id.currentPrice);
        TextView priceUnit=coinHeaderView.findViewById(R.id.priceUnit);
        TextView lowPrice=coinHeaderView.findViewById(R.id.lowPrice);
        TextView highPrice=coinHeaderView.findViewById(R.id.highPrice);
        TextView dayNum=coinHeaderView.findViewById(R.id.dayNum);
        currentPrice.setText(coinData.getCurrentPrice());
        priceUnit.setVisibility(View.VISIBLE);
        highPrice.setText(coinData.getHighPrice());
        lowPrice.setText(coinData.getLowPrice());
        dayNum.setText(coinData.getDayNum());

        LinearLayout linearlayoutBuy=coinHeaderView.findViewById(R.id.linearLayoutBuy);
        LinearLayout linearlayoutSell=coinHeaderView.findViewById(R.id.linearLayoutSell);
        // Cleared first because setData runs on every refresh; without this, the order-book rows
        // would pile up.
        linearlayoutBuy.removeAllViews();
        linearlayoutSell.removeAllViews();

        for(int i=0;i<coinData.getBuy().size();i++){
            View coinTrade=View.inflate(this,R.layout.item_coin_trade,null);
            TextView tradeId=coinTrade.findViewById(R.id.tradeId);
            TextView tradePrice=coinTrade.findViewById(R.id.tradePrice);
            TextView tradeNum=coinTrade.findViewById(R.id.tradeNum);
            // Labels rows 1 to 9 by number and shows the tenth row as 0. For example, i=9 gives
            // i+1=10, which is displayed as 0.
            tradeId.setText("买（"+((i+1)==10?0:(i+1))+"）");
            tradeId.setTextColor(Color.parseColor("#ff5941"));
            tradePrice.setTextColor(Color.parseColor("#ff5941"));
            tradePrice.setText(String.valueOf(coinData.getBuy().get(i).getPrice()));
            tradeNum.setText(String.valueOf(coinData.getBuy().get(i).getNeednum()));
            linearlayoutBuy.addView(coinTrade);
        }

        for(int i=0;i<coinData.getSale().size();i++){
            View coinTrade=View.inflate(this,R.layout.item_coin_trade,null);
            TextView tradeId=coinTrade.findViewById(R.id.tradeId);
            TextView tradePrice=coinTrade.findViewById(R.id.tradePrice);
            TextView tradeNum=coinTrade.findViewById(R.id.tradeNum);
            tradeId.setText("卖（"+((i+1)==10?0:(i+1))+"）");
            tradeId.setTextColor(Color.parseColor("#03c087"));
            tradePrice.setTextColor(Color.parseColor("#03c087"));
            tradePrice.setText(String.valueOf(coinData.getSale().get(i).getPrice()));
            tradeNum.setText(String.valueOf(coinData.getSale().get(i).getNeednum()));
            linearlayoutSell.addView(coinTrade);
        }

        TextView tradeTips=coinHeaderView.findViewById(R.id.tradeTips);
        TextView titleBuy=coinHeaderView.findViewById(R.id.titleBuy);
        TextView titleSell=coinHeaderView.findViewById(R.id.titleSell);
        tradeTips.setVisibility(View.VISIBLE);
        titleBuy.setOnClickListener(this);
        titleSell.setOnClickListener(this);
        coinPrice=coinHeaderView.findViewById(R.id.coinPrice);
        coinNum=coinHeaderView.findViewById(R.id.coinNum);
        coinBtn=coinHeaderView.findViewById(R.id.coinBtn);
        usableCoin=coinHeaderView.findViewById(R.id.usableCoin);
        // A buy is prefilled with the high price and shows the spendable pay-coin balance. A sell
        // is prefilled with the low price and shows the held coin amount, matching the same switch
        // in onClick.
        if(action==1){
            coinPrice.setText(coinData.getHighPrice());
            coinBtn.setText("买入"+coinData.getIpoCoinName());
            usableCoin.setText("可用"+coinData.getPayCoinName()+"："+coinData.getPayCoinNum());
        }else{
            coinPrice.setText(coinData.getLowPrice());
            coinBtn.setText("卖出"+coinData.getIpoCoinName());
            usableCoin.setText("持有"+coinData.getIpoCoinName()+"："+coinData.getIpoCoinNum());
        }
        // Removing the old watcher first keeps exactly one watcher on the shared price field,
        // however many times the data reloads.
        coinPrice.removeTextChangedListener(priceWatcher);
        coinPrice.addTextChangedListener(priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keep at most two decimal places
                if (s.toString().contains(".")) {
                    // Counts the digits after the point and cuts to two. For "1.234": length 5
                    // minus 1 minus index 1 gives 3, which is more than 2, so the text becomes
                    // subSequence(0, 4) = "1.23".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2+1);
                        coinPrice.setText(s);
                        coinPrice.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", and the cursor is placed after the point at index 2.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    coinPrice.setText(s);
                    coinPrice.setSelection(2);
                }
                // A leading zero must be followed by a point. For "05", the character at index 1
                // is "5", so the text collapses to "0" and the method returns with the cursor at
                // 1.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        coinPrice.setText(s.subSequence(0, 1));
                        coinPrice.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        coinNum.requestFocus();
        coinBtn.setOnClickListener(this);
    }

    /**
     * Builds the confirmation dialog only once and reuses it on later calls. The negative button
     * therefore gets its listener once, while the content and positive button are refreshed on
     * every call.
     */
    private void showCancelDialog(String type, final int position) {
        if (cancelDialog == null) {
            cancelDialogView = View.inflate(this, R.layout.dialog_coin_cancel, null);
            cancelDialog = new AlertDialog.Builder(this)
                    .setView(cancelDialogView)
                    .setCancelable(false)
                    .create();
            TextView negativeButton = cancelDialogView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.dismiss();
                }
            });
        }
        TextView positiveButton = cancelDialogView.findViewById(R.id.positiveButton);
        // Set again on every call so that the click cancels the row that opened the dialog this
        // time, not the row from an earlier call.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTask(position);
            }
        });
        TextView title = cancelDialogView.findViewById(R.id.title);
        TextView confirmNum = cancelDialogView.findViewById(R.id.confirmNum);
        TextView confirmPrice = cancelDialogView.findViewById(R.id.confirmPrice);
        TextView confirmBack = cancelDialogView.findViewById(R.id.confirmBack);
        TextView ipoCoinName = cancelDialogView.findViewById(R.id.ipoCoinName);
        TextView payCoinName = cancelDialogView.findViewById(R.id.payCoinName);
        TextView backCoinName = cancelDialogView.findViewById(R.id.backCoinName);
        if (type.equals("buy")) {
            title.setBackgroundColor(Color.parseColor("#ff5941"));
            title.setText("撤销买入");
            confirmPrice.setText("委托价格：" + logsData.get(position).getPrice());
            confirmNum.setText("剩余数量：" + logsData.get(position).getNeednum());
            // The refund is price times remaining count, divided by 10000, computed as a float.
            // For example, price "2.5" with neednum "400" gives 2.5 × 400 / 10000 = 0.1.
            confirmBack.setText("退回金额：" + Float.valueOf(logsData.get(position).getPrice()) * Integer.valueOf(logsData.get(position).getNeednum()) / 10000);
            payCoinName.setText("【价格】");
            ipoCoinName.setText("【" + coinData.getIpoCoinName() + "】");
            backCoinName.setText("【元钱】");
            positiveButton.setBackgroundResource(R.drawable.button_red_radius2);
        } else if (type.equals("sale")) {
            title.setBackgroundColor(Color.parseColor("#03c087"));
            title.setText("撤销卖出");
            confirmPrice.setText("委托价格：" + logsData.get(position).getPrice());
            confirmNum.setText("剩余数量：" + logsData.get(position).getNeednum());
            // Cancelling a sale returns the remaining quantity itself, so the returned count
            // equals the remaining count.
            confirmBack.setText("退回数量：" + logsData.get(position).getNeednum());
            payCoinName.setText("【价格】");
            ipoCoinName.setText("【" + coinData.getIpoCoinName() + "】");
            backCoinName.setText("【" + coinData.getIpoCoinName() + "】");
            positiveButton.setBackgroundResource(R.drawable.button_coin_sale);
        }
        cancelDialog.show();
    }

    /**
     * Posts a cancel for the row's tid together with the session formhash, but only for a
     * logged-in user. A missing profile or a member_uid of "0" leads to loginVerify instead.
     */
    private void cancelTask(final int position) {
        final UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            FormBody body=new FormBody.Builder()
                    .add("tid", logsData.get(position).getTid())
                    .add("subCancel","true")
                    .add("formhash",userProfile.getVariables().getFormhash())
                    .build();
            Request request=new Request.Builder().url("https://m.tradehub.example/plugin.php?id=yz_coin:index&ac=cancel&mobile=2").post(body).build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(CoinActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    MessageBean messageBean=JSON.parseObject(json,MessageBean.class);
                    if(messageBean!=null){
                        // The server message is shown first, whatever its result. After that, a
                        // "login" result triggers the login flow, and "success" updates the row
                        // locally.
                        Toast toast=Toast.makeText(CoinActivity.this,messageBean.getMessagestr(),Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        if (messageBean.getMessageval().equals("login")){
                            Function.login(CoinActivity.this);
                        }else if(messageBean.getMessageval().equals("success")){
                            cancelDialog.dismiss();
                            // Setting endtime to a value other than "1" or "2" makes the item
                            // click ignore this row, so it cannot be cancelled twice. The list is
                            // then asked to redraw.
                            logsData.get(position).setEndtime("111111");
                            coinAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }else{
            Function.loginVerify(this);
        }
    }

    /**
     * Submits an order from the form's raw price and number text, using the same login check as
     * cancelTask. The buy and sell requests differ only in the ac endpoint and the subBuy or
     * subSale flag, which are chosen by action.
     */
    private void doAction() {
        final UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Request request;
            if (action == 1) {
                FormBody body=new FormBody.Builder()
                        .add("price", coinPrice.getText().toString())
                        .add("num", coinNum.getText().toString())
                        .add("formhash",userProfile.getVariables().getFormhash())
                        .add("subBuy","true")
                        .build();
                request=new Request.Builder().url("https://m.tradehub.example/plugin.php?id=yz_coin:index&ac=buy&mobile=2").post(body).build();
            } else {
                FormBody body=new FormBody.Builder()
                        .add("price", coinPrice.getText().toString())
                        .add("num", coinNum.getText().toString())
                        .add("formhash",userProfile.getVariables().getFormhash())
                        .add("subSale","true")
                        .build();
                request=new Request.Builder().url("https://m.tradehub.example/plugin.php?id=yz_coin:index&ac=sale&mobile=2")
                        .post(body)
                        .build();
            }
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(CoinActivity.this,"网络链接失败！",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    Log.d("tag", "onSuccess: action"+json);
                    MessageBean messageBean=JSON.parseObject(json,MessageBean.class);
                    if(messageBean!=null){
                        // A "login" result opens the login flow without a toast. Any other result
                        // shows the server message, and "success" reloads the data using the
                        // current page value.
                        if (messageBean.getMessageval().equals("login")){
                            Function.login(CoinActivity.this);
                        }else {
                            Toast toast=Toast.makeText(CoinActivity.this,messageBean.getMessagestr(),Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            if(messageBean.getMessageval().equals("success")){
                                getData();
                            }
                        }
                    }
                }
            });
        }else{
            Function.loginVerify(this);
        }
    }

    /**
     * Either installs the adapter, replaces its rows, or appends to them, and keeps the swipe
     * view's end-of-data, refreshing and loading flags in step with the page field.
     */
    private void setAdapter(List<CoinData.LogsData> data) {
        // The first call, from onCreate with null, creates the adapter and marks the end of data.
        // Load-more is therefore off until a refresh brings rows.
        if (coinAdapter == null) {
            logsData = data;
            coinAdapter = new CoinAdapter(CoinActivity.this,data);
            coinList.setAdapter(coinAdapter);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 replaces the list. An empty result marks the end of data, otherwise load-more
            // is enabled again. The refresh spinner is stopped in both cases.
            if (page == 1) {
                logsData = data;
                coinAdapter.updateAdapter(data);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // A later page is added to logsData and the adapter is given the combined list. An
                // empty page undoes the increment and marks the end of data; for example, an empty
                // page 3 sets page back to 2.
                if (data != null && data.size() > 0) {
                    logsData.addAll(data);
                    coinAdapter.updateAdapter(logsData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.goBack:
                finish();
                break;
            case R.id.titleLog:
                Intent intent=new Intent(this,CreditActivity.class);
                intent.putExtra("mode","credit");
                startActivity(intent);
                break;
            // These header listeners exist only after setData has run, so coinData and the form
            // fields are set by the time they fire. Switching the mode re-prefills the price and
            // the balance label for the new side.
            case R.id.titleBuy:
                action=1;
                coinPrice.setText(coinData.getHighPrice());
                usableCoin.setText("可用"+coinData.getPayCoinName()+"："+coinData.getPayCoinNum());
                coinBtn.setText("买入"+coinData.getIpoCoinName());
                coinBtn.setBackgroundResource(R.drawable.button_red_radius2);
                break;
            case R.id.titleSell:
                action=2;
                coinPrice.setText(coinData.getLowPrice());
                usableCoin.setText("可用"+coinData.getIpoCoinName()+"："+coinData.getIpoCoinNum());
                coinBtn.setText("卖出"+coinData.getIpoCoinName());
                coinBtn.setBackgroundResource(R.drawable.button_coin_sale);
                break;
            // The order button is attached in setData, so an order can be placed only after data
            // has loaded.
            case R.id.coinBtn:
                doAction();
                break;
        }
    }
}
