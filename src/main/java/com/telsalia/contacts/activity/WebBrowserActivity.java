/*
 * Shows a web page in a WebView in one of three modes chosen by the "type" intent extra: a timed
 * ad view, a recharge page, or a plain page titled from the "title" extra. In ad mode with both
 * "aid" and "price" extras, a Timer task counts down from 8 once per second and posts each value
 * to a Handler, which updates the toolbar and, at zero, stops the timer and reports the finished
 * view to the server. Cookies held in the app's CookieStore are copied into the WebView before the
 * first load. Only the plain mode lets the back key step back through page history, and recharge
 * mode needs two back presses within two seconds to leave.
 */
package com.telsalia.contacts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.browse.BrowseListActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.CookieStore;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;

public class WebBrowserActivity extends AppCompatActivity{

    private CommonToolbar toolbar;
    private ProgressBar progressBar;
    private WebView webBrowser;
    private String browserUrl;
    /**
     * Selects the mode in onCreate and is read again in onBackPressed; null means nothing is set
     * up and no page is loaded.
     */
    private String browserType;
    private String aid;//广告id
    private String price;//广告收益
    /**
     * Only created in ad mode, so every cancel site checks it for null.
     */
    private Timer mTimer;
    /**
     * Created with the activity, so it is bound to the main thread's looper and timer ticks from
     * the Timer thread reach the UI through it.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private long exitTime = 0;   //再按一次退出程序（标识）
    private Boolean lastPage = true;//为true时返回键在网页内后退

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        Function.setStatusBarColor(WebBrowserActivity.this,"#000000");
        toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webBrowser = (WebView) findViewById(R.id.webBrowser);
        browserType = getIntent().getStringExtra("type");
        // Without a type the activity stays blank: no title, no browser settings and no URL load.
        if(browserType == null){
            return;
        }
        switch (browserType){
            case "BrowseAds":
                // Ad and recharge modes skip the in-page back-key listener set up in setBrowser,
                // so back goes straight to onBackPressed.
                lastPage = false;
                toolbar.setTitle("商家广告：浏览 8 S");
                Toast toast = Toast.makeText(WebBrowserActivity.this," 正在进入广告页面...  ",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                aid = getIntent().getStringExtra("aid");
                price = getIntent().getStringExtra("price");
                // Without both extras no countdown runs, so the server is never told the ad was
                // viewed.
                if(aid == null || price == null){
                    break;
                }
                mTimer = new Timer();
                // A delay of 0 and a period of 1000 ms post 8 at once, 7 after one second, and so
                // on, so 0 arrives after about 8 seconds.
                mTimer.schedule(new AdsTimerTask(8),0,1*1000);
                break;
            case "Recharge":
                lastPage = false;
                toolbar.setTitle("在线充值");
                Toast toast2 = Toast.makeText(WebBrowserActivity.this," 正在进入充值页面... ",Toast.LENGTH_SHORT);
                toast2.setGravity(Gravity.CENTER,0,0);
                toast2.show();
                break;
            default:
                toolbar.setTitle(getIntent().getStringExtra("title"));
        }
        // aid is only assigned in ad mode, so the warning Snackbar appears only there, and only
        // when the aid extra was present.
        if(aid != null){
            Snackbar sBar = Snackbar.make(toolbar,"请不要投资，转账打款，谨防诈骗！\n请不要相信，日赚几百，兼职刷单！",5000).setAction("谨防诈骗",null);
            sBar.getView().setBackgroundColor(Color.parseColor("#ff5941"));
            ((TextView) sBar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            sBar.show();
        }
        //打开指定页面
        browserUrl = getIntent().getStringExtra("url");
        Log.d("tag", "browser: Address: " + browserUrl);
        // Must run after lastPage is set above, because setBrowser reads it to decide whether to
        // install the key listener.
        setBrowser();
    }

    /**
     * Configures the WebView, installs the navigation and progress callbacks, syncs cookies and
     * then loads browserUrl, in that order, so cookies are in place for the first request.
     */
    private void setBrowser(){
        webBrowser.getSettings().setJavaScriptEnabled(true);
        webBrowser.getSettings().setAllowFileAccess(true);
        webBrowser.getSettings().setSupportZoom(true);//支持缩放
        webBrowser.getSettings().setBuiltInZoomControls(false);//隐藏缩放工具
        webBrowser.setInitialScale(100);
        webBrowser.getSettings().setUseWideViewPort(true);
        webBrowser.getSettings().setDomStorageEnabled(true);//启用或禁用DOM
        webBrowser.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//设置高优先级,页面排版优化☆
        webBrowser.setWebViewClient(new WebViewClient(){//避免直接跳转浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("tag", "shouldOverrideUrlLoading: "+url);
                try {
                    // Payment, mail and phone schemes cannot be rendered by the WebView, so they
                    // are handed to whatever app handles ACTION_VIEW for that URI.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")|| url.startsWith("mailto:")
                            || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // Returning false lets the WebView try the URL itself when no app could take
                    // it.
                    return false;
                }
                // Every other URL is loaded in this same WebView; returning true stops the default
                // handling from also acting on it.
                view.loadUrl(url);
                return true;
            }
        });
        webBrowser.setWebChromeClient(new WebChromeClient(){//加载进度条
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once progress reaches 100 and shown again as soon as a new
                // load reports less.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // True only in the plain mode, since both the ad and recharge cases set it to false.
        if(lastPage){//非最后页面      监听按键
            Log.d("tag", "setBrowser: 1");
            webBrowser.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d("tag", "onKey: 1");
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.d("tag", "onKey: 2");
                        // Consumes back only while there is history; with none, false is returned
                        // and the press falls through to onBackPressed.
                        if (keyCode == KeyEvent.KEYCODE_BACK && webBrowser.canGoBack()) {
                            Log.d("tag", "onKey: 3");
                            webBrowser.goBack();  // goBack()表示返回WebView的上一页面
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        // The cookies are written for the host passed here, while synCookies reads them from the
        // CookieStore entry of the mobile host.
        synCookies(this, "http://www.app.example/");
        webBrowser.loadUrl(browserUrl);
    }

    //广告完成验证，调用api接口，通知服务器验证结果
    private void AdsCheckTask() {
        UserProfileData profile = ((MyApplication)this.getApplication()).getUserProfile();//获取当前会话的全局变量信息 MyApplication 是继承于Application类
        // Skips the report when no profile is loaded or the member uid is "0".
        if(profile == null || profile.getVariables().getMember_uid().equals("0")){//未登陆不能获取到积分信息！
            Log.d("tag", "AdsCheckTask: not login!");
            return;
        }
        String salt = "1";
        String secret = "YOUR_TOKEN_SECRET";
        // The token is the MD5 of the member uid, the salt, the secret and the ad id concatenated
        // in that order, so the server can rebuild it from the same values.
        String token = Function.getMd5(profile.getVariables().getMember_uid() + salt + secret + aid);
        Map<String,String> data = new HashMap<>();
        data.put("aid", aid);
        data.put("money", price);
        data.put("token", token);
        ApiUtils.post("https://m.app.example/plugin.php?id=yz_api:browse&ac=check&mobile=2", data, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }
            @Override
            public void onSuccess(String result) {
                MsgBean msg = JSON.parseObject(result ,MsgBean.class);
                // Only code "success" counts; any other code is passed with its message to
                // ApiError.showMsg and no result is set.
                if (msg.getCode().equals("success")) {
                    Toast.makeText(WebBrowserActivity.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
                    toolbar.setTitle(msg.getMsg());//显示提示信息
                    Intent rebuild = new Intent(WebBrowserActivity.this, BrowseListActivity.class);
                    rebuild.putExtra("result", "success");
                    // Marks the result as RESULT_OK with result=success for the activity that
                    // started this one; the activity is not finished here.
                    setResult(Activity.RESULT_OK, rebuild);
                } else {
                    ApiError.showMsg(WebBrowserActivity.this, msg.getCode(), msg.getMsg());
                }
            }
            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(WebBrowserActivity.this, errorCode);
            }
        });
    }

    /**
     * webview 同步cookie
     */
    public void synCookies(Context context, String url) {
        // Wipes every cookie the WebView holds, using the asynchronous API plus flush on Lollipop
        // and later and the older sync manager before that.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        // Only name and value are copied from each stored cookie, so attributes such as path or
        // expiry are not carried into the WebView.
        cookieManager.setAcceptCookie(true);
        URL urls = null;//加载url
        try {
            urls = new URL("http://m.app.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // 取出cookie
        List<Cookie> cookies =
                CookieStore.getInstance(this).getCookieStore().getCookies(urls.getHost());
        // A host with no stored cookies leaves the WebView with none at all, since everything was
        // cleared above.
        if(cookies != null){
            for(Cookie cookie : cookies){
                cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
            }
        }
    }
    //系统会自动调用 onBackPressed() 方法。覆盖onBackPressed()
    @Override
    public void onBackPressed(){
        if (null != browserType && browserType.equals("Recharge")) {
            // exitTime starts at 0, so the first press always shows the hint; a second press
            // within 2000 ms of it, for example at 1500 ms, leaves, while one at 2500 ms only
            // shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this,"充值倒计时结束后，再按一次退出！",Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }
    //覆盖finish()
    @Override
    public void finish(){
        super.finish();
        // Stops the countdown as soon as the activity finishes, so no further ticks reach the
        // handler.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops queued ticks so the handler does not touch the toolbar or start a report after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive; a cleared reference makes the message a no-op.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WebBrowserActivity> mActivity;
        private MyHandler(WebBrowserActivity surveyAdsDetailActivity){
            mActivity = new WeakReference<>(surveyAdsDetailActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            WebBrowserActivity activity = mActivity.get();
            switch (msg.what){
                case 0:
                    if (activity != null) {
                        activity.toolbar.setTitle("商家广告：浏览 " + msg.arg1 + " S");//动态修改标题
                        // At 0 the timer is stopped before the report, so AdsCheckTask runs once
                        // per countdown.
                        if(msg.arg1 == 0){
                            activity.mTimer.cancel();
                            activity.AdsCheckTask();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts the current count to mHandler and
     * never touches views directly.
     */
    public class AdsTimerTask extends TimerTask {
        private int countDown;

        private AdsTimerTask(int countDown) {
            this.countDown = countDown;
        }

        @Override
        public void run() {
            Log.d("tag", "run: countDown" + countDown);
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = countDown;
            message.obj = "";
            mHandler.sendMessage(message);
            // Decrements after sending, so the first message carries the starting value, 8 in ad
            // mode.
            countDown--;
        }
    }
}
