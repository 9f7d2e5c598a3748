/*
 * Holds process-wide app facts in public static fields, which init fills from the package manager
 * and ConfMgr and other code reads directly. init also stores the first and latest installed
 * version codes in config to tell an upgrade from a fresh install, and sets ISFORTIP from a config
 * flag. changeforb turns that flag off for the rest of the process only. The remaining methods
 * check and request two permission groups, storage and phone state, and show a policy dialog until
 * it is accepted.
 */
package com.zenbedor.base.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;

/**
 * The app's identity (version, channel, install kind), the "forbidden IP" content gate and the
 * runtime permissions the app asks for. init runs once from App, after ConfMgr.
 */
public class AppInfo {

    /** Request code of the storage request; MainActivity answers a denial of it. */
    public static final int REQUEST_STORAGE = 1;
    /**
     * Request code of the phone-state permission request.
     */
    public static final int REQUEST_PHONE = 2;

    /**
     * Empty until init runs, and stays empty if the package lookup fails.
     */
    public static String VERSION_CODE = "";
    public static String VERSION_NAME = "";
    public static String CHANNEL = "";
    public static String SERVER_ID = "0";
    /** Sent with every request as forb=; "1" while the content gate is on. */
    public static String ISFORTIP = "0";
    /** True when this version was installed over an earlier one. */
    public static boolean COVER_INSTALL = false;
    public static boolean IS_DEBUG = false;
    public static int LOCALDEVICEID = 0;

    /**
     * Not saved, so each new process starts with the gate set as the config says.
     */
    private static boolean forbLifted = false;

    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_CODE = String.valueOf(info.versionCode);
            VERSION_NAME = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KwDebug.classicAssert(false, e);
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        // True for debuggable builds, read from the application flags.
        IS_DEBUG = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Read from the manifest meta-data. A missing entry leaves CHANNEL empty, and a
            // numeric value becomes its digits.
            if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                CHANNEL = String.valueOf(meta.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            KwDebug.classicAssert(false, e);
        }

        // The first-install version is written only on the run that finds it empty. first is read
        // before that write, so on a fresh install it is still empty below.
        String first = ConfMgr.getStringValue(ConfDef.SEC_APP, ConfDef.KEY_APP_FIRST_INST_VER, "");
        if (first.length() == 0) {
            ConfMgr.setStringValue(ConfDef.SEC_APP, ConfDef.KEY_APP_FIRST_INST_VER, VERSION_CODE, false);
        }
        String latest = ConfMgr.getStringValue(ConfDef.SEC_APP, ConfDef.KEY_APP_LATEST_INST_VER, "");
        // True when a stored version differs from the running one. Example: a fresh install has
        // both empty and gives false. With first 10, an upgrade to 12 gives true, and it stays
        // true on later launches of 12 because first still holds 10.
        COVER_INSTALL = latest.length() > 0 && !latest.equals(VERSION_CODE)
                || first.length() > 0 && !first.equals(VERSION_CODE);
        // Written after the comparison, so the check sees the version of the previous run.
        ConfMgr.setStringValue(ConfDef.SEC_APP, ConfDef.KEY_APP_LATEST_INST_VER, VERSION_CODE, false);

        LOCALDEVICEID = ConfMgr.getIntValue(ConfDef.SEC_APP, ConfDef.KEY_LOCAL_DEVICE_ID, 0);
        // Reflects isForbIP at start-up; afterwards only changeforb changes it.
        ISFORTIP = isForbIP() ? "1" : "0";
    }

    /**
     * The content gate: the server config turns it on with appconfig forb_ip; the hidden search
     * code lifts it for this run.
     */
    public static boolean isForbIP() {
        // The in-process lift overrides the config flag, and a missing flag counts as off.
        return !forbLifted && ConfMgr.getBoolValue(ConfDef.SEC_APP, ConfDef.KEY_FROB_IP, false);
    }

    public static void changeforb() {
        forbLifted = true;
        // Updated together with forbLifted, so requests made from now on send 0.
        ISFORTIP = "0";
    }

    /** The id of the user last logged in on this device. */
    public static void setLocalDevice(int id) {
        LOCALDEVICEID = id;
        // Kept in config so init restores it on the next start.
        ConfMgr.setIntValue(ConfDef.SEC_APP, ConfDef.KEY_LOCAL_DEVICE_ID, id, false);
    }

    /** Shows the privacy policy until the user agrees once; declining closes the activity. */
    public static void showPrivatePolicy(final Activity activity) {
        // Once the user agrees, the flag is set and the dialog never shows again. Declining saves
        // nothing, so the dialog shows again next time.
        if (ConfMgr.getBoolValue(ConfDef.SEC_APP, ConfDef.KEY_SHOWPRIVATEPOLICY, false)) {
            return;
        }
        // Not cancelable, so the back key or an outside tap cannot close it without a choice.
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("我们会使用设备标识、存储和电话权限来为您提供内容浏览、下载和登录服务，请阅读并同意隐私政策后使用。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfMgr.setBoolValue(ConfDef.SEC_APP, ConfDef.KEY_SHOWPRIVATEPOLICY, true, false);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasPermissions(context, STORAGE_PERMISSIONS);
    }

    public static void requestStoragePermissions(Context context) {
        requestPermissions(context, STORAGE_PERMISSIONS, REQUEST_STORAGE);
    }

    public static boolean hasPhonePermissions(Context context) {
        return hasPermissions(context, PHONE_PERMISSIONS);
    }

    public static void requestPhonePermissions(Context context) {
        requestPermissions(context, PHONE_PERMISSIONS, REQUEST_PHONE);
    }

    /**
     * True only when every permission in the group is granted; an empty group counts as granted.
     */
    private static boolean hasPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // A context that is not an Activity cannot ask, so the call does nothing. An Activity
        // receives the answer in onRequestPermissionsResult with the given code.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }
}
