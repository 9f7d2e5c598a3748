package com.nortavan.sdk.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nortavan.s.sdk.common.log.Logger;

/**
 * Once debug mode is open, writes the SDK's debug events (DebugUtil.broadcastEvent, from this app
 * or another one with the SDK) to the SDK log, with their sender.
 */
public class DebugReceiver extends BroadcastReceiver {

    static DebugReceiver receiver;

    /**
     * Only the first call registers.
     */
    public static void register(Context context) {
        // The receiver is static, so there is one per process. Later calls do nothing, even with
        // another context.
        if (receiver == null) {
            receiver = new DebugReceiver();
            // Registered on the context of the first call.
            context.registerReceiver(receiver, new IntentFilter("com.devyok.action.EVENT"));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra shows as "null" in the logged line.
        Logger.d("DebugReceiver", intent.getStringExtra("sender_package") + "("
                + intent.getStringExtra("sender_sdk_version") + "): " + intent.getStringExtra("data"));
    }
}
