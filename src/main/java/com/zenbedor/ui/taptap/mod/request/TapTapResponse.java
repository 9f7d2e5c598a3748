package com.zenbedor.ui.taptap.mod.request;

import com.zenbedor.ui.taptap.data.TaptapItem;

import java.util.ArrayList;

/**
 * A page of stories; iTotalPage is the number of pages of the whole list.
 */
public class TapTapResponse {
    /**
     * Starts at zero pages with an empty list, so a response that is never filled in holds no
     * stories.
     */
    public int iTotalPage = 0;
    public ArrayList<TaptapItem> videoList = new ArrayList<TaptapItem>();
}
