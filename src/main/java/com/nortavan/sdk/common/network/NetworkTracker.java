/*
 * Takes a snapshot of the bandwidth estimate kept by BandwidthTracker, then clears that tracker
 * and starts a SpeedTestTracker measurement, so each snapshot covers the samples gathered since
 * the previous one.
 */
package com.nortavan.sdk.common.network;

import com.nortavan.sdk.common.network.bandwidth.BandwidthQuality;
import com.nortavan.sdk.common.network.bandwidth.BandwidthTracker;
import com.nortavan.s.sdk.common.network.bandwidth.SpeedTestTracker;

public class NetworkTracker {

    public static class TrackResult {
        public BandwidthQuality quality;
        public int downloadKbps;

        @Override
        public String toString() {
            return "TrackResult{" +
                    "currentBandwidthQuality=" + quality +
                    ", downloadKBitsPerSecond=" + downloadKbps +
                    '}';
        }
    }

    public static void reset() {
        SpeedTestTracker.getInstance().reset();
    }

    public static TrackResult measure() {
        TrackResult result = new TrackResult();
        // Quality and average are read before the reset, because after it both would reflect an
        // emptied estimate; the average is truncated to whole kbps.
        result.quality = BandwidthTracker.getInstance().getCurrentQuality();
        result.downloadKbps = (int) BandwidthTracker.getInstance().getAverageBandwidth();
        //重置
        BandwidthTracker.getInstance().reset();
        SpeedTestTracker.getInstance().measure();
        return result;
    }
}
