/*
 * Shows a paged, pull-to-refresh list of crime entries fetched from a server, and, if the
 * launching intent carries a uid, checks that user's status and may show a warning dialog that can
 * lead into a chat screen. The refresh and load-more listeners set the shared page and cid fields
 * before calling getData. Its callback passes the parsed list to setAdapter, which creates the
 * adapter once, replaces the data on page 1, or appends on later pages. Error and empty-page paths
 * roll page back. getCrimeStatus feeds showConfirmDialog, whose button may log in to the chat SDK
 * and then open ChatActivity.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.chat.ChatActivity;
import com.telsalia.contacts.adapter.DarkRoomAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.IMUtils;
import com.telsalia.contacts.bean.CrimeBean;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.DarkRoomData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class DarkRoomActivity extends AppCompatActivity {

    private SwipeRefreshView swipeRefresh;
    private ListView crimeList;

    private AlertDialog confirmDialog;
    private View confirmView;

    private List<CrimeBean> crimeListData;
    private DarkRoomAdapter darkRoomAdapter;

    /**
     * Counts loaded pages starting at 1. Only setAdapter and onError read it, to choose between
     * replacing and appending; the request URL carries only cid.
     */
    private int page = 1;
    /**
     * Paging cursor sent to the server: 0 asks for the first page, otherwise it is the cid of the
     * last item already loaded.
     */
    private int cid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dark_room);
        Function.setStatusBarColor(this, "#222222");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#222222");
        toolbar.setTitle("黑户名单");

        crimeList = (ListView) findViewById(R.id.crimeList);
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both fields makes the response replace the list instead of appending
                // to it.
                page = 1;
                cid = 0;
                getData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request; setAdapter or onError lowers it again if the
                // page comes back empty or fails.
                page++;
                if (crimeListData != null) {
                    // The cursor is the last item's cid, e.g. with 20 items loaded it is read from
                    // index 19; Integer.valueOf throws if that cid is not numeric.
                    int size = crimeListData.size() - 1;
                    cid = Integer.valueOf(crimeListData.get(size).getCid());
                }
                getData();
            }
        });

        // The list request and the status check run independently; neither callback waits for the
        // other.
        getData();
        getCrimeStatus();
    }

    // 获取数据
    private void getData() {
        String url = "http://m.app-site.example/api/mobile/index.php?version=5&module=forummisc&action=showdarkroom&cid=" + cid;
        Request request = new Request.Builder().url(url).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failed first load still builds the adapter with no data, so the header appears
                // and the list is marked as ended.
                if (darkRoomAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    // Undoes the increment from onLoadMore, so page again matches the pages
                    // actually shown.
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(DarkRoomActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                // A null parse result is handled like an empty page.
                DarkRoomData data = JSON.parseObject(body, DarkRoomData.class);
                if (data != null) {
                    setAdapter(data.getVariables().getCrimelist());
                } else {
                    setAdapter(null);
                }
            }
        });
    }

    // 设置黑户列表
    private void setAdapter(List<CrimeBean> list) {
        // The first call, whatever the page, adds the header once and keeps a reference to the
        // list; every later call reuses this adapter.
        if (darkRoomAdapter == null) {
            View header = View.inflate(this, R.layout.list_header_dark_room, null);
            crimeList.addHeaderView(header, null, false);

            crimeListData = list;
            darkRoomAdapter = new DarkRoomAdapter(this, list);
            crimeList.setAdapter(darkRoomAdapter);

            // An empty or null first result flags the end of the data.
            if (list == null || list.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                // Keeping the new list as crimeListData means later pages are appended to it and
                // onLoadMore reads its last cid.
                crimeListData = list;
                darkRoomAdapter.updateAdapter(list);

                if (list != null && list.size() > 0) swipeRefresh.setLoadEnd(false);
                else swipeRefresh.setLoadEnd(true);

                swipeRefresh.setRefreshing(false);
            } else {
                if (list != null && list.size() > 0) {
                    crimeListData.addAll(list);
                    darkRoomAdapter.updateAdapter(crimeListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty later page means no more data; page is rolled back so it counts
                    // only pages that returned items.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setLoading(false);
            }
        }
    }

    // 获取犯罪状态
    private void getCrimeStatus() {
        // A missing uid or "0" skips the status check, so no dialog is shown.
        final String uid = getIntent().getStringExtra("uid");
        if (uid != null && !uid.equals("0")) {
            String url = "http://m.app-site.example/plugin.php?id=yz_user:index&ac=crime&&mobile=2&uid=" + uid;
            Request request = new Request.Builder().url(url).build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(DarkRoomActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String body) throws IOException {
                    final MessageBean msg = JSON.parseObject(body, MessageBean.class);
                    // A messageval of "normal" means no warning; any other value opens the dialog.
                    if (msg != null && !msg.getMessageval().equals("normal")) {
                        showConfirmDialog(uid, msg);
                    }
                }
            });
        }
    }

    // 显示确定对话框
    private void showConfirmDialog(final String uid, final MessageBean msg) {
        // The view and dialog are built once and reused. The negative button is hidden and the
        // dialog is not cancelable, so the positive button is the only way out. Its listener is
        // reattached on every call so it uses the current uid and msg.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            ((TextView) confirmView.findViewById(R.id.title)).setText("警告提示");
            ((TextView) confirmView.findViewById(R.id.negative)).setVisibility(View.GONE);

            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        ((TextView) confirmView.findViewById(R.id.positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                // "lock" only closes the dialog. Any other value is parsed as a JSON string array,
                // e.g. ["12","abc"]: "12" becomes the chat session "yz12" and "abc" is passed to
                // IMUtils.login.
                if (!msg.getMessageval().equals("lock")) {
                    final List<String> list = JSON.parseArray(msg.getMessageval(), String.class);
                    if (list != null) {
                        // When already logged in, the chat opens at once; otherwise a login is
                        // tried only if the second item is non-empty, and nothing happens if it is
                        // empty.
                        if (NIMClient.getStatus() == StatusCode.LOGINED) {
                            toChatActivity(list.get(0), uid);
                        } else {
                            if (!list.get(1).isEmpty()) {
                                RequestCallback requestCallback = new RequestCallback<LoginInfo>() {
                                    @Override
                                    public void onSuccess(LoginInfo loginInfo) {
                                        toChatActivity(list.get(0), uid);
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        // A failed login shows the SDK's failure code; exceptions
                                        // from the login are ignored.
                                        Toast.makeText(DarkRoomActivity.this, "聊天系统登录失败！" + code, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onException(Throwable exception) {

                                    }
                                };
                                IMUtils.login(uid, list.get(1), requestCallback);
                            }
                        }
                    }
                }
            }
        });

        ((TextView) confirmView.findViewById(R.id.text)).setText(Html.fromHtml(msg.getMessagestr()));
        // The message text is set on every call before showing, so the reused dialog never shows
        // an earlier message.
        confirmDialog.show();
    }

    // 跳转到聊天页面
    private void toChatActivity(String sessionId, String crime) {
        Intent chatIntent = new Intent(DarkRoomActivity.this, ChatActivity.class);
        // The session id gets a "yz" prefix, and the user's uid is passed under the "crime" key.
        chatIntent.putExtra("sessionId", "yz" + sessionId);
        chatIntent.putExtra("crime", crime);
        startActivity(chatIntent);
    }
}
