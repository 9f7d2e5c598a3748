package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

/**
 * A chapter queued for download, kept in the "v3_part" table: its state, folder and how many
 * pages are saved.
 */
public class LocalPartTask extends ComicPart {

    private static final long serialVersionUID = 1L;

    /**
     * Stored by ordinal in the status column: add new states at the end and never reorder them, or
     * saved rows change meaning.
     */
    public enum LocalStatus {
        Status_Waiting, Status_Downing, Status_Pause, Status_DownFailed, Status_DownFinish
    }

    public LocalStatus status = LocalStatus.Status_Waiting;
    public String path;
    /** Pages saved so far. */
    public int downcount;
    /** Which of a page's addresses is being tried: 0 none yet, 1 downurl, 2 downurl1, 3 url. */
    public int downserver;
    public int curTaskId;
    /** How much of the page now downloading has arrived, 0 to 1. */
    public double curDownPercent;

    /**
     * Row id in v3_part; 0 until set or read from a row.
     */
    private long DBId = 0;

    public long getStorageID() {
        return DBId;
    }

    public void setStorageID(long id) {
        DBId = id;
    }

    public int hashCodeEx() {
        // Keyed by the chapter id; a null id gives 0.
        return id == null ? 0 : id.hashCode();
    }

    /** How much of the chapter is saved, 0 to 1. */
    public double getDownPercent() {
        if (status == LocalStatus.Status_DownFinish) {
            return 1;
        }
        // Avoids dividing by zero when the page count is unknown.
        if (pageSum <= 0) {
            return 0;
        }
        // Example: 3 pages saved, the fourth half done, pageSum 10 gives (3 + 0.5) / 10 = 0.35.
        // Counts that overshoot are capped at 1.
        return Math.min(1, (downcount + curDownPercent) / pageSum);
    }

    /**
     * comicid is not a field here; the caller passes the owning comic, and it is not read back.
     */
    public ContentValues getContentValues(String comicid) {
        ContentValues v = new ContentValues();
        v.put("partid", StringUtils.getNotNullString(id));
        v.put("comicid", StringUtils.getNotNullString(comicid));
        v.put("name", StringUtils.getNotNullString(name));
        v.put("pagesum", pageSum);
        v.put("sectionurl", StringUtils.getNotNullString(sectionurl));
        v.put("new", bNew ? 1 : 0);
        v.put("type", type);
        v.put("path", StringUtils.getNotNullString(path));
        // A download cut off by the app's exit waits to go on at the next start.
        LocalStatus saved = status == LocalStatus.Status_Downing ? LocalStatus.Status_Waiting : status;
        v.put("status", saved.ordinal());
        v.put("pos", downcount);
        return v;
    }

    /**
     * Fills the task from the cursor's current row; false when a column read throws SQLException.
     */
    public boolean getInfoFromDatabase(Cursor c) {
        try {
            DBId = c.getLong(c.getColumnIndex("id"));
            id = c.getString(c.getColumnIndex("partid"));
            name = c.getString(c.getColumnIndex("name"));
            pageSum = c.getInt(c.getColumnIndex("pagesum"));
            sectionurl = c.getString(c.getColumnIndex("sectionurl"));
            bNew = c.getInt(c.getColumnIndex("new")) != 0;
            type = c.getInt(c.getColumnIndex("type"));
            path = c.getString(c.getColumnIndex("path"));
            int st = c.getInt(c.getColumnIndex("status"));
            // An ordinal outside the enum falls back to Waiting instead of throwing.
            status = st >= 0 && st < LocalStatus.values().length ? LocalStatus.values()[st] : LocalStatus.Status_Waiting;
            downcount = c.getInt(c.getColumnIndex("pos"));
        } catch (SQLException e) {
            KwDebug.classicAssert(false, e);
            return false;
        }
        return true;
    }
}
