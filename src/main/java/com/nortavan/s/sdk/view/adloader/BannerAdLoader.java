/*
 * Loads a banner ad. load creates a loader for one request and runs it, doLoad resolves the
 * caller's banner listener and hands the component to the dispatcher, and onEvent then turns
 * component events into listener callbacks. Nothing is cached. Load failures go through
 * onLoadError to the listener given to that method.
 */
package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.core.AdSdkConfigs;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.banner.BannerAdListener;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

public class BannerAdLoader extends AdLoader {

    static final String TAG = "b";

    /**
     * Set in doLoad and read by onEvent, so events must not arrive before doLoad has run.
     */
    private BannerAdListener listener;

    private BannerAdLoader(AdRequest request) {
        super(request);
    }

    /**
     * Maps error, click, dismiss, exposure and show to listener callbacks; error data must be an
     * AdError, any other action is ignored, and true is always returned.
     */
    @Override
    protected boolean onEvent(String action, AdComponent sender, Object eventData) {
        if ("error".equals(action)) {
            listener.onAdError((AdError) eventData);
        } else if ("click".equals(action)) {
            listener.onAdClicked();
        } else if ("dismiss".equals(action)) {
            listener.onAdDismissed();
        } else if ("exposure".equals(action)) {
            listener.onAdExposure();
        } else if ("show".equals(action)) {
            listener.onAdShow();
        }

        return true;
    }

    @Override
    protected EventFilter createEventFilter() {
        return AdSdkConfigs.BASE_EVENT_FILTER;
    }

    public static boolean load(
            AdRequest request,
            AdListeneable listener
    ) {
        BannerAdLoader loader = new BannerAdLoader(request);
        return loader.execute(listener);
    }

    @Override
    public void doLoad(
            AdRequestDispatcher dispatcher,
            AdComponent adComponent,
            AdListeneable listenerRef
    ) throws AdSdkException {
        // Stored before dispatching so events raised during dispatch find a listener;
        // BannerAdListener.EMPTY is the fallback passed to listenerOrDefault.
        this.listener = (BannerAdListener) listenerOrDefault(listenerRef, BannerAdListener.EMPTY);
        dispatcher.dispatch(adComponent, listenerRef);
    }

    /**
     * Uses the listener argument rather than the field, and does nothing if it is null.
     */
    @Override
    public void onLoadError(AdRequest request, AdError error, AdListeneable listener) {
        if (listener != null) {
            ((BannerAdListener) listener).onAdError(error);
        }
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

}
