/*
 * A failed condition is turned into a stack-trace string and sent to LogMgr under one tag; nothing
 * is thrown, so execution continues past the check.
 */
package com.zenbedor.base.utils;

import android.os.Looper;

import com.zenbedor.base.log.LogMgr;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Checks that log what went wrong, with the stack, and let the app go on.
 */
public class KwDebug {

    private static final String TAG = "KwDebug";

    public static void classicAssert(boolean condition) {
        if (!condition) {
            // A fresh AssertionError is made only to capture the caller's stack, so the log shows
            // where the check failed.
            LogMgr.e(TAG, throwable2String(new AssertionError("assert failed")));
        }
    }

    public static void classicAssert(boolean condition, Throwable e) {
        if (!condition) {
            LogMgr.e(TAG, throwable2String(e));
        }
    }

    public static void classicAssert(boolean condition, String msg) {
        if (!condition) {
            LogMgr.e(TAG, throwable2String(new AssertionError(msg)));
        }
    }

    public static void mustMainThread() {
        // Compares loopers, so a background thread that has its own looper also fails the check.
        classicAssert(Looper.myLooper() == Looper.getMainLooper(), "must run on the main thread");
    }

    /**
     * Null gives "" rather than text.
     */
    public static String throwable2String(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
