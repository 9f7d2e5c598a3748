package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle (bytedance) ad SDK's full-screen (draw) feed ad. */
public interface TTDrawFeedAd extends TTFeedAd {
}
