package com.zenbedor.test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An HTTP server on 127.0.0.1 answering set bodies by path (404 otherwise) and keeping what it got. */
public final class LocalServer {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String contentType;
        public final String referer;
        public final String body;

        Request(HttpExchange ex, String body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getQuery();
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            referer = ex.getRequestHeaders().getFirst("Referer");
            this.body = body;
        }
    }

    private final HttpServer server;
    /**
     * Concurrent, since put runs on the test thread while handlers read it.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    public LocalServer() throws IOException {
        // Port 0 has the system pick a free port; url reads the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Recorded before answering, so 404 requests are counted too.
                requests.add(new Request(ex, read(ex.getRequestBody())));
                byte[] body = bodies.get(ex.getRequestURI().getPath());
                int code = body == null ? 404 : 200;
                if (body == null) {
                    body = "not found".getBytes("utf-8");
                }
                // A positive length sends a fixed Content-Length for the body that follows.
                ex.sendResponseHeaders(code, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
    }

    public LocalServer put(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        int n = 0;
        // A synchronized list must be locked by hand while it is iterated, or concurrent adds can
        // break the loop.
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    n++;
                }
            }
        }
        return n;
    }

    public void stop() {
        // Stops without waiting for exchanges still running.
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream; the 4096-byte buffer keeps it from returning 0
        // before then.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("utf-8");
    }
}
