/*
 * Uses the CacheMgr singleton to show that an entry cached with a time of 0 is out of time at
 * once. Read then returns null for the entry of type 1, while the entry of type 2 can still be
 * read. Caching the type-2 key again with a time of 60 puts it back in time with the new value.
 */
package com.zenbedor.base.cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheMgrTest {

    private final CacheMgr cache = CacheMgr.getInstance();

    @Test
    public void expiredNetCacheIsGoneButLocalCacheStaysReadable() {
        // The time argument is 0, so the entry counts as out of time immediately.
        cache.cache("msg", 0, 1, "net", "old answer");
        assertTrue(cache.isOutOfTime("msg", "net"));
        assertNull(cache.read("msg", "net"));

        cache.cache("search", 0, 2, "history", "[\"a\"]");
        assertTrue(cache.isOutOfTime("search", "history"));
        // Although it is out of time, the type-2 entry still returns its stored value.
        assertEquals("[\"a\"]", cache.read("search", "history"));

        // The same key is overwritten, so the new time and value replace the old ones.
        cache.cache("search", 60, 2, "history", "[\"b\"]");
        assertFalse(cache.isOutOfTime("search", "history"));
        assertEquals("[\"b\"]", cache.read("search", "history"));
    }
}
