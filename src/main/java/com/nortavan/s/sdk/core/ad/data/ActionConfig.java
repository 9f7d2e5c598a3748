package com.nortavan.s.sdk.core.ad.data;

/**
 * What a click on the source's ads does; action 1 opens the ad's detail page.
 */
public class ActionConfig {

    private final int action;

    /**
     * The AdConfig constructor uses 0, not the detail-page action 1.
     */
    public ActionConfig(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
