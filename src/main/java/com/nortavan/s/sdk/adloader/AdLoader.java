package com.nortavan.s.sdk.adloader;

import com.nortavan.s.sdk.core.SdkService;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.banner.BannerAdListener;
import com.nortavan.s.sdk.client.data.MultiAdDataLoadListener;
import com.nortavan.s.sdk.client.feedlist.FeedListAdListener;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.nortavan.s.sdk.client.interstitial.InterstitialAdListener;
import com.nortavan.s.sdk.client.splash.SplashAdListener;
import com.nortavan.s.sdk.client.video.FullScreenVideoAdListener;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener;
import com.nortavan.s.sdk.debug.annotation.MethodProbe;
import com.nortavan.s.sdk.debug.annotation.ObjectLog;

/**
 * 广告请求主接口
 */
public interface AdLoader extends SdkService {

    /**
     * 加载Banner广告
     */
    @MethodProbe(stack = true, tracing = true, process = true, methodArgs = true)
    void loadBanner(@ObjectLog(expandFields = true, description = "Banner AdRequest Object") AdRequest adRequest,
                    BannerAdListener listener);

    /**
     * 加载多个广告数据
     */
    @MethodProbe(stack = true, tracing = true, process = true, methodArgs = true, memory = true)
    void loadMulti(@ObjectLog(expandFields = true, description = "Multi AdRequest Object") AdRequest adRequest,
                   MultiAdDataLoadListener listener);

    /**
     * 请求信息流广告
     */
    @MethodProbe(stack = true, tracing = true, process = true, methodArgs = true, memory = true)
    void loadFeedList(@ObjectLog(expandFields = true, description = "FeedList AdRequest Object") AdRequest adRequest,
                      FeedListAdListener listener);

    /**
     * 原生信息流广告
     */
    @MethodProbe(stack = true, tracing = true, process = true, methodArgs = true, memory = true)
    void loadFeedListNative(@ObjectLog(expandFields = true, description = "FeedListNative AdRequest Object") AdRequest adRequest,
                      FeedListNativeAdListener listener);

    /**
     * 加载插屏广告
     */
    @MethodProbe(stack = true, tracing = true, process = true, methodArgs = true)
    void loadInterstitial(AdRequest adRequest, InterstitialAdListener listener);

    /**
     * 加载开屏广告
     */
    @MethodProbe(stack = true, tracing = true, process = true, methodArgs = true)
    void loadSplash(@ObjectLog(expandFields = true, description = "Splash AdRequest Object")
                            AdRequest adRequest, SplashAdListener listener);

    /**
     * 加载全屏广告
     */
    @MethodProbe(stack = true, tracing = true, process = true, methodArgs = true)
    void loadFullScreenVideo(@ObjectLog(expandFields = true, description = "FullScreenVideo AdRequest Object") AdRequest adRequest, FullScreenVideoAdListener listener);

    /**
     * 激励视频广告
     */
    @MethodProbe(stack = true, tracing = true, process = true, methodArgs = true)
    void loadRewardVideo(@ObjectLog(expandFields = true, description = "RewardVideo AdRequest Object") AdRequest adRequest, RewardVideoAdListener listener);
    
}
