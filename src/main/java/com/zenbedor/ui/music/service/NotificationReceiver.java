/*
 * Turns the broadcasts that Notifier attaches to its buttons into player actions. The EXTRA string
 * selects a play or resume toggle, the next track, or leaving the app.
 */
package com.zenbedor.ui.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenbedor.folkking.App;

/**
 * Receive clicks from notification buttons
 */

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Notifier builds its button intents with this action and sets the package to the app's own.
     */
    public static final String ACTION_STATUS_BAR = "com.zenbedor.ui.music.service.NOTIFICATION_ACTIONS";
    public static final String EXTRA = "extra";
    public static final String EXTRA_NEXT = "play_next";
    public static final String EXTRA_PLAY = "play_pause";
    public static final String EXTRA_CLOSE = "close";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any non-empty action passes, since its value is not compared here. A missing or
        // unrecognised EXTRA value falls through with no effect.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getStringExtra(EXTRA);
        if (EXTRA_PLAY.equals(action)) {
            AudioPlayer.getInstance().PlayOrResume();
        } else if (EXTRA_NEXT.equals(action)) {
            AudioPlayer.getInstance().nextMusic();
        } else if (EXTRA_CLOSE.equals(action)) {
            App.exitApp();
        }
    }
}
