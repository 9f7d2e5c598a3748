/*
 * Reads the user's Wi-Fi-only choice from ConfMgr and checks whether the active connection is
 * Wi-Fi.
 */
package com.zenbedor.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.folkking.App;

public class NetworkStateUtil {

    /** The user's choice to load pictures over Wi-Fi only. */
    public static final String KEY_ONLY_WIFI = "only_wifi";

    public static boolean isOnlyWifiConnect() {
        // False when the user never set it.
        return ConfMgr.getBoolValue(ConfDef.SEC_APP, KEY_ONLY_WIFI, false);
    }

    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, one still connecting, or mobile data all give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
