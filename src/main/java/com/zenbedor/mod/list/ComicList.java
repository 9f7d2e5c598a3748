/*
 * Changes since the last save are tracked. A new comic has storage id 0, the row ids of removed
 * saved comics sit in deleteComic, changed comics sit in modifyComic, and saveFlag marks that
 * something is pending. Edits take the lock. save() hands write() to a background thread that
 * takes the same lock, so edits wait while a write runs.
 */
package com.zenbedor.mod.list;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The comics of one list, kept in memory and written to the "v3_comic" table under the list's
 * storage id by save(), like AnimList. Comics are matched by rid.
 */
public class ComicList implements Iterable<ComicInfoBase> {

    private static final String TAG = "ComicList";

    public final ListType listType;
    /**
     * This is the list's own id, written into every comic row; it is not a comic's row id.
     */
    private final int storageId;
    private final ArrayList<ComicInfoBase> comics = new ArrayList<ComicInfoBase>();
    private final Lock lock = new ReentrantLock();
    /**
     * Being a set, repeated changes to one comic give a single update.
     */
    private final Collection<ComicInfoBase> modifyComic = new HashSet<ComicInfoBase>();
    /**
     * Holds the row ids of saved comics that were removed, to delete at the next write.
     */
    private final Collection<Long> deleteComic = new HashSet<Long>();
    private boolean saveFlag = false;
    /**
     * True from the time a write is queued until it ends; while set, save() does nothing.
     */
    private boolean saveRun;

    public ComicList(int storageId, ListType listType) {
        this.storageId = storageId;
        this.listType = listType;
    }

    public ListType getType() {
        return listType;
    }

    public int getStorageID() {
        return storageId;
    }

    @Override
    public Iterator<ComicInfoBase> iterator() {
        return comics.iterator();
    }

    public int size() {
        return comics.size();
    }

    public ComicInfoBase get(int index) {
        return comics.get(index);
    }

    /** The position of the comic with the same rid, or -1. */
    public int indexOfEx(ComicInfoBase item) {
        for (int i = 0; i < comics.size(); i++) {
            if (comics.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds at the end, as the newest entry. */
    public boolean add(ComicInfoBase item) {
        if (item == null) {
            KwDebug.classicAssert(false);
            return false;
        }
        // Storage id 0 means no row yet, so the next save inserts this comic as a new row of this
        // list, even if it had a row in another list.
        item.setStorageID(0);
        lock.lock();
        try {
            comics.add(item);
            saveFlag = true;
        } finally {
            lock.unlock();
        }
        return true;
    }

    public boolean add(Collection<ComicInfoBase> items) {
        for (ComicInfoBase item : items) {
            add(item);
        }
        return true;
    }

    public ComicInfoBase remove(int index) {
        if (index < 0 || index >= size()) {
            KwDebug.classicAssert(false);
            return null;
        }
        lock.lock();
        try {
            ComicInfoBase comic = comics.remove(index);
            // A comic that was never saved has no row, so only saved comics are queued for
            // deletion.
            if (comic.getStorageID() > 0) {
                deleteComic.add(comic.getStorageID());
                // Its pending update is dropped, since its row will be deleted.
                modifyComic.remove(comic);
                saveFlag = true;
            }
            // Reset so that adding the comic to a list later inserts a fresh row.
            comic.setStorageID(0);
            return comic;
        } finally {
            lock.unlock();
        }
    }

    /** A comic read from the table, which already has its row id. */
    public boolean addFromDatabase(ComicInfoBase item) {
        if (item == null || item.getStorageID() <= 0) {
            KwDebug.classicAssert(false);
            return false;
        }
        lock.lock();
        try {
            // saveFlag is not set, because the comic already matches its row.
            comics.add(item);
        } finally {
            lock.unlock();
        }
        return true;
    }

    /** The comic changed and its row is to be written again at the next save. */
    public void comicInfoBeModify(ComicInfoBase item) {
        lock.lock();
        try {
            // Comics not in this list are ignored.
            if (comics.contains(item)) {
                modifyComic.add(item);
                saveFlag = true;
            }
        } finally {
            lock.unlock();
        }
    }

    /** Writes the pending deletes, inserts and updates in the background, in one transaction. */
    public boolean save() {
        // For example, if a comic is added while a write runs, add waits for the lock and sets
        // saveFlag again after the write. The comic is then written by the next save() call, not
        // this one.
        if (saveRun || !saveFlag) {
            return true;
        }
        saveRun = true;
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    // saveFlag is checked again under the lock; it is cleared before writing, so
                    // edits made later mark it again.
                    if (saveFlag) {
                        saveFlag = false;
                        write();
                    }
                } finally {
                    // Cleared in finally, so a failed write does not block later saves.
                    saveRun = false;
                    lock.unlock();
                }
            }
        });
        return true;
    }

    private void write() {
        SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
        ArrayList<ComicInfoBase> inserted = new ArrayList<ComicInfoBase>();
        DatabaseCenter.getInstance().lock("ComicList.save");
        db.beginTransaction();
        try {
            for (Long id : deleteComic) {
                // Deletes go first; the rows are found by the ids recorded at remove time.
                db.delete(DatabaseCenter.COMIC_TABLE, "id = ?", new String[]{Long.toString(id)});
            }
            for (ComicInfoBase comic : comics) {
                if (comic.getStorageID() == 0) {
                    // insert gives the new row id, which is stored on the comic so later saves
                    // update that row.
                    comic.setStorageID(db.insert(DatabaseCenter.COMIC_TABLE, null, comic.getContentValues(storageId)));
                    inserted.add(comic);
                } else if (modifyComic.contains(comic)) {
                    db.update(DatabaseCenter.COMIC_TABLE, comic.getContentValues(storageId), "id = ?",
                            new String[]{Long.toString(comic.getStorageID())});
                }
            }
            db.setTransactionSuccessful();
            // The pending sets are cleared only after the whole transaction succeeded.
            deleteComic.clear();
            modifyComic.clear();
        } catch (SQLException e) {
            for (ComicInfoBase comic : inserted) {
                // The transaction is rolled back, so the inserted ids are void. Resetting them to
                // 0 makes the next save insert these comics again. The delete and modify sets are
                // kept, and saveFlag asks for a retry.
                comic.setStorageID(0);
            }
            saveFlag = true;
            LogMgr.e(TAG, e);
        } finally {
            db.endTransaction();
            // Released in finally together with the transaction end, so a failed write never
            // leaves the database lock held.
            DatabaseCenter.getInstance().unLock();
        }
    }
}
