/*
 * Shows a paged, pull-to-refresh list of withdrawal orders fetched from the server. The "mode"
 * intent extra picks one of two modes. In "order" mode the screen lists orders, or one user's log
 * when a "uid" extra is given; any other mode lists the transaction log. getData builds the
 * request for the current page, and its callback passes the parsed orders to setAdapter, which
 * replaces orderData when page is 1 and appends to it otherwise. Tapping or long-pressing a row
 * stores its index in realPosition and opens a detail screen for a result; onActivityResult then
 * updates the order at that index and redraws the list.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.BankAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.BankData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BankActivity extends AppCompatActivity {

    /**
     * Index of the row last tapped or long-pressed; onActivityResult reads it to know which order
     * the returned extras belong to.
     */
    private int realPosition;
    private TextView titleName;
    private ListView bankList;
    private SwipeRefreshView swipeRefresh;
    private BankAdapter bankAdapter;
    /**
     * The value "order" switches the title, the tap action, the long-press listener and the
     * request; null or any other value selects log mode.
     */
    private String mode;

    /**
     * One-based page number sent with each request; after a page fails or comes back empty it is
     * stepped back to the last page that loaded.
     */
    private int page = 1;
    /**
     * The list the adapter displays. Later pages are appended to it in place, so the first page's
     * list must support addAll.
     */
    private List<BankData.OrderBean> orderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        Function.setStatusBarColor(this, "#000000");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleName = (TextView) findViewById(R.id.titleName);

        mode = getIntent().getStringExtra("mode");
        if (mode != null && mode.equals("order")) {
            titleName.setText("提现大厅");
        } else {
            titleName.setText("提现记录");
        }

        // The profile is read once here, so the permission checks in the listeners see it as it
        // was when the activity was created.
        final MyApplication application = (MyApplication) getApplication();
        final UserProfileData userProfile = application.getUserProfile();

        bankList = (ListView) findViewById(R.id.bankList);
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("tag", "onItemClick: 1");
                realPosition = position;
                if (mode != null && mode.equals("order")) {
                    // Only a profile whose group id is "1" may open the credit screen; any other
                    // user gets a centered toast instead.
                    if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                        Intent intent = new Intent(BankActivity.this, CreditActivity.class);
                        intent.putExtra("mode", "credit");
                        intent.putExtra("uid", orderData.get(position).getUid());
                        intent.putExtra("oid", orderData.get(position).getOid());
                        // Request code 0 routes the reply to the status/reason branch of
                        // onActivityResult.
                        startActivityForResult(intent, 0);
                    } else {
                        Toast toast = Toast.makeText(BankActivity.this, "没有审核权限！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Intent intent = new Intent(BankActivity.this, BankResultActivity.class);
                    // The whole order is passed as a JSON string; request code 1 routes the reply
                    // to the status/platform branch.
                    intent.putExtra("orderJson", JSON.toJSONString(orderData.get(position)));
                    startActivityForResult(intent, 1);
                }

            }
        });

        // The long-press listener exists only in order mode, where it opens the screen a plain tap
        // opens in log mode, for group "1" only. It returns true to consume the event, so the tap
        // listener does not also fire.
        if (mode != null && mode.equals("order")) {
            bankList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("tag", "onItemLongClick: 2");
                    realPosition = position;
                    if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                        Intent intent = new Intent(BankActivity.this, BankResultActivity.class);
                        intent.putExtra("orderJson", JSON.toJSONString(orderData.get(position)));
                        startActivityForResult(intent, 1);
                    }
                    return true;
                }
            });
        }

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list instead of appending to
                // it.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and stopLoading or setAdapter step it
                // back if the page fails or is empty.
                page++;
                getData();
            }
        });

        getData();

    }

    private void getData() {

        Request request;
        // There are three request shapes: order mode without uid is a GET of the order action;
        // order mode with uid POSTs the uid to the txLog action; log mode is a GET of txLog. Each
        // one carries the current page.
        if (mode != null && mode.equals("order")) {
            String uid = getIntent().getStringExtra("uid");
            if (uid == null) {
                request = new Request.Builder()
                        .url("https://m.appserver.example/plugin.php?id=yz_bank:index&ac=order&mobile=2&page=" + page)
                        .build();
            } else {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", uid)
                        .build();
                request = new Request.Builder()
                        .url("https://m.appserver.example/plugin.php?id=yz_bank:index&ac=txLog&mobile=2&page=" + page)
                        .post(formBody)
                        .build();
            }
        } else {
            request = new Request.Builder()
                    .url("https://m.appserver.example/plugin.php?id=yz_bank:index&ac=txLog&mobile=2&page=" + page)
                    .build();
        }

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Before any adapter exists, setAdapter(null) installs an empty one and marks the
                // load end; once the list is shown, an error only ends the spinner and rolls back
                // the page.
                if (bankAdapter == null) {
                    setAdapter(null);
                } else {
                    stopLoading();
                }
                Toast.makeText(BankActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                BankData bankData = JSON.parseObject(json, BankData.class);
                if (bankData != null) {
                    // In order mode the server's count is appended to the title, for example a
                    // count of 12 adds "(12)".
                    if (mode != null && mode.equals("order") && bankData.getCount() != null) {
                        titleName.setText("提现大厅(" + bankData.getCount() + ")");
                    }
                    setAdapter(bankData.getOrder());
                } else {
                    // A null parse result is handled like a network error.
                    stopLoading();
                }
            }
        });

    }

    /**
     * On page 1 the pull-to-refresh spinner is stopped. Otherwise the load-more footer is stopped
     * and the page is stepped back, so a failed page 3 leaves page at 2 and the next load-more
     * asks for page 3 again.
     */
    private void stopLoading() {
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
        } else {
            page--;
            swipeRefresh.setLoading(false);
        }
    }

    /**
     * The first call creates the adapter with the list as given and disables load-more when that
     * list is null or empty. Later calls on page 1 replace the data and set load-more from whether
     * rows came back; on higher pages they append non-empty results or else roll the page back and
     * mark the end.
     */
    private void setAdapter(List<BankData.OrderBean> orderData) {
        if (bankAdapter == null) {
            this.orderData = orderData;
            bankAdapter = new BankAdapter(this, orderData, mode);
            bankList.setAdapter(bankAdapter);

            if (orderData == null || orderData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                this.orderData = orderData;
                bankAdapter.updateAdapter(orderData);

                if (orderData != null && orderData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setRefreshing(false);
            } else {
                if (orderData != null && orderData.size() > 0) {
                    // Appends to the same list object the adapter already holds, then redraws it.
                    this.orderData.addAll(orderData);
                    bankAdapter.updateAdapter(this.orderData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty page means there is no more data, so the counter returns to the
                    // last page that held rows.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // The reply from the credit screen copies its status and reason extras onto the order at
        // realPosition; an extra that is absent leaves that field unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            String reason = data.getStringExtra("reason");
            if (orderData != null) {
                if (status != null)
                    orderData.get(realPosition).setStatus(status);
                if (reason != null)
                    orderData.get(realPosition).setReason(reason);
                bankAdapter.updateAdapter(orderData);
            }
        }

        // The reply from the result screen updates status and platform in the same way.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            String platform = data.getStringExtra("platform");
            if (orderData != null) {
                if (status != null)
                    orderData.get(realPosition).setStatus(status);
                if (platform != null)
                    orderData.get(realPosition).setPlatform(platform);
                bankAdapter.updateAdapter(orderData);
            }
        }

    }

}
