/*
 * Callbacks fired when a picture, an animation or a comic is reported.
 */
package com.zenbedor.core.observers;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;

public interface IReportObserver {

    void IReportObserver_PicReport(PicItem pic);

    void IReportObserver_AnimReport(VideoItem anim);

    void IReportObserver_ComicReport(ComicInfoBase comic);
}
