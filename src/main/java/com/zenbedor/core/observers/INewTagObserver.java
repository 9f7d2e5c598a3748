/*
 * Callbacks for new-item badges: new fans, score changes, a comic update, comment likes and
 * messages.
 */
package com.zenbedor.core.observers;

public interface INewTagObserver {

    void INewTagObserver_UpdateNewFans(int count);

    void INewTagObserver_ScoreChange(int icount);

    void INewTagObserver_UpdateComicOver(boolean over);

    void INewTagObserver_UpdateCommentLikeAdd(int icount);

    void INewTagObserver_UpdateMessage(int icount);
}
