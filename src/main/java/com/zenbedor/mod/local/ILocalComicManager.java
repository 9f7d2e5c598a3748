package com.zenbedor.mod.local;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.core.modulemgr.IModuleBase;

import java.util.Collection;

/**
 * Comic downloads: chapters queue up per comic in the download list and download one at a time.
 * index is a chapter's position in the comic's task list.
 */
public interface ILocalComicManager extends IModuleBase {

    /**
     * Queues the given chapters of comic in the download list.
     */
    boolean startDownPart(ComicInfoBase comic, Collection<ComicPart> parts);

    boolean pauseDownPart(ComicInfoBase comic, int index);

    boolean continueDownPart(ComicInfoBase comic, int index);

    boolean deleteDownPart(ComicInfoBase comic, int index);

    boolean pauseAll(ComicInfoBase comic);

    boolean startAll(ComicInfoBase comic);

    boolean deleteAll(ComicInfoBase comic);

    /** Deletes the comic at index of the download list, with its files. */
    boolean deleteComic(int index);

    boolean isDowning(ComicInfoBase comic);
}
