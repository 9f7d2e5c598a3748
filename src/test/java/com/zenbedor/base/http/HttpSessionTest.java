/*
 * Checks HttpSession's failure paths against a LocalServer that is started before each test and
 * stopped after it. A blocking download of a path the server does not have returns false and
 * leaves neither the target file nor its '.tmp' companion. An asyncGet to a port with no listener
 * is accepted, and its result arrives as a single failed callback carrying the requested url.
 */
package com.zenbedor.base.http;

import com.zenbedor.test.LocalServer;
import com.zenbedor.test.Loopers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {

    private LocalServer server;

    @Before
    public void start() throws IOException {
        server = new LocalServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A failed download leaves no file behind; an address that can't be reached is reported failed. */
    @Test
    public void failedDownloadsLeaveNothingAndAreReported() throws Exception {
        // A fresh temp directory means the file cannot exist beforehand, so the existence checks
        // only see what download left behind.
        File bad = new File(Files.createTempDirectory("dl").toFile(), "none.bin");
        assertFalse(new HttpSession().download(server.url("/missing"), bad.getPath()));
        assertFalse(bad.exists());
        // The working copy next to the target, named with a '.tmp' suffix, must be gone as well.
        assertFalse(new File(bad.getPath() + ".tmp").exists());

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        IHttpNotify notify = new IHttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession session, int contentLength, HttpResult result) {
                events.add("start " + contentLength);
            }

            @Override
            public void IHttpNotifyProgress(HttpSession session, int total, int cur, byte[] data, int len) {
            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                events.add("finish");
            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
                // Only the path tail, from the last '/', is recorded, so the expected text does
                // not depend on the random port; for the url used here the tail is '/gone'.
                events.add("failed " + result.url.substring(result.url.lastIndexOf('/')));
            }
        };
        // Binding port 0 lets the OS pick a free port, and closing it at once leaves a port with
        // nothing listening on it.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        // true here only says the request was accepted; its outcome comes later through notify.
        assertTrue(new HttpSession().asyncGet("http://127.0.0.1:" + port + "/gone", notify));
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return !events.isEmpty();
            }
        }, 5000);
        // The list holds exactly one event, and it is the failure, so no start was reported before
        // it.
        assertEquals("[failed /gone]", events.toString());
    }
}
