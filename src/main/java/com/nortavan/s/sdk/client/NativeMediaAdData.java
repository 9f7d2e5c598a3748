/*
 * Video side of a native ad: size, duration and position, playback control, mute, and binding into
 * a MediaAdView.
 */
package com.nortavan.s.sdk.client;

import android.view.View;

import com.nortavan.s.sdk.client.media.MediaAdView;
import com.nortavan.s.sdk.client.media.NativeAdMediaListener;

/**
 * The media (video) side of a native ad.
 */
public interface NativeMediaAdData {

    boolean isVideoAd();

    int getVideoDuration();

    int getVideoCurrentPosition();

    int getAppStatus();

    int getMediaWidth();

    int getMediaHeight();

    void onVideoAdExposured(View view);

    boolean isVideoAdExposured();

    void startVideo();

    void stopVideo();

    void pauseVideo();

    void resumeVideo();

    void setVideoMute(boolean mute);

    boolean isBindedMediaView();

    void bindMediaView(MediaAdView mediaAdView, NativeAdMediaListener listener);

    /**
     * Takes a VideoSettings of the kind AdRequest.getVideoSettings returns; the other overload
     * takes none.
     */
    void bindMediaView(MediaAdView mediaAdView, VideoSettings videoSettings, NativeAdMediaListener listener);
}
