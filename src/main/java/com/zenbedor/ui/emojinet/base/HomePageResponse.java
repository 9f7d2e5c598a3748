package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.ComicInfoBase;

import java.util.ArrayList;

/**
 * A page of the comic home page. iTotalPage is the number of pages of the whole list.
 */
public class HomePageResponse {
    /**
     * Stays zero until an answer sets it. The list starts empty, not null.
     */
    public int iTotalPage = 0;
    public ArrayList<ComicInfoBase> funnyPicList = new ArrayList<ComicInfoBase>();
}
