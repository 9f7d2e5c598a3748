package com.zenbedor.mod.user;

/**
 * The answer of a sign-in server: the account signed in, or the sign-in failed.
 */
public interface ILoginServerResp {

    /**
     * LoginHelper passes the type it was given, and calls this only with an id above 0.
     */
    void onSuccess(int logintype, int id, String name, String upic);

    void onFailed();
}
