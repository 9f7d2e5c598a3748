/*
 * Holds the pieces that one applied strategy needs (the bound view, the ad data, the AdStrategy2,
 * the close view and the activity) and exposes them through the AdStrategy interface.
 * GdtNativeAdData creates a fresh instance on each applyStrategy call that gets past its checks.
 * The key and debug strings come from the ad data. recycle drops every reference, and the text
 * getters return "recycled" once isRecycled reports true.
 */
package com.nortavan.s.sdk.view.juhe.gdt;

import android.app.Activity;
import android.view.View;

import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.view.strategy.AdStrategy;
import com.nortavan.s.sdk.view.strategy.ClickHandler;
import com.nortavan.s.sdk.view.strategy.AdStrategy2;

public class JuHeNativeAdView extends ClickHandler implements AdStrategy {

    private GdtNativeAdData adData;
    private AdStrategy2 strategy;
    private View view;

    private View closeView;
    private Activity activity;

    public JuHeNativeAdView(
            View view,
            GdtNativeAdData adData,
            AdStrategy2 strategy,
            View closeView,
            Activity activity) {

        this.view = view;
        this.adData = adData;
        this.strategy = strategy;

        this.closeView = closeView;
        this.activity = activity;
    }

    @Override
    public void render() {
    }

    /**
     * Drops every held reference, including the view, activity and ad data, and always returns
     * true.
     */
    @Override
    public boolean recycle() {

        Logger.d("Recycler", "JuHeApiNativeAdViewExt recycle");
        super.recycle();

        view = null;
        adData = null;
        strategy = null;
        closeView = null;
        activity = null;
        return true;
    }

    @Override
    public String getAdKey() {

        if (isRecycled()) {
            return "recycled";
        }
        return adData.getStrategyInfo();
    }

    /**
     * Checks this object first and then the ad data, before building
     * requestId_title_object_codeId_recycled. Without a context, the request id and code id are
     * left out.
     */
    @Override
    public String getDebugInfo() {
        if (isRecycled()) {
            return "recycled";
        }
        if (adData != null && adData.isRecycled()) {

            return "apiNativeAdData_recycled";
        }
        // getAdContext returns null when this object is recycled or when the ad data's recycle has
        // cleared its context.
        AdComponent adContext = getAdContext();
        if (adContext != null) {

            return adContext.getRequest().getRequestId()
                    +"_"+ adData.getTitle()
                    +"_"+ toString()
                    +"_"+ adContext.getRequest().getCodeId()
                    +"_"+ isRecycled();
        } else {

            return adData.getTitle() + "_" + toString() + isRecycled();
        }
    }

    /**
     * Reads the isRecycled field directly, where the other getters call isRecycled().
     */
    @Override
    public String getStateInfo() {

        if (isRecycled()) {
            return "recycled";
        }
        return adData.getTitle()
                +"_"+ toString()
                +"_isRecycled = "+ isRecycled;
    }

    @Override
    public AdComponent getAdContext() {

        if (isRecycled()) {
            return null;
        }

        return adData.getAdContext();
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
