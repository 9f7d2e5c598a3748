/*
 * Result of a multi-format load: an error, or the list of MultiAdData loaded. As an AdListeneable
 * it can be wrapped by ListenerAdapter.
 */
package com.nortavan.s.sdk.client.data;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;

import java.util.List;

public interface MultiAdDataLoadListener extends AdListeneable {

    /**
     * A listener that ignores every result.
     */
    MultiAdDataLoadListener EMPTY = new MultiAdDataLoadListener() {
        @Override
        public void onAdError(AdError adError) {
        }

        @Override
        public void onAdLoaded(List<MultiAdData> adList) {
        }
    };

    void onAdError(AdError adError);

    void onAdLoaded(List<MultiAdData> adList);
}
