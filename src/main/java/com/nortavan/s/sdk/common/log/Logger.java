/*
 * Thin wrappers over android.util.Log. The print-log setting is read on each call, so a change
 * takes effect at once; debug forwards to d and log to i.
 */
package com.nortavan.s.sdk.common.log;

import android.util.Log;

import com.nortavan.sdk.config.SdkSettings;

/**
 * The SDK's log; it writes only while SdkSettings has print-log on.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        if (SdkSettings.getInstance().isPrintLog()) {
            // String.valueOf writes a null message as "null" instead of handing null to Log.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void i(String tag, String message) {
        if (SdkSettings.getInstance().isPrintLog()) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        i(tag, message);
    }
}
