package com.nortavan.s.sdk.common.network.bandwidth;

import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

import com.nortavan.sdk.common.network.bandwidth.BandwidthTracker;

/**
 * Measures the app's download speed in windows: each measure ends the open window, handing the
 * bytes the app received in it and its length to BandwidthTracker as one sample, and opens the
 * next. Where the device keeps no traffic counts for the app, no sample is made.
 */
public final class SpeedTestTracker {

    private static final SpeedTestTracker INSTANCE = new SpeedTestTracker();

    /**
     * -1 means no window is open.
     */
    private long windowBytes = -1;
    private long windowStartMs;

    private SpeedTestTracker() {
    }

    public static SpeedTestTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void measure() {
        long bytes = TrafficStats.getUidRxBytes(Process.myUid());
        long now = SystemClock.elapsedRealtime();
        // getUidRxBytes gives -1 where the app's traffic is not counted, and a count below the
        // window start gives no sample either. Example: 1,000,000 bytes then 1,250,000 bytes 500
        // ms later gives one sample of 250,000 bytes over 500 ms.
        if (windowBytes >= 0 && bytes >= windowBytes) {
            BandwidthTracker.getInstance().addBandwidthSample(bytes - windowBytes, now - windowStartMs);
        }
        windowBytes = bytes;
        windowStartMs = now;
    }

    /**
     * Drops the open window; the next measure only opens one.
     */
    public synchronized void reset() {
        windowBytes = -1;
    }
}
