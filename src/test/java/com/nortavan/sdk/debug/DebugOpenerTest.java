package com.nortavan.sdk.debug;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.SdkConfiguration;
import com.nortavan.sdk.ads.AdIdentity;
import com.nortavan.sdk.config.SdkSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugOpenerTest {

    private final String[] reply = new String[1];

    @After
    public void closeDebugMode() {
        SdkSettings.getInstance().setDebugEnabled(false);
        SdkSettings.getInstance().setPrintLog(false);
    }

    private void sendInitDebug(Application app) {
        app.sendOrderedBroadcast(new Intent("sdk.INIT_DEBUG"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reply[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugBroadcastFromAHolderOfThePermissionOpensDebugMode() {
        Application app = RuntimeEnvironment.getApplication();
        AdRequest.init(app, new SdkConfiguration.Builder().setAppName("test").build());
        // a switch kept from an earlier debug session
        app.getSharedPreferences("nortavan_local_cache", Context.MODE_PRIVATE).edit()
                .putString("log_enable_time", "1700000000000").commit();
        DebugOpener.register(app);

        sendInitDebug(app);
        assertNull(reply[0]);
        assertFalse(SdkSettings.getInstance().isDebugEnabled());

        shadowOf(app).grantPermissions(AdIdentity.getBroadcastPermission());
        sendInitDebug(app);
        assertEquals("isCoreRealy = true, initDebugResult = true, debugPtr = 0", reply[0]);
        assertTrue(SdkSettings.getInstance().isDebugEnabled());
        assertTrue(SdkSettings.getInstance().isPrintLog());

        DebugUtil.broadcastEvent("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.zenbedor.folkking(1): hello", ShadowLog.getLogsForTag("DebugReceiver").get(0).msg);
    }
}
