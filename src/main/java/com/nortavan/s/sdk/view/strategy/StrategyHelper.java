package com.nortavan.s.sdk.view.strategy;

import com.nortavan.sdk.debug.DebugUtil;

/**
 * Hooks of the strategies into the SDK's debug mode.
 */
public final class StrategyHelper {

    private StrategyHelper() {
    }

    /**
     * Once debug mode is open, applies again the debug switches kept in the local cache, among them
     * the strategy's drawing switches.
     */
    public static void onDebugInit() {
        // The switches come from the local cache, so those set before a restart apply again.
        DebugUtil.restoreCachedSettings();
    }
}
