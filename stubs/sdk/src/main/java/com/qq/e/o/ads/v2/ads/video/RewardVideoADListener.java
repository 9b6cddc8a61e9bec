// Stand-in for the com.qq.e.o ad SDK's reward video listener.
package com.qq.e.o.ads.v2.ads.video;

import com.qq.e.o.ads.v2.error.AdError;

public interface RewardVideoADListener {
    void onPreload();

    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onSuccess(int code);

    void onFailed(int type, AdError error);

    void onSkippedVideo();

    void onADClicked();

    void onReward();

    void onVideoComplete();

    void onADClosed();
}
