package com.nortavan.s.sdk.view.strategy.feedlist;

import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.view.strategy.AdStrategy;

/**
 * After a click on a bound ad: the source opens the ad itself, so the SDK only logs it.
 */
public final class AdClickHandler {

    private AdClickHandler() {
    }

    public static void onAdClicked(AdStrategy strategy) {
        // A null strategy still logs, so a click with no bound view shows up too.
        Logger.d("AdClickHandler", "clicked " + (strategy != null ? strategy.getAdKey() : "without a bound view"));
    }

    public static void handle(AdStrategy strategy) {
        // Does the same as onAdClicked.
        onAdClicked(strategy);
    }
}
