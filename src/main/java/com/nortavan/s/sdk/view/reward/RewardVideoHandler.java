/*
 * Loads a reward video through the third-party RewardVideoAd class and turns its callbacks into
 * calls on the SDK listener and into reports. loadAd initializes the library with the configured
 * app id, creates the ad for the slot id and starts loading. The callbacks fire later and share
 * the adListener and rewardVideoAd fields.
 */
package com.nortavan.s.sdk.view.reward;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.nortavan.sdk.ads.AdSdkInitializer;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener2;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.runtime.handle.RuntimeHandle;
import com.nortavan.s.sdk.core.ServiceLocator;
import com.nortavan.s.sdk.core.service.AdExposureService;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.nativead.BaseAdHandler;

public class RewardVideoHandler extends BaseAdHandler {
	private RewardVideoAd rewardVideoAd;
	private RewardVideoAdListener adListener;

	@Override
	protected void loadAd(
			final AdComponent adComponent,
			AdListeneable listener, AdConfig config) throws AdSdkException {

		try {
			AdRequest adRequest = adComponent.getAdRequest();
			// The listener must be a RewardVideoAdListener. Any other type throws
			// ClassCastException, which the catch below turns into an AdSdkException.
			adListener = (RewardVideoAdListener) listener;
			AdSdkInitializer.initBaidu(adRequest.getContext(), config.getAppId());

			rewardVideoAd = new RewardVideoAd(adRequest.getContext(), config.getSlotId(), new RewardVideoAd.RewardVideoAdListener() {
				@Override
				public void onAdShow() {
					Logger.d("BDRWVIDEOHDLERIMPL", "onAdShow enter");
					// The exposure is reported first, then the client gets onAdShow and
					// onAdExposure, and the component is marked exposed.
					reportExposure();
					adListener.onAdShow();
					adListener.onAdExposure();
					ServiceLocator.getService(AdExposureService.class).markExposed(adComponent);
				}

				@Override
				public void onAdClick() {
					Logger.d("BDRWVIDEOHDLERIMPL", "onAdClick enter");
					reportClick();
					adListener.onAdClicked();
				}

				@Override
				public void onAdClose(float v) {
					Logger.d("BDRWVIDEOHDLERIMPL", "onAdClose enter");
					adListener.onAdDismissed();
				}

				@Override
				public void onAdFailed(String msg) {
					Logger.d("BDRWVIDEOHDLERIMPL", "onAdFailed enter");
					// Load failures map to error code 50000 with the library's message, and the
					// error is reported before the listener is told. The download failure below
					// also uses 50000 but is not reported.
					AdError error = new AdError(50000, msg);
					reportError(error);
					adListener.onAdError(error);
				}

				@Override
				public void onVideoDownloadSuccess() {
					Logger.d("BDRWVIDEOHDLERIMPL", "onVideoDownloadSuccess enter");
					// Only a RewardVideoAdListener2 receives onAdLoaded with this handler. The
					// video is shown right after, whatever type the listener is.
					if (adListener instanceof RewardVideoAdListener2) {
						((RewardVideoAdListener2) adListener).onAdLoaded(RewardVideoHandler.this);
					}
					rewardVideoAd.show();
				}

				@Override
				public void onVideoDownloadFailed() {
					Logger.d("BDRWVIDEOHDLERIMPL", "onVideoDownloadFailed enter");
					adListener.onAdError(new AdError(50000, "视频加载失败"));
				}

				@Override
				public void playCompletion() {
					adListener.onAdVideoCompleted();
				}
			});

			// The video is shown once onVideoDownloadSuccess says it is loaded.
			rewardVideoAd.load();
		} catch (Exception e) {
			// Any failure during setup, including library initialization, is rethrown as
			// AdSdkException with code 25.
			e.printStackTrace();
			throw new AdSdkException(25, e);
		}
	}

	@Override
	protected RuntimeHandle getRuntimeHandle() {
		return null;
	}

	@Override
	public boolean show() {
		return super.show();
	}

	@Override
	public boolean recycle() {
		super.recycle();
		return true;
	}
}
