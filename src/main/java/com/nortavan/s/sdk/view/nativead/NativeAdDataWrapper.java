/*
 * Decorates a NativeAdData by forwarding each interface method, with the same arguments, to the
 * wrapped instance and returning its result, so a bare wrapper behaves like the ad it holds. A
 * subclass overrides only the calls it wants to change or observe. Anything it leaves alone still
 * reaches the wrapped ad, including loading, binding, video control and recycling.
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

/**
 * A NativeAdData that hands every call to the one it wraps; subclasses change some of them.
 */
public class NativeAdDataWrapper implements NativeAdData {

    /**
     * Set once in the constructor and never replaced or checked for null. Every method
     * dereferences it, so a null ad fails on the first call.
     */
    private final NativeAdData adData;

    public NativeAdDataWrapper(NativeAdData adData) {
        this.adData = adData;
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public String getDesc() {
        return adData.getDesc();
    }

    @Override
    public String getImageUrl() {
        return adData.getImageUrl();
    }

    @Override
    public List<String> getImageList() {
        return adData.getImageList();
    }

    @Override
    public String getIconUrl() {
        return adData.getIconUrl();
    }

    @Override
    public int getAdPatternType() {
        return adData.getAdPatternType();
    }

    @Override
    public int getDataSource() {
        return adData.getDataSource();
    }

    @Override
    public boolean isAppAd() {
        return adData.isAppAd();
    }

    @Override
    public boolean load(AdLoadListener listener) {
        // The listener is handed on unchanged; the wrapper adds nothing between the wrapped ad and
        // its load result.
        return adData.load(listener);
    }

    @Override
    public boolean isLoaded() {
        return adData.isLoaded();
    }

    @Override
    public void attach(Activity activity) {
        adData.attach(activity);
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adLogoLayoutParams,
                         List<View> clickableViews, NativeAdListener listener) {
        // Returns the view the wrapped ad builds from the given view. SplashAdHandler adds such a
        // returned view to its container, not the one it passed in.
        return adData.bindView(view, adViewLayoutParams, adLogoLayoutParams, clickableViews, listener);
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adLogoLayoutParams,
                         List<View> clickableViews, View closeView, NativeAdListener listener) {
        // Same as the overload above, with closeView also handed on, as SplashAdHandler does with
        // its skip view.
        return adData.bindView(view, adViewLayoutParams, adLogoLayoutParams, clickableViews, closeView, listener);
    }

    @Override
    public AdExtras getAdExtras() {
        return adData.getAdExtras();
    }

    @Override
    public Object bindAdData(BindParameters parameters, AdDataListener listener) {
        // The result is typed Object and passed through without a cast.
        return adData.bindAdData(parameters, listener);
    }

    @Override
    public void resume() {
        adData.resume();
    }

    @Override
    public boolean isRecycled() {
        // The wrapper keeps no recycled state of its own. Both calls go to the wrapped ad, so
        // recycling a wrapper recycles the ad under it, and isRecycled reports that ad.
        return adData.isRecycled();
    }

    @Override
    public boolean recycle() {
        return adData.recycle();
    }

    @Override
    public boolean isVideoAd() {
        return adData.isVideoAd();
    }

    @Override
    public int getVideoDuration() {
        return adData.getVideoDuration();
    }

    @Override
    public int getVideoCurrentPosition() {
        return adData.getVideoCurrentPosition();
    }

    @Override
    public int getAppStatus() {
        return adData.getAppStatus();
    }

    @Override
    public int getMediaWidth() {
        return adData.getMediaWidth();
    }

    @Override
    public int getMediaHeight() {
        return adData.getMediaHeight();
    }

    @Override
    public void onVideoAdExposured(View view) {
        adData.onVideoAdExposured(view);
    }

    @Override
    public boolean isVideoAdExposured() {
        return adData.isVideoAdExposured();
    }

    @Override
    public void startVideo() {
        // Like the other video calls, this acts only on the wrapped ad; the wrapper keeps no
        // playback state.
        adData.startVideo();
    }

    @Override
    public void stopVideo() {
        adData.stopVideo();
    }

    @Override
    public void pauseVideo() {
        adData.pauseVideo();
    }

    @Override
    public void resumeVideo() {
        adData.resumeVideo();
    }

    @Override
    public void setVideoMute(boolean mute) {
        adData.setVideoMute(mute);
    }

    @Override
    public boolean isBindedMediaView() {
        return adData.isBindedMediaView();
    }

    @Override
    public void bindMediaView(MediaAdView mediaAdView, NativeAdMediaListener listener) {
        // Both media-view overloads forward as they are. The one without VideoSettings adds no
        // defaults here and leaves that to the wrapped ad.
        adData.bindMediaView(mediaAdView, listener);
    }

    @Override
    public void bindMediaView(MediaAdView mediaAdView, VideoSettings videoSettings, NativeAdMediaListener listener) {
        adData.bindMediaView(mediaAdView, videoSettings, listener);
    }
}
