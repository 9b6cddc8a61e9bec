/*
 * Shows task submissions in a swiping pager and lets the reviewer pass or fail the one on screen.
 * Items come either from a single JSON extra or from a POST that returns a list, and both land in
 * taskAuditData. currentPosition is kept in step by the page listener and the arrow buttons, and
 * it picks the item that every dialog, request and button update acts on. A verdict goes through a
 * dialog and a POST, then updates the buttons, the item's local status and the result intent, and
 * messages the submitter when the IM client is logged in. Failing needs a reason and an image
 * picked through SelectImageActivity, which returns through onActivityResult.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.TaskAuditAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.IMUtils;
import com.telsalia.contacts.base.RotationPageTransformer;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.TaskRewardData;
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
 * Acts as the click listener for the arrows, both audit buttons and the failure dialog's image
 * views, all dispatched by view id in onClick.
 */
public class TaskAuditActivity extends AppCompatActivity implements View.OnClickListener{

    private ViewPager auditPager;
    private Button auditYes,auditNo;
    private RelativeLayout leftAndRight;
    private AlertDialog successDialog,failureDialog;
    private TaskAuditAdapter auditAdapter;
    private View successView,failureView;
    /**
     * Index into taskAuditData of the visible item; starts at 0 to match the pager's first page
     * and is read by the dialogs, auditAction and IMAllowChat.
     */
    private int currentPosition = 0;
    /**
     * Null until data arrives; in single-item mode it holds one element, and a successful list
     * request replaces it wholesale.
     */
    private List<TaskRewardData> taskAuditData;
    /**
     * Value of the picker's "imageOss" extra; sent as "pic" only with a fail verdict.
     */
    private String imageOss;
    /**
     * Local URI of the picked image; the failure dialog refuses to submit while it is null or
     * empty.
     */
    private Uri imageUri;
    /**
     * Taken from the "mode" extra with "audit" as default, and posted with the list request.
     */
    private String auditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_audit);

        Function.setStatusBarColor(this,"#fd9527");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white","#fd9527");
        toolbar.setTitle("任务审核");

        ImageView toLeft=findViewById(R.id.toLeft);
        ImageView toRight=findViewById(R.id.toRight);
        toLeft.setOnClickListener(this);
        toRight.setOnClickListener(this);

        leftAndRight=findViewById(R.id.leftAndRight);
        auditYes=findViewById(R.id.auditYes);
        auditNo=findViewById(R.id.auditNo);
        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);

        auditPager=findViewById(R.id.auditPager);
        // Draws pages in reverse order with the rotation transformer; the offscreen limit keeps
        // two pages on each side built.
        auditPager.setPageTransformer(true,new RotationPageTransformer(8,0.99f));
        auditPager.setOffscreenPageLimit(2);
        auditPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition equal to the swiped page so the arrows, dialogs and
                // requests act on what is visible.
                currentPosition=position;
                if(taskAuditData!=null && taskAuditData.get(position)!=null){
                    setButtonStatus(taskAuditData.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // "only" hides the audit button box, making the screen view-only; any other non-null value
        // keeps the buttons and is posted unchanged.
        auditMode=getIntent().getStringExtra("mode");
        if(auditMode==null){
            auditMode="audit";
        }else if(auditMode.equals("only")){
            LinearLayout auditBox=findViewById(R.id.auditBox);
            auditBox.setVisibility(View.GONE);
        }

        // Single-item path: no network call, and the arrow row is left as the layout sets it,
        // because only the list request makes it visible.
        String taskDataJson=getIntent().getStringExtra("taskDataJson");
        if(taskDataJson!=null){
            taskAuditData=new ArrayList<>();
            taskAuditData.add(JSON.parseObject(taskDataJson,TaskRewardData.class));

            //如果内容无法显示
            if(taskAuditData.get(0).getStep()==null){
                // Builds a one-step placeholder with a picture so the adapter has something to
                // render when the submission has no steps; its title tells the reviewer to fail it
                // and ask for a resubmission.
                List<TaskRewardData.StepBean> step=new ArrayList<>();
                TaskRewardData.StepBean stepBean=new TaskRewardData.StepBean();
                stepBean.setStep("0");
                stepBean.setStepType("collectPic");
                stepBean.setTitle("提交异常，内容无法展示。\n审核为失败后联系对方重新提交。\n多为提交内容包含特殊字符，图标导致。");
                stepBean.setCollectPic("source/plugin/yz_base/images/no_image.png");
                step.add(stepBean);
                taskAuditData.get(0).setStep(step);
            }


            auditAdapter = new TaskAuditAdapter(this,taskAuditData);
            // Needed because onPageSelected does not fire for the initial page.
            setButtonStatus(taskAuditData.get(0));
        }else{
            // Without a tid only a toast is shown and the pager stays empty; audit buttons then
            // hit the empty-list guard in onClick.
            String tid=getIntent().getStringExtra("tid");
            if(tid==null){
                Toast.makeText(TaskAuditActivity.this,"任务ID不存在！",Toast.LENGTH_SHORT).show();
            }else{
                getAuditData(tid);
            }
            // Placeholder adapter with no data until the request returns and getAuditData swaps in
            // a filled one.
            auditAdapter = new TaskAuditAdapter(this,null);
        }
        auditPager.setAdapter(auditAdapter);


    }

    //从接口获取审核信息
    private void getAuditData(String tid){

        // The page parameter is left without a value; mode and tid go in the form body.
        String api="https://m.taskapp.example/plugin.php?id=yz_task:manage&ac=log&mobile=2&page=";
        FormBody formBody=new FormBody.Builder()
                .add("mode",auditMode)
                .add("tid",tid)
                .build();
        Request request=new Request.Builder()
                .url(api)
                .post(formBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAuditActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, final String response) throws IOException{

                // A null or empty array leaves taskAuditData null or empty and only toasts;
                // otherwise a new adapter replaces the placeholder, the arrows appear and the
                // buttons are set for item 0.
                taskAuditData=JSON.parseArray(response,TaskRewardData.class);
                if(taskAuditData==null || taskAuditData.isEmpty()){
                    Toast.makeText(TaskAuditActivity.this,"暂无审核！",Toast.LENGTH_SHORT).show();
                }else{
                    auditAdapter = new TaskAuditAdapter(TaskAuditActivity.this,taskAuditData);
                    auditPager.setAdapter(auditAdapter);

                    leftAndRight.setVisibility(View.VISIBLE);
                    setButtonStatus(taskAuditData.get(0));
                }
            }

        });
    }

    /**
     * Builds the pass dialog once and reuses it; only the reward text is refreshed on each call.
     * The positive button posts TYPE_PASS with an empty reason, and the dialog stays open until
     * auditAction's success branch dismisses it, since it is not cancelable.
     */
    private void showSuccessDialog(){
        if(successDialog==null){
            successView=View.inflate(this, R.layout.dialog_task_manage,null);
            Button negativeButton=successView.findViewById(R.id.negativeButton);
            Button positiveButton=successView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    successDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditAction("TYPE_PASS","");
                }
            });

            TextView dialogTitle=successView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("审核通过");

            successDialog=new AlertDialog.Builder(this)
                    .setView(successView)
                    .setCancelable(false)
                    .create();
        }

        //设置提示文本
        TextView dialogTips=successView.findViewById(R.id.dialogTips);
        // Reads the reward of the current item, so a reward of 5 shows "发放赏金：5 元".
        dialogTips.setText("发放赏金："+taskAuditData.get(currentPosition).getReward()+" 元");
        successDialog.show();
    }

    /**
     * Built once like the pass dialog; the activity is the click listener for selectImage and
     * showPicture, so tapping either goes through onClick to the image picker.
     */
    private void showFailureDialog(){
        if(failureDialog==null){
            failureView=View.inflate(this, R.layout.dialog_task_audit_failed,null);
            Button negativeButton=failureView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { failureDialog.dismiss(); }
            });
            TextView selectImage=failureView.findViewById(R.id.selectImage);
            ImageView showPicture=failureView.findViewById(R.id.showPicture);
            selectImage.setOnClickListener(this);
            showPicture.setOnClickListener(this);
            final EditText auditReason=failureView.findViewById(R.id.auditReason);
            Button positiveButton=failureView.findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the reason first and the image second; TYPE_FAIL is posted only when
                    // both are present.
                    auditReason.setError(null);
                    if(auditReason.getText().toString().isEmpty()){
                        auditReason.setError("失败理由不能为空");
                        auditReason.requestFocus();
                    }else if(imageUri == null || imageUri.toString().isEmpty()) {
                        Toast tastAuditImgNull=Toast.makeText(TaskAuditActivity.this, "后台数据，图片不能为空", Toast.LENGTH_SHORT);
                        tastAuditImgNull.setGravity(Gravity.CENTER, 0, 0);
                        tastAuditImgNull.show();
                    }else{
                        auditAction("TYPE_FAIL",auditReason.getText().toString());
                    }
                }
            });
            failureDialog=new AlertDialog.Builder(this)
                    .setView(failureView)
                    .setCancelable(false)
                    .create();
        }

        //清空上一次数据
        imageUri=Uri.parse("");
        // Together with the URI reset above, returns the dialog to its no-image state on every
        // open, so a picture chosen for an earlier item is not shown or reused.
        TextView selectImage=failureView.findViewById(R.id.selectImage);
        ImageView showPicture=failureView.findViewById(R.id.showPicture);
        selectImage.setVisibility(View.VISIBLE);
        showPicture.setVisibility(View.GONE);

        failureDialog.show();
    }

    //审核通过/失败
    private void auditAction(final String mode, final String auditReason){
        // The current item's lid goes in the query and mode and reason go in the body; "pic" is
        // added only for a fail when a picked image supplied an OSS value.
        String api="https://www.taskapp.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid="+taskAuditData.get(currentPosition).getLid();
        FormBody.Builder formBodyBuilder=new FormBody.Builder()
                .add("mode",mode)
                .add("reason",auditReason);
        if(mode.equals("TYPE_FAIL") && imageOss!=null){
            formBodyBuilder.add("pic",imageOss);
        }

        FormBody formBody=formBodyBuilder.build();
        Request request=new Request.Builder()
                .url(api)
                .post(formBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAuditActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException{
                // "login" sends the user to log in; "success" updates the screen for the given
                // mode; any other value just shows the server's messagestr, which is shown after
                // success as well.
                MessageBean messageBean=JSON.parseObject(response,MessageBean.class);
                if(messageBean.getMessageval().equals("login")){
                    Function.login(TaskAuditActivity.this);
                }else{
                    if(messageBean.getMessageval().equals("success")){
                        // Carries the new status, "1" or "3", back to whichever activity started
                        // this one for a result.
                        Intent result=new Intent(TaskAuditActivity.this,TaskAuditLogActivity.class);
                        if(mode.equals("TYPE_PASS")){

                            // With a title of "X" the submitter receives "任务审核通过，赏金已发放到账户！（标题：X）".
                            IMAllowChat("任务审核通过，赏金已发放到账户！（标题："+taskAuditData.get(currentPosition).getTitle()+"）");
                            auditYes.setText("已通过！");
                            auditYes.setEnabled(false);
                            auditNo.setVisibility(View.GONE);
                            // Updating the local status keeps later setButtonStatus and onClick
                            // calls consistent when the user swipes back; status "3" makes auditNo
                            // open the log instead of the fail dialog.
                            taskAuditData.get(currentPosition).setStatus("1");
                            successDialog.dismiss();

                            result.putExtra("status","1");
                        }else{
                            IMAllowChat("任务审核失败，请及时修改提交！（标题："+taskAuditData.get(currentPosition).getTitle()+"；理由："+auditReason+"）");
                            // Same text setButtonStatus gives status "3" with report "0".
                            auditNo.setText(Html.fromHtml("已失败 <font color='#ff5941'>[ 去举报 ]</font>"));
                            auditYes.setVisibility(View.GONE);
                            taskAuditData.get(currentPosition).setStatus("3");
                            failureDialog.dismiss();

                            result.putExtra("status","3");
                        }

                        setResult(RESULT_OK,result);
                    }
                    Toast.makeText(TaskAuditActivity.this,messageBean.getMessagestr(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //发起网易聊天
    private void IMAllowChat(final String msgStr) {

        // Does nothing unless the IM client is logged in. Posts toUid to the allow endpoint and,
        // on "success", sends the text through IMUtils with the "audit" tag; network errors are
        // dropped. toUid is read once here, so the callback messages the same user even if the
        // page changes meanwhile.
        if(NIMClient.getStatus() == StatusCode.LOGINED) {
            final String toUid = taskAuditData.get(currentPosition).getUid();
            String api = "https://m.taskapp.example/plugin.php?id=yz_base:apiim&ac=allow&mobile=2";
            FormBody formBody = new FormBody.Builder()
                    .add("mode","token")
                    .add("toUid",toUid)
                    .build();
            Request request = new Request.Builder()
                    .url(api)
                    .post(formBody)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    return;
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                    if (messageBean != null) {
                        if (messageBean.getMessageval().equals("login")) {
                            Function.login(TaskAuditActivity.this);
                        }else if(messageBean.getMessageval().equals("success")){
                            IMUtils.sendText(toUid,msgStr,"audit");
                        }
                    }
                }
            });
        }
    }

    //设置审核通过/审核失败按键状态
    private void setButtonStatus(TaskRewardData dataAuditItem){
        // A null item leaves the buttons untouched, and a status outside these cases keeps
        // whatever state the previous item set.
        if(dataAuditItem!=null){
            Log.d("tag", "setButtonStatus: r"+dataAuditItem.getReport());
            switch (dataAuditItem.getStatus()){
                case "1": //已通过
                    auditNo.setVisibility(View.GONE);
                    auditYes.setVisibility(View.VISIBLE);
                    auditYes.setText("已通过！");
                    auditYes.setEnabled(false);
                    break;
                case "0":
                case "3": //已失败

                    auditNo.setVisibility(View.VISIBLE);
                    // "0" shows a fixed, disabled failed label; for "3" a report value of "0"
                    // enables the report link, which onClick turns into opening the log, and
                    // anything else shows it as already reported and disabled.
                    if(dataAuditItem.getStatus().equals("0")){
                        auditNo.setText("已失败！");
                       auditNo.setEnabled(false);
                    }else{
                        if(dataAuditItem.getReport().equals("0")){
                            auditNo.setText(Html.fromHtml("已失败 <font color='#ff5941'>[ 去举报 ]</font>"));
                            auditNo.setEnabled(true);
                        }else{
                            auditNo.setText(Html.fromHtml("已失败 <font color='#ff5941'>[ 已举报 ]</font>"));
                            auditNo.setEnabled(false);
                        }
                    }
                    auditYes.setVisibility(View.GONE);
                    break;
                case "2": //已超时
                    auditNo.setVisibility(View.VISIBLE);
                    auditNo.setText("超时未提交！");
                    auditNo.setEnabled(false);
                    auditYes.setVisibility(View.GONE);
                    break;
                case "5": //已报名
                    auditNo.setVisibility(View.VISIBLE);
                    auditNo.setText("已报名，等待提交！");
                    auditNo.setEnabled(false);
                    auditYes.setVisibility(View.GONE);
                    break;
                case "4": //待审核
                    // "4" is the only status that enables both buttons.
                    auditNo.setVisibility(View.VISIBLE);
                    auditNo.setText("审核失败");
                    auditNo.setEnabled(true);
                    auditYes.setVisibility(View.VISIBLE);
                    auditYes.setText("审核通过");
                    auditYes.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.auditNo:
                if(taskAuditData!=null && !taskAuditData.isEmpty()){
                    // A failed item's auditNo opens the task log for its tid instead of failing it
                    // again.
                    if(taskAuditData.get(currentPosition).getStatus().equals("3")){
                        //跳转审核日志
                        Intent intent=new Intent(this,TaskAuditLogActivity.class);
                        intent.putExtra("tid",taskAuditData.get(currentPosition).getTid());
                        startActivity(intent);
                    }else{
                        //审核失败
                        showFailureDialog();
                    }
                }else{
                    Toast.makeText(this,"暂无任务审核！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.auditYes:
                if(taskAuditData!=null && !taskAuditData.isEmpty()){
                    //审核通过
                    showSuccessDialog();
                }else{
                    Toast.makeText(this,"暂无任务审核！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.selectImage:
            case R.id.showPicture:
                //选择图片
                Intent intent=new Intent(this,SelectImageActivity.class);
                intent.putExtra("mode","report");
                // Request code 0 is the one onActivityResult handles; the "report" mode is passed
                // to the picker.
                startActivityForResult(intent, 0);
                break;
            case R.id.toLeft:
                // Moves the pager as well as the index, and the page listener then sets the same
                // value, so both stay equal; the ends show a toast instead of moving.
                if(currentPosition>0){
                    currentPosition--;
                    auditPager.setCurrentItem(currentPosition);
                }else{
                    Toast.makeText(this,"已到第一条",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.toRight:
                // The upper bound is the last index, so with 3 items the button stops at position
                // 2.
                if(currentPosition<taskAuditData.size()-1){
                    currentPosition++;
                    auditPager.setCurrentItem(currentPosition);
                }else{
                    Toast.makeText(this,"已到最后一条",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only picker results with code 0, RESULT_OK and data.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data != null){
                    // 获取图片路径
                    String imgUrl = data.getStringExtra("imageUrl");
                    if (imgUrl != null) {
                        // imageOss and imageUri are stored before decoding, so the URI counts as
                        // picked even when the bitmap fails to load.
                        imageOss = data.getStringExtra("imageOss");
                        imageUri = Uri.parse(imgUrl);
                        try {
                            // 读取uri所在的图片
                            InputStream in = getContentResolver().openInputStream(imageUri);
                            // The stream is closed right after decoding; a null bitmap shows a
                            // toast and leaves the preview hidden.
                            Bitmap bm = BitmapFactory.decodeStream(in);
                            if (in != null) {
                                in.close();
                            }
                            if (bm == null) {
                                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // failureView exists here because the picker is only launched from
                                // the failure dialog's views.
                                final TextView selectImage=failureView.findViewById(R.id.selectImage);
                                final ImageView showPicture=failureView.findViewById(R.id.showPicture);
                                selectImage.setVisibility(View.GONE);
                                showPicture.setVisibility(View.VISIBLE);
                                showPicture.setImageBitmap(bm);
                            }
                        } catch (FileNotFoundException e) {
                            // Errors are only printed; the preview stays as it was.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
