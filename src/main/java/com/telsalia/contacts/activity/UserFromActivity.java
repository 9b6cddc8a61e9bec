/*
 * Shows a paged list of users for one of four source tabs, and opens a user's shop screen when a
 * row is tapped. Tab changes, pull-to-refresh and load-more each adjust the shared page and
 * userFrom fields, then call getData, which posts them to the server. The response callback passes
 * the parsed list to setAdapter. On page 1 setAdapter replaces the list; on later pages it appends
 * to it, and in both cases it updates the swipe view's loading and end flags. A request sequence
 * number means only the newest request's callback changes the screen.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.UserFromAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.UserFromData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class UserFromActivity extends AppCompatActivity {

    private ListView fromList;
    private SwipeRefreshView swipeRefresh;
    /**
     * Rows currently shown. Item clicks index into this list by position, and later pages are
     * appended to it.
     */
    private List<UserFromData.UserInfo> fromListData;
    /**
     * Page number sent in the query string. It starts at 1, is reset to 1 by tab changes and
     * refresh, goes up by one on load-more, and goes back down when a later page fails or comes
     * back empty.
     */
    private int page = 1;
    /**
     * Tab code sent as form field m and handed to the adapter. The values "1" to "4" match the
     * four tab buttons.
     */
    private String userFrom = "1";
    private UserFromAdapter userFromAdapter;
    /**
     * Incremented by each getData call. A callback whose captured value no longer equals it
     * belongs to a superseded request and is ignored.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_from);
        Function.setStatusBarColor(this, "#000000");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fromList = (ListView) findViewById(R.id.fromList);
        fromList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fromListData != null) {
                    Intent intent = new Intent(UserFromActivity.this, UserShopActivity.class);
                    intent.putExtra("uid", fromListData.get(position).getUid());
                    startActivity(intent);
                }
            }
        });

        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.userTabGroup);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Switching tabs starts over at the first page, so the response replaces the list
                // rather than being appended to it.
                page = 1;
                fromList.setSelection(0);
                // An id outside the four tabs leaves userFrom at its previous value.
                switch (checkedId) {
                    case R.id.userFrom1:
                        userFrom = "1";
                        break;
                    case R.id.userFrom2:
                        userFrom = "2";
                        break;
                    case R.id.userFrom3:
                        userFrom = "3";
                        break;
                    case R.id.userBuy:
                        userFrom = "4";
                        break;
                }
                getData();
            }

        });

        // Checking the first tab after the listener is attached fires that listener if the tab was
        // not already checked, and that is how the first request is made.
        RadioButton tabButton = (RadioButton) findViewById(R.id.userFrom1);
        tabButton.setChecked(true);

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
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
                // The page is advanced before the request. If that page fails or is empty it is
                // decremented again, e.g. 2 becomes 3 and then returns to 2.
                page++;
                getData();
            }
        });
    }

    private void getData() {
        // The uid extra is optional. When it is absent the form carries only the tab code.
        String uid = getIntent().getStringExtra("uid");
        // Captured per request so the callbacks below can compare it with the latest value. For
        // example, switching tabs twice makes the first request's seq 1 stale once requestSeq is
        // 2.
        final int seq = ++requestSeq;
        FormBody body;
        if (uid != null) {
            body = new FormBody.Builder()
                    .add("m", userFrom)
                    .add("uid", uid)
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("m", userFrom)
                    .build();
        }
        Request request = new Request.Builder()
                .url("http://m.app.example/plugin.php?id=yz_user:index&ac=from&mobile=2&page=" + page)
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (seq != requestSeq) {
                    return;
                }
                // Passing null makes a page-1 request clear the list. A failed later page is rolled
                // back.
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    setAdapter(null);
                }
                Toast.makeText(UserFromActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                if (seq != requestSeq) {
                    return;
                }
                UserFromData userFromData = JSON.parseObject(response, UserFromData.class);
                // A uid of "0" in the response only triggers the not-logged-in toast. The list is
                // still filled from the same response.
                if (userFromData != null && userFromData.getUid().equals("0")) {
                    Toast toast = Toast.makeText(UserFromActivity.this, "当前处于未登录状态！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // A null parse result reaches setAdapter as null, which clears the list when on
                // page 1.
                setAdapter(userFromData != null ? userFromData.getFrom() : null);
            }
        });
    }

    private void setAdapter(List<UserFromData.UserInfo> data) {
        // The first response creates the adapter, whatever page is current. After that, page
        // decides whether data replaces or extends the list.
        if (userFromAdapter == null) {
            fromListData = data;
            userFromAdapter = new UserFromAdapter(this, fromListData, userFrom);
            fromList.setAdapter(userFromAdapter);

            // A missing or empty first result sets the swipe view's load-end flag.
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                fromListData = data;
                userFromAdapter.updateAdapter(fromListData, userFrom);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                // Both indicators are stopped because a page-1 response may come from either a tab
                // switch or a pull-to-refresh.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
            } else {
                if (data != null && data.size() > 0) {
                    fromListData.addAll(data);
                    userFromAdapter.updateAdapter(fromListData, userFrom);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // nothing more to load: step back so the next load-more retries this page
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }
}
