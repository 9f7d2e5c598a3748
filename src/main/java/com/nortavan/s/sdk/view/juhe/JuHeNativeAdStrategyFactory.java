/*
 * Picks the loaders for native ads: when the base factory asks for a GDT-channel loader or an API
 * loader, it returns a new GdtNativeAdLoader or SplashAdLoader and ignores the request and factory
 * passed in.
 */
package com.nortavan.s.sdk.view.juhe;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;
import com.nortavan.s.sdk.view.adapter.BaseStrategyFactory;
import com.nortavan.s.sdk.view.juhe.api.SplashAdLoader;
import com.nortavan.s.sdk.view.juhe.gdt.GdtNativeAdLoader;

public class JuHeNativeAdStrategyFactory extends BaseStrategyFactory {
    @Override
    protected AdRequestDispatcher createGdtLoader(AdRequest request, AdFactory factory) {
        return new GdtNativeAdLoader();
    }

    @Override
    protected AdRequestDispatcher createApiLoader(AdRequest request, AdFactory factory) {
        return new SplashAdLoader();
    }
}
