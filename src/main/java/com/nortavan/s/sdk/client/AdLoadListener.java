/*
 * One callback, onLoadCompleted, handed to NativeAdData.load.
 */
package com.nortavan.s.sdk.client;

public interface AdLoadListener {
    void onLoadCompleted();
}
