/*
 * A Builder gathers a request's settings, and the request keeps them fixed. Each load method
 * records the ad type and listener, then asks ServiceLocator for the AdLoader service. An
 * AdSdkException from that step reaches the listener's onAdError on the calling thread. Parts of
 * the load register through addRecyclable, and recycle releases each of them once.
 */
package com.nortavan.s.sdk.client;

import android.content.Context;
import android.view.ViewGroup;

import com.nortavan.s.sdk.adloader.AdLoader;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.nortavan.s.sdk.client.splash.SplashAdListener;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener;
import com.nortavan.s.sdk.common.recycle.Recyclable;
import com.nortavan.s.sdk.core.ServiceLocator;
import com.nortavan.s.sdk.exception.AdSdkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One ad request of the client: the code id and where and how many ads to show. Its load methods
 * hand it to the SDK's AdLoader service; recycle releases what the load holds.
 */
public class AdRequest {

    private final Context context;
    private final String codeId;
    private final ViewGroup adContainer;
    private final int timeoutMs;
    private final int adRequestCount;
    private final Parameters extParameters;
    /**
     * A fresh random id for each instance, so a request built from a copied Builder gets a new id.
     */
    private final String requestId = UUID.randomUUID().toString();
    private final VideoSettings videoSettings = new VideoSettings();
    /**
     * No OAID provider runs on this device, so requests carry an empty one.
     */
    private final String oaId = "";

    /**
     * These fields are volatile, so values written by a load method are seen by any thread that
     * reads them later.
     */
    private volatile AdType adType;
    private volatile AdListeneable adClientListener;
    private volatile boolean onlyLoadAdData;
    private volatile boolean recycled;
    /**
     * Guarded by its own lock, together with the recycled flag.
     */
    private final List<Recyclable> recyclables = new ArrayList<>();

    /**
     * The Builder's Parameters object is taken as is, not copied. appendParameter calls on the
     * same Builder after build therefore also reach this request.
     */
    private AdRequest(Builder builder) {
        this.context = builder.context;
        this.codeId = builder.codeId;
        this.adContainer = builder.adContainer;
        this.timeoutMs = builder.timeoutMs;
        this.adRequestCount = builder.adRequestCount;
        this.extParameters = builder.extParameters;
    }

    /**
     * Starts the SDK: keeps the app's context and readies its services.
     */
    public static void init(Context context, SdkConfiguration configuration) {
        // AdClientContext must be set first: ServiceLocator.attach reads the context it has just
        // kept.
        AdClientContext.init(context, configuration);
        ServiceLocator.attach(AdClientContext.getClientContext());
    }

    public void loadSplashAd(SplashAdListener listener) {
        adType = AdType.SPLASH;
        adClientListener = listener;
        try {
            // An AdSdkException from finding the service or from the load becomes an AdError with
            // the same code and message. It goes straight to the given listener on this thread.
            ServiceLocator.requireService(AdLoader.class).loadSplash(this, listener);
        } catch (AdSdkException e) {
            listener.onAdError(new AdError(e.getCode(), e.getMessage()));
        }
    }

    public void loadFeedListNativeAd(FeedListNativeAdListener listener) {
        adType = AdType.INFORMATION_FLOW;
        adClientListener = listener;
        try {
            ServiceLocator.requireService(AdLoader.class).loadFeedListNative(this, listener);
        } catch (AdSdkException e) {
            listener.onAdError(new AdError(e.getCode(), e.getMessage()));
        }
    }

    public void loadRewardVideoAd(RewardVideoAdListener listener, boolean onlyLoadAdData) {
        adType = AdType.REWARD_VIDEO;
        adClientListener = listener;
        // Stored before the load, so the AdLoader can read it through isOnlyLoadAdData.
        this.onlyLoadAdData = onlyLoadAdData;
        try {
            ServiceLocator.requireService(AdLoader.class).loadRewardVideo(this, listener);
        } catch (AdSdkException e) {
            listener.onAdError(new AdError(e.getCode(), e.getMessage()));
        }
    }

    /**
     * Ties a part of this request's load to it, so recycle releases it too.
     */
    public void addRecyclable(Recyclable recyclable) {
        // Checking recycled and adding happen under one lock, so a part can't slip in after
        // recycle has emptied the list. A part added after recycle is released at once.
        synchronized (recyclables) {
            if (recycled) {
                recyclable.recycle();
            } else {
                recyclables.add(recyclable);
            }
        }
    }

