package com.zenbedor.ui.fragment;

/**
 * A list page that can load its list again.
 */
public interface ILibRefresh {
    /**
     * List pages implement this so that one call reloads their list.
     */
    void doLibRefresh();
}
