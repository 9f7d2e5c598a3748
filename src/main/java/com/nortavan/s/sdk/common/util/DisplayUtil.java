package com.nortavan.s.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

/**
 * Screen and colour helpers of the SDK's views.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * True once the activity is finishing or destroyed, so nothing should be shown in it.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // Null counts as destroyed, so callers need no null check of their own.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The colour with its alpha set to the given share of opaque, e.g. 0.3f of red is 0x4CFF0000.
     */
    public static int withAlpha(int color, float alpha) {
        // alpha runs from 0 to 1. The cast truncates: 0.3f gives 76.5, so 76 (0x4C), not 77.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static float dpToPx(Context context, double dp) {
        // E.g. 8 dp at density 2.75 is 22 px; the result is not rounded.
        return (float) (dp * context.getResources().getDisplayMetrics().density);
    }
}
