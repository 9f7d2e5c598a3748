package com.duoduo.mobads.gdt;

import android.view.View;

/** Stand-in for the duoduo ad loader's GDT feed ad: its texts and images, exposure and click. */
public interface IGdtNativeAdDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
