/*
 * Holds one ad source's settings. The main constructor derives sourceId from the source type and
 * placementId from the slot id. The copy constructor copies every field, and later setters change
 * single fields without touching the values derived from them.
 */
package com.nortavan.s.sdk.core.ad.data;

/**
 * One source a code id can load from: the source type (1 Baidu, 105 DSP, 10086 the SDK's API
 * server, ...), its app id and slot id.
 */
public class AdConfig {

    private String sourceId;
    private int sourceType;
    private String appId;
    private String slotId;
    private String placementId;
    private ActionConfig actionConfig;

    /**
     * For example, new AdConfig(105, "a", "s") gives sourceId "105", placementId "s" and a click
     * action of 0.
     */
    public AdConfig(int sourceType, String appId, String slotId) {
        this.sourceId = String.valueOf(sourceType);
        this.sourceType = sourceType;
        this.appId = appId;
        this.slotId = slotId;
        this.placementId = slotId;
        this.actionConfig = new ActionConfig(0);
    }

    public AdConfig(AdConfig other) {
        this.sourceId = other.sourceId;
        this.sourceType = other.sourceType;
        this.appId = other.appId;
        this.slotId = other.slotId;
        this.placementId = other.placementId;
        // The copy shares the same ActionConfig object. That object's action field is final, so
        // the sharing cannot leak changes between the two configs.
        this.actionConfig = other.actionConfig;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * This changes only sourceType. A sourceId derived earlier stays as it was unless setSourceId
     * is also called.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSlotId() {
        return slotId;
    }

    public ActionConfig getActionConfig() {
        return actionConfig;
    }

    public String describe() {
        return "AdConfig{sourceId=" + sourceId + ", sourceType=" + sourceType + ", appId=" + appId
                + ", slotId=" + slotId + ", placementId=" + placementId + "}";
    }

    @Override
    public String toString() {
        return describe();
    }
}
