package com.duoduo.mobads.baidu;

/** Stand-in for the duoduo ad loader's Baidu splash callback. */
public interface ISplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
