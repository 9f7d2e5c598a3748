/*
 * Fetches an APK on a network thread into the folder KwDirs gives and opens the system installer
 * on it, reusing a file already there. The installer intent points at a FileProvider URI on
 * Android N and later and at a plain file URI before that. A failed download is only logged, and
 * the installer is never opened for it.
 */
package com.zenbedor.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.io.File;

public class SysTaskUtils {

    private static final String TAG = "SysTaskUtils";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Downloads an APK into the splash and APK folder as fileName.apk (unless it is there with the
     * expected size already), then hands it to the system installer.
     */
    public static void downloadAndInstallApk(final Activity activity, final String appName, final String url,
                                             String fileName, final int size) {
        final File apk = new File(KwDirs.getDir(21) + fileName + ".apk");
        // A size of 0 or less accepts any existing file; otherwise the length must match exactly,
        // so size 1000 needs 1000 bytes or the file is fetched again.
        if (apk.isFile() && (size <= 0 || apk.length() == size)) {
            install(activity, apk);
            return;
        }
        // Only the application context is kept for the install that follows the download.
        final Context app = activity.getApplicationContext();
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final boolean ok = new HttpSession().download(url, apk.getPath());
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (ok) {
                            install(app, apk);
                        } else {
                            LogMgr.w(TAG, "download of " + appName + " failed: " + url);
                        }
                    }
                });
            }
        });
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and must match a provider
            // declared by the app, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK lets the intent start from the application context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogMgr.e(TAG, e);
        }
    }
}
