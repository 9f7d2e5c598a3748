package com.nortavan.s.sdk.client.video;

import com.nortavan.s.sdk.view.nativead.BaseAdHandler;

/**
 * A reward video listener that is also told when the video has loaded, with the handler that
 * shows it.
 */
public interface RewardVideoAdListener2 extends RewardVideoAdListener {

    /**
     * Adds to the base callbacks without replacing them; all of them still apply.
     */
    void onAdLoaded(BaseAdHandler ad);
}
