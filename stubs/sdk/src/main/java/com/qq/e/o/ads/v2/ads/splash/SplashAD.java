// Stand-in for the com.qq.e.o ad SDK's splash ad: there is no ad, so it ends at once with
// onNoAD on the main thread and the splash screen goes on.
package com.qq.e.o.ads.v2.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.o.ads.v2.ads.AdMain;
import com.qq.e.o.ads.v2.error.AdError;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, final SplashADListener listener) {
        if (listener != null) {
            AdMain.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoAD(new AdError(5004, "no ad"));
                }
            });
        }
    }
}
