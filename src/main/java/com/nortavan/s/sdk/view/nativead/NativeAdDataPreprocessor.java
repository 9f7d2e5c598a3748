/*
 * Wraps a NativeAdData and, before handing binding to the wrapped ad, makes sure the container
 * itself is among the clickable views. The overload without an adContainer forwards with null, so
 * both overloads go through the same checks.
 */
package com.nortavan.s.sdk.view.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.NativeAdListener;
import com.nortavan.s.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class NativeAdDataPreprocessor extends NativeAdDataWrapper {
	private AdComponent adResponse;

	public NativeAdDataPreprocessor(AdComponent adResponse, NativeAdData adData) {
		super(adData);
		this.adResponse = adResponse;
	}

	@Override
	public View bindView(View container, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams adDefaultParams, List<View> clickableViews, NativeAdListener listener) {
		return bindView(container, layoutParams, adDefaultParams, clickableViews, null, listener);
	}

	@Override
	public View bindView(View container, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams adDefaultParams, List<View> clickableViews, View adContainer, NativeAdListener listener) {
		Logger.d("NativeAdDataPreprocessor", "bindView#2 enter");
		// A null container or recycled data returns null without reaching the wrapped ad.
		if (container == null) {
			return null;
		}
		if (isRecycled()) {
			Logger.d("NativeAdDataPreprocessor", "bindView enter, adResponse is null");
			return null;
		}
		ArrayList<View> clickableList = new ArrayList<>();
		// The container goes first, then every given view: [a, b] becomes [container, a, b]. If
		// the container is already listed, the order stays as given, so [a, container] is kept. A
		// null list passes an empty list, without the container.
		if (clickableViews != null) {
			if (clickableViews.indexOf(container) == -1) {
				Logger.d("NativeAdDataPreprocessor", "bindView enter, add clickable view");
				clickableList.add(container);
			}
			Logger.d("NativeAdDataPreprocessor", "bindView enter, view = " + container + " , clickableViews size = " + clickableViews.size());
			clickableList.addAll(clickableViews);
		}
		return super.bindView(container, layoutParams, adDefaultParams, clickableList, adContainer, listener);
	}
}
