/*
 * Callbacks for account events: login results, logout, auto login, VIP status, refreshed info and
 * ad removal.
 */
package com.zenbedor.core.observers;

public interface IUserMgrObserver {

    void IUserMgrObserver_LoginSuccess();

    void IUserMgrObserver_LoginFailed();

    void IUserMgrObserver_LoginOut();

    void IUserMgrObserver_AutoLoginSuccess();

    void IUserMgrObserver_OpenVip(int status);

    void IUserMgrObserver_RefreshInfo();

    void IUserMgrObserver_RemoveAd(boolean bremove);
}
