/*
 * Adapts a native ad object to the FeedAD interface: each getter and event is forwarded to the
 * object given to the constructor.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.duoduo.mobads.gdt.IGdtNativeAdDataRef;
import com.zenbedor.umengkit.UmengEventTracker;

/**
 * Feed ad backed by a GDT native ad fetched through the duoduo loader. Like the other feed ads it
 * may be shown many times until it is 30 minutes old.
 */
public class DDGDTFeedAD extends FeedAD {

    /**
     * Held as Object and cast back on each use; only the constructor sets this private field, so
     * the cast always matches.
     */
    private Object mData;

    private static final int LIMIT_MIN_TIME = 30;

    public DDGDTFeedAD(IGdtNativeAdDataRef ad) {
        this.mData = ad;
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    @Override
    public void onAdShow(View v) {
        ((IGdtNativeAdDataRef) mData).onExposured(v);
    }

    @Override
    public void onAdClick(View v) {
        // The click is counted before the ad itself handles it.
        UmengEventTracker.trackFeedAction("ddgdt_feed_click");
        ((IGdtNativeAdDataRef) mData).onClicked(v);
    }

    @Override
    public String getImgUrl() {
        return ((IGdtNativeAdDataRef) mData).getImgUrl();
    }

    @Override
    public String getIconUrl() {
        return ((IGdtNativeAdDataRef) mData).getIconUrl();
    }

    @Override
    public boolean isApp() {
        return ((IGdtNativeAdDataRef) mData).isAPP();
    }

    @Override
    public String getDesc() {
        return ((IGdtNativeAdDataRef) mData).getDesc();
    }

    @Override
    public String getTitle() {
        return ((IGdtNativeAdDataRef) mData).getTitle();
    }

    /**
     * Answers the same isAPP flag as isApp, so both say the same for one ad.
     */
    @Override
    public boolean isDownloadApp() {
        return ((IGdtNativeAdDataRef) mData).isAPP();
    }

    /**
     * Reports FeedAD.GDT, which tells this source apart from the other feed ad kinds.
     */
    @Override
    public int getADType() {
        return FeedAD.GDT;
    }
}
