package com.zenbedor.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenbedor.base.log.LogMgr;

/**
 * Decodes pictures from files and resources, scaled down to the size a view needs.
 */
public class ImageManager {

    private static final String TAG = "ImageManager";

    /** The picture in the file; with bSmall it is decoded at half size. Null when it can't be read. */
    public static Bitmap getBitmap(String path, boolean bSmall) {
        if (!KwFileUtils.isExist(path)) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inSampleSize 2 halves each side, so the bitmap holds a quarter of the pixels.
        opt.inSampleSize = bSmall ? 2 : 1;
        return decode(path, opt);
    }

    public static Bitmap getBitmapFromResources(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Throwable e) {
            LogMgr.e(TAG, e);
            return null;
        }
    }

    /** The picture's size without decoding it, or null when the file is not a picture. */
    public static BitmapFactory.Options getImageOption(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // Nothing is decoded with inJustDecodeBounds. A size of zero or below means the path could
        // not be read as a picture.
        if (opt.outWidth <= 0 || opt.outHeight <= 0) {
            return null;
        }
        return opt;
    }

    /** Decodes at the largest power-of-two reduction that still covers w by h. */
    public static Bitmap readBitmapAutoSize(String path, int w, int h) {
        BitmapFactory.Options bounds = getImageOption(path);
        if (bounds == null) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        // Doubles while the next halving still leaves both sides at least w and h. For example,
        // 4000x3000 asked for 1000x700 gives 4 (1000x750), since 8 would give 500x375.
        while (bounds.outWidth / (opt.inSampleSize * 2) >= w && bounds.outHeight / (opt.inSampleSize * 2) >= h) {
            opt.inSampleSize *= 2;
        }
        return decode(path, opt);
    }

    /** The picture scaled to width w, then cut to its top h pixels at most. */
    public static Bitmap readBitmapTopRect(String path, int w, int h) {
        // Height 1 makes the reduction depend on width alone, so the decoded width stays at least
        // w before the exact scaling.
        Bitmap bmp = readBitmapAutoSize(path, w, 1);
        return bmp == null ? null : readBitmapTopRect(bmp, w, h);
    }

    public static Bitmap readBitmapTopRect(Bitmap src, int w, int h) {
        if (src == null || src.getWidth() <= 0 || w <= 0) {
            // Returns the input unchanged when it has no width or w is not positive, which also
            // avoids dividing by zero below.
            return src;
        }
        Bitmap scaled = src;
        if (src.getWidth() != w) {
            // Keeps the aspect ratio: 1080x1920 scaled to w 540 is 960 high. At least 1, so a very
            // flat picture still scales.
            int sh = Math.max(1, src.getHeight() * w / src.getWidth());
            scaled = Bitmap.createScaledBitmap(src, w, sh, true);
        }
        if (scaled.getHeight() <= h) {
            return scaled;
        }
        return Bitmap.createBitmap(scaled, 0, 0, w, h);
    }

    private static Bitmap decode(String path, BitmapFactory.Options opt) {
        try {
            return BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e) {
            LogMgr.e(TAG, e);
            return null;
        }
    }
}
