/*
 * Serves as the base for DSP native ads, carrying the API ad and its AdComponent and answering the
 * media half of NativeMediaAdData. Each ad is reported as non-video: duration, position and app
 * status are 0, width and height are -1, and the playback controls do nothing. Binding a media
 * view marks it as bound, builds a video option from either the given or the request's video
 * settings, and makes sure the media view layout is present inside the MediaAdView.
 */
package com.nortavan.s.sdk.view.dispatch.dsp.nativead;

import android.view.LayoutInflater;
import android.view.View;

import com.analytics.R;
import com.nortavan.s.api.nativead.ApiNativeAd;
import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.client.NativeMediaAdData;
import com.nortavan.s.sdk.client.VideoSettings;
import com.nortavan.s.sdk.client.media.MediaAdView;
import com.nortavan.s.sdk.client.media.NativeAdMediaListener;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.recycle.RecyclableAdData;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;

public class DspNativeMediaAdData extends RecyclableAdData implements NativeMediaAdData {

    private AdComponent adInfo;
    /**
     * Set by onVideoAdExposured and only read back; nothing in this class resets it.
     */
    private boolean videoExposured = false;
    /**
     * Set to true on the first bind and not reset by anything in this class.
     */
    private boolean mediaBound = false;
    private ApiNativeAd apiAd;

    public DspNativeMediaAdData(ApiNativeAd apiAd, AdComponent adInfo) {

        this.apiAd = apiAd;
        this.adInfo = adInfo;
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
    public void onVideoAdExposured(View view) {
        videoExposured = true;
    }

    @Override
    public boolean isVideoAdExposured() {
        return videoExposured;
    }

    @Override
    public int getVideoCurrentPosition() {
        return 0;
    }

    @Override
    public int getAppStatus() {
        return 0;
    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void setVideoMute(boolean mute) {
    }

    @Override
    public boolean isBindedMediaView() {
        return this.mediaBound;
    }

    @Override
    public void bindMediaView(MediaAdView mediaAdView, VideoSettings videoSettings, NativeAdMediaListener listener) {
      bindMediaViewInternal(mediaAdView, listener,videoSettings);
    }

    /**
     * This overload takes its video settings from adInfo's ad request. Either way the settings
     * must be non-null, because every option below reads from them.
     */
    @Override
    public void bindMediaView(MediaAdView mediaAdView, NativeAdMediaListener listener) {
        bindMediaViewInternal(mediaAdView, listener,adInfo.getAdRequest().getVideoSettings());

    }

    private void bindMediaViewInternal(MediaAdView mediaAdView, NativeAdMediaListener listener, VideoSettings videoSettings) {
        // The view is marked as bound before any option is built, so isBindedMediaView reports
        // true even if a later step throws.
        this.mediaBound = true;
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayMuted(videoSettings.isAutoPlayMuted());
        builder.setAutoPlayPolicy(videoSettings.getAutoPlayPolicy());

        try {
            // An action of 1 always enables the detail page, and any other value takes the setting
            // from videoSettings. If reading the config throws AdSdkException, the detail-page
            // option stays unset and binding continues.
            int action = adInfo.getAdConfig().getActionConfig().getAction();
            Logger.d("DspNativeMediaAdDataAdapter", "action = " + action);
            if(action == 1){
                builder.setEnableDetailPage(true);
            }else {
                builder.setEnableDetailPage(videoSettings.isEnableDetailPage());
            }
         } catch (AdSdkException e) {
            e.printStackTrace();
        }

        // User control is always off, while the cover image and progress bar follow the settings.
        builder.setEnableUserControl(false);
        builder.setNeedCoverImage(videoSettings.isNeedCoverImage());
        builder.setNeedProgressBar(videoSettings.isNeedProgressBar());
        builder.build();

        // 尚无媒体视图时，加载媒体视图布局
        if (null != mediaAdView) {
            // A null mediaAdView skips this step. Otherwise the layout is inflated into
            // mediaAdView only when no view with this id exists, so repeated binds reuse the
            // existing view.
            MediaView mediaView = (MediaView) mediaAdView.findViewById(R.id.jhsdk_feedlist_gdt_media_view);
            if (null == mediaView) {
                LayoutInflater inflater = AdClientContext.getLayoutInflater(mediaAdView.getContext());
                View view = inflater.inflate(R.layout.jhsdk_feedlist_gdt_native20_mediaview, mediaAdView);
                mediaView = (MediaView) view.findViewById(R.id.jhsdk_feedlist_gdt_media_view);
            }
        }
    }

    @Override
    public int getMediaWidth() {
        return -1;
    }

    @Override
    public int getMediaHeight() {
        return -1;
    }
}
