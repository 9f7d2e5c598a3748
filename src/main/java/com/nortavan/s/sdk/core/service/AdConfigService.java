package com.nortavan.s.sdk.core.service;

import com.nortavan.s.sdk.core.ServiceBase;
import com.nortavan.sdk.config.AdCodeConfig;

/**
 * The configuration of each code id. No config server is reachable from this build, so every
 * code id gets the default: enabled, loading from the SDK's API server under its own id.
 */
public class AdConfigService extends ServiceBase {

    public AdConfigService() {
        super(AdConfigService.class);
    }

    public AdCodeConfig getCodeConfig(String codeId) {
        // A new config on every call, so a change to one is not seen by the next caller.
        return new AdCodeConfig(codeId);
    }
}
