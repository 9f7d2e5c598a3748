/*
 * Adds a saved picture to the system gallery and has the media scanner index its file.
 */
package com.zenbedor.base.utils;

import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.folkking.App;

public class ApplicationUtils {

    /** Puts a saved picture into the system gallery under the given name. */
    public static void notifySystemImage(String path, String name) {
        try {
            MediaStore.Images.Media.insertImage(App.getInstance().getContentResolver(), path, name, null);
        } catch (Exception e) {
            LogMgr.e("ApplicationUtils", e);
        }
        // Runs even when the insert above failed, so the file itself is still scanned.
        MediaScannerConnection.scanFile(App.getInstance(), new String[]{path}, null, null);
    }
}
