// Stand-in helper of the com.qq.e.o ad SDK stand-ins: runs listener calls on the main thread,
// after the call that asked for them. Ads here show nothing.
package com.qq.e.o.ads.v2.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdMain {
    private AdMain() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
