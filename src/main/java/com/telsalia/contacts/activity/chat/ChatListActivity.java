/*
 * Shows one of two layouts, chosen by the "mode" extra. With no mode, a ViewPager holds two
 * ChatListFragment tabs, conversations and my groups, and the toolbar menu either clears unread
 * counts on the first tab or starts group creation from the second. With a mode, a pull-to-refresh
 * list of MsgListBean rows is loaded from the portal: "black" gives the blacklist and any other
 * value gives the warning list. getMsgList fetches the page held in page, and setAdapter creates
 * the adapter, replaces the list or appends to it. setAdapter and onError move page back when a
 * later page returns nothing or the request fails. Taps store currentPosition, which the blacklist
 * dialog, blackNameAction and onResume later use to find the row they change.
 */
package com.telsalia.contacts.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PostForumActivity;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.adapter.MsgListAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.bean.MsgListBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ChatListActivity extends AppCompatActivity {
    private SwipeRefreshView swipeRefresh;
    private ListView chatList;

    /**
     * Null selects the pager layout, "black" the blacklist list, and any other value the warning
     * list; mode.equals is only reached where mode is known to be non-null.
     */
    private String mode;
    /**
     * Page of the most recent request, starting at 1; load-more raises it before asking, and
     * failures or empty pages lower it again.
     */
    private int page = 1;
    /**
     * Index of the last tapped row; blackNameAction and onResume change this row of msgListData.
     */
    private int currentPosition;
    private MsgListAdapter msgListAdapter;
    private List<MsgListBean> msgListData;
    private View confirmView;
    private AlertDialog confirmDialog;
    private ViewPager chatListPager;
    /**
     * Current pager tab, 0 for conversations and 1 for groups; it decides what the toolbar menu
     * does.
     */
    private int pagerPosition;

    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Set when a warning row opens CreditActivity; onResume then requests that row's message page
     * and clears the flag only on success.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        Function.setStatusBarColor(this, "#0092e5");

        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#0092e5");
        mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            toolbar.setTitle("消息大厅");
            toolbar.setMenu("清 空");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int itemId) {
                    //右侧按钮的点击事件
                    if (pagerPosition == 1){
                        Intent intent = new Intent(ChatListActivity.this, PostForumActivity.class);
                        intent.putExtra("mode", "group");
                        startActivityForResult(intent, 0);
                    }else {
                        if (mFragments != null && mFragments.size() > 0){
                            ChatListFragment chatListFragment = (ChatListFragment) mFragments.get(0);
                            chatListFragment.clearUnReadCount();
                        }
                    }
                }
            });
            chatListPager = findViewById(R.id.chatListPager);
            chatListPager.setVisibility(View.VISIBLE);
            ViewPagerIndicator indicator = findViewById(R.id.indicator);
            indicator.setVisibility(View.VISIBLE);
            // The same titles name the indicator tabs and are passed to newInstance, so fragment
            // order matches indicator order.
            List<String> strings = Arrays.asList("会话列表", "我的群聊");
            for (String s : strings) {
                ChatListFragment fragment = ChatListFragment.newInstance(s);
                mFragments.add(fragment);
            }
            chatListPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments));
            chatListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pagerPosition = position;
                    // Keeps the menu label in step with the tab, so the menu action read from
                    // pagerPosition matches the label the user sees.
                    if (pagerPosition == 0){
                        toolbar.setMenu("清 空");
                    }else if (pagerPosition == 1){
                        toolbar.setMenu("建 群");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            indicator.setTitles(strings);
            indicator.setViewPager(chatListPager, 0);
        } else {
            // List layout: only this branch finds swipeRefresh and chatList, so the list methods
            // below depend on a non-null mode.
            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setVisibility(View.VISIBLE);
            chatList = findViewById(R.id.chatList);
            chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    currentPosition = position;
                    if (msgListData != null) {
                        if (mode.equals("black")) {
                            // A row with isnew "1" opens the dialog offering to add the user to
                            // the blacklist (value "1"); any other row offers removal (value "0").
                            if (msgListData.get(position).getIsnew().equals("1")) {
                                showConfirmDialog(msgListData.get(position).getTouid(), "1");
                            } else {
                                showConfirmDialog(msgListData.get(position).getTouid(), "0");
                            }
                        } else {
                            // Set before leaving, so that onResume on return marks this row as
                            // read.
                            refresh = true;
                            Intent intent = new Intent(ChatListActivity.this, CreditActivity.class);
                            intent.putExtra("mode", "credit");
                            intent.putExtra("uid", msgListData.get(position).getTouid());
                            startActivity(intent);
                        }
                    }
                }
            });
            if (mode.equals("black")) {
                toolbar.setTitle("黑 名 单");
            } else {
                toolbar.setTitle("警 告");
                // Only the warning list gets long press, which opens the row's full message in
                // WebBrowserActivity using its touid.
                chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(ChatListActivity.this, WebBrowserActivity.class);
                        intent.putExtra("type", "default");
                        intent.putExtra("title", "消息内容");
                        intent.putExtra("url",
                                "http://www.portal.example/home.php?mod=space&do=pm&subop=view&mobile=2&touid=" +
                                        msgListData.get(position).getTouid());
                        startActivity(intent);
                        return true;
                    }
                });
            }

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh goes back to page 1, so setAdapter replaces the whole list.
                    page = 1;
                    getMsgList();
                }
            });
            swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The page is raised before the request; setAdapter or onError lowers it again
                    // if nothing new arrives.
                    page += 1;
                    getMsgList();
                }
            });
            // First load: msgListAdapter is still null, so the result takes the first branch of
            // setAdapter.
            getMsgList();
        }
    }

    /**
     * Returns the "sysMsgCount" extra of the launching intent, or null when it was not supplied.
     */
    public String getSysMsgCount() {
        return getIntent().getStringExtra("sysMsgCount");
    }

    private void getMsgList() {
        Request request;
        // A null mode or any non-"black" mode sends a GET for the paged private-message list;
        // "black" sends a POST with the blackUid extra and does not include the page number.
        if (mode == null || !mode.equals("black")) {
            request = new Request.Builder().url(
                    "http://m.portal.example/api/mobile/index.php?version=4" +
                            "&module=mypm&mobile=2" +
                            "&page=" + page).build();
        } else {
            String blackUid = getIntent().getStringExtra("blackUid");
            FormBody requestBody = new FormBody.Builder().add("m", "list")
                    .add("blackUid", blackUid).add("version", "167").build();
            request = new Request.Builder().url(
                    "http://m.portal.example/plugin.php?id=yz_base:apiim&ac=black&mobile=2")
                    .post(requestBody).build();
        }
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // The blacklist response is parsed as a bare JSON array, and the others as an
                // object whose variables hold the list; when variables is missing, setAdapter is
                // not called.
                if (mode != null && mode.equals("black")) {
                    List<MsgListBean> msgLists = JSON.parseArray(response, MsgListBean.class);
                    setAdapter(msgLists);
                } else {
                    UserProfileData userProfileData = JSON.parseObject(response, UserProfileData.class);
                    if (userProfileData != null && userProfileData.getVariables() != null) {
                        setAdapter(userProfileData.getVariables().getList());
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // Before any adapter exists, an empty one is installed, which also marks the load
                // as finished. On page 1 only the refresh spinner stops. On a later page the
                // number is moved back, so page 3 failing leaves page at 2 and the next load-more
                // asks for page 3 again.
                if (msgListAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page -= 1;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(ChatListActivity.this,
                        "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setAdapter(List<MsgListBean> msgLists) {
        // First result: the list reference is kept and the adapter is created; a null or empty
        // result turns further loading off.
        if (msgListAdapter == null) {
            msgListData = msgLists;
            msgListAdapter = new MsgListAdapter(this, msgListData, mode);
            chatList.setAdapter(msgListAdapter);
            if (msgListData == null || msgListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            msgListData = msgLists;
            msgListAdapter.updateAdapter(msgListData, mode);
            if (msgListData != null && msgListData.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            // Later page: new rows are appended. An empty page moves page back, so page 2
            // returning nothing leaves page at 1 and turns load-more off.
            if (msgLists != null && msgLists.size() > 0) {
                msgListData.addAll(msgLists);
                msgListAdapter.updateAdapter(msgListData, mode);
                swipeRefresh.setLoadEnd(false);
            } else {
                page -= 1;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached after returning from CreditActivity: requesting the tapped row's message page
        // and succeeding lets the row be shown as not new without reloading the list.
        if (refresh && msgListData != null) {
            Log.d("tag", "onResume: ");
            String url = "http://www.portal.example/home.php?mod=space&do=pm&subop=view&mobile=2&touid=" +
                    msgListData.get(currentPosition).getTouid();
            Request request = new Request.Builder().url(url).build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    refresh = false;
                    msgListData.get(currentPosition).setIsnew("0");
                    msgListAdapter.updateAdapter(msgListData, mode);
                }

                @Override
                public void onError(Call call, IOException e) {

                }
            });
        }
        // Only the pager layout reports the chatting account "all" with session type None to the
        // NIM message service, and it does so on every resume.
        if (mode == null) {
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        }
    }

    private void showConfirmDialog(final String blackUid, final String value) {
        // The dialog and its view are built once and reused; the negative button only dismisses
        // the dialog.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negative = confirmView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog = new AlertDialog.Builder(this).setView(confirmView).setCancelable(false).create();
        }
        // The text and the positive listener are set again on every show, so the listener uses the
        // blackUid and value of the current tap.
        TextView text = confirmView.findViewById(R.id.text);
        TextView positive = confirmView.findViewById(R.id.positive);
        if ("1".equals(value)) {
            text.setText(Html.fromHtml("确认拉入黑名单？"));
        } else {
            text.setText("确认移出黑名单？");
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blackNameAction(blackUid, value);
            }
        });
        confirmDialog.show();
    }

    /**
     * POSTs blackUid and value. On "success", value "1" sets the row's isnew to "0", so the next
     * tap offers removal, and value "0" removes the row; only then is the dialog closed. The
     * server's message is shown as a toast whatever the result.
     */
    private void blackNameAction(final String blackUid, final String value) {
        FormBody.Builder builder = new FormBody.Builder();
        FormBody requestBody = builder.add("blackUid", blackUid).add("value", value).build();
        Request request = new Request.Builder().url("http://m.portal.example/plugin.php?id=yz_base:apiim&ac=black&mobile=2")
                .post(requestBody).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                if (messageBean != null) {
                    if (messageBean.getMessageval().equals("success")) {
                        if (value.equals("1")) {
                            msgListData.get(currentPosition).setIsnew("0");
                        } else {
                            msgListData.remove(currentPosition);
                        }
                        msgListAdapter.updateAdapter(msgListData, mode);
                        confirmDialog.dismiss();
                    }
                    Function.toast(ChatListActivity.this, messageBean.getMessagestr());
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ChatListActivity.this,
                        "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from group creation; on RESULT_OK the second fragment reloads its
        // team list and the pager switches to that tab.
        if (requestCode == 0 && resultCode == RESULT_OK){
            //创建群聊，跳转到我的群聊
            if (mFragments != null && mFragments.size() >= 2){
                ChatListFragment chatListFragment = (ChatListFragment) mFragments.get(1);
                chatListFragment.getTeamList();
                chatListPager.setCurrentItem(1);
            }
        }
    }
}
