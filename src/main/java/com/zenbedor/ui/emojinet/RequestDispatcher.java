package com.zenbedor.ui.emojinet;

import android.text.TextUtils;

import com.zenbedor.ui.emojinet.base.urlrequest.Request;

import java.util.Random;

/**
 * Pages through one server list for a delegate: refresh fetches the first page (refreshRand a
 * random one), requestNextPage the page after the last one loaded. The delegate parses each
 * answer and tells the total page count back with setTotalPage. Only the newest request's answer
 * is handed on.
 */
public class RequestDispatcher {

    private final Request request;
    private final GaoINet net = new GaoINet();
    private GaoINet.Delegate delegate;
    private int curPage = 0;
    private int totalPage = 0;
    /**
     * Set when a fetch starts, so it always describes the newest request.
     */
    private boolean firstPage = false;
    private boolean requesting = false;
    /**
     * Numbers the requests. An answer that isn't the newest is dropped, so a refresh overtakes a
     * pending next page.
     */
    private int seq = 0;

    RequestDispatcher(Request request, GaoINet.Delegate delegate) {
        this.request = request;
        this.delegate = delegate;
    }

    public void setDelegate(GaoINet.Delegate delegate) {
        this.delegate = delegate;
    }

    /** Fetches the first page; with useCache a fresh cached answer will do. */
    public void refresh(boolean useCache) {
        firstPage = true;
        fetch(1, useCache);
    }

    /** Starts again at a random page of the list, once its size is known. */
    public void refreshRand(boolean useCache) {
        firstPage = true;
        // With totalPage 5 this picks page 1 to 5. With 0 or 1 known pages it takes page 1.
        fetch(totalPage > 1 ? 1 + new Random().nextInt(totalPage) : 1, useCache);
    }

    public void requestNextPage() {
        firstPage = false;
        // A next page never reads the cache.
        fetch(curPage + 1, false);
    }

    /** The answer now being handed on starts a new list rather than adding to it. */
    public boolean curIsFirstPage() {
        return firstPage;
    }

    public boolean hasMorePage() {
        return curPage < totalPage;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setTotalPage(int total) {
        totalPage = total;
    }

    /** The last page loaded. */
    public int getCurpage() {
        return curPage;
    }

    public void setCurpage(int page) {
        curPage = page;
    }

    private void fetch(final int page, boolean useCache) {
        final int mySeq = ++seq;
        requesting = true;
        // The page is set on the shared request before its URL is taken; a later fetch overwrites
        // it.
        request.setCurPage(page);
        net.setCacheReadAllowed(useCache);
        net.requestAsync(request.getNextPageUrl(), new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String strResult) {
                // A dropped answer leaves requesting set; the newer request clears it when it
                // ends.
                if (mySeq != seq) {
                    return;
                }
                requesting = false;
                // An empty answer (a failure) keeps curPage, so requestNextPage asks for the same
                // page again.
                if (!TextUtils.isEmpty(strResult)) {
                    curPage = page;
                }
                if (delegate != null) {
                    delegate.onGaoNetResponseComplete(strResult);
                }
            }
        });
    }
}
