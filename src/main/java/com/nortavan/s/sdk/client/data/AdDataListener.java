/*
 * Events of an AdData bound through bindAdData. It is not an AdListeneable, so ListenerAdapter
 * does not take it.
 */
package com.nortavan.s.sdk.client.data;

import com.nortavan.s.sdk.client.AdError;

public interface AdDataListener {

    /**
     * A listener that ignores every event.
     */
    AdDataListener EMPTY = new AdDataListener() {
        @Override
        public void onADExposed() {
        }

        @Override
        public void onADClicked() {
        }

        @Override
        public void onAdError(AdError adError) {
        }
    };

    void onADExposed();

    void onADClicked();

    void onAdError(AdError adError);
}
