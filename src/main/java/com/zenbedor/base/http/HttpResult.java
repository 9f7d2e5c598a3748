package com.zenbedor.base.http;

import java.nio.charset.Charset;

/**
 * What a request brought back: the body for a get or post (null for a download), the url asked
 * and, on failure, what went wrong.
 */
public class HttpResult {

    public String url;
    public byte[] data;
    public String errorDescribe;
    /**
     * Set only within this package; 0 when no answer came.
     */
    int code;

    /** True when the server answered 200 and the whole answer arrived. */
    public boolean isOk() {
        return code == 200 && errorDescribe == null;
    }

    public String dataToString() {
        // Always decoded as UTF-8, whatever charset the server names.
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }
}
