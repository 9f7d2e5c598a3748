package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.ComicList;

/** IListObserver with empty callbacks; override the ones needed. */
public class ListObserver implements IListObserver {

    /**
     * A method added to IListObserver needs an empty body here too.
     */
    @Override
    public void IListObserver_loadComplete() {
    }

    @Override
    public void IListObserver_updateComic(ComicList list) {
    }
}
