/*
 * Wraps one Baidu native feed response as a FeedAD, passing impressions, clicks and image, icon,
 * title and description queries to it. A show budget counts down on each impression, and
 * isOutOfTime reports true once the budget reaches zero or the SDK says the ad is no longer
 * available.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.zenbedor.folkking.App;
import com.zenbedor.umengkit.UmengEventTracker;

public class BaiduFeedAD extends FeedAD{

    private Object mData;
    /**
     * The default budget of 1000000 shows is so large that, in practice, only SDK availability
     * ends the ad.
     */
    private int mShowTimes = 1000000;
    private static final int LIMIT_MIN_TIME = 30;


    public BaiduFeedAD(NativeResponse data){
        mData = data;
    }

    public BaiduFeedAD(NativeResponse data,int showTime){
        mData = data;
        // A showTime of 0 or below is ignored, so new BaiduFeedAD(r, 0) keeps the 1000000 default.
        if(showTime > 0){
            mShowTimes = showTime;
        }
    }

    @Override
    public boolean isOutOfTime() {

        if(mShowTimes <= 0 || !((NativeResponse) mData).isAdAvailable(App.getInstance())){
            return  true;
        }

        return false;
    }


    @Override
    public void onAdShow(View adView) {
        // With a budget of 3, the third call brings mShowTimes to 0 and isOutOfTime then returns
        // true.
        mShowTimes--;
        ((NativeResponse) mData).recordImpression(adView);
    }

    @Override
    public void onAdClick(View adView) {

        // The click event is tracked before the SDK handles the click.
        UmengEventTracker.trackFeedAction("baidu_feed_click");

        ((NativeResponse) mData).handleClick(adView);
    }

    @Override
    public String getImgUrl() {
        return  ((NativeResponse) mData).getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return  ((NativeResponse) mData).getIconUrl();
    }

    @Override
    public boolean isApp() {
        return ((NativeResponse) mData).isDownloadApp();
    }

    @Override
    public String getDesc() {
        return ((NativeResponse) mData).getDesc();
    }

    @Override
    public String getTitle() {
        return ((NativeResponse) mData).getTitle();
    }

    @Override
    public boolean isDownloadApp() {
        return ((NativeResponse) mData).isDownloadApp();
    }


    @Override
    public int getADType() {
        return  2;
    }

    @Override
    protected int getOutOfTime() {
        return  LIMIT_MIN_TIME;
    }
}
