package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the Pangle (bytedance) ad SDK's entry point. */
public class TTAdSdk {
    public static TTAdManager init(Context context, TTAdConfig config) {
        return PlainAds.MANAGER;
    }
}
