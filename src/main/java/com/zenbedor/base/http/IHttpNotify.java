package com.zenbedor.base.http;

/**
 * Callbacks of an asynchronous HttpSession request, on the UI thread. Start, then progress per
 * block received, then either finish or failed.
 */
public interface IHttpNotify {

    void IHttpNotifyStart(HttpSession session, int contentLength, HttpResult result);

    void IHttpNotifyProgress(HttpSession session, int total, int cur, byte[] data, int len);

    void IHttpNotifyFinish(HttpSession session, HttpResult result);

    void IHttpNotifyFailed(HttpSession session, HttpResult result);
}
