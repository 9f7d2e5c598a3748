/*
 * Answers feed-list requests from a per-code-id cache of surplus ads, or else starts a
 * FeedListNativeAdLoader. keepSurplus fills the cache by trimming a load's result to the requested
 * count. take drains it when it holds enough ads. liveNode drops expired nodes and recycled ads
 * before either of them reads. Every access to the shared map goes through a static synchronized
 * method.
 */
package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.adloader.CacheNode;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.runtime.MainHandler;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.core.AdSdkConfigs;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Native feed-list loads with a cache: when a source brings more ads than a request asked for,
 * the rest are kept per code id for 30 minutes, and the next request of that code id that they
 * can fill is answered from them without a load.
 */
public final class AdCacheHelper {

    /**
     * 30 × 60 = 1800 seconds. It is stored as the maxCacheSeconds of each node this class creates.
     */
    static final int MAX_CACHE_SECONDS = 30 * 60;

    private static final Map<String, CacheNode<List<NativeAdData>>> cache = new HashMap<>();

    private AdCacheHelper() {
    }

    public static boolean load(AdRequest request, AdListeneable listener) {
        final List<NativeAdData> cached = take(request);
        if (cached != null) {
            Logger.d("AdCacheHelper", "answered from cache, " + cached.size() + " ads for " + request.getCodeId());
            final FeedListNativeAdListener nativeListener = (FeedListNativeAdListener) listener;
            // Delivery is always posted, even on the main thread, so onAdLoaded runs on the main
            // thread and only after load has returned true.
            MainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nativeListener.onAdLoaded(cached);
                }
            }, 0);
            return true;
        }
        // On a cache miss, load returns whatever the loader's execute returns.
        return new FeedListNativeAdLoader(request).execute(listener);
    }

    /**
     * How many live ads are cached for the request's code id.
     */
    public static synchronized int getCacheState(AdRequest request) {
        CacheNode<List<NativeAdData>> node = liveNode(request.getCodeId());
        return node == null ? 0 : node.data.size();
    }

    /**
     * Returns the ads the request asked for and caches the rest.
     */
    static synchronized List keepSurplus(AdRequest request, List ads) {
        // A requested count of 0 or less counts as 1.
        int count = Math.max(request.getAdRequestCount(), 1);
        // For example, with a count of 3, a list of 3 ads is returned as it is. A list of 5
        // returns the first 3 and caches the last 2.
        if (ads.size() <= count) {
            return ads;
        }
        CacheNode<List<NativeAdData>> node = liveNode(request.getCodeId());
        if (node == null) {
            node = CacheNode.create(request.getCodeId());
            node.data = new ArrayList<>();
            node.maxCacheSeconds = MAX_CACHE_SECONDS;
            cache.put(request.getCodeId(), node);
        }
        // The surplus is appended after any still-live cached ads of that code id.
        for (Object ad : ads.subList(count, ads.size())) {
            node.data.add((NativeAdData) ad);
        }
        // The time resets on every add, so the whole node's age counts from the latest surplus.
        node.putTime = System.currentTimeMillis();
        // The returned list is a copy, not a view backed by the caller's list.
        return new ArrayList<>(ads.subList(0, count));
    }

    private static synchronized List<NativeAdData> take(AdRequest request) {
        CacheNode<List<NativeAdData>> node = liveNode(request.getCodeId());
        int count = Math.max(request.getAdRequestCount(), 1);
        // The cache serves only full requests. With 2 ads cached and 3 asked for, this returns
        // null and a real load follows, leaving the 2 cached.
        if (node == null || node.data.size() < count) {
            return null;
        }
        // The ads are copied before clearing because subList is a view, and clearing it removes
        // those ads from the node.
        List<NativeAdData> taken = new ArrayList<>(node.data.subList(0, count));
        node.data.subList(0, count).clear();
        return taken;
    }

    /**
     * The code id's node without its recycled ads, or null when there is none or it has expired.
     */
    private static CacheNode<List<NativeAdData>> liveNode(String codeId) {
        CacheNode<List<NativeAdData>> node = cache.get(codeId);
        if (node == null) {
            return null;
        }
        if (node.isExpired()) {
            cache.remove(codeId);
            return null;
        }
        // Recycled ads are dropped here, so they are never handed out or counted by getCacheState.
        for (Iterator<NativeAdData> it = node.data.iterator(); it.hasNext(); ) {
            if (it.next().isRecycled()) {
                it.remove();
            }
        }
        return node;
    }

    /**
     * Loads a native feed list for the client's FeedListNativeAdListener.
     */
    private static final class FeedListNativeAdLoader extends AdLoader {

        private FeedListNativeAdListener listener;

        private FeedListNativeAdLoader(AdRequest request) {
            super(request);
        }

        @Override
        protected boolean onEvent(String action, AdComponent sender, Object eventData) {
            // The event is always reported as taken by returning true, whatever the action. Only
            // "error" and "loaded" reach the client listener.
            if ("error".equals(action)) {
                listener.onAdError((AdError) eventData);
            } else if ("loaded".equals(action)) {
                listener.onAdLoaded((List) eventData);
            }
            return true;
        }

        @Override
        protected EventFilter createEventFilter() {
            // EventFilter.add returns a new filter, so adding "loaded" here leaves the shared base
            // filter without it.
            return AdSdkConfigs.BASE_EVENT_FILTER.add(AdSdkConfigs.LOADED_EVENT);
        }

        @Override
        protected void doLoad(AdRequestDispatcher dispatcher, AdComponent adComponent, AdListeneable listenerRef)
                throws AdSdkException {
            // The listener is stored before dispatching because onEvent reads this field when the
            // load's events arrive.
            this.listener = (FeedListNativeAdListener) listenerRef;
            dispatcher.dispatch(adComponent, listenerRef);
        }

        @Override
        public void onLoadError(AdRequest request, AdError error, AdListeneable listener) {
            // A null listener skips the error callback.
            if (listener != null) {
                ((FeedListNativeAdListener) listener).onAdError(error);
            }
        }

        @Override
        protected boolean isCacheable() {
            return true;
        }
    }
}
