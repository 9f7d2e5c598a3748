package com.nortavan.s.sdk.view.strategy;

/**
 * What is done to a bound ad's views: once when they are rendered, again once the ad is exposed.
 */
public interface AdStrategy2 {

    /**
     * isRender is true for the render pass and false for the pass after exposure.
     */
    void apply(AdStrategy adStrategy, boolean isRender);
}
