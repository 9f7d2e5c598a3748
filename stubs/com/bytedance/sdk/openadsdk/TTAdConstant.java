package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle (bytedance) ad SDK's constants: how an ad acts on a click. */
public class TTAdConstant {
    public static final int INTERACTION_TYPE_BROWSER = 2;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
