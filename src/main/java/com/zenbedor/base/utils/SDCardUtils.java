/*
 * True only when external storage is mounted for reading and writing.
 */
package com.zenbedor.base.utils;

import android.os.Environment;

public class SDCardUtils {

    public static boolean isAvaliable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
