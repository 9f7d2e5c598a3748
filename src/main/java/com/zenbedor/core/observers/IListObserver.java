/*
 * Callbacks for a finished list load and for a comic list that changed.
 */
package com.zenbedor.core.observers;

import com.zenbedor.mod.list.ComicList;

public interface IListObserver {

    void IListObserver_loadComplete();

    void IListObserver_updateComic(ComicList list);
}
