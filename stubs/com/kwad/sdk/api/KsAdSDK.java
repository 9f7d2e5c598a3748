/*
 * Stand-in for the Kuaishou ads SDK's entry, which no registry serves: init keeps the config.
 */
package com.kwad.sdk.api;

import android.content.Context;

public final class KsAdSDK {

    private static volatile SdkConfig config;

    private KsAdSDK() {
    }

    public static void init(Context context, SdkConfig sdkConfig) {
        // This only stores the config: the context is ignored and no SDK starts.
        config = sdkConfig;
    }
}
