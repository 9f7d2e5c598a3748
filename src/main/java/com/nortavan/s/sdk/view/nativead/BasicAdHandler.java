/*
 * Base for native ad handlers. It keeps the loaded NativeAdData list, resolves the native runtime
 * handle from the SDK configs, and on recycle releases that list after the parent recycle has run.
 */
package com.nortavan.s.sdk.view.nativead;

import com.nortavan.s.sdk.core.AdSdkConfigs;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.runtime.handle.RuntimeHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有原生广告的基类
 */

public abstract class BasicAdHandler extends BaseAdHandler {
	protected List<NativeAdData> nativeAds = new ArrayList<>();

	@Override
	protected RuntimeHandle getRuntimeHandle() {
		return AdSdkConfigs.runtime.getHandleRegistry().getHandle(AdSdkConfigs.nativeHandleKey);
	}

	@Override
	public boolean recycle() {
		Logger.d("Recycler", getClass().getSimpleName() + " recycle");
		super.recycle();
		// bit 2048 of "com.sdk.key.ESP" marks the data as recycled automatically
		boolean autoRecycle = adRequest != null && adRequest.hasParameterBitValue("com.sdk.key.ESP", 2048);
		Logger.i("BasicAdHandler", getClass().getSimpleName() + " recycle, autoRecycle = " + autoRecycle);
		// When the 2048 bit is not set, each item is recycled before the list is cleared. When it
		// is set, the list is only cleared and recycle is not called on the items. Either way the
		// result is true.
		if (!autoRecycle) {
			if (nativeAds != null && nativeAds.size() > 0) {
				for (int i = 0; i < nativeAds.size(); i++) {
					nativeAds.get(i).recycle();
				}
				nativeAds.clear();
			}
		} else {
			if (nativeAds != null && nativeAds.size() > 0) {
				nativeAds.clear();
			}
		}
		return true;
	}
}
