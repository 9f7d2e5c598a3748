package com.duoduo.mobads.gdt;

import java.util.List;

/** Stand-in for the duoduo ad loader's GDT feed callback. */
public interface IGdtNativeAdListener {
    void onADLoaded(List<IGdtNativeAdDataRef> ads);

    void onNoAD(IGdtAdError error);

    void onADStatusChanged(IGdtNativeAdDataRef ad);

    void onADError(IGdtNativeAdDataRef ad, IGdtAdError error);
}
