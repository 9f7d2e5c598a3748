package com.nortavan.s.sdk.client;

/**
 * Events of one bound native ad.
 */
public interface NativeAdListener {
    /**
     * Told when the bound ad has been exposed to the user.
     */
    void onADExposed();

    void onADClicked();

    void onAdError(AdError adError);
}
