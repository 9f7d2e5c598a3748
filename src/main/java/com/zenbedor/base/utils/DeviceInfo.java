/*
 * init fills the static fields from the display, the config and Wi-Fi, and other code reads them
 * after that call; until then they hold 0 or "". The device id is read from the config, else taken
 * from the Android id, else a random UUID, and a new one is written back.
 */
package com.zenbedor.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.folkking.App;

import java.util.UUID;

/**
 * Screen size and the ids of this device. DEVICE_ID is made once and kept in the config, so it
 * stays the same across starts.
 */
public class DeviceInfo {

    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static String DEVICE_ID = "";
    public static String MAC_ADDR = "";

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is the shorter side and height the longer, so a 1920x1080 landscape display gives
        // WIDTH 1080 and HEIGHT 1920 in either orientation.
        WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);

        DEVICE_ID = ConfMgr.getStringValue(ConfDef.SEC_APP, ConfDef.KEY_APP_DEVICE_ID, "");
        if (TextUtils.isEmpty(DEVICE_ID)) {
            String androidId = getAndroidID();
            // A random UUID has its dashes removed, leaving 32 hex digits.
            DEVICE_ID = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString().replace("-", "") : androidId;
            ConfMgr.setStringValue(ConfDef.SEC_APP, ConfDef.KEY_APP_DEVICE_ID, DEVICE_ID, false);
        }
        MAC_ADDR = readMac(context);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        String id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from settings becomes "", so callers test only for empty.
        return id == null ? "" : id;
    }

    @SuppressLint("HardwareIds")
    private static String readMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            // A failure is logged through KwDebug and the MAC is left as "".
            KwDebug.classicAssert(false, e);
        }
        return "";
    }
}
