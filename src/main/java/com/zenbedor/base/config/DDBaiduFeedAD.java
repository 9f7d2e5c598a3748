/*
 * Adapts a wrapped INativeResponse to FeedAD: the display getters forward to it, shows and clicks
 * forward impressions and click handling, and expiry combines a remaining-show counter with the
 * response's own availability check.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.duoduo.mobads.baidu.INativeResponse;
import com.zenbedor.folkking.App;
import com.zenbedor.umengkit.UmengEventTracker;

public class DDBaiduFeedAD extends FeedAD {

    private Object mData;
    /**
     * Decremented on each onAdShow. A constructor argument of zero or less keeps this default, and
     * with showTimes 2 the ad counts as expired after its second show.
     */
    private int mShowTimes = 1000000;

    private static final int LIMIT_MIN_TIME = 30;

    public DDBaiduFeedAD(INativeResponse iNativeResponse) {
        this.mData = iNativeResponse;
    }

    public DDBaiduFeedAD(INativeResponse iNativeResponse, int showTimes) {
        this.mData = iNativeResponse;
        if (showTimes > 0) {
            this.mShowTimes = showTimes;
        }
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    /**
     * Overrides the base time check completely, so neither getOutOfTime nor the fetch time affects
     * this result.
     */
    @Override
    public boolean isOutOfTime() {
        if (mShowTimes <= 0) {
            return true;
        } else if (!((INativeResponse)mData).isAdAvailable(App.getInstance())) {
            return true;
        }
        return false;
    }

    @Override
    public void onAdShow(View v) {
        mShowTimes--;
        ((INativeResponse)mData).recordImpression(v);
    }

    @Override
    public void onAdClick(View v) {
        // The click is tracked before it is forwarded to the response.
        UmengEventTracker.trackFeedAction("baidu_feed_click");
        ((INativeResponse) mData).handleClick(v);
    }

    @Override
    public String getImgUrl() {
        return ((INativeResponse)mData).getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return ((INativeResponse)mData).getIconUrl();
    }

    @Override
    public boolean isApp() {
        return ((INativeResponse)mData).isDownloadApp();
    }

    @Override
    public String getDesc() {
        return ((INativeResponse)mData).getDesc();
    }

    @Override
    public String getTitle() {
        return ((INativeResponse)mData).getTitle();
    }

    @Override
    public boolean isDownloadApp() {
        return ((INativeResponse)mData).isDownloadApp();
    }

    @Override
    public int getADType() {
        return FeedAD.BAIDU;
    }
}
