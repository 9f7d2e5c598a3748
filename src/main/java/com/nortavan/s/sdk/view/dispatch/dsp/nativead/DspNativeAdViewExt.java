/*
 * Holds the view, close view, activity and strategy for one binding of a DspNativeAdData, as built
 * by that class's applyStrategy, and exposes them to strategy and click code through ClickHandler
 * and AdStrategy. The descriptive getters check the recycled state first and return "recycled"
 * once this extension has been recycled.
 */
package com.nortavan.s.sdk.view.dispatch.dsp.nativead;

import android.app.Activity;
import android.view.View;

import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.view.strategy.AdStrategy;
import com.nortavan.s.sdk.view.strategy.AdStrategy2;
import com.nortavan.s.sdk.view.strategy.ClickHandler;

public class DspNativeAdViewExt extends  ClickHandler implements AdStrategy {

    private View view;
    private DspNativeAdData dspAdData;
    private AdStrategy2 strategy;
    private View closeView;
    private Activity activity;

    public DspNativeAdViewExt(View view, DspNativeAdData dspAdData, AdStrategy2 strategy, View closeView,
                              Activity activity) {
        this.view = view;
        this.dspAdData = dspAdData;
        this.strategy = strategy;
        this.closeView = closeView;
        this.activity = activity;
    }

    @Override
    public void render() {

    }

    /**
     * Drops every reference after the superclass recycle and returns true. Getters that do not
     * check isRecycled, such as getView and getStrategy, then return null.
     */
    @Override
    public boolean recycle() {
        Logger.d("Recycler","DspNativeAdViewExt recycle");
        super.recycle();
        this.view = null;
        this.dspAdData = null;
        this.strategy = null;
        this.closeView = null;
        this.activity = null;
        return true;
    }

    /**
     * Returns the ad data's exposure key, not a display title.
     */
    @Override
    public String getTitle() {
        if(isRecycled()){
            return "recycled";
        }
        return dspAdData.getExposureKey();
    }

    /**
     * Checks this extension's recycled state, then the ad data's, and only then builds
     * requestId_title_object_codeId_recycledFlag. When getAdInfo returns null, it builds
     * title_object_recycledFlag instead.
     */
    @Override
    public String getDebugInfo() {
        if(isRecycled()){
            return "recycled";
        }
        if(dspAdData!=null){
            if(dspAdData.isRecycled()){
                return "dspNativeAdData_recycled";
            }
        }
        AdComponent adComponent = getAdInfo();
        if(adComponent!=null){
            return adComponent.getAdRequest().getRequestId() + "_" + dspAdData.getTitle() + "_" + toString() + "_" + adComponent.getAdRequest().getCodeId()
                    + "_" + isRecycled();
        }
        return  dspAdData.getTitle() + "_" + toString() + "_" +  isRecycled();
    }

    @Override
    public String getStateDescription() {
        if(isRecycled()){
            return "recycled";
        }
        // The suffix reads the inherited isRecycled field directly, which is always false at this
        // point.
        return  dspAdData.getTitle() + "_" + toString() + "_isRecycled = " +  isRecycled;
    }

    /**
     * Returns null after recycle; otherwise it returns the ad data's adInfo, which is itself null
     * once the ad data has been recycled.
     */
    @Override
    public AdComponent getAdInfo() {
        if(isRecycled()){
            return null;
        }
        return dspAdData.getAdInfo();
    }

    @Override
    public AdStrategy2 getStrategy() {
        return strategy;
    }

    @Override
    public View getCloseView() {
        return closeView;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
