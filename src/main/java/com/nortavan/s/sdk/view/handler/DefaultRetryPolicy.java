/*
 * Retries a failed ad request by issuing it again, first against the next configured third-party
 * source and, when none is left, against the API source 10086. shouldRetry checks the retry budget
 * with canRetry and looks for a next config with hasNextAd. It then builds a new AdFactory,
 * attaches it to a cloned request under "ad_request_response_data", and reruns the load through
 * executeAdRequest. retryCount persists across calls on one instance, and lastRequest keeps the
 * latest clone so that recycle can release it.
 */
package com.nortavan.s.sdk.view.handler;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.AdType;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.nortavan.s.sdk.client.splash.SplashAdListener;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener;
import com.nortavan.s.sdk.common.recycle.RecyclableAdData;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.sdk.ads.AdRequestParams;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

//重试机制-默认策略, 优先重试本地的3方，不够则重试api
public class DefaultRetryPolicy extends RecyclableAdData implements AdRetryPolicy {

    /**
     * canRetry allows a retry while retryCount <= maxRetryCount, so the default of 1 permits two
     * retries, one at count 0 and one at count 1.
     */
    private int maxRetryCount = 1;
    /**
     * Also serves as the config index: after the first third-party retry it is 1, and the new
     * factory's current index is set to 1.
     */
    AtomicInteger retryCount = new AtomicInteger(0);
    private AdRequest lastRequest;

