/*
 * Shows a splash ad at launch and then moves on to MainActivity. On Android 6.0 and above,
 * onCreate first asks for any missing permissions from a fixed list and loads the ad once the
 * request returns; on older versions it loads the ad at once into the adContainer view. The no-ad,
 * skip and time-over callbacks all lead to next(). next() works with onPause and onResume through
 * the shared mDisrupt flag, so the jump to the main screen happens only while the activity is in
 * the foreground.
 */
package com.telsalia.contacts.activity.ad;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.o.ads.v2.ads.splash.SplashAD;
import com.qq.e.o.ads.v2.ads.splash.SplashADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.utils.DisplayUtil;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.main.MainActivity;
import com.telsalia.contacts.base.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends Activity implements SplashADListener {
    private static final String TAG = "SplashADAct";

    private FrameLayout container;

    /**
     * True while the activity is resumed, or when an ad end arrived while it was paused; next()
     * and onResume read it to decide when to jump.
     */
    public boolean mDisrupt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Function.setStatusBarColor(this, "#222222");
        container = (FrameLayout) this.findViewById(R.id.adContainer);
        // A launch that only brings an existing task to the front ends this activity at once,
        // before any ad or permission work starts.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 如果Intent中携带了FLAG_ACTIVITY_BROUGHT_TO_FRONT标志,则直接结束自己
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            // 如果是Android6.0以下的机器，默认在安装时获得了所有权限，可以直接调用SDK
            fetchSplashAD(this, container, this);
        }
    }

    /**
     * Builds a white full-screen layout with an 84dp bar at the bottom showing the app name, and
     * replaces container with a new FrameLayout placed above that bar.
     */
    private View getContentView() {
        RelativeLayout contentView = new RelativeLayout(this);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundResource(android.R.color.white);

        final RelativeLayout mSkipContainer = new RelativeLayout(this);
        mSkipContainer.setBackgroundColor(Color.parseColor("#008577"));
        mSkipContainer.setId(1001); //设置一个id用于定位广告容器
        RelativeLayout.LayoutParams skipContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(this, 84));

        RelativeLayout.LayoutParams txtViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.app_name));
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txtViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSkipContainer.addView(textView, txtViewParams);

        skipContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.addView(mSkipContainer, skipContainerParams);

        container = new FrameLayout(this);
        RelativeLayout.LayoutParams splashADParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This rule refers to the bar's id 1001, so changing one without the other breaks where
        // the ad area sits.
        splashADParams.addRule(RelativeLayout.ABOVE, 1001);

        contentView.addView(container, splashADParams);
        return contentView;
    }

    /**
     * 6.0及以上动态获取权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        //逐个检查需要的敏感权限，如果应用还没有被授权，那么将他们加在一个列表中
        for (String str : getNeedCheckPermissions()) {
            if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(str);
            }
        }
        //如果列表的大小不为空，则发起权限申请
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, container, this);
        } else {
            String requestPermissions[] = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 must match the check in onRequestPermissionsResult, or the ad is
            // never fetched.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * The new SplashAD is not kept; all later events arrive through the listener passed in.
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, SplashADListener listener) {
        new SplashAD(activity, adContainer, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] paramArrayOfInt) {
        super.onRequestPermissionsResult(requestCode, permissions, paramArrayOfInt);
        // The ad is fetched whatever the user chose, as the grant results are not read.
        if (requestCode == 1024) {
            fetchSplashAD(this, container, this);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(TAG, "onNoAD, eCode:" + error.getErrorCode() + " msg:" + error.getErrorMsg());
        next();
    }

    @Override
    public void onADPresent() {
        Log.i(TAG, "onADPresent");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADSkip() {
        Log.i(TAG, "onADSkip");
        next();
    }

    @Override
    public void onADTimeOver() {
        Log.i(TAG, "onADTimeOver");
        next();
    }

    /**
     * 需要进行检测的权限数组
     */
    public List<String> getNeedCheckPermissions() {
        return Arrays.asList(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        );
    }

    /**
     * 用mDisrupt控制当前开屏页面是否可以跳转：未置位时只置位，已置位时才跳转到主页。
     */
    public void next() {
        // Example: the user clicks the ad and leaves, so onPause clears the flag; when the ad then
        // ends, this call only sets it, and the next onResume sees it set and calls next() again,
        // which opens MainActivity. If the ad ends while the activity is resumed, the flag is
        // already set and the jump happens at once.
        if (mDisrupt) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            mDisrupt = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A flag found set here means an ad end was held back while paused, so the jump happens
        // now on return; setting it afterwards marks the activity as in the foreground for the
        // next ad end.
        if (mDisrupt) {
            next();
        }
        mDisrupt = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes any ad end that arrives while the activity is in the background
        // wait for the next onResume.
        mDisrupt = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽后退键和HOME键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes the key, so the back key does not leave the splash before
            // the ad ends.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
