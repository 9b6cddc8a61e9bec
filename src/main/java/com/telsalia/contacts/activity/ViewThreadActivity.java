/*
 * Shows one forum thread: a header with the author's avatar, view and reply counts, title and
 * opening post, a paged list of replies below it, and a list of rewards paid on the thread.
 * onCreate reads fid and tid from the intent, builds the header and list, then starts getData and
 * getForumReward. getData feeds each page through setAdapter, which uses the shared page counter
 * to choose between replacing and appending, and rolls the counter back when a page fails or comes
 * back empty. The toolbar menu, header buttons and two dialogs lead to editing in a web view,
 * deleting, reporting, rewarding and replying; each posts a form and acts on the server's message
 * value, and the refresh flag and onActivityResult reload page 1 afterwards.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.ViewThreadAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.ForumRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.data.ViewThreadData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.RichTextView;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ViewThreadActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * fid and tid come from the launching intent. pid is set by getData to the id of the thread's
     * opening post and stays null until a load succeeds; the edit URL and reportAction both depend
     * on it.
     */
    private String fid, tid, pid;
    private ImageView avatar;
    private TextView uid, views, title, reward;
    private LinearLayout rewardListBox;
    private ListView postList;
    private RichTextView text;

    /**
     * A 1-based page for the reply API. It is raised before a load-more request and lowered again
     * when that request fails or returns nothing, so it names the last page actually shown.
     */
    private int page = 1;
    private SwipeRefreshView swipeRefresh;

    private TextView allReply;
    private AlertDialog payDialog;
    private View payDialogView;
    /**
     * Sent as coinType by rewardAction. The pay dialog's radio group switches it between "coin"
     * and "cash", and it starts as "coin" in case the user never touches the group.
     */
    private String coinType = "coin";

    private AlertDialog reportDialog;
    private View reportDialogView;
    /**
     * Set by the report dialog's radio group. The marker value "define" tells the positive button
     * to send the typed message instead of a fixed reason.
     */
    private String reason;

    private ViewThreadData viewThreadData;
    private ForumRewardData forumRewardData;
    private ViewThreadAdapter viewThreadAdapter;

    /**
     * The reply list now on screen. Later pages are appended to it and the adapter is handed the
     * whole list again, so it must stay the list the adapter last received.
     */
    private List<ViewThreadData.VariablesBean.PostlistBean> postListData;

    /**
     * Set when the edit page is opened, so that onResume reloads page 1 once on return.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_thread);

        Function.setStatusBarColor(this, "#000000");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("线报内容");

        // Both ids are required. Without either, the screen only shows a toast: no views or
        // listeners are set up and nothing is loaded.
        fid = getIntent().getStringExtra("fid");
        tid = getIntent().getStringExtra("tid");

        if (fid != null && tid != null) {
            final CommonData commonData = ((MyApplication) getApplication()).getCommonData();

            final List<String> menuTitles = Arrays.asList("修改线报", "删除线报", "线报规则");

            // Menu positions follow the list order. Position 0 opens the edit form in
            // WebBrowserActivity, 1 deletes the thread, and any other position opens the rules
            // page.
            toolbar.setMenu(menuTitles);
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    switch (position) {
                        case 0:
                            // Editing happens in another activity that returns no result, so this
                            // flag makes onResume reload the thread afterwards.
                            refresh = true;
                            Intent viewThreadIntent = new Intent(ViewThreadActivity.this,
                                    WebBrowserActivity.class);
                            viewThreadIntent.putExtra("type", "default");
                            viewThreadIntent.putExtra("title", menuTitles.get(position));

                            // pid is whatever getData last found. If the menu is used before the
                            // first load finishes, it is concatenated as "null".
                            viewThreadIntent.putExtra("url", "http://www.forum-site.example/" +
                                    "forum.php?mod=post&action=edit&fid=" + fid +
                                    "&tid=" + tid + "&pid=" + pid + "&page=1&mobile=2");
                            startActivity(viewThreadIntent);
                            break;
                        case 1:
                            forumDelete();
                            break;
                        default:
                            // Common data held by the application can be absent. In that case the
                            // rule link cannot be built and a toast is shown instead.
                            if (commonData != null) {
                                viewThreadIntent = new Intent(ViewThreadActivity.this,
                                        WebBrowserActivity.class);
                                viewThreadIntent.putExtra("type", "default");
                                viewThreadIntent.putExtra("title", menuTitles.get(position));

                                viewThreadIntent.putExtra("url", "http://www.forum-site.example/" +
                                        commonData.getRuleUrl().getRuleXbao());
                                startActivity(viewThreadIntent);
                            } else {
                                Toast.makeText(ViewThreadActivity.this,
                                        "暂无数据...", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            });

            View listHeaderView = View.inflate(this, R.layout.list_header_view_thread, null);

            avatar = listHeaderView.findViewById(R.id.avatar);
            uid = listHeaderView.findViewById(R.id.uid);
            views = listHeaderView.findViewById(R.id.views);
            title = listHeaderView.findViewById(R.id.title);
            text = listHeaderView.findViewById(R.id.text);
            reward = listHeaderView.findViewById(R.id.reward);
            allReply = listHeaderView.findViewById(R.id.allReply);
            rewardListBox = listHeaderView.findViewById(R.id.rewardListBox);
            postList = findViewById(R.id.postList);
            // The header is passed with isSelectable false, so taps on it are not list item
            // clicks. It is added before the adapter is set.
            postList.addHeaderView(listHeaderView, null, false);

            // The adapter starts with no data so the list exists at once; getData later fills it
            // through setAdapter's update path.
            viewThreadAdapter = new ViewThreadAdapter(this, fid, null);
            postList.setAdapter(viewThreadAdapter);

            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setItemCount(5);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh resets to page 1 so setAdapter replaces the list. Load-more
                    // raises the page first so setAdapter appends.
                    page = 1;
                    getData(tid);
                }
            });
            swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    page++;
                    getData(tid);
                }
            });

            avatar.setOnClickListener(this);
            reward.setOnClickListener(this);

            TextView follow = listHeaderView.findViewById(R.id.follow);
            TextView report = listHeaderView.findViewById(R.id.report);
            TextView reply = listHeaderView.findViewById(R.id.reply);

            follow.setOnClickListener(this);
            report.setOnClickListener(this);
            reply.setOnClickListener(this);

            // The thread and its reward list are fetched independently, and neither waits for the
            // other.
            getData(tid);
            getForumReward(tid);
        } else {
            Toast.makeText(this, "线报ID不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so later resumes without a new edit do not reload
        // again.
        if (refresh) {
            refresh = false;
            page = 1;
            getData(tid);
        }
    }

    private void getData(String tid) {
        // The current page is read into the URL here, so callers must set page before calling.
        String url = "http://m.forum-site.example/api/mobile/index.php?version=4&module=viewthread&mobile=2&tid=" + tid
                + "&page=" + page;

        Request request = new Request.Builder().url(url).build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String jsonValue) throws IOException {
                // The parsed result replaces the field that onClick and setAdapter read later.
                viewThreadData = JSON.parseObject(jsonValue, ViewThreadData.class);
                if (viewThreadData != null) {
                    Picasso.with(ViewThreadActivity.this).load("http://www.forum-site.example" +
                            "/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" +
                            viewThreadData.getVariables().getThread().getAuthorid()).into(avatar);

                    uid.setText("线报员ID: " + viewThreadData.getVariables().getThread().getAuthorid());
                    views.setText(Html.fromHtml("查看 " + viewThreadData.getVariables().getThread().getViews() +
                            "&nbsp; &nbsp; 回复 " + viewThreadData.getVariables().getThread().getReplies()));
                    title.setText(viewThreadData.getVariables().getThread().getSubject());

                    // The reward button only appears once a thread has loaded, because
                    // showPayDialog needs the thread's tid.
                    reward.setVisibility(View.VISIBLE);

                    // length is 0 when the post list is missing. The else branch therefore handles
                    // both null and empty lists by passing them straight to setAdapter.
                    int length = viewThreadData.getVariables().getPostlist() != null
                            ? viewThreadData.getVariables().getPostlist().size() : 0;
                    if (viewThreadData.getVariables().getPostlist() != null && length > 0) {
                        int delete = -1;
                        // The opening post's message is rendered only for page 1, taken from the
                        // list's first entry.
                        if (page == 1) {
                            text.setVisibility(View.VISIBLE);
                            text.setRichText(viewThreadData.getVariables().getPostlist().get(0).getMessage());
                        }
                        if (length > 1) {
                            allReply.setVisibility(View.VISIBLE);
                        }

                        // The scan records the pid and index of the entry whose first flag is "1";
                        // if several match, the last one wins. That entry is then removed so the
                        // opening post, already shown in the header, is not repeated. For example,
                        // page 1 with posts flagged [1, 0, 0] sets pid from entry 0 and leaves two
                        // replies.
                        for (int i = 0; i < length; i++) {
                            if (viewThreadData.getVariables().getPostlist().get(i).getFirst().equals("1")) {
                                pid = viewThreadData.getVariables().getPostlist().get(i).getPid();
                                delete = i;
                            }
                        }

                        if (delete >= 0) {
                            viewThreadData.getVariables().getPostlist().remove(delete);
                        }

                        setAdapter(viewThreadData.getVariables().getPostlist());
                    } else {
                        setAdapter(viewThreadData.getVariables().getPostlist());
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ViewThreadActivity.this, "网络请求失败！",
                        Toast.LENGTH_SHORT).show();
                // A failed load-more undoes its page increment, so the next attempt asks for the
                // same page. A failed page 1 only stops the refresh spinner.
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void setAdapter(List<ViewThreadData.VariablesBean.PostlistBean> data) {
        if (viewThreadAdapter == null) {
            postListData = data;
            viewThreadAdapter = new ViewThreadAdapter(ViewThreadActivity.this,
                    viewThreadData.getVariables().getFid(), data);
            postList.setAdapter(viewThreadAdapter);

            if (postListData == null || postListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 replaces the list. Load-end is cleared only when replies exist, so an empty
            // thread turns load-more off.
            if (page == 1) {
                postListData = data;
                viewThreadAdapter.updateAdapter(data);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // Later pages append. For example, page 2 with 10 posts adds them and keeps
                // load-more on. If page 3 then comes back empty, page drops back to 2 and load-end
                // stops further requests.
                if (data != null && data.size() > 0) {
                    postListData.addAll(data);
                    viewThreadAdapter.updateAdapter(postListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // The load-more indicator is cleared whether or not the page added anything.
                swipeRefresh.setLoading(false);
            }
        }
    }

    private void getForumReward(String tid) {
        String url = "http://m.forum-site.example/plugin.php?id=yz_task:index&ac=rewardList&mobile=2&tid=" + tid;

        Request request = new Request.Builder().url(url).build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String jsonValue) throws IOException {
                forumRewardData = JSON.parseObject(jsonValue, ForumRewardData.class);
                // The box stays hidden when there are no rewards. Otherwise it is emptied first,
                // so reloading after a successful reward does not duplicate rows.
                if (forumRewardData != null && forumRewardData.getList() != null &&
                        forumRewardData.getList().size() > 0) {
                    rewardListBox.setVisibility(View.VISIBLE);
                    rewardListBox.removeAllViews();
                    for (int i = 0; i < forumRewardData.getList().size(); i++) {
                        View view = View.inflate(ViewThreadActivity.this, R.layout.item_forum_reward, null);

                        // uid and taskId are captured per row, so each row's listeners open that
                        // row's shop or task.
                        final String uid = forumRewardData.getList().get(i).getUid();
                        ImageView avatar = view.findViewById(R.id.avatar);
                        TextView uidView = view.findViewById(R.id.uid);
                        TextView reward = view.findViewById(R.id.reward);
                        TextView task = view.findViewById(R.id.task);

                        Picasso.with(ViewThreadActivity.this)
                                .load("http://www.forum-site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid)
                                .into(avatar);
                        uidView.setText("店铺ID: " + uid);
                        reward.setText("打赏 " + forumRewardData.getList().get(i).getReward() + "元");
                        task.setText(forumRewardData.getList().get(i).getUnionTaskTitle());

                        final String taskId = forumRewardData.getList().get(i).getUnionTaskId();
                        task.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A task id of "0" sends the tap to the rewarding user's shop. Any
                                // other id opens that task in TaskViewActivity.
                                if (taskId.equals("0")) {
                                    Intent intent = new Intent(ViewThreadActivity.this, UserShopActivity.class);
                                    intent.putExtra("uid", uid);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ViewThreadActivity.this, TaskViewActivity.class);
                                    intent.putExtra("tid", taskId);
                                    startActivity(intent);
                                }
                            }
                        });
                        avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ViewThreadActivity.this, UserShopActivity.class);
                                intent.putExtra("uid", uid);
                                startActivity(intent);
                            }
                        });
                        // The divider is hidden on the last row only.
                        if (i == forumRewardData.getList().size() - 1) {
                            view.findViewById(R.id.line).setVisibility(View.GONE);
                        }
                        rewardListBox.addView(view);
                    }
                }
            }

            // Failures are ignored, so the reward box keeps whatever it showed before.
            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    private void showPayDialog(final String tid) {
        // The dialog and its view are built once and reused. Its tips and coin labels come from
        // forumRewardData as it stood at the first show, and later shows do not update them.
        if (payDialog == null) {
            payDialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            Button negative = payDialogView.findViewById(R.id.negativeButton);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payDialog.dismiss();
                }
            });

            TextView title = payDialogView.findViewById(R.id.dialogTitle);
            TextView tips = payDialogView.findViewById(R.id.dialogTips);

            title.setText("线报打赏");

            LinearLayout payBox = payDialogView.findViewById(R.id.payBox);
            payBox.setVisibility(View.VISIBLE);

            RadioButton payCoin = payDialogView.findViewById(R.id.payCoin);
            RadioButton payDiamond = payDialogView.findViewById(R.id.payDiamond);

            if (forumRewardData != null) {
                tips.setText("打赏可获得商铺展示，" + forumRewardData.getRate() + "%算力奖励。");
                payCoin.setText(forumRewardData.getCoinName());
                payDiamond.setText(forumRewardData.getCashName());
            } else {
                tips.setText("打赏可获得商铺展示，算力奖励。");
                payCoin.setText("充值余额");
                payDiamond.setText("现金余额");
            }

            RadioGroup payGroup = payDialogView.findViewById(R.id.payGroup);
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                    switch (i) {
                        case R.id.payCoin:
                            coinType = "coin";
                            break;
                        case R.id.payDiamond:
                            coinType = "cash";
                            break;
                    }
                }
            });

            // The dialog is not cancelable, so only the negative button or a successful reward
            // closes it.
            payDialog = new AlertDialog.Builder(this).setView(payDialogView).setCancelable(false).create();
        }

        // The amount field and the positive listener are reset on every show, so the listener
        // always captures the tid passed this time.
        final EditText num = payDialogView.findViewById(R.id.num);
        num.setVisibility(View.VISIBLE);
        num.setHint("请输入打赏金额（0.1元起）");
        num.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        Button positive = payDialogView.findViewById(R.id.positiveButton);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num.setError(null);
                // Only an empty amount is rejected here; any other text is sent to the server
                // exactly as typed.
                if (num.getText().toString().isEmpty()) {
                    num.setError("打赏金额不能为空");
                    num.requestFocus();
                } else {
                    rewardAction(tid, num.getText().toString());
                }
            }
        });

        payDialog.show();
    }

    private void rewardAction(final String tid, String money) {
        // coinType is read when the request is built, so it reflects the radio choice at the
        // moment of confirming.
        RequestBody body = new FormBody.Builder()
                .add("coinType", coinType)
                .add("reward", money)
                .build();

        String url = "http://m.forum-site.example/plugin.php?id=yz_task:index&ac=reward&mobile=2&tid=" + tid;

        Request request = new Request.Builder().url(url).post(body).build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String jsonValue) throws IOException {
                MessageBean msg = JSON.parseObject(jsonValue, MessageBean.class);
                if (msg != null) {
                    // "login" starts the login flow without a toast. "credit" opens
                    // AssetsActivity, and "success" closes the dialog and reloads the reward list.
                    // Every message other than "login" also shows the server's text, centered.
                    if (msg.getMessageval().equals("login")) {
                        Function.login(ViewThreadActivity.this);
                    } else {
                        switch (msg.getMessageval()) {
                            case "credit":
                                Intent intent = new Intent(ViewThreadActivity.this, AssetsActivity.class);
                                startActivity(intent);
                                break;
                            case "success":
                                payDialog.dismiss();
                                getForumReward(tid);
                                break;
                        }
                        Toast toast = Toast.makeText(ViewThreadActivity.this, msg.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ViewThreadActivity.this, "网络请求失败！",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showReportDialog(final String pid) {
        // Like the pay dialog, the view is inflated once; only the negative button's listener is
        // set at build time.
        if (reportDialog == null) {
            reportDialogView = View.inflate(this, R.layout.dialog_forum_report, null);
            Button negative = reportDialogView.findViewById(R.id.negative);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportDialog.dismiss();
                }
            });

            reportDialog = new AlertDialog.Builder(this).setView(reportDialogView).setCancelable(false).create();
        }

        final EditText message = reportDialogView.findViewById(R.id.message);

        // The listener is re-attached on every show so it refers to this show's message field.
        RadioGroup group = reportDialogView.findViewById(R.id.reportGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.reason1:
                        message.setVisibility(View.GONE);
                        reason = "广告垃圾";
                        break;
                    case R.id.reason2:
                        message.setVisibility(View.GONE);
                        reason = "违法违规";
                        break;
                    default:
                        reason = "define";
                        message.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Checking the first reason resets the choice on each show. When that changes the checked
        // button, the listener sets reason and hides the message field.
        RadioButton reason1 = reportDialogView.findViewById(R.id.reason1);
        reason1.setChecked(true);

        Button positive = reportDialogView.findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the "define" marker the typed text is sent; otherwise the fixed reason
                // string is sent.
                reportAction(pid, reason.equals("define") ? message.getText().toString() : reason);
            }
        });

        reportDialog.show();
    }

    private void reportAction(String pid, String message) {
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
        // A user counts as logged out when there is no profile or the member uid is "0"; both
        // cases go to loginVerify instead of reporting.
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            Function.loginVerify(this);
        } else if (pid == null) {
            Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
        } else {
            // The formhash from the stored profile is sent with the form alongside the post id and
            // forum id.
            RequestBody body = new FormBody.Builder()
                    .add("rtype", "post")
                    .add("rid", pid)
                    .add("fid", fid)
                    .add("message", message)
                    .add("inajax", "1")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .add("reportsubmit", "true")
                    .build();

            String url = "http://m.forum-site.example/api/mobile/index.php?version=4&module=forummisc&mobile=2";

            Request request = new Request.Builder().url(url).post(body).build();

            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onSuccess(Call call, String jsonValue) throws IOException {
                    final ViewThreadData data = JSON.parseObject(jsonValue, ViewThreadData.class);
                    if (data != null && data.getMessage() != null) {
                        // The dialog closes only on "report_succeed", but the server's message is
                        // shown in every case.
                        if (data.getMessage().getMessageval().equals("report_succeed")) {
                            reportDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(ViewThreadActivity.this, data.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(ViewThreadActivity.this, "网络请求失败！",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void forumDelete() {
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
        // The same logged-out test as reportAction guards deletion.
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            Function.loginVerify(this);
        } else {
            // The array-style fields moderate[] and operations[] ask for this one tid in this fid
            // to be deleted.
            RequestBody body = new FormBody.Builder()
                    .add("fid", fid)
                    .add("moderate[]", tid)
                    .add("operations[]", "delete")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .add("modsubmit", "yes")
                    .build();

            String url = "http://m.forum-site.example/api/mobile/index.php?version=4&module=topicadmin&action=moderate&mobile=2";

            Request request = new Request.Builder().url(url).post(body).build();

            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onSuccess(Call call, String jsonValue) throws IOException {
                    ViewThreadData data = JSON.parseObject(jsonValue, ViewThreadData.class);
                    if (data != null && data.getMessage() != null) {
                        // Either of the two message values counts as success. RESULT_OK is then
                        // set before finishing, so the caller can react to the removal.
                        if(data.getMessage().getMessageval().equals("admin_succeed")||
                                data.getMessage().getMessageval().equals("post_newthread_succeed")) {
                            Toast toast = Toast.makeText(ViewThreadActivity.this, "操作成功", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast toast = Toast.makeText(ViewThreadActivity.this, data.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(ViewThreadActivity.this, "网络请求失败！",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the avatar and the follow label open the author's shop, once a thread has
            // loaded.
            case R.id.avatar:
            case R.id.follow:
                if (viewThreadData != null) {
                    Intent intent = new Intent(ViewThreadActivity.this, UserShopActivity.class);
                    intent.putExtra("uid", viewThreadData.getVariables().getThread().getAuthorid());
                    startActivity(intent);
                }
                break;
            case R.id.report:
                // pid may still be null here; reportAction checks for that before sending.
                showReportDialog(pid);
                break;
            case R.id.reward:
                if (viewThreadData != null) {
                    showPayDialog(viewThreadData.getVariables().getThread().getTid());
                }
                break;
            case R.id.reply:
                if (viewThreadData != null) {
                    Intent intent = new Intent(this, PostForumActivity.class);
                    intent.putExtra("mode", "rePost");
                    intent.putExtra("fid", viewThreadData.getVariables().getFid());
                    intent.putExtra("tid", viewThreadData.getVariables().getThread().getTid());
                    intent.putExtra("title", viewThreadData.getVariables().getThread().getSubject());
                    // Request code 0 is what onActivityResult checks, so a posted reply triggers a
                    // reload.
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // After a successful reply, page 1 is reloaded so the new post appears in the list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            page = 1;
            getData(tid);
        }
    }
}
