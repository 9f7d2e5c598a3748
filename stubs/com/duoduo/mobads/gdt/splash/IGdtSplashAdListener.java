package com.duoduo.mobads.gdt.splash;

import com.duoduo.mobads.gdt.IGdtAdError;

/** Stand-in for the duoduo ad loader's GDT splash callback. */
public interface IGdtSplashAdListener {
    void onADDismissed();

    void onNoAD(IGdtAdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisLeft);

    void onADExposure();
}
