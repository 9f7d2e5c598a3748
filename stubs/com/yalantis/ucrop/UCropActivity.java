package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen: it cuts the largest centred part of the picture with the
 * asked aspect ratio, writes it to the output uri (PNG when that ends in .png, else JPEG) and
 * finishes with RESULT_OK and the output uri, or with UCrop.RESULT_ERROR when the picture can't
 * be read or written. Pictures are read at most 2048 pixels on a side.
 */
public class UCropActivity extends Activity {
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri input = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap cropped = crop(read(input), in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                // The file name picks the format here; uCrop takes it from its options, JPEG by
                // default.
                boolean png = output.getPath() != null && output.getPath().endsWith(".png");
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            // Only the output uri comes back; uCrop also returns the crop's size, offset and
            // aspect ratio.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap read(Uri uri) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(uri, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
            o.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, o);
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        return bitmap;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options o) throws IOException {
        InputStream is = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, o);
        } finally {
            is.close();
        }
    }

    /** The largest centred part of the bitmap with width/height = x/y (all of it when x or y is 0). */
    static Bitmap crop(Bitmap src, float x, float y) {
        int w = src.getWidth(), h = src.getHeight();
        if (x <= 0 || y <= 0) {
            return src;
        }
        int cw = w, ch = Math.round(w * y / x);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * x / y);
        }
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
