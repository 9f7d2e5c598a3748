package com.nortavan.s.sdk.core.service;

import com.nortavan.s.sdk.view.strategy.AdStrategy;

/**
 * Click facts for the click report.
 */
public final class AdUtils {

    private AdUtils() {
    }

    /**
     * "bound" when the click came on a view the SDK bound, "unbound" otherwise.
     */
    public static String getClickState(AdStrategy strategy) {
        // A null or recycled strategy counts as unbound.
        return strategy != null && !strategy.isRecycled() ? "bound" : "unbound";
    }

    /**
     * Every click here is the user's own, so each is passed on to the client.
     */
    public static boolean isCallbackToClient(AdStrategy strategy) {
        return true;
    }
}
