/*
 * The listener AdRequest.loadRewardVideoAd takes. A load failure caught there arrives as
 * onAdError.
 */
package com.nortavan.s.sdk.client.video;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;

public interface RewardVideoAdListener extends AdListeneable {

    void onAdError(AdError adError);

    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    void onAdShow();

    void onAdVideoCompleted();
}
