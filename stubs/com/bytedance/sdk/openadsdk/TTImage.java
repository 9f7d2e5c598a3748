package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle (bytedance) ad SDK's ad image: its address. */
public class TTImage {
    private final String url;

    TTImage(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }
}
