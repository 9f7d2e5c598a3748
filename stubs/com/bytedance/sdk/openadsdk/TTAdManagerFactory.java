package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the Pangle (bytedance) ad SDK's manager factory. */
public class TTAdManagerFactory {
    public static TTAdManager getInstance(Context context) {
        return PlainAds.MANAGER;
    }
}
