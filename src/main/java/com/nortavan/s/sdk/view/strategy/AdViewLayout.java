package com.nortavan.s.sdk.view.strategy;

import android.content.Context;
import android.widget.FrameLayout;

import com.nortavan.s.sdk.core.ad.data.AdComponent;

/**
 * The layout the SDK wraps a bound ad's view in. Unless it may take clicks itself, clicks go to
 * the views inside.
 */
public class AdViewLayout extends FrameLayout {

    private AdComponent adResponse;

    public AdViewLayout(Context context) {
        super(context);
    }

    public void setCanClick(boolean canClick) {
        // With false, the layout takes no clicks itself, and touches still reach its children.
        setClickable(canClick);
    }

    public void setAdResponse(AdComponent adResponse) {
        this.adResponse = adResponse;
    }
}
