package com.nortavan.s.sdk.common.download;

import android.content.Context;

import com.nortavan.s.sdk.client.AdClientContext;

import java.io.File;

/**
 * Where downloaded ad files are kept.
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    /**
     * The file a URL is cached under, in the app's cache folder.
     */
    public static String getCachePath(String url) {
        // Precondition: AdRequest.init has run, as the client context is used with no null check.
        Context context = AdClientContext.getClientContext();
        File dir = new File(context.getCacheDir(), "ad_download");
        // This only builds the path; the folder is not created here.
        return new File(dir, DownloadKeys.fromUrl(url)).getPath();
    }
}
