/*
 * Adapts one ApiNativeAd from the DSP client to the SDK's NativeAdData contract. The text, image
 * and icon getters read straight from the API ad. bindView places the caller's view inside an
 * AdViewLayout, lets the API ad bind clicks, and applies a display strategy. Exposure, click and
 * error callbacks from the API ad go through an AdEventTracker, and its result decides whether the
 * caller's listener is told. Each applyStrategy call replaces currentViewExt, which click tracking
 * then uses; recycle clears it along with adInfo and the close view.
 */
package com.nortavan.s.sdk.view.dispatch.dsp.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.nativead.ApiAdInteractionListener;
import com.nortavan.s.api.nativead.ApiNativeAd;
import com.nortavan.s.api.view.ApiViewStatusLayout;
import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdExtras;
import com.nortavan.s.sdk.client.AdLoadListener;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.NativeAdListener;
import com.nortavan.s.sdk.client.data.AdDataListener;
import com.nortavan.s.sdk.client.data.BindParameters;
import com.nortavan.s.sdk.common.download.DownloadKeys;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.report.event.ErrorReporter;
import com.nortavan.s.sdk.view.nativead.AdEventTracker;
import com.nortavan.s.sdk.view.nativead.ExtrasBuilder;
import com.nortavan.s.sdk.view.strategy.AdStrategy2;
import com.nortavan.s.sdk.view.strategy.AdViewLayout;
import com.nortavan.s.sdk.view.strategy.feedlist.AdClickHandler;

import java.util.List;

public class DspNativeAdData extends DspNativeMediaAdData implements NativeAdData {

    /**
     * Set to null by recycle; getAdInfo and getAdExtras read it afterwards as it stands.
     */
    private volatile AdComponent adInfo;
    private Activity activity;
    private AdViewLayout adViewLayout;
    /**
     * Only initialised here, so getMediaWidth and getMediaHeight report -1.
     */
    private int mediaWidth = -1;
    private int mediaHeight = -1;
    private long createdTime = 0;
    private View closeView;
    /**
     * Holds the latest view extension from applyStrategy. It is replaced on every successful call,
     * passed to click tracking, and recycled and nulled by recycle.
     */
    private DspNativeAdViewExt currentViewExt;
    /**
     * Tracks exposure, click and error for this ad and prepares display strategies; getDataSource
     * returns its getAdType().
     */
    private AdEventTracker exposureHandler;
    /**
     * The same API ad is also given to the superclass; every content getter here delegates to it.
     */
    private ApiNativeAd apiAd2;


    public DspNativeAdData(ApiNativeAd apiAd2, AdComponent adInfo) {
        super(apiAd2, adInfo);
        this.apiAd2 = apiAd2;
        this.adInfo = adInfo;
        // The tracker is created with ad type 105 and this ad data as its owner.
        exposureHandler = new AdEventTracker(adInfo, this, 105);
    }

    @Override
    public String getTitle() {
        return apiAd2.getTitle();
    }

    @Override
    public String getDesc() {
        return apiAd2.getDesc();
    }

    @Override
    public List<String> getImageList() {
        return apiAd2.getImageList();
    }

