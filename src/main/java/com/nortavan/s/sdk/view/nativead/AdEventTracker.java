/*
 * Builds the report events for one native ad's exposure, click and error, and picks the display
 * strategy used when the ad is clicked. Each tracker makes an expose id at construction, and its
 * exposure, click and error reports all carry that id. trackExposure records a start time, which
 * trackClick later uses to measure the time to click. Each track method returns a TrackResult
 * holding an ErrorReporter with the event fields, and the shared EMPTY result stands for a
 * recycled ad. prepareStrategy stores the activity it resolves, and getActivity returns it.
 */
package com.nortavan.s.sdk.view.nativead;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.nortavan.s.sdk.core.ServiceLocator;
import com.nortavan.s.sdk.core.service.AdExposureService;
import com.nortavan.s.sdk.core.service.AdUtils;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.report.event.ErrorReporter;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.util.WindowFinder;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.activity.MockActivity;
import com.nortavan.s.sdk.view.adloader.AdCacheHelper;
import com.nortavan.s.sdk.view.strategy.AdStrategy;
import com.nortavan.s.sdk.view.strategy.AdStrategy2;
import com.nortavan.s.sdk.view.strategy.StrategyManager;
import com.nortavan.sdk.config.SdkSettings;
import com.nortavan.sdk.debug.DebugUtil;

import java.util.UUID;

/**
 * 广告事件跟踪类
 *
 * 用于完成对点击和曝光事件的跟踪
 */

public class AdEventTracker {
	private NativeAdData adData;
	private AdComponent requestContext;
	private int adType;
	/**
	 * -1 means no exposure has been tracked yet, and trackClick then reports a click time of 0.
	 */
	private long startTime = -1;
	/**
	 * The code id joined to a random UUID, for example "123_<uuid>", so each tracker has its own
	 * id and all of its reports share it.
	 */
	private String exposeId = "";
	private Activity activity;

	public AdEventTracker(
			AdComponent requestContext,
			NativeAdData adData,
			int adType) {
		this.requestContext = requestContext;
		this.adData = adData;
		this.adType = adType;
		this.exposeId = requestContext.getAdRequest().getCodeId() + "_" + UUID.randomUUID().toString();
	}

	/**
	 * 跟踪广告曝光事件
	 */
	public TrackResult trackExposure() {

		if (this.requestContext != null) {
			ServiceLocator.getService(AdExposureService.class).markExposed(this.requestContext);
		}

		// A recycled ad gets EMPTY without setting startTime or building a report, even though the
		// exposure was already marked above.
		if (adData.isRecycled()) {
			return TrackResult.EMPTY;
		}
		startTime = System.currentTimeMillis();
		int cached = AdCacheHelper.getCacheState(requestContext.getAdRequest());
		ErrorReporter report = ErrorReporter.create("exposure", this.requestContext)
				.putString("expose_id", this.getExposeId())
				.putString("adTitle", adData.getTitle())
				.putInt("cached", cached);
		return new TrackResult(report, true);
	}

	/**
	 * 跟踪广告点击事件
	 */
	public TrackResult trackClick(AdStrategy strategy) {
		if (adData.isRecycled()) {
			return TrackResult.EMPTY;
		}
		int clickTime = 0;
		if (startTime != -1) {
			// Milliseconds since trackExposure: an exposure at 1000 and a click at 3500 give 2500.
			// The int cast holds up to about 24 days.
			clickTime = (int) (System.currentTimeMillis() - startTime);
		}
		String clickState = AdUtils.getClickState(strategy);
		// 1: app ad, 2: other ad
		int clickAdType = adData.isAppAd()
				? 1
				: 2;
		boolean isCallback2Client = AdUtils.isCallbackToClient(strategy);
		Logger.d("NIVEDAHELPER", "isCallback2Client = " + isCallback2Client);
		ErrorReporter report = ErrorReporter.create("click", this.requestContext)
				.putString("clk_ste", clickState)
				.putInt("csr", isCallback2Client ? 1 : 0)
				.putInt("clk_tm", clickTime)
				.putInt("clk_ad_type", clickAdType)
				.putString("expose_id", this.getExposeId());

		// success carries whether the strategy calls back to the client, unlike the exposure and
		// error results, which are true.
		return new TrackResult(report, isCallback2Client);
	}

	public TrackResult trackError(AdError error) {
		ErrorReporter report = ErrorReporter.createError(error, "error", this.requestContext)
				.putString("expose_id", this.getExposeId());
		return new TrackResult(report, true);
	}

	public long getStartTime() {
		return startTime;
	}

	public String getExposeId() {
		return this.exposeId;
	}

	public int getAdType() {
		return adType;
	}

	public Activity getActivity() {
		return activity;
	}

	public AdStrategy2 prepareStrategy(Activity activity, View adContainer, boolean hasAdContentView) {
		if (activity == null && SdkSettings.getInstance().isDebugEnabled()) {
			DebugUtil.showToast("activity context not found!!!");
		}
		// Without an ad content view, the container's window, if one is found, is wrapped with the
		// given activity in a MockActivity. A lookup failure is printed and the original activity
		// is kept.
		if (!hasAdContentView) {
			Window window = null;
			try {
				window = WindowFinder.findWindow(adContainer);
				if (window != null) {
					activity = new MockActivity(activity, window);
				}
			} catch (AdSdkException e) {
				e.printStackTrace();
			}
		}
		AdStrategy2 adStrategy = StrategyManager.getInstance().createStrategy(this.requestContext, activity);
		// Stored after any wrapping, so getActivity returns the MockActivity when one was made.
		this.activity = activity;
		return adStrategy;
	}

	public void onReport(AdStrategy strategy) {}

	public void onRelease() {}

	public static class TrackResult<F> {
		public static final TrackResult EMPTY = new TrackResult<>(null, true);
		public boolean success;
		public F data;

		public TrackResult(F data, boolean success) {
			this.data = data;
			this.success = success;
		}

		public boolean isEmpty() {
			// The check compares identity with EMPTY, so a new TrackResult with null data is not
			// empty.
			return this == EMPTY;
		}
	}
}
