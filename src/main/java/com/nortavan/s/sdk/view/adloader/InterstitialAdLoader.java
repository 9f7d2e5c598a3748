/*
 * Loads interstitial ads. load runs a new loader for one request, doLoad stores the interstitial
 * listener and dispatches the component, and onEvent relays events to it. Its event filter is
 * listed explicitly instead of reusing the shared base filter.
 */
package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.interstitial.InterstitialAdListener;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

public class InterstitialAdLoader extends AdLoader {

    static final String TAG = "g";

    /**
     * Assigned in doLoad; onEvent assumes it is already set.
     */
    private InterstitialAdListener listener;

    private InterstitialAdLoader(AdRequest request) {
        super(request);
    }

    /**
     * Uses the same mapping as the banner loader, with error data required to be an AdError, but
     * returns false for every action where the other loaders return true.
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

        return false;
    }

    /**
     * Admits request, click, error, show, exposure and dismiss; request has no branch in onEvent,
     * and loaded is not admitted at all.
     */
    @Override
    protected EventFilter createEventFilter() {
        return EventFilter.create().add("request").add("click").add("error").add("show").add("exposure")
                .add("dismiss");
    }

    public static boolean load(
            AdRequest request,
            AdListeneable listener
    ) {
        InterstitialAdLoader loader = new InterstitialAdLoader(request);
        return loader.execute(listener);
    }

    @Override
    public void doLoad(
            AdRequestDispatcher dispatcher,
            AdComponent adComponent,
            AdListeneable listenerRef
    ) throws AdSdkException {
        // The listener is stored before dispatch so callbacks raised during dispatch are
        // delivered; InterstitialAdListener.EMPTY is the fallback.
        this.listener = (InterstitialAdListener) listenerOrDefault(listenerRef, InterstitialAdListener.EMPTY);
        dispatcher.dispatch(adComponent, listenerRef);
    }

    /**
     * Uses the listener argument rather than the field, and ignores a null one.
     */
    @Override
    public void onLoadError(AdRequest request, AdError error, AdListeneable listener) {
        if (listener != null) {
            ((InterstitialAdListener) listener).onAdError(error);
        }
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

}