    /**
     * Returns the first image, or an empty string when the list is null or empty, in which case
     * getAdExtras sets no material id.
     */
    @Override
    public String getImageUrl() {
        List<String> images = apiAd2.getImageList();
        if (images != null && images.size() > 0) {
            return images.get(0);
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        return apiAd2.getIconUrl();
    }

    @Override
    public int getDataSource() {
        return exposureHandler.getAdType();
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object bindAdData(BindParameters bindParameters, AdDataListener listener) {
        return bindViewWithParameters(bindParameters, listener);
    }

    @Override
    public boolean isAppAd() {
        return apiAd2.isAppAd();
    }

    /**
     * Delegates with a null close view, so any close view stored by an earlier bind is overwritten
     * with null.
     */
    @Override
    public View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams,
                         FrameLayout.LayoutParams adLogoLayoutParams, List<View> clickableViews, NativeAdListener listener) {
        return bindView(view, adViewLayoutParams, adLogoLayoutParams, clickableViews, null,listener);
    }

    /**
     * Returns the clickable view when the original parent was already an AdViewLayout, otherwise
     * the AdViewLayout, or null if the API ad bound nothing. The layout is the passed view itself
     * when that is an AdViewLayout (its first child then becomes the content), else the existing
     * parent when that is an AdViewLayout, else a new AdViewLayout.
     */
    @Override
    public View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams,
                         FrameLayout.LayoutParams adLogoLayoutParams, List<View> clickableViews, View closeView, NativeAdListener listener) {
        this.closeView = closeView;
        View content = view;
        AdViewLayout adViewLayout;
        // The parent is read before any detaching, because removing the view below clears its
        // parent.
        ViewGroup superParent = (ViewGroup) view.getParent();
        //view本身就是adviewlayout
        boolean  parentIsAdViewLayout = false;
        if(view instanceof AdViewLayout){
            Logger.d("DspNativeAdData","dsp bindview view is adViewLayoutView");
            adViewLayout =  (AdViewLayout) view;
            // Only child 0 is taken as the content, and it is removed so the bound clickable view
            // can be added to the layout in its place.
            content = ((ViewGroup) view).getChildAt(0);
            adViewLayout.removeView(content);
        }else {
            if(superParent!=null){
                parentIsAdViewLayout = superParent instanceof AdViewLayout;
            }
            if(superParent!=null){
                Logger.d("DspNativeAdData","dsp bindview view has  parent");
                // An ApiViewStatusLayout parent is removed as a whole from the grandparent, with
                // the view still inside it, and the grandparent then stands in as the parent for
                // the AdViewLayout check.
                if(!parentIsAdViewLayout &&  superParent instanceof ApiViewStatusLayout){
                    Logger.d("DspNativeAdData","api bindview parent is ApiViewStatusLayout");
                    ViewGroup grandParent = (ViewGroup) superParent.getParent();
                    grandParent.removeView(superParent);
                    superParent = grandParent;
                    if(superParent!=null){
                        parentIsAdViewLayout =  superParent instanceof AdViewLayout;
                    }
                }else {
                    // In every other case, including a parent that is already an AdViewLayout, the
                    // view is detached so that it can be re-added inside the layout.
                    superParent.removeView(view);
                }
            }
            if(parentIsAdViewLayout){
                Logger.d("DspNativeAdData","dsp bindview view parent is AdViewLayout");
                adViewLayout = (AdViewLayout) superParent;
            }else {
                Logger.d("DspNativeAdData","dsp bindview view parent is not AdViewLayout");
                adViewLayout = new AdViewLayout(view.getContext());
            }
        }
        this.adViewLayout = adViewLayout;
        Logger.d("DspNativeAdData","bindView enter, view instanceof NativeAdContainer" + (view.toString()));
        // The layout's own clicks are turned off before the API ad binds the clickable views.
        adViewLayout.setCanClick(false);
        View clicableView =  bindClickableView(content, adLogoLayoutParams, clickableViews, listener,adViewLayout);
        if (clicableView != null) {
            adViewLayout.addView(clicableView);
            // The layout receives the ad component, and applyStrategy with isCreate true then
            // builds the first view extension for the bound view.
            adViewLayout.setAdResponse(adInfo);
            applyStrategy(clicableView,true);
            Logger.d("DspNativeAdData","bindView parent = " +superParent + ",parentIsAdViewLayout = " + parentIsAdViewLayout);
            // If the parent is already the layout, only the clickable view is returned. Otherwise
            // the layout is attached to the parent unless it already has one.
            if(superParent != null){
                if(parentIsAdViewLayout){
                    return clicableView;
                }
                if(adViewLayout.getParent() == null){
                    superParent.addView(adViewLayout);
                }
            }
            // With no original parent, the caller receives the layout and must place it.
            return adViewLayout;
        }
        return null;
    }

    /**
     * Lets the API ad wrap the content and register the clickable views. Each of the three
     * callbacks feeds the tracker first and calls the caller's listener only when the result
     * reports success.
     */
    private View bindClickableView(View view, FrameLayout.LayoutParams adLogoLayoutParams,
                                   List<View> clickableViews, final NativeAdListener listener, AdViewLayout adViewLayout) {
        return apiAd2.bindView(view, clickableViews, new ApiAdInteractionListener() {
            @Override
            public void onAdExposed() {
                Logger.d("DspNativeAdData","onADExposed enter");
                AdEventTracker.TrackResult adResponse =  exposureHandler.trackExposure();
                // An empty tracker result stops all handling: there is no report, no listener
                // call, no strategy step and no release.
                if( adResponse.isEmpty()){
                    Logger.d("DspNativeAdData","adResponse is null");
                    return;
                }
                // The result data is cast to ErrorReporter and reported whether or not tracking
                // succeeded.
                ErrorReporter  errorReporter = (ErrorReporter) adResponse.data;
                errorReporter.report(); // 上报
                if(adResponse.success){
                    listener.onADExposed();
                }
                // After exposure the strategy runs again with isCreate false on the content view,
                // which replaces currentViewExt, and then the tracker is released.
                applyStrategy(view,false);
                exposureHandler.onRelease();
            }

            @Override
            public void onAdClicked() {
                Logger.d("DspNativeAdData","onADClicked enter");
                // Click tracking uses the extension from the last applyStrategy, which stays null
                // if every apply so far was aborted.
                AdEventTracker.TrackResult  adResponse =  exposureHandler.trackClick(currentViewExt);
                if( adResponse.isEmpty()){
                    Logger.d("DspNativeAdData","adResponse is null");
                    return;
                }
                // AdClickHandler is notified before the report and before the caller, and
                // exposureHandler.onReport runs last.
                AdClickHandler.onAdClicked(currentViewExt);
                ErrorReporter  errorReporter = (ErrorReporter) adResponse.data;
                errorReporter.report(); // 上报
                if(adResponse.success){
                    listener.onADClicked();
                }
                exposureHandler.onReport(currentViewExt);
            }

            @Override
            public void onAdError(ApiError apiError) {
               Logger.d("DspNativeAdData","onAdError enter");
                // The error message comes from getMessage(), and the tracker sees the converted
                // AdError.
                AdError adError = new AdError(apiError.getCode(),apiError.getMessage());
                AdEventTracker.TrackResult adResponse =  exposureHandler.trackError(adError);
                if( adResponse.isEmpty()){
                    Logger.d("DspNativeAdData","onADError enter, adResponse is null , adError = " + adError);
                    return;
                }
                ErrorReporter errorListener = (ErrorReporter) adResponse.data;
                errorListener.report();

                if(adResponse.success){
                    listener.onAdError(adError);
                }
            }
        });
    }

