package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.PicChannelItem;

import java.util.ArrayList;

/**
 * A page of picture channels. iTotalPage is the number of pages of the whole list.
 */
public class ChannelLibResponse {
    /**
     * Stays zero until an answer sets it. The list starts empty, not null.
     */
    public int iTotalPage = 0;
    public ArrayList<PicChannelItem> funnyPicList = new ArrayList<PicChannelItem>();
}
