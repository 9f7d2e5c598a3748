package com.zenbedor.base.http;

import android.os.Looper;

import com.zenbedor.base.utils.EasyAES;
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
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {

    private LocalServer server;
    private final byte[] big = new byte[50000];

    @Before
    public void start() throws IOException {
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        server = new LocalServer().put("/hello", "hello".getBytes("utf-8")).put("/big", big)
                .put("/post", "ok".getBytes("utf-8"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void getsAndPostsPlainAndEncrypted() {
        assertEquals("hello", HttpSession.getString(server.url("/hello?a=1")));
        assertEquals("a=1", server.requests.get(0).query);
        assertNull(HttpSession.getString(server.url("/missing")));

        HashMap<String, String> form = new HashMap<String, String>();
        form.put("name", "小 明");
        assertEquals("ok", HttpSession.getStringByPost(server.url("/post"), form, true));
        HttpSession plain = new HttpSession();
        plain.setUseEncrypt(false);
        HttpResult r = plain.post(server.url("/post"), form);
        assertTrue(r.isOk());
        assertEquals("ok", r.dataToString());

        LocalServer.Request enc = server.requests.get(2);
        assertEquals("POST", enc.method);
        assertEquals("application/octet-stream", enc.contentType);
        assertEquals("name=%E5%B0%8F+%E6%98%8E", EasyAES.decryptString(enc.body));
        LocalServer.Request form2 = server.requests.get(3);
        assertEquals("application/x-www-form-urlencoded", form2.contentType);
        assertEquals("name=%E5%B0%8F+%E6%98%8E", form2.body);
    }

    @Test
    public void downloadsToThePathAndLeavesNothingOnFailure() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File ok = new File(dir, "sub/big.bin");
        assertTrue(new HttpSession().download(server.url("/big"), ok.getPath()));
        assertArrayEquals(big, Files.readAllBytes(ok.toPath()));

        File bad = new File(dir, "none.bin");
        assertFalse(new HttpSession().download(server.url("/missing"), bad.getPath()));
        assertFalse(bad.exists());
        assertFalse(new File(bad.getPath() + ".tmp").exists());
    }

    @Test
    public void asyncDownloadReportsProgressThenFinishOnTheMainThread() throws Exception {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final int[] lastCur = {0};
        IHttpNotify notify = new IHttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession session, int contentLength, HttpResult result) {
                events.add("start " + contentLength);
            }

            @Override
            public void IHttpNotifyProgress(HttpSession session, int total, int cur, byte[] data, int len) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                assertEquals(cur, lastCur[0] + len);
                lastCur[0] = cur;
            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                events.add("finish");
            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
                events.add("failed " + result.url.substring(result.url.lastIndexOf('/')));
            }
        };
        File dst = File.createTempFile("async", ".bin");
        assertTrue(new HttpSession().asyncDownload(server.url("/big"), dst.getPath(), notify));
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return events.contains("finish");
            }
        }, 5000);
        assertEquals("[start 50000, finish]", events.toString());
        assertEquals(big.length, lastCur[0]);
        assertArrayEquals(big, Files.readAllBytes(dst.toPath()));

        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        events.clear();
        assertTrue(new HttpSession().asyncGet("http://127.0.0.1:" + port + "/gone", notify));
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return !events.isEmpty();
            }
        }, 5000);
        assertEquals("[failed /gone]", events.toString());
    }
}
