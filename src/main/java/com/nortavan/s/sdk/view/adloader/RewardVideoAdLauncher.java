/*
 * Loads a reward video through AdLoader and turns each event it receives for the request into the
 * matching RewardVideoAdListener call. Its filter adds "completed" so the end of the video reaches
 * onAdVideoCompleted. Failures before any handler runs come through onLoadError instead.
 */
package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.core.AdSdkConfigs;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

/**
 * Loads a reward video. The Baidu handler calls the RewardVideoAdListener itself; the events that
 * reach this loader, as the API handler sends them, are passed on too.
 */
public class RewardVideoAdLauncher extends AdLoader {

    private RewardVideoAdListener listener;

    private RewardVideoAdLauncher(AdRequest request) {
        super(request);
    }

    /**
     * Takes any AdListeneable, but doLoad and onLoadError cast it to RewardVideoAdListener.
     */
    public static boolean load(AdRequest request, AdListeneable listener) {
        return new RewardVideoAdLauncher(request).execute(listener);
    }

    @Override
    protected boolean onEvent(String action, AdComponent sender, Object eventData) {
        // With no listener the event is reported as not handled, unlike the other launchers, which
        // always return true.
        if (listener == null) {
            return false;
        }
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
        } else if ("completed".equals(action)) {
            listener.onAdVideoCompleted();
        }
        // An action that matches none of the branches above is still reported as handled.
        return true;
    }

    @Override
    protected EventFilter createEventFilter() {
        // Widens the base filter by "completed", which SplashAdHandler sends only for reward
        // videos, when their countdown ends.
        return AdSdkConfigs.BASE_EVENT_FILTER.add("completed");
    }

    @Override
    protected void doLoad(AdRequestDispatcher dispatcher, AdComponent adComponent, AdListeneable listenerRef)
            throws AdSdkException {
        this.listener = (RewardVideoAdListener) listenerRef;
        dispatcher.dispatch(adComponent, listenerRef);
    }

    @Override
    public void onLoadError(AdRequest request, AdError error, AdListeneable listener) {
        if (listener != null) {
            ((RewardVideoAdListener) listener).onAdError(error);
        }
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
