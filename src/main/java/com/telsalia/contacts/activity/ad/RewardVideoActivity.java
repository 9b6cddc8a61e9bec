/*
 * Shows a rewarded video ad and, in "packet" mode, opens a packet on the server once the reward
 * has been granted and the ad has closed. onCreate reads the mode and pid extras and starts
 * loading the ad, and the ad SDK then drives the activity through its listener callbacks. onReward
 * raises isRewarded, and onADClosed raises isADClosed and, if no reply is held yet, calls
 * openPackage to post a signed request. The parsed reply is kept in msg and shown only while
 * isADClosed is set. A "success" or "robbed" reply moves on to PacketLogActivity with the same
 * pid.
 */
package com.telsalia.contacts.activity.ad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.utils.ToastUtil;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.PacketLogActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserProfileData;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoActivity extends AppCompatActivity implements RewardVideoADListener {

    private static final String TAG = "RewardVideoADAct";
    private Button btnLoad, btnShow;
    private RewardVideoAD mRewardVideoAD;
    /**
     * Set in onADClosed before openPackage runs, so the request callback knows the reply may be
     * shown at once.
     */
    private boolean isADClosed = false;
    /**
     * Raised by onReward and cleared in onADClosed just before the request is sent, so a later
     * close while the reply is still pending sends no second request.
     */
    private boolean isRewarded = false;

    /**
     * Reply from the packet request; it stays null until onSuccess parses one, and onADClosed
     * checks it to choose between showing the reply and sending the request.
     */
    private MessageBean msg;
    private String pid, mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        Function.setStatusBarColor(this, "#222222");
        mode = getIntent().getStringExtra("mode");
        pid = getIntent().getStringExtra("pid");

        // Without a pid extra the packet id falls back to "1", which is then signed, sent and
        // passed on to PacketLogActivity.
        if (pid == null) {
            pid = "1";
        }

        btnLoad = (Button) findViewById(R.id.reward_video_load);
        btnShow = (Button) findViewById(R.id.reward_video_show);

        // The activity is its own listener, so every ad event below comes back to this instance.
        mRewardVideoAD = new RewardVideoAD(this, this);
        // 拉广告
        mRewardVideoAD.loadAD();
    }

    @Override
    public void onPreload() {
        Log.e(TAG, "onPreload广告预加载成功");
        ToastUtil.show(this, "RewardVideoADAct 广告预加载完毕");
    }

    @Override
    public void onADLoad() {
        Log.e(TAG, "onADLoad广告加载成功，可在此回调后进行广告展示，此时广告过期时间确定，可通过RewardVideoAD.getExpireTimestamp()获取");
    }

    @Override
    public void onVideoCached() {
        Log.e(TAG, "onVideoCached视频素材缓存成功，可在此回调后进行广告展示");
    }

    @Override
    public void onADShow() {
        Log.e(TAG, "onADShow激励视频广告页面展示，此后RewardVideoAD.hasShown()返回true");
    }

    @Override
    public void onADExpose() {
        Log.e(TAG, "onADExpose激励视频广告曝光");
    }

    @Override
    public void onSuccess(int errorCode) {
        Log.e(TAG, "onSuccess广告加载成功");
    }

    @Override
    public void onFailed(int type, AdError error) {
        Log.i(TAG, "onFailed" + "广告流程出错, eCode=" + error.getErrorCode() + " msg:" + error.getErrorMsg());
    }

    @Override
    public void onSkippedVideo() {
        Log.e(TAG, "onSkippedVideo广告被跳过");
    }

    @Override
    public void onADClicked() {
        Log.e(TAG, "onADClicked激励视频广告被点击");
    }

    @Override
    public void onReward() {
        Log.e(TAG, "onReward激励视频广告激励发放");
        isRewarded = true;
    }

    @Override
    public void onVideoComplete() {
        Log.e(TAG, "onVideoComplete广告视频素材播放完毕");

        if (mode == null) {
            return;
        }

        switch (mode) {
            case "packet":
                break;
        }
    }

    @Override
    public void onADClosed() {
        Log.e(TAG, "onADClosed激励视频广告被关闭");
        isADClosed = true;

        if (mode == null) {
            Log.d(TAG, "RewardVideoActivity: 3");
        } else {
            switch (mode) {
                case "packet":
                    if (msg != null) {
                        Log.d(TAG, "RewardVideoActivity: 1");
                        Function.toast(this, msg.getMessagestr());

                        // Only these two reply values lead to the log screen; for any other value
                        // the toast is shown and the activity stays open.
                        if (msg.getMessageval().equals("success") || msg.getMessageval().equals("robbed")) {
                            Intent i = new Intent(this, PacketLogActivity.class);
                            i.putExtra("pid", pid);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        Log.d(TAG, "RewardVideoActivity: 2");
                        // A close without a granted reward sends nothing, so the user stays here
                        // with no request made.
                        if (isRewarded) {
                            isRewarded = false;
                            openPackage();
                        }
                    }
                    break;
                default:
                    Log.d(TAG, "RewardVideoActivity: 4");
                    break;
            }
        }
    }

    private void openPackage() {
        UserProfileData user = ((MyApplication) getApplication()).getUserProfile();

        // A member uid of "0" counts as not logged in, so the login check runs instead of the
        // request.
        if (user != null && !user.getVariables().getMember_uid().equals("0")) {
            String uid = user.getVariables().getMember_uid();
            // The sign is the MD5 of uid, pid and a fixed salt joined in that order, e.g. uid "42"
            // and pid "1" hash the string "421" followed by the salt.
            String sign = Function.getMd5(uid + pid + "YOUR_SIGN_SALT");

            Map<String, String> map = new HashMap<>();
            map.put("pid", pid);
            map.put("formhash", user.getVariables().getFormhash());
            map.put("subOpen", "true");
            map.put("sign", sign);

            ApiUtils.post("http://m.app.example/plugin.php?id=yz_clock:packet&ac=open&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onFailure(int code) {
                    ApiError.showError(RewardVideoActivity.this, code);
                }

                @Override
                public void onSuccess(String info) {
                    // The parsed reply is kept in msg, so a later onADClosed shows it instead of
                    // sending a new request.
                    msg = JSON.parseObject(info, MessageBean.class);

                    if (msg != null) {
                        // The reply is shown only once the ad has closed, so no toast or screen
                        // change appears over the video.
                        if (isADClosed) {
                            Function.toast(RewardVideoActivity.this, msg.getMessagestr());

                            if (msg.getMessageval().equals("success") || msg.getMessageval().equals("robbed")) {
                                Intent i = new Intent(RewardVideoActivity.this, PacketLogActivity.class);
                                i.putExtra("pid", pid);
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                }

                @Override
                public void onBefore(String url) {

                }
            });
        } else {
            Function.loginVerify(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mRewardVideoAD != null) {
            // Releases the ad created in onCreate when the activity is destroyed.
            mRewardVideoAD.destroy();
        }
    }
}
