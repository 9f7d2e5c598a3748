package com.zenbedor.ui.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;

import java.util.ArrayList;

/**
 * The hot comments floating over a video page: setAnim loads the video's hot comments, and each
 * updateTime (once a second while the video plays) puts the next one on top of the page's list.
 * AnimHotCommentMgr keeps one controller running at a time.
 */
public class HotCommentController implements GaoINet.Delegate {
    private final AnimHotCommentAdapter adapter;
    private final RecyclerView listview;
    private final ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
    private RequestDispatcher dispatcher;
    private VideoItem anim;
    private int next;

    public HotCommentController(Context context, RecyclerView listview) {
        this.listview = listview;
        adapter = new AnimHotCommentAdapter(context);
        listview.setAdapter(adapter);
    }

    public void setAnim(VideoItem anim) {
        // Stopping first drops any answer still due for the previous video and clears its
        // comments.
        stop();
        this.anim = anim;
        // A null video or an ad loads nothing, so updateTime shows nothing.
        if (anim == null || anim.feedad != null) {
            return;
        }
        // The key is "hot_" plus the video's id, e.g. "hot_42".
        dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_COMMENT, "hot_" + anim.id, this);
        dispatcher.refresh(false);
    }

    @Override
    public void onGaoNetResponseComplete(String str) {
        // After stop the dispatcher is null, so a late answer is dropped.
        if (dispatcher == null || TextUtils.isEmpty(str)) {
            return;
        }
        // Answers add to the list rather than replace it.
        comments.addAll(RequestUtils.parseCommentJson(str).commentList);
    }

    /** Shows the next hot comment while this controller's video plays. */
    public void updateTime() {
        // Comments are not looped: once all have been shown this does nothing until setAnim.
        if (next >= comments.size() || !VideoControl.getInstance().isPlaying()) {
            return;
        }
        AnimPageAdapter.ViewHolder playing = VideoControl.getInstance().getHolder();
        // Compared by identity: only the exact VideoItem given to setAnim counts as playing.
        if (playing == null || playing.animitem != anim) {
            return;
        }
        adapter.addItem(comments.get(next++));
        // New comments go on top, so the list is scrolled back to show them.
        listview.scrollToPosition(0);
    }

    /** Stops loading and showing, and clears the list. */
    public void stop() {
        if (dispatcher != null) {
            // Detaching the delegate keeps a late answer from reaching this controller.
            dispatcher.setDelegate(null);
        }
        dispatcher = null;
        comments.clear();
        next = 0;
        adapter.clearall();
    }
}
