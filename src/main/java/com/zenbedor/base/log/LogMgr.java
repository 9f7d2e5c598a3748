/*
 * Forwards the app's log calls to the Android log at debug, info, warning and error levels.
 * String.valueOf turns a null message into the text "null", and the Throwable forms also log its
 * stack trace.
 */
package com.zenbedor.base.log;

import android.util.Log;

/**
 * The app's log, written to the Android log.
 */
public class LogMgr {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void printStackTrace(Throwable e) {
        Log.e("LogMgr", String.valueOf(e), e);
    }
}
