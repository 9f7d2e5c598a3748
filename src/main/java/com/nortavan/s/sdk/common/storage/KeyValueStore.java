/*
 * Wraps the app-private SharedPreferences file of the given name. Each write opens its own editor
 * and commits with apply, so reads see the new value at once while the disk write finishes in the
 * background.
 */
package com.nortavan.s.sdk.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named store of values on the device, kept between runs.
 */
public final class KeyValueStore {

    private final SharedPreferences preferences;

    private KeyValueStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds a new wrapper on each call, but calls with the same name reach the same preferences
     * file.
     */
    public static KeyValueStore getInstance(Context context, String name) {
        return new KeyValueStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning defValue.
     */
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }
}
