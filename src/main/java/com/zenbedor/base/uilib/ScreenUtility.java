package com.zenbedor.base.uilib;

import com.zenbedor.folkking.App;

/** Converts sizes given in dp to pixels of this screen. */
public class ScreenUtility {

    public static int dip2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, giving 5px.
        return (int) (dp * App.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
