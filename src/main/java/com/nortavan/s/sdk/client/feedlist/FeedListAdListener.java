/*
 * Callbacks of template feed ads: the loaded list of AdView, or an error. After that come click,
 * exposure and dismiss events, each naming the AdView concerned.
 */
package com.nortavan.s.sdk.client.feedlist;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;

import java.util.List;

public interface FeedListAdListener extends AdListeneable {

    FeedListAdListener EMPTY = new FeedListAdListener() {
        @Override
        public void onAdError(AdError adError) {
        }

        @Override
        public void onAdClicked(AdView adView) {
        }

        @Override
        public void onAdDismissed(AdView adView) {
        }

        @Override
        public void onADExposed(AdView adView) {
        }

        @Override
        public void onAdLoaded(List<AdView> adList) {
        }
    };

    /**
     * All methods return void, so a ListenerAdapter wrapper runs each on the main thread.
     */
    void onAdError(AdError adError);

    void onAdClicked(AdView adView);

    void onAdDismissed(AdView adView);

    void onADExposed(AdView adView);

    void onAdLoaded(List<AdView> adList);
}
