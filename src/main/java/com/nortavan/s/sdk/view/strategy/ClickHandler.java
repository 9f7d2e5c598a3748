package com.nortavan.s.sdk.view.strategy;

import com.nortavan.s.sdk.common.recycle.RecyclableAdData;

/**
 * Base of a bound ad's view side: holds the AdViewLayout that wraps the ad.
 */
public abstract class ClickHandler extends RecyclableAdData {

    protected AdViewLayout adViewLayout;

    public void setAdViewLayout(AdViewLayout adViewLayout) {
        this.adViewLayout = adViewLayout;
    }

    /**
     * Does the same as setAdViewLayout.
     */
    public void setLayout(AdViewLayout adViewLayout) {
        setAdViewLayout(adViewLayout);
    }

    @Override
    public boolean recycle() {
        // Cleared before recycling so a pooled instance holds no view, and with it no Context.
        adViewLayout = null;
        return super.recycle();
    }
}
