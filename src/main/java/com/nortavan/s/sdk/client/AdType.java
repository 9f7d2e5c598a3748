package com.nortavan.s.sdk.client;

/**
 * The ad format of a request; set by the AdRequest load method used.
 */
public enum AdType {
    /**
     * AdRequest's load methods set SPLASH, INFORMATION_FLOW or REWARD_VIDEO; any other value comes
     * through setAdType.
     */
    SPLASH,
    INFORMATION_FLOW,
    INTERSTITIAL,
    BANNER,
    REWARD_VIDEO,
    REWARD_VIDEO_DOWNLOAD,
    FULL_SCREEN_VIDEO
}
