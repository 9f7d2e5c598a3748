package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

/** Stand-in for the Baidu feed ad SDK's ad: its texts and images, impression and click. */
public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    boolean isDownloadApp();

    boolean isAdAvailable(Context context);

    void recordImpression(View view);

    void handleClick(View view);
}
