// Stand-in for the com.qq.e.o ad SDK's banner listener.
package com.qq.e.o.ads.v2.ads.banner;

import com.qq.e.o.ads.v2.error.AdError;

public interface BannerADListener {
    void onSuccess(int code);

    void onFailed(int type, AdError error);

    void onADPresent();

    void onADClicked();

    void onADClosed();
}
