/*
 * Runs root and foreground detection against the state the Robolectric host provides, after
 * initialising the SDK with the application. It then replaces the shadow ActivityManager's process
 * list with a single entry for this process, marked cached, and expects the foreground check to
 * turn false.
 */
package com.nortavan.s.sdk.security;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.SdkConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceSecurityTest {

    @Test
    public void rootAndForegroundFollowThisHostsState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdRequest.init(app, new SdkConfiguration.Builder().setAppName("test").build());

        // a JVM host: release build tags, no su under the Android paths, no /system/xbin/which
        assertFalse(Build.TAGS, DeviceSecurity.isRooted());

        // no cpu cgroup here, so the app's process importance decides
        assertTrue(DeviceSecurity.isForeground());
        // The entry uses this app's package name and this process's pid so that it describes the
        // current process.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED is a background importance, in contrast to the default process the
        // check saw just before.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        assertFalse(DeviceSecurity.isForeground());
    }
}
