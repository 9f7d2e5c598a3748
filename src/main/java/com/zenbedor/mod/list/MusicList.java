/*
 * Holds the tracks of one list id in memory and mirrors them to the music table in batches. add
 * and remove change the list under a lock; a storage id of 0 marks a track not yet inserted,
 * deleteMusic gathers row ids to delete, and saveFlag marks pending work. save runs write on a
 * pool thread, which deletes and inserts in one transaction; rows of stored tracks are never
 * updated. load records the list id that write puts in each inserted row, so it must run before
 * save.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The liked tracks of one list id, kept in the "music" table and written by save(), like
 * AnimList. Tracks are matched by id.
 */
public class MusicList {

    private static final String TAG = "MusicList";

    private final ArrayList<MusicItem> musics = new ArrayList<MusicItem>();
    private final Lock lock = new ReentrantLock();
    private final Collection<Long> deleteMusic = new HashSet<Long>();
    private boolean saveFlag = false;
    private boolean saveRun;
    /**
     * Set by load; write stores it as the listid of every inserted row.
     */
    private int mListid;

    public int size() {
        return musics.size();
    }

    public int indexOfEx(MusicItem item) {
        for (int i = 0; i < musics.size(); i++) {
            // Compares the id field, not the object, so a separate item with the same id is found.
            if (musics.get(i).id == item.id) {
                return i;
            }
        }
        return -1;
    }

    public boolean add(MusicItem item) {
        if (item == null) {
            // A null item is refused and false returned.
            KwDebug.classicAssert(false);
            return false;
        }
        lock.lock();
        try {
            item.setStorageID(0);
            musics.add(item);
            saveFlag = true;
        } finally {
            lock.unlock();
        }
        return true;
    }

    public MusicItem remove(int index) {
        // A bad index gives null rather than an exception from the list.
        if (index < 0 || index >= size()) {
            KwDebug.classicAssert(false);
            return null;
        }
        lock.lock();
        try {
            MusicItem item = musics.remove(index);
            // Only a stored track needs its row deleted; resetting the id makes a later add insert
            // a new row.
            if (item.getStorageID() > 0) {
                deleteMusic.add(item.getStorageID());
                saveFlag = true;
            }
            item.setStorageID(0);
            return item;
        } finally {
            lock.unlock();
        }
    }

    boolean load(SQLiteDatabase db, int listid) {
        mListid = listid;
        Cursor c = null;
        try {
            // Only this list's rows, ordered by the id column so positions match between loads.
            c = db.query(DatabaseCenter.MUSIC_TABLE, null, "listid = ?", new String[]{Integer.toString(listid)},
                    null, null, "id");
            while (c.moveToNext()) {
                MusicItem item = new MusicItem();
                if (item.getInfoFromDatabase(c)) {
                    musics.add(item);
                }
            }
            return true;
        } catch (SQLException e) {
            LogMgr.e(TAG, e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean save() {
        // Returns at once when nothing is pending or a job is already queued; the write happens
        // later on the pool thread.
        if (saveRun || !saveFlag) {
            return true;
        }
        saveRun = true;
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    // The flag stays set here; write clears it only after a successful
                    // transaction, so a failure leaves it for the next save to retry.
                    if (saveFlag) {
                        write();
                    }
                } finally {
                    saveRun = false;
                    lock.unlock();
                }
            }
        });
        return true;
    }

    private void write() {
        SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
        DatabaseCenter.getInstance().lock("MusicList.save");
        db.beginTransaction();
        ArrayList<MusicItem> inserted = new ArrayList<MusicItem>();
        try {
            for (Long id : deleteMusic) {
                db.delete(DatabaseCenter.MUSIC_TABLE, "id = ?", new String[]{Long.toString(id)});
            }
            for (MusicItem item : musics) {
                // Only unstored tracks are written; changes to a stored track's fields never reach
                // the table.
                if (item.getStorageID() == 0) {
                    item.setStorageID(db.insert(DatabaseCenter.MUSIC_TABLE, null, item.getContentValues(mListid)));
                    inserted.add(item);
                }
            }
            db.setTransactionSuccessful();
            // Pending state is cleared only once the transaction is marked successful.
            saveFlag = false;
            deleteMusic.clear();
        } catch (SQLException e) {
            LogMgr.e(TAG, e);
            // The transaction rolls back, so new ids go back to 0 and those tracks are inserted
            // again next time; deleteMusic is kept for the retry.
            for (MusicItem item : inserted) {
                item.setStorageID(0);
            }
        } finally {
            db.endTransaction();
            DatabaseCenter.getInstance().unLock();
        }
    }
}
