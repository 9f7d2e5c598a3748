/*
 * Keeps an in-memory list of novel records and mirrors it to the v3_novel table under list id 1.
 * add, setModify, remove and removeall change only memory and record pending work: new items keep
 * storage id 0, removed rows are queued by storage id, and changed items go into a set. save hands
 * one job to the thread pool. Under the shared lock, that job deletes, inserts and updates in a
 * single transaction and clears the pending state only when it commits. load fills the list from
 * stored rows without marking anything for saving.
 */
package com.zenbedor.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.NovelInfoItem;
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

/**
 * 小说列表：在内存中维护列表，增删改记录后由save()在后台线程批量写入数据库。
 */
public class NovelList implements Iterable<NovelInfoItem>, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	public static final int RECENT_LIST_ID = 1;
	/**
	 * Items in list order; a storage id of 0 means the item has no row yet, and the next save
	 * inserts it.
	 */
	protected ArrayList<NovelInfoItem> novelArray = new ArrayList<NovelInfoItem>();
	public static final String TAG = "NovelList";
	/**
	 * Guards the list and the pending sets between callers and the background save job; the plain
	 * read methods above do not take it.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Set by any change that needs writing and cleared only after a committed save; while it is
	 * false, save() does nothing.
	 */
	private boolean novelSaveFlag = false;
	/**
	 * Collects hashCodeEx() of added items; removals leave stale entries until resetHashCodeEx
	 * rebuilds the set.
	 */
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();
	private Collection<NovelInfoItem> modifyNovel = new HashSet<NovelInfoItem>();
	/**
	 * Storage ids of removed rows waiting to be deleted; ids are kept because the items themselves
	 * have already left the list.
	 */
	private Collection<Long> deleteNovel = new HashSet<Long>();
	private boolean saveRun;//true表示正在存，false表示没有任务

	public Iterator<NovelInfoItem> iterator() {
		return this.novelArray.iterator();
	}

	public int size() {
		return this.novelArray.size();
	}

	public boolean isEmpty() {
		return this.novelArray.isEmpty();
	}

	public NovelInfoItem get(int index) {
		return this.novelArray.get(index);
	}

	public boolean contains(NovelInfoItem item) {
		return this.novelArray.contains(item);
	}

	public int indexOf(NovelInfoItem item) {
		return this.novelArray.indexOf(item);
	}

	/**
	 * 按id查找位置，item不能为null
	 */
	public int indexOfEx(NovelInfoItem item) {
		if (item == null)
			KwDebug.classicAssert(false);
		// Returns the first position whose id field equals the item's, or -1; unlike indexOf it
		// does not use equals().
		for (int i = 0; i < novelArray.size(); i++){
			if(novelArray.get(i).id == item.id){
				return i;
			}
		}
		return -1;
	}

	public boolean add(NovelInfoItem item) {
		if (item == null) {
			KwDebug.classicAssert(false);
			return false;
		}
		// Items given to add() must be new; a non-zero storage id is forced back to 0, so save()
		// inserts a fresh row for the item.
		if (item.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			item.setStorageID(0);
		}
		try {
			lock.lock();

			novelArray.add(item);
			hashCodeEx.add(item.hashCodeEx());
			this.novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	public void setModify(NovelInfoItem item) {
		try {
			lock.lock();
			// Items not in the list are ignored, and an item that is already queued is not counted
			// twice.
			if (contains(item)) {
				if (modifyNovel.contains(item) == false) {
					modifyNovel.add(item);
					this.novelSaveFlag = true;
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public NovelInfoItem remove(int index) {
		if (index < 0 || index >= size()) {
			KwDebug.classicAssert(false);
			return null;
		}
		NovelInfoItem item = null;
		try {
			lock.lock();

			item = novelArray.get(index);
			// Only stored rows need a delete; an unsaved item (storage id 0) simply leaves the
			// list. The item is also dropped from the modify set so that save does not update a
			// row it is deleting.
			if (item.getStorageID() > 0) {
				this.novelSaveFlag = true;
				this.deleteNovel.add(item.getStorageID());
				this.modifyNovel.remove(item);
			}
			novelArray.remove(index);
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}

		return item;
	}

	public void removeall() {
		try {
			lock.lock();

			for (NovelInfoItem item : novelArray) {
				if (item.getStorageID() > 0) {
					this.novelSaveFlag = true;
					this.deleteNovel.add(item.getStorageID());
					this.modifyNovel.remove(item);
				}
			}
			novelArray.clear();
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
	}

	private void resetHashCodeEx() {
		// Rebuilds only when the set holds more than 50 codes and more than twice the list size.
		// For example, 60 codes and 25 items gives 30 > 25, so it rebuilds, while 60 codes and 30
		// items gives 30 > 30, which is false.
		if (hashCodeEx.size() > 50 && hashCodeEx.size() / 2 > novelArray.size()) {
			// 删除个数超过一半表示要对它进行缩容了
			hashCodeEx.clear();
			for (NovelInfoItem item : novelArray) {
				hashCodeEx.add(item.hashCodeEx());
			}
		}
	}

	/**
	 * 数据库初始化的时候调用，标志位为false
	 */
	public boolean addFromDatabase(NovelInfoItem item) {
		// Database rows already have a positive storage id and match what is stored, so they are
		// not marked for saving.
		if (item == null || item.getStorageID() <= 0) {
			KwDebug.classicAssert(false);
			return false;
		}
		try {
			lock.lock();

			novelArray.add(item);
			hashCodeEx.add(item.hashCodeEx());
		} finally {
			lock.unlock();
		}
		return true;
	}

	private boolean saveNovel(SQLiteDatabase db) {
		ContentValues value = null;
		if (novelArray.size() == 0) {
			return true;
		}
		for (NovelInfoItem item : novelArray) {
			// Inserts only items that have no row yet. insert returns the new row id, or -1 when
			// it fails, and that value becomes the item's storage id.
			if (item.getStorageID() == 0) {
				try {
					value = item.getContentValues(RECENT_LIST_ID);
					long nRow = db.insert("v3_novel", null,
							value);
					if (nRow == -1) {
						LogMgr.e(TAG, "saveNovel(error): insert 1");
					}
					item.setStorageID(nRow);// 赋值storageid
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveNovel(error):" + e.getMessage());
				}
			}
		}
		return true;
	}

	private boolean deleteNovel(SQLiteDatabase db) {
		if (this.deleteNovel.size() == 0)
			return true;
		// Each queued id should match exactly one row; any other count is only logged.
		for (Long id : this.deleteNovel) {
			try {
				String where = "id = ?";
				int ret = db.delete("v3_novel", where,
						new String[] { Long.toString(id) });
				if (ret != 1)
					LogMgr.e(TAG, "deleteNovel(error):ret = " + ret);
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deleteNovel(error):" + e.getMessage());
			}
		}
		return true;
	}

	private boolean modifyNovel(SQLiteDatabase db) {
		if (this.modifyNovel.size() == 0)
			return true;
		for (NovelInfoItem item : this.modifyNovel) {
			// Items without a storage id are skipped. Because saveNovel runs first, an item that
			// was added and modified before the same save already has its id here.
			if (item.getStorageID() != 0) {
				try {
					String where = "id = ?";
					String[] whereArgs = { Long.toString(item.getStorageID()) };
					long ret = db.update("v3_novel",
							item.getContentValues(RECENT_LIST_ID), where,
							whereArgs);
					if (ret != 1)
						LogMgr.e(TAG, "modifyNovel(error):" + ret);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "modifyNovel(error):" + e.getMessage());
				}
			} else {
				LogMgr.e(TAG, "modifyNovel(error):no id");
			}

		}
		return true;
	}

	public boolean save() {
		// Only one job is queued at a time; changes made while it runs keep the flag set, and a
		// later save() call writes them.
		if (saveRun)
			return true;
		if (novelSaveFlag == false)
			return true;

		Runnable runnable = new Runnable() {
			public void run() {
				boolean saved = false;
				try {
					lock.lock();

					// Checked again under the lock because an earlier job may already have written
					// the changes.
					if (novelSaveFlag == false)
						return;
					SQLiteDatabase db = DatabaseCenter.getInstance()
							.getWritableDatabase();
					if (db.isOpen() == false) {
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock("NovelList.save");
					db.beginTransaction();
					try {
						// Deletes, then inserts, then updates, all in one transaction while the
						// database center lock is held, so the whole batch commits or none of it
						// does.
						deleteNovel(db);
						saveNovel(db);
						modifyNovel(db);

						db.setTransactionSuccessful();
						saved = true;
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {
						try {
							db.endTransaction();
						} catch (Exception e) {
							// A failing endTransaction means nothing was committed, so the pending
							// sets are kept for the next save.
							saved = false;
						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					// Reset on every exit, including the early returns, so later save() calls are
					// not blocked. The pending sets are cleared only after a commit.
					saveRun = false;
					if (saved) {
						novelSaveFlag = false;
						deleteNovel.clear();
						modifyNovel.clear();
					}

					lock.unlock();
				}
			}
		};
		// Set before the job is submitted so that the worker's reset cannot run first and leave
		// the flag stuck at true.
		saveRun = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, runnable);
		return true;
	}

	boolean load(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Reads every row with list id 1; rows that getInfoFromDatabase rejects are skipped,
			// and the method returns true even when the query throws.
			cursor = db.query("v3_novel", null,
					"listid = ?", new String[] { "" + RECENT_LIST_ID },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				NovelInfoItem item = new NovelInfoItem();
				if (item.getInfoFromDatabase(cursor)) {
					this.addFromDatabase(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadNovel:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null) {
				if (cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
		return true;
	}
}
