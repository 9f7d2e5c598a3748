package com.nortavan.sdk.config;

import com.nortavan.s.sdk.core.ad.data.AdConfig;

import java.util.Collections;
import java.util.List;

/**
 * The configuration of one code id: whether it is off, its material id, and the configs it loads
 * from. The default loads from the SDK's API server (source 10086) with the code id as slot.
 */
public class AdCodeConfig {

    /**
     * These are constants: no code id is ever off, and none has a material id.
     */
    private final boolean disabled = false;
    private final String materialId = "";
    private final List<AdConfig> configs;

    public AdCodeConfig(String codeId) {
        // A singleton list, so it can't be added to or changed.
        this.configs = Collections.singletonList(new AdConfig(10086, "", codeId));
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getMaterialId() {
        return materialId;
    }

    public List<AdConfig> getConfigs() {
        return configs;
    }
}
