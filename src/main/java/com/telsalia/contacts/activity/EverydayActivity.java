/*
 * Shows a list of daily tasks fetched from the server, in the state held in `item` ("doing", "new"
 * or "done"). getTask posts that state. If the reply has no tasks, it moves from "doing" to "new"
 * to "done" and fetches again, then initView draws the rows. Each row's button calls applyTask or
 * drawTask. Their server message can send the user to login, change `item` and fetch again, so the
 * list always follows the current state. Pull-to-refresh resets the state to "doing". The toolbar
 * links go back or open the share and miner screens.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.miner.MinerActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.TaskSystemData;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class EverydayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Row container; initView empties and refills it on every fetch that ends in a render.
     */
    private LinearLayout taskListBox;

    /**
     * Task list from the latest getTask reply; row click handlers index into it by position.
     */
    private List<TaskSystemData.VariablesBean.TasklistBean> taskListData;

    private RadioButton taskDoing, taskDone;
    private RadioGroup tabTaskGroup;

    /**
     * Holds the last parsed reply from any of the three requests.
     */
    private TaskSystemData taskSystemData;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Current task state. It is sent as the "item" form field, picks each row's style and button
     * action, and drives the empty-list fallback order in getTask.
     */
    private String item = "doing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday);
        Function.setStatusBarColor(this, "FULLSCREEN");
        LinearLayout toolBar = (LinearLayout) findViewById(R.id.mToolBar);
        // Alpha 0x22 over black gives a faint translucent toolbar over the fullscreen status bar.
        toolBar.setBackgroundColor(Color.parseColor("#22000000"));
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("每日任务");
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        TextView share = (TextView) findViewById(R.id.share);
        TextView miner = (TextView) findViewById(R.id.miner);

        share.setOnClickListener(this);
        miner.setOnClickListener(this);

        taskListBox = (LinearLayout) findViewById(R.id.taskListBox);

        //下拉刷新
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts again from the "doing" state, so the fallback chain in
                // getTask can run anew.
                item = "doing";
                getTask();
            }
        });
        // Start and end offsets of the refresh spinner, in pixels from the top.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        getTask();
    }

    /**
     * Posts the current state and renders the returned task list, trying other states when it is
     * empty.
     */
    private void getTask() {
        FormBody body = new FormBody.Builder()
                .add("item", item)
                .build();
        Request request = new Request.Builder()
                .url("https://m.app.example/api/mobile/index.php?version=5&module=task")
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(EverydayActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                taskSystemData = JSON.parseObject(response, TaskSystemData.class);
                if (taskSystemData != null) {
                    taskListData = taskSystemData.getVariables().getTasklist();
                    // A non-empty list is drawn at once, whatever state produced it.
                    if (taskListData != null && taskListData.size() > 0) {
                        initView();
                    } else {
                        // Fallback chain when the list is empty. "doing" becomes "new" and is
                        // fetched again. Any state other than "done" becomes "done" and is fetched
                        // again. "done" draws the empty view. Worked case: starting at "doing"
                        // with nothing in any state, this makes three requests, then initView adds
                        // the empty layout.
                        if (item.equals("doing")) {
                            item = "new";
                            getTask();
                        } else if (!item.equals("done")) {
                            item = "done";
                            getTask();
                        } else {
                            initView();
                        }
                    }
                }
                // Runs after every parsed or unparsed reply, so the spinner stops even when a
                // follow-up fetch is still pending.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Rebuilds the list from taskListData, styled for the current `item` state.
     */
    private void initView() {
        taskListBox.removeAllViews();
        if (taskListData != null && taskListData.size() > 0) {
            int length = taskListData.size();
            // At most the first 20 tasks are shown; the rest of the list is ignored.
            if (length > 20) {
                length = 20;
            }
            for (int index = 0; index < length; index++) {
                // This local view shadows the `item` field, so the state is read below through
                // `this.item`.
                View item = View.inflate(this, R.layout.item_everyday_list, null);
                TextView taskName = (TextView) item.findViewById(R.id.taskName);
                TextView taskBonus = (TextView) item.findViewById(R.id.taskBonus);
                TextView btnTask = (TextView) item.findViewById(R.id.btnTask);
                LinearLayout progressBox = (LinearLayout) item.findViewById(R.id.progressBox);
                ProgressBar progressBar = (ProgressBar) item.findViewById(R.id.progressBar);
                TextView progressTips = (TextView) item.findViewById(R.id.progressTips);

                //任务状态
                if (this.item.equals("doing")) {
                    progressBox.setVisibility(View.VISIBLE);
                    progressBar.setProgress(Integer.valueOf(taskListData.get(index).getCsc()));
                    progressTips.setText(taskListData.get(index).getCsc() + " %");
                } else {
                    progressBox.setVisibility(View.GONE);
                }

                taskName.setText(taskListData.get(index).getName());
                // The bonus amount is wrapped in an HTML font tag so that only the number is
                // coloured; Html.fromHtml turns it into styled text.
                taskBonus.setText(Html.fromHtml("返现 <font color='#ff5941'>+" + taskListData.get(index).getBonus() + "</font>元"));

                // The button look and label follow the state. Any value besides "new", "doing" and
                // "done" gets the finished style with a failure label.
                switch (this.item) {
                    case "new":
                        btnTask.setBackgroundResource(R.drawable.button_everyday_task);
                        btnTask.setTextColor(Color.parseColor("#f9c713"));
                        btnTask.setText("领取任务");
                        break;
                    case "doing":
                        btnTask.setBackgroundResource(R.drawable.button_everyday_task_wait);
                        btnTask.setTextColor(Color.parseColor("#ff0000"));
                        btnTask.setText("领取奖励");
                        break;
                    case "done":
                        btnTask.setBackgroundResource(R.drawable.button_everyday_task_end);
                        btnTask.setTextColor(Color.parseColor("#ffffff"));
                        btnTask.setText("已经领取");
                        break;
                    default:
                        btnTask.setBackgroundResource(R.drawable.button_everyday_task_end);
                        btnTask.setTextColor(Color.parseColor("#ffffff"));
                        btnTask.setText("任务失败");
                        break;
                }

                // A final copy of the loop index, so each listener refers to its own row.
                final int position = index;
                btnTask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The state is read when the button is clicked, not when the row was
                        // built. "new" rows apply for the task, "doing" rows claim the reward, and
                        // other states do nothing.
                        if (EverydayActivity.this.item.equals("new")) {
                            applyTask(taskListData.get(position).getTaskid());
                        } else if (EverydayActivity.this.item.equals("doing")) {
                            drawTask(taskListData.get(position).getTaskid());
                        }
                    }
                });

                taskListBox.addView(item);
            }
        } else {
            // Shown when the list is null or empty, which getTask reaches only after the "done"
            // fetch.
            View empty = View.inflate(this, R.layout.common_empty, null);
            taskListBox.addView(empty);
        }
    }

    /**
     * Asks the server to apply for a task and reacts to the returned message code.
     */
    private void applyTask(String taskId) {
        FormBody body = new FormBody.Builder()
                .add("do", "apply")
                .add("id", taskId)
                .build();
        Request request = new Request.Builder()
                .url("https://m.app.example/api/mobile/index.php?version=5&module=task")
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(EverydayActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                taskSystemData = JSON.parseObject(response, TaskSystemData.class);
                MessageBean messageBean = taskSystemData != null ? taskSystemData.getMessage() : null;
                if (messageBean != null) {
                    // "to_login" opens the login flow. "task_applied" switches to "doing" and
                    // fetches again, so the newly applied task appears with its progress.
                    if (messageBean.getMessageval().equals("to_login")) {
                        Function.login(EverydayActivity.this);
                    } else if (messageBean.getMessageval().equals("task_applied")) {
                        item = "doing";
                        getTask();
                    }
                    // The server's message text is shown for every message, including the login
                    // case.
                    Toast.makeText(EverydayActivity.this, messageBean.getMessagestr(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks the server to pay out a task's reward and refreshes according to the reply code.
     */
    private void drawTask(String taskId) {
        FormBody body = new FormBody.Builder()
                .add("do", "draw")
                .add("id", taskId)
                .build();
        Request request = new Request.Builder()
                .url("https://m.app.example/api/mobile/index.php?version=5&module=task")
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(EverydayActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                taskSystemData = JSON.parseObject(response, TaskSystemData.class);
                if (taskSystemData != null) {
                    MessageBean messageBean = taskSystemData.getMessage();
                    if (messageBean != null) {
                        switch (messageBean.getMessageval()) {
                            case "to_login":
                                Function.login(EverydayActivity.this);
                                break;
                            // Task not finished yet: fetch again in the same state to update
                            // progress.
                            case "task_doing":
                            case "task_waiting":
                                getTask();  //重新刷新
                                break;
                            // Finished and paid: switch to the "done" list. Message codes not
                            // listed here only produce the toast below.
                            case "task_completed":
                                item = "done";
                                getTask();
                                break;
                        }
                        Toast.makeText(EverydayActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the toolbar views registered in onCreate by their id.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.share:
                startActivity(new Intent(this, ShareActivity.class));
                break;
            case R.id.miner:
                startActivity(new Intent(this, MinerActivity.class));
                break;
        }
    }
}
