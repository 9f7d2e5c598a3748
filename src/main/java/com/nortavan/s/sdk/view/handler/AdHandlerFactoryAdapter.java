/*
 * Base for per-vendor factories that split handler creation by ad type. FACTORY calls the
 * protected two-argument createAdHandler, which routes through dispatchByAdType to one hook per
 * AdType. A subclass overrides only the hooks it supports. Each hook returns null by default,
 * which FACTORY turns into DEFAULT_HANDLER.
 */
package com.nortavan.s.sdk.view.handler;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.AdType;
import com.nortavan.s.sdk.exception.AdSdkRuntimeException;

public abstract class AdHandlerFactoryAdapter extends AdHandlerFactory {


    /**
     * Adapters must be reached through the two-argument method; calling this one-argument entry
     * throws AdSdkRuntimeException instead of returning a handler.
     */
    @Override
    public AdRequestDispatcher createAdHandler(AdComponent adRequest) {
        throw new AdSdkRuntimeException("AdHandlerFactoryAdapter not support createAdHandler");
    }

    @Override
    protected AdRequestDispatcher createAdHandler(AdRequest request, AdFactory adFactory) {
        return dispatchByAdType(request, adFactory);
    }

    /**
     * Seven ad types are checked by reference equality. A null ad type, or any type outside those
     * seven, falls through to null.
     */
    AdRequestDispatcher dispatchByAdType(AdRequest request, AdFactory adFactory) {
        AdType adType = request.getAdType();
        if (AdType.SPLASH == adType) {
            return createSplashHandler(request, adFactory);
        } else if (AdType.INFORMATION_FLOW == adType) {
            return createInformationFlowHandler(request, adFactory);
        } else if (AdType.INTERSTITIAL == adType) {
            return createInterstitialHandler(request, adFactory);
        } else if (AdType.BANNER == adType) {
            return createBannerHandler(request, adFactory);
        } else if (AdType.REWARD_VIDEO == adType) {
            return createRewardVideoHandler(request, adFactory);
        } else if (AdType.REWARD_VIDEO_DOWNLOAD == adType) {
            return createRewardVideoDownloadHandler(request, adFactory);
        } else if (AdType.FULL_SCREEN_VIDEO == adType) {
            return createFullScreenVideoHandler(request, adFactory);
        }
        return null;
    }

    /**
     * Each hook below returns null until a subclass overrides it. For example, an adapter that
     * overrides only createSplashHandler yields null for a BANNER request, and FACTORY then uses
     * DEFAULT_HANDLER.
     */
    protected AdRequestDispatcher createFullScreenVideoHandler(AdRequest request, AdFactory adFactory) {
        return null;
    }

    protected AdRequestDispatcher createRewardVideoDownloadHandler(AdRequest request, AdFactory adFactory) {
        return null;
    }

    protected AdRequestDispatcher createRewardVideoHandler(AdRequest request, AdFactory adFactory) {
        return null;
    }

    protected AdRequestDispatcher createBannerHandler(AdRequest request, AdFactory adFactory) {
        return null;
    }

    protected AdRequestDispatcher createInterstitialHandler(AdRequest request, AdFactory adFactory) {
        return null;
    }

    protected AdRequestDispatcher createSplashHandler(AdRequest request, AdFactory adFactory) {
        return null;
    }

    protected AdRequestDispatcher createInformationFlowHandler(AdRequest request, AdFactory adFactory) {
        return null;
    }
}
