package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.bean.FollowItem;

import java.util.ArrayList;

/**
 * A batch of the follow feed. brefresh: it answers a refresh (newer posts) rather than a
 * load-more. bover: for a refresh, the posts join up with those already shown; for a load-more,
 * no older posts are left.
 */
public class FollowResponse {
    /**
     * Both flags start false, so an answer that sets neither reads as a load-more with older posts
     * left.
     */
    public boolean bover = false;
    public boolean brefresh = false;
    public ArrayList<FollowItem> feedlist = new ArrayList<FollowItem>();
}
