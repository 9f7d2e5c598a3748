/*
 * Checks whether this app's live wallpaper is both the selected system wallpaper and a running
 * service, and starts or stops the app's LiveWallpaperService so the two agree. It also opens a
 * screen where the user can pick the wallpaper, trying three intent actions in turn and returning
 * results under REQUEST_SET_LIVE_WALLPAPER from either an Activity or a Fragment. Wallpaper
 * options are stored as setting_name/setting_value rows behind WP_SETTINGS_URI. Writes try an
 * update first and insert when no row changed. The mute and video-mode readers apply defaults when
 * a row is missing.
 */
package com.zenbedor.ui.wallpaper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenbedor.ui.wallpaper.LiveWallpaperService;
import com.zenbedor.ui.wallpaper.WallpaperConstants;

import java.util.List;

public class WallpaperUtil {

    /**
     * Request code passed to every startActivityForResult call here, so the caller's
     * onActivityResult can recognise the wallpaper picker's reply.
     */
    public static final int REQUEST_SET_LIVE_WALLPAPER = 101;

    private static final String TAG = "WallpaperUtil";

    private WallpaperUtil() {
    }

    /**
     * 判断动态壁纸服务是否在运行中
     */
    public static boolean isWallpaperServiceRunning(Context context, String className) {
        if (context == null) {
            return false;
        }

        // Both checks match on the class name and on this app's own package name, so another app's
        // wallpaper with the same class name does not count.
        boolean isWallpaperSet = isWallpaperSet(context, className);
        boolean isServiceRunning = isServiceRunning(context, className);
        // When the two checks agree, that shared answer is returned and nothing is started or
        // stopped.
        if (isWallpaperSet == isServiceRunning) {
            return isWallpaperSet;
        }
        // Otherwise the service is brought in line with the wallpaper selection. If it runs but is
        // not the wallpaper, it is stopped and false is returned. If it is the wallpaper but not
        // running, it is started and true is returned.
        if (!isWallpaperSet) {
            stopWallpaperService(context);
            return false;
        } else {
            startWallpaperService(context);
            return true;
        }
    }

