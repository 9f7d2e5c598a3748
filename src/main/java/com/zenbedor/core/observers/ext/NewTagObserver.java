/*
 * Any badge update that is not overridden is ignored. Each of the five methods takes a count or a
 * flag and does nothing here.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.INewTagObserver;

/** INewTagObserver with empty callbacks; override the ones needed. */
public class NewTagObserver implements INewTagObserver {

    /**
     * Empty by default; override to show the new fan count.
     */
    @Override
    public void INewTagObserver_UpdateNewFans(int count) {
    }

    @Override
    public void INewTagObserver_ScoreChange(int icount) {
    }

    @Override
    public void INewTagObserver_UpdateComicOver(boolean over) {
    }

    @Override
    public void INewTagObserver_UpdateCommentLikeAdd(int icount) {
    }

    @Override
    public void INewTagObserver_UpdateMessage(int icount) {
    }
}
