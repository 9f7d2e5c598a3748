/*
 * Stand-in for the Baidu ads SDK's AdView, which no registry serves: keeps the app sid set at
 * init, which the other Baidu stand-ins need before they load. As a banner it shows a plain ad
 * for its place id once attached (or fails without one); a tap is a click.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends RelativeLayout {

    private static volatile String appSid;

    private final String adPlaceId;
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(adPlaceId)) {
            listener.onAdFailed("no place id");
            return;
        }
        TextView ad = new TextView(getContext());
        ad.setText("Ad " + adPlaceId);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setTextColor(Color.BLACK);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(new JSONObject());
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listener.onAdReady(this);
        listener.onAdShow(new JSONObject());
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
