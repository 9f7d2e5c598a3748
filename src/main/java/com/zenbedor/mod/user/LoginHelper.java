package com.zenbedor.mod.user;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a sign-in (a WeChat code, say) with the account server and hands its answer to the
 * caller on the UI thread.
 */
public class LoginHelper {

    /**
     * Posts params to url; an answer {"success":"ok","result":{"id","uname","pic"}} signs in the
     * account with the given login type, anything else fails.
     */
    public static void register2Server(final int type, final String url, final HashMap<String, String> params,
                                       final ILoginServerResp resp) {
        // The post runs on a NET pool thread. The answer is read and handed on through syncRun on
        // the UI thread.
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final String ret = HttpSession.getStringByPost(url, params, true);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        // "success" must be "ok" in any letter case. No map, any other value or no
                        // result all lead to a failure.
                        Map<String, String> user = map == null || !"ok".equalsIgnoreCase(map.get("success"))
                                ? null : JsonUtils.jsonToMap(map.get("result"));
                        // A missing, non-numeric or non-positive id fails too:
                        // {"success":"OK","result":{"id":"0"}} calls onFailed.
                        int id = user == null ? 0 : StringUtils.String2Int(user.get("id"), 0);
                        if (id <= 0) {
                            notifyFailed(resp);
                        } else if (resp != null) {
                            resp.onSuccess(type, id, user.get("uname"), user.get("pic"));
                        }
                    }
                });
            }
        });
    }

    public static void notifyFailed(ILoginServerResp resp) {
        if (resp != null) {
            resp.onFailed();
        }
    }
}
