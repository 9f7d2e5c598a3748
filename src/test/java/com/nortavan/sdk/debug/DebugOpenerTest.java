/*
 * Registers DebugOpener and sends it the ordered broadcast sdk.INIT_DEBUG, first without and then
 * with the SDK's broadcast permission, and checks the result data each time. With debug mode open,
 * an AdLoader wrapped by TimingProxy writes its probe lines to the sink tag.
 * DebugUtil.broadcastEvent then reaches the log tagged DebugReceiver. closeDebugMode switches off
 * the debug, print-log and heap-stack flags, because SdkSettings is a singleton shared by every
 * test.
 */
package com.nortavan.sdk.debug;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nortavan.s.sdk.adloader.AdLoader;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.SdkConfiguration;
import com.nortavan.s.sdk.core.ServiceLocator;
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

    /**
     * A one-element array lets the anonymous result receiver hand its data back to the test.
     */
    private final String[] reply = new String[1];

    @After
    public void closeDebugMode() {
        SdkSettings.getInstance().setDebugEnabled(false);
        SdkSettings.getInstance().setPrintLog(false);
        SdkSettings.getInstance().setTracingHeapStack(false);
    }

    private void sendInitDebug(Application app) {
        // The broadcast starts with null result data, so reply stays null unless a receiver sets
        // data.
        app.sendOrderedBroadcast(new Intent("sdk.INIT_DEBUG"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reply[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, null, null);
        // Idling the main looper delivers the broadcast and then the final result receiver before
        // the checks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugBroadcastFromAHolderOfThePermissionOpensDebugModeWithItsProbesAndEvents() {
        Application app = RuntimeEnvironment.getApplication();
        AdRequest.init(app, new SdkConfiguration.Builder().setAppName("test").build());
        DebugOpener.register(app);

        sendInitDebug(app);
        // Without the permission no result data comes back and debug mode stays off.
        assertNull(reply[0]);
        assertFalse(SdkSettings.getInstance().isDebugEnabled());

        shadowOf(app).grantPermissions(AdIdentity.getBroadcastPermission());
        sendInitDebug(app);
        assertEquals("isCoreRealy = true, initDebugResult = true, debugPtr = 0", reply[0]);

        // as the README's tools example has it
        AdLoader probed = TimingProxy.wrap(ServiceLocator.getService(AdLoader.class));
        probed.loadBanner(new AdRequest.Builder(app).setCodeId("probe-code").build(), null);
        StringBuilder lines = new StringBuilder();
        // The log lines are joined with newlines so the whole output can be matched by one regular
        // expression.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CLLECTRLTPSSOR")) {
            lines.append(item.msg).append('\n');
        }
        // (?s) lets .* cross newlines, so "\tat .*" spans every frame of the stack trace.
        assertTrue(lines.toString(), lines.toString().matches("(?s)==+ startMethod\\(loadBanner\\) ==+\n"
                + "java.lang.Exception: loadBanner\\(2\\)\n\tat .*\nStackCollector_OK\n.*\n"
                + "MethodArgsCollector \\[method\\(loadBanner\\),arg\\(0\\) = AdRequest\\{codeId=probe-code.*"
                + "==+ end ==+\nmethod\\(loadBanner\\) used time = \\(\\d+\\)\n"));

        DebugUtil.broadcastEvent("hello");
        shadowOf(Looper.getMainLooper()).idle();
        // The event is read back from the log after idling, once the broadcast has been delivered.
        assertEquals("com.zenbedor.folkking(1): hello", ShadowLog.getLogsForTag("DebugReceiver").get(0).msg);
    }
}
