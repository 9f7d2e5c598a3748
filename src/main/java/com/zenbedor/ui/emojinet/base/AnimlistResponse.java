package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.AnimListItem;

import java.util.ArrayList;

/**
 * A page of video series. iTotalPage is the number of pages of the whole list.
 */
public class AnimlistResponse {
    /**
     * Stays zero until an answer sets it. The list starts empty, not null.
     */
    public int iTotalPage = 0;
    public ArrayList<AnimListItem> videoList = new ArrayList<AnimListItem>();
}
