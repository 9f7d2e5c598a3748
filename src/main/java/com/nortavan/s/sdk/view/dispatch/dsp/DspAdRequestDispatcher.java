/*
 * Supplies the handlers for the DSP ad source: native ad requests get a new DspNativeAdHandler and
 * feed requests a new DspFeedAdLoader. The request and factory arguments are not used, and each
 * call builds a fresh handler, so nothing is shared between requests.
 */
package com.nortavan.s.sdk.view.dispatch.dsp;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.view.dispatch.AdDispatcherFactory;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;
import com.nortavan.s.sdk.view.dispatch.dsp.express.DspNativeAdHandler;
import com.nortavan.s.sdk.view.dispatch.dsp.nativead.DspFeedAdLoader;

public class DspAdRequestDispatcher extends AdDispatcherFactory {

    @Override
    protected AdRequestDispatcher createNativeAd(AdRequest adRequest, AdFactory factory) {
        return new DspNativeAdHandler();
    }

    @Override
    protected AdRequestDispatcher createFeedLoader(AdRequest adRequest, AdFactory factory) {
        return new DspFeedAdLoader();
    }
}
