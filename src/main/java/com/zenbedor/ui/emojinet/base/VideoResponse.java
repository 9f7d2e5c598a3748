package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.VideoItem;

import java.util.ArrayList;

/**
 * A page of videos. iTotalPage is the number of pages of the whole list.
 */
public class VideoResponse {
    /**
     * Stays zero until an answer sets it. The list starts empty, not null.
     */
    public int iTotalPage = 0;
    public ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
}
