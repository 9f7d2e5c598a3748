/*
 * Values a client hands to AdData.bindAdData, fixed once built. Each getter returns the object as
 * it was given.
 */
package com.nortavan.s.sdk.client.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * What a client hands to AdData.bindAdData: its view, layout params, clickable views and close
 * view.
 */
public class BindParameters {

    private final View view;
    private final ViewGroup.LayoutParams adViewLayoutParams;
    private final FrameLayout.LayoutParams adlogoLayoutParams;
    private final List<View> clickableViews;
    private final View closeView;

    /**
     * Nothing is copied: the clickable views list is kept by reference, so later changes to the
     * caller's list show through getClickableViews.
     */
    public BindParameters(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adlogoLayoutParams,
                          List<View> clickableViews, View closeView) {
        this.view = view;
        this.adViewLayoutParams = adViewLayoutParams;
        this.adlogoLayoutParams = adlogoLayoutParams;
        this.clickableViews = clickableViews;
        this.closeView = closeView;
    }

    public View getView() {
        return view;
    }

    public ViewGroup.LayoutParams getAdViewLayoutParams() {
        return adViewLayoutParams;
    }

    public FrameLayout.LayoutParams getAdlogoLayoutParams() {
        return adlogoLayoutParams;
    }

    public List<View> getClickableViews() {
        return clickableViews;
    }

    public View getCloseView() {
        return closeView;
    }
}
