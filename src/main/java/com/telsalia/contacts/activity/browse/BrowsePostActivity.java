/*
 * Shows a form to publish a new browse ad or, when the "mode" extra is "edit", to change an
 * existing one. The existing ad arrives as JSON in the "browseJson" extra. Price and count
 * watchers keep the price at two decimals and refresh the total through getTotal. Two picker
 * activities return an uploaded image and a linked task through onActivityResult, and these fill
 * imageOss and taskID. A tap on the post button runs attemptNext, which validates the fields and
 * then calls either editAction or postAction. Each action sends a form map to the server and
 * finishes with RESULT_OK when the server answers "success".
 */
package com.telsalia.contacts.activity.browse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.SelectImageActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrowsePostActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView money, name, btnPost;
    private EditText title, text, price, url, num;
    private ImageView showPic;

    /**
     * Read again in attemptNext to choose between validation rules and requests, so it must be set
     * in onCreate before any click.
     */
    private String mode;
    /**
     * imageOss is sent as "pic" by both requests. taskID is sent as "tid" only by postAction.
     * strAid is the edited ad's id and is also part of the edit token.
     */
    private String imageOss, taskID, strAid;
    /**
     * Used only to load the chosen image for the preview; the server receives imageOss instead.
     */
    private Uri imageUri;
    private int coinType = 1;   //支付方式，1代表金币，2代表钻石
    /**
     * May be null; getTotal then leaves the diamond amount out of the total.
     */
    private CommonData commonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_post);
        Function.setStatusBarColor(this, "#fd9527");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        commonData = ((MyApplication)getApplication()).getCommonData();
        name = (TextView) findViewById(R.id.name);
        title = (EditText) findViewById(R.id.title);
        text = (EditText) findViewById(R.id.text);
        url = (EditText) findViewById(R.id.url);
        price = (EditText) findViewById(R.id.price);
        num = (EditText) findViewById(R.id.num);
        money = (TextView) findViewById(R.id.money);
        btnPost = (TextView) findViewById(R.id.btnPost);
        showPic = (ImageView) findViewById(R.id.showPic);
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point. For "1.234", the point is at index 1
                // and 5-1-1 = 3 > 2, so the text is cut to subSequence(0, 4) = "1.23".
                if(s.toString().contains(".")){
                    if(s.length()-1-s.toString().indexOf(".")>2){
                        s = s.toString().subSequence(0,s.toString().indexOf(".")+2+1);
                        price.setText(s);
                        price.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point.
                if(s.toString().trim().equals(".")){
                    s = "0"+s;
                    price.setText(s);
                    price.setSelection(2);
                }
                // Stops a leading zero from being followed by another digit: "05" is cut back to
                // "0". The early return skips the total here, but setText fires this watcher
                // again, and that pass refreshes it.
                if(s.toString().startsWith("0") && s.toString().trim().length()>1){
                    if(!s.toString().substring(1,2).equals(".")){
                        price.setText(s.subSequence(0,1));
                        price.setSelection(1);
                        return;
                    }
                }
                // The total is computed from the EditText contents, not from s, so it also
                // reflects any trimming done above.
                money.setText(getTotal());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                money.setText(getTotal());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        RadioGroup payGroup = (RadioGroup) findViewById(R.id.payGroup);
        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other checked id leaves coinType as it was. Only postAction sends it.
                switch (checkedId){
                    case R.id.payCoin:
                        coinType = 1;
                        break;
                    case R.id.payDiamond:
                        coinType = 2;
                        break;
                }
            }

        });
        LinearLayout selectTid = (LinearLayout) findViewById(R.id.selectTid);
        LinearLayout selectPic = (LinearLayout) findViewById(R.id.selectPic);
        selectTid.setOnClickListener(this);
        selectPic.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        LinearLayout numBox = (LinearLayout) findViewById(R.id.numBox);
        LinearLayout payBox = (LinearLayout) findViewById(R.id.payBox);
        mode = getIntent().getStringExtra("mode");
        if(mode != null && mode.equals("edit")){
            toolbar.setTitle("修改浏览广告");
            String browseJson = getIntent().getStringExtra("browseJson");
            if(browseJson != null){
                // This parse may yield null, and then the form stays empty. The title getter is
                // assumed non-null, because its length is used for the cursor position.
                BrowseData.DataBean dataBean = JSON.parseObject(browseJson, BrowseData.DataBean.class);
                if(dataBean != null){
                    strAid = dataBean.getAid();
                    title.setText(dataBean.getTitle());
                    // Puts the cursor at the end of the prefilled title.
                    title.setSelection(dataBean.getTitle().length());
                    text.setText(dataBean.getText());
                    url.setText(dataBean.getUrl());
                    if(dataBean.getPic() != null && !dataBean.getPic().isEmpty()){
                        // Absolute http URLs load as given. Other values are treated as paths on
                        // the site and get the host prefix.
                        if(dataBean.getPic().startsWith("http")){
                            Picasso.with(this).load(dataBean.getPic()).into(showPic);
                        }else{
                            Picasso.with(this).load("http://www.appsite.example/" + dataBean.getPic()).into(showPic);
                        }
                    }
                }
            }
            btnPost.setText("确认修改");
            // Count and payment are hidden because editAction sends neither num, price nor
            // coinType.
            numBox.setVisibility(View.GONE);
            payBox.setVisibility(View.GONE);
        }else{
            toolbar.setTitle("发布浏览广告");
            btnPost.setText("确认发布");
            numBox.setVisibility(View.VISIBLE);
            payBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the total label from price times count. Text that does not parse, including empty
     * text, counts as 0, so the zero label is shown. Example: price 0.5 and count 10 give "共计 5.00
     * 元", plus 5 × getDiamondPer() / 100 in the bracket when commonData is set.
     */
    private String getTotal(){
        float fPrice = 0f;
        int iNum = 0;
        try{
            fPrice = Float.valueOf(price.getText().toString());
        }catch(Exception e){

        }
        try{
            iNum = Integer.valueOf(num.getText().toString());
        }catch(Exception e){

        }
        if(fPrice * iNum > 0){
            if(commonData != null){
                // Both amounts use two decimals. Locale.CHINA keeps a point as the decimal
                // separator.
                return "共计 " + String.format(Locale.CHINA, "%.2f", (fPrice * iNum)) + " 元（"
                        + String.format(Locale.CHINA, "%.2f", (fPrice * iNum * commonData.getDiamondPer() / 100))
                        + "万钻石）";
            }else{
                return "共计 " + String.format(Locale.CHINA, "%.2f", (fPrice * iNum)) + " 元";
            }

        }else{
            return "共计 0元";
        }
    }
    /**
     * Clears old errors first, so only the fields that fail in this pass are marked.
     */
    private void attemptNext(){
        num.setError(null);
        price.setError(null);
        title.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Count and price must be non-empty and above zero only when posting. Edit mode hides
        // those fields and only checks the title.
        if(mode == null || !mode.equals("edit")){
            if(TextUtils.isEmpty(num.getText().toString()) ||
                    Float.valueOf(num.getText().toString()) <= 0){
                num.setError("数量需大于0");
                focusView = num;
                cancel = true;
            }
            if(TextUtils.isEmpty(price.getText().toString()) ||
                    Float.valueOf(price.getText().toString()) <= 0){
                price.setError("价格需大于0");
                focusView = price;
                cancel = true;
            }
        }
        if(TextUtils.isEmpty(title.getText().toString())){
            title.setError("标题不能为空");
            focusView = title;
            cancel = true;
        }
        // focusView holds the last failing check in this order, so the title wins over price, and
        // price wins over count.
        if(cancel){
            focusView.requestFocus();
        }else{
            if(mode!=null && mode.equals("edit")){
                editAction();
            }else{
                postAction();
            }
        }
    }

    private void editAction(){
        final UserProfileData userProfileData = ((MyApplication)getApplication()).getUserProfile();
        // A null profile or a uid of "0" counts as not logged in, and control goes to
        // Function.loginVerify instead of the request.
        if(userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")){
            // The token is the MD5 of uid, a fixed salt and the ad id, in that order. The server
            // request carries uid and aid separately next to it.
            String token = Function.getMd5(userProfileData.getVariables().getMember_uid() + "YOUR_TOKEN_SALT" + strAid);
            Map<String, String> map = new HashMap<>();
            map.put("uid", userProfileData.getVariables().getMember_uid());
            map.put("aid", strAid);
            map.put("title", title.getText().toString());
            map.put("text", text.getText().toString());
            map.put("url", url.getText().toString());
            map.put("token", token);
            // "pic" is sent only when an image was picked in this session.
            if(imageOss != null){
                map.put("pic", imageOss);
            }
            ApiUtils.post("http://union.appsite.example/plugin.php?id=yz_browse:index&ac=edit&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // Unlike postAction, the button stays enabled while the edit request runs.
                    btnPost.setText("任务修改中...");
                }

                @Override
                public void onFailure(int errorType) {
                    ApiError.showError(BrowsePostActivity.this, errorType);
                    btnPost.setText("确认修改");
                }

                @Override
                public void onSuccess(String response) {
                    MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
                    // Any code other than "success" shows the server's message and restores the
                    // button text, so the user can retry.
                    if(msgBean.getCode().equals("success")){
                        Toast.makeText(BrowsePostActivity.this, msgBean.getMsg(), Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the caller that the ad changed.
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        ApiError.showMsg(BrowsePostActivity.this, msgBean.getCode(), msgBean.getMsg());
                        btnPost.setText("确认修改");
                    }
                }

            });
        }else{
            Function.loginVerify(this);
        }
    }

    private void postAction(){
        UserProfileData userProfileData = ((MyApplication)getApplication()).getUserProfile();
        if(userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")){
            Map<String, String> map = new HashMap<>();
            map.put("coinType", String.valueOf(coinType));
            map.put("title", title.getText().toString());
            map.put("text", text.getText().toString());
            map.put("url", url.getText().toString());
            map.put("price", price.getText().toString());
            map.put("num", num.getText().toString());
            // "tid" is sent only when a task was picked through the selectTid row.
            if(taskID!=null){
                map.put("tid", taskID);
            }
            if(imageOss != null){
                map.put("pic", imageOss);
            }
            ApiUtils.post("http://m.appsite.example/plugin.php?id=yz_api:browse&ac=post&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    btnPost.setText("发布中...");
                    // Disabling the button stops a second tap from sending a duplicate post while
                    // the request is pending. Both failure paths turn it back on.
                    btnPost.setEnabled(false);
                }

                @Override
                public void onFailure(int errorType) {
                    ApiError.showError(BrowsePostActivity.this, errorType);
                    btnPost.setText("确认发布");
                    btnPost.setEnabled(true);
                }

                @Override
                public void onSuccess(String response) {
                    MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
                    if(msgBean.getCode().equals("success")){
                        Toast.makeText(BrowsePostActivity.this, msgBean.getMsg(), Toast.LENGTH_SHORT).show();
                        // When the caller passed open=browse, the ad list screen opens after a
                        // successful post, before this activity finishes.
                        String open = getIntent().getStringExtra("open");
                        if(open != null && open.equals("browse")){
                            startActivity(new Intent(BrowsePostActivity.this, BrowseListActivity.class));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        ApiError.showMsg(BrowsePostActivity.this, msgBean.getCode(), msgBean.getMsg());
                        btnPost.setText("确认发布");
                        btnPost.setEnabled(true);
                    }
                }

            });
        }else{
            Function.loginVerify(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Request codes 0 (image) and 1 (task) must match the checks in onActivityResult.
        switch (v.getId()){
            case R.id.selectPic:
                Intent intent = new Intent(this, SelectImageActivity.class);
                intent.putExtra("mode", "browse");
                startActivityForResult(intent, 0);
                break;
            case R.id.selectTid:
                Intent intentSelect = new Intent(this, ManageTaskActivity.class);
                intentSelect.putExtra("mode", "selectTask");
                intentSelect.putExtra("from", "browse");
                startActivityForResult(intentSelect, 1);
                break;
            case R.id.btnPost:
                attemptNext();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or empty results from the image picker are ignored. A result with no imageUrl
        // shows a failure toast.
        if(requestCode == 0 && resultCode == RESULT_OK && data != null){
            String imageUrl = data.getStringExtra("imageUrl");
            if(imageUrl != null){
                // imageOss is kept for the upload. The imageUrl is only opened locally for the
                // preview.
                imageOss = data.getStringExtra("imageOss");
                imageUri = Uri.parse(imageUrl);
                InputStream inputStream = null;
                try {
                    // 通过 Uri 读取选中的图片并显示
                    inputStream = getContentResolver().openInputStream(imageUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // decodeStream returns null when the stream holds no decodable image; the user
                    // then gets a toast instead of a preview.
                    if (bitmap == null) {
                        Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                    } else {
                        showPic.setImageBitmap(bitmap);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally, so it is released whether decoding worked
                    // or not.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }
        }
        // A chosen task fills the name row with its ID and replaces the ad title with the task's
        // title.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null){
            String title = data.getStringExtra("title");
            String strName = data.getStringExtra("name");
            taskID = data.getStringExtra("tid");
            name.setTextColor(Color.parseColor("#333333"));
            name.setText(strName + "（ID: " + taskID + "）");
            // this.title is needed because the local String title hides the EditText field.
            this.title.setText(title);
        }
    }
}
