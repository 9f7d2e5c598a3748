package com.nortavan.s.sdk.core.ad.data;

import com.nortavan.s.sdk.client.JoinType;
import com.nortavan.s.sdk.exception.AdSdkException;

import java.util.ArrayList;
import java.util.List;

/**
 * The configs a request may load from, in order, and the one in use. A config of source 10086
 * is joined through the SDK's API server; hasApiConfig tells whether the API server may be tried
 * once the configs are used up.
 */
public class AdFactory {

    private final List<AdConfig> configs;
    private final boolean apiConfig;
    /**
     * Volatile, so an index moved on one thread is seen by the next lookup on another. It is not
     * bounds-checked: past the end, getCurrentConfig throws and getSourceType returns -1.
     */
    private volatile int currentIndex;

    public AdFactory(List<AdConfig> configs, boolean apiConfig) {
        // Copies the list, so later changes to the caller's list do not reach this factory.
        this.configs = new ArrayList<>(configs);
        this.apiConfig = apiConfig;
    }

    public AdFactory(AdFactory other) {
        // The copy starts at the same index but moves on its own. The config objects themselves
        // are shared.
        this.configs = new ArrayList<>(other.configs);
        this.apiConfig = other.apiConfig;
        this.currentIndex = other.currentIndex;
    }

    /**
     * Null past the end of the list.
     */
    public AdConfig getConfigAt(int index) {
        if (index < 0 || index >= configs.size()) {
            return null;
        }
        return configs.get(index);
    }

    public AdConfig getCurrentConfig() throws AdSdkException {
        AdConfig config = getConfigAt(currentIndex);
        if (config == null) {
            throw new AdSdkException(2, "no ad config at " + currentIndex);
        }
        return config;
    }

    /**
     * The current config's source type, -1 when there is none.
     */
    public int getSourceType() {
        AdConfig config = getConfigAt(currentIndex);
        return config == null ? -1 : config.getSourceType();
    }

    public JoinType getJoinType() {
        // With no current config the type is -1, which gives JoinType.SDK.
        return getSourceType() == 10086 ? JoinType.API : JoinType.SDK;
    }

    public boolean hasApiConfig() {
        return apiConfig;
    }

    public List<AdConfig> getConfigs() {
        // The list itself, not a copy: changes through it change this factory's configs.
        return configs;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
