/*
 * Keeps the user's liked-music list and an in-memory log of ids the server accepted as liked. It
 * also downloads one track at a time to local storage, and deletes a track on the server for its
 * owner or an admin. The liked list lives in the MusicList from ModMgr's list manager. Network
 * work runs as NET jobs on KwThreadPool, and each reply is handled in a Runner passed to
 * MessageManager.syncRun. A download sets curdownitem, and this object, as the IHttpNotify target,
 * clears it on finish or failure, which unlocks the next save.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.bean.CloneUtils;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicLikeMgr implements IHttpNotify{
	/**
	 * Created eagerly and returned by every getInst call, so the server log and the download lock
	 * are shared by all callers.
	 */
	private static MusicLikeMgr instance = new MusicLikeMgr();
	
	public static MusicLikeMgr getInst() {
		return instance;
	}
	
	/**
	 * Membership follows MusicList.indexOfEx, so whatever match rule it applies decides what
	 * counts as already liked.
	 */
	public boolean isMusicLiked(MusicItem info) {
		MusicList mlist = ModMgr.getListMgr().getMusicList();
		return mlist.indexOfEx(info)!=-1;
	}
	
	//用户喜欢
	public void addMusicLiked(MusicItem info) {
		MusicList mlist = ModMgr.getListMgr().getMusicList();
		// The trim runs before the duplicate check, so an already-liked item can still drop the
		// last entry. At 501 entries the list falls to 500, and the new clone brings it back to
		// 501.
		if(mlist.size() > 500) {
			mlist.remove(mlist.size() - 1);
		}
		if(isMusicLiked(info)) {
			return;
		}
		// The list receives the result of CloneUtils.clone, not the caller's instance.
		MusicItem first = CloneUtils.clone(info);
		mlist.add(first);
	}
	
	//记录服务器上已经喜欢的音乐id
	private ArrayList<Integer> loglikeidarr = new ArrayList<Integer>();
	/**
	 * The id log is filled only by addMusicLikedLog after a success reply, so postServerLike skips
	 * ids it already holds.
	 */
	public boolean isLogLiked(MusicItem info) {
		return this.loglikeidarr.indexOf( info.id ) == -1?false:true;
	}
	//用户取消喜欢
	public boolean removeLike(MusicItem info) {
		MusicList mlist = ModMgr.getListMgr().getMusicList();
		int index = mlist.indexOfEx(info);
		if(index!=-1) {
			mlist.remove(index );
		}
		// The result is false in every case, whether or not an entry was removed.
		return false;
	}
	
	public void addMusicLikedLog(MusicItem vitem) {
		// At 1000 ids the oldest, at index 0, goes first, so 1000 becomes 999 and the add makes
		// 1000 again.
		if(loglikeidarr.size() > 999) {
			loglikeidarr.remove(0);
		}
		loglikeidarr.add(vitem.id);
	}
	
	/**
	 * The GET runs on a NET worker, and the tracking event and log entry happen only when the
	 * reply body is exactly success.
	 */
	protected void postServerLike(final MusicItem info) {
		if(this.isLogLiked(info)) {
			return;
		}
		Runner run =new Runner(){
			@Override
			public void call() {
				final String url = "http://api.example/php/server.php?act=likemusic&rid="+info.id+"&"+UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						if("success".equals(ret)) {
							UmengEventTracker.trackLikeMusic(info);
							addMusicLikedLog(info);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.NET, run);
	}
	
	public String getRestorePath(int id, String url) {
		// Names the file from the track id and the url's extension inside KwDirs directory 24, so
		// id 42 with extension mp3 gives 42.mp3 there. IHttpNotifyFinish rebuilds this path from
		// curdownitem, so both must agree.
		return KwDirs.getDir(24) + id + "." + KwFileUtils.getFileExtension(url);
	}
	
	MusicItem curdownitem =null;
	/**
	 * Without storage permission it only requests it and returns, so the user must trigger the
	 * save again. While curdownitem is set, a second call shows a toast and starts nothing.
	 */
	public void saveMusic(MusicItem info,Activity c) {
		if(!AppInfo.hasStoragePermissions(c)) {
			AppInfo.requestStoragePermissions(c);
			return;
		}
		if(curdownitem!=null) {
			BaseToast.show("正在下载上一个轻音,稍后");
			return;
		}
		String path = getRestorePath(info.id, info.url);
		HttpSession session  = new HttpSession();
		// Set before asyncDownload so callbacks for this session find the item.
		curdownitem = info;
		session.asyncDownload(info.url, path, this);
	}

	@Override
	public void IHttpNotifyStart(HttpSession httpSession, int contentlen, HttpResult httpResult) {

	}

	@Override
	public void IHttpNotifyProgress(HttpSession httpSession, int p, int maxlen, byte[] data, int datalen) {
	}

	@Override
	public void IHttpNotifyFinish(HttpSession httpSession, HttpResult httpResult) {
		// With no pending item the callback does nothing. Clearing curdownitem afterwards lets
		// saveMusic start the next download.
		if(curdownitem!=null) {
			String path = getRestorePath(curdownitem.id, curdownitem.url);
			BaseToast. show("轻音成功保存在“"+path+"”中");
			notifySystemMedia(path,""+curdownitem.id);
			curdownitem = null;
		}
	}
	
	public static void notifySystemMedia(String path,String name) {
		if(TextUtils.isEmpty(path))return;
		ContentValues values  = new ContentValues(6);  
        values.put(MediaStore.Audio.Media.TITLE, name);  
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.DATA, path);  
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);  
        String ext = KwFileUtils.getFileExtension(path);  
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "music/" + (TextUtils.isEmpty(ext) ? "*" : ext));  
        
        try {  
            Uri url = App.getInstance().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);  
            App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url));
        } catch (Exception e) { 
        }  
	}

	@Override
	public void IHttpNotifyFailed(HttpSession httpSession, HttpResult httpResult) {
		// Clearing curdownitem releases the lock so another save can start.
		if(curdownitem!=null) {
			BaseToast.show("视频保存失败,请稍后再试");
			curdownitem = null;
		}
	}
	
	/**
	 * Only admin type 2 or the owner, whose user id equals info.uid, goes further. Anyone else
	 * returns silently and the delegate is never called. The uid and rid go into a JSON map, which
	 * is AES-encrypted, URL-encoded and sent as the data parameter.
	 */
	public void deleteMusic(final MusicItem info,final ResultDelegate delegate) {
		if(ModMgr.getUserMgr().getAdminType()!=2&&ModMgr.getUserMgr().getUserID()!=info.uid) {
			return;
		}
		Runner run =new Runner(){
			@Override
			public void call() {
				final String url ="http://api.example/php/server.php?act=delmusic&data=";
				HashMap<String,String> jsonMap = new HashMap<String, String>();
				jsonMap.put("uid",""+info.uid);
				jsonMap.put("rid",""+info.id);
				String data="";
				try {
					// If encoding throws, data stays empty and the request is still sent.
					data =URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(jsonMap)),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				final String ret = HttpSession.getString(url+data+"&"+UrlManagerUtils.getUrlSuffix());
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {

						// A null delegate drops the reply. Otherwise only a body of exactly ok
						// yields true; an empty, null or other body yields false.
						if(delegate!=null) {
							if(!TextUtils.isEmpty(ret)&&"ok".equals(ret)) {
								delegate.onResult(true);
							}else {
								delegate.onResult(false);
							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.NET, run);
	}

}
