/*
 * Loads feed list ads. load runs a new loader for one request, doLoad stores the feed listener and
 * dispatches the component, and onEvent forwards component events to that listener. Unlike the
 * banner loader, its filter also admits the loaded event, which delivers the list of ads, and
 * per-ad events carry the AdView concerned.
 */
package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.core.AdSdkConfigs;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.feedlist.AdView;
import com.nortavan.s.sdk.client.feedlist.FeedListAdListener;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

import java.util.List;

public class FeedListAdLoader extends AdLoader {

    static final String TAG = "d";

    /**
     * Assigned in doLoad before dispatch; onEvent depends on it already being set.
     */
    private FeedListAdListener listener;

    private FeedListAdLoader(AdRequest request) {
        super(request);
    }

    /**
     * Click, dismiss and exposure data must be an AdView and loaded data a List, or the casts
     * throw ClassCastException; there is no show branch, and true is always returned.
     */
    @Override
    protected boolean onEvent(String action, AdComponent sender, Object eventData) {
        if ("error".equals(action)) {
            listener.onAdError((AdError) eventData);
        } else if ("click".equals(action)) {
            listener.onAdClicked((AdView) eventData);
        } else if ("dismiss".equals(action)) {
            listener.onAdDismissed((AdView) eventData);
        } else if ("exposure".equals(action)) {
            listener.onADExposed((AdView) eventData);
        } else if ("loaded".equals(action)) {
            listener.onAdLoaded((List) eventData);
        }

        return true;
    }

    /**
     * Adds LOADED_EVENT to the base filter so the loaded list reaches onEvent.
     */
    @Override
    protected EventFilter createEventFilter() {
        return AdSdkConfigs.BASE_EVENT_FILTER.add(AdSdkConfigs.LOADED_EVENT);
    }

    public static boolean load(
            AdRequest request,
            AdListeneable listener
    ) {
        FeedListAdLoader loader = new FeedListAdLoader(request);
        return loader.execute(listener);
    }

    @Override
    public void doLoad(
            AdRequestDispatcher dispatcher,
            AdComponent adComponent,
            AdListeneable listenerRef
    ) throws AdSdkException {
        this.listener = (FeedListAdListener) listenerOrDefault(listenerRef, FeedListAdListener.EMPTY);
        dispatcher.dispatch(adComponent, listenerRef);
    }

    /**
     * Reports through the listener argument rather than the field, and skips a null listener.
     */
    @Override
    public void onLoadError(AdRequest request, AdError error, AdListeneable listener) {
        if (listener != null) {
            ((FeedListAdListener) listener).onAdError(error);
        }
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
