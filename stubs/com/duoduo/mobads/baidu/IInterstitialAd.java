package com.duoduo.mobads.baidu;

/** Stand-in for the duoduo ad loader's Baidu interstitial ad. */
public interface IInterstitialAd {
    void setListener(IInterstitialAdListener listener);

    void loadAd();
}
