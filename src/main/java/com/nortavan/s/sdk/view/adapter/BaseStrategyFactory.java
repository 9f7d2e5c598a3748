package com.nortavan.s.sdk.view.adapter;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.view.handler.AdHandlerFactoryAdapter;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

/**
 * Factory of the sources joined through the SDK's API server: feed-list requests get the native
 * (GDT-style) loader, splash requests the API splash loader.
 */
public abstract class BaseStrategyFactory extends AdHandlerFactoryAdapter {

    @Override
    protected AdRequestDispatcher createSplashHandler(AdRequest request, AdFactory adFactory) {
        return createApiLoader(request, adFactory);
    }

    @Override
    protected AdRequestDispatcher createInformationFlowHandler(AdRequest request, AdFactory adFactory) {
        return createGdtLoader(request, adFactory);
    }

    protected abstract AdRequestDispatcher createGdtLoader(AdRequest request, AdFactory factory);

    protected abstract AdRequestDispatcher createApiLoader(AdRequest request, AdFactory factory);
}
