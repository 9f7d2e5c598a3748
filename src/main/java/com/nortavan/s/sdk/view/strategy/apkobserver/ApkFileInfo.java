/*
 * Builds an info either from an archive on disk, through the package manager of the SDK's client
 * context, or from the JSON that toJson writes, so an info can be stored as a string and read back
 * later. Both routes end in the private constructor. packageInfo stays null when the archive can't
 * be parsed or the JSON has no package name, and the other checks go through getPackageName.
 * isMatched asks the package manager on each call, so its answer follows installs and removals.
 */
package com.nortavan.s.sdk.view.strategy.apkobserver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nortavan.s.sdk.client.AdClientContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * An APK file and the package it holds, read from the file or from its stored JSON. Valid when the
 * package could be read; matched when a package of that name is installed.
 */
public class ApkFileInfo {

    private final String path;
    private final PackageInfo packageInfo;

    private ApkFileInfo(String path, PackageInfo packageInfo) {
        this.path = path;
        this.packageInfo = packageInfo;
    }

    /**
     * A missing or unreadable file gives an invalid info.
     */
    public static ApkFileInfo fromPath(String path) {
        Context context = AdClientContext.getClientContext();
        PackageInfo info = null;
        // Without a client context or a regular file at the path, the archive is not read and the
        // info is invalid, though the path is still kept.
        if (context != null && new File(path).isFile()) {
            info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        }
        return new ApkFileInfo(path, info);
    }

    /**
     * Malformed JSON gives an invalid info.
     */
    public static ApkFileInfo fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            PackageInfo info = new PackageInfo();
            // getString throws when package_name is absent, so the catch below makes the info
            // invalid; the other keys are optional, with version_code read as 0 when missing.
            info.packageName = object.getString("package_name");
            info.versionName = object.optString("version_name", null);
            info.versionCode = object.optInt("version_code");
            // A JSON without a path gives a null path, while the package can still be valid.
            return new ApkFileInfo(object.optString("path", null), info);
        } catch (JSONException e) {
            // The path is dropped as well, so both getters of this info give null.
            return new ApkFileInfo(null, null);
        }
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null path or version name is
            // left out of the JSON and fromJson reads it back as null; with no package the version
            // code is written as 0.
            object.put("path", path);
            object.put("package_name", getPackageName());
            object.put("version_name", packageInfo == null ? null : packageInfo.versionName);
            object.put("version_code", packageInfo == null ? 0 : packageInfo.versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public boolean isValid() {
        // Empty and null package names both count as invalid.
        return !TextUtils.isEmpty(getPackageName());
    }

    public boolean isMatched() {
        Context context = AdClientContext.getClientContext();
        if (!isValid() || context == null) {
            return false;
        }
        try {
            // Throws NameNotFoundException when no package of that name is installed; only the
            // name is compared, not the archive's version.
            context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getPackageName() {
        return packageInfo == null ? null : packageInfo.packageName;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }
}
