/*
 * Lets the user search reward tasks or pick a task project, in one of three modes read from the
 * "mode" intent extra, and shows the server's JSON results in a single list. Every search posts
 * the form fields "m" and "text" (plus "taskType" for project lookups) through ApiUtils. The reply
 * is parsed into TaskRewardData; the list adapter is built on the first non-null reply and
 * refreshed afterwards. A tapped row is either returned to the caller as JSON ("taskClass") or
 * opened in TaskViewActivity, whose result may carry a "power" value that triggers a confirm
 * dialog leading to simple tasks. Task-search mode also offers a search-type popup that changes
 * what is sent as "m", a native ad slot and two earning shortcuts, the game one gated on login and
 * new-user state.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.miner.MinerActivity;
import com.telsalia.contacts.activity.tasklist.TaskListActivity;
import com.telsalia.contacts.activity.tasklist.TaskListAdapter;
import com.telsalia.contacts.adapter.TaskClassAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MiitHelper;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for every view wired here, dispatching on view id in onClick, and as
 * the callback listener of the native ad.
 */
public class TaskSearchActivity extends AppCompatActivity implements View.OnClickListener, NativeADListener {
    /**
     * Set once from the intent in onCreate; when it is null, neither the search button nor the
     * list click handler is registered.
     */
    private String mode;
    /**
     * Read from the intent only in "taskClass" mode; sent with project searches and stamped onto
     * the item returned by the add-project button.
     */
    private String taskType;
    /**
     * Value sent as "m" by searchTaskAction. It starts as byTaskId to match the task-ID label set
     * in "taskSearch" mode, and each popup choice or "autoSearch" mode overwrites it. For example,
     * choosing merchant ID and searching for 123 sends m=byUid, text=123.
     */
    private String typeStr = "byTaskId";

    private TextView searchType;
    private EditText searchText;
    private ListView taskList;
    private TextView postRule;
    private ScrollView postRuleScroll;
    /**
     * Created lazily on the first tap of the search-type box and reused after that.
     */
    private PopupWindow searchTypeWindow;
    private FrameLayout nativeContainer;
    /**
     * Created only in "taskSearch" mode, which is why onDestroy checks it for null.
     */
    private NativeAD nad;

    /**
     * Each adapter stays null until its own search first gets a parsable reply; null also tells
     * the success handler to create the empty view.
     */
    private TaskListAdapter taskListAdapter;
    private TaskClassAdapter taskClassAdapter;

    /**
     * Latest parsed search reply, shared by the list click handler and the add-project button;
     * replaced on every non-null reply.
     */
    private List<TaskRewardData> taskData;

    /**
     * Shown in "taskSearch" mode and hidden once the first task result list is attached.
     */
    private ScrollView earnMoreBox;

