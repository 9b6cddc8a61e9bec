/*
 * Shows a paged ranking list fetched by POST from the server, switching between this month's and
 * last month's ranking from the toolbar. The fields page, month and action carry the request
 * state: getData sends them, and setAdapter uses page to decide whether a response replaces the
 * list or is appended to it. Tapping the signed-in user's own row opens a dialog for editing that
 * row's flag text and link, saved through setFlagAction. Other rows open their flag link in a
 * browser or the user's shop. Members whose groupid is 1 get two admin actions, a count request
 * and a reward payout, and both end in a reload of the list.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.telsalia.contacts.adapter.UserFromAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.FlagBean;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserFromData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class RankingActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout actionBox;
    private ListView rankingList;
    private SwipeRefreshView swipeRefresh;
    private UserFromAdapter rankingAdapter;
    private AlertDialog setDialog;
    private View setDialogView;

    private UserProfileData userProfile;
    /**
     * Backing list shared with the adapter. It is replaced on refresh, appended to on later pages,
     * and indexed by list position in the click handlers.
     */
    private List<UserFromData.UserInfo> rankingData;
    /**
     * A value of 1 means the next response replaces the list; setAdapter moves it back by one when
     * a later page comes back empty.
     */
    private int page = 1;
    /**
     * Either this or last; it is sent as the month form field and flipped by the toolbar menu.
     */
    private String month = "this";
    /**
     * Extra command sent with the next list request. It is empty normally and count after an admin
     * action, and it is reset when a request fails, when the reply cannot be parsed, or after a
     * count succeeds.
     */
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        Function.setStatusBarColor(this, "#fd9527");

        actionBox = (LinearLayout) findViewById(R.id.actionBox);

        MyApplication app = (MyApplication) getApplication();
        userProfile = app.getUserProfile();

        final CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("推广排行榜");
        toolbar.setMenu("上 月");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int index) {
                // The menu label always names the month not being shown: while this month is shown
                // it reads 上 月, and a tap switches to last month and relabels the menu to 本 月.
                if (month.equals("this")) {
                    month = "last";
                    getData();
                    toolbar.setMenu("本 月");
                    // The admin action box appears only while last month is shown, and only for
                    // groupid 1.
                    if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                        actionBox.setVisibility(View.VISIBLE);
                    } else {
                        actionBox.setVisibility(View.GONE);
                    }
                } else {
                    month = "this";
                    getData();
                    toolbar.setMenu("上 月");
                    actionBox.setVisibility(View.GONE);
                }
            }
        });

        rankingList = (ListView) findViewById(R.id.rankingList);
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user's own row, matched by member_uid against the row uid, gets the flag
                // editor; every other row opens its platform.
                if (userProfile != null && userProfile.getVariables().getMember_uid().equals(rankingData.get(position).getUid())) {
                    showSetDialog(position);
                } else {
                    openPlatform(position);
                }
            }
        });

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so setAdapter replaces the list instead of
                // appending to it.
                page = 1;
                getData();
            }
        });

        TextView actionCount = (TextView) findViewById(R.id.actionCount);
        TextView actionReward = (TextView) findViewById(R.id.actionReward);
        actionCount.setOnClickListener(this);
        actionReward.setOnClickListener(this);

        getData();
    }


    /**
     * 获取推广排行列表
     */
    private void getData() {
        // month and action travel as form fields, while page travels in the query string.
        FormBody formBody = new FormBody.Builder()
                .add("m", "rank")
                .add("month", month)
                .add("action", action)
                .build();

        String url = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=from&mobile=2&page=" + page;
        Request request = new Request.Builder().url(url).post(formBody).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Clearing action on error keeps a failed count request from being sent again by
                // the next refresh.
                action = "";
                // Null data goes through the normal adapter path, so the list is marked fully
                // loaded and, when an adapter already exists, the refresh or load indicator is
                // stopped.
                setAdapter(null);
                Toast.makeText(RankingActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                UserFromData userFromData = JSON.parseObject(result, UserFromData.class);
                if (userFromData != null) {
                    // A count request that returned a parsable list is treated as done: the toast
                    // confirms it, and action is cleared so it is not sent again.
                    if (action.equals("count")) {
                        action = "";
                        Toast.makeText(RankingActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    }
                    setAdapter(userFromData.getFrom());
                } else {
                    action = "";
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }


    /**
     * 设置推广排行榜适配器
     * @param data 用户列表数据
     */
    private void setAdapter(List<UserFromData.UserInfo> data) {
        // On the first response the adapter is created over the list as received, even when that
        // list is null or empty.
        if (rankingAdapter == null) {
            // 初始加载
            rankingData = data;
            rankingAdapter = new UserFromAdapter(this, rankingData, "rank");
            rankingList.setAdapter(rankingAdapter);

            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 replaces the whole list; e.g. a refresh whose reply holds 20 users shows
            // exactly those 20, whatever was loaded before.
            if (page == 1) {
                // 刷新
                rankingData = data;
                rankingAdapter.updateAdapter(rankingData, "rank");

                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setRefreshing(false);
            } else {
                // 加载
                if (data != null && data.size() > 0) {
                    // Appends to the same list object the adapter was given, then hands it to the
                    // adapter again so the view redraws.
                    rankingData.addAll(data);
                    rankingAdapter.updateAdapter(rankingData, "rank");
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty later page moves page back by one, e.g. from 3 to 2, and marks the
                    // end of the list.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setLoading(false);
            }
        }
    }


    /**
     * 设置排行标记对话框
     * @param position 排行榜位置
     */
    private void showSetDialog(final int position) {
        // The dialog and its view are built once; later calls reuse both.
        if (setDialog == null) {
            setDialogView = View.inflate(this, R.layout.dialog_rank_set, null);

            ImageView close = (ImageView) setDialogView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDialog.dismiss();
                }
            });

            // Not cancelable, so back presses and outside taps do not close it; only the close
            // icon or a successful save dismisses it.
            setDialog = new AlertDialog.Builder(this)
                    .setView(setDialogView)
                    .setCancelable(false)
                    .create();
        }

        // The fields are filled only when the row has a flag; otherwise they keep whatever text
        // they held the last time the dialog was shown.
        final EditText platformTips = (EditText) setDialogView.findViewById(R.id.platformTips);
        final EditText platformUrl = (EditText) setDialogView.findViewById(R.id.platformUrl);
        if (rankingData != null && rankingData.get(position).getFlag() != null) {
            platformTips.setText(rankingData.get(position).getFlag().getRank());
            platformUrl.setText(rankingData.get(position).getFlag().getUrl());
        }

        // 打开平台
        Button negativeButton = (Button) setDialogView.findViewById(R.id.negativeButton);
        // 点击确定
        Button positiveButton = (Button) setDialogView.findViewById(R.id.positiveButton);

        // Listeners are set on every call so they capture the current position, replacing the ones
        // set by earlier calls.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlatform(position);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFlagAction(position, platformTips.getText().toString(), platformUrl.getText().toString());
            }
        });

        setDialog.show();
    }


    /**
     * 设置标志提交
     * @param position 排行榜位置
     * @param tips 标志文字
     * @param url 连接地址
     */
    private void setFlagAction(final int position, final String tips, final String url) {
        // Only tips and url are sent; position is used only to update the local row after a
        // successful save.
        FormBody formBody = new FormBody.Builder()
                .add("m", "rank")
                .add("rank", tips)
                .add("url", url)
                .build();

        String messageUrl = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=flag&mobile=2";
        Request request = new Request.Builder().url(messageUrl).post(formBody).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(RankingActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                Log.d("tag", "onSuccess: " + result);
                MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                if (messageBean != null) {
                    // On success the row's flag is replaced locally and the list redrawn, rather
                    // than fetching the list again.
                    if (messageBean.getMessageval().equals("success")) {
                        setDialog.dismiss();

                        // 标记成功
                        if (rankingData != null) {
                            FlagBean flag = new FlagBean();
                            flag.setRank(tips);
                            flag.setUrl(url);
                            rankingData.get(position).setFlag(flag);

                            // 更新视图
                            rankingAdapter.updateAdapter(rankingData, "rank");
                        }
                    }

                    // The server message is shown centred whether or not the save succeeded.
                    Toast toast = Toast.makeText(RankingActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }


    /**
     * 打开排行榜平台
     * @param position 排行榜位置
     */
    private void openPlatform(int position) {
        // A non-empty flag url takes priority over the shop page.
        if (rankingData.get(position).getFlag() != null
                && rankingData.get(position).getFlag().getUrl() != null
                && !rankingData.get(position).getFlag().getUrl().isEmpty()) {
            String flagUrl = rankingData.get(position).getFlag().getUrl();
            Uri uri = Uri.parse(flagUrl.startsWith("http") ? flagUrl : "http://" + flagUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UserShopActivity.class);
            intent.putExtra("uid", rankingData.get(position).getUid());
            startActivity(intent);
        }
    }


    /**
     * 发放排行奖励
     */
    private void shareRankReward() {
        String url = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=rankShare&mobile=2";
        // Plain GET with no body, unlike the list and flag requests.
        Request request = new Request.Builder().url(url).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(RankingActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // 解析Json
                MessageBean messageBean = JSON.parseObject(result, MessageBean.class);
                if (messageBean != null) {
                    // A login reply sends the user to sign in. A success reply sets action to
                    // count and reloads the list, and the confirmation toast appears when that
                    // reload completes.
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(RankingActivity.this);
                    } else if (messageBean.getMessageval().equals("success")) {
                        action = "count";
                        getData();
                    } else {
                        // 显示提示
                        Toast toast = Toast.makeText(RankingActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }


    /**
     * 绑定控件点击事件
     * @param view 按钮控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionCount: {
                // Both admin buttons check for groupid 1 on the client before sending anything,
                // and show a no-permission toast otherwise.
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    action = "count";
                    getData();
                } else {
                    Toast.makeText(this, "没有管理权限", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.actionReward: {
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    shareRankReward();
                } else {
                    Toast.makeText(this, "没有管理权限", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
