/*
 * Implements IListMgr on top of the database: loadData builds four comic lists, reads the RESTORE
 * and DOWNLOAD ones plus the static anim, music, picture, video and novel lists, then tells list
 * observers that loading is complete. init runs that load and then starts a timer whose callback
 * calls save(); release calls save() once more. The comic add and delete methods find the list by
 * type, change it and post an asynchronous update carrying that list to observers. The comic lists
 * live in the instance, while the other lists are static fields shared by every instance.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IListObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ListMgrImpl implements IListMgr {
	
	private static final String Tag="ListMgrImpl";
	/**<li> 小说列表对象 */
	public static NovelList novelList = new NovelList();
	
	/**
	 * Both this and animarrList are AnimList; they are kept apart in the anim table by loading
	 * with list id 1 and 2.
	 */
	public static AnimList animList = new AnimList();
	
	public static MusicList musicList = new MusicList();
	
	public static PicList picList = new PicList();
	
	/**<li> 视频列表对象 */
	public static AnimList animarrList = new AnimList();
	
		
	/**<li> 漫画列表集合 */
	protected ArrayList<ComicList> listArray = new ArrayList<ComicList>();
	/**<li> 定时保存到db中类实例 */
	private KwTimer saveTimer;
	
	@Override
	public void init()
	{
		loadData();
		// The timer is created only after loadData has returned, so no timed save runs before the
		// lists exist; AnimList.save posts nothing when there is no pending change.
		saveTimer = new KwTimer(new KwTimer.Listener() {				
			@Override
			public void onTimer(KwTimer timer) 
			{
				save();
			}
		});
		saveTimer.start(5*1000);	
	}

	@Override
	public void release()
	{
		// AnimList.save only posts its work to a thread pool, so those writes may finish after
		// release returns.
		save();
	}

	/**
	 * 从db中load数据
	 */
	protected void loadData()
	{
		SQLiteDatabase data = DatabaseCenter.getInstance().getReadableDatabase();
		// On this early return no comic list is created, so getList and every later comic add or
		// delete find no list, and no load-complete message is sent.
		if(data==null || data.isOpen()==false)
		{
			LogMgr.e(Tag, "load:db open error");
			KwDebug.classicAssert(false);
			return;
		}
		
		// One exception ends the remaining loads: if musicList.load throws, the picture, video and
		// novel lists stay unloaded, while the finally still releases the database lock.
		DatabaseCenter.getInstance().lock("Listcomic.load");
		try
		{
			{
				// The storage ids come from the enum position plus an offset. RESTORE and RECENT
				// use +1, DOWNLOAD uses +2 and SCORE uses +3. The RESTORE and DOWNLOAD lists are
				// loaded from the database here.
				ComicList list = new ComicList(ListType.LIST_RESTORE.ordinal()+1, ListType.LIST_RESTORE);
				listArray.add(list);
				loadComic(data, list);
			}
			{
				ComicList list = new ComicList(ListType.LIST_RECENT.ordinal()+1, ListType.LIST_RECENT);
				listArray.add(list);
			}			
			{
				ComicList list = new ComicList(ListType.LIST_DOWNLOAD.ordinal()+2, ListType.LIST_DOWNLOAD);
				listArray.add(list);
				loadComic(data, list);
			}
			{
				ComicList list = new ComicList(ListType.LIST_SCORE.ordinal()+3, ListType.LIST_SCORE);
				listArray.add(list);
			}
			
			// The liked anim list uses id 1 and animarrList uses id 2, so the two AnimLists read
			// separate rows of the anim table.
			animList.load(data, LikeAnimListID);
			musicList.load(data, LikeMusicListID);
			picList.load(data, LikePicListID);

			animarrList.load(data, AnimArrListID);	
			novelList.load(data);
		}catch (Exception e) {
			e.printStackTrace();
			KwDebug.classicAssert(false,e);
		}finally
		{
			DatabaseCenter.getInstance().unLock();	
		}	
		// Sent after the lock is released, and also when one of the loads threw.
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>()
				{
					@Override
					public void call() 
					{
						ob.IListObserver_loadComplete();
					}
				});		
	}
	private final static int LikeAnimListID=1;
	private final static int LikeMusicListID=1;
	private final static int LikePicListID=1;
	private final static int AnimArrListID=2;
	
	/**
	 * Needs a list with a nonzero storage id, which becomes the listid filter on v3_comic. Rows
	 * that fail to parse are skipped, and true is returned even after an SQLException, which is
	 * only logged.
	 */
	boolean loadComic(SQLiteDatabase db,ComicList comiclist)
	{
		if(comiclist==null || comiclist.getStorageID()==0)
		{
			KwDebug.classicAssert(false);
			LogMgr.e(Tag, "loadMusic: check error");
			return false;
		}
		Cursor c = null;
		
		try
		{
			String comicid[] = new String[1];
			comicid[0] = Long.toString(comiclist.getStorageID());
			c = db.query("v3_comic", null, "listid = ?", comicid, null, null, null);
			while (c != null && c.moveToNext()) 
			{
				ComicInfoBase comic = new ComicInfoBase();
				if (comic.getInfoFromDatabase(c))
				{
					// Only download entries get a LocalPartList, keyed by the comic's rid, and it
					// is attached only when its load succeeds.
					if(comiclist.getType() == ListType.LIST_DOWNLOAD)
					{
						//下载列表中的, 计算可看部分情况
						LocalPartList localPartList = new LocalPartList();
						localPartList.comicid = comic.rid;
						if(localPartList.load(db)){
							comic.localPartList = localPartList;
						}
					}
					comiclist.addFromDatabase(comic);
				}
			}
			return true;
		}		 

		catch (SQLException e) 
		{
			e.printStackTrace();
			LogMgr.e(Tag, "loadComic:" + e.getMessage());
			KwDebug.classicAssert(false);
		}
		finally
		{
			if (c != null) 
			{
				if (c.isClosed() == false)
					c.close();
			}
		}
		return true;
	}
	

	/**
	 * 定位list
	 * @param listType[IN]：列表类别
	 */
	private ComicList getComicList(ListType listType)
	{
		// Returns the first list of the given type, or null when loadData did not create one.
		Iterator<ComicList> iter = listArray.iterator();		
		while(iter.hasNext())
		{
			ComicList comicList =(ComicList)iter.next();
			if(comicList.getType() == listType)
				return comicList;
		}
		return null;
	}

	@Override
	public ComicInfoBase addComic(final ListType listType, ComicInfoBase comic) {
		ComicList list = getComicList(listType);
		if(list == null)
		{
			LogMgr.e(Tag, "add comic error,not exist type:"+listType.getTypeName());
			return null;
		}
		// Duplicates are found with indexOfEx; a missing list and a duplicate both return null.
		// Returning the clone hands the caller the object actually stored in the list.
		if(list.indexOfEx(comic)!= -1)
		{//该条目已经在列表里存在，忽略
			LogMgr.e(Tag, "add comic error,exist same comic:"+comic.name);
			return null;
		}
		ComicInfoBase clone = comic.clone();//注意,这里是复制一份ComicInfo加入列表(与传入对象不是同一对象)		
		list.add(clone);
		
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>()
				{
					@Override
					public void call() {
						ob.IListObserver_updateComic(list);					
					}					
				});
		
		return clone;
	}
	
	@Override
	public boolean addComic(final ListType listType, Collection<ComicInfoBase> comincArray) {
		ComicList list = getComicList(listType);
		if(list == null)
		{
			LogMgr.e(Tag, "add comics error,not exist type:"+listType.getTypeName());
			return false;
		}	
		// Every item is checked before list.add, so a duplicate found at the third item returns
		// false with nothing added. Items are compared only with the list, not with each other.
		Iterator<ComicInfoBase> iter = comincArray.iterator();
		while(iter.hasNext())
		{
			ComicInfoBase comic =(ComicInfoBase)iter.next();
			if(list.indexOfEx(comic) != -1)
			{//该条目已经在列表里存在，不添加
				LogMgr.e(Tag, "add comic error,exist same comic:"+comic.name);
				return false;
			}
		}
		list.add(comincArray);
		
		
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>()
				{
					@Override
					public void call() {
						ob.IListObserver_updateComic(list);	
					}						
				});		
		
		return true;
	}

	@Override
	public boolean deleteComic(final ListType listType, int id) {
		ComicList list= getComicList(listType);
		if(list == null)
		{
			LogMgr.e(Tag, "delete comic error,not exist type:"+listType.getTypeName());
			return false;
		}
		// Observers are notified whenever the list exists, whatever remove did, and true is
		// returned.
		list.remove(id);
		
		
		
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>()
				{
					@Override
					public void call() {
						ob.IListObserver_updateComic(list);	
					}						
				});		
		return true;
	}
	
	@Override
	public boolean deleteComic(ListType listType, Collection<Integer> ridArray) {
		return false;
	}
	
	@Override
	public boolean deleteNovel(int id)
	{
		NovelList list= getNovelList();
		if(list == null)
		{
			LogMgr.e(Tag, "delete novel error,not exist novelist");
			return false;
		}
		list.remove(id);		
		return true;
	}
	
	
	
	
	public void save()
	{
		Iterator<ComicList> iterlist = listArray.iterator();		
		while(iterlist.hasNext())
		{
			ComicList comicList = (ComicList)iterlist.next();	
			// Only the RESTORE and DOWNLOAD comic lists are saved. The other comic lists are
			// never loaded or written here.
			if(comicList.listType ==ListType.LIST_RESTORE || comicList.listType ==ListType.LIST_DOWNLOAD)
			{
				comicList.save();
			}
		}		

		animList.save();
		musicList.save();
		picList.save();
		animarrList.save();
		novelList.save();
	}



	@Override
	public NovelList getNovelList() {

		return novelList;
	}

	@Override
	public AnimList getAnimList() {
		return animList;
	}
	@Override
	public AnimList getAnimArrList() {
		return animarrList;
	}

	@Override
	public MusicList getMusicList() {
		return musicList;
	}

	@Override
	public PicList getPicList() {
		return picList;
	}

	@Override
	public ComicList getList(ListType listType) {
		// A null type is flagged and returns null; otherwise the search matches getComicList, so
		// any type loadData did not create also gives null.
		if(listType==null)
		{
			KwDebug.classicAssert(false);
			return null;
		}
		Iterator<ComicList> iter = listArray.iterator();
		
		while(iter.hasNext())
		{
			ComicList comicList = (ComicList)iter.next();
			if(comicList.getType() == listType)
			{
				return comicList;
			}
		}
		
		return null;
	}
}
