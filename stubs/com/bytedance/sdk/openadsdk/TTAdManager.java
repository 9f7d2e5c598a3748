package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the Pangle (bytedance) ad SDK's manager, which makes ad loaders. */
public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
