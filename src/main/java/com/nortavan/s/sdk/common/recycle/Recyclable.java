package com.nortavan.s.sdk.common.recycle;

/**
 * Something that holds resources until it is recycled.
 */
public interface Recyclable {

    /**
     * True once recycle has run; AdCacheHelper drops recycled ads from its cache.
     */
    boolean isRecycled();

    /**
     * True when the object is now recycled.
     */
    boolean recycle();
}
