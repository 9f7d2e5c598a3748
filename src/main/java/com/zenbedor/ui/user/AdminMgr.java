package com.zenbedor.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.util.Map;

/**
 * The admins' actions. Each goes to the server's admin endpoint, which checks that the signed-in
 * user (loginuid in the URL suffix) is an admin.
 */
public class AdminMgr {

    private static final String ADMIN_URL = "http://api.service.example/php/admin.php?act=";
    /**
     * Indexed by the forbid dialog's choice, so it must keep the same length and order as the
     * dialog items. The last value, for 永久, is 36500 days, about a hundred years.
     */
    private static final int[] FORBID_DAYS = {1, 7, 30, 36500};

    private static AdminMgr instance;

    /**
     * Made on the first call and kept for later calls.
     */
    public static AdminMgr getInstance() {
        if (instance == null) {
            instance = new AdminMgr();
        }
        return instance;
    }

    /** Clears the server's cache of one list; name says which, in the toast. */
    public void adminClearServerCache(String type, String name) {
        // type goes into the query as given.
        request("clearcache&type=" + type, "已清除缓存" + name);
    }

    public void deleteAnim(VideoItem anim, Context ctx) {
        request("delanim&id=" + anim.id, "视频已删除,刷新列表即可消失");
    }

    /** Asks how long, then forbids the user to post. */
    public void forbiduser(final UserItem user, Context ctx) {
        new AlertDialog.Builder(ctx).setTitle("封禁 " + user.name)
                .setItems(new String[]{"1天", "7天", "30天", "永久"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request("forbiduser&uid=" + user.id + "&days=" + FORBID_DAYS[which], "已封禁");
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** Records the newest picture an admin has seen in the list to check. */
    public void setCheckRecentPicID(int picid) {
        // Sent with no toast on either success or failure.
        request("checkrecentpic&picid=" + picid, null);
    }

    /** Marks a page of a comic chapter as unfit to show. */
    public void setSexPage(ComicPicItem page, ComicPart part) {
        request("sexpage&partid=" + part.id + "&picid=" + page.id, "已标记");
    }

    /** okmsg is toasted when the server did it; with none, nothing is shown either way. */
    private void request(final String act, final String okmsg) {
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new MessageManager.Runner() {
            @Override
            public void call() {
                // The request runs on a pool thread. The reply is handed back through syncRun,
                // where the toast is shown.
                final String ret = HttpSession.getString(ADMIN_URL + act + "&" + UrlManagerUtils.getUrlSuffix());
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (okmsg == null) {
                            return;
                        }
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        // Only a success value of exactly "ok" shows okmsg. A reply that yields no
                        // map, or any other value, shows 操作失败.
                        BaseToast.show(map != null && "ok".equals(map.get("success")) ? okmsg : "操作失败");
                    }
                });
            }
        });
    }
}
