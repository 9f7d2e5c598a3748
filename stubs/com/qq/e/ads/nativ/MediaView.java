/*
 * Stand-in for the GDT (Tencent ads) SDK's media view, which no registry serves: a plain
 * FrameLayout that layouts can name.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
