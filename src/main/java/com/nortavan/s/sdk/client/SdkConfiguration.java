/*
 * Settings the host app passes to AdRequest.init, built once through the Builder; only the app
 * name is held.
 */
package com.nortavan.s.sdk.client;

/**
 * What the host app tells the SDK at init.
 */
public class SdkConfiguration {

    private final String appName;

    private SdkConfiguration(Builder builder) {
        this.appName = builder.appName;
    }

    public String getAppName() {
        return appName;
    }

    public static class Builder {

        /**
         * Stays null unless setAdName is called before build.
         */
        private String appName;

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
