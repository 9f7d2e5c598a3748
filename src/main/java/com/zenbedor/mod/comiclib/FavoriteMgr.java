/*
 * Keeps the local favourites list (LIST_RESTORE in the list manager) in step with a server, and
 * tracks which chapters and comics are VIP-only. Adding and removing favourites changes the local
 * list and, when the user is logged in, calls the server from a pool thread; list changes that
 * follow network work are posted back through MessageManager.syncRun. updateFavoriteComic sends an
 * MD5 digest of the local id string. The server's result either echoes that digest, meaning
 * nothing changed, or is a JSON id list that updateComic merges in. VIP chapter ids and the VIP
 * date come from updateVipSection and are read by isVipSec, isVipComic and CheckVipSec.
 */
package com.zenbedor.mod.comiclib;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteMgr {
    public static FavoriteMgr getInstance() {
        return _inst;
    }
    
    /**
     * Refuses only when the list already holds more than 1000 entries, so a list of exactly 1000
     * still accepts one more. The server add runs in the background and its reply is ignored. The
     * local list gains the comic whether the user is logged in or not.
     */
    public boolean addFavoriteComic(final ComicInfoBase info) {
        ComicList restoreList = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
        if (restoreList != null && restoreList.size() > 1000){
            BaseToast.show("最多只能收藏1000本漫画");
            return false;
        }
        if (ModMgr.getUserMgr().isLogin()) {
            MessageManager.Runner run=new MessageManager.Runner() {
                @Override
                public void call() {
                    addServerFavoComic(info.rid);
                }
            };
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,run);
            BaseToast.show("漫画已收藏，请在“我的”中查看");
        }else{
            BaseToast.show("登录之后可保存你的漫画收藏哦");
        }
        info.bRestore=true;
        ModMgr.getListMgr().addComic(ListType.LIST_RESTORE, info);
        return true;
    }
    
    /**
     * Joins ids with "|": ["a","b","c"] gives "a|b|c", and an empty list gives "".
     */
    String getIdsStr(List<String> ids){
        StringBuilder rids=new StringBuilder();
        for (String id:ids){
            if (rids.toString().equals(""))
                rids.append(id);
            else{
                rids.append("|");
                rids.append(id);
            }
        }
        return rids.toString();
    }
    /**
     * When logged in, the local entry is removed only after the server replies "ok", and that
     * removal runs through syncRun. On any other reply a toast is shown and the local list is left
     * unchanged. When logged out, the entry is removed at once. The method returns true in every
     * case, before the server has answered.
     */
    public boolean deleteFavoriteComic(final  ComicInfoBase info) {
        if (ModMgr.getUserMgr().isLogin()) {
            MessageManager.Runner run=new MessageManager.Runner() {
                @Override
                public void call() {
                    String ret=deleteServerFavoComic(info.rid);
                    if ("ok".equals(ret)){
                        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
                                // indexOfEx gives -1 when the comic is no longer in the list, and
                                // the delete is then skipped.
                                int pos = list.indexOfEx(info);
                                if (pos != -1)
                                    ModMgr.getListMgr().deleteComic(ListType.LIST_RESTORE, pos);
                            }
                        });
                    }else{
                        BaseToast.show("取消收藏失败，请联网取消，保证服务器同步数据");
                    }
                }
            };
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,run);
        }else{
            // 本地随时同步
            ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
            int pos = list.indexOfEx(info);
            if (pos != -1)
                ModMgr.getListMgr().deleteComic(ListType.LIST_RESTORE, pos);
        }
        return true;
    }
    /**
     * Returns the live list held by this manager, not a copy.
     */
    public ArrayList<String> getVipSection(){
        return vipsectionarr;
    }
    /**
     * Does nothing unless LocalADMgr's bVipSection flag is set. The fetch runs on a pool thread
     * and parsing runs on syncRun. The previous chapter list is kept when the reply is empty, has
     * no "date", or has a list that fails to parse; the date is still updated in that last case.
     */
    public void updateVipSection(){
        if (!LocalADMgr.getInstance().bVipSection)
            return;
        MessageManager.Runner run=new MessageManager.Runner() {
            @Override
            public void call() {
                String userServer = "http://api.example/php/getlist.php?act=getvipsection&"
                        + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(userServer);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret))
                            return;
                        Map<String,String> jmap= JsonUtils.jsonToMap(ret);
                        if (jmap!=null&&jmap.get("date")!=null){
                            String slist=jmap.get("list");
                            vipdate=jmap.get("date");
                            ArrayList<String> tmplist=JsonUtils.jsonToList(slist);
                            if (tmplist!=null)
                                vipsectionarr=tmplist;
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,run);
    }
    /**
     * Date string from the last VIP reply that carried one; null until then.
     */
    String vipdate;
    /**
     * VIP chapter ids; the whole list is replaced on update, never edited in place.
     */
    ArrayList<String> vipsectionarr=new ArrayList<String>();
    /**
     * Returns true only when the upgrade dialog was shown: the flag is on, the chapter is in the
     * VIP list, and vipStatus is not 1.
     */
    public boolean CheckVipSec(String sec){
        if (!LocalADMgr.getInstance().bVipSection)
            return false;
        if (isVipSec(sec)){
            if (ModMgr.getUserMgr().vipStatus()!=1)
            {
                new AlertDialog.Builder(MainActivity.getInstance())
                        .setMessage("该章节暂时只对VIP用户开放,是否现在开通VIP?")
                        .setPositiveButton("是", vipLoginListener)
                        .setNegativeButton("不了", null)
                        .show();
                return true;
            }
        }
        return false;
    }
    /**
     * Linear scan over the chapter ids; zjid must be non-null because equals is called on it.
     */
    public boolean isVipSec(String zjid){
        for (String sec:vipsectionarr){
            if (zjid.equals(sec)){
                return true;
            }
        }
        return false;
    }
    /**
     * A comic is VIP only when its updateTime exactly equals the VIP date. The result is false for
     * a null comic, an empty updateTime, or before any VIP date has loaded, because vipdate is
     * null then.
     */
    public boolean isVipComic(ComicInfoBase comic){
        if (comic==null)
            return false;
        if (TextUtils.isEmpty(comic.updateTime))
            return false;
        if (comic.updateTime.equals(vipdate))
            return true;
        else
            return false;
    }
    /**
     * Positive button: starts login when the user has neither a device id nor a login; otherwise
     * opens VipInfoFragment.
     */
    DialogInterface.OnClickListener  vipLoginListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (TextUtils.isEmpty(ModMgr.getUserMgr().getDevice())&&!ModMgr.getUserMgr().isLogin()){
                ModMgr.getUserMgr().Login(MainActivity.getInstance());
            }else{
                FragmentControl.getInstance().showMainFrag(new VipInfoFragment(),"VipInfoFragment");
            }
        }
    };
    /**
     * The id string is built on the calling thread before the job starts, so the digest reflects
     * the list at call time; ids "a","b" are hashed as "a|b". The method returns true at once.
     */
    public boolean updateFavoriteComic(){
        ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
        final StringBuilder lsb=new StringBuilder();
        for (ComicInfoBase info:list){
            if (lsb.toString().equals(""))
                lsb.append(info.rid);
            else{
                lsb.append("|");
                lsb.append(info.rid);
            }
        }
        MessageManager.Runner run=new MessageManager.Runner() {
            @Override
            public void call() {
                final String comicmd= Md5Helper.toMD5(lsb.toString());
                String userServer = "http://api.example/php/getlist.php?act=getcomicfavoritelist&md="+
                        comicmd+"&"
                        + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(userServer);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret))
                            return;
                        Map<String,String> jmap= JsonUtils.jsonToMap(ret);
                        if (jmap!=null&&jmap.get("success")!=null){
                            String strRet=jmap.get("success");
                            String restr=jmap.get("result");
                            if ("ok".equals(strRet)){
                                // A digest that matches means the server holds the same set. A
                                // reply of "ok" with an empty result still goes on to updateComic,
                                // which uploads the local ids.
                                if (!TextUtils.isEmpty(restr)&&restr.equals(comicmd)){
                                    return;
                                }
                                updateComic(restr);
                            }
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,run);
        return true;
    }
    /**
     * temp holds the ids the server has but the local list lacks. Example: local [1,2] and server
     * [2,3] give temp [3], and the upload sends "1|2|3".
     */
    private void updateComic(String restr){
        ArrayList<String> serverids=new ArrayList<String>();
        if (!TextUtils.isEmpty(restr)){
            serverids=JsonUtils.jsonToList(restr);
        }
        final ArrayList<String> temp=new ArrayList<String>();
        ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
        final ArrayList<String> localids=new ArrayList<String>();
        for (ComicInfoBase info:list){
            localids.add(info.rid);
        }
        if (serverids!=null){
            for (String id:serverids){
                if (localids.indexOf(id)==-1)
                    temp.add(id);
            }
        }
        final String alltemp=getIdsStr(localids);
        MessageManager.Runner run=new MessageManager.Runner() {
            @Override
            public void call() {
                // With an empty local list nothing is uploaded, but server-only ids are still
                // fetched below.
                if (TextUtils.isEmpty(alltemp)){

                }else{
                    String allids=alltemp;
                    if (temp.size()>0){
                        String alltemp2=getIdsStr(temp);
                        allids+="|"+alltemp2;
                    }
                    addServerFavoComic(allids);
                }
                int isize=temp.size();
                if (isize==0)
                    return;
                // Rounds up to batches of 50: 120 ids give 3 batches, covering 0–50, 50–100 and
                // 100–120.
                int comiccount=isize/50;
                if (isize%50!=0){
                    comiccount++;
                }
                final ArrayList<ComicInfoBase> newcomics=new ArrayList<ComicInfoBase>();
                for (int i=0;i<comiccount;i++){
                    int start=Math.min(isize,i*50);
                    int end=Math.min(isize,(i+1)*50);
                    List<String> sub=temp.subList(start,end);
                    String subids=getIdsStr(sub);
                    String compicinfo=getServerComicInfo(subids);
                    if (!TextUtils.isEmpty(compicinfo)){
                        ComicLibResponse res = RequestUtils.parseComicJson(compicinfo);
                        if (res.funnyPicList.size()!=0)
                            newcomics.addAll(res.funnyPicList);
                    }else{
                        // An empty reply for any batch ends the merge, so comics from earlier
                        // batches are dropped as well.
                        return;
                    }
                }
                // The local list is changed once, on syncRun, after all batches succeed.
                if (newcomics.size()>0){
                    MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            ModMgr.getListMgr().addComic(ListType.LIST_RESTORE, newcomics);
                        }
                    });
                }
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,run);
    }
    public void userLogout(){
    }
    /**
     * The ids go straight into the query string, joined by "|", and the raw reply body is
     * returned. This is a blocking network call, so it is only invoked from the pool-thread
     * runners.
     */
    private String addServerFavoComic(String ids){
        String userServer = "http://api.example/php/getlist.php?act=addcomicfavorite&rids="+ids+"&"
                + UrlManagerUtils.getUrlSuffix();
        String ret = HttpSession.getString(userServer);
        return ret;
    }
    private String deleteServerFavoComic(String ids){
        String userServer = "http://api.example/php/getlist.php?act=delcomicfavorite&rids="+ids+"&"
                + UrlManagerUtils.getUrlSuffix();
        String ret = HttpSession.getString(userServer);
        return ret;
    }
    private String getServerComicInfo(String ids){
        String userServer = "http://api.example/php/getlist.php?act=getcomicinfofromids&rids="+ids+"&"
                + UrlManagerUtils.getUrlSuffix();
        String ret = HttpSession.getString(userServer);
        return ret;
    }
    /**
     * Created eagerly when the class loads.
     */
    private static FavoriteMgr _inst = new FavoriteMgr();
}
