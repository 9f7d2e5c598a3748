/*
 * Stand-in for the Baidu ads SDK's interstitial callback.
 */
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick(InterstitialAd ad);
}
