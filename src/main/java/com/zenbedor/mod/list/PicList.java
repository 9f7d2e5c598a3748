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
	protected ArrayList<PicItem> musicArray = new ArrayList<PicItem>();
	public static final String TAG = "PicList";
	private Lock lock = new ReentrantLock();
	private boolean novelSaveFlag = false;
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();
	private Collection<PicItem> modifyMusic = new HashSet<PicItem>();
	private Collection<Long> deleteMusic = new HashSet<Long>();
	private boolean saveRun;//true表示正在存，false表示没有任务

	private int mListid;
	
	public Iterator<PicItem> iterator() {
		return this.musicArray.iterator();
	}

	public int size() {
		return this.musicArray.size();
	}

	public boolean isEmpty() {
		return this.musicArray.isEmpty();
	}

	public PicItem get(int index) {
		return this.musicArray.get(index);
	}

	public boolean contains(PicItem item) {
		return this.musicArray.contains(item);
	}

	public int indexOf(PicItem item) {
		return this.musicArray.indexOf(item);
	}

	/**
	 * 按id查找位置，id不能为0
	 */
	public int indexOfEx(int id) {
		if (id == 0) {
			KwDebug.classicAssert(false);
		}
		for (int i = 0; i < musicArray.size(); i++){
			if(musicArray.get(i).id == id){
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
		if (item.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			item.setStorageID(0);
		}
		try {
			lock.lock();
			musicArray.add(item);
			this.novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	public boolean addall(ArrayList<PicItem> items) {
		try {
			lock.lock();

			musicArray.clear();
			musicArray.addAll(items);
			resetHashCodeEx();
			this.novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}
	
	public void setModify(PicItem item) {
		try {
			lock.lock();
			if (contains(item)) {
				if (modifyMusic.contains(item) == false) {
					modifyMusic.add(item);
					this.novelSaveFlag = true;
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

			item = musicArray.get(index);
			if (item.getStorageID() > 0) {
				this.novelSaveFlag = true;
				this.deleteMusic.add(item.getStorageID());
				this.modifyMusic.remove(item);
			}
			musicArray.remove(index);
			item.setStorageID(0);
		} finally {
			lock.unlock();
		}

		return item;
	}

	public void removeall() {
		try {
			lock.lock();

			for (PicItem item : musicArray) {
				if (item.getStorageID() > 0) {
					this.novelSaveFlag = true;
					this.deleteMusic.add(item.getStorageID());
					this.modifyMusic.remove(item);
				}
			}
			musicArray.clear();
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
	}

	private void resetHashCodeEx() {
		if (hashCodeEx.size() > 50 && hashCodeEx.size() / 2 > musicArray.size()) {
			// 删除个数超过一半表示要对它进行缩容了
			hashCodeEx.clear();
			for (PicItem item : musicArray) {
				hashCodeEx.add(item.hashCodeEx());
			}
		}
	}

	/**
	 * 数据库初始化的时候调用，标志位为false
	 */
	public boolean addFromDatabase(PicItem item) {
		if (item == null || item.getStorageID() <= 0) {
			KwDebug.classicAssert(false);
			return false;
		}
		try {
			lock.lock();

			musicArray.add(item);
			hashCodeEx.add(item.hashCodeEx());
		} finally {
			lock.unlock();
		}
		return true;
	}

	private boolean saveMusic(SQLiteDatabase db) {
		ContentValues value = null;
		if (musicArray.size() == 0) {
			return true;
		}
		for (PicItem item : musicArray) {
			if (item.getStorageID() == 0) {
				try {
					value = item.getContentValues(1);
					long nRow = db.insert("fupic", null,
							value);
					if (nRow == -1) {
						LogMgr.e(TAG, "saveMusic(error): insert 1");
					}
					item.setStorageID(nRow);// 赋值storageid
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveMusic(error):" + e.getMessage());
				}
			}
		}
		return true;
	}

	private boolean deleteMusic(SQLiteDatabase db) {
		if (this.deleteMusic.size() == 0)
			return true;
		for (Long id : this.deleteMusic) {
			try {
				String where = "id = ?";
				int ret = db.delete("fupic", where,
						new String[] { Long.toString(id) });
				if (ret != 1)
					LogMgr.e(TAG, "deleteMusic(error):ret = " + ret);
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deleteMusic(error):" + e.getMessage());
			}
		}
		return true;
	}

	private boolean modifyMusic(SQLiteDatabase db) {
		if (this.modifyMusic.size() == 0)
			return true;
		for (PicItem item : this.modifyMusic) {
			if (item.getStorageID() != 0) {
				try {
					String where = "id = ?";
					String[] whereArgs = { Long.toString(item.getStorageID()) };
					long ret = db.update("fupic",
							item.getContentValues(mListid), where,
							whereArgs);
					if (ret != 1)
						LogMgr.e(TAG, "modifyMusic(error):" + ret);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "modifyMusic(error):" + e.getMessage());
				}
			} else {
				LogMgr.e(TAG, "modifyMusic(error):no id");
			}

		}
		return true;
	}

	public boolean save() {
		if (saveRun)
			return true;
		if (novelSaveFlag == false)
			return true;

		Runnable runnable = new Runnable() {
			public void run() {
				boolean saved = false;
				try {
					lock.lock();
					if (novelSaveFlag == false)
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
						deleteMusic(db);
						saveMusic(db);
						modifyMusic(db);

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
							saved = false;
						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					saveRun = false;
					if (saved) {
						novelSaveFlag = false;
						deleteMusic.clear();
						modifyMusic.clear();
					}

					lock.unlock();
				}
			}
		};
		saveRun = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, runnable);
		return true;
	}

	boolean load(SQLiteDatabase db, int listid) {
		Cursor cursor = null;
		try {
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
			LogMgr.e(TAG, "loadMusic:" + e.getMessage());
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
