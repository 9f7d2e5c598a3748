/*
 * Checks ImageWorker under Robolectric. A load for an address not yet in the shared ImageCache
 * first leaves the view without a bitmap. The test waits through awaitShown, then compares the
 * result with the picture served at that address and with the memory cache entry. A second test
 * passes a local PNG file along with an address and expects the file's picture to be shown and
 * cached under that address.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithContentServer;
import com.zenbedor.ui.comic.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ImageWorkerTest extends WithContentServer {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageWorker worker = new ImageWorker(context, 100, 100);

    /**
     * Null when the view has no drawable or has one that is not a BitmapDrawable, so any other
     * placeholder counts as nothing shown.
     */
    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static void awaitShown(final ImageView view) {
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return shown(view) != null;
            }
        }, 10000);
    }

    @Test
    public void loadsAPictureFromTheServerThenAnswersFromMemory() throws Exception {
        // The nanoTime suffix gives an address that no earlier load put in the shared memory
        // cache, so this first load cannot be a cache hit.
        String url = "http://pic.example/covers/" + System.nanoTime() + ".png";
        ImageView view = new ImageView(context);
        worker.loadImage("", url, view);
        // Checked as soon as loadImage returns, so a cache miss must finish later, not inside the
        // call.
        assertNull("a placeholder until the picture is in", shown(view));
        awaitShown(view);

        // The expected picture is decoded again from the same address, so only its size is
        // compared, not the bitmap object.
        InputStream served = new URL(url).openStream();
        Bitmap expected = BitmapFactory.decodeStream(served);
        served.close();
        Bitmap bitmap = shown(view);
        assertEquals(expected.getWidth(), bitmap.getWidth());
        assertEquals(expected.getHeight(), bitmap.getHeight());
        assertSame(bitmap, ImageCache.getInst().getBitmapFromMemCache(url));

        ImageView again = new ImageView(context);
        worker.loadImage("", url, again);
        // No wait here: on a cache hit the bitmap must already be on the view when loadImage
        // returns.
        assertSame("straight from the memory cache", bitmap, shown(again));
    }

    @Test
    public void aLocalFileIsShownWithoutFetchingAndCachedUnderTheAddress() throws Exception {
        File file = new File(context.getCacheDir(), "local.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String url = "http://pic.example/never/" + System.nanoTime() + ".png";

        ImageView view = new ImageView(context);
        // With a file path given, the shown picture must be the file's 30 by 20 one, and it is
        // cached under the address, not the path.
        worker.loadImage(file.getPath(), url, view);
        awaitShown(view);
        assertEquals(30, shown(view).getWidth());
        assertSame(shown(view), ImageCache.getInst().getBitmapFromMemCache(url));
    }
}
