package com.zenbedor.base.bean;

/**
 * A picture tag shown as a channel.
 */
public class PicChannelItem extends CommonItem {

    private static final long serialVersionUID = 1L;

    public String name;
    public String thumb;
}
