package com.nortavan.s.sdk.common.recycle;

/**
 * Base of the recyclable parts: recycle marks the object recycled.
 */
public class RecyclableAdData implements Recyclable {

    /**
     * Volatile, so a recycle on one thread is seen by isRecycled on another, such as the cache's
     * checks.
     */
    protected volatile boolean isRecycled = false;

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public boolean recycle() {
        isRecycled = true;
        return true;
    }
}
