package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.MusicItem;

import java.util.ArrayList;

/**
 * A page of tracks. iTotalPage is the number of pages of the whole list.
 */
public class MusicResponse {
    /**
     * Stays zero until an answer sets it. The list starts empty, not null.
     */
    public int iTotalPage = 0;
    public ArrayList<MusicItem> videoList = new ArrayList<MusicItem>();
}
