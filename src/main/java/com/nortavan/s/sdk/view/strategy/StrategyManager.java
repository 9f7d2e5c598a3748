package com.nortavan.s.sdk.view.strategy;

import android.app.Activity;

import com.nortavan.s.sdk.core.ad.data.AdComponent;

/**
 * Makes the strategy of a bound ad. The one strategy here renders the ad's views and does
 * nothing more: it neither moves the views nor makes clicks.
 */
public final class StrategyManager {

    private static final StrategyManager INSTANCE = new StrategyManager();

    /**
     * RENDER holds no state, so one instance serves every ad and activity.
     */
    private static final AdStrategy2 RENDER = new AdStrategy2() {
        @Override
        public void apply(AdStrategy adStrategy, boolean isRender) {
            // The pass after exposure does nothing.
            if (isRender) {
                adStrategy.render();
            }
        }
    };

    private StrategyManager() {
    }

    public static StrategyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Component and activity don't change the result: every ad gets RENDER.
     */
    public AdStrategy2 createStrategy(AdComponent component, Activity activity) {
        return RENDER;
    }
}
