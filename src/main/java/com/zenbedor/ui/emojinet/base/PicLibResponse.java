package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.PicItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of pictures; iTotalPage is the number of pages of the whole list, iTotalNum of pictures.
 * It travels to the preview screen with the pictures loaded so far.
 */
public class PicLibResponse implements Serializable {
    /**
     * Kept fixed, since a changed value makes pages serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    public int iTotalPage = 0;
    public int iTotalNum = 0;
    /**
     * PicItem must be Serializable too, or writing this page fails.
     */
    public ArrayList<PicItem> funnyPicList = new ArrayList<PicItem>();
}
