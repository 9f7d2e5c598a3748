/*
 * Any download callback that is not overridden is ignored. Each of the six methods takes the comic
 * and the part, and progress also takes a percentage, so a subclass can react to just the steps it
 * needs.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.core.observers.ILocalMgrObserver;

/** ILocalMgrObserver with empty callbacks; override the ones needed. */
public class LocalMgrObserver implements ILocalMgrObserver {

    /**
     * Empty by default; override to react when a part's download starts.
     */
    @Override
    public void ILocalMgrObserver_StartDownPart(ComicInfoBase info, ComicPart part) {
    }

    /**
     * Empty by default; override to show download progress.
     */
    @Override
    public void ILocalMgrObserver_DownPartProgress(ComicInfoBase info, ComicPart part, double percent) {
    }

    @Override
    public void ILocalMgrObserver_DownPartFinish(ComicInfoBase info, ComicPart part, boolean bsuccess) {
    }

    @Override
    public void ILocalMgrObserver_PauseDownPart(ComicInfoBase info, ComicPart part) {
    }

    @Override
    public void ILocalMgrObserver_ContinueDownPart(ComicInfoBase info, ComicPart part) {
    }

    @Override
    public void ILocalMgrObserver_DeleteDownPart(ComicInfoBase info, ComicPart part) {
    }
}
