package com.nortavan.s.sdk.view.adapter;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.view.handler.AdHandlerFactoryAdapter;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

/**
 * Factory of the sources joined through the SDK's API server: feed-list and multi requests get the
 * native (GDT-style) loader; splash, banner, interstitial, full-screen and reward video requests
 * the API loader of ads the SDK shows itself.
 */
public abstract class BaseStrategyFactory extends AdHandlerFactoryAdapter {

    @Override
    protected AdRequestDispatcher createSplashHandler(AdRequest request, AdFactory adFactory) {
        return createApiLoader(request, adFactory);
    }

    @Override
    protected AdRequestDispatcher createBannerHandler(AdRequest request, AdFactory adFactory) {
        return createApiLoader(request, adFactory);
    }

    @Override
    protected AdRequestDispatcher createInterstitialHandler(AdRequest request, AdFactory adFactory) {
        return createApiLoader(request, adFactory);
    }

    @Override
    protected AdRequestDispatcher createFullScreenVideoHandler(AdRequest request, AdFactory adFactory) {
        return createApiLoader(request, adFactory);
    }

    @Override
    protected AdRequestDispatcher createRewardVideoHandler(AdRequest request, AdFactory adFactory) {
        return createApiLoader(request, adFactory);
    }

    @Override
    protected AdRequestDispatcher createInformationFlowHandler(AdRequest request, AdFactory adFactory) {
        // Only the feed list takes the native loader; its ads reach the client as NativeAdData
        // rather than being shown by the SDK.
        return createGdtLoader(request, adFactory);
    }

    /**
     * Subclasses build both loaders; this class only picks which of the two each ad type gets.
     */
    protected abstract AdRequestDispatcher createGdtLoader(AdRequest request, AdFactory factory);

    protected abstract AdRequestDispatcher createApiLoader(AdRequest request, AdFactory factory);
}
