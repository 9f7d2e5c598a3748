/*
 * Callbacks of a banner ad: an error, or its show, exposure, click and dismiss. It extends
 * AdListeneable, so ListenerAdapter can wrap it.
 */
package com.nortavan.s.sdk.client.banner;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;

public interface BannerAdListener extends AdListeneable {

    /**
     * Stands in for a missing client listener, so events always have a target.
     */
    BannerAdListener EMPTY = new BannerAdListener() {
        @Override
        public void onAdError(AdError adError) {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdExposure() {
        }

        @Override
        public void onAdShow() {
        }
    };

    /**
     * Every method returns void, so a ListenerAdapter wrapper runs each one on the main thread.
     */
    void onAdError(AdError adError);

    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    void onAdShow();
}
