package com.nortavan.sdk.ads;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;

import com.nortavan.s.sdk.client.data.AdData;

/**
 * Identity values of ads, and what the SDK's own broadcasts are guarded and handled by.
 */
public final class AdIdentity {

    private static volatile Handler handler;

    private AdIdentity() {
    }

    /**
     * The same value for the same ad object, whatever its equals says.
     */
    public static int identityOf(AdData ad) {
        // Two live objects can share this value, so it is no unique key. Null gives 0.
        return System.identityHashCode(ad);
    }

    /**
     * What a sender of the SDK's debug broadcast must hold: held by the shell (adb) and the system,
     * not by other apps.
     */
    public static String getBroadcastPermission() {
        return Manifest.permission.DUMP;
    }

    /**
     * The SDK's broadcasts are handled on the main thread.
     */
    public static Handler getHandler() {
        if (handler == null) {
            // Built on first use and bound to the main looper, whichever thread asks.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
