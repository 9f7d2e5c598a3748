package com.nortavan.s.sdk.common.runtime.event;

import com.nortavan.s.sdk.core.ad.data.AdComponent;

/**
 * An event of one ad load ("loaded", "error", "show", "exposure", "click", "dismiss"), sent by the
 * component it belongs to, with its data.
 */
public final class AdEvent {

    private final String action;
    private final AdComponent adComponent;
    private final Object data;

    /**
     * The fields are final, so one event can be handed to several receivers in turn unchanged.
     */
    private AdEvent(String action, AdComponent adComponent, Object data) {
        this.action = action;
        this.adComponent = adComponent;
        this.data = data;
    }

    /**
     * Always a new event; nothing is pooled.
     */
    public static AdEvent obtain(String action, AdComponent adComponent, Object data) {
        return new AdEvent(action, adComponent, data);
    }

    /**
     * Same as obtain.
     */
    public static AdEvent of(String action, AdComponent adComponent, Object data) {
        return obtain(action, adComponent, data);
    }

    public String getAction() {
        return action;
    }

    public AdComponent getAdComponent() {
        return adComponent;
    }

    public Object getData() {
        return data;
    }
}
