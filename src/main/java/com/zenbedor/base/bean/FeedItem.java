package com.zenbedor.base.bean;

/**
 * A post of the feed.
 */
public class FeedItem extends FollowItem {

    private static final long serialVersionUID = 1L;

    /**
     * hashCodeEx does not use this id; it still returns the inherited followid.
     */
    public int id;
    public String uname;
}
