/*
 * Keeps an in-memory list of picture records and mirrors it to the fupic table for one list id.
 * add, addall, setModify, remove and removeall change only memory and record pending work: items
 * with storage id 0 wait to be inserted, removed rows are queued by storage id, and changed items
 * go into a set. save hands a single job to the thread pool. Under the shared lock, that job runs
 * deletes, inserts and updates in one transaction and clears the pending state only on commit.
 */
package com.zenbedor.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.PicItem;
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
 * 图片列表：在内存中维护列表，增删改记录后由save()在后台线程批量写入数据库。
 */
public class PicList implements Iterable<PicItem>, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Items in list order; a storage id of 0 marks an item that the next save will insert.
	 */
	protected ArrayList<PicItem> picArray = new ArrayList<PicItem>();
	public static final String TAG = "PicList";
	/**
	 * Guards the list and the pending sets against the background save job; the plain read methods
	 * do not take it.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Set by any change that needs writing and cleared only after a committed save; save() returns
	 * at once while it is false.
	 */
	private boolean saveFlag = false;
	/**
	 * Filled by addFromDatabase and rebuilt by resetHashCodeEx; add does not add to it.
	 */
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();
	private Collection<PicItem> modifyPic = new HashSet<PicItem>();
	/**
	 * Storage ids of removed rows waiting for deletion, kept because the items have already left
	 * the list.
	 */
	private Collection<Long> deletePic = new HashSet<Long>();
	private boolean saveRun;//true表示正在存，false表示没有任务

	/**
	 * List id passed to the last load(); modifyPic writes items with it, while savePic inserts
	 * with list id 1.
	 */
	private int mListid;
	
	public Iterator<PicItem> iterator() {
		return this.picArray.iterator();
	}

	public int size() {
		return this.picArray.size();
	}

	public boolean isEmpty() {
		return this.picArray.isEmpty();
	}

	public PicItem get(int index) {
		return this.picArray.get(index);
	}

	public boolean contains(PicItem item) {
		return this.picArray.contains(item);
	}

	public int indexOf(PicItem item) {
		return this.picArray.indexOf(item);
	}

	/**
	 * 按id查找位置，id不能为0
	 */
	public int indexOfEx(int id) {
		if (id == 0) {
			KwDebug.classicAssert(false);
		}
		// Matches on the id field and returns the first hit or -1; an id of 0 only triggers the
		// debug assertion and is still searched.
		for (int i = 0; i < picArray.size(); i++){
			if(picArray.get(i).id == id){
				return i;
			}
		}
		return -1;
	}

	public boolean add(PicItem item) {
		if (item == null) {
			KwDebug.classicAssert(false);
			return false;
		}
		// New items must have no row; a non-zero storage id is reset to 0 so the next save inserts
		// them.
		if (item.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			item.setStorageID(0);
		}
		try {
			lock.lock();
			picArray.add(item);
			this.saveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	public boolean addall(ArrayList<PicItem> items) {
		try {
			lock.lock();

			// Replaces the whole contents and marks the list for saving; at the next save, items
			// from the new list with storage id 0 are inserted.
			picArray.clear();
			picArray.addAll(items);
			resetHashCodeEx();
			this.saveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}
	
	public void setModify(PicItem item) {
		try {
			lock.lock();
			if (contains(item)) {
				// Items outside the list are ignored, and an item already queued is not added
				// again.
				if (modifyPic.contains(item) == false) {
					modifyPic.add(item);
					this.saveFlag = true;
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public PicItem remove(int index) {
		if (index < 0 || index >= size()) {
			KwDebug.classicAssert(false);
			return null;
		}
		PicItem item = null;
		try {
			lock.lock();

			item = picArray.get(index);
			// Only stored rows get a delete queued; dropping the item from the modify set keeps
			// save from updating a row it removes.
			if (item.getStorageID() > 0) {
				this.saveFlag = true;
				this.deletePic.add(item.getStorageID());
				this.modifyPic.remove(item);
			}
			picArray.remove(index);
			// The returned item has storage id 0, so it can be passed to add() again and stored as
			// a new row.
			item.setStorageID(0);
		} finally {
			lock.unlock();
		}

		return item;
	}

	public void removeall() {
		try {
			lock.lock();

			for (PicItem item : picArray) {
				if (item.getStorageID() > 0) {
					this.saveFlag = true;
					this.deletePic.add(item.getStorageID());
					this.modifyPic.remove(item);
				}
			}
			picArray.clear();
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
	}

	private void resetHashCodeEx() {
		// Rebuilds only when the set holds more than 50 codes and more than twice the list size;
		// for example, 80 codes and 30 items gives 40 > 30, so it rebuilds.
		if (hashCodeEx.size() > 50 && hashCodeEx.size() / 2 > picArray.size()) {
			// 删除个数超过一半表示要对它进行缩容了
			hashCodeEx.clear();
			for (PicItem item : picArray) {
				hashCodeEx.add(item.hashCodeEx());
			}
		}
	}

	/**
	 * 数据库初始化的时候调用，标志位为false
	 */
	public boolean addFromDatabase(PicItem item) {
		// Rows from the database carry a positive storage id and are not marked for saving.
		if (item == null || item.getStorageID() <= 0) {
			KwDebug.classicAssert(false);
			return false;
		}
		try {
			lock.lock();

			picArray.add(item);
			hashCodeEx.add(item.hashCodeEx());
		} finally {
			lock.unlock();
		}
		return true;
	}

	private boolean savePic(SQLiteDatabase db) {
		ContentValues value = null;
		if (picArray.size() == 0) {
			return true;
		}
		for (PicItem item : picArray) {
			// Inserts items without a row; the returned row id, or -1 on failure, becomes the
			// storage id.
			if (item.getStorageID() == 0) {
				try {
					value = item.getContentValues(1);
					long nRow = db.insert("fupic", null,
							value);
					if (nRow == -1) {
						LogMgr.e(TAG, "savePic(error): insert 1");
					}
					item.setStorageID(nRow);// 赋值storageid
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "savePic(error):" + e.getMessage());
				}
			}
		}
		return true;
	}

	private boolean deletePic(SQLiteDatabase db) {
		if (this.deletePic.size() == 0)
			return true;
		// A count other than one deleted row is only logged.
		for (Long id : this.deletePic) {
			try {
				String where = "id = ?";
				int ret = db.delete("fupic", where,
						new String[] { Long.toString(id) });
				if (ret != 1)
					LogMgr.e(TAG, "deletePic(error):ret = " + ret);
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deletePic(error):" + e.getMessage());
			}
		}
		return true;
	}

	private boolean modifyPic(SQLiteDatabase db) {
		if (this.modifyPic.size() == 0)
			return true;
		for (PicItem item : this.modifyPic) {
			// Since savePic runs first, items added and modified before the same save already have
			// a storage id here.
			if (item.getStorageID() != 0) {
				try {
					String where = "id = ?";
					String[] whereArgs = { Long.toString(item.getStorageID()) };
					long ret = db.update("fupic",
							item.getContentValues(mListid), where,
							whereArgs);
					if (ret != 1)
						LogMgr.e(TAG, "modifyPic(error):" + ret);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "modifyPic(error):" + e.getMessage());
				}
			} else {
				LogMgr.e(TAG, "modifyPic(error):no id");
			}

		}
		return true;
	}

	public boolean save() {
		// Only one job is queued at a time; changes made meanwhile keep the flag set for a later
		// call.
		if (saveRun)
			return true;
		if (saveFlag == false)
			return true;

		Runnable runnable = new Runnable() {
			public void run() {
				boolean saved = false;
				try {
					lock.lock();
					// Rechecked under the lock because an earlier job may have written the changes
					// already.
					if (saveFlag == false)
						return;
					SQLiteDatabase db = DatabaseCenter.getInstance()
							.getWritableDatabase();
					if (db.isOpen() == false) {
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock("PicList.save");
					db.beginTransaction();
					try {
						// Delete, insert, then update run in one transaction under the database
						// center lock, so the batch commits as a whole or not at all.
						deletePic(db);
						savePic(db);
						modifyPic(db);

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
							// No commit happened, so the pending state stays for the next save.
							saved = false;
						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					// Cleared on every exit, including the early returns; the pending sets are
					// emptied only after a commit.
					saveRun = false;
					if (saved) {
						saveFlag = false;
						deletePic.clear();
						modifyPic.clear();
					}

					lock.unlock();
				}
			}
		};
		// Set before submitting so that the worker's reset cannot happen first and leave the flag
		// stuck at true.
		saveRun = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, runnable);
		return true;
	}

	boolean load(SQLiteDatabase db, int listid) {
		Cursor cursor = null;
		try {
			// Records listid for later updates, then reads that list's rows; rows that
			// getInfoFromDatabase rejects are skipped, and the method returns true even if the
			// query throws.
			String[] selectionArgs = { "" + listid };
			mListid = listid;
			cursor = db.query("fupic", null,
					"listid = ?", selectionArgs,
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				PicItem item = new PicItem();
				if (item.getInfoFromDatabase(cursor)) {
					this.addFromDatabase(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "load:" + e.getMessage());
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
