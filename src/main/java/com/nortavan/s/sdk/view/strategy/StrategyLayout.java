package com.nortavan.s.sdk.view.strategy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layout an ad is shown in while a strategy runs on it; debug overlays take its final size.
 */
public class StrategyLayout extends FrameLayout {

    public StrategyLayout(Context context) {
        super(context);
    }

    /**
     * The laid-out width, or before layout the width its layout params ask for.
     */
    public int getFinalWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before layout, params may hold MATCH_PARENT (-1) or WRAP_CONTENT (-2), and these are
        // returned as they are. With no params the result is 0.
        return getWidth() > 0 || params == null ? getWidth() : params.width;
    }

    public int getFinalHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Same rule as getFinalWidth, with the height.
        return getHeight() > 0 || params == null ? getHeight() : params.height;
    }
}
