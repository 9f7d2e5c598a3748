package com.zenbedor.mod.user;

import android.app.Activity;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.IModuleBase;

/**
 * The signed-in user: the session, admin rights, VIP state and purchases. It takes the answer
 * of a sign-in server itself.
 */
public interface IUserMgr extends IModuleBase, ILoginServerResp {

    boolean Login(Activity context);

    void logout();

    boolean isLogin();

    int getLoginType();

    int getUserID();

    String getUserPicUrl();

    String getUserName();

    void setPhone(String phone);

    UserItem getUserItem();

    void setUserName(String uname);

    void setUserPicUrl(String upic);

    void checkAdmin();

    /** 0 a user, 1 an admin, 2 a super admin. */
    int getAdminType();

    /**
     * item's price is in fen, as VipGood holds it.
     */
    void buyvip(VipGood item);

    void checkTrade();

    void setFreeVip();

    String getDevice();

    void checkVip();

    void ShowRemoveadDialog(Activity context);

    boolean isforbiduser();

    void changeScore(int nScore);

    boolean isRemoveAd();

    int vipStatus();

    String getVipDeadLine();
}
