/*
 * Starts three third-party ad SDKs from an app id, plus an app name for two of them. Only initCsj
 * is guarded: its compareAndSet lets the first call proceed and turns later calls into no-ops.
 * initKs and initBaidu repeat their SDK call each time they are invoked.
 */
package com.nortavan.sdk.ads;

import android.content.Context;

import com.baidu.mobads.AdView;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.sdk.config.SdkSettings;
import com.nortavan.s.sdk.view.ad.csj.AdManagerProvider;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdSdkInitializer {

    static AtomicBoolean ksInited = new AtomicBoolean();

    static AtomicBoolean baiduInited = new AtomicBoolean();

    static AtomicBoolean csjInited = new AtomicBoolean();

    /**
     * The literal text "null" also counts as empty, alongside null and "".
     */
    public static boolean isEmpty(String s) {
        if (s == null || "null".equals(s) || s.length() == 0) {
            return true;
        } else {
            return false;
        }
    }


    public static void initKs(Context context, String appId, String appName) {
            // The KS SDK is configured with notifications hidden and debug mode off.
            KsAdSDK.init(context, new SdkConfig.Builder()
                    .appId(appId)
                    .appName(appName)
                    .showNotification(false)
                    .debug(false)
                    .build());
    }

    public static void initBaidu(Context context, String appId) {
            AdView.setAppSid(context, appId);
    }

    public static void initCsj(Context context, String appId, String appName){
        // The flag is set before the proxy-hook check, so even when the hook branch is taken,
        // later calls skip CSJ initialization.
        if (csjInited.compareAndSet(false, true)) {
            if (!SdkSettings.getInstance().isProxyHookEnabled()){
                AdManagerProvider.init(context, appId, appName);
            } else {
                Logger.d("proxyHook", "initCSJAppId hook enter");
            }

        }
    }

}
