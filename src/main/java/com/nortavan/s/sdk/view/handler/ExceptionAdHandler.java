/*
 * Fallback dispatcher whose handleAd always fails with AdSdkException code 11, so a request that
 * reaches DEFAULT_HANDLER ends in an error rather than doing nothing.
 */
package com.nortavan.s.sdk.view.handler;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.common.recycle.RecyclableAdData;
import com.nortavan.s.sdk.exception.AdSdkException;

public class ExceptionAdHandler extends RecyclableAdData implements AdRequestDispatcher {

    @Override
    public void handleAd(AdComponent adRequest, AdListeneable listener) throws AdSdkException {
        throw new AdSdkException(11, "exception handler");
    }
}
