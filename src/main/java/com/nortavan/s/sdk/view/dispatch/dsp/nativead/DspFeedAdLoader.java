/*
 * Loads a batch of feed ads from the DSP client and wraps each one as a preprocessed
 * DspNativeAdData. loadFeedAd builds a DspRequest from the config's app id and the request's code
 * id, then hands it a callback. When results arrive, the callback either stores the wrapped ads in
 * the inherited nativeAds list and dispatches a "loaded" event, or dispatches an "error" event.
 * Any exception raised while setting up the request is rethrown as an AdSdkException with code 7.
 */
package com.nortavan.s.sdk.view.dispatch.dsp.nativead;

import android.content.Context;

import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.nativead.ApiFeedListener;
import com.nortavan.s.api.nativead.ApiNativeAd;
import com.nortavan.s.dsp.client.DspRequest;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.runtime.event.AdEvent;
import com.nortavan.s.sdk.common.runtime.event.EventDispatcher;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.nativead.BasicAdHandler;
import com.nortavan.s.sdk.view.nativead.NativeAdDataPreprocessor;

import java.util.ArrayList;
import java.util.List;

public class DspFeedAdLoader extends BasicAdHandler {

    @Override
    protected void loadFeedAd(final AdComponent adComponent, final AdListeneable listener, AdConfig configBeans) throws AdSdkException {
        try{
            Logger.d("DSPNIVEFEDLSTHDLIMPL", "handleAd enter , " + adComponent.getAdRequest());
            Logger.d("DSPNIVEFEDLSTHDLIMPL", "handleAd enter , configBeans " + configBeans);

            final Context context = adComponent.getAdRequest().getContext();
            // The outcome is reported only through EventDispatcher events on this adComponent,
            // whichever of the two callbacks fires.
            final ApiFeedListener  feedListener = new ApiFeedListener() {
                @Override
                public void onAdLoaded(List<ApiNativeAd> apiAdList) {
                        // A null or empty list counts as a failure: an error event with code
                        // 110000 is dispatched and no loaded event follows.
                        if(apiAdList == null || apiAdList.size()==0){
                            EventDispatcher.dispatch(AdEvent.obtain("error", adComponent,
                                    new AdError(110000, "\u6570\u636e\u4e3a\u7a7a")));
                            return;
                        }
                        int size = apiAdList.size();
                        Logger.d("DSPNIVEFEDLSTHDLIMPL", "onADLoaded enter , ads size = " + size);
                        // Each ad is wrapped twice, first as a DspNativeAdData tied to this
                        // adComponent and then in a NativeAdDataPreprocessor; the raw list holds
                        // the preprocessors.
                        List nativeAdDataList = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            ApiNativeAd apiAd = apiAdList.get(i);
                                DspNativeAdData nativeAdData = new DspNativeAdData(apiAd, adComponent);
                                 nativeAdDataList.add(new NativeAdDataPreprocessor(adComponent, nativeAdData));
                        }
                        // The wrappers are added to the inherited nativeAds list before the loaded
                        // event is dispatched.
                        nativeAds.addAll(nativeAdDataList);
                        // withCount(size) carries the number of ads received; for example, a full
                        // batch gives 3.
                        EventDispatcher.dispatch(AdEvent.obtain("loaded", adComponent.withCount(size), nativeAdDataList));
                    }


                @Override
                public void onNoAd(ApiError apiError) {
                    // The API error's code is kept, and its toString() text becomes the message.
                    final AdError adError = new AdError(apiError.getCode(),apiError.toString());
                    Logger.d("DSPNIVEFEDLSTHDLIMPL", "onNoAD enter , " + adError);
                    EventDispatcher.dispatch(AdEvent.obtain("error", adComponent, adError));
                }
            };
            String appId = configBeans.getAppId();
            // The code id comes from the inherited adRequest field, not from
            // adComponent.getAdRequest(), and is sent to the DSP as the slot.
            String slotId = adRequest.getCodeId();
            // Each request asks for an ad count of 3, and results arrive only through
            // feedListener.
            DspRequest dspRequest = new DspRequest.Builder(context).setAppId(appId).setCodeId(slotId).setAdCount(3).build();
            dspRequest.loadFeedListNativeAd(feedListener);
        }catch (Exception e){
            // Setup failures, including a null config or context, surface to the caller as code 7
            // with the cause attached.
            throw new AdSdkException(7,e);
        }
    }

}
