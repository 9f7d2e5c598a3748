package com.zenbedor.ui.wallpaper.utils;

import com.zenbedor.base.log.LogMgr;

/**
 * The live wallpaper's log: its lines go to the app's log.
 */
public class LogUtil {

    /**
     * These pass straight to LogMgr, so all wallpaper logging goes through one entry point.
     */
    public static void d(String tag, String msg) {
        LogMgr.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogMgr.e(tag, msg);
    }
}
