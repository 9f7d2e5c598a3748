package com.nortavan.s.sdk.client.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The client's container for an ad's media view.
 */
public class MediaAdView extends FrameLayout {

    /**
     * Both constructors are needed: one for use from code, one for inflation from layout XML.
     */
    public MediaAdView(Context context) {
        super(context);
    }

    public MediaAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
