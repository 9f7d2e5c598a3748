/*
 * Callbacks for each step of a comic part's download: start, progress, finish with a success flag,
 * pause, resume and delete. Each callback gets both the comic and the part.
 */
package com.zenbedor.core.observers;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;

public interface ILocalMgrObserver {

    void ILocalMgrObserver_StartDownPart(ComicInfoBase info, ComicPart part);

    void ILocalMgrObserver_DownPartProgress(ComicInfoBase info, ComicPart part, double percent);

    void ILocalMgrObserver_DownPartFinish(ComicInfoBase info, ComicPart part, boolean bsuccess);

    void ILocalMgrObserver_PauseDownPart(ComicInfoBase info, ComicPart part);

    void ILocalMgrObserver_ContinueDownPart(ComicInfoBase info, ComicPart part);

    void ILocalMgrObserver_DeleteDownPart(ComicInfoBase info, ComicPart part);
}
