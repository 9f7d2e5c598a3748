/*
 * Checks that SmallPicCacheMgr.asynGetPic downloads a picture once, keeps it in a local cache file
 * and answers later requests for the same url from that file. setUp makes a 4x3 PNG and
 * LocalServer serves it at /face.png. Each listener callback is stored as an array of its five
 * arguments, and next(n) waits for the nth one. The server's hit count shows that the second
 * request never reached the network, and an unknown path ends in a failed callback.
 */
package com.zenbedor.base.smallpiccache;

import android.graphics.Bitmap;

import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.test.LocalServer;
import com.zenbedor.test.Loopers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmallPicCacheMgrTest {

    private LocalServer server;
    /**
     * Synchronized because callbacks may be added from another thread while the test thread polls
     * the list's size.
     */
    private final List<Object[]> results = Collections.synchronizedList(new ArrayList<Object[]>());

    private final SmallPicCacheMgr.ISmallPicCacheListener listener = new SmallPicCacheMgr.ISmallPicCacheListener() {
        @Override
        public void onGetPicFinish(boolean ok, String url, String localPath, Object extra, Bitmap bmp) {
            results.add(new Object[]{ok, url, localPath, extra, bmp});
        }
    };

    @Before
    public void start() throws Exception {
        Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = new LocalServer().put("/face.png", png.toByteArray());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Pumps loopers for up to 10 seconds until at least count results have arrived, then returns
     * the count-th result. count is 1-based, so next(1) returns results.get(0).
     */
    private Object[] next(final int count) {
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return results.size() >= count;
            }
        }, 10000);
        return results.get(count - 1);
    }

    @Test
    public void fetchesOnceThenAnswersFromItsCacheFile() {
        String url = server.url("/face.png");
        // The fourth argument, true, asks for a decoded Bitmap. 'first' comes back as extra, so
        // each callback can be matched to its request.
        assertTrue(SmallPicCacheMgr.asynGetPic(url, listener, "first", true, null));
        Object[] r = next(1);
        assertEquals(true, r[0]);
        assertEquals(url, r[1]);
        assertTrue(KwFileUtils.isExist((String) r[2]));
        assertEquals("first", r[3]);
        assertNotNull("asked to load, so the picture comes decoded", r[4]);

        SmallPicCacheMgr.asynGetPic(url, listener, "second", false, null);
        r = next(2);
        assertEquals(true, r[0]);
        assertEquals("second", r[3]);
        // With loading off, the callback carries the cached path but no Bitmap.
        assertNull(r[4]);
        // There is still only one hit after two requests, so the second request was answered from
        // the cache file.
        assertEquals(1, server.hits("/face.png"));

        SmallPicCacheMgr.asynGetPic(server.url("/none.png"), listener, "third", false, null);
        r = next(3);
        assertEquals(false, r[0]);
        assertEquals("third", r[3]);
    }
}
