// Stand-in for the com.qq.e.o ad SDK's native ad: no ad, the container stays empty;
// loadAD() reports onFailed on the main thread (a null listener is allowed).
package com.qq.e.o.ads.v2.ads.nativ;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.o.ads.v2.ads.AdMain;
import com.qq.e.o.ads.v2.error.AdError;

public class NativeAD {
    private final NativeADListener listener;
    private boolean destroyed;

    public NativeAD(Activity activity, ViewGroup container, int width, int height, int type, NativeADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener == null) {
            return;
        }
        AdMain.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onFailed(0, new AdError(5004, "no ad"));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