    /*
     * 创建视图扩展并对其应用策略
     * */
    private void applyStrategy(View view, final boolean isCreate) {
        // Aborts without touching currentViewExt once the ad is recycled or when no activity can
        // be resolved.
        if(isRecycled()){
            Logger.d("DspNativeAdData","apply abort, reason recycled");
            return;
        }
        // The activity is resolved from the ad request together with the one stored by attach().
        Activity activity = AdClientContext.getActivity(adInfo.getAdRequest(),this.activity);
        if(activity==null){
            Logger.d("DspNativeAdData","apply abort, reason activity not found");
            return;
        }
        // The new extension receives the tracker's activity rather than the one resolved above,
        // along with the current layout and close view, and the strategy is then applied to it.
        AdStrategy2 strategy = exposureHandler.prepareStrategy(activity,view,isCreate);
        currentViewExt = new DspNativeAdViewExt(view, this,
                strategy,closeView,exposureHandler.getActivity());

        currentViewExt.setAdViewLayout(adViewLayout);
        strategy.apply(currentViewExt, isCreate);
    }


    public AdComponent getAdInfo() {
        return adInfo;
    }

    public String getExposureKey() {
        return exposureHandler.getExposeId();
    }

    @Override
    public void resume() {
    }

    /**
     * Calls the superclass recycle first, then recycles and drops the current extension and clears
     * adInfo and the close view; the API ad and the tracker stay referenced. A Throwable is
     * printed rather than thrown, and the method always returns false.
     */
    @Override
    public boolean recycle() {
        Logger.d("Recycler","DspNativeAdData recycle");
        super.recycle();
        try{
            ApiNativeAd apiAd = this.apiAd2;
            if(currentViewExt!=null){
                currentViewExt.recycle();
                currentViewExt = null;
            }
            if(adInfo != null){
                adInfo = null;
            }
            if(closeView != null){
                closeView = null;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loading is not handled here: isLoaded and load both return false, and the pattern type is 0.
     */
    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean load(AdLoadListener adLoadListener) {
        return false;
    }

    @Override
    public int getAdPatternType() {
        return 0;
    }

    /**
     * Wraps the AdDataListener in a NativeAdListener that forwards each callback unchanged, then
     * binds using every value from the parameters, including the close view.
     */
    public View bindViewWithParameters(BindParameters parameters, final AdDataListener listener) {

        return bindView(
                parameters.getView(),
                parameters.getAdViewLayoutParams(),
                parameters.getAdlogoLayoutParams(),
                parameters.getClickableViews(),
                parameters.getCloseView(),
                new NativeAdListener() {
                    @Override
                    public void onADExposed() {
                        listener.onADExposed();
                    }

                    @Override
                    public void onADClicked() {
                        listener.onADClicked();
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        listener.onAdError(adError);
                    }
                }
        );

    }

    @Override
    public int getMediaWidth() {
        return this.mediaWidth;
    }

    @Override
    public int getMediaHeight() {
        return this.mediaHeight;
    }

    /**
     * Adds a material id derived from the first image URL through DownloadKeys.fromUrl when there
     * is an image; otherwise it returns the plain extras for adInfo.
     */
    @Override
    public AdExtras getAdExtras() {
        String imageUrl = getImageUrl();
        if(!TextUtils.isEmpty(imageUrl)){
            String materialId = DownloadKeys.fromUrl(imageUrl);
            return ExtrasBuilder.forRequest(adInfo).self().setMaterialId(materialId);
        }
        return ExtrasBuilder.forRequest(adInfo).self();
    }


}
