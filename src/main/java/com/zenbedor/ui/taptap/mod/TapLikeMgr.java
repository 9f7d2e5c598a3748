/*
 * Keeps a local log of liked tap ids and sends like and delete requests to the tap server. The
 * eager singleton loads the log once at construction from a comma-separated file. postServerLike
 * checks the log and posts on a network thread. Only on a success reply does it add the id and
 * rewrite the file. Each request encrypts its JSON parameters with EasyAES, URL-encodes them into
 * the data query value, and handles the reply in a runner handed to MessageManager.syncRun.
 */
package com.zenbedor.ui.taptap.mod;

import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TapLikeMgr {
	private TapLikeMgr()
	{

		loadLikeArr();
	}
	private static TapLikeMgr instance = new TapLikeMgr();
	public static TapLikeMgr getInst() {
		return instance;
	}

	/**
	 * Despite the extension, the file holds plain text: ids separated by commas.
	 */
	String LogFileName = "logtaplike.jpg";
	/**
	 * Liked tap ids in order of liking, oldest first. addLikedLog caps the list at 1000 entries.
	 */
	private ArrayList<Integer> loglikeidarr = new ArrayList<Integer>();
	
	
	/**
	 * Linear search. item.id is boxed, so indexOf compares by value.
	 */
	public  boolean isLogLiked(TaptapItem item) {
		return loglikeidarr.indexOf(item.id) !=  -1;
	}
	
	void loadLikeArr() {
		
		LogMgr.d("AnimLikeMgr", "start load anim like");
		// On any exception the list keeps whatever ids were read before it.
		try {
			String path = KwDirs.getDir(9) + LogFileName;
				if (KwFileUtils.isExist(path)) {
					String data = KwFileUtils.fileRead(path);
					String[] arr = StringUtils.split(data, ',');
					for (String str : arr) {
						int id = StringUtils.String2Int(str, 0);
						// saveLikeArr writes a comma before each id, so the text begins with an
						// empty piece. Pieces read as 0 are skipped rather than stored.
						if (id == 0) {
							continue;
						}
						loglikeidarr.add(id);
					}
				}
			
		} catch (Throwable e) {
			LogMgr.d("AnimLikeMgr", "exception:" + e.getMessage());
		}
	}
	
	public void saveLikeArr() {
		String path = KwDirs.getDir(9) + LogFileName;
		// An empty list writes nothing, so an existing file keeps its old content. Example: ids 12
		// and 34 are written as ",12,34".
		if (loglikeidarr.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (Integer i : loglikeidarr) {
				builder.append(",");
				builder.append(i);
			}

			KwFileUtils.writeFile(path, builder.toString().getBytes());
		}
	}
	
	public boolean isExistVideo(ArrayList<VideoItem>  arr,int id)
	{
		// arr must not be null. Returns true at the first VideoItem with a matching id.
		for (VideoItem videoItem : arr) {
			
			if (videoItem.id == id) {
				return true;
			}
		}
		
		return false;
		
	}
	

	

	public void addLikedLog(TaptapItem item) {
		// Once 1000 ids are held, the oldest is dropped before adding, so the list never grows
		// past 1000. Duplicates are not checked here.
		if (loglikeidarr.size() > 999) {
			loglikeidarr.remove(0);
		}
		loglikeidarr.add(item.id);
	}
	
	
	public void postServerLike(final TaptapItem info)
	{
		
		// A tap already in the local log is not posted again.
		if (this.isLogLiked(info)) {
			BaseToast.show("已点赞");
			return;
		}

		MessageManager.Runner runner = new MessageManager.Runner(){
			@Override
			public void call() {
		    	StringBuilder sb = new StringBuilder("http://tapserver.example/tapphp/taptap/uploadtap.php?act=");
		    	sb.append("liketap&data=");
		    	
		    	Map<String, String> params = new HashMap<>();
		    	params.put("rid", "" + info.id);
		    	String encript = "";
		    	// If encoding throws, encript stays empty and the request goes out with an empty
		    	// data value.
		    	try {
		    		encript = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(params)), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	sb.append(encript).append("&").append(UrlManagerUtils.getUrlSuffix());
		    	
				final String ret = HttpSession.getString(sb.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){

					@Override
					public void call() {
						// Only the exact reply "success" records the like. The log is saved right
						// after adding, so the file matches memory.
						if ("success".equals(ret)) {
							UmengEventTracker.trackTapLike(info.id);
							TapLikeMgr.getInst().addLikedLog(info);
							TapLikeMgr.getInst().saveLikeArr();
						}
					}
					
				});
				
			}
		};

		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	
		
	}

	public void deleteTap(final TaptapItem item) {
		// Proceeds only for admin type 2 or when the current user id equals the tap's uid.
		if (ModMgr.getUserMgr().getAdminType() != 2
				&& ModMgr.getUserMgr().getUserID() != item.uid) {
			// 非管理员 非原创作者
			return;
		}

		MessageManager.Runner runner = new MessageManager.Runner() {

			@Override
			public void call() {
		    	StringBuilder sb = new StringBuilder("http://tapserver.example/tapphp/taptap/uploadtap.php?act=");
		    	sb.append("delTap&data=");
		    	
		    	Map<String, String> params = new HashMap<>();
		    	// uid is the tap's author, not the current user, so an admin's request carries the
		    	// author's id.
		    	params.put("uid", "" + item.uid);
		    	params.put("rid", "" + item.id);
		    	String encript = "";
		    	try {
		    		encript = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(params)), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	sb.append(encript).append("&").append(UrlManagerUtils.getUrlSuffix());
		    	
				final String ret = HttpSession.getString(sb.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){

					@Override
					public void call() {

						// A deletion counts as done only when the body is exactly "ok", unlike the
						// "success" reply the like request expects.
						if (!TextUtils.isEmpty(ret) && "ok".equals(ret)) {
							BaseToast.show("删除成功,刷新列表即可消失");
						} else {
							BaseToast.show("删除失败,请稍后再试");
						}
					}
					
				});
			}
		};

		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);

	}


	public void deleteTapPart(final TaptapItem item, final TapPartItem partitem) {
		if (ModMgr.getUserMgr().getAdminType() != 2
				&& ModMgr.getUserMgr().getUserID() != item.uid) {
			// 非管理员 非原创作者
			return;
		}

		
		MessageManager.Runner runner = new MessageManager.Runner() {

			@Override
			public void call() {
		    	StringBuilder sb = new StringBuilder("http://tapserver.example/tapphp/taptap/uploadtap.php?act=");
		    	sb.append("delTapPart&data=");
		    	
		    	Map<String, String> params = new HashMap<>();
		    	params.put("uid", "" + item.uid);
		    	params.put("tid", "" + item.id);
		    	// tid and pid name the tap and the part to remove within it.
		    	params.put("pid", "" + partitem.id);
		    	String encript = "";
		    	try {
		    		encript = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(params)), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	sb.append(encript).append("&").append(UrlManagerUtils.getUrlSuffix());
		    	
				final String ret = HttpSession.getString(sb.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){

					@Override
					public void call() {
						
						if (!TextUtils.isEmpty(ret) && "ok".equals(ret)) {
							BaseToast.show("删除成功");
						} else {
							BaseToast.show("该章节已被删除删除失败,请稍后再试");
						}
					}
					
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);

		
	}
	
	public interface LikeRefreshDelegate
	{
		public void refresh();
	}


}
