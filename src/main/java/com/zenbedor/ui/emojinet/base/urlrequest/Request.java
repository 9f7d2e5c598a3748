package com.zenbedor.ui.emojinet.base.urlrequest;

/**
 * A paged list on the server: getNextPageUrl gives the address of page iCurPage, which the
 * RequestDispatcher sets before each fetch.
 */
public abstract class Request {

    /**
     * Pages count from 1, so a fresh request asks for the first page.
     */
    protected int iCurPage = 1;

    public void setCurPage(int page) {
        iCurPage = page;
    }

    public abstract String getNextPageUrl();
}
