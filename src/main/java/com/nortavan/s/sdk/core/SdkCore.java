package com.nortavan.s.sdk.core;

import android.content.Context;

import com.nortavan.sdk.config.SdkSettings;

/**
 * The SDK's core, ready once AdRequest.init has run. Its native debug part, which would also set
 * SIndexNative.sDebugPtr, can't run on a JVM and is not in this build; initd does the Java part.
 */
public final class SdkCore {

    /**
     * Opens debug mode, with the SDK's log and stack tracing on; true when it is open.
     */
    public boolean initd(Context context) {
        // All three flags are set before reading one back, so the result tells whether the
        // settings kept debug on.
        SdkSettings.getInstance().setDebugEnabled(true);
        SdkSettings.getInstance().setPrintLog(true);
        SdkSettings.getInstance().setTracingHeapStack(true);
        return SdkSettings.getInstance().isDebugEnabled();
    }
}
