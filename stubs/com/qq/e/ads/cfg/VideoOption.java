/*
 * Stand-in for the GDT (Tencent ads) SDK's video options, which no registry serves: only what the
 * ad SDK calls; build keeps the options.
 */
package com.qq.e.ads.cfg;

public class VideoOption {

    /**
     * This stub gives the kept options no getters, so nothing reads them back, while GDT's
     * VideoOption exposes each option to its SDK.
     */
    private final boolean autoPlayMuted;
    private final int autoPlayPolicy;
    private final boolean enableDetailPage;
    private final boolean enableUserControl;
    private final boolean needCoverImage;
    private final boolean needProgressBar;

    private VideoOption(Builder builder) {
        autoPlayMuted = builder.autoPlayMuted;
        autoPlayPolicy = builder.autoPlayPolicy;
        enableDetailPage = builder.enableDetailPage;
        enableUserControl = builder.enableUserControl;
        needCoverImage = builder.needCoverImage;
        needProgressBar = builder.needProgressBar;
    }

    public static final class Builder {

        private boolean autoPlayMuted = true;
        private int autoPlayPolicy;
        private boolean enableDetailPage = true;
        private boolean enableUserControl;
        private boolean needCoverImage = true;
        private boolean needProgressBar = true;

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setEnableDetailPage(boolean enableDetailPage) {
            this.enableDetailPage = enableDetailPage;
            return this;
        }

        public Builder setEnableUserControl(boolean enableUserControl) {
            this.enableUserControl = enableUserControl;
            return this;
        }

        public Builder setNeedCoverImage(boolean needCoverImage) {
            this.needCoverImage = needCoverImage;
            return this;
        }

        public Builder setNeedProgressBar(boolean needProgressBar) {
            this.needProgressBar = needProgressBar;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