    /**
     * A second call returns at once, so each part is released only once.
     */
    public void recycle() {
        List<Recyclable> parts;
        synchronized (recyclables) {
            if (recycled) {
                return;
            }
            recycled = true;
            parts = new ArrayList<>(recyclables);
            recyclables.clear();
        }
        // Parts are released outside the lock, in the order they were added. Their recycle code
        // never runs while the lock is held.
        for (Recyclable part : parts) {
            part.recycle();
        }
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Set by each load of the AdLoader service, as the source's factory picks the handler by it.
     */
    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public Context getContext() {
        return context;
    }

    public String getCodeId() {
        return codeId;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getAdRequestCount() {
        return adRequestCount;
    }

    public String getRequestId() {
        return requestId;
    }

    public VideoSettings getVideoSettings() {
        return videoSettings;
    }

    public String getOaId() {
        return oaId;
    }

    public AdListeneable getAdClientListener() {
        return adClientListener;
    }

    public boolean isOnlyLoadAdData() {
        return onlyLoadAdData;
    }

    public Parameters getExtParameters() {
        return extParameters;
    }

    /**
     * True when the int parameter under key has the given bit set.
     */
    public boolean hasParameterBitValue(String key, int bit) {
        // Only an Integer value counts; a missing key or another type reads as 0 and gives false.
        // Example: stored 5 (binary 101) with bit 4 gives 5 & 4 = 4, true; with bit 2 it gives 0,
        // false. A bit of 6 is true if either of its two bits is set.
        return (extParameters.getInt(key, 0) & bit) != 0;
    }

    @Override
    public String toString() {
        return "AdRequest{codeId=" + codeId + ", adType=" + adType + ", requestId=" + requestId + "}";
    }

    /**
     * The request's extra parameters: typed values by key.
     */
    public static class Parameters {

        /**
         * Guarded by this instance's synchronized methods.
         */
        private final Map<String, Object> values = new HashMap<>();

        Parameters() {
        }

        Parameters(Parameters other) {
            // Copies the entries, so later puts on either map don't reach the other; the values
            // themselves are shared.
            values.putAll(other.values);
        }

        public synchronized boolean containsKey(String key) {
            return values.containsKey(key);
        }

        public synchronized void remove(String key) {
            values.remove(key);
        }

        public synchronized void putLong(String key, long value) {
            values.put(key, value);
        }

        public synchronized void putInt(String key, int value) {
            values.put(key, value);
        }

        public synchronized void putString(String key, String value) {
            values.put(key, value);
        }

        public synchronized void putObject(String key, Object value) {
            values.put(key, value);
        }

        public synchronized String getString(String key, String defaultValue) {
            Object value = values.get(key);
            // Reads are type-checked: a value stored under another type gives the default. For
            // example, putInt then getLong returns the default, as an Integer is not a Long.
            return value instanceof String ? (String) value : defaultValue;
        }

        public synchronized long getLong(String key, long defaultValue) {
            Object value = values.get(key);
            return value instanceof Long ? (Long) value : defaultValue;
        }

        public synchronized int getInt(String key, int defaultValue) {
            Object value = values.get(key);
            return value instanceof Integer ? (Integer) value : defaultValue;
        }

        public synchronized Object getObject(String key) {
            return values.get(key);
        }
    }

    public static class Builder {

        private final Context context;
        private String codeId;
        private ViewGroup adContainer;
        private int timeoutMs;
        /**
         * One ad unless setAdRequestCount is called.
         */
        private int adRequestCount = 1;
        private final Parameters extParameters;

        public Builder(Context context) {
            this.context = context;
            this.extParameters = new Parameters();
        }

        /**
         * A copy of the request's settings and parameters, for a new request of the same ad.
         */
        public Builder(AdRequest request) {
            // The Parameters are copied, so appends to this Builder leave the original request
            // unchanged.
            this.context = request.context;
            this.codeId = request.codeId;
            this.adContainer = request.adContainer;
            this.timeoutMs = request.timeoutMs;
            this.adRequestCount = request.adRequestCount;
            this.extParameters = new Parameters(request.extParameters);
        }

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdContainer(ViewGroup adContainer) {
            this.adContainer = adContainer;
            return this;
        }

        public Builder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Builder setAdRequestCount(int adRequestCount) {
            this.adRequestCount = adRequestCount;
            return this;
        }

        public Builder appendParameter(String key, boolean value) {
            // Stored as a Boolean, so getInt and hasParameterBitValue read it as absent; getObject
            // returns it.
            extParameters.putObject(key, value);
            return this;
        }

        public Builder appendParameter(String key, int value) {
            extParameters.putInt(key, value);
            return this;
        }

        public AdRequest build() {
            // Every request built here shares this Builder's single Parameters object.
            return new AdRequest(this);
        }
    }
}
