package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle (bytedance) ad SDK's feed ad. */
public interface TTFeedAd extends TTNativeAd {
}
