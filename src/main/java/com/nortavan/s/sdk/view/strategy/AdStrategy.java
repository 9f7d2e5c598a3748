package com.nortavan.s.sdk.view.strategy;

import android.app.Activity;
import android.view.View;

import com.nortavan.s.sdk.common.recycle.Recyclable;
import com.nortavan.s.sdk.core.ad.data.AdComponent;

/**
 * The view side of one bound ad, which a strategy is applied to. Each pair of default methods
 * below is one thing under two names; an implementation gives one of each pair.
 */
public interface AdStrategy extends Recyclable {

    void render();

    String getDebugInfo();

    View getCloseView();

    View getView();

    Activity getActivity();

    /**
     * The strategy whose apply is given this object.
     */
    AdStrategy2 getStrategy();

    /**
     * The ad's key (its expose id).
     */
    default String getTitle() {
        // Each default calls its partner. A class that overrides neither of a pair recurses until
        // the stack overflows.
        return getAdKey();
    }

    default String getAdKey() {
        return getTitle();
    }

    default String getStateDescription() {
        return getStateInfo();
    }

    default String getStateInfo() {
        return getStateDescription();
    }

    default AdComponent getAdInfo() {
        return getAdContext();
    }

    default AdComponent getAdContext() {
        return getAdInfo();
    }
}
