/*
 * Wraps one API-served ad record as a native ad that the client can read and bind into its own
 * layout. Text, image and app fields are read straight from the ApiAdData. An AdEventTracker
 * records exposure, click and error events and decides whether each one reaches the client's
 * listener. bindView moves the client's view into an AdViewLayout and hands it to ApiAdData.bind.
 * It then builds a JuHeNativeAdView strategy through applyStrategy, once at bind time and again on
 * exposure. recycle releases the record and the current strategy, and drops the held context and
 * close view.
 */
package com.nortavan.s.sdk.view.juhe.gdt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortavan.s.api.data.ApiAdData;
import com.nortavan.s.api.data.ApiAdEventListener;
import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.view.ApiViewStatusLayout;
import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdExtras;
import com.nortavan.s.sdk.client.AdLoadListener;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.NativeAdListener;
import com.nortavan.s.sdk.client.data.AdDataListener;
import com.nortavan.s.sdk.client.data.BindParameters;
import com.nortavan.s.sdk.common.download.DownloadUtils;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.report.event.ErrorReporter;
import com.nortavan.s.sdk.view.nativead.AdEventTracker;
import com.nortavan.s.sdk.view.nativead.ExtrasBuilder;
import com.nortavan.s.sdk.view.strategy.AdViewLayout;
import com.nortavan.s.sdk.view.strategy.AdStrategy2;
import com.nortavan.s.sdk.view.strategy.feedlist.AdClickHandler;

import java.util.List;

public class GdtNativeAdData extends GdtNativeMediaAdData implements NativeAdData {

    /**
     * Nothing in this class writes the media size, so getMediaWidth and getMediaHeight always
     * report -1.
     */
    private int mediaWidth = -1;
    private int mediaHeight = -1;

    private ApiAdData apiAdData;
    /**
     * Declared volatile, so the null that recycle writes is visible to other threads that read it
     * through getAdContext, getAdExtras or applyStrategy.
     */
    private volatile AdComponent adContext;
    /**
     * Records this ad's events and supplies the data source type, expose id, strategy and activity
     * used elsewhere in this class.
     */
    private AdEventTracker adLoadState;

    /**
     * Host activity set by attach. applyStrategy passes it, together with the request, to
     * AdClientContext.getActivity to find an activity, and it may still be null if attach was
     * never called.
     */
    private Activity activity;
    /**
     * The wrapper layout that bindView picks or creates. It receives the bound view and is handed
     * to each new strategy.
     */
    private AdViewLayout adViewLayout;
    /**
     * The latest strategy built by applyStrategy; each call replaces it. It is null until the
     * first successful apply and again after recycle, and the click callback passes it as it
     * stands.
     */
    private JuHeNativeAdView strategy;
    private View closeView;

    public GdtNativeAdData(ApiAdData ad, AdComponent context) {

        super(ad, context);

        this.apiAdData = ad;
        this.adContext = context;
        adLoadState = new AdEventTracker(context, this, 10086);
    }

    @Override
    public String getTitle() {

        return apiAdData.getTitle();
    }

    @Override
    public String getDesc() {

        return apiAdData.getDesc();
    }

    @Override
    public List<String> getImageList() {

        return apiAdData.getImageList();
    }

    /**
     * Returns the first image, or an empty string when the list is null or empty. getAdExtras
     * treats that empty string as having no material.
     */
    @Override
    public String getImageUrl() {

        List<String> list = apiAdData.getImageList();
        if (list != null && list.size() > 0) {

            return list.get(0);
        } else {

            return "";
        }
    }

    @Override
    public String getIconUrl() {

        return apiAdData.getIconUrl();
    }

    /**
     * The data source comes from the tracker's ad type, not from the API record.
     */
    @Override
    public int getDataSource() {

        return adLoadState.getAdType();
    }


    @Override
    public void attach(Activity host) {

        activity = host;
    }

