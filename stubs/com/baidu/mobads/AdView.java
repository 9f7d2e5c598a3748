/*
 * Stand-in for the Baidu ads SDK's AdView, which no registry serves: keeps the app sid set at
 * init, which the other Baidu stand-ins need before they load.
 */
package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    private static volatile String appSid;

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    /**
     * The app sid set by setAppSid, null before.
     */
    public static String getAppSid() {
        return appSid;
    }
}
