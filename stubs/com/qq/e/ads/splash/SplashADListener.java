/*
 * Stand-in for the GDT (Tencent ads) SDK's splash callback.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisLeft);

    void onADDismissed();

    void onADExposure();
}
