// Stand-in for the com.qq.e.o ad SDK's reward video: loadAD() reports a video that was shown,
// watched to the end and closed (load, cached, show, expose, reward, complete, closed), each call
// on the main thread after loadAD() returns.
package com.qq.e.o.ads.v2.ads.video;

import android.app.Activity;

import com.qq.e.o.ads.v2.ads.AdMain;

public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private boolean destroyed;

    public RewardVideoAD(Activity activity, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener == null) {
            return;
        }
        AdMain.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                listener.onADLoad();
                listener.onVideoCached();
                listener.onADShow();
                listener.onADExpose();
                listener.onReward();
                listener.onVideoComplete();
                listener.onADClosed();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