    /**
     * 判断动态壁纸进程是否已经启动(但不一定是壁纸)
     */
    public static boolean isServiceRunning(Context context, String className) {
        if (context == null) {
            return false;
        }
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running-service list is capped at 200 entries, so a service beyond that cap is not
        // seen and the method reports false.
        List<ActivityManager.RunningServiceInfo> currentServiceInfos = am.getRunningServices(200);
        if (currentServiceInfos.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : currentServiceInfos) {
            String serviceClassName = serviceInfo.service.getClassName();
            String servicePkgName = serviceInfo.service.getPackageName();
            // The class name must match exactly, case included, and the service must belong to
            // this app's package.
            if (serviceClassName.equals(className) && context.getPackageName().equals(servicePkgName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 判断动态壁纸是否已经被用户设置
     */
    public static boolean isWallpaperSet(Context context, String className) {
        if (context == null) {
            return false;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        if (wallpaperManager == null) {
            return false;
        }
        // getWallpaperInfo returns null when a static image rather than a live wallpaper is set,
        // so that case reports false.
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        if (info == null) {
            return false;
        }
        ServiceInfo serviceInfo = info.getServiceInfo();
        if (serviceInfo == null) {
            return false;
        }

        // The class name is compared ignoring case, while the package name must match exactly.
        return className.equalsIgnoreCase(serviceInfo.name) && context.getPackageName().equals(serviceInfo.packageName);
    }

    /**
     * 启动壁纸服务
     */
    public static void startWallpaperService(Context context) {
        // Any exception from startService is logged and swallowed, so callers get no signal that
        // the start failed.
        try {
            Intent service = new Intent(context, LiveWallpaperService.class);
            context.startService(service);
        } catch (Exception e) {
            LogUtil.e(TAG, "startWallpaperService: " + e.getMessage());
        }
    }

    /**
     * 结束壁纸服务
     */
    @SuppressLint("ResourceType")
    public static void stopWallpaperService(Context context) {
        try {
            Intent service = new Intent(context, LiveWallpaperService.class);
            context.stopService(service);
        } catch (Exception e) {
            LogUtil.e(TAG, "stopWallpaperService: " + e.getMessage());
        }
    }

    /**
     * 启动动态壁纸的设置界面
     */
    public static boolean startWallpaperPreview(Activity from, String packageName, String className) {
        // Returns false at once on any null argument. Otherwise it tries the three launch routes
        // in order and stops at the first one whose intent resolves to an activity. It returns
        // false only when none of them resolve.
        if (from == null || packageName == null || className == null) {
            return false;
        }
        if (startLiveWallpaperPreview1(from, packageName, className)) {
            return true;
        }
        if (startLiveWallpaperPreview2(from, packageName, className)) {
            return true;
        }
        if (startLiveWallpaperPreview3(from, packageName, className)) {
            return true;
        }
        return false;
    }

    /**
     * 启动动态壁纸的设置界面
     */
    public static boolean startWallpaperPreview(Fragment from, String packageName, String className) {
        // Same order and fallbacks as the Activity overload, but the picker's result goes to the
        // Fragment's onActivityResult.
        if (from == null || packageName == null || className == null) {
            return false;
        }
        if (startLiveWallpaperPreview1(from, packageName, className)) {
            return true;
        }
        if (startLiveWallpaperPreview2(from, packageName, className)) {
            return true;
        }
        if (startLiveWallpaperPreview3(from, packageName, className)) {
            return true;
        }
        return false;
    }

    /**
     * 启动动态壁纸设置界面
     */
    private static boolean startLiveWallpaperPreview1(Activity from, String packageName, String className) {
        // The target component is passed as an extra, so the picker can open straight on this
        // wallpaper instead of a general list.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
        List<ResolveInfo> list = from.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // No activity handles the action, so the caller falls through to the next route.
        if (list.size() == 0) {
            return false;
        }
        // A single handler is launched as is, with no need to choose among several.
        if (list.size() == 1) {
            from.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
            return true;
        }
        // 查找适合的清单中的activity.
        ComponentName secondActivity = null;
        for (ResolveInfo i : list) {
            if (i.activityInfo == null) {
                continue;
            }
            LogUtil.e(TAG, "startLiveWallpaperPreview1: activity = " + i.activityInfo.name);
            // With several handlers, the activity named LiveWallpaperChange in the livepicker
            // package is preferred. Setting it as the explicit component skips the system's app
            // chooser.
            if ("com.android.wallpaper.livepicker.LiveWallpaperChange".equals(i.activityInfo.name)) {
                secondActivity = new ComponentName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperChange");
                break;
            }
        }

        // If that activity is not among the handlers, the intent stays implicit and the system
        // lets the user choose among the matches.
        if (secondActivity != null)
            intent.setComponent(secondActivity);
        from.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    /**
     * 启动动态壁纸设置界面（壁纸选择器）
     */
    private static boolean startLiveWallpaperPreview2(Activity from, String packageName, String className) {
        // Second route: a different action string, carrying the same component extra. It is used
        // only if at least one activity resolves it.
        Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
        List<ResolveInfo> act = from.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (act.size() == 0) {
            return false;
        }
        from.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    /**
     * 启动动态壁纸设置界面。Nook
     */
    private static boolean startLiveWallpaperPreview3(Activity from, String packageName, String className) {
        // Third route: a vendor-specific action string, tried last with the same component extra.
        Intent intent = new Intent();
        intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
        List<ResolveInfo> act = from.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (act.size() == 0) {
            return false;
        }
        from.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    /**
     * 启动动态壁纸的设置界面
     */
    private static boolean startLiveWallpaperPreview1(Fragment from, String packageName, String className) {
        // A Fragment that is not attached has no Context and so no PackageManager; in that case
        // this route reports false.
        if (from == null || from.getContext() == null) {
            return false;
        }
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
        List<ResolveInfo> list = from.getContext()
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() == 0) {
            return false;
        }
        if (list.size() == 1) {
            // Launching through the Fragment sends the result to the Fragment rather than to its
            // host activity.
            from.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
            return true;
        }
        // 查找适合的清单中的activity.
        ComponentName secondActivity = null;
        for (ResolveInfo i : list) {
            if (i.activityInfo == null) {
                continue;
            }
            LogUtil.e(TAG, "startLiveWallpaperPreview1: activity = " + i.activityInfo.name);
            if ("com.android.wallpaper.livepicker.LiveWallpaperChange".equals(i.activityInfo.name)) {
                secondActivity = new ComponentName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperChange");
                break;
            }
        }

        if (secondActivity != null)
            intent.setComponent(secondActivity);
        from.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    /**
     * 启动动态壁纸设置界面（壁纸选择器）
     */
    private static boolean startLiveWallpaperPreview2(Fragment from, String packageName, String className) {
        // Same attachment guard as the first Fragment route, since the query below needs the
        // Fragment's Context.
        if (from == null || from.getContext() == null) {
            return false;
        }
        Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
        List<ResolveInfo> act = from.getContext()
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (act.size() == 0) {
            return false;
        }
        from.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    /**
     * 启动动态壁纸设置界面。Nook
     */
    private static boolean startLiveWallpaperPreview3(Fragment from, String packageName, String className) {
        // Same attachment guard; this route is reached only when both earlier routes have failed
        // to resolve.
        if (from == null || from.getContext() == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
        List<ResolveInfo> act = from.getContext()
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (act.size() == 0) {
            return false;
        }
        from.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    /**
     * 从数据库获取指定的动态壁纸设置项
     */
    public static String getWallpaperSetting(@NonNull Context context, @NonNull String settingName) {
        String value = null;
        // Selects the rows whose setting_name equals the given name. The name is bound as a query
        // argument, not joined into the SQL.
        Cursor cursor = context.getContentResolver()
                .query(WallpaperConstants.WP_SETTINGS_URI, null, "setting_name=?",
                        new String[] {settingName}, null);

        try {
            // Only the first matching row is read. If the cursor is null or the query finds no
            // row, the result is null.
            if (cursor != null && cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex("setting_value"));
                LogUtil.d(TAG, "getWallpaperSetting: " + settingName + " - " + value);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * 动态壁纸保存自定义数据到数据库中
     */
    public static boolean updateWallpaperSetting(@NonNull Context context,
            @NonNull String name,
            String value) {
        // Uses the same two column names that getWallpaperSetting queries, so a value written here
        // can be read back under the same name. A null value is stored as a null column.
        ContentValues cv = new ContentValues();
        cv.put("setting_name", name);
        cv.put("setting_value", value);

        return updateWallpaperSetting(context, cv);
    }

    /**
     * 动态壁纸保存自定义数据到数据库中，更新失败时插入
     */
    public static boolean updateWallpaperSetting(@NonNull Context context, ContentValues contentValues) {
        // Starts at 0, so a failed update counts the same as one that matched no row.
        int rowCount = 0;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // The selection argument is read from the setting_name entry, which callers must
            // therefore include in the ContentValues.
            rowCount = contentResolver.update(WallpaperConstants.WP_SETTINGS_URI, contentValues,
                    "setting_name=?",
                    new String[] {contentValues.getAsString("setting_name")});
        } catch (Exception e) {
            LogUtil.e(TAG, "updateWallpaperSetting: " + e.getMessage());
        }

        // Zero rows changed, or the update threw, so the setting is inserted instead. The result
        // is then whether the insert returned a Uri.
        if (rowCount <= 0) {
            try {
                Uri resultUri = contentResolver.insert(WallpaperConstants.WP_SETTINGS_URI, contentValues);
                return resultUri != null;
            } catch (Exception e) {
                LogUtil.e(TAG, "updateWallpaperSetting: " + e.getMessage());
            }
        }

        // Reached after a successful update, giving true, or after a failed insert, giving false
        // because rowCount is still 0.
        return rowCount > 0;
    }

    /**
     * 壁纸视频是否需要静音
     */
    public static boolean isWallpaperMute(@NonNull Context context) {
        String mute = WallpaperUtil.getWallpaperSetting(context, "wp_mute");
        // A missing or empty value counts as muted. Otherwise only the exact string "true" mutes:
        // "TRUE" or "false" both return false.
        return TextUtils.isEmpty(mute) || "true".equals(mute);
    }

    /**
     * 壁纸视频自动循环模式
     */
    @NonNull
    public static String getVideoMode(@NonNull Context context) {
        String videoMode = WallpaperUtil.getWallpaperSetting(context, "wp_video_mode");
        // With no stored value, "wp_video_mode_auto" is returned, so callers never receive null or
        // an empty string.
        return TextUtils.isEmpty(videoMode) ? "wp_video_mode_auto" : videoMode;
    }
}
