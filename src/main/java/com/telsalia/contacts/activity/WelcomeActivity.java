/*
 * Runs at launch: it initialises a union session and fetches common app data, then routes to the
 * main screen when opened from a link with taskid and shopid parameters, or to the splash screen
 * otherwise. When the common-data request fails with a JSON error, it fetches the user profile to
 * decide between showing a page in the in-app browser and an in-layout error dialog; other
 * failures show a network error. Each dialog's retry button repeats only the common-data request,
 * and userProfile is shared between getUserProfile and the "update" dialog text.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ad.SplashActivity;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.CookieStore;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.Jump;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Set only by getUserProfile and read by the "update" dialog for its error text.
     */
    private UserProfileData userProfile;
    private MyApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mApp = (MyApplication)getApplication();
        // Both requests are started together; routing depends only on getCommonData, so the union
        // call's result never delays or blocks navigation.
        initUnionApi();
        getCommonData();
    }

    private void initUnionApi(){
        ApiUtils.get("http://union.app.example/plugin.php?id=yz_base:index&ac=init", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onSuccess(String result) {
                // Saves the cookies for the union host into the app's CookieStore once init
                // succeeds; a failure is ignored.
                CookieStore.getInstance(WelcomeActivity.this).setCookieStore(HttpUrl.parse("http://union.app.example"));
            }
            @Override
            public void onFailure(int errorCode) {}
        });
    }

    public void getCommonData(){
        Map<String,String> data = new HashMap<>();
        data.put("version", "210");
        ApiUtils.get("https://m.app.example/plugin.php?id=yz_base:index&ac=common&mobile=2", data, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onSuccess(String result) {
                // A null parse result leaves the activity open with no navigation and no error
                // shown.
                CommonData common = JSON.parseObject(result, CommonData.class);
                if (common != null){
                    // Stores the data in the application before moving on, so later screens can
                    // read it.
                    mApp.setCommonData(common);
                    if(true){
                        ImageView imageCache1 = (ImageView)findViewById(R.id.imageCache1);
                        ImageView imageCache2 = (ImageView)findViewById(R.id.imageCache2);
                        ImageView imageCache3 = (ImageView)findViewById(R.id.imageCache3);
                        ImageView imageCache4 = (ImageView)findViewById(R.id.imageCache4);
                        ImageView imageCache5 = (ImageView)findViewById(R.id.imageCache5);
                        // Assumes at least one slider entry and four help entries, each picture
                        // path appended to the site root.
                        Picasso.with(WelcomeActivity.this).load("http://www.app.example/" + common.getSlider().get(0).getPic()).into(imageCache1);
                        Picasso.with(WelcomeActivity.this).load("http://www.app.example/" + common.getHelp().get(0).getPic()).into(imageCache2);
                        Picasso.with(WelcomeActivity.this).load("http://www.app.example/" + common.getHelp().get(1).getPic()).into(imageCache3);
                        Picasso.with(WelcomeActivity.this).load("http://www.app.example/" + common.getHelp().get(2).getPic()).into(imageCache4);
                        Picasso.with(WelcomeActivity.this).load("http://www.app.example/" + common.getHelp().get(3).getPic()).into(imageCache5);
                    }
                    // A launching URI means the app was opened from a link; its taskid and shopid
                    // query values are passed on as the "taskId" and "shopId" extras, and may be
                    // null if absent.
                    Uri data = getIntent().getData();
                    if(data != null){//通过访问URL跳转到本页面
                        String taskId = data.getQueryParameter("taskid");
                        String shopId = data.getQueryParameter("shopid");
                        Intent intent2 = new Intent(WelcomeActivity.this, MainActivity.class);
                        intent2.putExtra("taskId", taskId);
                        intent2.putExtra("shopId", shopId);
                        startActivity(intent2);
                    }else{
                        Log.d("tag", "WelcomeActivity: goto SplashActivity");
                        Intent splash = new Intent(WelcomeActivity.this, SplashActivity.class);
                        startActivity(splash);
                        // A zero-zero transition makes the switch to the splash screen appear
                        // without animation.
                        overridePendingTransition(0, 0);
                    }
                    // Finishing on success in either branch keeps this screen out of the back
                    // stack.
                    finish();
                }
            }
            //获取失败
            @Override
            public void onFailure(int errorCode) {
                Log.d("tips", "WelcomeActivity: error:"+errorCode);
                // A JSON error means the response was not the expected data, so the profile
                // request is used to find out why.
                if(errorCode == ApiError.JSON_ERROR){
                    getUserProfile();//login is null,hint login again!
                }else{
                    showErrorDialog("netError");
                }
            }
        });
    }
    private void getUserProfile(){
        ApiUtils.get("https://m.app.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onSuccess(String result) {
                userProfile = JSON.parseObject(result, UserProfileData.class);
                if(userProfile != null){
                    // An empty or null error means the profile is fine, so the common-data
                    // response itself is shown in the browser.
                    if(userProfile.getError() == null || userProfile.getError().isEmpty()){
                        openWebBrowser("https://m.app.example/plugin.php?id=yz_base:index&ac=common&mobile=2");
                    }else if (userProfile.getError().equals("user_banned")){
                        //非法访问被禁用！
                        showErrorDialog("crime");
                    }else{
                        // Any error other than "user_banned" is treated as maintenance and its
                        // text is shown.
                        showErrorDialog("update");
                    }
                }
            }
            @Override
            public void onFailure(int errorCode) {
                // The profile response was also not valid JSON, so that page is shown in the
                // browser instead.
                if(errorCode == ApiError.JSON_ERROR){
                    openWebBrowser("https://m.app.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2");
                }else{
                    showErrorDialog("netError");
                }
            }
        });
    }
    private void openWebBrowser(final String url){
        Jump.browser(WelcomeActivity.this, "访问异常", url, null);
        // Finishes so back from the browser does not return here.
        finish();
    }

    /**
     * Any reason other than "crime" or "update", including "netError", falls to the default
     * network message.
     */
    private void showErrorDialog(final String reason){

        Function.setStatusBarColor(WelcomeActivity.this,"#88000000");
        LinearLayout dialog = (LinearLayout) findViewById(R.id.dialog);
        TextView positive = (TextView) findViewById(R.id.positive);
        final TextView messageText = (TextView) findViewById(R.id.text);

        switch (reason){
            case "crime":
                // A ban clears the stored cookies and the application's profile before the message
                // is shown.
                CookieStore.getInstance(WelcomeActivity.this).getCookieStore().removeAll();
                ((MyApplication)getApplication()).clearUserProfile();
                messageText.setText("你因违规操作，已被禁止访问！");
                positive.setText("确 认");
                break;
            case "update":
                // Needs userProfile set by getUserProfile, which is the only caller passing
                // "update".
                messageText.setText("升级维护\n"+userProfile.getError());
                positive.setText("点击重试");
                break;
            default:
                messageText.setText("网络请求失败，点击重试！\n更换网络或者卸载后重新安装！");
                positive.setText("点击重试");
                break;
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageText.setText("正在重新请求...");
                // Retry repeats only the common-data request; the union init is not sent again,
                // and the dialog stays visible until navigation finishes the activity.
                getCommonData();
            }
        });
        dialog.setVisibility(View.VISIBLE);
    }
}
