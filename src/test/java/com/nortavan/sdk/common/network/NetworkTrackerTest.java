/*
 * Feeds bandwidth samples to the BandwidthTracker singleton and reads the quality band and the
 * average, both directly and through NetworkTracker.measure. A measure with no samples since the
 * previous one gives UNKNOWN and -1. The call before the first check therefore starts the test
 * from that empty state.
 */
package com.nortavan.sdk.common.network;

import com.nortavan.sdk.common.network.bandwidth.BandwidthQuality;
import com.nortavan.sdk.common.network.bandwidth.BandwidthTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkTrackerTest {

    @Test
    public void bandwidthSamplesMoveTheQualityBand() {
        BandwidthTracker tracker = BandwidthTracker.getInstance();
        NetworkTracker.measure();
        assertEquals(BandwidthQuality.UNKNOWN, tracker.getCurrentQuality());

        // 1250 * 8 / 10 = 1000, so the samples are read as bytes over milliseconds.
        tracker.addBandwidthSample(1250, 10); // 1000 kbps
        assertEquals(BandwidthQuality.GOOD, tracker.getCurrentQuality());
        tracker.addBandwidthSample(10, 10); // 8 kbps: too slow to count
        // The average is still 1000, so the 8 kbps sample was not counted.
        assertEquals(1000, (int) tracker.getAverageBandwidth());
        for (int i = 0; i < 10; i++) {
            tracker.addBandwidthSample(6250, 10); // 5000 kbps
        }
        NetworkTracker.TrackResult result = NetworkTracker.measure();
        assertEquals(BandwidthQuality.EXCELLENT, result.quality);
        // 2605 is well below the plain mean of the eleven samples, (1000 + 10 * 5000) / 11 ≈ 4636,
        // so the tracker does not weigh every sample equally.
        assertEquals(2605, result.downloadKbps);

        result = NetworkTracker.measure();
        assertEquals(BandwidthQuality.UNKNOWN, result.quality);
        assertEquals(-1, result.downloadKbps);
    }
}
