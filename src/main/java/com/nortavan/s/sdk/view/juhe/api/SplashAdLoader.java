/*
 * Asks the API client for one ad for the config's slot (with no app id, unlike the DSP handler)
 * and wraps the first result as GdtNativeAdData. It then passes the ad to SplashAdHandler, which
 * picks the container and countdown by the request's ad type. An empty list or an API error ends
 * the load with an error event.
 */
package com.nortavan.s.sdk.view.juhe.api;

import com.nortavan.s.api.data.ApiAdData;
import com.nortavan.s.api.data.ApiLoadListener;
import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.request.ApiRequest;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.juhe.gdt.GdtNativeAdData;
import com.nortavan.s.sdk.view.nativead.SplashAdHandler;

import java.util.List;

/**
 * Ads from the SDK's API server that the SDK shows itself (splash, banner, interstitial, full-screen
 * and reward video): loads one ad for the config's slot and shows it as the request's type is shown.
 */
public class SplashAdLoader extends SplashAdHandler {

    @Override
    protected void loadAd(final AdComponent component, AdListeneable listener, AdConfig config) throws AdSdkException {
        // Armed first, so a request that never calls back still fails once the request's timeout
        // has passed.
        startTimeout(component);
        new ApiRequest.ApiRequestBuilder(adRequest.getContext())
                .setSlotId(config.getSlotId())
                .setRequestCount(1)
                .build()
                .load(new ApiLoadListener() {
                    @Override
                    public void onAdLoaded(List<ApiAdData> list) {
                        if (list == null || list.isEmpty()) {
                            fail(component, new AdError(110000, "no ad"));
                            return;
                        }
                        // Only the first ad is used; setRequestCount(1) asks for no more.
                        GdtNativeAdData ad = new GdtNativeAdData(list.get(0), component);
                        // Kept in nativeAds even if showSplash returns at once because the load
                        // already ended.
                        nativeAds.add(ad);
                        showSplash(component, ad);
                    }

                    @Override
                    public void onAdError(ApiError error) {
                        fail(component, new AdError(error.getCode(), error.getMessage()));
                    }
                });
    }
}
