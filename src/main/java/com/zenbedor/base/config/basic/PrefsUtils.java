/*
 * Reads and writes typed values in one private preferences file named "folkking_prefs"; each call
 * opens it afresh from the given context, so any context of the app reaches the same data.
 */
package com.zenbedor.base.config.basic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file, by key.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "folkking_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns def when the key is missing; a key stored under another type throws
     * ClassCastException.
     */
    public static boolean loadPrefBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static String loadPrefString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static int loadPrefInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static long loadPrefLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static float loadPrefFloat(Context context, String key, float def) {
        return prefs(context).getFloat(key, def);
    }

    /**
     * apply() updates the in-memory values at once and writes the file in the background, so a
     * read right after sees the new value, but nothing reports a failed write.
     */
    public static void savePrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void savePrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void savePrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void savePrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void savePrefFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
