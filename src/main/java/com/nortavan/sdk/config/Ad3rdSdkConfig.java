/*
 * Holds default splash-ad settings for third-party SDKs. The class has no setters, so through its
 * own members the values stay at their defaults: the support flag false, ad source 100 and every
 * string empty. toString prints a multi-line dump of some of these fields.
 */
package com.nortavan.sdk.config;

public class Ad3rdSdkConfig {

    private boolean support3rdSdkDefaultConfig = false;
    private String splashDefaultAppId = "";
    private String splashDefaultSloatId = "";
    /**
     * Defaults to 100; nothing in this class changes it.
     */
    private int splashDefaultAdSource = 100;
    private String splashDefaultSourceName = "";

    private String splashDefaultPlacementId = "";

    /**
     * No getters exist for the two activity names; they only appear in toString.
     */
    private String splashActivityName = "";
    private String mainActivityName = "";

    public boolean isSupport3rdSdkDefaultConfig() {
        return support3rdSdkDefaultConfig;
    }

    public String getSplashDefaultAppId() {
        return splashDefaultAppId;
    }

    public String getSplashDefaultSloatId() {
        return splashDefaultSloatId;
    }

    public String getSplashDefaultPlacementId() {
        return splashDefaultPlacementId;
    }

    public int getSplashDefaultAdSource() {
        return splashDefaultAdSource;
    }

    public String getSplashDefaultSourceName() {
        return splashDefaultSourceName;
    }

    @Override
    public String toString() {
        // The placement id and the source name are left out of this dump.
        return "Ad3rdSdkConfig{" + "\n" +
                "support3rdSdkDefaultConfig=" + support3rdSdkDefaultConfig + "\n" +
                ", splashDefualtAppId='" + splashDefaultAppId + '\'' + "\n" +
                ", splashDefaultSloatId='" + splashDefaultSloatId + '\'' + "\n" +
                ", splashDefaultAdSource=" + splashDefaultAdSource + "\n" +
                ", mainActivityName=" + mainActivityName + "\n" +
                ", splashActivityName=" + splashActivityName + "\n" +
                '}';
    }
}