    public DefaultRetryPolicy(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public DefaultRetryPolicy() {
        this(1);
    }


    /**
     * Looks one position past retryCount: with retryCount 0, it checks whether config 1, the one
     * after the first, is non-null.
     */
    boolean hasNextAd(AdComponent adRequest) {
        Logger.d("ARDPLY", "hasNext enter");
        if (!isEnabled()) {
            Logger.d("ARDPLY", "retry policy disable");
            return false;
        }
        int count = retryCount.get();
        return (adRequest.getAdFactory().getConfigAt(count + 1) != null);
    }

    boolean canRetry(AdComponent adRequest) {
        Logger.d("ARDPLY", " canRetry enter");
        if (!isEnabled()) {
            Logger.d("ARDPLY", "retry policy disable");
            return false;
        }
        int count = retryCount.get();
        Logger.d("ARDPLY", "count = " + count);
        return count <= maxRetryCount;
    }

    @Override
    public boolean shouldRetry(AdComponent adRequest) {
        Logger.d("ARDPLY", "retry enter");

        if (!isEnabled()) {
            Logger.d("ARDPLY", "retry policy disable");
            return false;
        }

        // Any exception thrown while building or issuing the retry is printed and reported as no
        // retry; retryCount keeps any increment already made.
        try {
            if (!canRetry(adRequest)) {
                Logger.d("ARDPLY", "can't retry, reason ge max count");
                return false;
            }

            // Third-party configs come first; the API source is tried only when no next config
            // exists and the factory has an API config.
            if (!hasNextAd(adRequest)) {
                if (adRequest.getAdFactory().hasApiConfig()) {
                    Logger.d("ARDPLY", "retry api");
                    // An API retry uses up one unit of the same budget as a third-party retry.
                    retryCount.incrementAndGet();

                    AdRequest oldAdRequest = adRequest.getAdRequest();
                    // The value 10086 passed here matches the registry key that FACTORY uses for
                    // API joins.
                    AdRequest newAdRequest = AdRequestParams.cloneWithParams(oldAdRequest, 10086, false);
                    lastRequest = newAdRequest;
                    Logger.d("ARDPLY", "newAdRequest = " + AdRequestParams.isSyncRequest(newAdRequest));

                    AdFactory factory = adRequest.getAdFactory();
                    // The replacement config list is built on newFactory, not on the factory of
                    // the failed request.
                    AdFactory newFactory = new AdFactory(factory);
                    List<AdConfig> configs = newFactory.getConfigs();
                    try {
                        AdConfig currentConfig = factory.getCurrentConfig();
                        // The single new config copies the current one but sets source id and type
                        // to 10086 and the placement id to empty. If this block throws
                        // AdSdkException, the exception is printed and the request still goes out
                        // with whatever configs newFactory then holds.
                        AdConfig newJoinConfig = new AdConfig(currentConfig);
                        newJoinConfig.setSourceId(String.valueOf(10086));
                        newJoinConfig.setSourceType(10086);
                        newJoinConfig.setPlacementId("");
                        configs.clear();
                        configs.add(newJoinConfig);
                    } catch (AdSdkException exception) {
                        exception.printStackTrace();
                    }
                    AdRequestParams.setExtObject(newAdRequest, "ad_request_response_data", newFactory);

                    boolean result = executeAdRequest(newAdRequest, oldAdRequest);

                    Logger.d("ARDPLY", "retry api exit, result = " + result);
                    return result;
                } else {
                    Logger.d("ARDPLY", "can't retry, no api");
                    return false;
                }
            } else {
                // The count is incremented before it is used as the index. With retryCount 0,
                // count becomes 1, and setCurrentIndex(1) selects the second config, the one
                // hasNextAd just found.
                int count = retryCount.incrementAndGet();
                Logger.d("ARDPLY", "retry enter, count = " + count);
                Logger.d("ARDPLY", "retry enter, retryAd3rdSdkConfig = " + adRequest.getAdFactory().getConfigAt(count).describe());

                AdRequest oldAdRequest = adRequest.getAdRequest();
                // Passes -1 where the API branch passes 10086.
                AdRequest newAdRequest = AdRequestParams.cloneWithParams(oldAdRequest, -1, false);
                lastRequest = newAdRequest;


                AdFactory factory = adRequest.getAdFactory();
                AdFactory newFactory = new AdFactory(factory);
                newFactory.setCurrentIndex(count);
                Logger.d("ARDPLY", "retry enter,new solid = " + newFactory.getCurrentIndex());

                AdRequestParams.setExtObject(newAdRequest, "ad_request_response_data", newFactory);
                boolean result = executeAdRequest(newAdRequest, oldAdRequest);

                Logger.d("ARDPLY", "retry sdk exit, result = " + result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //重新向指定sdk商请求
    protected boolean executeAdRequest(AdRequest newAdRequest, AdRequest oldAdRequest) {
        AdType adType = oldAdRequest.getAdType();
        AdListeneable adClientListener = oldAdRequest.getAdClientListener();

        if (AdType.SPLASH == adType) {
            Logger.d("ARDPLY", "executeAdRequest enter ,  loadSplashAd");
            newAdRequest.loadSplashAd((SplashAdListener) adClientListener);
        } else if (AdType.INFORMATION_FLOW == adType) {
            Logger.d("ARDPLY", "executeAdRequest enter ,  loadFeedListNativeAd");
            newAdRequest.loadFeedListNativeAd((FeedListNativeAdListener) adClientListener);
        } else if (AdType.REWARD_VIDEO == adType) {
            Logger.d("ARDPLY", "executeAdRequest enter ,  loadRewardVideoAd ,isOnlyLoadAdData = " + newAdRequest.isOnlyLoadAdData());
            newAdRequest.loadRewardVideoAd((RewardVideoAdListener) adClientListener, newAdRequest.isOnlyLoadAdData());
        }
        // Returns true for every ad type, including types that issue no request here.
        return true;
    }

    @Override
    public boolean recycle() {
        Logger.d("ARDPLY", "recycle enter ");
        if (!isRecycled()) {
            if (lastRequest != null) {
                super.recycle();
                Logger.d("ARDPLY", "recycle ");
                lastRequest.recycle();
                lastRequest = null;
            }
        }
        return true;
    }

    /**
     * Fixed to true, so each enabled check above always passes.
     */
    private boolean isEnabled() {
        return true;
    }
}
