/*
 * Keeps one comic's chapter download tasks in memory and mirrors them to the part table in
 * batches. add, remove, removeall and setModify change the list under a lock and record what the
 * next write must do. A storage id of 0 marks a task whose row is not yet inserted, deletePart
 * holds row ids to delete, modifyPart holds stored tasks to update, and saveFlag says work is
 * pending. save hands write to a pool thread, which applies all of it in one transaction.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.LocalPartTask;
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
 * The download tasks of one comic, kept in the "v3_part" table under the comic's id. Changes
 * are written by save(), like AnimList; tasks are matched by chapter id.
 */
public class LocalPartList implements Iterable<LocalPartTask> {

    private static final String TAG = "LocalPartList";

    /**
     * Selects the rows in load and goes into each row's values in write, so it must be set before
     * either runs.
     */
    public String comicid;

    private final ArrayList<LocalPartTask> parts = new ArrayList<LocalPartTask>();
    private final Lock lock = new ReentrantLock();
    /**
     * Stored tasks whose rows write must update; cleared after a successful write, and a task
     * leaves it when it is removed.
     */
    private final Collection<LocalPartTask> modifyPart = new HashSet<LocalPartTask>();
    /**
     * Row ids that write deletes; a task removed before it was ever inserted adds nothing here.
     */
    private final Collection<Long> deletePart = new HashSet<Long>();
    /**
     * Set by every change, cleared by the pool job just before write, and set again if write
     * fails.
     */
    private boolean saveFlag = false;
    /**
     * True from save until its pool job ends, so a second save in the meantime queues no second
     * job.
     */
    private boolean saveRun;

    @Override
    public Iterator<LocalPartTask> iterator() {
        return parts.iterator();
    }

    public int size() {
        return parts.size();
    }

    public LocalPartTask get(int index) {
        // An index out of range gives null rather than an exception.
        return index >= 0 && index < parts.size() ? parts.get(index) : null;
    }

    public int indexOfEx(LocalPartTask task) {
        for (int i = 0; i < parts.size(); i++) {
            // Matches by the id field, not by object; entries with a null id are skipped, and a
            // task whose id is null gives -1.
            if (parts.get(i).id != null && parts.get(i).id.equals(task.id)) {
                return i;
            }
        }
        return -1;
    }

    public boolean add(LocalPartTask task) {
        lock.lock();
        try {
            // Storage id 0 makes the next write insert the task, whatever id it carried before.
            task.setStorageID(0);
            parts.add(task);
            saveFlag = true;
        } finally {
            lock.unlock();
        }
        return true;
    }

    public LocalPartTask remove(int index) {
        lock.lock();
        try {
            // Unlike get, an out-of-range index throws here; finally still releases the lock.
            LocalPartTask task = parts.remove(index);
            forget(task);
            return task;
        } finally {
            lock.unlock();
        }
    }

    public void removeall() {
        lock.lock();
        try {
            for (LocalPartTask task : parts) {
                forget(task);
            }
            parts.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * A stored task gets its row queued for deletion; one never inserted needs none. Any pending
     * update is dropped, and the id reset makes a later add insert the task anew.
     */
    private void forget(LocalPartTask task) {
        if (task.getStorageID() > 0) {
            deletePart.add(task.getStorageID());
            saveFlag = true;
        }
        modifyPart.remove(task);
        task.setStorageID(0);
    }

    /** The task's state changed and its row is to be written again at the next save. */
    public void setModify(LocalPartTask task) {
        lock.lock();
        try {
            // Only tasks still in the list are marked, as judged by the task's equals.
            if (parts.contains(task)) {
                modifyPart.add(task);
                saveFlag = true;
            }
        } finally {
            lock.unlock();
        }
    }

    /** The first task waiting to download, or null. */
    public LocalPartTask getWaitingTask() {
        for (LocalPartTask task : parts) {
            if (task.status == LocalPartTask.LocalStatus.Status_Waiting) {
                return task;
            }
        }
        return null;
    }

    /** Reads the comic's tasks; false when the table can't be read. */
    public boolean load(SQLiteDatabase db) {
        Cursor c = null;
        try {
            // Read in order of the id column, so list positions, which index arguments depend on,
            // come out the same on each load.
            c = db.query(DatabaseCenter.PART_TABLE, null, "comicid = ?", new String[]{comicid}, null, null, "id");
            while (c.moveToNext()) {
                LocalPartTask task = new LocalPartTask();
                // Rows the task rejects are skipped and the rest still load.
                if (task.getInfoFromDatabase(c)) {
                    parts.add(task);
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
        // True here does not mean the rows are written; the writing happens later on the pool
        // thread.
        if (saveRun || !saveFlag) {
            return true;
        }
        saveRun = true;
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    // Checked again under the lock, since an earlier job may already have written
                    // everything.
                    if (saveFlag) {
                        saveFlag = false;
                        write();
                    }
                } finally {
                    // Cleared in finally so an exception in write still lets later saves queue a
                    // job.
                    saveRun = false;
                    lock.unlock();
                }
            }
        });
        return true;
    }

    private void write() {
        SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
        ArrayList<LocalPartTask> inserted = new ArrayList<LocalPartTask>();
        DatabaseCenter.getInstance().lock("LocalPartList.save");
        db.beginTransaction();
        try {
            // Deletes run first, then inserts and updates in list order.
            for (Long id : deletePart) {
                db.delete(DatabaseCenter.PART_TABLE, "id = ?", new String[]{Long.toString(id)});
            }
            for (LocalPartTask task : parts) {
                // A task that was never inserted gets the new row id; a stored task is rewritten
                // only if setModify marked it.
                if (task.getStorageID() == 0) {
                    task.setStorageID(db.insert(DatabaseCenter.PART_TABLE, null, task.getContentValues(comicid)));
                    inserted.add(task);
                } else if (modifyPart.contains(task)) {
                    db.update(DatabaseCenter.PART_TABLE, task.getContentValues(comicid), "id = ?",
                            new String[]{Long.toString(task.getStorageID())});
                }
            }
            db.setTransactionSuccessful();
            deletePart.clear();
            modifyPart.clear();
        } catch (SQLException e) {
            // The transaction rolls back, so ids given to new rows are reset to 0 to insert those
            // tasks again, and the flag makes the next save retry; the pending sets were not
            // cleared.
            for (LocalPartTask task : inserted) {
                task.setStorageID(0);
            }
            saveFlag = true;
            KwDebug.classicAssert(false, e);
        } finally {
            db.endTransaction();
            DatabaseCenter.getInstance().unLock();
        }
    }
}
