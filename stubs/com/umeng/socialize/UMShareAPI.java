package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for umeng share's entry point; the share service can't be had and is not rebuilt.
 * A share hands the text to the platform's app on this device through Android's own send
 * intent (to any app that takes it when no platform is named), and fails when that app is not
 * installed. No platform page answers back, so onActivityResult has nothing to do.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Sends the text to the platform's app, or offers the apps that take text; false if none. */
    public boolean share(Activity activity, SHARE_MEDIA platform, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (platform != null) {
            send.setPackage(platform.getPackageName());
        }
        try {
            activity.startActivity(platform != null ? send : Intent.createChooser(send, null));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
