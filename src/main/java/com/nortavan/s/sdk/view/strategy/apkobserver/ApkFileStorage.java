/*
 * Stores ApkFileInfo records in a named KeyValueStore, keyed by package name, each value the
 * Base64 form of the record's JSON. The same store holds a last-notification timestamp under a
 * reserved key. loadFileInfos reads every entry back, skips that key and empty values, decodes the
 * rest and keeps only valid records. The store is opened lazily from the client context on first
 * use.
 */
package com.nortavan.s.sdk.view.strategy.apkobserver;

import android.text.TextUtils;
import android.util.Base64;

import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApkFileStorage {
    /**
     * Reserved key shared with the APK records, which is why loadFileInfos skips it.
     */
    private static final String LAST_NOTIFICATION_TIME = "last_notification_time";

    KeyValueStore store;

    public ApkFileStorage() {
    }

    KeyValueStore getStore() {
        // Opened on first use, so callers need no set-up; initStore only forces it early.
        if (store == null) {
            store = KeyValueStore.getInstance(AdClientContext.getClientContext(), "ak_file_stege");
        }
        return store;
    }

    public void initStore() {
        getStore();
    }

    /**
     * Invalid records are ignored. Errors from the store are printed and swallowed, so a caller
     * cannot tell whether removal happened.
     */
    public void removeFileInfo(ApkFileInfo info) {
        if (info.isValid()) {
            try {
                String packageName = info.getPackageName();
                getStore().remove(packageName);
                Logger.d("AKFLELDERSRGE", "remove success");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void saveFileInfo(ApkFileInfo info) {
        if (info.isValid()) {
            String jsonString = info.toJson();
            String packageName = info.getPackageInfo().packageName;
            // NO_WRAP keeps the value on one line; loadFileInfos decodes with the same flag.
            String sendString = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
            getStore().putString(packageName, sendString);
            Logger.d("AKFLELDERSRGE", "save success,packageName = " + packageName + " , jsonString = " + sendString);

        }
    }

    /**
     * Returned when no timestamp has been stored; hasNotificationTimeChanged compares against it.
     */
    static int defaultTime = 0;

    public boolean updateNotificationTime() {
        // Saves the current wall-clock time in milliseconds and always returns true.
        getStore().putLong(LAST_NOTIFICATION_TIME, System.currentTimeMillis());
        return true;
    }

    public long getLastNotificationTime() {
        return getStore().getLong(LAST_NOTIFICATION_TIME, (long) defaultTime);
    }

    public boolean hasNotificationTimeChanged() {
        // False until updateNotificationTime has stored a time, then true.
        return getLastNotificationTime() != defaultTime;
    }

    public List<ApkFileInfo> loadFileInfos() {
        Logger.d("AKFLELDERSRGE", "list enter");
        List<ApkFileInfo> resultList = new ArrayList<>();
        try {
            Map<String, ?> apkFiles = getStore().getAll();
            if (apkFiles == null) {
                Logger.d("AKFLELDERSRGE", "map null");
                return resultList;
            }
            if (apkFiles.size() == 0) {
                Logger.d("AKFLELDERSRGE", "map size = 0");
                return resultList;
            }

            Logger.d("AKFLELDERSRGE", "map size = " + apkFiles.size());

            for (Map.Entry<String, ?> entry : apkFiles.entrySet()) {
                String key = entry.getKey();
                Object obJect = entry.getValue();
                Logger.d("AKFLELDERSRGE", "key = " + key + " , object = " + obJect);
                if(obJect != null) {
                    String sendString = obJect.toString();
                    // The timestamp entry holds a long, and empty strings cannot be decoded, so
                    // both are skipped.
                    if (LAST_NOTIFICATION_TIME.equals(key) || TextUtils.isEmpty(sendString)) {
                        continue;
                    }

                    String apkFileLoaderJson = new String(Base64.decode(sendString, Base64.NO_WRAP));
                    Logger.d("AKFLELDERSRGE", "apkFileLoaderJson = " + apkFileLoaderJson + " , key = " + key);
                    ApkFileInfo fileInfo = ApkFileInfo.fromJson(apkFileLoaderJson);
                    // Records that fail isValid are dropped from the result but stay in the store.
                    if (fileInfo.isValid()) {
                        resultList.add(fileInfo);
                    }
                }
            }
            Logger.d("AKFLELDERSRGE", "resultList.size = " + resultList.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return resultList;
    }
}
