// Stand-in for the com.qq.e.o ad SDK's native ad listener.
package com.qq.e.o.ads.v2.ads.nativ;

import android.view.View;

import com.qq.e.o.ads.v2.error.AdError;

public interface NativeADListener {
    void onSuccess(int code, View view);

    void onFailed(int type, AdError error);

    void onPreload();

    void onADPresent();

    void onADClicked();

    void onADClosed();
}
