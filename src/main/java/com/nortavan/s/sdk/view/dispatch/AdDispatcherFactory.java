package com.nortavan.s.sdk.view.dispatch;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.view.handler.AdHandlerFactoryAdapter;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

/**
 * Factory of a source with two handlers: feed-list requests get the feed loader, splash requests
 * the native ad that the SDK shows itself.
 */
public abstract class AdDispatcherFactory extends AdHandlerFactoryAdapter {

    @Override
    protected AdRequestDispatcher createSplashHandler(AdRequest request, AdFactory adFactory) {
        // Splash requests get the handler that shows the ad itself rather than handing data to the
        // caller.
        return createNativeAd(request, adFactory);
    }

    @Override
    protected AdRequestDispatcher createInformationFlowHandler(AdRequest request, AdFactory adFactory) {
        return createFeedLoader(request, adFactory);
    }

    /**
     * Subclasses supply both handlers, and each gets the request and the factory holding its
     * configs.
     */
    protected abstract AdRequestDispatcher createNativeAd(AdRequest adRequest, AdFactory factory);

    protected abstract AdRequestDispatcher createFeedLoader(AdRequest adRequest, AdFactory factory);
}
