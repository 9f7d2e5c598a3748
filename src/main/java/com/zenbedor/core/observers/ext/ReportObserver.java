/*
 * Any report event that is not overridden is ignored. Each of the three methods takes the reported
 * item and does nothing here.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.observers.IReportObserver;

/** IReportObserver with empty callbacks; override the ones needed. */
public class ReportObserver implements IReportObserver {

    @Override
    public void IReportObserver_PicReport(PicItem pic) {
    }

    @Override
    public void IReportObserver_AnimReport(VideoItem anim) {
    }

    @Override
    public void IReportObserver_ComicReport(ComicInfoBase comic) {
    }
}
