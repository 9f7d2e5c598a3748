/*
 * Supplies the media side of a native ad for the API channel, which offers no video playback.
 * Video queries return false, 0 or -1, and the playback controls do nothing. It records whether a
 * video exposure was reported and whether a media view bind was attempted. bindMedia looks for the
 * GDT MediaView inside the client's MediaAdView and inflates the SDK's media layout into it when
 * none is found.
 */
package com.nortavan.s.sdk.view.juhe.gdt;

import android.view.LayoutInflater;
import android.view.View;

import com.analytics.R;
import com.nortavan.s.api.data.ApiAdData;
import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.client.NativeMediaAdData;
import com.nortavan.s.sdk.client.VideoSettings;
import com.nortavan.s.sdk.client.media.MediaAdView;
import com.nortavan.s.sdk.client.media.NativeAdMediaListener;
import com.nortavan.s.sdk.common.recycle.RecyclableAdData;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.qq.e.ads.nativ.MediaView;

public class GdtNativeMediaAdData extends RecyclableAdData implements NativeMediaAdData {

    private ApiAdData apiAd;
    private AdComponent adContext;
    /**
     * Set by onVideoAdExposured and never cleared.
     */
    private boolean videoExposured = false;
    /**
     * Set at the start of bindMedia, before the null check, so a bind with a null view still
     * counts as bound.
     */
    private boolean mediaBound = false;

    public GdtNativeMediaAdData(ApiAdData ad, AdComponent context){

        this.apiAd = ad;
        this.adContext = context;
    }

    @Override
    public void onVideoAdExposured(View view) {

        videoExposured = true;
    }

    @Override
    public boolean isVideoAdExposured() {

        return videoExposured;
    }

    @Override
    public boolean isBindedMediaView() {

        return mediaBound;
    }

    @Override
    public void bindMediaView(MediaAdView adView, VideoSettings videoSettings, NativeAdMediaListener listener) {

        bindMedia(adView, listener, videoSettings);
    }

    /**
     * Without explicit settings, the request's own video settings are used.
     */
    @Override
    public void bindMediaView(MediaAdView adView, NativeAdMediaListener listener) {

        bindMedia(adView, listener, adContext.getRequest().getVideoSettings());
    }

    @Override
    public boolean isVideoAd() {

        return false;
    }

    @Override
    public int getVideoDuration() {

        return 0;
    }

    @Override
    public int getVideoCurrentPosition() {

        return 0;
    }

    @Override
    public int getMediaWidth() {

        return -1;
    }

    @Override
    public int getMediaHeight() {

        return -1;
    }

    @Override
    public void setVideoMute(boolean mute) {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void startVideo() {

    }

    @Override
    public int getAppStatus() {

        return 0;
    }

    private void bindMedia(MediaAdView adView, NativeAdMediaListener listener, VideoSettings settings) {

        mediaBound = true;
        if (adView == null) {
            return;
        }
        MediaView mediaView = adView.findViewById(R.id.jhsdk_feedlist_gdt_media_view);
        if (mediaView == null) {

            // Inflate the media view container when the host layout has none
            LayoutInflater inflater = AdClientContext.getLayoutInflater(adView.getContext());
            // Inflating with adView as the root attaches the layout to adView and returns adView,
            // so the lookup below searches adView again.
            View view = inflater.inflate(R.layout.jhsdk_feedlist_gdt_native20_mediaview, adView);
            mediaView = view.findViewById(R.id.jhsdk_feedlist_gdt_media_view);
        }
    }
}