    /**
     * Built once by showConfirmDialog; dialogText is its message view, rewritten on each show.
     */
    private AlertDialog confirmDialog;
    private TextView dialogText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);

        Function.setStatusBarColor(this, "#fd9527");

        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        earnMoreBox = findViewById(R.id.earnMoreBox);
        searchType = findViewById(R.id.searchType);
        searchText = findViewById(R.id.searchText);
        taskList = findViewById(R.id.taskList);
        postRule = findViewById(R.id.postRule);
        postRuleScroll = findViewById(R.id.postRuleScroll);
        nativeContainer = findViewById(R.id.nativeContainer);

        // A value other than the three handled cases still wires the search button and list click,
        // but sets up no mode-specific labels or views.
        mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            // Optional prefill; the cursor is placed after it so typing appends.
            String className = getIntent().getStringExtra("className");
            if (className != null) {
                searchText.setText(className);
                searchText.setSelection(className.length());
            }

            // The listener reads mode at tap time; mode is non-null here because the listener is
            // only installed inside this branch.
            taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mode.equals("taskClass")) {
                        // The tapped position indexes the most recently parsed taskData.
                        String classBaseDataStr = JSON.toJSONString(taskData.get(position));
                        Intent intent = new Intent(TaskSearchActivity.this, PostTaskBaseActivity.class);
                        intent.putExtra("classBaseDataJson", classBaseDataStr);
                        // The calling activity receives this Intent, carrying the project JSON, in
                        // its onActivityResult.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        String classBaseDataStr = JSON.toJSONString(taskData.get(position));
                        Intent intent = new Intent(TaskSearchActivity.this, TaskViewActivity.class);
                        intent.putExtra("taskJson", classBaseDataStr);
                        // Request code 0 is what onActivityResult checks before reading back a
                        // "power" value.
                        startActivityForResult(intent, 0);
                    }
                }
            });

            ImageView searchArrow = findViewById(R.id.searchArrow);
            // Each case sets the label, hint and keyboard type for its default search field; any
            // other string matches no case.
            switch (mode) {
                // Defaults to task-ID search with a numeric keyboard, matching the initial typeStr
                // of byTaskId. The searchTypeBox listener that opens the type popup is registered
                // only in this mode.
                case "taskSearch":
                    searchArrow.setVisibility(View.VISIBLE);
                    earnMoreBox.setVisibility(View.VISIBLE);

                    searchType.setText("任务ID");
                    searchText.setHint("请输入...");
                    searchText.setInputType(InputType.TYPE_CLASS_NUMBER);

                    LinearLayout searchTypeBox = findViewById(R.id.searchTypeBox);
                    searchTypeBox.setOnClickListener(this);

                    ImageView earnMiner = findViewById(R.id.earnMiner);
                    ImageView earnGame = findViewById(R.id.earnGame);

                    earnMiner.setOnClickListener(this);
                    earnGame.setOnClickListener(this);

                    // Loads one native ad into nativeContainer; its outcomes only reach the
                    // logging callbacks at the end of this class.
                    nad = new NativeAD(this, nativeContainer, 640, 0, 0, this);
                    nad.loadAD();
                    break;
                // Project picker for posting a task: no type popup, the rules text is shown until
                // the first project result arrives, and an add-project button is exposed.
                case "taskClass":
                    searchArrow.setVisibility(View.GONE);
                    taskType = getIntent().getStringExtra("taskType");
                    // Null-safe check, so a missing taskType falls back to the project-name label
                    // and hint.
                    if (taskType != null && taskType.equals("推广引流")) {
                        searchType.setText("平台名称");
                        searchText.setHint("QQ，微信，支付宝等");
                    } else {
                        searchType.setText("项目名称");
                        searchText.setHint("APP，网站，平台的名称");
                    }
                    searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The rules text is HTML rendered through Html.fromHtml and includes the app
                    // name taken from resources.
                    String postRuleStr = "</p>一，请严格遵守《" + getResources().getString(R.string.app_name) + "》悬赏任务发布规则。</p>" +
                            "<p>二，项目名称为你发布的APP，网站，平台的名称。</p>" +
                            "<p>二，正确设置发布的项目名称，有助于快速审核通过。</p>" +
                            "<p>三，如果没有搜索到你发布的项目，请直接新增项目。</p>" +
                            "<p>四，新增项目，需要严格审核，耗时较长请耐心等待。</p>" +
                            "<p>五，同一个项目，不同任务类型价格最低标准：</p>" +
                            "<p><font color='#666666'>1）注册下载：1.0元起</font></p>" +
                            "<p><font color='#666666'>2）认证绑卡：2.0元起</font></p>" +
                            "<p><font color='#666666'>3）电商相关：1.0元起</font></p>" +
                            "<p><font color='#666666'>3）担保任务：2.0元起</font></p>" +
                            "<p><font color='#666666'>3）转发分享：0.5元起</font></p>" +
                            "<p><font color='#666666'>4）粉丝关注：0.2元起</font></p>" +
                            "<p><font color='#666666'>5）投票采集：0.2元起</font></p>" +
                            "<p><font color='#666666'>6）推广引流：1.0元起</font></p>" +
                            "<p><font color='#666666'>7）其它类型：2.0元起</font></p>" +
                            "<p><font color='#666666'>" +
                            "提 示：<br>" +
                            "1）悬赏价格须大于等于同类任务价格的80%，否则审核不通过。<br><br>" +
                            "2）严禁发布低谷，涉黄，违法内容，否则封号处理。" +
                            "</font></p>";
                    postRuleScroll.setVisibility(View.VISIBLE);
                    postRule.setText(Html.fromHtml(postRuleStr));

                    TextView addClass = findViewById(R.id.addClass);
                    addClass.setVisibility(View.VISIBLE);
                    addClass.setOnClickListener(this);
                    break;
                // Searches by project name at once, using whatever text was prefilled from
                // className, which is empty if that extra was absent.
                case "autoSearch":
                    searchArrow.setVisibility(View.VISIBLE);
                    typeStr = "byClass";
                    searchType.setText("项目名");
                    searchText.setInputType(InputType.TYPE_CLASS_TEXT);

                    searchTaskAction(searchText.getText().toString());
                    break;
            }

            // Registered for every non-null mode.
            TextView searchBtn = findViewById(R.id.searchBtn);
            searchBtn.setOnClickListener(this);
        } else {
            // Nothing else is wired in this branch, so only the back button responds.
            Toast.makeText(TaskSearchActivity.this, "搜索模式不存在！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the four type options once, then toggles: a tap while the popup is showing
     * dismisses it, otherwise it drops down below v. Each option is handled in onClick, which
     * dismisses the popup and switches typeStr. The popup is created focusable, so it takes focus
     * while open.
     */
    private void showSelectWindow(View v) {
        if (searchTypeWindow == null) {
            View contentView = View.inflate(TaskSearchActivity.this, R.layout.dialog_task_search_type, null);
            LinearLayout searchByTaskId = contentView.findViewById(R.id.searchByTaskId);
            LinearLayout searchByUid = contentView.findViewById(R.id.searchByUid);
            LinearLayout searchByKeyword = contentView.findViewById(R.id.searchByKeyword);
            LinearLayout searchByClass = contentView.findViewById(R.id.searchByClass);

            searchByUid.setOnClickListener(this);
            searchByKeyword.setOnClickListener(this);
            searchByTaskId.setOnClickListener(this);
            searchByClass.setOnClickListener(this);

            searchTypeWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        if (searchTypeWindow.isShowing()) {
            searchTypeWindow.dismiss();
        } else {
            searchTypeWindow.showAsDropDown(v, 0, 0);
        }
    }

    /**
     * Project lookup for "taskClass" mode: it always sends m=byClassType together with taskType
     * and ignores typeStr.
     */
    private void searchClassAction(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("m", "byClassType");
        params.put("taskType", this.taskType);
        params.put("text", text);

        ApiUtils.post("https://m.taskhub.example/plugin.php?id=yz_task:index&ac=search&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                // When parsing gives null, the list and adapter are left as they were.
                taskData = JSON.parseArray(data, TaskRewardData.class);
                if (taskData != null) {
                    taskList.setVisibility(View.VISIBLE);
                    // The empty view is created and attached to the list's parent only together
                    // with the first adapter, so repeated searches don't add more empty views.
                    if (taskClassAdapter == null) {
                        View emptyView = View.inflate(TaskSearchActivity.this, R.layout.common_empty, null);
                        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ((ViewGroup) taskList.getParent()).addView(emptyView);
                        taskList.setEmptyView(emptyView);

                        taskClassAdapter = new TaskClassAdapter(TaskSearchActivity.this, taskData);
                        taskList.setAdapter(taskClassAdapter);
                        // The rules text is hidden when the first result arrives and stays hidden
                        // for later searches.
                        postRuleScroll.setVisibility(View.GONE);
                    } else {
                        // Later replies reuse the adapter instead of rebuilding it.
                        taskClassAdapter.updateAdapter(taskData);
                    }
                }
            }

            @Override
            public void onFailure(int flag) {
                // Failures are reported through ApiError using the flag that ApiUtils passes.
                ApiError.showError(TaskSearchActivity.this, flag);
            }
        });
    }

    /**
     * Task lookup used by "taskSearch" and "autoSearch"; typeStr picks the search kind, such as
     * byTaskId, byKeyword, byUid or byClass.
     */
    private void searchTaskAction(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("m", typeStr);
        params.put("text", text);

        ApiUtils.post("https://m.taskhub.example/plugin.php?id=yz_task:index&ac=search&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                taskData = JSON.parseArray(data, TaskRewardData.class);
                if (taskData != null) {
                    taskList.setVisibility(View.VISIBLE);
                    if (taskListAdapter == null) {
                        View emptyView = View.inflate(TaskSearchActivity.this, R.layout.common_empty, null);
                        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ((ViewGroup) taskList.getParent()).addView(emptyView);
                        taskList.setEmptyView(emptyView);

                        // The same "reward" value is passed here and on each later update.
                        taskListAdapter = new TaskListAdapter(TaskSearchActivity.this, taskData, "reward");
                        taskList.setAdapter(taskListAdapter);
                        // earnMoreBox disappears once results are shown and is not shown again by
                        // this class.
                        earnMoreBox.setVisibility(View.GONE);
                    } else {
                        taskListAdapter.updateAdapter(taskData, "reward");
                    }
                }
            }

            @Override
            public void onFailure(int flag) {
                ApiError.showError(TaskSearchActivity.this, flag);
            }
        });
    }

    /**
     * The dialog is built only on the first call; its message shows the power value passed on
     * each call.
     */
    private void showConfirmDialog(String power) {
        if (confirmDialog == null) {
            View dialogView = View.inflate(TaskSearchActivity.this, R.layout.common_dialog_confirm, null);
            TextView cancelBtn = dialogView.findViewById(R.id.negative);
            TextView confirmBtn = dialogView.findViewById(R.id.positive);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(TaskSearchActivity.this, TaskListActivity.class);
                    intent.putExtra("order", "simple");
                    startActivity(intent);
                }
            });

            dialogText = dialogView.findViewById(R.id.text);
            // Not cancelable, so only the two buttons close it.
            confirmDialog = new AlertDialog.Builder(TaskSearchActivity.this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }
        // The power value is inserted into the HTML message; the confirm button then opens
        // TaskListActivity with order=simple.
        String str = "<font color='#fc7946'>你好，请先从简单任务开始！<br><br>算力" + power + "以上可以做高价任务！<br><br>点击确认为你筛选简单任务？</font>";
        dialogText.setText(Html.fromHtml(str));
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack: {
                finish();
                break;
            }

            case R.id.earnMiner: {
                startActivity(new Intent(this, MinerActivity.class));
                break;
            }

            case R.id.earnGame: {
                // The game entry needs a profile whose member uid is not "0" and loaded common
                // data; otherwise loginVerify is called. A new-user flag of "1" sends the user to
                // UserPacketActivity instead.
                MyApplication myApplication = (MyApplication) getApplication();
                UserProfileData userProfile = myApplication.getUserProfile();
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                    if (commonData != null) {
                        if (commonData.getNewUserFlag().equals("1")) {
                            Toast hintToast = Toast.makeText(this, "完成新手任务，才能游戏赚钱！", Toast.LENGTH_SHORT);
                            hintToast.setGravity(Gravity.CENTER, 0, 0);
                            hintToast.show();
                            startActivity(new Intent(this, UserPacketActivity.class));
                        } else {
                            // 获取OAID
                            MiitHelper mMiitHelper = new MiitHelper();
                            // Device IDs arrive asynchronously; the game page opens only from this
                            // callback, using the member uid and the returned oaid.
                            mMiitHelper.getDeviceIds(this, new MiitHelper.AppIdsUpdater() {
                                @Override
                                public void OnIdsAvailed(boolean supported, String oaid) {
                                    Log.d("tag", "support: " + supported + " OnIdsAvailed: " + oaid);
                                    startGameActivity(userProfile.getVariables().getMember_uid(), oaid);
                                }
                            });
                        }
                    } else {
                        Function.loginVerify(this);
                    }
                } else {
                    Function.loginVerify(this);
                }
                break;
            }

            case R.id.searchTypeBox: {
                showSelectWindow(v);
                break;
            }

            // Each type option clears the field, resets the hint and keyboard and sets typeStr,
            // which the next search button tap uses.
            case R.id.searchByTaskId: {
                TaskSearchActivity.this.searchTypeWindow.dismiss();
                TaskSearchActivity.this.searchType.setText("任务ID");
                TaskSearchActivity.this.searchText.setText("");
                TaskSearchActivity.this.searchText.setHint("请输入任务ID");
                TaskSearchActivity.this.searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
                TaskSearchActivity.this.typeStr = "byTaskId";
                break;
            }

            case R.id.searchByKeyword: {
                TaskSearchActivity.this.searchTypeWindow.dismiss();
                TaskSearchActivity.this.searchType.setText("关键字");
                TaskSearchActivity.this.searchText.setText("");
                TaskSearchActivity.this.searchText.setHint("请输入关键字");
                TaskSearchActivity.this.searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                TaskSearchActivity.this.typeStr = "byKeyword";
                break;
            }

            case R.id.searchByUid: {
                TaskSearchActivity.this.searchTypeWindow.dismiss();
                TaskSearchActivity.this.searchType.setText("商家ID");
                TaskSearchActivity.this.searchText.setText("");
                TaskSearchActivity.this.searchText.setHint("请输入商家ID");
                TaskSearchActivity.this.searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
                TaskSearchActivity.this.typeStr = "byUid";
                break;
            }

            case R.id.searchByClass: {
                TaskSearchActivity.this.searchTypeWindow.dismiss();
                TaskSearchActivity.this.searchType.setText("项目名");
                TaskSearchActivity.this.searchText.setText("");
                TaskSearchActivity.this.searchText.setHint("请输入项目名");
                TaskSearchActivity.this.searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                TaskSearchActivity.this.typeStr = "byClass";
                break;
            }

            case R.id.searchBtn: {
                // The blank check trims the text, but the untrimmed text is what gets sent.
                if (searchText.getText().toString().trim().isEmpty()) {
                    searchText.setError("搜索内容不能为空");
                    searchText.requestFocus();
                } else {
                    // "taskClass" searches projects; every other mode searches tasks using
                    // typeStr.
                    if (mode != null) {
                        if (mode.equals("taskClass")) {
                            searchClassAction(searchText.getText().toString());
                        } else {
                            searchTaskAction(searchText.getText().toString());
                        }
                    }
                }
                break;
            }

            case R.id.addClass: {
                // Unlike the search button, this check does not trim, so text made only of spaces
                // passes.
                if (searchText.getText().toString().isEmpty()) {
                    searchText.setError("搜索内容不能为空");
                    searchText.requestFocus();
                } else {
                    // Returns the first project from the last search, tagged with this screen's
                    // taskType, in the same way a row tap does in "taskClass" mode.
                    if (taskData != null && !taskData.isEmpty()) {
                        taskData.get(0).setType(taskType);
                        String classBaseDataStr = JSON.toJSONString(taskData.get(0));
                        Intent intent = new Intent(TaskSearchActivity.this, PostTaskBaseActivity.class);
                        intent.putExtra("classBaseDataJson", classBaseDataStr);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast hintToast = Toast.makeText(this, "搜索项目中，请重试！", Toast.LENGTH_SHORT);
                        hintToast.setGravity(Gravity.CENTER, 0, 0);
                        hintToast.show();
                        // With no results yet it starts a search for the current text, so the user
                        // has to tap again after that search returns.
                        searchClassAction(searchText.getText().toString());
                    }
                }
                break;
            }

            default:
        }
    }

    /**
     * Opens the external game task page for uid with a fixed title bar style, passing the device
     * OAID.
     */
    private void startGameActivity(String uid, String oaid) {
        XWADPage.jumpToAD(new XWADPageConfig.Builder(uid)
                .pageType(0)
                // 设置标题栏背景色，以 # 开头
                .actionBarBgColor("#FA6B24")
                // 设置标题栏返回键图片资源
                .actionBarBackImageRes(R.drawable.arrow_left_white)
                // 设置标题栏标题
                .actionBarTitle("游戏赚钱")
                // 设置标题栏标题颜色，以 # 开头
                .actionBarTitleColor("#FFFFFF")
                .msaOAID(oaid)
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results from TaskViewActivity, started with request code 0, are handled; a "power"
        // extra turns into the simple-task prompt.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                String power = data.getStringExtra("power");
                if (power != null) {
                    showConfirmDialog(power);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad created in "taskSearch" mode.
        if (nad != null) {
            nad.destroy();
        }
    }

    /**
     * The ad callbacks only log and change no UI.
     */
    @Override
    public void onSuccess(int i, View view) {
        Log.d("tips", "UserFragmentCenter: onSuccess");
    }

    @Override
    public void onFailed(int i, AdError adError) {
        Log.i("tips", "UserFragmentCenter: onFailed, eCode=" + adError.getErrorCode() + " msg:" + adError.getErrorMsg());
    }

    @Override
    public void onADPresent() {
        Log.d("tips", "UserFragmentCenter: onADPresent");
    }

    @Override
    public void onADClicked() {
        Log.d("tips", "UserFragmentCenter: onADClicked");
    }

    @Override
    public void onADClosed() {
        Log.d("tips", "UserFragmentCenter: onADClosed");
    }

    @Override
    public void onPreload() {
        Log.d("tips", "UserFragmentCenter: onPreload");
    }
}
