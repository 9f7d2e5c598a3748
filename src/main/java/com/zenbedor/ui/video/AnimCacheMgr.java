/*
 * Downloads one video at a time to a local cache file and tells a delegate when the file can be
 * played. A lazily created singleton reuses a single DownTask: downVideo points it at a new video
 * and starts an async HttpSession whose callbacks come back here. Callbacks are matched against
 * the task's current session, so results from a replaced download are ignored. The delegate is
 * told both during progress and at finish.
 */
package com.zenbedor.ui.video;

import android.net.Uri;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;

public class AnimCacheMgr implements IHttpNotify{
	
	private static AnimCacheMgr g_instance=null;
	DownTask curtask;
	VideoEventDelegate cachedelegate;
	public static AnimCacheMgr getInstance()
	{
		if(g_instance==null)
		{
			g_instance=new AnimCacheMgr();
		}
		return g_instance;
	}
    
	
	class DownTask
	{
		VideoItem videoItem;
		HttpSession session;
		String downpath;
	} 
	
	public void downVideo(VideoItem videoItem,VideoEventDelegate delegate)
	{
		//预先判断是否在下载队列里
		if(curtask!=null)
		{
			if(curtask.videoItem!=null)
			{
				// A request for the video already being fetched starts no second session; its
				// delegate is told when the running one ends.
				if(curtask.videoItem.id==videoItem.id)
				{
					this.cachedelegate=delegate;
					return;
				}
			}
		}
		// A new request replaces the task's video, delegate and session. The previous session is
		// not stopped here; its callbacks are only ignored when they arrive.
		if(curtask==null)
			curtask=new DownTask();
		curtask.videoItem=videoItem;
		this.cachedelegate=delegate;
		curtask.downpath=getVideoPath(videoItem);
    	curtask.session=new HttpSession();
    	curtask.session.asyncDownload(videoItem.url, curtask.downpath, this);
	}
	
	public String getVideoPath(VideoItem item)
	{
		// The file name is the URL's hash code, so the same URL always maps to the same path. The
		// value can be negative, giving a name such as "-123".
		String name=item.url.hashCode()+"";
		return KwDirs.getDir(23)+name;
	}
	
	@Override
	public void IHttpNotifyProgress(HttpSession session, int totalSize,
			int currentSize, byte[] buffer, int writesize) {
		// Progress is only computed once bytes have arrived and the total length is known.
		if(currentSize>0&&totalSize>0)
		{
			// The product is taken in long to keep it from overflowing int: 30,000,000 of
			// 60,000,000 bytes gives 50.
			int percent=(int)((long)currentSize*100/totalSize);
			if(curtask!=null)
			{
				if(curtask.session==session&&cachedelegate!=null)
				{
					// Above 10% the delegate is told on every progress callback, not once, so it
					// may get the same Uri many times.
					if(percent>10)
					{
						//大于10%开始播放
						cachedelegate.onEventDownloadCache(Uri.parse(curtask.downpath));
					}
				} 
			}
			BaseToast.show(percent+"");
		}
	}

	@Override
	public void IHttpNotifyStart(HttpSession session, int totalSize,
			HttpResult res) {
		
	}

	@Override
	public void IHttpNotifyFinish(HttpSession session, HttpResult res) {
		BaseToast.show("下载成功");
		if(curtask!=null)
		{
			if(curtask.session==session&&cachedelegate!=null)
			{
				cachedelegate.onEventDownloadCache(Uri.parse(curtask.downpath));
			} 
			// Clearing the video lets a later request for the same id start a fresh download
			// instead of only swapping the delegate.
			if(curtask.session==session)
				curtask.videoItem=null;
		}
		
	}

	@Override
	public void IHttpNotifyFailed(HttpSession session, HttpResult res) {
		if(curtask!=null&&curtask.session==session)
			curtask.videoItem=null;
		
	}
	
	 public interface VideoEventDelegate {
	        void  onEventDownloadCache(Uri path);
	    }
	
}
