/*
 * Plain data holder whose public fields are filled by whoever parses a series; arranims stays null
 * until it is set.
 */
package com.zenbedor.base.bean;

import java.util.ArrayList;

/**
 * A video series: its cover, owner and videos.
 */
public class AnimListItem extends CommonItem {

    private static final long serialVersionUID = 1L;

    public int id;
    public String title;
    public String thumb;
    public int th;
    public int tw;
    public int uid;
    public String uname;
    public int prefer;
    public int listnum;
    public String updatetime;
    public ArrayList<VideoItem> arranims;
}