    @Override
    public boolean isAppAd() {

        return apiAdData.isAppAd();
    }

    /**
     * Does not load and never calls the listener. Instances are built by GdtNativeAdLoader from
     * records that have already been delivered.
     */
    @Override
    public boolean load(AdLoadListener listener) {

        return false;
    }

    @Override
    public boolean isLoaded() {

        return false;
    }

    @Override
    public void resume() {

    }

    /**
     * Adapts the generic bind call. bindNativeAdView unpacks the parameters and forwards exposure,
     * click and error callbacks to the AdDataListener.
     */
    @Override
    public Object bindAdData(BindParameters parameters, AdDataListener listener) {

        return bindNativeAdView(parameters, listener);
    }

    /**
     * Unpacks BindParameters, including the close view, into the six-argument bindView, and
     * bridges its NativeAdListener callbacks one to one onto the given AdDataListener.
     */
    public View bindNativeAdView(BindParameters advisory, AdDataListener listener) {

        return bindView(advisory.getView(), advisory.getAdViewLayoutParams(), advisory.getAdlogoLayoutParams(), advisory.getClickableViews(), advisory.getCloseView(),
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
                });
    }

    @Override
    public View bindView(View view2Bind, ViewGroup.LayoutParams adLayoutParams, FrameLayout.LayoutParams adLogoLayoutParams, List<View> clickableViews, NativeAdListener listener) {

        // Binds without a close view, so every strategy built afterwards gets a null close view.
        return bindView(view2Bind, adLayoutParams, adLogoLayoutParams, clickableViews, null, listener);
    }

    /**
     * Returns the view the client should use. That is the bound view itself when its parent was
     * already an AdViewLayout, and otherwise the AdViewLayout that wraps it. It returns null when
     * ApiAdData.bind returns null.
     */
    @Override
    public View bindView(View view2Bind, ViewGroup.LayoutParams adLayoutParams, FrameLayout.LayoutParams adLogoLayoutParams, List<View> clickableViews, View closeView, NativeAdListener listener) {

        View contentView = view2Bind;
        this.closeView = closeView;
        // The client view's parent. The wrapper is attached here at the end, or to the grandparent
        // when the view sits in an ApiViewStatusLayout.
        ViewGroup target = (ViewGroup) view2Bind.getParent();
        ViewGroup srcParent = null;
        boolean pIsAdLayoutView = false;

        // First case: the client passed an AdViewLayout. Its first child is taken out and bound,
        // and the layout itself is reused as the wrapper.
        if (view2Bind instanceof AdViewLayout) {

            Logger.d("JHApiNativeAdData", "api bindview view is adViewLayoutView");
            adViewLayout = (AdViewLayout) view2Bind;

            contentView = ((ViewGroup) view2Bind).getChildAt(0);
            adViewLayout.removeView(contentView);
        } else {

            // Second case: the client view is detached from its parent so it can be placed inside
            // the wrapper.
            if (target != null) {

                pIsAdLayoutView = target instanceof AdViewLayout;
            }

            if (target != null) {

                Logger.d("JHApiNativeAdData", "api bindview view has parent");
                //检查下target类型，如果是apiViewStatus布局，需要虽粗去
                if (!pIsAdLayoutView && target instanceof ApiViewStatusLayout) {

                    // With an ApiViewStatusLayout parent, the status layout itself is lifted out
                    // of the grandparent, which becomes the target. The client view is left inside
                    // the status layout.
                    Logger.d("JHApiNativeAdData", "api bindview parent is ApiViewStatusLayout");
                    srcParent = target;
                    target = (ViewGroup) target.getParent();

                    // If the status layout has no parent, target stays null and the wrapper is not
                    // attached anywhere, so the caller has to add the returned view itself.
                    if (target != null) {

                        target.removeView(srcParent);
                        pIsAdLayoutView = target instanceof AdViewLayout;
                    }
                } else {

                    // Any other parent, including an AdViewLayout, simply loses the client view.
                    srcParent = target;
                    srcParent.removeView(view2Bind);
                }
            }

            // An AdViewLayout parent is reused as the wrapper; otherwise a new one is made with
            // the view's context.
            if (pIsAdLayoutView) {

                Logger.d("JHApiNativeAdData", "api bindview view parent is AdViewLayout");
                adViewLayout = ((AdViewLayout)target);
            } else {

                Logger.d("JHApiNativeAdData", "api bindview view parent is not AdViewLayout");
                adViewLayout = new AdViewLayout(view2Bind.getContext());
            }
        }

        Logger.d("JHApiNativeAdData", "bindView enter, view instanceof NativeAdContainer" + view2Bind.toString());
        adViewLayout.setCanClick(false);
        // contentView is bound rather than view2Bind, so in the first case the API record sees the
        // inner child and not the client's AdViewLayout.
        View view = bindApiView(contentView, adLogoLayoutParams, clickableViews, listener, adViewLayout);
        if (view != null) {

            // The wrapper receives the ad context and the bound view. applyStrategy then runs with
            // isRender true to build the first strategy.
            adViewLayout.setAdResponse(adContext);
            adViewLayout.addView(view);

            applyStrategy(view, true);

            Logger.d("JHApiNativeAdData", "bindView parent = " + target + ",parentIsAdViewLayout = " + pIsAdLayoutView);
            if (target != null) {

                // When the original parent was already an AdViewLayout, that layout is still in
                // the hierarchy, so the bound view itself is returned.
                if (pIsAdLayoutView) {

                    return view;
                }

                // A wrapper that already has a parent, such as the client's own AdViewLayout, is
                // not added again, because ViewGroup.addView throws for a child that has a parent.
                if (adViewLayout.getParent() == null) {

                    target.addView(adViewLayout);
                }
            }

            return adViewLayout;
        } else {

            Logger.d("JHApiNativeAdData", "bindView bindApiView 返回null");
            return null;
        }
    }

    /**
     * Binds the content view and clickable views through ApiAdData.bind and returns whatever view
     * bind gives back. The callbacks route exposure, click and error events through the tracker
     * before the client hears of them.
     */
    private View bindApiView(View view2Bind, FrameLayout.LayoutParams param, List<View> clickableViews, NativeAdListener listener, AdViewLayout adViewLayout) {

        Logger.d("JHApiNativeAdData", "bindApiView nativeAdContainer = " + view2Bind);

        View nativeAdContainer = view2Bind;
        return apiAdData.bind(nativeAdContainer, clickableViews, new ApiAdEventListener() {
            @Override
            public void onExposed() {

                Logger.d("JHApiNativeAdData", "onADExposed enter");

                // Every callback follows the same pattern: ask the tracker for a result, stop if
                // it is empty, report its data, and call the client only when success is set. The
                // tracker therefore decides which events reach the client.
                AdEventTracker.TrackResult result = adLoadState.trackExposure();
                if (result.isEmpty()) {

                    Logger.d("JHApiNativeAdData", "adResponse is null");
                    return;
                }

                ((ErrorReporter) result.data).report();
                if (result.success) {

                    listener.onADExposed();
                }

                // After exposure the strategy is rebuilt with isRender false, using the content
                // view given to bind rather than the wrapper. This replaces the strategy made at
                // bind time, and the tracker is released afterwards.
                applyStrategy(nativeAdContainer, false);

                adLoadState.onRelease();
            }

            @Override
            public void onClicked() {

                Logger.d("JHApiNativeAdData", "onADClicked enter");
                // Click tracking uses the current strategy, which is null if no applyStrategy call
                // has succeeded. AdClickHandler.handle runs before the report and before the
                // client callback.
                AdEventTracker.TrackResult result = adLoadState.trackClick(strategy);
                if (result.isEmpty()) {

                    Logger.d("JHApiNativeAdData", "adResponse is null");
                    return;
                }
                AdClickHandler.handle(strategy);

                ((ErrorReporter) result.data).report();
                if (result.success) {

                    listener.onADClicked();
                }

                // onReport receives the same strategy after the client has been told of the click.
                adLoadState.onReport(strategy);
            }

            @Override
            public void onError(ApiError apiError) {

                Logger.d("JHApiNativeAdData", "onAdError enter");
                // The API error's code and message are copied into one AdError. That same object
                // goes to the tracker and, on success, to the client.
                AdError adError = new AdError(apiError.getCode(), apiError.getMessage());

                AdEventTracker.TrackResult result = adLoadState.trackError(adError);
                if (result.isEmpty()) {

                    Logger.d("JHApiNativeAdData", "onADError enter, adResponse is null , adError = " + adError);
                    return;
                }

                ((ErrorReporter) result.data).report();
                if (result.success) {

                    listener.onAdError(adError);
                }
            }
        });
    }

    /**
     * Builds a new JuHeNativeAdView around the given view and lets the tracker's AdStrategy2 apply
     * it. isRender is true at bind time and false after exposure. The method stops early and keeps
     * the previous strategy when this data is recycled or no activity is found.
     */
    private void applyStrategy(View nativeAdContainer, boolean isRender) {

        Logger.d("JHApiNativeAdData", "apply, isRender  " + isRender + " view " + nativeAdContainer);
        if (isRecycled()) {

            Logger.d("JHApiNativeAdData", "apply abort, reason recycled");
            return;
        }

        Activity actInClient = AdClientContext.getActivity(adContext.getRequest(), activity);
        if (actInClient == null) {

            Logger.d("JHApiNativeAdData", "apply abort, reason activity not found");
            return;
        }


        AdStrategy2 viewStrategy = adLoadState.prepareStrategy(actInClient, nativeAdContainer, isRender);
        // The strategy view is given the tracker's activity, not actInClient, together with the
        // close view from the last bindView call.
        strategy = new JuHeNativeAdView(nativeAdContainer, this, viewStrategy, closeView, adLoadState.getActivity());
        strategy.setLayout(adViewLayout);
        viewStrategy.apply(strategy, isRender);
    }

    /**
     * Read by JuHeNativeAdView.getAdContext; it returns null after recycle.
     */
    public  AdComponent getAdContext() {

        return adContext;
    }

    /**
     * The tracker's expose id, which JuHeNativeAdView uses as its ad key.
     */
    public String getStrategyInfo() {

        return adLoadState.getExposeId();
    }

    /**
     * Releases the API record and the current strategy, and drops the context and close view.
     * Errors are printed rather than thrown, and the result is always false.
     */
    @Override
    public boolean recycle() {

        Logger.d("Recycler", "ESPGDTNativeAdData recycle");
        super.recycle();

        try {
            if ( apiAdData != null) {

                apiAdData.recycle();
            }

            if (strategy != null) {

                strategy.recycle();
                strategy = null;
            }

            if (adContext != null) {

                adContext = null;
            }

            if (closeView != null) {

                closeView = null;
            }
        } catch (Throwable th) {

            th.printStackTrace();
        }
        return false;
    }

    @Override
    public int getMediaHeight() {

        return mediaHeight;
    }

    @Override
    public int getMediaWidth() {

        return mediaWidth;
    }

    /**
     * When there is a first image URL, its download cache path becomes the material id. Otherwise
     * the extras are built without a material id.
     */
    @Override
    public AdExtras getAdExtras() {

        String url = getImageUrl();
        if (!TextUtils.isEmpty(url)) {

            String path = DownloadUtils.getCachePath(url);

            return ExtrasBuilder.forRequest(adContext).self().setMaterialId(path);
        }

        return ExtrasBuilder.forRequest(adContext).self();
    }

    @Override
    public int getAdPatternType() {

        return 4;
    }
}
