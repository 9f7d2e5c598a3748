/*
 * Callbacks for a settings item that changed, and for the end of a settings update.
 */
package com.zenbedor.core.messagemgr;

public interface IConfigMgrObserver {

    void IConfigMgrObserver_ItemChanged(String sec, String key);

    void IConfigMgrObserver_UpdateFinish(boolean bSuccess);
}
