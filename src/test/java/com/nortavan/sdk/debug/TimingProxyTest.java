/*
 * Checks that TimingProxy wraps an interface whose method carries MethodProbe only while debug
 * mode is on. It also checks the six lines, in order, that the probe writes to the sink tag for a
 * single call. setUp initialises the SDK and switches print logging and heap-stack tracing on.
 * tearDown switches those two flags and the debug flag off again.
 */
package com.nortavan.sdk.debug;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.SdkConfiguration;
import com.nortavan.s.sdk.debug.annotation.MethodProbe;
import com.nortavan.sdk.config.SdkSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimingProxyTest {

    public interface Loader {
        /**
         * Both argument and stack recording are requested here; they produce the
         * MethodArgsCollector line and the exception line with its stack.
         */
        @MethodProbe(methodArgs = true, stack = true)
        String load(String codeId, int count);
    }

    /**
     * The target's result depends only on its arguments, so the wrapped call can be checked
     * against an exact string.
     */
    private final Loader target = new Loader() {
        @Override
        public String load(String codeId, int count) {
            return codeId + " x" + count;
        }
    };

    @Before
    public void setUp() {
        AdRequest.init(RuntimeEnvironment.getApplication(), new SdkConfiguration.Builder().setAppName("test").build());
        SdkSettings.getInstance().setPrintLog(true);
        SdkSettings.getInstance().setTracingHeapStack(true);
    }

    @After
    public void tearDown() {
        SdkSettings.getInstance().setDebugEnabled(false);
        SdkSettings.getInstance().setPrintLog(false);
        SdkSettings.getInstance().setTracingHeapStack(false);
    }

    /**
     * Reads the sink tag's entries from the shadow log in the order they were written.
     */
    private static List<String> sinkLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CLLECTRLTPSSOR")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void probedMethodSendsItsArgumentsStackAndTimingToTheSink() {
        // With debug mode still off, wrap returns the target itself.
        assertSame(target, TimingProxy.wrap(target));

        SdkSettings.getInstance().setDebugEnabled(true);
        Loader loader = TimingProxy.wrap(target);
        // The wrapped call passes the target's result through unchanged.
        assertEquals("feed x3", loader.load("feed", 3));

        List<String> lines = sinkLines();
        assertEquals("==================== startMethod(load) ====================", lines.get(0));
        // Here, as in the loadBanner case, the number in parentheses equals the method's argument
        // count, which is two.
        assertTrue(lines.get(1), lines.get(1).startsWith("java.lang.Exception: load(2)\n\tat "));
        assertEquals("StackCollector_OK", lines.get(2));
        // Each argument is written as "arg(i) = value," including a trailing comma after the last.
        assertEquals("MethodArgsCollector [method(load),arg(0) = feed,arg(1) = 3,]", lines.get(3));
        assertEquals("====================== end ======================", lines.get(4));
        assertTrue(lines.get(5), lines.get(5).matches("method\\(load\\) used time = \\(\\d+\\)"));
        // Exactly six lines confirm that the probe writes nothing else for one call.
        assertEquals(6, lines.size());
    }
}
