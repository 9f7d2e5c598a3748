/*
 * One loaded native ad, combining the media side, the AdData binding and Recyclable release. Text
 * and image getters give the content, load and isLoaded track its loading, and bindView ties it to
 * the client's views with a NativeAdListener.
 */
package com.nortavan.s.sdk.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortavan.s.sdk.client.data.AdData;
import com.nortavan.s.sdk.common.recycle.Recyclable;

import java.util.List;

/**
 * One loaded native ad: its content, and binding to the client's views.
 */
public interface NativeAdData extends NativeMediaAdData, AdData, Recyclable {

    String getTitle();

    String getDesc();

    String getImageUrl();

    List<String> getImageList();

    String getIconUrl();

    int getAdPatternType();

    int getDataSource();

    boolean isAppAd();

    boolean load(AdLoadListener listener);

    boolean isLoaded();

    void attach(Activity activity);

    View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adLogoLayoutParams,
                  List<View> clickableViews, NativeAdListener listener);

    /**
     * Like the bindView above, with a close view as well. These arguments match the fields of
     * BindParameters.
     */
    View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adLogoLayoutParams,
                  List<View> clickableViews, View closeView, NativeAdListener listener);

    AdExtras getAdExtras();
}
