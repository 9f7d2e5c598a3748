/*
 * Keeps the in-memory VideoItem records of one list id and mirrors their changes into the "anim"
 * table in batches. Items read by load carry a positive storage id, while items added at runtime
 * carry 0, which marks them for insertion. remove and removeall queue the storage ids of stored
 * items in deleteAnim, and setModify queues stored items in modifyAnim. save() posts a thread-pool
 * task that, holding the same lock as the mutators, runs the deletes, inserts and updates in one
 * transaction, writing each row with the mListid set by load.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AnimList implements Iterable<VideoItem>, Cloneable, Serializable{

	private static final long serialVersionUID = 1L;
	protected ArrayList<VideoItem> animArray = new ArrayList<VideoItem>();
	/**
	 * Shared by the mutating methods and the background save task, so the pending sets and
	 * saveFlag are not changed while a transaction is writing them.
	 */
	private Lock					lock = new ReentrantLock();
	//是否有修改过但未保存的对象
	private boolean				saveFlag = false;
	//所属列表id
	private int mListid;
	//为提高查找速度而存在
	private Collection<Integer>  hashCodeEx = new HashSet<Integer>();
	
	//数据库中要修改的稿记集
	private Collection<VideoItem> modifyAnim = new HashSet<VideoItem>();
	//数据库中要删除的稿记id集
	private Collection<Long>      deleteAnim = new HashSet<Long>();
	public static final String TAG = "AnimList";
	
	public AnimList(){
		
	}
	@Override
	public Iterator<VideoItem> iterator() 
	{
		return animArray.iterator();
	}
	
	public int		size() { return animArray.size(); }
	public boolean  isEmpty() { return animArray.isEmpty(); }
	public VideoItem		get(int index) { return animArray.get(index); }
	public boolean  contains(VideoItem cl) { return animArray.contains(cl); }
	public int      indexOf(VideoItem item) {return animArray.indexOf(item);}
	
	/**
	 * Matches by the id field instead of equals, scanning from the front, so the first item with
	 * the same id wins; returns -1 when none matches.
	 */
	public int      indexOfEx(VideoItem item)
	{
		if(item==null)
		{
			KwDebug.classicAssert(false);
		}
		
		for(int i=0;i<animArray.size();i++)
		{
			if(animArray.get(i).id == item.id)
			{
				return i;
			}
		}
		return -1;
	}
	
	public boolean add(VideoItem item)
	{
		if(item==null )
		{
			KwDebug.classicAssert(false);
			return false;
		}
		// Only items with storage id 0 are inserted by saveAnim, so a nonzero id on a new item is
		// reset to make sure it gets its own row.
		if(item.getStorageID() != 0)
		{
			KwDebug.classicAssert(false);
			item.setStorageID(0);
		}
		
		lock.lock();
		try{
			animArray.add(item);
			saveFlag = true;
		}finally
		{
			lock.unlock();
		}
		return true;
	}
	public boolean addall(ArrayList<VideoItem> aniarr){
		lock.lock();
		try{
			animArray.clear();
			animArray.addAll(aniarr);
			resetHashCodeEx();
			saveFlag = true;
		}finally
		{
			lock.unlock();
		}
		return true;
		
	}
	
	//数据库中的稿记修改了
	public void setModify(VideoItem item)
	{
		lock.lock();
		try{
			// Only items still in the list (by equals) are queued; queuing the same item again
			// leaves saveFlag as it was.
			if(contains(item))
			{
				if(modifyAnim.contains(item)==false)
				{
					modifyAnim.add(item);
					saveFlag = true;
				}
			}
		}finally
		{
			lock.unlock();
		}
	}
	
	public VideoItem remove(int index)
	{
		if(index <0 || index >= size())
		{
			KwDebug.classicAssert(false);
			return null;
		}
		
		lock.lock();
		try{
			VideoItem anim = animArray.get(index);
			// An item with storage id 0 has no row yet, so removing it queues nothing; one with id
			// 7 puts 7 in deleteAnim and drops any pending update for it.
			if(anim.getStorageID()>0)
			{
				saveFlag = true;
				deleteAnim.add(anim.getStorageID());
				modifyAnim.remove(anim);
			}
			
			animArray.remove(index);
			// Resetting to 0 lets the returned item be passed to add again without tripping its
			// storage-id check.
			anim.setStorageID(0);
			return anim;
		}finally
		{
			lock.unlock();
		}
	}
	
	//清除所有内容
	public void removeall()
	{
		lock.lock();
		try{
			
			Iterator<VideoItem> iter = animArray.iterator();
			while(iter.hasNext())
			{
				VideoItem anim = (VideoItem) iter.next();
				if(anim.getStorageID()>0)
				{
					saveFlag = true;
					deleteAnim.add(anim.getStorageID());
					modifyAnim.remove(anim);
				}
			}
			animArray.clear();
			resetHashCodeEx();
		}finally
		{
			lock.unlock();
		}
	}
	
	//重置hashcodeex
	private void resetHashCodeEx()
	{
		// Rebuilds only when the set holds over 50 entries and more than twice the item count: 120
		// entries over 40 items gives 60 > 40 and rebuilds, while 120 entries over 70 items does
		// not.
		if(hashCodeEx.size()>50 && hashCodeEx.size()/2>animArray.size())
		{
			hashCodeEx.clear();
			
			Iterator<VideoItem> iter = animArray.iterator();
			while(iter.hasNext())
			{
				VideoItem anim = (VideoItem) iter.next();
				hashCodeEx.add(anim.hashCodeEx());
			}
		}
	}
	
	/**
	 * Used while loading: the item already matches its row, so it must have a positive storage id
	 * and saveFlag stays unchanged.
	 */
	public boolean addFromDatabase(VideoItem item)
	{
		if(item==null || item.getStorageID()<=0)
		{
			KwDebug.classicAssert(false);
			return false;
		}
		lock.lock();
		try{
			animArray.add(item);
			hashCodeEx.add(item.hashCodeEx());
		}finally
		{
			lock.unlock();
		}
		return true;
	}
	
	private boolean saveAnim(SQLiteDatabase db)
	{
		if(animArray.size()==0)
		{
			return true;
		}
			
		Iterator<VideoItem> iter = animArray.iterator();
		while(iter.hasNext())
		{
			VideoItem anim = (VideoItem) iter.next();
			if(anim.getStorageID() == 0)
			{
				try{
					// The row id returned by insert becomes the storage id, so the item is not
					// inserted again by the next save.
					long ret = db.insert("anim", null, anim.getContentValues(mListid));
					if(ret == -1)
					{
						LogMgr.e(TAG, "saveAnim(error): insert " + 1);
					}
					anim.setStorageID(ret);
				}catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveAnim(error):" + e.getMessage());
				}
			}
		}
		return true;
	}
	
	//需要删除的稿记存db
	private boolean deleteAnim(SQLiteDatabase db)
	{
		if(deleteAnim.size()==0)
		{
			return true;
		}
		// Each id is deleted on its own; an SQLException on one is logged and the loop goes on
		// with the rest.
		Iterator<Long> iter = deleteAnim.iterator();
		while(iter.hasNext())
		{
			try{
				long animid = (Long) iter.next();
				int ret = db.delete("anim", "id = ?",new String[]{Long.toString(animid)});
				if(ret != 1)
				{
					LogMgr.e(TAG, "deleteAnim(error):ret = " + ret);
				}
			}catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deleteAnim(error):" + e.getMessage());
			}
		}
		return true;
	}
	
	//需要修改的稿记存db
	private boolean modifyAnim(SQLiteDatabase db)
	{
		if(modifyAnim.size()==0)
		{
			return true;
		}
		
		Iterator<VideoItem> iter = modifyAnim.iterator();
		while(iter.hasNext())
		{
			VideoItem anim = (VideoItem) iter.next();
			// The update targets the row by storage id; since saveAnim runs first in save, an item
			// added and then marked modified already has its id here.
			if(anim.getStorageID() != 0)
			{
				try{
					String str[] = new String[1];
					str[0] = Long.toString(anim.getStorageID());
					long ret = db.update("anim", anim.getContentValues(mListid), "id = ?", str);
					if(ret != 1)
					{
						LogMgr.e(TAG, "modifyAnim(error):" + ret);
					}
					
				}catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "modifyAnim(error):" + e.getMessage());
				}
			}else
			{
				LogMgr.e(TAG, "modifyAnim(error):no id");
			}
		}
		return true;
	}
	
	/**
	 * Set before the task is posted and cleared in its finally, so calls to save() made while a
	 * task is pending return at once instead of posting another.
	 */
	private boolean saveRun;
	public boolean save()
	{
		if(saveRun)
		{
			return true;
		}
		if(saveFlag==false)
		{
			return true;
		}
		Runnable r = new Runnable() {
			public void run() {
				boolean saved = false;
				lock.lock();
				try{
					// Checked again under the lock because the flag may have been cleared between
					// posting and running.
					if(saveFlag==false)
					{
						return;
					}
					
					SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
					if(db.isOpen()==false)
					{
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock("AnimList.save");
					db.beginTransaction();
					try{
						deleteAnim(db);
						saveAnim(db);
						modifyAnim(db);
						db.setTransactionSuccessful();
						saved = true;
					}catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false,e);
					}finally{
						try
						{
							db.endTransaction();
						}catch (Exception e) {
							// A failing endTransaction counts as a failed save, so the pending
							// sets are kept for the next one.
							saved = false;
						}
						DatabaseCenter.getInstance().unLock();
					}
				
				}finally{
					// The pending sets and the flag are cleared only when the transaction succeeded,
					// so changes from a failed save are written by the next one.
					saveRun = false;
					if(saved)
					{
						saveFlag = false;
						deleteAnim.clear();
						modifyAnim.clear();
					}
					lock.unlock();
				}
				

			}
		};
		saveRun = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, r);
		return true;
	}
	
	//指定列表id所属的稿记
	boolean load(SQLiteDatabase db,int userid)
	{
		// Sets mListid before querying, so later inserts and updates write the same list id. Rows
		// that fail to parse are skipped, and true is returned even after an SQLException, which
		// is only logged.
		Cursor c = null;
		try{
			String str[] = new String[1];
			str[0] = "" + userid;
			mListid = userid;
			c = db.query("anim", null, "listid = ?", str, null, null, null);
			while(c != null && c.moveToNext())
			{
				VideoItem item = new VideoItem();
				if(item.getInfoFromDatabase(c))
				{
					addFromDatabase(item);
				}
			}
			return true;
		}catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadAnim:" + e.getMessage());
			KwDebug.classicAssert(false);
		}finally{
			if(c!=null)
			{
				if(c.isClosed()==false)
				{
					c.close();
				}
			}
		}
		return true;
	}
	
}
