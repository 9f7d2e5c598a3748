/*
 * Lazily builds one shared instance and opens this package's store page through a market URI. When
 * no app can handle that URI, a toast is shown instead.
 */
package com.zenbedor.umengkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenbedor.base.uilib.BaseToast;

/** Opens the app's page in the app store, where the user can rate it. */
public class ClaimStoreStars {
    private static ClaimStoreStars instance;

    public static synchronized ClaimStoreStars getInstance() {
        if (instance == null) {
            instance = new ClaimStoreStars();
        }
        return instance;
    }

    static Uri storeUri(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }

    public void open_market_kon(Activity activity) {
        try {
            // NEW_TASK opens the store in its own task.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, storeUri(activity))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the market URI; the toast replaces the store
            // page.
            BaseToast.show("没有找到应用市场");
        }
    }
}
