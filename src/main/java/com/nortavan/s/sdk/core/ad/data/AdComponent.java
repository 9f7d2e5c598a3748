package com.nortavan.s.sdk.core.ad.data;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.exception.AdSdkException;

/**
 * One load of a request: the request, the configs it may use, and how many ads it brought.
 */
public class AdComponent {

    private final AdRequest adRequest;
    private final AdFactory adFactory;
    /**
     * Volatile, so a count set by withCount on one thread is seen by toString on another.
     */
    private volatile int adCount;

    public AdComponent(AdRequest adRequest, AdFactory adFactory) {
        this.adRequest = adRequest;
        this.adFactory = adFactory;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public AdRequest getRequest() {
        return getAdRequest();
    }

    public AdFactory getAdFactory() {
        return adFactory;
    }

    /**
     * The config in use for this load.
     */
    public AdConfig getAdConfig() throws AdSdkException {
        // Throws when the factory's current index is past its configs.
        return adFactory.getCurrentConfig();
    }

    /**
     * Records how many ads the load brought and returns this component.
     */
    public AdComponent withCount(int count) {
        // Returns this, so the count can be set in the same expression that passes the component
        // on.
        this.adCount = count;
        return this;
    }

    /**
     * Same as withCount; it returns the component, not ad data.
     */
    public AdComponent getAdData(int count) {
        return withCount(count);
    }

    @Override
    public String toString() {
        return "AdComponent{" + adRequest + ", count=" + adCount + "}";
    }
}
