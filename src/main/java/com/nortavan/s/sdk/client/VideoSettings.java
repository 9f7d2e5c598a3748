package com.nortavan.s.sdk.client;

/**
 * How a video ad plays when its media view is bound: muted autoplay, detail page and cover image
 * on, progress bar off.
 */
public class VideoSettings {

    private boolean autoPlayMuted = true;
    /**
     * No method of this class changes a field, so every instance keeps these defaults.
     */
    private int autoPlayPolicy = 0;
    private boolean enableDetailPage = true;
    private boolean needCoverImage = true;
    private boolean needProgressBar = false;

    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public boolean isEnableDetailPage() {
        return enableDetailPage;
    }

    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }
}
