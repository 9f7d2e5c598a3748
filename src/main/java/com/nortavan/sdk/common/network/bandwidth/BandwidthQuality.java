package com.nortavan.sdk.common.network.bandwidth;

/**
 * Bands of download speed, from no estimate yet to over 2000 kbps.
 */
public enum BandwidthQuality {
    /**
     * Declared from worst to best, so ordinals compare as quality.
     */
    UNKNOWN,
    POOR,
    FAIR,
    GOOD,
    EXCELLENT
}
