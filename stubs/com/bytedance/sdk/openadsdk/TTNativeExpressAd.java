package com.bytedance.sdk.openadsdk;

import android.view.View;

/** Stand-in for the Pangle (bytedance) ad SDK's template ad, which renders its own view. */
public interface TTNativeExpressAd {

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void render();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
