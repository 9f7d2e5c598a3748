/*
 * Keeps an in-memory count of exposures per code id. The counts are lost when the process ends.
 */
package com.nortavan.s.sdk.core.service;

import com.nortavan.s.sdk.core.ServiceBase;
import com.nortavan.s.sdk.core.ad.data.AdComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the exposures of each code id.
 */
public class AdExposureService extends ServiceBase {

    private final Map<String, Integer> exposures = new ConcurrentHashMap<>();

    public AdExposureService() {
        super(AdExposureService.class);
    }

    public void markExposed(AdComponent component) {
        String codeId = String.valueOf(component.getAdRequest().getCodeId());
        Integer count = exposures.get(codeId);
        // The first exposure of a code id stores 1, and each later one adds one, so a third
        // exposure gives 3.
        exposures.put(codeId, count == null ? 1 : count + 1);
    }
}
