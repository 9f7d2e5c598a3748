/*
 * Debug helpers: broadcasting event data, building event JSON, replaying debug switches saved in
 * the local cache into SdkSettings, wrapping the main thread's uncaught-exception handler, and
 * showing toasts on the main thread. broadcastEvent and showToast reach the app through the client
 * context, which must already be set.
 */
package com.nortavan.sdk.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.common.cache.LocalCache;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.runtime.MainHandler;
import com.nortavan.sdk.config.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugUtil {

    static final String TAG = "c";

    /**
     * Sends a broadcast for the event action carrying the sender's package name, the SDK version
     * as text and the given data; the client context is fetched twice and must be non-null.
     */
    public static void broadcastEvent(String data) {
        Context context = AdClientContext.getClientContext();
        Intent intent = new Intent();
        intent.setAction("com.devyok.action.EVENT");
        intent.putExtra("sender_package", context.getPackageName());
        intent.putExtra("sender_sdk_version", String.valueOf(SdkSettings.getInstance().getSdkVersion()));
        intent.putExtra("data", data);
        AdClientContext.getClientContext().sendBroadcast(intent);
    }

    /**
     * Keys are literals and values are strings, so the catch is not expected to run; the object is
     * returned either way.
     */
    public static JSONObject createEvent(String action, String message) {
        JSONObject object = new JSONObject();

        try {
            object.put("action", action);
            object.put("adType", "other");
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    // Re-applies the debug switches that were persisted in the local cache.
    public static void restoreCachedSettings() {

        try {
            // Each switch turns on when its cache key holds any non-empty text; an empty or absent
            // entry leaves the current setting unchanged and never switches it off.
            if (!TextUtils.isEmpty(LocalCache.getInstance().get("log_enable_time"))) {
                SdkSettings.getInstance().setPrintLog(true);
                Logger.log(TAG, "setPrintLog true from cache");
            }

            if (!TextUtils.isEmpty(LocalCache.getInstance().get("stack_enable_time"))) {
                SdkSettings.getInstance().setTracingHeapStack(true);
                Logger.log(TAG, "setTracingHeapStack true from cache");
            }

            if (!TextUtils.isEmpty(LocalCache.getInstance().get("native_log_enable_time"))) {
                SdkSettings.getInstance().setUseNativeLog(true);
                Logger.log(TAG, "setUseNativeLog true from cache");
            }

            if (!TextUtils.isEmpty(LocalCache.getInstance().get("log2file_enable_time"))) {
                SdkSettings.getInstance().setWriteLog2File(true);
                Logger.log(TAG, "setWriteLog2File true from cache");
            }

            if (!TextUtils.isEmpty(LocalCache.getInstance().get("log_enable_click_strategy"))) {
                SdkSettings.getInstance().setDebugClickStrategy(true);
                Logger.log(TAG, "setDebugClickStrategy true from cache");
            }

            if (!TextUtils.isEmpty(LocalCache.getInstance().get("debug_plugin_path_enable_time"))) {
                SdkSettings.getInstance().setDebugPluginPath(true);
                Logger.log(TAG, "setDebugPluginPath true from cache");
            }

            if (!TextUtils.isEmpty(LocalCache.getInstance().get("debug_uncaught_exception_time"))) {
                installUncaughtHandler();
                Logger.log(TAG, "setDebugUncaughtExceptionHandler true from cache");
            }

            if (!TextUtils.isEmpty(LocalCache.getInstance().get("draw_cell_value"))) {
                SdkSettings.getInstance().setDrawCellValue(true);
                Logger.log(TAG, "setDrawCellValue true from cache");
            }

            String drawTestPoints = LocalCache.getInstance().get("draw_test_points");
            String hotspotDrawNum = LocalCache.getInstance().get("hotspot_draw_num");
            // Test points are enabled only when both keys are present, with the draw count set
            // first; a non-numeric count throws NumberFormatException, which the outer catch
            // absorbs, skipping this and every later switch.
            if (!TextUtils.isEmpty(drawTestPoints) && !TextUtils.isEmpty(hotspotDrawNum)) {
                SdkSettings.getInstance().setHotspotDrawNum(Integer.valueOf(hotspotDrawNum));
                SdkSettings.getInstance().setDrawTestPoints(true);
                Logger.log(TAG, "setDrawTestPoints true from cache");
            }

            if (!TextUtils.isEmpty(LocalCache.getInstance().get("draw_cells"))) {
                SdkSettings.getInstance().setDrawCells(true);
                Logger.log(TAG, "setDrawCells true from cache");
            }

            // The stored environment is parsed as an int, so "2" becomes setSdkServerEnv(2); a
            // malformed value ends up in the catch.
            String changeEnv = LocalCache.getInstance().get("index_debug_action_change_env");
            if (!TextUtils.isEmpty(changeEnv)) {
                int evnValue = Integer.valueOf(changeEnv);
                SdkSettings.getInstance().getServerEnvConfig().setSdkServerEnv(evnValue);
                Logger.log(TAG, "setSdkServerEnv " + changeEnv + " from cache");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the main thread's current handler, possibly null, by passing it to a new CrashHandler;
     * returns true when it installs one and false when a CrashHandler is already set, so repeated
     * calls do not nest wrappers.
     */
    public static boolean installUncaughtHandler() {

        Thread mainThread = Looper.getMainLooper().getThread();
        Thread.UncaughtExceptionHandler preHandler = mainThread.getUncaughtExceptionHandler();
        if (!(preHandler instanceof CrashHandler)) {
            Logger.debug(TAG, "main thread uncaughtExceptionHandler = " + preHandler);
            mainThread.setUncaughtExceptionHandler(new CrashHandler(preHandler));
            return true;
        }
        return false;
    }

    /**
     * The toast is built inside the posted runnable, so the client context is read when the
     * runnable runs, not when showToast is called.
     */
    public static void showToast(final String message) {
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AdClientContext.getClientContext(),
                        message,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
