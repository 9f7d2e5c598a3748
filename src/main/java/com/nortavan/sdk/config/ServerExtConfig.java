/*
 * A process-wide singleton that keeps server-sent config strings keyed by name. load copies from a
 * JSON object only the names listed in ServerExtConfigKeys.KEYS. getInt parses the stored text on
 * each read and falls back to a default.
 */
package com.nortavan.sdk.config;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerExtConfig {

    public static final ServerExtConfig INSTANCE = new ServerExtConfig();

    private final ConcurrentHashMap<String, String> configValues = new ConcurrentHashMap<String, String>();

    public int getInt(String configName, int defValue){
        // A missing or non-numeric value returns defValue, so "30" gives 30 and "3.5" gives
        // defValue after a stack trace. A null configName throws, because ConcurrentHashMap
        // rejects null keys.
        if (configValues.containsKey(configName)){
            String values = configValues.get(configName);
            try {
                int intValue = Integer.parseInt(values);
                return intValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * Entries are never cleared, so a key absent from a later JSON keeps its earlier value; a null
     * jo changes nothing.
     */
    protected void load(JSONObject jo) {
        if (jo != null) {
            final List<String> keys = ServerExtConfigKeys.KEYS;
            ServerExtConfigKeys.logKeys();
            for (int i = 0, size = keys.size(); i < size; i++) {
                final String configKeyName = keys.get(i);
                if (!TextUtils.isEmpty(configKeyName) && jo.has(configKeyName)) {
                    try {
                        final String rate = jo.getString(configKeyName);
                        configValues.put(configKeyName, rate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
