/*
 * Runs one HTTP request per call over HttpURLConnection: a body makes it a POST, no body a GET,
 * and the answer is kept in memory or streamed to a file. The public get, post and download
 * methods all reach the private request method; the async ones run it on a network pool thread and
 * queue the start, progress and end callbacks through MessageManager.asyncRun. The cancelled flag
 * is shared by worker and delivery, so one cancel stops both the transfer and callbacks still
 * queued.
 */
package com.zenbedor.base.http;

import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP get, post and download over HttpURLConnection. Form posts are encrypted by default: the
 * whole form is sent EasyAES-encrypted as one body ("application/octet-stream"); callers that
 * encrypt a field themselves turn that off. Asynchronous requests call back on the UI thread.
 */
public class HttpSession {

    private static final String TAG = "HttpSession";
    private static final int BUFFER = 8192;

    private int timeout = 15000;
    private boolean useEncrypt = true;
    /**
     * volatile because cancel runs on one thread while the transfer loop and the delivered
     * callbacks read the flag on others.
     */
    private volatile boolean cancelled = false;

    /** The body of a GET, or null on failure. */
    public static String getString(String url) {
        // A fresh session per call, so each static helper uses the default 15000 ms timeout; any
        // failure, a non-200 status included, comes out as null.
        HttpResult r = new HttpSession().request(url, null, null, null, null);
        return r.isOk() ? r.dataToString() : null;
    }

    /** The body of a form POST, encrypted or not, or null on failure. */
    public static String getStringByPost(String url, HashMap<String, String> params, boolean encrypt) {
        HttpSession session = new HttpSession();
        session.setUseEncrypt(encrypt);
        HttpResult r = session.post(url, params);
        return r.isOk() ? r.dataToString() : null;
    }

    public void setTimeout(long ms) {
        timeout = (int) ms;
    }

    public void setUseEncrypt(boolean use) {
        useEncrypt = use;
    }

    /** Stops delivering callbacks and ends a transfer at its next block. */
    public void cancel() {
        cancelled = true;
    }

    public HttpResult post(String url, Map<String, String> params) {
        String form = formEncode(params);
        if (useEncrypt) {
            // The body carries the encrypted text of the whole form instead of key=value pairs.
            return request(url, EasyAES.encryptString(form).getBytes(), "application/octet-stream", null, null);
        }
        return request(url, form.getBytes(), "application/x-www-form-urlencoded", null, null);
    }

    /**
     * Sends the bytes as they are; useEncrypt plays no part here, and an empty array still makes a
     * POST.
     */
    public HttpResult post(String url, byte[] data) {
        return request(url, data, "application/octet-stream", null, null);
    }

    /** Saves the url's body at path; true when all of it arrived. */
    public boolean download(String url, String path) {
        return request(url, null, null, path, null).isOk();
    }

    public boolean asyncGet(final String url, final IHttpNotify notify) {
        return async(url, null, notify);
    }

    public boolean asyncDownload(final String url, final String path, final IHttpNotify notify) {
        return async(url, path, notify);
    }

    private boolean async(final String url, final String path, final IHttpNotify notify) {
        // When false is returned nothing is queued and no callback follows; true means only that
        // the job was queued.
        if (TextUtils.isEmpty(url) || notify == null) {
            return false;
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final HttpResult r = request(url, null, null, path, notify);
                deliver(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (r.isOk()) {
                            notify.IHttpNotifyFinish(HttpSession.this, r);
                        } else {
                            notify.IHttpNotifyFailed(HttpSession.this, r);
                        }
                    }
                });
            }
        });
        return true;
    }

    private void deliver(final MessageManager.Runner runner) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                // cancelled is checked when the callback runs, not when it is queued, so a cancel
                // also drops callbacks already waiting.
                if (!cancelled) {
                    runner.call();
                }
            }
        });
    }

    /**
     * One request: a POST when body is given, else a GET. The answer goes to path when given
     * (through a .tmp file, renamed at the end), else into the result's data.
     */
    private HttpResult request(String url, byte[] body, String contentType, String path, final IHttpNotify notify) {
        final HttpResult result = new HttpResult();
        result.url = url;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        ByteArrayOutputStream mem = null;
        // The download lands in path plus ".tmp" first, so an existing file at path stays
        // untouched until the whole body has arrived.
        File tmp = path == null ? null : new File(path + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(escape(url)).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            result.code = conn.getResponseCode();
            // Any other status, 206 included, ends the request with no body read; isOk then fails
            // on the code.
            if (result.code != 200) {
                result.errorDescribe = "http status " + result.code;
                return result;
            }
            // -1 when the server sends no length, in which case the completeness check below is
            // skipped.
            final int length = conn.getContentLength();
            if (notify != null) {
                deliver(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        notify.IHttpNotifyStart(HttpSession.this, length, result);
                    }
                });
            }
            in = conn.getInputStream();
            if (tmp != null) {
                File dir = tmp.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(tmp);
            } else {
                mem = new ByteArrayOutputStream();
                out = mem;
            }
            byte[] buf = new byte[BUFFER];
            int cur = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                // Read after each block arrives, so a cancel takes effect at the next block; the
                // partial .tmp file is removed in finally.
                if (cancelled) {
                    result.errorDescribe = "cancelled";
                    return result;
                }
                out.write(buf, 0, n);
                cur += n;
                if (notify != null) {
                    // Copied because buf is filled again by the next read before the delivered
                    // callback runs.
                    final byte[] block = java.util.Arrays.copyOf(buf, n);
                    // With no known length the total is the bytes so far: after three full blocks
                    // total and got are both 24576.
                    final int total = length > 0 ? length : cur;
                    final int got = cur;
                    deliver(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            notify.IHttpNotifyProgress(HttpSession.this, total, got, block, block.length);
                        }
                    });
                }
            }
            // Closed here, before the size check and rename, so the file is complete on disk;
            // nulling out keeps finally from closing it twice.
            out.close();
            out = null;
            // Length 10000 with the stream ending at 8192 gives "incomplete: 8192 of 10000" and,
            // for a download, no rename, so the old file at path survives.
            if (length > 0 && cur != length) {
                result.errorDescribe = "incomplete: " + cur + " of " + length;
            } else if (tmp != null) {
                File dst = new File(path);
                dst.delete();
                if (!tmp.renameTo(dst)) {
                    result.errorDescribe = "can't write " + path;
                }
            }
            // Only the in-memory mode fills data; a download result has data null even when it
            // succeeds.
            if (mem != null) {
                result.data = mem.toByteArray();
            }
        } catch (IOException e) {
            result.errorDescribe = String.valueOf(e);
            LogMgr.w(TAG, url + ": " + e);
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the .tmp no longer exists; on any failure or cancel the
            // partial file is removed here.
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }
        }
        return result;
    }

    private static String formEncode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Pairs follow the map's iteration order; null params give an empty body and null
                // keys or values become empty, so {"a":"1 2"} encodes as "a=1+2".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The address with the characters an HTTP request line can't carry (spaces, non-ASCII) percent-encoded, as a device's HTTP client sends them. */
    private static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        // Steps by code point, so a character outside the BMP, made of two chars, is encoded as
        // one UTF-8 sequence.
        for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
            int c = url.codePointAt(i);
            String ch = new String(Character.toChars(c));
            // Printable ASCII passes through; space, control characters and anything from 0x7f up
            // are percent-encoded in UTF-8, and the "+" URLEncoder gives for a space becomes
            // "%20", so "a b/é" becomes "a%20b/%C3%A9".
            sb.append(c > ' ' && c < 0x7f ? ch : encode(ch).replace("+", "%20"));
        }
        return sb.toString();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
