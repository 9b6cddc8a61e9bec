// Stand-in for the com.qq.e.o ad SDK's splash listener (implemented by SplashActivity).
package com.qq.e.o.ads.v2.ads.splash;

import com.qq.e.o.ads.v2.error.AdError;

public interface SplashADListener {
    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADSkip();

    void onADTimeOver();
}
