package com.bytedance.sdk.openadsdk;

import android.view.View;

/** Stand-in for the Pangle (bytedance) ad SDK's splash ad. */
public interface TTSplashAd {

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
