/*
 * A NativeAdData that holds no ad. Its getters return null, -1, 0, false or AdExtras.EMPTY, and
 * its video, attach and media-binding calls do nothing. Code that expects ad data can take this
 * object without null checks, though the strings, lists and views it returns are null. It counts
 * as loaded, never as recycled, and load completes at once, so a caller's load flow finishes
 * straight away.
 */
package com.nortavan.s.sdk.view.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortavan.s.sdk.client.AdExtras;
import com.nortavan.s.sdk.client.AdLoadListener;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.NativeAdListener;
import com.nortavan.s.sdk.client.VideoSettings;
import com.nortavan.s.sdk.client.data.AdDataListener;
import com.nortavan.s.sdk.client.data.BindParameters;
import com.nortavan.s.sdk.client.media.MediaAdView;
import com.nortavan.s.sdk.client.media.NativeAdMediaListener;

import java.util.List;

public class EmptyNativeAdData implements NativeAdData {
	@Override
	public void stopVideo() {

	}

	@Override
	public void startVideo() {

	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getDesc() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public List<String> getImageList() {
		return null;
	}

	@Override
	public String getIconUrl() {
		return null;
	}

	@Override
	public int getMediaWidth() {
		// -1 stands for a size that is not known, and video position and duration return the same
		// value.
		return -1;
	}

	@Override
	public int getMediaHeight() {
		return -1;
	}

	@Override
	public int getVideoCurrentPosition() {
		return -1;
	}

	@Override
	public int getVideoDuration() {
		return -1;
	}

	@Override
	public void setVideoMute(boolean b) {

	}

	@Override
	public boolean isVideoAd() {
		return false;
	}

	@Override
	public boolean isVideoAdExposured() {
		return false;
	}

	@Override
	public void onVideoAdExposured(View view) {

	}

	@Override
	public int getAdPatternType() {
		return 0;
	}

	@Override
	public int getAppStatus() {
		return 0;
	}

	@Override
	public boolean isAppAd() {
		return false;
	}

	@Override
	public int getDataSource() {
		return 0;
	}

	@Override
	public boolean load(AdLoadListener listener) {

		// The listener is told of completion at once and the method returns true, so a caller
		// waiting on load goes on immediately. The listener must not be null.
		listener.onLoadCompleted();
		return true;
	}

	@Override
	public void attach(Activity activity) {

	}

	@Override
	public View bindView(View container, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams adDefaultParams,
			List<View> clickableViews, View adContainer, NativeAdListener listener) {
		// Both bindView overloads return null, so callers get no ad view to add to their layout.
		return null;
	}

	@Override
	public View bindView(View container, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams adDefaultParams,
			List<View> clickableViews, NativeAdListener listener) {
		return null;
	}

	@Override
	public void bindMediaView(MediaAdView mediaAdView, NativeAdMediaListener listener) {

	}

	@Override
	public void bindMediaView(MediaAdView mediaAdView, VideoSettings videoSettings, NativeAdMediaListener listener) {

	}

	@Override
	public boolean isBindedMediaView() {
		return false;
	}

	@Override
	public View bindAdData(BindParameters bindParameters, AdDataListener listener) {
		return null;
	}

	@Override
	public boolean isLoaded() {
		// It reports loaded while isRecycled stays false, so checks that skip recycled or unloaded
		// data let this object through.
		return true;
	}

	@Override
	public boolean isRecycled() {
		return false;
	}

	@Override
	public boolean recycle() {
		// Returns false because there is nothing to release, and the object's state never changes.
		return false;
	}

	@Override
	public void pauseVideo() {

	}

	@Override
	public void resumeVideo() {

	}

	@Override
	public void resume() {

	}

	@Override
	public AdExtras getAdExtras() {
		return AdExtras.EMPTY;
	}
}
