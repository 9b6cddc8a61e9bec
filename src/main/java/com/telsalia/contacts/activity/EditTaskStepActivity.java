/*
 * Lets the user edit the step list of an existing task and submit it to the server. onCreate
 * parses the task from the "taskDataJson" extra and shows its steps. The add button opens a popup
 * of six step types, and each type (or a tap on an existing row) opens one shared dialog built by
 * showStepDialog. attemptAddStep validates that dialog and writes into mapList, and
 * onActivityResult feeds in the picture picked in SelectImageActivity. The counters step and
 * cropPictureTimes tell attemptAddStep whether a new picture was picked since the last confirmed
 * dialog. taskPostAction checks the required step types and posts every step as indexed form
 * fields.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Also acts as the click listener for the add button, demo and post buttons, and all six popup
 * entries, dispatched by view id in onClick.
 */
public class EditTaskStepActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built lazily on the first showSelectWindow call and reused afterwards, so popup entries keep
     * one listener set.
     */
    private PopupWindow selectWindow;

    /**
     * Created once and reused for every add and edit; only its texts, visibility and
     * positive-button listener change per call.
     */
    private AlertDialog stepDialog;
    private View stepDialogView;

    private TextView stepName;
    private EditText setTitle;
    private EditText setUrl;
    private ImageView showPic;

    private TaskStepAdapter stepAdapter;
    /**
     * Replaced in onCreate by the task's own step list, which is also handed to the adapter, so
     * row positions index this list.
     */
    private List<TaskRewardData.StepBean> mapList = new ArrayList<>();
    private TaskRewardData taskData;

    /**
     * Type of the step the open dialog works on; the positive button reads this field, not the
     * showStepDialog parameter, so it must be set before the dialog is confirmed.
     */
    private String stepType;
    /**
     * Counts confirmed dialogs (adds and edits alike); it is sent to SelectImageActivity and
     * compared with cropPictureTimes.
     */
    private int step = 0;
    /**
     * Server-side picture path returned by the picker; cleared to null each time the dialog opens.
     */
    private String imageOss;
    /**
     * Local picture URI returned by the picker; reset to an empty URI, which the checks treat as
     * "no picture", each time the dialog opens.
     */
    private Uri imageUri;
    /**
     * Set to step + 1 when a picture is picked, so it exceeds step only until the next dialog is
     * confirmed.
     */
    private int cropPictureTimes = 0;
    /**
     * Raised while taskPostAction scans the steps; a true value lets the setPic and collectPic
     * requirements pass.
     */
    private boolean alreadySetPicture = false;
    private boolean alreadyCollectPicture = false;

    private TextView postBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is wired up unless the extra parses to a task, so without it the buttons and
        // list stay inert.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task_step);
        Function.setStatusBarColor(this, "#000000");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("修改步骤");

        Intent intent = getIntent();
        String dataJSON = intent.getStringExtra("taskDataJson");
        if (dataJSON != null) {
            taskData = JSON.parseObject(dataJSON, TaskRewardData.class);
            if (taskData != null) {
                mapList = taskData.getStep();
                LinearLayout addStep = (LinearLayout) findViewById(R.id.addStep);
                addStep.setOnClickListener(this);

                ListView stepListView = (ListView) findViewById(R.id.stepList);
                stepListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // An edit reads the type from the tapped step, so the dialog shows that
                        // step's fields prefilled.
                        showStepDialog(mapList.get(position).getStepType(), true, position);
                    }
                });

                // The adapter is created only once and later refreshed through updateAdapter in
                // attemptAddStep.
                if (stepAdapter == null) {
                    stepAdapter = new TaskStepAdapter(this, taskData.getStep());
                    stepListView.setAdapter(stepAdapter);
                }

                TextView demoBtn = (TextView) findViewById(R.id.demoBtn);
                demoBtn.setOnClickListener(this);

                postBtn = (TextView) findViewById(R.id.postBtn);
                postBtn.setOnClickListener(this);
            }
        }

    }

    /**
     * Tapping the add button toggles this popup: a second tap while it is showing dismisses it.
     */
    private void showSelectWindow(View anchor) {
        if (selectWindow == null) {
            View popupView = View.inflate(this, R.layout.popup_task_step_select, null);

            LinearLayout addSetUrl = (LinearLayout) popupView.findViewById(R.id.addSetUrl);
            LinearLayout addCopyData = (LinearLayout) popupView.findViewById(R.id.addCopyData);
            LinearLayout addSetPic = (LinearLayout) popupView.findViewById(R.id.addSetPic);
            LinearLayout addSetCode = (LinearLayout) popupView.findViewById(R.id.addSetCode);
            LinearLayout addCollectPic = (LinearLayout) popupView.findViewById(R.id.addCollectPic);
            LinearLayout addCollectInfo = (LinearLayout) popupView.findViewById(R.id.addCollectInfo);

            addSetUrl.setOnClickListener(this);
            addCopyData.setOnClickListener(this);
            addSetPic.setOnClickListener(this);
            addSetCode.setOnClickListener(this);
            addCollectPic.setOnClickListener(this);
            addCollectInfo.setOnClickListener(this);

            // The last argument makes the popup focusable, so a touch outside it dismisses it.
            selectWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        if (selectWindow.isShowing()) {
            selectWindow.dismiss();
        } else {
            // Shifts the popup up by 10 dp so it overlaps the bottom of the anchor.
            int y = Function.dpToPx(this, 10);
            selectWindow.showAsDropDown(anchor, 0, -y);
        }
    }

    /**
     * Fills the shared dialog for stepType. When isEdit is true it also loads the step at position
     * from mapList. The position argument is not used in add mode.
     */
    private void showStepDialog(final String stepType, final boolean isEdit, final int position) {
        // The dismiss and image-picker listeners do not depend on the call's arguments, so they
        // are attached only when the dialog is first built.
        if (stepDialog == null) {
            stepDialogView = View.inflate(this, R.layout.dialog_task_step_add, null);
            stepDialog = new AlertDialog.Builder(this)
                    .setView(stepDialogView)
                    .setCancelable(false)
                    .create();

            TextView negativeButton = (TextView) stepDialogView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stepDialog.dismiss();
                }
            });

            LinearLayout selectImage = (LinearLayout) stepDialogView.findViewById(R.id.selectImage);
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditTaskStepActivity.this, SelectImageActivity.class);
                    intent.putExtra("mode", "task");
                    intent.putExtra("step", step);
                    // Request code 0 is the one onActivityResult checks; the current step counter
                    // travels with the request.
                    startActivityForResult(intent, 0);
                }
            });
        }

        LinearLayout setUrlLayout = (LinearLayout) stepDialogView.findViewById(R.id.stepUrl);
        LinearLayout setPicLayout = (LinearLayout) stepDialogView.findViewById(R.id.stepPic);
        TextView titleTips = (TextView) stepDialogView.findViewById(R.id.titleTips);
        TextView urlTips = (TextView) stepDialogView.findViewById(R.id.urlTips);
        TextView picTips = (TextView) stepDialogView.findViewById(R.id.picTips);
        stepName = (TextView) stepDialogView.findViewById(R.id.stepName);
        setTitle = (EditText) stepDialogView.findViewById(R.id.setTitle);
        setUrl = (EditText) stepDialogView.findViewById(R.id.setUrl);
        showPic = (ImageView) stepDialogView.findViewById(R.id.showPic);
        // Views are looked up again on every call, and the positive listener is replaced each time
        // so it captures this call's isEdit and position.
        TextView positiveButton = (TextView) stepDialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptAddStep(EditTaskStepActivity.this.stepType, isEdit, position);
            }
        });

        // Both optional sections start hidden; each case reveals at most one, and collectInfo
        // shows neither.
        setUrlLayout.setVisibility(View.GONE);
        setPicLayout.setVisibility(View.GONE);
        switch (stepType) {
            case "setUrl":  //URL设置
                stepName.setText("输入网址");
                setTitle.setHint("适用于需要点击链接，访问网页的操作。输入内容，提示打开网址相关操作注意事项！");
                setUrl.setHint("链接");
                titleTips.setText("步骤说明：");
                urlTips.setText("填写网址：");
                setUrlLayout.setVisibility(View.VISIBLE);
                break;
            case "copyData":
                stepName.setText("复制数据");
                setTitle.setHint("适用于需要复制数据，如填写邀请码。输入内容，提示会员复制数据，方便填写！");
                setUrl.setHint("如邀请码，钱包地址之类");
                titleTips.setText("步骤说明：");
                urlTips.setText("填写数据：");
                setUrlLayout.setVisibility(View.VISIBLE);
                break;
            case "setPic":
                stepName.setText("图文说明");
                setTitle.setHint("适用于需要图片说明，引导悬赏人的操作。输入内容，详细说明需要注意哪些事项等!");
                titleTips.setText("步骤说明：");
                picTips.setText("图片说明：");
                setPicLayout.setVisibility(View.VISIBLE);
                break;
            case "setCode":
                stepName.setText("传二维码");
                setTitle.setHint("适用于需要扫描二维码的操作。输入内容，详细说明需要用什么设备，如何扫描等。并且上传二维码！");
                titleTips.setText("步骤说明：");
                picTips.setText("二维码图：");
                setPicLayout.setVisibility(View.VISIBLE);
                break;
            case "collectPic":
                stepName.setText("收集截图");
                setTitle.setHint("适用于收集截图结果。输入内容，详细说明需要截取哪个界面，符合什么要求等。并且上传图片演示！");
                titleTips.setText("步骤说明：");
                picTips.setText("图片示例：");
                setPicLayout.setVisibility(View.VISIBLE);
                break;
            case "collectInfo":
                stepName.setText("收集信息");
                setTitle.setHint("适用于收集手机号，用户名，姓名，ID等。输入内容，详细说明你需要收集什么！");
                titleTips.setText("收集信息：");
                break;
        }

        // Editing also overwrites the stepType field from the stored step, so the positive button
        // validates against the step's real type.
        if (isEdit) {
            if (mapList != null && mapList.size() > 0) {
                this.stepType = mapList.get(position).getStepType();
                setTitle.setText(mapList.get(position).getTitle());
                // Places the cursor after the prefilled title.
                setTitle.setSelection(mapList.get(position).getTitle().length());
                switch (stepType) {
                    case "setUrl":  //URL设置
                        setUrl.setText(mapList.get(position).getUrl());
                        break;
                    case "copyData":
                        setUrl.setText(mapList.get(position).getData());
                        break;
                    case "collectInfo":
                        break;
                    default:
                        // Picture steps prefer the locally stored URI; otherwise the server path
                        // is loaded, and a relative path such as "a/b.jpg" is prefixed with the
                        // site host.
                        if (mapList.get(position).getImageUri() != null && !mapList.get(position).getImageUri().toString().isEmpty()) {
                            setTaskPicture(mapList.get(position).getImageUri());
                        } else {
                            if (mapList.get(position).getPic().startsWith("http")) {
                                Picasso.with(this).load(mapList.get(position).getPic()).into(showPic);
                            } else {
                                Picasso.with(this).load("http://www.site.example/" + mapList.get(position).getPic()).into(showPic);
                            }
                        }
                        break;
                }
            }
            showPic.setVisibility(View.VISIBLE);
            positiveButton.setText("修 改");
        } else {
            setTitle.setText("");
            setUrl.setText("");
            showPic.setVisibility(View.GONE);
            positiveButton.setText("添 加");
        }

        // These are cleared after the edit prefill, so a picture counts as new only if picked
        // while this dialog is open.
        imageUri = Uri.parse("");
        imageOss = null;
        stepDialog.show();
}

    /**
     * Validates the dialog and then either updates mapList at position or appends a new step. On
     * success it bumps step, refreshes the list and closes the dialog. On failure it only focuses
     * the offending field.
     */
    private void attemptAddStep(String stepType, boolean isEdit, int position) {
        // Reset errors.
        setTitle.setError(null);

        boolean cancel = false;
        View focusView = null;

        // URL and copy-data steps need the second field, collectInfo needs nothing extra, and the
        // three picture types need a picture when adding.
        switch (stepType) {
            case "setUrl":  //URL设置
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
            case "collectInfo":
                break;
            default:
                if (isEdit) {
                    //编辑状态，不验证图片是否选择
                } else {
                    //新增状态
                    if (imageUri == null || imageUri.toString().isEmpty()) {
                        if (imageOss == null || imageOss.isEmpty()) {
                            Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
                            focusView = setTitle;
                            cancel = true;
                        }
                    }
                }
                break;
        }

        // The title check runs last, so when both the URL field and the title are empty, focus
        // ends on the title.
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
            // 获取焦点
            focusView.requestFocus();
        } else {
            String stepUrl = setUrl.getText().toString();
            if (!stepUrl.startsWith("http")) {
                stepUrl = "http://" + stepUrl;
            }
            if (isEdit) {
                //编辑
                mapList.get(position).setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    mapList.get(position).setUrl(stepUrl);
                } else if (stepType.equals("copyData")) {
                    mapList.get(position).setData(setUrl.getText().toString());
                } else if (stepType.equals("collectInfo")) {
                    //不设置图片

                } else {
                    // Example: with step 2, picking a picture sets cropPictureTimes to 3, so 3 > 2
                    // replaces the picture. After confirming, step becomes 3, and a later edit
                    // without picking gives 3 > 3, which is false, so the old picture stays.
                    if (cropPictureTimes > step) {
                        //新选择的图片
                        mapList.get(position).setEdit(true);
                        mapList.get(position).setPic(imageOss);
                        if (imageUri != null && !imageUri.toString().isEmpty()) {
                            mapList.get(position).setImageUri(imageUri);
                        }
                    }
                }
            } else {
                //新增
                TaskRewardData.StepBean snc = new TaskRewardData.StepBean();
                snc.setStepType(stepType);
                snc.setStepName(stepName.getText().toString());
                snc.setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    snc.setUrl(stepUrl);
                } else if (stepType.equals("copyData")) {
                    snc.setData(setUrl.getText().toString());
                } else if (stepType.equals("collectInfo")) {
                    //不设置图片

                } else {
                    snc.setEdit(true);
                    snc.setPic(imageOss);
                    if (imageUri != null && !imageUri.toString().isEmpty()) {
                        snc.setImageUri(imageUri);
                    }
                }
                mapList.add(snc);
            }

            // Runs after both adds and edits, which keeps the cropPictureTimes comparison relative
            // to the latest confirmed dialog.
            step++;
            stepAdapter.updateAdapter(mapList);
            stepDialog.dismiss();
        }
    }


    /**
     * Sends the whole edited task to the manage endpoint. Without a logged-in user (no profile, or
     * member uid "0") it goes to login instead. An empty step list only shows a toast.
     */
    private void taskPostAction() {
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            //到登录界面
            Function.loginVerify(EditTaskStepActivity.this);
        } else {
            if (mapList != null && !mapList.isEmpty()) {
                String url = "http://m.site.example/plugin.php?id=yz_task:manage&ac=edit&mobile=2";

                FormBody.Builder builder = new FormBody.Builder();

                // Each step i becomes fields suffixed with its index, e.g. stepType0, title0, url0
                // for a first URL step; stepCount tells the server how many indices to read.
                for (int i = 0; i < mapList.size(); i++) {
                    builder.add("stepType" + i, mapList.get(i).getStepType());
                    builder.add("stepName" + i, mapList.get(i).getStepName());
                    builder.add("title" + i, mapList.get(i).getTitle());
                    switch (mapList.get(i).getStepType()) {
                        case "setUrl":  //URL设置
                            builder.add("url" + i, mapList.get(i).getUrl());
                            break;
                        case "copyData":
                            builder.add("data" + i, mapList.get(i).getData());
                            break;
                        case "setPic":
                        case "setCode":
                        case "collectPic":
                            if (mapList.get(i).getEdit() != null && mapList.get(i).getEdit() && mapList.get(i).getPic() != null) {
                                builder.add("pic" + i, mapList.get(i).getPic());
                            }
                            if (mapList.get(i).getStepType().equals("setPic")) {
                                alreadySetPicture = true;
                            }
                            if (mapList.get(i).getStepType().equals("collectPic")) {
                                alreadyCollectPicture = true;
                            }
                            break;
                    }
                }

                // Task types below 5 need at least one setPic step. Integer.valueOf throws
                // NumberFormatException if the type number is not numeric.
                if (Integer.valueOf(taskData.getTaskTypeNumber()) < 5 && !alreadySetPicture) {
                    Toast.makeText(this, "必须设置一步图文说明！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Every task must contain a collectPic step; both checks return before any request
                // is built, so nothing is sent.
                if (!alreadyCollectPicture) {
                    Toast.makeText(this, "必须收集一张截图！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stores the edited list back on the task before the task-level fields are
                // appended.
                taskData.setStep(mapList);
                builder.add("stepCount", String.valueOf(mapList.size()));
                builder.add("tid", taskData.getTid());
                builder.add("classId", taskData.getClassId());
                builder.add("classIcon", taskData.getClassIcon());
                builder.add("className", taskData.getClassName());
                builder.add("title", taskData.getTitle());
                builder.add("text", taskData.getText());
                builder.add("isRepeat", taskData.getIsRepeat());
                builder.add("auditLimit", taskData.getAuditLimit());
                builder.add("submitLimit", taskData.getSubmitLimit());
                builder.add("subEdit", "true");
                builder.add("formhash", userProfileData.getVariables().getFormhash());
                FormBody body = builder.build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                // The server answers with a message value: "login" forces a new login, "success"
                // closes this screen, and any other value re-enables posting, with "credit" also
                // opening AssetsActivity.
                ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        postBtn.setEnabled(true);
                        Toast.makeText(EditTaskStepActivity.this, "修改失败：" + e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, final String response) throws IOException {
                        MessageBean message = JSON.parseObject(response, MessageBean.class);
                        if (message != null) {
                            if (message.getMessageval().equals("login")) {
                                Function.login(EditTaskStepActivity.this);
                            } else {
                                Toast toast;
                                if (message.getMessageval().equals("success")) {
                                    toast = Toast.makeText(EditTaskStepActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);

                                    EditTaskStepActivity.this.finish();
                                } else {
                                    postBtn.setEnabled(true);
                                    if (message.getMessageval().equals("credit")) {
                                        //余额不足，跳转充值中心
                                        Intent assets = new Intent(EditTaskStepActivity.this, AssetsActivity.class);
                                        startActivity(assets);
                                    }
                                    toast = Toast.makeText(EditTaskStepActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);
                                }
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                });

                // Disabled to block duplicate submissions; only the error and non-success
                // callbacks enable it again.
                postBtn.setEnabled(false);
                Toast.makeText(this, "任务修改中...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "没有添加步骤！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes the content at uri into a bitmap and always closes the stream. It returns null when
     * the data cannot be decoded, and FileNotFoundException reaches the caller.
     */
    private Bitmap decodeImage(Uri uri) throws FileNotFoundException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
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

    /**
     * Used by the edit prefill to show a locally stored picture; a bitmap that fails to decode
     * shows a toast and leaves the image view as it was.
     */
    private void setTaskPicture(Uri imageUri) {
        try {
            Bitmap decodeStream = decodeImage(imageUri);
            if (decodeStream == null) {
                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                showPic.setVisibility(View.VISIBLE);
                showPic.setImageBitmap(decodeStream);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addStep:
                showSelectWindow(v);
                break;
            case R.id.addSetUrl:
                // Each popup entry closes the popup, records the chosen type in the stepType field
                // for the positive button, and opens the dialog in add mode.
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
            case R.id.demoBtn:
                if (taskData != null) {
                    // 预览任务效果
                    taskData.setStatus("5");
                    taskData.setAllowSubmit(false);
                    String dataJSON = JSON.toJSONString(taskData);
                    Intent intent = new Intent(EditTaskStepActivity.this, TaskViewActivity.class);
                    intent.putExtra("demo", "true");
                    intent.putExtra("taskJson", dataJSON);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.postBtn:
                taskPostAction();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the dialog's picker, request code 0, are handled; a cancelled pick
        // changes nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                //步骤图片选择
                cropPictureTimes = step + 1;

                imageOss = data.getStringExtra("imageOss");
                String imgUrl = data.getStringExtra("imageUrl");
                // A local URL wins and is decoded here. Otherwise the server path is loaded
                // remotely, with a relative path prefixed like in the edit prefill. If neither is
                // present, the pick counts as failed.
                if (imgUrl != null && !imgUrl.isEmpty()) {
                    imageUri = Uri.parse(imgUrl);

                    try {
                        Bitmap decodeStream = decodeImage(imageUri);
                        if (decodeStream == null) {
                            Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                        } else {
                            showPic.setVisibility(View.VISIBLE);
                            showPic.setImageBitmap(decodeStream);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                } else if (imageOss != null && !imageOss.isEmpty()) {
                    showPic.setVisibility(View.VISIBLE);
                    if (imageOss.startsWith("http")) {
                        Picasso.with(this).load(imageOss).into(showPic);
                    } else {
                        Picasso.with(this).load("http://www.site.example/" + imageOss).into(showPic);
                    }
                } else {
                    Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
