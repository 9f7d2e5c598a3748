/*
 * Loads the page images of one comic part, either from a finished local download or from a picture
 * list fetched from the server, and saves each downloaded page to a cache file. requestPicList
 * fills arrPicItem and reports through ComicPicListDelegate. requestPicPage and refreshPage then
 * start downloads whose DownloadDelegate callbacks are forwarded to ComicPicDelegate. Only one
 * download is tracked at a time, in curDownInfo, and after each reported finish the next queued
 * prefetch page is started. A failed download gets one more try from the item's url1. release
 * cancels the tracked task and drops the delegates and the part.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.CdnCheckMgr;
import com.zenbedor.service.DownloadDelegate;
import com.zenbedor.service.DownloadMgr;
import com.zenbedor.service.DownloadMgr.DownType;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ComicPicRequest implements DownloadDelegate
{
	public static final String Tag = "ComicPicRequest";
	/**
	 * How many pages after the requested one prefetchPage checks and queues when their cache files
	 * are missing.
	 */
	private static final int Prefetch_Num = 2;
	private static  final String PIC_EXT = ".pic";
	private ComicPicDelegate	comicDelegate;
	private ComicPicListDelegate picListDelegate;
	private ComicPart	comicPart;
	private ArrayList<ComicPicItem> arrPicItem=new ArrayList<ComicPicItem>();
	/**
	 * The single tracked download, shared by requestPicPage, refreshPage, schedulePrefetch and the
	 * download callbacks; a taskid of -1 means nothing is tracked.
	 */
	private DownInfo		curDownInfo=new DownInfo();
	/**
	 * Queue of pages still to prefetch; prefetchPage rebuilds it and schedulePrefetch takes one
	 * item at a time from its front.
	 */
	private ArrayList<ComicPicItem> arrPrefetchItem=new ArrayList<ComicPicItem>();
	/**
	 * Page of the last request, so asking for the same page again returns at once without any
	 * callback.
	 */
	private int			curRequestPage=-1;
	/**
	 * True only for a LocalPartTask whose path exists and whose status is finished; then every
	 * download method returns at once and the list is built from local files.
	 */
	private boolean     bLocalPart=false;
	public ComicPicRequest(ComicPart part)
	{
		comicPart=part;
		if (part instanceof LocalPartTask)
		{
			if (KwFileUtils.isExist(((LocalPartTask)part).path)  && 
				((LocalPartTask)comicPart).status == LocalPartTask.LocalStatus.Status_DownFinish)
			{
				bLocalPart=true;
			}
		}
	}

	/**
	 * Deletes the whole directory that getPicPath writes into, so every cached page is removed.
	 */
	public static void cleanCache()
	{
		String picdir = KwDirs.getDir(10);
		KwFileUtils.deleteFile(picdir);
	}
	public void setComicDelegate(ComicPicDelegate delegate)
	{
		comicDelegate=delegate;
	}
	public void setPicListDelegate(ComicPicListDelegate delegate)
	{
		picListDelegate=delegate;
	}
	public ComicPart getPart()
	{
		return comicPart;
	}
	public ArrayList<ComicPicItem> getPicItem()
	{
		return arrPicItem;
	}
	public ComicPicItem getPicItem(int page)
	{
		if(page<arrPicItem.size() && page>=0)
		{
			return arrPicItem.get(page);
		}else
		{
			return null;
		}
		
	}
	/**
	 * Cancels the tracked download; after this, callbacks find null delegates and report nothing.
	 */
	public void release()
	{
		if(curDownInfo!=null && curDownInfo.taskid!=-1)
		{
			DownloadMgr.removeTask(curDownInfo.taskid);
		}
		comicDelegate=null;
		picListDelegate=null;
		comicPart=null;
	}
	/**
	 * Items without an id use their url as the path, which is how local items are read. Otherwise
	 * the id, with slashes and backslashes turned into underscores, becomes the file name, and its
	 * last two characters name a subdirectory. Example: id "a/b/c12" gives the path
	 * <dir>12/a_b_c12.pic. The id needs at least two characters.
	 */
	public static String getPicPath(ComicPicItem picItem)
	{
		if (TextUtils.isEmpty(picItem.id))
			return picItem.url;
		String tempdir = KwDirs.getDir(10);
		String name = picItem.id.replace('/', '_').replace('\\', '_');
		String subdir = name.substring(name.length()-2);
		// A ".." subdirectory would point at the parent directory, so it is mapped to "__".
		if ("..".equals(subdir))
			subdir = "__";
		tempdir+=subdir+File.separator;
		File file = new File(tempdir);
		// The directory is created on demand; a failure is only logged and the path is still
		// returned.
		if (!file.exists())
		{
			try{
				file.mkdirs();
			}catch(Exception e)
			{
				Log.d(Tag, "getPicPath create dir error");
			}
			
		}
		String path=tempdir+name+PIC_EXT;
		return path;
	}
	public boolean isComicPathExist(int page)
	{
		if(page<arrPicItem.size() && page>=0)
		{
			ComicPicItem pipItem=arrPicItem.get(page);
			String path=ComicPicRequest.getPicPath( pipItem );
			if ( KwFileUtils.isExist( path ) )
				return true;
			else
				return false;
		}else
		{
			return false;
		}
	}
	/**
	 * The memory-cache key is the url, with "_" and ptype appended when ptype is nonzero, e.g. url
	 * "u" with ptype 2 gives "u_2".
	 */
	public Bitmap getPicFromCache(int page)
	{
		if(page<arrPicItem.size() && page>=0)
		{
			ComicPicItem pipItem=arrPicItem.get(page);
			String key=pipItem.url;
			if (pipItem.ptype!=0)
			{
				key+="_";
				key+=pipItem.ptype;
			}
			return ImageCache.getInst().getBitmapFromMemCache  ( key );
		}else
		{
			return null;
		}
	}
	
	public void requestPicPage(int page)
	{
		if (bLocalPart)
			return ;
		if(page<arrPicItem.size() && page>=0)
		{
			ComicPicItem pipItem=arrPicItem.get(page);
			if (pipItem.page == curRequestPage)
				return;
			int fetchpage = pipItem.page;
			curRequestPage = pipItem.page;
			String path=ComicPicRequest.getPicPath( pipItem );
			// A page that is already cached is reported as a success at once, and only the
			// prefetch is refreshed.
			if ( KwFileUtils.isExist( path ) )
			{
				if( comicDelegate!=null)
				{
					comicDelegate.OnGetPicFinish( fetchpage, true );
				}
				prefetchPage( fetchpage );
				return ;
			}
			// The page is already downloading, so only the prefetch queue is rebuilt.
			if( curDownInfo.taskid!=-1 && curDownInfo.page==fetchpage )
			{
				prefetchPage( fetchpage );
				return ;
			}
			// Any other tracked download, such as a prefetch, is cancelled so the requested page
			// takes the single slot.
			if( curDownInfo.taskid!=-1 )
			{
				DownloadMgr.removeTask( curDownInfo.taskid );
				curDownInfo.taskid = -1;
			}
			
			// Zero leaves the one url1 fallback in DownloadDelegate_Finish available for this
			// page.
			retrytimes=0;
			curDownInfo.picid = pipItem.id;
			curDownInfo.page = pipItem.page;
			curDownInfo.picItem=pipItem;
			curDownInfo.taskid =DownloadMgr.getInstance().addTask( pipItem.url, 
																   pipItem.referurl, 
																   path, 
																   0, 
																   DownType.Picture, 
																   this,
																   null );
			// Because a task is now tracked, schedulePrefetch starts nothing here; the queue waits
			// until this download finishes.
			prefetchPage( fetchpage );
			return ;
		}
	}
	/**
	 * 0 means the url1 fallback is still available for the tracked page; 1 means it has been used
	 * or skipped.
	 */
	int retrytimes=0;
	/**
	 * Forces a new download of the page from url1 into the same cache path. It returns when the
	 * item has no url1. It does not check the cache file or curRequestPage. With retrytimes set to
	 * 1, a failure is reported and not retried.
	 */
	public void refreshPage( int page)
	{
		if (bLocalPart)
			return ;
		if(page<arrPicItem.size() && page>=0)
		{
			ComicPicItem pipItem=arrPicItem.get(page);
			if (TextUtils.isEmpty( pipItem.url1 ) )
				return ;
			if( curDownInfo.taskid!=-1)
			{
				DownloadMgr.removeTask( curDownInfo.taskid );
				curDownInfo.taskid = -1;
			}
			
			curRequestPage = pipItem.page;
			String path=ComicPicRequest.getPicPath( pipItem );
			retrytimes=1;
			curDownInfo.picid = pipItem.id;
			curDownInfo.page = pipItem.page;
			curDownInfo.picItem=pipItem;
			curDownInfo.taskid =DownloadMgr.getInstance().addTask( pipItem.url1, 
																	pipItem.referurl, 
																   path, 
																   0, 
																   DownType.Picture, 
																   this,
																   null );
		}
	}
	/**
	 * Queues up to Prefetch_Num following pages whose files are missing. From page 5 of 8 items it
	 * checks 6 and 7; from page 6 it checks only 7. Any earlier queue is dropped.
	 */
	private void prefetchPage(int page)
	{
		if (bLocalPart)
			return ;
		arrPrefetchItem.clear();
		for(int i=1;i<=Prefetch_Num;i++)
		{
			if(page+i<arrPicItem.size())
			{
				ComicPicItem pipItem=arrPicItem.get(page+i);
				String path=ComicPicRequest.getPicPath( pipItem );
				if ( !KwFileUtils.isExist( path ) )
				{
					arrPrefetchItem.add(pipItem);
				}	
			}
		}
		schedulePrefetch();
	}
	/**
	 * Starts at most one queued page, and only when no download is tracked. Because
	 * DownloadDelegate_Finish calls it again, the queue drains one page per finished download.
	 */
	private void schedulePrefetch()
	{
		if (bLocalPart)
			return ;
		if(curDownInfo.taskid!=-1)
			return ;
		if (arrPrefetchItem.size() <= 0)
			return;
		
		ComicPicItem item=arrPrefetchItem.get(0);
		LogMgr.d(Tag,"(schedulePrefetch)Prefetch page"+item.page +" url:"+ item.url);
		retrytimes=0;
		curDownInfo.picid = item.id;
		curDownInfo.page = item.page;
		curDownInfo.picItem=item;
		curDownInfo.taskid= DownloadMgr.getInstance().addTask( item.url, 
																item.referurl, 
															    ComicPicRequest.getPicPath( item ), 
															    0, 
															    DownType.Picture, 
															    this,
															    null );
		arrPrefetchItem.remove(0);
	}
	/**
	 * State of the tracked download: its task id, page, picture id and item, which the url1
	 * fallback reuses.
	 */
	public class DownInfo
	{
		int taskid=-1;
		int page=-1;
		String picid;
		ComicPicItem picItem;
	}
	/**
	 * Pages held back from arrPicItem for non-VIP users until completepics moves them in.
	 */
	private ArrayList<ComicPicItem> arrCompletePicItem=new ArrayList<ComicPicItem>();
	/**
	 * Adds "?" to the base, then "special=1&" when vipStatus is 1 or 5 and the server_vip_comic
	 * setting (default true) is on, then the common URL suffix.
	 */
	private String getPicListUrl(String urlbase)
	{
			   StringBuilder url = new StringBuilder();
			   url.append(urlbase);
			   url.append("?");
			   if ( ( ModMgr.getUserMgr().vipStatus() == 1  ||
					  ModMgr.getUserMgr().vipStatus() == 5 )&& 
					ConfMgr.getBoolValue("appconfig", "server_vip_comic", true) )
			   {
				   url.append("special=1&");
			   }
			   url.append( UrlManagerUtils.getUrlSuffix() ) ;
			   return url.toString();
	}
	public void requestPicList()
	{
		if (bLocalPart)
		{
			// Local part: builds pageSum items whose url is the part path plus the page index.
			// They have no id, so getPicPath returns that file directly.
			Runner rc = new Runner()
			{
				public void call()
				{
					if (picListDelegate==null)
						return ;
					LocalPartTask tasItem=(LocalPartTask)comicPart;
					if (tasItem.status != LocalPartTask.LocalStatus.Status_DownFinish )
					{
						return ;
					}
					arrPicItem.clear();
					
					String tempdir = tasItem.path;
					tempdir+=File.separator;
					
					for(int i=0;i< tasItem.pageSum;i++)
					{
						ComicPicItem item=new ComicPicItem ();
						item.url = tempdir+i;;
						item.page=i;
						arrPicItem.add(item);
					}
					picListDelegate.OnGetPicListFinish(true);
				}
			};
			MessageManager.getInstance().asyncRun(rc);
			return ;
		}
		final String urltemp = getPicListUrl(comicPart.sectionurl);
		Runner rc = new Runner()
		{
			@Override
			public void call()
			{
				String data = HttpSession.getString(urltemp);
				// If the first request returns nothing, the same URL is tried once more with its
				// domain replaced by the configured server IP.
				if (data==null)
				{
					String ip="203.0.113.10";
					ip = ConfMgr.getStringValue("appconfig", "serverip", ip);
					String httpurl="http://"+ip;
					String urlnew = UrlManagerUtils.replayDomain(urltemp,httpurl);
					data=HttpSession.getString(urlnew);
				}
				if( data==null)
				{
					onRequestPicListError();
					return ;
				}
				Map<String, String> map = JsonUtils.jsonToMap(data);
				if(map==null)
				{
					LogMgr.e(Tag, "return data not json,data = " + data );
					onRequestPicListError( );
					return ;
				}
				String status=(String)map.get("success");
				String retdata=(String)map.get("result");
				// The reply must have success equal to "OK" and a result field holding a JSON
				// array of per-picture JSON objects.
				if(status!=null && status.equals("OK")&& retdata!=null)
				{
					final ArrayList<String> datalist=JsonUtils.jsonToList(retdata);
					if(datalist==null)
					{
						onRequestPicListError(  );
						return ;
					}
					// The item lists are rebuilt inside a runner passed to MessageManager.syncRun,
					// not on this pool thread.
					MessageManager.getInstance().syncRun(new Runner()
					{
						public void call()
						{
							if (picListDelegate==null)
								return ;
							arrPicItem.clear();
							arrCompletePicItem.clear();

							int sumlen = datalist.size();
							for(int i=0;i<datalist.size();i++)
							{
								String picurl=datalist.get(i);
								Map<String, String> map = JsonUtils.jsonToMap(picurl);
								// Parsing stops at the first entry that is not JSON; earlier
								// entries are kept and success is still reported.
								if ( map==null ) break;
								
								ComicPicItem item=new ComicPicItem();
								String strtemp= (String)map.get("id");
								if(null!=strtemp) item.id = strtemp;
								strtemp = (String)map.get("url");
								if(null!=strtemp) item.url=strtemp;
								strtemp= (String)map.get("refer");
								// A refer value of "None" counts as absent.
								if(null!=strtemp && !"None".equals(strtemp)) item.referurl=strtemp;
								strtemp= (String)map.get("downurl");
								if(null!=strtemp) item.downurl=strtemp;
								strtemp= (String)map.get("downurl1");
								if(null!=strtemp) item.downurl1=strtemp;
								strtemp= (String)map.get("size");
								if(null!=strtemp)
								{
									item.size=StringUtils.String2Int(strtemp, 0);
								}
								strtemp= (String)map.get("url1");
								if(null!=strtemp) item.url1=strtemp;
								
								// downurl falls back to url; only when downurl is present does
								// downurl1 fall back to url1.
								if ( TextUtils.isEmpty( item.downurl ) )
									item.downurl = item.url;
								else if( TextUtils.isEmpty( item.downurl1 )  )
									item.downurl1 = item.url1;
								
								item.url=CdnCheckMgr.getInstance().reseturlcdn(item.url);
								item.downurl=CdnCheckMgr.getInstance().reseturlcdn(item.downurl);
								
								item.page=i;
								// non-VIP users get the pages past 70% held back until completepics()
								if ( ModMgr.getUserMgr().vipStatus() == 1 || arrPicItem.size()<=sumlen*0.7)
								{
									// With sumlen 10, items are added while arrPicItem holds at
									// most 7, so pages 0 to 7 go here and pages 8 and 9 are
									// withheld. Only vipStatus 1 skips the split, while
									// getPicListUrl also accepts 5.
									arrPicItem.add(item);
								}else
									arrCompletePicItem.add( item );
							}
							picListDelegate.OnGetPicListFinish(true);
						}
					});
				}else
				{
					onRequestPicListError();
				}
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, rc);
	}
	/**
	 * Appends the withheld pages and returns how many were moved; this is 0 when nothing was
	 * withheld.
	 */
	public int completepics()
	{
		int len = arrCompletePicItem.size();
		arrPicItem.addAll(arrCompletePicItem);
		arrCompletePicItem.clear();
		return len;
	}
	public boolean isAllComplete()
	{
		return arrCompletePicItem.size()<=0;
	}
	/**
	 * Total page count, including pages still withheld.
	 */
	public int getrealsize()
	{
		return arrPicItem.size()+arrCompletePicItem.size();
	}
	/**
	 * Reports failure through the same syncRun path as success, so the list delegate gets one
	 * callback either way.
	 */
	private void onRequestPicListError()
	{
		MessageManager.getInstance().syncRun( new Runner()
		{
			public void call()
			{
				if(picListDelegate!=null)
				{
					picListDelegate.OnGetPicListFinish(false);
				}
			}
		} );
	}

	@Override
	public void DownloadDelegate_Start(int taskid, String url, String path,
			int totalSize, int requestTotal, DataSrc src, HttpInfo httpInfo) 
	{
		// Callbacks for task ids other than the tracked one, such as cancelled prefetches, are
		// ignored.
		if(curDownInfo.taskid==taskid)
		{
			if(comicDelegate!=null)
			{
				comicDelegate.OnGetPicStart( curDownInfo.page );
			}
		}
	}

	@Override
	public void DownloadDelegate_Progress(int taskid, int totalSize,
			int downloadSize, float speed) 
	{
		if(curDownInfo.taskid==taskid)
		{
			if(comicDelegate!=null)
			{
				// The second argument is the downloaded fraction: 300 of 1200 bytes gives 0.25.
				comicDelegate.OnGetPicProgress( curDownInfo.page, (float)(downloadSize*1.0/totalSize) );
			}
		}
	}

	@Override
	public void DownloadDelegate_Finish(int taskid, ErrorCode error, String path) 
	{
		if ( null != error )
		{
			LogMgr.d(Tag, "get pic finish " + error.ordinal() +" id:"+taskid );
		}
		// On the first failure of the tracked task, when url1 is set, the same page restarts from
		// url1 into the same path and no finish is reported. retrytimes becomes 1, so a second
		// failure is reported.
		if(curDownInfo.taskid==taskid &&
		   error != ErrorCode.SUCCESS &&
		   retrytimes == 0 &&
		   !TextUtils.isEmpty( curDownInfo.picItem.url1 ) )
		{
			curDownInfo.taskid =DownloadMgr.getInstance().addTask( curDownInfo.picItem.url1, 
																  curDownInfo.picItem.referurl, 
																  ComicPicRequest.getPicPath( curDownInfo.picItem ) , 
																  0, 
																  DownType.Picture, 
																  this,
																  null );
			retrytimes=1;
			return ;
		}
		// A reported finish clears the tracked state before schedulePrefetch, which lets the next
		// queued page start.
		if(curDownInfo.taskid==taskid && comicDelegate!=null)
		{
			boolean bResult = (error==ErrorCode.SUCCESS)?true:false;
			comicDelegate.OnGetPicFinish( curDownInfo.page, bResult );
			curDownInfo.page=-1;
			curDownInfo.taskid=-1;
			curDownInfo.picid="";
			schedulePrefetch();
			// Storage errors also show a toast telling the user to clear the cache.
			if(error==ErrorCode.NO_SDCARD || error==ErrorCode.NOSPACE)
			{
				BaseToast.show("您的手机空间不足，请在“我的”中清除缓存");
			}
			if ( error != ErrorCode.SUCCESS )
			{
				UmengEventTracker.trackDownComicPicFail( error.toString() );
			}
		}
	}
	public class ImageInfo
	{
		public boolean bCut;
		public Bitmap	 retBitmap;
	}
	public class BitmapInfo
	{
		public int		count;
		public Bitmap  bitmap;
	}
	
	/**
	 * Per-page callbacks use the item's page number. OnGetPicProgress receives the downloaded
	 * fraction, not a speed.
	 */
	public interface ComicPicDelegate
	{
		public void OnGetPicStart(int page);
		public void OnGetPicProgress( int page, float speed );
		public void OnGetPicFinish( int page, boolean bSuccess);
	}
	public interface ComicPicListDelegate
	{
		public void OnGetPicListFinish( boolean bSuccess);
	}
}
