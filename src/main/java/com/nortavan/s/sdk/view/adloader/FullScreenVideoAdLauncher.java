/*
 * Starts a full-screen video load through AdLoader and passes a FullScreenVideoAdListener only
 * failures: a failed execute through onLoadError, and an "error" event the retry policy declined
 * through onEvent. Every other event the base filter lets through is taken and dropped.
 */
package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.video.FullScreenVideoAdListener;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.core.AdSdkConfigs;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

/**
 * Loads a full-screen video, which its handler shows over the activity; the listener hears only
 * the load's error.
 */
public class FullScreenVideoAdLauncher extends AdLoader {

    private FullScreenVideoAdListener listener;

    private FullScreenVideoAdLauncher(AdRequest request) {
        super(request);
    }

    /**
     * A new launcher per call keeps each request's loader state apart. False means execute failed,
     * and the listener has then had the error unless a retry was started.
     */
    public static boolean load(AdRequest request, FullScreenVideoAdListener listener) {
        return new FullScreenVideoAdLauncher(request).execute(listener);
    }

    @Override
    protected boolean onEvent(String action, AdComponent sender, Object eventData) {
        // The listener is null when the caller passed none; the event still counts as handled.
        if ("error".equals(action) && listener != null) {
            listener.onAdError((AdError) eventData);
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
        // The caller's listener must be a FullScreenVideoAdListener or null for this cast; the
        // handler gets the same reference.
        this.listener = (FullScreenVideoAdListener) listenerRef;
        dispatcher.dispatch(adComponent, listenerRef);
    }

    @Override
    public void onLoadError(AdRequest request, AdError error, AdListeneable listener) {
        if (listener != null) {
            ((FullScreenVideoAdListener) listener).onAdError(error);
        }
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
