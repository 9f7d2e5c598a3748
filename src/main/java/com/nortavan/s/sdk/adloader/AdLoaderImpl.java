/*
 * Implements AdLoader by stamping each request with an ad type and then handing it, with the
 * listener, to a static loader for that format. Every feed-style call (feed list, multi and native
 * feed list) shares the information-flow type, but each goes to a different loader. The request
 * object is changed in place, so reusing one request for another format overwrites the type set
 * earlier.
 */
package com.nortavan.s.sdk.adloader;

import com.nortavan.s.sdk.core.ServiceBase;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.AdType;
import com.nortavan.s.sdk.client.banner.BannerAdListener;
import com.nortavan.s.sdk.client.data.MultiAdDataLoadListener;
import com.nortavan.s.sdk.client.feedlist.FeedListAdListener;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.nortavan.s.sdk.client.interstitial.InterstitialAdListener;
import com.nortavan.s.sdk.client.splash.SplashAdListener;
import com.nortavan.s.sdk.client.video.FullScreenVideoAdListener;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener;
import com.nortavan.s.sdk.common.listener.ListenerAdapter;
import com.nortavan.s.sdk.view.adloader.AdCacheHelper;
import com.nortavan.s.sdk.view.adloader.BannerAdLoader;
import com.nortavan.s.sdk.view.adloader.FeedListAdLoader;
import com.nortavan.s.sdk.view.adloader.FullScreenVideoAdLauncher;
import com.nortavan.s.sdk.view.adloader.InterstitialAdLoader;
import com.nortavan.s.sdk.view.adloader.MultiAdLoader;
import com.nortavan.s.sdk.view.adloader.RewardVideoAdLauncher;
import com.nortavan.s.sdk.view.adloader.SplashAdLauncher;

/**
 * Maps each public load call to its loader, wrapping the caller's listener with ListenerAdapter
 * first. Each call marks the request with its ad type, by which the source's factory picks the
 * handler; feed lists and multi loads are information flow.
 */
public class AdLoaderImpl extends ServiceBase implements AdLoader {

    public AdLoaderImpl() {
        super(AdLoader.class);
    }

    @Override
    public void loadSplash(AdRequest adRequest, SplashAdListener listener) {
        // setAdType runs before the loader call, so a null request fails here with
        // NullPointerException and no loader is reached.
        adRequest.setAdType(AdType.SPLASH);
        SplashAdLauncher.load(adRequest, ListenerAdapter.adapt(listener));
    }

    @Override
    public void loadBanner(AdRequest adRequest, BannerAdListener listener) {
        adRequest.setAdType(AdType.BANNER);
        BannerAdLoader.load(adRequest, ListenerAdapter.adapt(listener));
    }

    @Override
    public void loadInterstitial(AdRequest adRequest, InterstitialAdListener listener) {
        adRequest.setAdType(AdType.INTERSTITIAL);
        InterstitialAdLoader.load(adRequest, ListenerAdapter.adapt(listener));
    }

    @Override
    public void loadRewardVideo(AdRequest adRequest, RewardVideoAdListener listener) {
        adRequest.setAdType(AdType.REWARD_VIDEO);
        RewardVideoAdLauncher.load(adRequest, ListenerAdapter.adapt(listener));
    }

    @Override
    public void loadFeedList(AdRequest adRequest, FeedListAdListener listener) {
        adRequest.setAdType(AdType.INFORMATION_FLOW);
        FeedListAdLoader.load(adRequest, ListenerAdapter.adapt(listener));
    }

    @Override
    public void loadMulti(AdRequest adRequest, MultiAdDataLoadListener listener){
        // Multi loads use the same information-flow type as feed lists but go to MultiAdLoader, so
        // the type alone does not tell the two calls apart.
        adRequest.setAdType(AdType.INFORMATION_FLOW);
        MultiAdLoader.load(adRequest, ListenerAdapter.adapt(listener));
    }


    @Override
    public void loadFeedListNative(AdRequest adRequest, FeedListNativeAdListener listener) {
        adRequest.setAdType(AdType.INFORMATION_FLOW);
        // Native feed lists go through AdCacheHelper rather than a feed-list loader, though the
        // request carries the same type as loadFeedList.
        AdCacheHelper.load(adRequest, ListenerAdapter.adapt(listener));
    }

    @Override
    public void loadFullScreenVideo(AdRequest adRequest, FullScreenVideoAdListener listener) {
        adRequest.setAdType(AdType.FULL_SCREEN_VIDEO);
        // Unlike the other calls, the caller's listener is passed to the launcher as is, without
        // ListenerAdapter.
        FullScreenVideoAdLauncher.load(adRequest, listener);
    }
}
