package com.zenbedor.ui.social;

import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.base.urlrequest.FeedFollowRequest;

/**
 * The feed of the users one follows, read by cursor: refreshFeed asks for the posts newer than
 * begin, loadmorefeed for those older than end. The answer (see FollowResponse) goes to the
 * delegate, which moves the cursors with setBegin and setEnd.
 */
public class FollowRequest {

    /**
     * One request object reused; each fetch overwrites its parameters.
     */
    private final FeedFollowRequest request = new FeedFollowRequest("");
    private final GaoINet net = new GaoINet();
    private final GaoINet.Delegate delegate;
    private final int type;
    private int begin = 0;
    private int end = 0;

    public FollowRequest(GaoINet.Delegate delegate, int type) {
        this.delegate = delegate;
        this.type = type;
    }

    public void setBegin(int followid) {
        begin = followid;
    }

    public void setEnd(int followid) {
        end = followid;
    }

    public void refreshFeed() {
        fetch("refresh&begin=" + begin);
    }

    public void loadmorefeed() {
        fetch("more&end=" + end);
    }

    private void fetch(String op) {
        // With type 2 and begin 15, refreshFeed sends "type=2&op=refresh&begin=15".
        request.setPara("type=" + type + "&op=" + op);
        net.requestAsync(request.getNextPageUrl(), delegate);
    }
}
