package com.nortavan.s.sdk.core.ad;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.core.ServiceBase;
import com.nortavan.s.sdk.view.strategy.Strategy;

/**
 * Finds the strategy that the SDK's native strategy engine loaded for a request. That engine (see
 * SIndexNative) can't load on a JVM and is not in this build, so no request has one here: the
 * debug overlay then draws no strategy points.
 */
public class StrategyRegistry extends ServiceBase {

    public StrategyRegistry() {
        super(StrategyRegistry.class);
    }

    /**
     * Null when no strategy is loaded for the request.
     */
    public Strategy findStrategy(AdRequest request) {
        // Always null here, so callers must handle a missing strategy.
        return null;
    }
}
