package com.nortavan.s.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;

import com.nortavan.s.sdk.exception.AdSdkException;

/**
 * The ad SDK's helper that finds the window a view is shown in.
 */
public final class WindowFinder {

    private WindowFinder() {
    }

    /**
     * The window of the activity the view's context belongs to.
     */
    public static Window findWindow(View view) throws AdSdkException {
        if (view == null) {
            // Both failures use code 3.
            throw new AdSdkException(3, "no view");
        }
        // Walks the wrapper chain, since a view's context may wrap the activity. The loop stops at
        // the first context that is not a wrapper.
        for (Context context = view.getContext(); context instanceof ContextWrapper;
                context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow();
            }
        }
        // Reached when the chain ends without an activity, e.g. at an application context.
        throw new AdSdkException(3, "view is not in an activity");
    }
}
