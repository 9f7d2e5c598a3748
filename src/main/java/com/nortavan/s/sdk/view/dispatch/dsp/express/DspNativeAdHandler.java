/*
 * Asks the DSP client for one native ad for the config's app and slot id, wraps the first result
 * as DspNativeAdData and hands it to SplashAdHandler to show. An empty answer or a no-ad callback
 * ends the load with an error event.
 */
package com.nortavan.s.sdk.view.dispatch.dsp.express;

import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.nativead.ApiFeedListener;
import com.nortavan.s.api.nativead.ApiNativeAd;
import com.nortavan.s.dsp.client.DspRequest;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.dispatch.dsp.nativead.DspNativeAdData;
import com.nortavan.s.sdk.view.nativead.SplashAdHandler;

import java.util.List;

/**
 * DSP ads that the SDK shows itself (splash): loads one native ad for the config's app and slot
 * and shows it.
 */
public class DspNativeAdHandler extends SplashAdHandler {

    @Override
    protected void loadAd(final AdComponent component, AdListeneable listener, AdConfig config) throws AdSdkException {
        // The timeout is armed before the request, so a DSP that never answers still ends the
        // load. showSplash or fail cancels it.
        startTimeout(component);
        new DspRequest.Builder(adRequest.getContext())
                .setAppId(config.getAppId())
                .setCodeId(config.getSlotId())
                .setAdCount(1)
                .build()
                .loadFeedListNativeAd(new ApiFeedListener() {
                    @Override
                    public void onAdLoaded(List<ApiNativeAd> list) {
                        // A null or empty list is a failure, not a success with no ad.
                        if (list == null || list.isEmpty()) {
                            fail(component, new AdError(110000, "no splash ad"));
                            return;
                        }
                        DspNativeAdData ad = new DspNativeAdData(list.get(0), component);
                        // The ad goes into nativeAds even when showSplash then returns at once
                        // because the timeout already fired or the handler was recycled.
                        nativeAds.add(ad);
                        showSplash(component, ad);
                    }

                    @Override
                    public void onNoAd(ApiError error) {
                        fail(component, new AdError(error.getCode(), error.getMessage()));
                    }
                });
    }
}
