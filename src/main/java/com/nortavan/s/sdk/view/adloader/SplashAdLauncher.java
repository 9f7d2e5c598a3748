/*
 * Loads a splash ad through AdLoader and turns the error, click, dismiss, exposure and show events
 * of the request into SplashAdListener calls. A failed execute reaches the caller's listener
 * through onLoadError.
 */
package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.splash.SplashAdListener;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.core.AdSdkConfigs;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

/**
 * Loads a splash ad into the request's ad container and passes its events to the
 * SplashAdListener.
 */
public class SplashAdLauncher extends AdLoader {

    private SplashAdListener listener;

    private SplashAdLauncher(AdRequest request) {
        super(request);
    }

    public static boolean load(AdRequest request, AdListeneable listener) {
        return new SplashAdLauncher(request).execute(listener);
    }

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

    @Override
    protected void doLoad(AdRequestDispatcher dispatcher, AdComponent adComponent, AdListeneable listenerRef)
            throws AdSdkException {
        // The EMPTY fallback lets onEvent call the listener without a null check. A listener of
        // another type fails this cast.
        this.listener = (SplashAdListener) listenerOrDefault(listenerRef, SplashAdListener.EMPTY);
        // The handler gets listenerRef, not the fallback, so it sees null when the caller gave
        // none.
        dispatcher.dispatch(adComponent, listenerRef);
    }

    @Override
    public void onLoadError(AdRequest request, AdError error, AdListeneable listener) {
        // This path gets the caller's listener directly rather than the fallback, so it needs its
        // own null check.
        if (listener != null) {
            ((SplashAdListener) listener).onAdError(error);
        }
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
