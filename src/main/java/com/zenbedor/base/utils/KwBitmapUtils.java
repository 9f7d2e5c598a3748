package com.zenbedor.base.utils;

import android.graphics.Bitmap;

public class KwBitmapUtils {

    /** The bytes the bitmap's pixels take. */
    public static int getBitmapsize(Bitmap bitmap) {
        // Zero for a null bitmap. Otherwise it is the row bytes times the height.
        return bitmap == null ? 0 : bitmap.getByteCount();
    }
}
