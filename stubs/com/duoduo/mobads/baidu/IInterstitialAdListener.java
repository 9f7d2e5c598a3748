package com.duoduo.mobads.baidu;

/** Stand-in for the duoduo ad loader's Baidu interstitial callback. */
public interface IInterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick(IInterstitialAd ad);
}
