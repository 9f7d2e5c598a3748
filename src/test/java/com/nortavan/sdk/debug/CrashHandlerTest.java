/*
 * Installs the SDK's uncaught-exception handler on the main looper's thread and calls it directly
 * with an exception. It then checks the crash log written on external storage and that the current
 * process was killed. Write permission is granted and storage is marked mounted beforehand. The
 * previous handler is put back in finally so that it stays in place for later tests.
 */
package com.nortavan.sdk.debug;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.SdkConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtCrashIsWrittenToTheCrashLogAndEndsTheProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdRequest.init(app, new SdkConfiguration.Builder().setAppName("test").build());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread main = Looper.getMainLooper().getThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        try {
            // installUncaughtHandler returns true once it has installed the handler; the call
            // below reads it back from the thread.
            assertTrue(DebugUtil.installUncaughtHandler());
            // Calling the handler directly, rather than throwing, lets the test thread go on to
            // check the results.
            main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("boom in test"));
        } finally {
            main.setUncaughtExceptionHandler(before);
        }

        File log = new File(Environment.getExternalStorageDirectory(), "crash_log/exceptions.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom in test"));
        // Besides the stack trace, the log holds a version name line.
        assertTrue(text, text.contains("VersionName:1.0.0"));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
