/*
 * Starts a WeChat OAuth login and receives its result, then passes the returned authorization code
 * to the login server through LoginHelper. login stores the caller's ILoginServerResp in a static
 * field and sends a SendAuth request. The SDK later launches this activity, and onCreate or
 * onNewIntent hands the intent to handleIntent, which calls onResp. onResp reads that shared
 * callback, so a second login made before the first response arrives replaces the callback the
 * first response will use.
 */
package com.zenbedor.folkking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.folkking.App;
import com.zenbedor.mod.user.ILoginServerResp;
import com.zenbedor.mod.user.LoginHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Caches the API object from App on first use; if App returns null, the next call asks again.
     */
    public static IWXAPI getWxApi() {
        if (m_wxApi == null)
            m_wxApi = App.getInstance().getWXAPI();
        return m_wxApi;
    }

    /**
     * Returns false without sending when there is no API object, or when the app is not installed
     * (a toast is shown first). A true result only means the request was sent; the outcome arrives
     * later in onResp.
     */
    public static boolean login(Activity ctx, ILoginServerResp resp) {
        IWXAPI m_wxApi = getWxApi();
        if (m_wxApi == null) {
            return false;
        }
        boolean bInst = m_wxApi.isWXAppInstalled();
        int ver = m_wxApi.getWXAppSupportAPI();
        if (!m_wxApi.isWXAppInstalled()) {
            BaseToast.show("需要安装最新版微信哦");
            return false;
        }
        // Stored before sendReq so the callback is in place when the response comes back.
        loginResp = resp;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "fuciyuan";
        m_wxApi.sendReq(req);
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 26)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        IWXAPI wxApi = getWxApi();
        if (wxApi != null)
            wxApi.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent instead of the one the activity was
        // first created with.
        setIntent(intent);
        IWXAPI wxApi = getWxApi();
        if (wxApi != null)
            wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only auth responses reach the login callback; any other type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            int errCode = resp.errCode;
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) resp).code;
                // A success code that carries an empty authorization code still counts as a failed
                // login.
                if (TextUtils.isEmpty(code)) {
                    LoginHelper.notifyFailed(loginResp);
                    return;
                }
                String userServer = "https://user.example/login";
                HashMap<String, String> map = UrlManagerUtils.getUrlSuffixMap();
                map.put("type", "wx");
                map.put("code", code);
                LoginHelper.register2Server(1, userServer, map, loginResp);
            } else {
                LoginHelper.notifyFailed(loginResp);
            }
        }
        // Closes the activity after every response, whether or not it was an auth response.
        finish();
    }

    /**
     * Shared cache filled lazily by getWxApi.
     */
    private static IWXAPI m_wxApi;
    private static final String APP_ID_WX="YOUR_WX_APP_ID";
    /**
     * Callback from the most recent login call, read by onResp.
     */
    private static ILoginServerResp loginResp;
}
