/*
 * Loads ads that may be native or template and hands them to the caller as MultiAdData wrappers.
 * doLoad stores the load listener and dispatches, and on the loaded event each AdData is wrapped
 * with a fresh UUID and a type flag. Binding a template ad registers its AdDataListener in a
 * static map keyed by AdIdentity, which later click and exposure events consult, while native ads
 * receive their listener directly. Recycling a wrapper removes its map entry.
 */
package com.nortavan.s.sdk.view.adloader;

import android.view.View;

import com.nortavan.sdk.ads.AdIdentity;
import com.nortavan.s.sdk.core.AdSdkConfigs;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.data.AdData;
import com.nortavan.s.sdk.client.data.AdDataListener;
import com.nortavan.s.sdk.client.data.BindParameters;
import com.nortavan.s.sdk.client.data.MultiAdData;
import com.nortavan.s.sdk.client.data.MultiAdDataLoadListener;
import com.nortavan.s.sdk.client.feedlist.AdView;
import com.nortavan.s.sdk.common.recycle.RecyclableAdData;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MultiAdLoader extends AdLoader {

    /**
     * Set by doLoad. Error and loaded events go to this listener, while click and exposure events
     * go to per-ad listeners.
     */
    private MultiAdDataLoadListener multiAdListener;

    private MultiAdLoader(AdRequest request) {
        super(request);
    }

    /**
     * Dismiss is accepted but produces no callback, loaded data that is null or not a List is
     * dropped silently, and true is always returned.
     */
    @Override
    protected boolean onEvent(String action, AdComponent sender, Object eventData) {
        Logger.d("MLTADDDPCHER", "onReceiveEventAction action = "+action);
        if ("error".equals(action)) {
            multiAdListener.onAdError((AdError) eventData);
        } else if ("click".equals(action)) {
            notifyAdEvent(eventData, "click");
        } else if ("dismiss".equals(action)) {
        } else if ("exposure".equals(action)) {
            notifyAdEvent(eventData, "exposure");
        } else if ("loaded".equals(action)) {
            if (eventData != null && eventData instanceof List) {
                List<MultiAdData> newDatas = convertToMultiAd((List) eventData);
                multiAdListener.onAdLoaded(newDatas);
            }
        }

        return true;
    }

    /**
     * Only AdData payloads are handled; the registry falls back to EMPTY on a miss, so ads never
     * bound as templates still reach a listener object.
     */
    private void notifyAdEvent(Object eventData,String adEvent) {
        if (eventData != null && eventData instanceof AdData) {
            AdData ad = (AdData) eventData;
            AdDataListener adDataListener = MultiAdListenerRegistry.getListener(ad);
            if (adDataListener != null) {
                if ("click".equals(adEvent)) {
                    adDataListener.onADClicked();
                } else if ("exposure".equals(adEvent)) {
                    adDataListener.onADExposed();
                }
            }
        }
    }

    /**
     * Wraps each element in order; for example, a list of three AdData yields three wrappers with
     * distinct UUIDs, and an element that is not AdData throws ClassCastException.
     */
    private List<MultiAdData> convertToMultiAd(List srcAdDatas) {
        List<MultiAdData> newAdData = new ArrayList(srcAdDatas.size());
        for (int i = 0; i < srcAdDatas.size(); i++) {
            AdData ad = (AdData) srcAdDatas.get(i);
            newAdData.add(new MultiAdWrapper(ad));
        }

        return newAdData;
    }

    @Override
    protected EventFilter createEventFilter() {
        return AdSdkConfigs.BASE_EVENT_FILTER.add(AdSdkConfigs.LOADED_EVENT);
    }

    public static boolean load(
            AdRequest request,
            AdListeneable listener
    ) {
        MultiAdLoader loader = new MultiAdLoader(request);
        return loader.execute(listener);
    }

    @Override
    public void onLoadError(AdRequest request, AdError error, AdListeneable listener) {
        if (listener != null) {
            ((MultiAdDataLoadListener) listener).onAdError(error);
        }
    }

    /**
     * The listener is stored before dispatch so events raised during dispatch reach it;
     * MultiAdDataLoadListener.EMPTY is the fallback.
     */
    @Override
    protected void doLoad(AdRequestDispatcher dispatcher, AdComponent adComponent, AdListeneable requestData) throws AdSdkException {
        this.multiAdListener = (MultiAdDataLoadListener) listenerOrDefault(requestData, MultiAdDataLoadListener.EMPTY);
        dispatcher.dispatch(adComponent, requestData);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    /**
     * Static map shared by all loaders, linking an ad's AdIdentity int to the listener given at
     * bind time, so events that carry only the AdData can find that listener.
     */
    private static class MultiAdListenerRegistry {

        private static ConcurrentHashMap<Integer, AdDataListener> listeners =
                new ConcurrentHashMap<Integer, AdDataListener>();

        /**
         * Overwrites any listener already stored for the same identity, and always returns true.
         */
        public static boolean putListener(AdData ad, AdDataListener listener) {
            int identity = AdIdentity.identityOf(ad);
            Logger.d("MultiAdDataListenerManager", "put enter , identity = " + identity);
            listeners.put(identity, listener);
            return true;
        }

        /**
         * Returns true whether or not an entry existed.
         */
        public static boolean removeListener(AdData ad) {
            int identity = AdIdentity.identityOf(ad);
            Logger.d("MultiAdDataListenerManager", "remove enter , identity = " + identity);
            AdDataListener lis = listeners.remove(identity);
            if (lis != null) {
                Logger.d("MultiAdDataListenerManager", "remove = " + lis);
            }
            return true;
        }

        /**
         * Does not pass on a missing map entry as null; a miss yields AdDataListener.EMPTY
         * instead.
         */
        public static AdDataListener getListener(AdData ad) {
            int identity = AdIdentity.identityOf(ad);
            AdDataListener lisRef = listeners.get(identity);
            Logger.d("MultiAdDataListenerManager", "get enter , identity = " + identity + " , lisRef = " + lisRef);
            if (lisRef != null) {
                Logger.d("MultiAdDataListenerManager", "get = " + lisRef);
                return lisRef;
            }
            return AdDataListener.EMPTY;
        }
    }

    /**
     * Adapts a loaded AdData to MultiAdData and to the recycle mechanism, choosing native or
     * template behaviour from the concrete type seen at construction.
     */
    private static class MultiAdWrapper extends RecyclableAdData implements MultiAdData {

        private AdData adData;
        private String adId;
        // 0: 原生广告 (NativeAdData), 1: 模板广告 (AdView)
        private int adDataType;

        /**
         * Each wrapper gets its own random UUID; an AdView yields type 1, a NativeAdData yields
         * type 0, and any other type keeps the default 0.
         */
        public MultiAdWrapper(AdData adData) {
            this.adData = adData;
            this.adId = UUID.randomUUID().toString();
            if (adData instanceof AdView) {
                this.adDataType = 1;
            } else if (adData instanceof NativeAdData) {
                this.adDataType = 0;
            }
        }

        /**
         * Delegates to bindView, so the result is a View or null.
         */
        @Override
        public Object bindAdData(BindParameters mDisplayView, AdDataListener listener) {
            return bindView(mDisplayView, listener);
        }

        /**
         * Only native ads are resumed; for template ads the call does nothing.
         */
        @Override
        public void resume() {
            if (adDataType == 0) {
                ((NativeAdData)adData).resume();
            }
        }

        @Override
        public int getAdDataType() {
            return adDataType;
        }

        /**
         * Unchecked cast: the caller chooses T, and a wrong choice fails where the value is used.
         */
        @Override
        public <T extends AdData> T getAdData() {
            return (T) adData;
        }

        /**
         * Drops the registry entry so the static map no longer holds this ad's listener after
         * recycling.
         */
        @Override
        public boolean recycle() {
            super.recycle();
            MultiAdListenerRegistry.removeListener(adData);
            return true;
        }

        /**
         * Native ads bind themselves with the listener and return their view; template ads
         * register the listener for later click and exposure events and return the view taken from
         * the parameters.
         */
        public View bindView(BindParameters mDisplayView,AdDataListener listener) {
            View view = null;
            if (adDataType == 0) {
                view = (View) ((NativeAdData)adData).bindAdData(mDisplayView,listener);
            } else if (adDataType == 1) {
                MultiAdListenerRegistry.putListener(adData, listener);
                view = mDisplayView.getView();
            }

            return view;
        }
    }
}
