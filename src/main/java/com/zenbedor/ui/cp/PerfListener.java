package com.zenbedor.ui.cp;

import com.zenbedor.base.log.LogMgr;

/**
 * Collects how long the images of InstrumentedDraweeViews take to load, and how many load,
 * fail or are given up, and logs the running figures.
 */
public class PerfListener {
    private static final String TAG = "PerfListener";
    private int mSucceeded;
    private int mFailed;
    private int mCancelled;
    private long mSuccessTimeMs;

    /**
     * Synchronized so that concurrent reports don't lose counts or mix the figures of two loads.
     */
    public synchronized void reportSuccess(String tag, long elapsedMs) {
        mSucceeded++;
        mSuccessTimeMs += elapsedMs;
        // mSucceeded is at least 1 here, so the average never divides by zero. It is integer
        // division: 250 ms over 3 loads logs 83.
        LogMgr.d(TAG, tag + " loaded in " + elapsedMs + " ms; average " + (mSuccessTimeMs / mSucceeded) + " ms over "
                + mSucceeded + ", " + mFailed + " failed, " + mCancelled + " cancelled");
    }

    public synchronized void reportFailure(String tag, long elapsedMs) {
        mFailed++;
        LogMgr.d(TAG, tag + " failed after " + elapsedMs + " ms");
    }

    public synchronized void reportCancellation(String tag, long elapsedMs) {
        mCancelled++;
        LogMgr.d(TAG, tag + " cancelled after " + elapsedMs + " ms");
    }
}
