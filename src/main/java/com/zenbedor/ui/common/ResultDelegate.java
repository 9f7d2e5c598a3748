package com.zenbedor.ui.common;

/**
 * Told whether an action that ran in the background succeeded.
 */
public interface ResultDelegate {
    /**
     * True only when the background action succeeded; false covers every failure.
     */
    void onResult(boolean bSuccess);
}
