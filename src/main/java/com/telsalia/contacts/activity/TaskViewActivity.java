/*
 * Shows one reward task's details in a list and drives the user's part in it: signing up,
 * answering each step with a screenshot or text, and submitting. onCreate takes the task from a
 * JSON extra or from a bare id extra, wires the list, toolbar and buttons, and then, unless in
 * demo mode, getTaskData loads the task from the server. A successful load refreshes the list, may
 * open the warning or confirm dialogs, sets the join button's label, fetches extra data and
 * records a history entry. The join button runs taskJoin or taskCollect depending on the task's
 * allow-submit flag, and both change the shared taskData and refresh the adapter. Extra data can
 * start a one-second Timer whose ticks reach the UI through MyHandler; at zero AdsCheckTask
 * reports the browse.
 */
package com.telsalia.contacts.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.browse.BrowseListActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.adapter.TaskViewAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.IMUtils;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskExtendData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The activity is itself the click listener for the "more" and "join" views, and onClick tells
 * them apart by view id.
 */
public class TaskViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Toolbar whose background alpha follows the list's scroll offset, and whose title also shows
     * the browse countdown.
     */
    private CommonToolbar alphaToolbar;
    /**
     * Both dialogs are built on first use and then reused; only their texts and positive-button
     * listeners are rewritten on each show.
     */
    private AlertDialog warningDialog, confirmDialog;
    /**
     * Inflated content views are kept so later calls can find and rewrite their title, text and
     * button views.
     */
    private View warningView, confirmView;
    /**
     * Join button, assigned only when onCreate resolved a task id; showJoinStatus sets its label,
     * but the click action depends on allowSubmit, not on that label.
     */
    private TextView join;
    /**
     * Menu titles in position order; onMenuItemClick maps position 0 to the join rule, 1 to the
     * credit rule and any other to the report rule, and reuses the same index for the page title,
     * so the two orders must match.
     */
    private List<String> menuTitles = Arrays.asList("接单规则","算力规则","举报规则");
    /**
     * Counts successful picture picks; it is sent to the picker as the "step" extra and
     * incremented in onActivityResult.
     */
    private int step = 0;
    /**
     * Step position remembered between choosePicDialog and onActivityResult, because the picker's
     * result intent does not carry it; only one pick can be pending at a time.
     */
    private int saveIndex;
    // 选择图片请求码
    private static final int REQUEST_CODE_READ = 0;

    private TaskViewAdapter taskViewAdapter;
    private RecyclerView taskRecycle;
    /**
     * Shared task model: replaced on every successful load and changed in place by join, submit
     * and the answer-saving methods.
     */
    private TaskRewardData taskData;

    /**
     * Id of the task being shown; getTaskData overwrites it, so after the "more" button loads
     * another task every later request uses the new id.
     */
    private String taskID = null;
    /**
     * "no" or "yes", sent as the error form field on the next getTaskData; set to "yes" only by a
     * failed parse so that exactly one retry carries it.
     */
    private String error = "no";

    /**
     * Countdown timer; replaced whenever extra data starts a countdown, and cancelled at zero or
     * in finish.
     */
    private Timer mTimer;
    /**
     * Created with the activity, and it holds the activity only through a weak reference.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static nested, so it keeps no implicit reference to the activity; timer messages for an
     * activity that has already been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TaskViewActivity> mActivity;

        private MyHandler(TaskViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final TaskViewActivity activity = mActivity.get();

            if (activity != null) {
                // what 0 is the only message type: arg1 holds the seconds left and obj the browse
                // JSON array that AdsCheckTask parses.
                if (msg.what == 0) {
                    activity.alphaToolbar.setTitle("任务详情：浏览 " + msg.arg1 +" S");
                    // At zero the timer is cancelled before the report is sent; started at 8, the
                    // ticks show 8, 7, ... 0, and the ninth tick, about 8 seconds in, triggers the
                    // check.
                    if (msg.arg1 == 0) {
                        activity.mTimer.cancel();
                        activity.AdsCheckTask(msg.obj.toString());
                    }
                }
            }
        }
    }

    /**
     * The list and the buttons are wired only when a task id can be found; without one the screen
     * shows a toast and stays inert.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);
        // 设置状态栏颜色
        Function.setStatusBarColor(this, "FULLSCREEN");

        // 初始化标题栏
        alphaToolbar = (CommonToolbar) findViewById(R.id.toolbar);
        // White text on a fully transparent background, so the toolbar starts invisible over the
        // list's header until the scroll listener fades it in.
        alphaToolbar.setStyle("white","#00ffffff");
        alphaToolbar.setTitle("任务详情");
        alphaToolbar.setMenu(menuTitles);

        alphaToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                onMenuItemClick(position);
            }
        });

        // A full "taskJson" extra lets the list render at once; otherwise only "tid" is known, and
        // the adapter starts empty until getTaskData fills it.
        String json = getIntent().getStringExtra("taskJson");
        if (json != null) {
            taskData = JSON.parseObject(json, TaskRewardData.class);
            // If the JSON parses to null, taskID stays null and the method falls through to the
            // missing-id toast below.
            if (taskData != null) {
                taskID = taskData.getTid();
                taskViewAdapter = new TaskViewAdapter(this, taskData);
            }
        } else {
            taskID = getIntent().getStringExtra("tid");
            taskViewAdapter = new TaskViewAdapter(this, null);
        }

        // 初始化任务详情列表
        if (taskID != null) {
            // The scroll listener, layout manager and click handlers are set up only here, so
            // views such as join exist only when an id was found.
            taskRecycle = (RecyclerView) findViewById(R.id.taskRecycle);

            taskRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Sum of the scroll deltas since creation, which approximates the list's current
                // vertical offset.
                private int totalDy = 0;
                private int toolBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalDy+=dy;
                    // Alpha stays 0 for the first toolbar height of scroll, is 255 beyond toolbar
                    // height plus 510, and between them is (totalDy - height) / 2, covering 0 to
                    // 255; with a 168 px bar and totalDy 368 the alpha is 100.
                    if (totalDy < toolBarHeight) {
                        alphaToolbar.getBackground().mutate().setAlpha(0);
                    } else if (totalDy > 510 + toolBarHeight) {
                        alphaToolbar.getBackground().mutate().setAlpha(255);
                    } else {
                        // mutate() gives this background its own drawable state, so changing its
                        // alpha does not also change other views sharing the same drawable.
                        alphaToolbar.getBackground().mutate().setAlpha((totalDy - toolBarHeight)/2);
                    }
                }
            });

            // A one-column grid lays the items out as a plain vertical list.
            taskRecycle.setLayoutManager(new GridLayoutManager(this, 1));
            taskRecycle.setAdapter(taskViewAdapter);

            findViewById(R.id.more).setOnClickListener(this);
            join = (TextView) findViewById(R.id.join);
            join.setOnClickListener(this);

            // A "demo" extra equal to "true" skips the network load and disables the join button,
            // so only the passed-in task is shown.
            if (!"true".equals(getIntent().getStringExtra("demo"))) getTaskData(taskID);
            else join.setEnabled(false);
        } else {
            Toast.makeText(TaskViewActivity.this, "任务ID传递丢失，请返回重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the task with the given id and, on success, runs the rest of the screen set-up; any
     * exception while handling the reply triggers one retry.
     */
    private void getTaskData(final String tid) {
        // Stored first so the follow-up requests and a retry use the id asked for here, which can
        // come from getAutoTask.
        taskID = tid;
        // The flag is copied and then reset, so only this request carries "yes", and the callback
        // can tell whether it is already the retry.
        final String sentError = error;
        error = "no";
        // The "lid" extra is forwarded when present; getAutoTask removes it before loading a
        // different task.
        String lid = this.getIntent().getStringExtra("lid");
        FormBody formBody;
        if (lid != null) {
            formBody = new FormBody.Builder()
                    .add("error", sentError)
                    .add("lid", lid)
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("error", sentError)
                    .build();
        }

        // The task id travels in the query string, while the error flag and lid go in the POST
        // form.
        Request request = new Request.Builder()
                .url("http://m.taskhub.example/plugin.php?id=yz_task:index&ac=view&mobile=2&tid=" + tid)
                .post(formBody)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String json) throws IOException {
                try {
                    // Replaces the whole model; step answers held in the previous object are not
                    // carried over into the new one.
                    taskData = JSON.parseObject(json, TaskRewardData.class);

                    // When this reply answers the retry, a toast asks the user not to submit
                    // traditional characters or special symbols.
                    if (sentError.equals("yes"))
                        Function.toast(TaskViewActivity.this, "请勿提交繁体字，特殊符号等！");

                    // A null tid in the reply means the task is offline: the button says so, the
                    // caller gets status "0" in the result, and the dialogs and follow-up requests
                    // are skipped.
                    if (taskData.getTid() == null) {
                        Toast.makeText(TaskViewActivity.this, "任务已下线！", Toast.LENGTH_SHORT).show();
                        join.setText("任务已下线");
                        Intent intent = new Intent(TaskViewActivity.this, MainActivity.class);
                        intent.putExtra("status", "0");
                        setResult(RESULT_OK, intent);
                    } else {
                        if (taskViewAdapter != null)
                            taskViewAdapter.updateRecycler(taskData);
                        // Status "8" or the promotion type opens the warning, with its extra tips
                        // line only for status "8"; in that path the repeat confirmation is shown
                        // after the warning is closed, otherwise it is shown directly when
                        // repeatClass is not "0".
                        if (taskData.getStatus().equals("8") || taskData.getType().equals("推广引流")) {
                            // 显示警告
                            if (taskData.getStatus().equals("8"))
                                showWarningDialog(true);
                            else
                                showWarningDialog(false);
                        } else {
                            if (!taskData.getRepeatClass().equals("0")) {
                                showConfirmDialog("repeat");
                            }
                        }

                        // All three need the new taskData: showJoinStatus reads lid, status and
                        // num, and the other two send separate requests built from it.
                        showJoinStatus();
                        getExtendData();
                        setHistoryLog();
                    }
                } catch (Exception e) {
                    // 解析失败时以 error=yes 重新请求一次
                    if (sentError.equals("no")) {
                        // A first failure, including a null field met above, re-requests the same
                        // id with error=yes; since the retry has sentError "yes", a second failure
                        // only logs and shows a load-failed toast.
                        error = "yes";
                        getTaskData(taskID);
                    } else {
                        Log.d("tag", "getTaskData: " + e.toString());
                        Toast.makeText(TaskViewActivity.this, "任务数据加载失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Runs on the Timer's own thread, so it only posts messages; MyHandler does the view updates.
     */
    public class AdsTimerTask extends TimerTask {
        private int countDown;
        private String json;

        /**
         * second is the starting count and json the browse array that is handed on to AdsCheckTask
         * at zero.
         */
        private AdsTimerTask(int second, String json) {
            this.countDown = second;
            this.json = json;
        }

        @Override
        public void run() {
            Log.d("tag", "run: countDown"+countDown);
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = countDown;
            message.obj = json;

            mHandler.sendMessage(message);

            // Decremented after sending, so the first tick carries the starting value itself.
            countDown--;
        }
    }

    /**
     * Requests the task's extra data: a browse-countdown array in msg and an optional comment list
     * in data.
     */
    private void getExtendData() {
        Map<String, String> map = new HashMap<>();
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        // aid comes from the task's browse field; uid is added only for a logged-in user.
        map.put("aid", taskData.getBrowse());
        map.put("tid", taskID);
        if (userProfile != null)
            map.put("uid", userProfile.getVariables().getMember_uid());
        ApiUtils.get("http://union.taskhub.example/plugin.php?id=yz_task:comment&ac=data&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) { }
            @Override
            public void onSuccess(String json) {
                TaskExtendData dataBean = JSON.parseObject(json, TaskExtendData.class);
                if (dataBean.getCode().equals("success")) {
                    // 处理浏览倒计时
                    List<String> browseTime = JSON.parseArray(dataBean.getMsg(), String.class);
                    // A countdown starts only when the array's first element is not "0"; the same
                    // array later gives AdsCheckTask its aid at index 0 and money at index 1.
                    if (browseTime != null && !browseTime.get(0).equals("0")) {
                        alphaToolbar.setTitle("任务详情：浏览 8 S");
                        // Any earlier timer is cancelled, so only one countdown drives the title
                        // at a time.
                        if (mTimer != null) mTimer.cancel();
                        mTimer = new Timer();
                        // The first tick runs at once and then one runs every 1000 ms, matching
                        // the preset "8 S" title.
                        mTimer.schedule(new AdsTimerTask(8, dataBean.getMsg()), 0, 1000);
                    }

                    // Comments replace the task's comment list only when the reply has at least
                    // one entry, and the list is then redrawn.
                    if (dataBean.getData() != null && dataBean.getData().size() > 0) {
                        taskData.setComment(dataBean.getData());
                        taskViewAdapter.updateRecycler(taskData);
                    }
                }
                else {
                    Log.d("tag", "getExtendData: " + dataBean.getMsg());
                }
            }
            @Override
            public void onFailure(int code) { }
        });
    }

    /**
     * Records that the user viewed this task; the reply is only logged and failures are ignored.
     */
    private void setHistoryLog() {
        Map<String, String> map = new HashMap<>();
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null)
            map.put("uid", userProfile.getVariables().getMember_uid());
        map.put("tid", taskID);
        map.put("fuid", taskData.getUid());
        map.put("viper", taskData.getViper());
        map.put("type", taskData.getType());
        map.put("className", taskData.getClassName());
        map.put("title", taskData.getTitle());
        map.put("reward", taskData.getReward());
        map.put("ac", "add");
        ApiUtils.get("http://union.taskhub.example/plugin.php?id=yz_task:history&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) { }
            @Override
            public void onSuccess(String json) {
                Log.d("tips", "setHistoryLog: json=" + json);
            }
            @Override
            public void onFailure(int code) { }
        });
    }

    /**
     * Signs the user up for the task; the reply's messageval decides the next step.
     */
    private void taskJoin() {
        if (taskData != null) {
            Request request = new Request.Builder()
                    .url("http://m.taskhub.example/plugin.php?id=yz_task:index&ac=join&mobile=2&tid=" + taskData.getTid())
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(TaskViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    // Everything below is skipped if the reply does not parse to a bean.
                    MessageBean messageBean = JSON.parseObject(json, MessageBean.class);
                    if (messageBean != null) {
                        switch (messageBean.getMessageval()) {
                            // 用户没有登录
                            case "login":
                                Function.login(TaskViewActivity.this);
                                break;
                            // 算力低，不能参与此任务
                            case "power":
                                Toast.makeText(TaskViewActivity.this, "算力低，不能参与此任务！", Toast.LENGTH_SHORT).show();
                                // 跳转到任务列表
                                Intent intent = new Intent(TaskViewActivity.this, TaskListActivity.class);
                                intent.putExtra("power", messageBean.getMessagestr());
                                setResult(RESULT_OK, intent);
                                TaskViewActivity.this.finish();
                                break;
                            // 有失败中的任务
                            case "failed":
                                // A failed task is still pending, so the dialog offers the
                                // task-management page.
                                showConfirmDialog("failed");
                                break;
                            // 报名成功
                            case "success":
                                Toast.makeText(TaskViewActivity.this, "报名成功！", Toast.LENGTH_SHORT).show();
                                // A non-empty messagestr is the new registration id and the model
                                // is updated locally; an empty one reloads the whole task instead.
                                if (messageBean.getMessagestr() != null && !messageBean.getMessagestr().isEmpty()) {
                                    if (taskViewAdapter != null) {
                                        taskData.setLid(messageBean.getMessagestr());
                                        taskData.setAllowSubmit(true);
                                        taskData.setStatus("5");
                                        // Local state now matches a registration: submitting is
                                        // allowed, status "5" makes the button read "submit within
                                        // N hours", and one place is taken, for example num "3"
                                        // becomes "2".
                                        taskData.setNum(String.valueOf(Integer.valueOf(taskData.getNum())-1));
                                        taskViewAdapter.updateRecycler(taskData);
                                        showJoinStatus();
                                    }
                                } else {
                                    getTaskData(taskID);
                                }
                                break;
                            // 其它情况
                            default:
                                Toast toast = Toast.makeText(TaskViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // After the server's text is shown, a "limit" reply also opens the
                                // user's own task page with toPage "true".
                                if (messageBean.getMessageval().equals("limit")) {
                                    // 跳转到我的任务页面
                                    Intent mineIntent = new Intent(TaskViewActivity.this, TaskMineActivity.class);
                                    mineIntent.putExtra("toPage", "true");
                                    startActivity(mineIntent);
                                }
                                break;
                        }
                    }
                }
            });
        } else {
            Toast.makeText(TaskViewActivity.this, "任务ID获取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Submits the answers for every collect step; a user with no profile is sent to loginVerify
     * instead.
     */
    private void taskCollect() {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null) {
            if (taskData != null) {
                // Status "4" means the answers were already submitted and await review, so nothing
                // is sent.
                if (taskData.getStatus().equals("4")) {
                    Toast.makeText(TaskViewActivity.this, "已经提交，请耐心等待审核！", Toast.LENGTH_SHORT).show();
                } else {
                    if (taskData.getStep() != null && !taskData.getStep().isEmpty()) {
                        // addStep counts only collect steps, so the form indices stay dense: for
                        // steps [intro, collectPic, collectInfo] the form gets collectPic0 with
                        // step0 "1", collectInfo1 with step1 "2", and stepCount "2".
                        int addStep = 0;
                        FormBody.Builder builder = new FormBody.Builder();
                        for (int i = 0; i < taskData.getStep().size(); i++) {
                            String stepType = taskData.getStep().get(i).getStepType();
                            if (stepType.equals("collectPic")) {
                                if (taskData.getStep().get(i).getCollectPic() != null && !taskData.getStep().get(i).getCollectPic().isEmpty()) {
                                    builder.add("collectPic"+addStep, taskData.getStep().get(i).getCollectPic());
                                    builder.add("step"+addStep, String.valueOf(i));
                                    builder.add("stepType"+addStep, "collectPic");
                                    builder.add("title"+addStep, taskData.getStep().get(i).getTitle());
                                } else {
                                    // A missing answer stops the whole submit before any request,
                                    // naming the step with a 1-based number.
                                    Toast.makeText(TaskViewActivity.this, "第" + (i+1) + "步需要提交截图", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (stepType.equals("collectInfo")){
                                if (taskData.getStep().get(i).getCollectInfo() != null && !taskData.getStep().get(i).getCollectInfo().isEmpty()) {
                                    builder.add("collectInfo"+addStep, taskData.getStep().get(i).getCollectInfo());
                                    builder.add("step"+addStep, String.valueOf(i));
                                    builder.add("stepType"+addStep, "collectInfo");
                                    builder.add("title"+addStep, taskData.getStep().get(i).getTitle());
                                } else {
                                    Toast.makeText(TaskViewActivity.this, "第" + (i+1) + "步需要提交信息", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                // Other step types are skipped without advancing addStep.
                                continue;
                            }
                            addStep++;
                        }
                        builder.add("stepCount", String.valueOf(addStep));
                        // lid is the registration id returned by taskJoin or loaded with the task.
                        builder.add("lid", taskData.getLid());
                        builder.add("subCollect", "true");
                        // The form hash comes from the logged-in profile, which was checked above.
                        builder.add("formhash", userProfile.getVariables().getFormhash());

                        FormBody body = builder.build();
                        Request request = new Request.Builder()
                                .url("http://www.taskhub.example/plugin.php?id=yz_task:index&ac=collect&mobile=2&tid=" + taskData.getTid())
                                .post(body)
                                .build();
                        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                            @Override
                            public void onError(Call call, IOException e) {
                                Toast.makeText(TaskViewActivity.this, "网络请求失败！"+e.toString(), Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onSuccess(Call call, String json) throws IOException {
                                MessageBean messageBean = JSON.parseObject(json, MessageBean.class);
                                Log.d("tag", "onSuccess: taskView:" + json);
                                if (messageBean != null) {
                                    if (messageBean.getMessageval().equals("login")) {
                                        Function.login(TaskViewActivity.this);
                                    } else {
                                        switch (messageBean.getMessageval()) {
                                            case "profile":
                                                showConfirmDialog("profile");
                                                break;
                                            case "failed":
                                                showConfirmDialog("collectFailed");
                                                break;
                                            default:
                                                Toast toast = Toast.makeText(TaskViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                // On success the publisher is messaged, the task is
                                                // marked submitted ("4"), the button is refreshed
                                                // and RESULT_OK is set without data.
                                                if (messageBean.getMessageval().equals("success")) {
                                                    IMAllowChat("我提交了你的任务，请尽快审核！（项目："+taskData.getClassName()+"）");
                                                    if (taskViewAdapter != null) {
                                                        taskData.setStatus("4");
                                                        taskViewAdapter.updateRecycler(taskData);
                                                    }
                                                    showJoinStatus();
                                                    setResult(RESULT_OK);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                        });

                        // Shown right after the request is enqueued, before any reply arrives.
                        Toast.makeText(TaskViewActivity.this, "任务提交中...", Toast.LENGTH_SHORT).show();
                    } else {
                        // A task with no steps sends nothing.
                        Toast.makeText(TaskViewActivity.this, "提交信息为空！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Function.loginVerify(TaskViewActivity.this);
        }
    }

    /**
     * Only when the IM client reports LOGINED, it asks the server to allow a chat with the task's
     * publisher and, on success, sends msgStr to them tagged "submit"; network errors are ignored.
     */
    private void IMAllowChat(final String msgStr) {
        StatusCode status = NIMClient.getStatus();
        if(status == StatusCode.LOGINED){
            FormBody builder = new FormBody.Builder()
                    .add("mode", "token")
                    .add("toUid", taskData.getUid())
                    .build();
            Request request = new Request.Builder()
                    .url("http://m.taskhub.example/plugin.php?id=yz_base:apiim&ac=allow&mobile=2")
                    .post(builder)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                }
                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    MessageBean messageBean = JSON.parseObject(json, MessageBean.class);
                    if (messageBean != null) {
                        if (messageBean.getMessageval().equals("login")) {
                            Function.login(TaskViewActivity.this);
                        } else if (messageBean.getMessageval().equals("success")){
                            // The message goes to the task's publisher uid, the same id sent as
                            // toUid above.
                            IMUtils.sendText(taskData.getUid(), msgStr,"submit");
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets only the join button's label, from the registration id and status; lid "0" means the
     * user has not signed up.
     */
    private void showJoinStatus() {
        if (taskData.getLid().equals("0")) {
            switch (taskData.getStatus()) {
                case "1":
                    join.setText("悬赏未上线！");
                    break;
                case "2":
                    join.setText("悬赏未上线！");
                    break;
                case "0":
                    join.setText("悬赏已结束！");
                    Intent intent = new Intent(TaskViewActivity.this, MainActivity.class);
                    // An ended task also hands its status back to the caller as the activity
                    // result.
                    intent.putExtra("status", taskData.getStatus());
                    setResult(RESULT_OK, intent);
                    break;
                case "3":
                    join.setText("悬赏暂停中！");
                    break;
                default:
                    if (taskData.getNum().equals("0")) {
                        join.setText("悬赏名额已满！");
                    } else {
                        join.setText("点击报名");
                    }
                    break;
            }
        } else {
            // With a registration the status codes mean the user's progress: 4 submitted, 2 timed
            // out, 3 review resubmission within 24 hours, 5 submit within submitLimit hours, 1
            // done.
            switch (taskData.getStatus()) {
                case "4":
                    join.setText("已经提交，等待审核！");
                    break;
                case "2":
                    join.setText("超时失效，重新报名！");
                    break;
                case "3":
                    join.setText("提交复审 [ 限24小时内完成 ]");
                    break;
                case "5":
                    join.setText("点击提交 [ 限"+taskData.getSubmitLimit()+"小时内完成 ]");
                    break;
                case "1":
                    // isRepeat "0" means a finished task cannot be taken again; otherwise the
                    // label offers to sign up once more.
                    if (taskData.getIsRepeat().equals("0")) {
                        join.setText("成功完成，赏金已发放！");
                    } else {
                        join.setText("成功完成[再次报名]");
                    }
                    break;
                default:
                    join.setText("任务失败，重新报名！");
                    break;
            }
        }
    }

    /**
     * Shows the shared confirm dialog filled in for one of four cases: profile, failed,
     * collectFailed or repeat.
     */
    private void showConfirmDialog(String str) {
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView btnClose = (TextView) confirmView.findViewById(R.id.negative);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            // Not cancelable, so the dialog closes only through one of its two buttons.
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        // Looked up on every call, because each case rewrites the title, text and positive
        // listener on the same reused view.
        TextView title = (TextView) confirmView.findViewById(R.id.title);
        TextView text = (TextView) confirmView.findViewById(R.id.text);
        TextView btnSubmit = (TextView) confirmView.findViewById(R.id.positive);

        switch (str) {
            case "profile":
                title.setText("确认操作");
                text.setText(Html.fromHtml("<font color='#333333'>请先绑定手机号码！</font>"));
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 跳转到用户信息页面
                        Intent intent = new Intent(TaskViewActivity.this, UserProfileActivity.class);
                        startActivity(intent);
                        confirmDialog.dismiss();
                    }
                });
                break;
            case "failed":
                title.setText("确认操作");
                text.setText(Html.fromHtml("<font color='#ff5941'>您有任务失败中，处理后才能报名任务！</font>"));
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 跳转到任务管理页面
                        Intent intent = new Intent(TaskViewActivity.this, TaskMineActivity.class);
                        startActivity(intent);
                        confirmDialog.dismiss();
                    }
                });
                break;
            case "collectFailed":
                title.setText("确认操作");
                text.setText(Html.fromHtml("<font color='#ff5941'>该任务已被举报，请提交证据辩诉！</font>"));
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TaskViewActivity.this, TaskReportActivity.class);
                        startActivity(intent);
                        confirmDialog.dismiss();
                    }
                });
                break;
            // The repeat case's positive button only dismisses, just like the negative one.
            case "repeat":
                title.setText("同类任务");
                text.setText(Html.fromHtml("<font color='#ff5941'>已报名过此类任务,确认还能参与?<br><br>若是恶意重复提交将被封号处理!<br><br>- 请谨慎参与 -</font>"));
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                });
                break;
        }

        confirmDialog.show();
    }

    /**
     * Shows the warning dialog; status true also shows its extra tips line.
     */
    private void showWarningDialog(final boolean status) {
        if (warningDialog == null) {
            warningView = View.inflate(this, R.layout.dialog_warning, null);
            TextView btnClose = (TextView) warningView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    warningDialog.dismiss();

                    // Closing the warning continues into the repeat confirmation, so the warning
                    // path still reaches that check.
                    if (taskData != null && !taskData.getRepeatClass().equals("0"))
                        showConfirmDialog("repeat");
                }
            });

            // Unlike the confirm dialog this one stays cancelable, and closing it by back or an
            // outside touch does not run the close button's code.
            warningDialog = new AlertDialog.Builder(this)
                    .setView(warningView)
                    .create();
        }
        TextView warningTips = (TextView) warningView.findViewById(R.id.warningTips);
        // GONE rather than INVISIBLE, so the hidden tips line takes no space in the dialog.
        if (status)
            warningTips.setVisibility(View.VISIBLE);
        else
            warningTips.setVisibility(View.GONE);

        warningDialog.show();
    }

    // -----------------------------------------------------------------------

    private void onMenuItemClick(int position) {
        // Rule links come from the app's shared data; while that is still null, only a loading
        // toast is shown.
        CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        if (commonData != null) {
            String ruleStr;
            switch (position) {
                case 0:
                    ruleStr = commonData.getRuleUrl().getRuleJoin();
                    break;
                case 1:
                    ruleStr = commonData.getRuleUrl().getRuleCredit();
                    break;
                default:
                    ruleStr = commonData.getRuleUrl().getRuleReport();
                    break;
            }

            // 打开规则页面
            Intent intent = new Intent(TaskViewActivity.this, WebBrowserActivity.class);
            intent.putExtra("type", "default");
            // The page title uses the same index as the switch, so menuTitles order must follow
            // it.
            intent.putExtra("title", menuTitles.get(position));
            intent.putExtra("url", "http://www.taskhub.example/" + ruleStr);
            startActivity(intent);
        } else {
            Toast.makeText(TaskViewActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public, so other classes can start a picture pick for a step; the chosen image returns
     * through onActivityResult.
     */
    public void choosePicDialog(int position) {
        saveIndex = position;
        Intent intent = new Intent(TaskViewActivity.this, SelectImageActivity.class);
        intent.putExtra("mode", "logs");
        // The picker opens in "logs" mode and gets the running pick counter.
        intent.putExtra("step", step);
        startActivityForResult(intent, REQUEST_CODE_READ);
    }

    /**
     * Stores the local image Uri for display and the uploaded path that taskCollect sends, then
     * refreshes only that step's item.
     */
    private void savePicUri(Uri uri, String oss) {
        if (taskData != null && taskData.getStep() != null) {
            taskData.getStep().get(saveIndex).setCollectImageUri(uri);
            taskData.getStep().get(saveIndex).setCollectPic(oss);
            taskViewAdapter.updateRecyclerItem(saveIndex, taskData.getStep());
        }
    }

    /**
     * Public, so other classes can store a step's text answer; the list is not refreshed, and
     * taskCollect reads the value at submit time.
     */
    public void saveEditText(int position, String text) {
        if (taskData != null && taskData.getStep() != null) {
            taskData.getStep().get(position).setCollectInfo(text);
        }
    }

    /**
     * Asks the server for the next task and loads it; on success messagestr is the new task id.
     */
    private void getAutoTask() {
        FormBody body = new FormBody.Builder()
                .add("m", "autoTask")
                .build();
        Request request = new Request.Builder()
                .url("http://m.taskhub.example/plugin.php?id=yz_task:index&ac=search&mobile=2")
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskViewActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String json) throws IOException {
                MessageBean messageBean = JSON.parseObject(json, MessageBean.class);
                if (messageBean != null) {
                    if (messageBean.getMessageval().equals("success")) {
                        // A different task drops the "lid" extra, so getTaskData does not send the
                        // previous task's registration id.
                        if (!taskID.equals(messageBean.getMessagestr())) getIntent().removeExtra("lid");
                        getTaskData(messageBean.getMessagestr());
                    } else {
                        Toast toast = Toast.makeText(TaskViewActivity.this, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * json is the browse array from getExtendData: index 0 is the aid and index 1 the money
     * amount.
     */
    private void AdsCheckTask(String json) {
        String aid;
        String money;
        List<String> browseTime = JSON.parseArray(json, String.class);

        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null) {
            aid = browseTime.get(0);
            money = browseTime.get(1);
            // The token is the MD5 of the member uid, a fixed salt string and the aid, joined in
            // that order.
            String token = Function.getMd5(userProfile.getVariables().getMember_uid()+"TOKEN_SALT_PLACEHOLDER"+aid);
            Map<String, String> param = new HashMap<>();
            param.put("tid", taskID);
            param.put("aid", aid);
            param.put("money", money);
            param.put("token", token);
            ApiUtils.post("https://m.taskhub.example/plugin.php?id=yz_api:browse&ac=check&mobile=2", param, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) { }
                @Override
                public void onFailure(int code) {
                    ApiError.showError(TaskViewActivity.this, code);
                }
                @Override
                public void onSuccess(String json) {
                    MsgBean message = JSON.parseObject(json, MsgBean.class);
                    // On success the toast and the toolbar title show the server's message, and
                    // the caller gets result "success".
                    if (message.getCode().equals("success")) {
                        Toast.makeText(TaskViewActivity.this, message.getMsg(), Toast.LENGTH_SHORT).show();
                        alphaToolbar.setTitle(message.getMsg());
                        Intent intent = new Intent(TaskViewActivity.this, BrowseListActivity.class);
                        intent.putExtra("result", "success");
                        setResult(RESULT_OK, intent);
                    } else {
                        ApiError.showMsg(TaskViewActivity.this, message.getCode(), message.getMsg());
                    }
                }
            });
        } else {
            Log.d("tag", "AdsCheckTask: not login!");
        }
    }

    // -----------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 101, the storage permission, is handled; any other code is ignored.
        switch (requestCode) {
            case 101:
                // Before Android M there are no runtime permissions, so that case counts as
                // granted; otherwise both branches show the same toast.
                if ((permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // 已授权或无需运行时权限
                } else {
                    // 缺少存储的权限
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // "more" scrolls back to the top and loads the next task; "join" submits or signs up.
        switch (view.getId()) {
            case R.id.more:
                taskRecycle.smoothScrollToPosition(0);
                getAutoTask();
                break;
            case R.id.join:
                // A task whose allowSubmit is null, like one not loaded yet, makes the click do
                // nothing.
                if (taskData != null && taskData.getAllowSubmit() != null) {
                    if (taskData.getAllowSubmit()) {
                        taskCollect();
                    } else {
                        taskJoin();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful picker result with data is used; cancelled picks leave all state
        // unchanged.
        if (requestCode == REQUEST_CODE_READ && resultCode == RESULT_OK && data != null) {
            // The counter advances even when the result then turns out to have no uploaded path.
            step++;
            String imageUrl = data.getStringExtra("imageUrl");
            String imageOss = data.getStringExtra("imageOss");

            if (imageOss != null && !imageOss.isEmpty())
                savePicUri(Uri.parse(imageUrl), imageOss);
            else
                Toast.makeText(TaskViewActivity.this, "图片选取失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();

        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
