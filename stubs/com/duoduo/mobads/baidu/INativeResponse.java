package com.duoduo.mobads.baidu;

import android.content.Context;
import android.view.View;

/** Stand-in for the duoduo ad loader's Baidu feed ad: its texts and images, impression and click. */
public interface INativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    boolean isDownloadApp();

    boolean isAdAvailable(Context context);

    void recordImpression(View view);

    void handleClick(View view);
}
