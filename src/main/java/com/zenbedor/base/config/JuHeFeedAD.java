/*
 * Wraps one NativeAdData from the AdRequest loader as a FeedAD of type 6. It counts down the
 * remaining shows through onAdShow and reports itself spent when the count reaches zero or the
 * library marks the data recycled. bindview attaches the data to an activity and lets the library
 * wrap the given root, with a listener that sends exposures and clicks to UmengEventTracker.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbedor.umengkit.UmengEventTracker;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class JuHeFeedAD extends FeedAD {
    private Object mData = null;
    /**
     * Example: built with max 3, three onAdShow calls bring it to 0 and isOutOfTime turns true;
     * the one-argument constructor keeps 1000000.
     */
    private int mShowTimes = 1000000;

    public JuHeFeedAD(NativeAdData ad) {
        mData = ad;
    }

    public JuHeFeedAD(NativeAdData ad, int max) {
        mData = ad;
        if (max > 0) {
            mShowTimes = max;
        }
    }

    private static final int LIMIT_MIN_TIME = 30;

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    @Override
    public boolean isOutOfTime() {
        return mShowTimes <= 0 || ((NativeAdData) mData).isRecycled();
    }

    @Override
    public void onAdShow(View view) {
        mShowTimes--;
    }

    @Override
    public void onAdClick(View view) {
        // Recorded under the "baidu_feed_click" event name, while clicks that adListener sees are
        // recorded as "juhe_feed_click".
        UmengEventTracker.trackFeedAction("baidu_feed_click");
    }

    @Override
    public String getImgUrl() {
        return ((NativeAdData) mData).getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return ((NativeAdData) mData).getIconUrl();
    }

    @Override
    public boolean isApp() {
        return ((NativeAdData) mData).isAppAd();
    }

    @Override
    public String getDesc() {
        return ((NativeAdData) mData).getDesc();
    }

    @Override
    public String getTitle() {
        return ((NativeAdData) mData).getTitle();
    }

    @Override
    public boolean isDownloadApp() {
        return ((NativeAdData) mData).isAppAd();
    }

    /**
     * @param adview 可点击的区域
     */
    public View bindview(ViewGroup root, View adview, Activity act) {
        View target = root;
        // Without an activity the root comes back unbound, so the ad can show but the library
        // records nothing for it.
        if (act == null) {
            return root;
        }
        ((NativeAdData) mData).attach(act);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adview);
        // The caller gets the view returned by bindView, not root itself. adview is the only
        // clickable view, and the layout params passed are 0x0.
        target =  ((NativeAdData) mData).bindView(root, null, new FrameLayout.LayoutParams(0, 0), clickableViews, adListener);
        return target;
    }

    @Override
    public int getADType() {
        return 6;
    }

    /**
     * Shared by every bindview call on this instance; error callbacks are ignored.
     */
    NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onAdError(AdError adError) {

        }

        @Override
        public void onADExposed() {
            UmengEventTracker.trackFeedAction("juhe_feed_show");
        }

        @Override
        public void onADClicked() {
            UmengEventTracker.trackFeedAction("juhe_feed_click");
        }
    };
}
