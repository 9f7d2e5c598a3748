package com.zenbedor.base.http;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.test.Loopers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

    private HttpServer server;
    private String base;
    private final byte[] big = new byte[50000];
    private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws IOException {
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                byte[] body;
                int code = 200;
                if (path.equals("/hello")) {
                    body = ("hello " + ex.getRequestURI().getQuery()).getBytes("utf-8");
                } else if (path.equals("/big")) {
                    body = big;
                } else if (path.equals("/post")) {
                    posted.add(ex.getRequestHeaders().getFirst("Content-Type") + "|" + read(ex.getRequestBody()));
                    body = "ok".getBytes();
                } else {
                    code = 404;
                    body = "none".getBytes();
                }
                ex.sendResponseHeaders(code, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("utf-8");
    }

    @Test
    public void getsAndPostsPlainAndEncrypted() {
        assertEquals("hello a=1", HttpSession.getString(base + "/hello?a=1"));
        assertNull(HttpSession.getString(base + "/missing"));

        HashMap<String, String> form = new HashMap<String, String>();
        form.put("name", "小 明");
        assertEquals("ok", HttpSession.getStringByPost(base + "/post", form, true));
        HttpSession plain = new HttpSession();
        plain.setUseEncrypt(false);
        HttpResult r = plain.post(base + "/post", form);
        assertTrue(r.isOk());
        assertEquals("ok", r.dataToString());

        String[] enc = posted.get(0).split("\\|", 2);
        assertEquals("application/octet-stream", enc[0]);
        assertEquals("name=%E5%B0%8F+%E6%98%8E", EasyAES.decryptString(enc[1]));
        assertEquals("application/x-www-form-urlencoded|name=%E5%B0%8F+%E6%98%8E", posted.get(1));
    }

    @Test
    public void downloadsToThePathAndLeavesNothingOnFailure() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File ok = new File(dir, "sub/big.bin");
        assertTrue(new HttpSession().download(base + "/big", ok.getPath()));
        assertArrayEquals(big, Files.readAllBytes(ok.toPath()));

        File bad = new File(dir, "none.bin");
        assertFalse(new HttpSession().download(base + "/missing", bad.getPath()));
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
        assertTrue(new HttpSession().asyncDownload(base + "/big", dst.getPath(), notify));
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
