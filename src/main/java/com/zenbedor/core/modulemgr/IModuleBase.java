package com.zenbedor.core.modulemgr;

/**
 * A module that ModMgr creates at start-up and releases at exit.
 */
public interface IModuleBase {

    /**
     * Called after construction; release is its counterpart.
     */
    void init();

    void release();
}
