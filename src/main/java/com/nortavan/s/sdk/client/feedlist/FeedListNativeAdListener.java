/*
 * The listener AdRequest.loadFeedListNativeAd takes. It gets the loaded NativeAdData list or an
 * AdError, including load failures that AdRequest catches itself.
 */
package com.nortavan.s.sdk.client.feedlist;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.NativeAdData;

import java.util.List;

public interface FeedListNativeAdListener extends AdListeneable {

    void onAdError(AdError adError);

    void onAdLoaded(List<NativeAdData> adList);
}
