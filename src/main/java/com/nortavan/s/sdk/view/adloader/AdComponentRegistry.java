/*
 * Process-wide registry of ad components held through weak references in insertion order, so
 * lookups favour the most recently added ones. Entries are only ever appended, and a collected
 * component leaves its cleared reference in the list.
 */
package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.AdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdComponentRegistry {

    static final AdComponentRegistry INSTANCE = new AdComponentRegistry();

    /**
     * Weak references let registered components still be garbage collected; the plain ArrayList is
     * not synchronized.
     */
    private final List<WeakReference<AdComponent>> components = new ArrayList<WeakReference<AdComponent>>();

    public static AdComponentRegistry getInstance() {
        return  INSTANCE;
    }

    /**
     * Looks only at the last entry, so if that component was collected it returns null even when
     * older entries are still alive.
     */
    public AdComponent getTopComponent() {
        if (components != null && components.size() > 0) {
            WeakReference<AdComponent> ra = components.get(components.size() - 1);
            if (ra != null && ra.get() != null) {
                return ra.get();
            }
        }

        return null;
    }

    public void addComponent(AdComponent ac) {
        components.add(new WeakReference<AdComponent>(ac));
    }

    /**
     * Scans from newest to oldest, skipping cleared references, and returns the first component
     * whose request has the given ad type (compared with ==), or null.
     */
    public AdComponent getComponent(AdType adType) {
        if (components != null && components.size() > 0) {
            for (int i = components.size() - 1; i >= 0; --i) {
                WeakReference<AdComponent> ra = components.get(i);
                if (ra != null && ra.get() != null) {
                    AdComponent ac = ra.get();
                    if (adType == ac.getAdRequest().getAdType()) {
                        return ac;
                    }
                }
            }
        }

        return null;
    }
}
