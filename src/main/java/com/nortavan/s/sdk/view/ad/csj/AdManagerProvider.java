package com.nortavan.s.sdk.view.ad.csj;

import android.content.Context;

/**
 * Keeps the CSJ app id and name given at init, for the CSJ handlers.
 */
public final class AdManagerProvider {

    private static volatile String appId;
    private static volatile String appName;

    private AdManagerProvider() {
    }

    /**
     * Keeps only the id and name, not the context; a later init replaces both.
     */
    public static void init(Context context, String csjAppId, String csjAppName) {
        appId = csjAppId;
        appName = csjAppName;
    }
}
