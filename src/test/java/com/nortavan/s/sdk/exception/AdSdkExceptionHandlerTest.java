/*
 * Checks that the exception reporter sends each error type at most once inside a time window, and
 * checks the JSON line that it writes to the log tagged ErrorReporter. Print logging is switched
 * on so that reports reach Robolectric's shadow log. tearDown switches it off again.
 */
package com.nortavan.s.sdk.exception;

import com.nortavan.sdk.config.SdkSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdSdkExceptionHandlerTest {

    @After
    public void tearDown() {
        SdkSettings.getInstance().setPrintLog(false);
    }

    @Test
    public void aTypeIsReportedOnceWithinItsWindow() {
        SdkSettings.getInstance().setPrintLog(true);
        // With a Throwable, its message "first" becomes err_msg, as the exact JSON at the end
        // shows.
        assertTrue(AdSdkExceptionHandler.reportException(901, new IllegalStateException("first")));
        // A second report of type 901 inside its window returns false and writes no log entry.
        assertFalse(AdSdkExceptionHandler.reportException(901, "again"));
        assertTrue(AdSdkExceptionHandler.reportException(902, "other type"));
        // once the 30 minutes since its report have passed, the type is reported again
        AdSdkExceptionHandler.lastReportTimes.put(901, System.currentTimeMillis() - 30 * 60 * 1000 - 1);
        assertTrue(AdSdkExceptionHandler.reportException(901, "later"));

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("ErrorReporter");
        // Three entries are logged ("first", "other type" and "later"); the refused "again" leaves
        // none.
        assertEquals(3, reports.size());
        assertEquals("{\"action\":\"sdk_internal_error\",\"err_code\":901,\"err_msg\":\"first\"}", reports.get(0).msg);
        assertTrue(reports.get(1).msg.contains("\"err_msg\":\"other type\""));
        assertTrue(reports.get(2).msg.contains("\"err_msg\":\"later\""));
    }
}
