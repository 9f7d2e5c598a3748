package com.zenbedor.base.bean;

/**
 * The lyrics of a track and who uploaded them.
 */
public class LyricItem extends CommonItem {

    private static final long serialVersionUID = 1L;

    public int id;
    public int sid;
    public int uid;
    public String uname;
    public String strcontent;
}
