/*
 * Loads native ads from the API for one ad slot and turns each returned record into the SDK's
 * native ad objects. loadAd builds an ApiRequest with the slot id from the config and the ad count
 * from the handler's request, then waits for the asynchronous ApiLoadListener. Results and
 * failures are not returned to the caller. They go out as "loaded" or "error" events through
 * EventDispatcher.
 */
package com.nortavan.s.sdk.view.juhe.gdt;

import android.content.Context;

import com.nortavan.s.api.data.ApiAdData;
import com.nortavan.s.api.data.ApiLoadListener;
import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.request.ApiRequest;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.feedlist.FeedListAdListener;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.runtime.event.AdEvent;
import com.nortavan.s.sdk.common.runtime.event.EventDispatcher;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.nativead.BasicAdHandler;
import com.nortavan.s.sdk.view.nativead.NativeAdDataPreprocessor;
import com.nortavan.s.sdk.view.nativead.TemplateAdView;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAdLoader extends BasicAdHandler {

    @Override
    protected void loadAd(
            final AdComponent component,
            final AdListeneable listener,
            final AdConfig config)
            throws AdSdkException {

        // Only exceptions thrown while building or starting the request are caught here, and they
        // are wrapped as AdSdkException code 35. Load failures reported by the API arrive through
        // onAdError instead.
        try {

            Logger.d("JHAIFELTAHIL", "handleAd enter , " + component.getRequest());
            Logger.d("JHAIFELTAHIL", "handleAd enter , configBeans " + config);
            Context context = component.getRequest().getContext();

            String slotId = config.getSlotId();

            // The OAID is written to a static field of ApiRequest, so the value is held by the
            // class rather than by this one request.
            ApiRequest.oaId = adRequest.getOaId();

            new ApiRequest.ApiRequestBuilder(context)
                    .setSlotId(slotId)
                    .setRequestCount(adRequest.getAdRequestCount())
                    .build()
                    .load(new ApiLoadListener() {
                        @Override
                        public void onAdLoaded(List<ApiAdData> list) {

                            // A null or empty list is dispatched as an error event with code
                            // 110000, rather than as a load with no ads.
                            if (list == null || list.size() == 0) {

                                AdError adError = new AdError(110000, "数据为空");
                                EventDispatcher.dispatch(AdEvent.of("error", component, adError));
                                return;
                            }

                            final int size = list.size();
                            Logger.d("JHAIFELTAHIL", "onADLoaded enter , ads size = " + size);

                            // A raw list, because it holds either NativeAdDataPreprocessor or
                            // TemplateAdView objects depending on the listener type.
                            List ads = new ArrayList<>();
                            for (int k = 0; k < size; k++) {

                                ApiAdData apiAdData = list.get(k);
                                // Each record becomes a GdtNativeAdData that shares the same
                                // component, and a NativeAdDataPreprocessor then wraps it.
                                GdtNativeAdData nativeAdData = new GdtNativeAdData(apiAdData, component);
                                NativeAdDataPreprocessor ad = new NativeAdDataPreprocessor(component, nativeAdData);
                                // Kept in nativeAds before dispatch so the handler still holds the ads
                                // that listeners are given; a feed list of template ads gets each as
                                // an ad the SDK renders.
                                nativeAds.add(ad);
                                ads.add(listener instanceof FeedListAdListener ? new TemplateAdView(component, ad) : ad);
                            }

                            // The loaded event carries the component's ad data for the list size
                            // and the wrapped ads, in the order the API returned them.
                            AdEvent adEvent = AdEvent.of("loaded", component.getAdData(size), ads);
                            EventDispatcher.dispatch(adEvent);
                        }

                        @Override
                        public void onAdError(ApiError error) {
                            // Unlike the errors raised at bind time, the message here is the whole
                            // ApiError.toString() rather than its message alone.
                            AdError adError = new AdError(error.getCode(), error.toString());
                            Logger.d("JHAIFELTAHIL", "onNoAD enter , " + adError);

                            EventDispatcher.dispatch(AdEvent.of("error", component, adError));
                        }
                    });

        } catch (Exception e) {
            throw new AdSdkException(35, e);
        }
    }
}
