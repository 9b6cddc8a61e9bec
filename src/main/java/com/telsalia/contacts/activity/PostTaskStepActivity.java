/*
 * Lets a user build the ordered list of steps for a task and submit it to the server as one form
 * post. The task's base details arrive as JSON in the launching intent. Steps live in mapList,
 * which onCreate restores from private preferences and which is written back whenever the post
 * button is pressed. A single reused dialog changes the list; it opens either from a popup type
 * picker or by tapping a list row. Picture steps get their image from SelectImageActivity, whose
 * result fills imageUri and imageOss, which the dialog's confirm button copies into a step.
 * Submission checks the mix of step types, sends indexed form fields and routes on the server's
 * reply, and one reply kind chains a second post before moving on to the task management screen.
 */
package com.telsalia.contacts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.TaskStepAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostTaskStepActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Opened in onCreate only when the base data parses; holds the saved step list as JSON under
     * the stepListJson key.
     */
    private SharedPreferences sp;
    /**
     * Task base details parsed from the taskBaseJson extra; stays null when the extra is missing
     * or does not parse, and the demo button checks it before use.
     */
    private TaskRewardData taskBaseData;
    /**
     * Created lazily by showSelectWindow and reused; each of the six add-step click cases
     * dismisses it before opening the dialog.
     */
    private PopupWindow selectWindow;
    private TaskStepAdapter stepAdapter;
    private View stepDialogView;
    /**
     * Built on the first showStepDialog call and then reused for both adding and editing, so its
     * views keep the previous use's content unless showStepDialog resets them.
     */
    private AlertDialog stepDialog;
    private ImageView showPic;
    private EditText setUrl, setTitle;
    private TextView stepName, postBtn;
    /**
     * stepType is the type the confirm button validates and saves; imageOss is the server-side
     * picture path returned by the image picker, null until a pick succeeds after the dialog
     * opens.
     */
    private String stepType, imageOss;
    /**
     * Local picture Uri from the picker, used for the preview and stored on the step; reset to an
     * empty Uri each time the dialog opens.
     */
    private Uri imageUri;
    /**
     * Ordered steps shown by stepAdapter; a step's position in this list becomes the index suffix
     * of its form fields at submission.
     */
    private List<TaskRewardData.StepBean> mapList = new ArrayList<>();
    /**
     * Counts successful adds and edits in this activity instance, starting at 0; compared with
     * cropPictureTimes to tell whether a picture was picked since the last save.
     */
    private int step = 0;
    private int cropPictureTimes = 0;   // 选取图片时记录的 step + 1，用于判断是否重新选图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_step);
        Function.setStatusBarColor(this, "#fd9527");

        // Without this extra nothing below is set up (no toolbar menu, list adapter or button
        // listeners), and only a toast is shown.
        String taskBaseJson = getIntent().getStringExtra("taskBaseJson");
        if (taskBaseJson != null) {
            taskBaseData = JSON.parseObject(taskBaseJson, TaskRewardData.class);
            if (taskBaseData != null) {
                // Read once here and captured by the menu listener; when it is null, every menu
                // tap only shows a no-data toast.
                final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                final List<String> menuTitles = Arrays.asList("发布规则", "排序规则", "算力规则", "举报规则");
                CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
                toolbar.setStyle("white", "#fd9527");
                toolbar.setTitle(taskBaseData.getType());
                toolbar.setMenu(menuTitles);
                toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(int position) {
                        if (commonData != null) {
                            String url = "";
                            // Positions 0 to 2 pick the post, order and credit rule paths; any
                            // other position, here 3, falls through to the report path. The chosen
                            // path is relative and is appended to the site base below.
                            switch (position) {
                                case 0:
                                    url = commonData.getRuleUrl().getRulePost();
                                    break;
                                case 1:
                                    url = commonData.getRuleUrl().getRuleOrder();
                                    break;
                                case 2:
                                    url = commonData.getRuleUrl().getRuleCredit();
                                    break;
                                default:
                                    url = commonData.getRuleUrl().getRuleReport();
                                    break;
                            }
                            Intent intent = new Intent(PostTaskStepActivity.this, WebBrowserActivity.class);
                            intent.putExtra("type", "default");
                            // The page title reuses the tapped menu label, so menuTitles and the
                            // switch cases must stay in the same order.
                            intent.putExtra("title", menuTitles.get(position));
                            intent.putExtra("url", "http://www.taskhub.example/" + url);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PostTaskStepActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // 点击步骤进行修改
                ListView stepList = (ListView) findViewById(R.id.stepList);
                stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Opens the shared dialog in edit mode for the tapped row, seeded with
                        // that row's own step type.
                        showStepDialog(mapList.get(position).getStepType(), true, position);
                    }
                });

                // Adapter - 存储步骤
                if (stepAdapter == null) {
                    sp = getSharedPreferences("Task_Step_Prefs", Context.MODE_PRIVATE);
                    String stepListJson = sp.getString("stepListJson", null);
                    if (stepListJson != null) {
                        mapList = JSON.parseArray(stepListJson, TaskRewardData.StepBean.class);
                    }
                    // The adapter receives the same list object that later adds mutate;
                    // updateAdapter is called after each change to refresh the rows.
                    stepAdapter = new TaskStepAdapter(this, mapList);
                    stepList.setAdapter(stepAdapter);
                }

                // 添加步骤按钮 & 发布按钮
                LinearLayout addStep = (LinearLayout) findViewById(R.id.addStep);
                TextView demoBtn = (TextView) findViewById(R.id.demoBtn);
                addStep.setOnClickListener(this);
                demoBtn.setOnClickListener(this);
                postBtn = (TextView) findViewById(R.id.postBtn);
                postBtn.setOnClickListener(this);
            }
        } else {
            Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Builds a preview: fills fields such as ids, counters and status with placeholder
            // values, attaches the current steps, and hands the JSON to TaskViewActivity flagged
            // as a demo. These setters change taskBaseData itself, but taskPostAction sends none
            // of these fields.
            case R.id.demoBtn:
                if (taskBaseData != null) {
                    taskBaseData.setTid("0");
                    taskBaseData.setUid("0");
                    taskBaseData.setUsername("0");
                    taskBaseData.setViper("1");
                    taskBaseData.setDateline("0");
                    taskBaseData.setPass("0");
                    taskBaseData.setFailed("0");
                    taskBaseData.setBrowse("0");
                    taskBaseData.setAuditCount("0");
                    taskBaseData.setLid("0");
                    taskBaseData.setStatus("5");
                    taskBaseData.setAllowSubmit(false);
                    taskBaseData.setStep(mapList);
                    String taskJson = JSON.toJSONString(taskBaseData);

                    Intent intent = new Intent(PostTaskStepActivity.this, TaskViewActivity.class);
                    intent.putExtra("demo", "true");
                    intent.putExtra("taskJson", taskJson);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            // Toggles the popup type picker under the add-step row.
            case R.id.addStep:
                showSelectWindow(view);
                break;
            // Each of the six add cases closes the picker, records the chosen type in the field
            // the confirm button later reads, and opens the dialog in add mode, where the position
            // argument 0 is not used.
            case R.id.addSetUrl:
                selectWindow.dismiss();
                stepType = "setUrl";
                showStepDialog(stepType, false, 0);
                break;
            case R.id.addCopyData:
                selectWindow.dismiss();
                stepType = "copyData";
                showStepDialog(stepType, false, 0);
                break;
            case R.id.addSetPic:
                selectWindow.dismiss();
                stepType = "setPic";
                showStepDialog(stepType, false, 0);
                break;
            case R.id.addSetCode:
                selectWindow.dismiss();
                stepType = "setCode";
                showStepDialog(stepType, false, 0);
                break;
            case R.id.addCollectPic:
                selectWindow.dismiss();
                stepType = "collectPic";
                showStepDialog(stepType, false, 0);
                break;
            case R.id.addCollectInfo:
                selectWindow.dismiss();
                stepType = "collectInfo";
                showStepDialog(stepType, false, 0);
                break;
            // The list is saved right after taskPostAction returns, including when it stopped
            // early on a validation toast or the login check, so the draft reloads the next time
            // onCreate runs.
            case R.id.postBtn:
                taskPostAction();
                // ----- 保存步骤列表
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("stepListJson", JSON.toJSONString(mapList));
                editor.apply();
                break;
        }
    }

    // 弹出操作窗口 - 选择添加步骤
    private void showSelectWindow(View anchorView) {
        // The popup and its six row listeners are created on first use only; every row routes back
        // to onClick.
        if (selectWindow == null) {
            View contentView = View.inflate(this, R.layout.popup_task_step_select, null);
            LinearLayout addSetUrl = (LinearLayout) contentView.findViewById(R.id.addSetUrl);
            LinearLayout addCopyData = (LinearLayout) contentView.findViewById(R.id.addCopyData);
            LinearLayout addSetPic = (LinearLayout) contentView.findViewById(R.id.addSetPic);
            LinearLayout addSetCode = (LinearLayout) contentView.findViewById(R.id.addSetCode);
            LinearLayout addCollectPic = (LinearLayout) contentView.findViewById(R.id.addCollectPic);
            LinearLayout addCollectInfo = (LinearLayout) contentView.findViewById(R.id.addCollectInfo);
            addSetUrl.setOnClickListener(this);
            addCopyData.setOnClickListener(this);
            addSetPic.setOnClickListener(this);
            addSetCode.setOnClickListener(this);
            addCollectPic.setOnClickListener(this);
            addCollectInfo.setOnClickListener(this);

            // The last argument makes the window focusable; its width spans the parent and its
            // height fits its rows.
            selectWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // A second tap on the anchor while the picker is open closes it instead of showing it
        // again.
        if (selectWindow.isShowing()) {
            selectWindow.dismiss();
        } else {
            int dp10 = Function.dpToPx(this, 10);
            // The negative y offset of 10dp, converted by Function.dpToPx, pulls the picker up so
            // it overlaps the bottom edge of the anchor.
            selectWindow.showAsDropDown(anchorView, 0, -dp10);
        }
    }

    // 弹出框操作
    private void showStepDialog(String stepType, final boolean edit, final int position) {
        // Inflation, the cancel handler and the image-pick launcher are set up once; the per-call
        // views and the confirm listener below are refreshed on every open.
        if (stepDialog == null) {
            stepDialogView = View.inflate(this, R.layout.dialog_task_step_add, null);
            // Not cancelable, so back presses and outside taps do not close it; only the cancel
            // button or a successful confirm does.
            stepDialog = new AlertDialog.Builder(this)
                    .setView(stepDialogView)
                    .setCancelable(false)
                    .create();

            TextView cancel = (TextView) stepDialogView.findViewById(R.id.negativeButton);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stepDialog.dismiss();
                }
            });

            LinearLayout selectImage = (LinearLayout) stepDialogView.findViewById(R.id.selectImage);
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 0 is the only one onActivityResult handles; the current step
                    // count goes along with a task mode flag.
                    Intent intent = new Intent(PostTaskStepActivity.this, SelectImageActivity.class);
                    intent.putExtra("mode", "task");
                    intent.putExtra("step", step);
                    startActivityForResult(intent, 0);
                }
            });
        }

        LinearLayout stepUrl = (LinearLayout) stepDialogView.findViewById(R.id.stepUrl);
        LinearLayout stepPic = (LinearLayout) stepDialogView.findViewById(R.id.stepPic);
        TextView titleTips = (TextView) stepDialogView.findViewById(R.id.titleTips);
        TextView urlTips = (TextView) stepDialogView.findViewById(R.id.urlTips);
        TextView picTips = (TextView) stepDialogView.findViewById(R.id.picTips);
        stepName = (TextView) stepDialogView.findViewById(R.id.stepName);
        setTitle = (EditText) stepDialogView.findViewById(R.id.setTitle);
        setUrl = (EditText) stepDialogView.findViewById(R.id.setUrl);
        showPic = (ImageView) stepDialogView.findViewById(R.id.showPic);
        TextView positiveButton = (TextView) stepDialogView.findViewById(R.id.positiveButton);
        // Replaced on each open so it captures this call's edit flag and position. It reads the
        // stepType field, not the parameter, because add clicks set the field and the edit branch
        // below overwrites it.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptAddStep(PostTaskStepActivity.this.stepType, edit, position);
            }
        });

        // 设置各操作提示
        stepUrl.setVisibility(View.GONE);
        stepPic.setVisibility(View.GONE);
        // Both optional sections start hidden. The switch shows the text-entry section for setUrl
        // and copyData, and the picture section for setPic, setCode and collectPic; collectInfo
        // shows only the title field. An unknown type matches no case and leaves both hidden.
        switch (stepType) {
            case "setUrl":
                stepName.setText("输入网址");
                setTitle.setHint("适用于需要点击链接，访问网页的操作。输入内容，提示打开网址相关操作注意事项！");
                setUrl.setHint("链接");
                titleTips.setText("步骤说明：");
                urlTips.setText("填写网址：");
                stepUrl.setVisibility(View.VISIBLE);
                break;

            case "copyData":
                stepName.setText("复制数据");
                setTitle.setHint("适用于需要复制数据，如填写邀请码。输入内容，提示会员复制数据，方便填写！");
                setUrl.setHint("如邀请码，钱包地址之类");
                titleTips.setText("步骤说明：");
                urlTips.setText("填写数据：");
                stepUrl.setVisibility(View.VISIBLE);
                break;

            case "setPic":
                stepName.setText("图文说明");
                setTitle.setHint("适用于需要图片说明，引导悬赏人的操作。输入内容，详细说明需要注意哪些事项等!");
                titleTips.setText("步骤说明：");
                picTips.setText("图片说明：");
                stepPic.setVisibility(View.VISIBLE);
                break;

            case "setCode":
                stepName.setText("传二维码");
                setTitle.setHint("适用于需要扫描二维码的操作。输入内容，详细说明需要用什么设备，如何扫描等。并且上传二维码！");
                titleTips.setText("步骤说明：");
                picTips.setText("二维码图：");
                stepPic.setVisibility(View.VISIBLE);
                break;

            case "collectPic":
                stepName.setText("收集截图");
                setTitle.setHint("适用于收集截图结果。输入内容，详细说明需要截取哪个界面，符合什么要求等。并且上传图片演示！");
                titleTips.setText("步骤说明：");
                picTips.setText("图片示例：");
                stepPic.setVisibility(View.VISIBLE);
                break;

            case "collectInfo":
                stepName.setText("收集信息");
                setTitle.setHint("适用于收集手机号，用户名，姓名，ID等。输入内容，详细说明你需要收集什么！");
                titleTips.setText("收集信息：");
                break;
        }

        // 编辑现存步骤
        if (edit) {
            // Edit mode copies the stored step back into the form: the title always, then the link
            // or data text, or a picture preview for the picture types.
            if (mapList != null && mapList.size() > 0) {
                // Overwrites the field so the confirm button saves under the row's own type.
                this.stepType = mapList.get(position).getStepType();

                setTitle.setText(mapList.get(position).getTitle());
                // Puts the cursor after the last character of the restored title.
                setTitle.setSelection(mapList.get(position).getTitle().length());

                switch (stepType) {
                    case "setUrl":
                        setUrl.setText(mapList.get(position).getUrl());
                        break;
                    case "copyData":
                        setUrl.setText(mapList.get(position).getData());
                        break;
                    // For picture types a stored local Uri takes priority for the preview.
                    // Otherwise Picasso loads the stored server path, used as is when it starts
                    // with http and prefixed with the site base when it is relative.
                    default:
                        if (stepType.equals("collectInfo")) {
                            break;
                        } else if (mapList.get(position).getImageUri() != null && !mapList.get(position).getImageUri().toString().isEmpty()) {
                            setTaskPicture(mapList.get(position).getImageUri());
                        } else {
                            if (mapList.get(position).getPic().startsWith("http")) {
                                Picasso.with(this)
                                        .load(mapList.get(position).getPic())
                                        .into(showPic);
                            } else {
                                Picasso.with(this)
                                        .load("http://www.taskhub.example/" + mapList.get(position).getPic())
                                        .into(showPic);
                            }
                        }
                        break;
                }
            }

            // 隐藏“添加”，显示“修改”
            showPic.setVisibility(View.VISIBLE);
            positiveButton.setText("修 改");
        } else {
            // Add mode clears both inputs and hides the preview, since the reused dialog would
            // otherwise still show the previous step's content.
            showPic.setVisibility(View.GONE);
            setTitle.setText("");
            setUrl.setText("");
            positiveButton.setText("添 加");
        }

        // 重置Uri
        imageUri = Uri.parse("");
        // Clearing the picker results on every open means a picture counts for validation only
        // when it was picked while this dialog was showing. In edit mode the step's stored picture
        // stays unless a new one is picked.
        imageOss = null;
        stepDialog.show();
    }

    // 弹出框操作 - 添加或编辑步骤
    private void attemptAddStep(String stepType, boolean edit, final int position) {
        // Reset errors.
        String url;
        // cancel records any failed check. focusView ends up as the last failing field, so a
        // missing title takes focus over a missing link.
        boolean cancel = false;
        View focusView = null;

        // Old errors are cleared first so a corrected field stops showing its earlier message.
        setTitle.setError(null);
        // setUrl and copyData need non-empty text, each with its own message. The picture types
        // are checked in the default branch, and collectInfo skips this switch.
        switch (stepType) {
            case "setUrl":
            case "copyData":
                setUrl.setError(null);
                if (TextUtils.isEmpty(setUrl.getText().toString())) {
                    if (stepType.equals("setUrl")) {
                        setUrl.setError("网址不能为空");
                    } else {
                        setUrl.setError("复制数据不能为空");
                    }
                    focusView = setUrl;
                    cancel = true;
                }
                break;
            default:
                if (stepType.equals("collectInfo")) {
                    break;
                } else if (!edit && (imageUri == null || imageUri.toString().isEmpty())) {
                    if (imageOss == null || imageOss.isEmpty()) {
                        Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
                        focusView = setTitle;
                        cancel = true;
                    }
                }
                break;
        }

        // A title is required for every type, with a message specific to collectInfo.
        if (TextUtils.isEmpty(setTitle.getText().toString())) {
            if (stepType.equals("collectInfo")) {
                setTitle.setError("收集信息不能为空");
            } else {
                setTitle.setError("步骤说明不能为空");
            }
            focusView = setTitle;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            url = setUrl.getText().toString();
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            if (edit) {
                // Edit mode updates the existing bean in place; its type and step name stay as
                // they were.
                mapList.get(position).setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    mapList.get(position).setUrl(url);
                } else if (stepType.equals("copyData")) {
                    mapList.get(position).setData(setUrl.getText().toString());
                } else if (!stepType.equals("collectInfo")) {
                    // cropPictureTimes holds step + 1 from the last pick, so it exceeds step only
                    // if a pick happened since the last save. Example: with step 2, a pick sets it
                    // to 3, and 3 > 2 replaces the picture and sets the edit flag. After saving,
                    // step is 3, so a later edit without a pick gives 3 > 3, false, and keeps the
                    // stored picture.
                    if (cropPictureTimes > step) {
                        mapList.get(position).setEdit(true);
                        mapList.get(position).setPic(imageOss);
                        // An empty Uri is not stored, so a pick that returned only a server path
                        // leaves the step's earlier Uri in place.
                        if (imageUri != null && !imageUri.toString().isEmpty()) {
                            mapList.get(position).setImageUri(imageUri);
                        }
                    }
                }
            } else {
                // A new bean takes its step name from the dialog header text set for its type.
                TaskRewardData.StepBean bean = new TaskRewardData.StepBean();
                bean.setStepType(stepType);
                bean.setStepName(stepName.getText().toString());
                bean.setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    bean.setUrl(url);
                } else if (stepType.equals("copyData")) {
                    bean.setData(setUrl.getText().toString());
                } else if (!stepType.equals("collectInfo")) {
                    bean.setPic(imageOss);
                    if (imageUri != null && !imageUri.toString().isEmpty()) {
                        bean.setImageUri(imageUri);
                    }
                }
                // New steps always go to the end of the list.
                mapList.add(bean);
            }
            // Counted on every successful save, add or edit, which keeps the cropPictureTimes
            // comparison above working.
            step++;
            stepAdapter.updateAdapter(mapList);
            stepDialog.dismiss();
        }
    }

    // 提交任务
    private void taskPostAction() {
        UserProfileData profileData = ((MyApplication) getApplication()).getUserProfile();
        // A missing profile, or a member uid of "0", is treated as logged out and leads to the
        // login check instead of a post.
        if (profileData != null && !profileData.getVariables().getMember_uid().equals("0")) {
            if (mapList != null && !mapList.isEmpty()) {
                FormBody.Builder builder = new FormBody.Builder();
                boolean hasUrl = false;
                boolean hasFollowPic = false;
                boolean hasCollectPic = false;
                // Each step becomes fields suffixed by its list position. For example, steps
                // setUrl then collectPic give stepType0, stepName0, title0, url0, then stepType1,
                // stepName1, title1, pic1, and stepCount 2 later. collectInfo steps send only the
                // three common fields.
                for (int index = 0; index < mapList.size(); index++) {
                    builder.add("stepType" + index, mapList.get(index).getStepType());
                    builder.add("stepName" + index, mapList.get(index).getStepName());
                    builder.add("title" + index, mapList.get(index).getTitle());
                    // Sets the flags used below: setUrl and setCode set hasUrl, setPic sets
                    // hasFollowPic, and collectPic sets hasCollectPic.
                    switch (mapList.get(index).getStepType()) {
                        case "setUrl":
                            builder.add("url" + index, mapList.get(index).getUrl());
                            hasUrl = true;
                            break;
                        case "copyData":
                            builder.add("data" + index, mapList.get(index).getData());
                            break;
                        case "setPic":
                        case "setCode":
                        case "collectPic":
                            builder.add("pic" + index, mapList.get(index).getPic());
                            if (mapList.get(index).getStepType().equals("setCode")) {
                                hasUrl = true;
                            } else if (mapList.get(index).getStepType().equals("setPic")) {
                                hasFollowPic = true;
                            } else if (mapList.get(index).getStepType().equals("collectPic")) {
                                hasCollectPic = true;
                            }
                            break;
                    }
                }

                // Task type numbers below 5 also need a setUrl or setCode step and a setPic step.
                // Every task needs at least one collectPic step. Each failing rule shows a toast
                // and returns before any request is made.
                if (Integer.valueOf(taskBaseData.getTaskTypeNumber()) < 5) {
                    if (!hasUrl) {
                        Toast.makeText(this, "输入网址与上传二维码，必选其一！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!hasFollowPic) {
                        Toast.makeText(this, "必须设置一步图文说明！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (!hasCollectPic) {
                    Toast.makeText(this, "必须收集一张截图！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // stepCount equals the number of indexed field groups added above; the remaining
                // task-level values come from the base data passed in.
                builder.add("stepCount", String.valueOf(mapList.size()));
                builder.add("taskType", taskBaseData.getType());
                builder.add("classId", taskBaseData.getClassId());
                builder.add("className", taskBaseData.getClassName());
                builder.add("classIcon", taskBaseData.getClassIcon());
                builder.add("title", taskBaseData.getTitle());
                builder.add("text", taskBaseData.getText());
                builder.add("isRepeat", taskBaseData.getIsRepeat());
                builder.add("auditLimit", taskBaseData.getAuditLimit());
                builder.add("submitLimit", taskBaseData.getSubmitLimit());
                builder.add("reward", taskBaseData.getReward());
                builder.add("num", taskBaseData.getNum());
                builder.add("deposit", taskBaseData.getDeposit());
                builder.add("subPost", "true");
                // formhash comes from the logged-in profile and is sent with every post from this
                // screen.
                builder.add("formhash", profileData.getVariables().getFormhash());
                FormBody body = builder.build();
                Request request = new Request.Builder()
                        .url("https://m.taskhub.example/plugin.php?id=yz_task:index&ac=post&mobile=2")
                        .post(body)
                        .build();
                // The reply is parsed into MessageBean and routed on messageval: login starts the
                // login flow; success opens pending-review management and finishes; follow chains
                // postFollow; power and credit open the user-group and assets screens; anything
                // else just shows the message.
                ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        postBtn.setEnabled(true);
                        Toast.makeText(PostTaskStepActivity.this, "发布失败：" + e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String response) throws IOException {
                        // When the body does not parse into a bean, no branch runs.
                        MessageBean bean = JSON.parseObject(response, MessageBean.class);
                        if (bean != null) {
                            if (bean.getMessageval().equals("login")) {
                                Function.login(PostTaskStepActivity.this);
                            } else {
                                Toast toast;
                                switch (bean.getMessageval()) {
                                    case "success":
                                        toast = Toast.makeText(PostTaskStepActivity.this, bean.getMessagestr(), Toast.LENGTH_SHORT);
                                        Intent intent = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                                        intent.putExtra("page", "待审核");
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case "follow":
                                        toast = Toast.makeText(PostTaskStepActivity.this, "发布成功，等待审核！", Toast.LENGTH_SHORT);
                                        postFollow(bean.getMessagestr());
                                        break;
                                    case "power":
                                        // Every branch that keeps this screen open (power, credit
                                        // and the default) re-enables the post button, as does
                                        // onError.
                                        postBtn.setEnabled(true);
                                        toast = Toast.makeText(PostTaskStepActivity.this, bean.getMessagestr(), Toast.LENGTH_SHORT);
                                        Intent uGroup = new Intent(PostTaskStepActivity.this, UserGroupActivity.class);
                                        startActivity(uGroup);
                                        break;
                                    case "credit":
                                        postBtn.setEnabled(true);
                                        toast = Toast.makeText(PostTaskStepActivity.this, bean.getMessagestr(), Toast.LENGTH_SHORT);
                                        Intent getCredit = new Intent(PostTaskStepActivity.this, AssetsActivity.class);
                                        startActivity(getCredit);
                                        break;
                                    default:
                                        postBtn.setEnabled(true);
                                        toast = Toast.makeText(PostTaskStepActivity.this, bean.getMessagestr(), Toast.LENGTH_SHORT);
                                        break;
                                }
                                // Whichever branch ran, its toast is shown centred on screen.
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                });
                // Disabled after the request is handed to ApiUtils, while a progress toast is
                // shown; the callbacks above turn it back on where the screen stays open.
                postBtn.setEnabled(false);
                Toast.makeText(this, "任务发布中...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PostTaskStepActivity.this, "没有添加步骤！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Function.loginVerify(this);
        }
    }

    // 发送任务到论坛
    private void postFollow(String message) {
        // Runs only for a logged-in profile; otherwise it returns without making a request.
        UserProfileData profileData = ((MyApplication) getApplication()).getUserProfile();
        if (profileData != null && !profileData.getVariables().getMember_uid().equals("0")) {
            Log.d("tag", "postFollow: message" + message);
            // The message returned by the first post becomes the thread body and the task title
            // its subject; fid and the other flags are fixed values.
            FormBody body = new FormBody.Builder()
                    .add("op", "newthread")
                    .add("subject", taskBaseData.getTitle())
                    .add("message", message)
                    .add("syncbbs", "1")
                    .add("fid", "43")
                    .add("adddynamic", "1")
                    .add("addfeed", "1")
                    .add("topicsubmit", "true")
                    .add("formhash", profileData.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder()
                    .url("https://m.taskhub.example/api/mobile/index.php?version=5&module=followaction")
                    .post(body)
                    .build();
            // Both outcomes open pending-review management and finish this activity, so a failed
            // second post does not keep the user on this screen.
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Intent intent = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                    intent.putExtra("page", "待审核");
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    Intent intent = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                    intent.putExtra("page", "待审核");
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    // 获取任务图片Uri
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from request code 0 that came back OK with data are handled.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // Records that a pick happened at the current step count, which attemptAddStep
            // compares against step.
            cropPictureTimes = step + 1;
            imageOss = data.getStringExtra("imageOss");
            String path = data.getStringExtra("imageUrl");
            // A local path takes priority for the preview. With only a server path, Picasso loads
            // it directly, or after prefixing the site base when it is relative. With neither, a
            // failure toast shows.
            if (path != null && !path.isEmpty()) {
                imageUri = Uri.parse(path);
                setTaskPicture(imageUri);
            } else if (imageOss != null && !imageOss.isEmpty()) {
                showPic.setVisibility(View.VISIBLE);
                if (imageOss.startsWith("http")) {
                    Picasso.with(this)
                            .load(imageOss)
                            .into(showPic);
                } else {
                    Picasso.with(this)
                            .load("http://www.taskhub.example/" + imageOss)
                            .into(showPic);
                }
            } else {
                Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 显示Uri图片
    private void setTaskPicture(Uri imageUri) {
        // Decodes the whole image at the Uri through the content resolver into the preview. A null
        // decode shows a toast, a missing file is only logged, and the stream is closed in finally
        // either way.
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(imageUri);
            // decodeStream returns null rather than throwing when the data cannot be decoded as an
            // image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                showPic.setVisibility(View.VISIBLE);
                showPic.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
