/*
 * The listener AdRequest.loadSplashAd takes. A load failure caught there arrives as onAdError;
 * otherwise it reports show, exposure, click and dismiss.
 */
package com.nortavan.s.sdk.client.splash;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;

public interface SplashAdListener extends AdListeneable {

    /**
     * Stands in for a missing client listener, so events always have a target.
     */
    SplashAdListener EMPTY = new SplashAdListener() {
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
