/*
 * Holds one track as a bean and maps it to and from a row of the "music" table. getContentValues
 * flattens the stored fields into ContentValues under the given list id, and getInfoFromDatabase
 * fills them back from the cursor's current row, along with the row's own id kept in DBId. Only
 * part of the fields make that round trip.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

/**
 * A track: where to play it from, its cover and the user who uploaded it. Liked tracks are kept
 * in the "music" table.
 */
public class MusicItem extends CommonItem {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String artist;
    public String url;
    public String thumb;
    public String thumbpath;
    public String filepath;
    public long filesize;
    public int duration;
    public int bitrate;
    public String format;
    public String tag;
    public String description;
    public int uid;
    public String uname;
    public String upic;
    public String pubtime;
    public int prefer;
    public int commentnum;
    public int thumbw;
    public int thumbh;

    /**
     * Row id in the table; 0 until setStorageID or getInfoFromDatabase gives it a value, and never
     * written by getContentValues.
     */
    private long DBId = 0;

    public long getStorageID() {
        return DBId;
    }

    public void setStorageID(long id) {
        DBId = id;
    }

    /**
     * Identity by track id alone, so two items with the same id count as one track however else
     * they differ.
     */
    public int hashCodeEx() {
        return id;
    }

    /**
     * Writes 13 columns; filepath, filesize, bitrate, format, tag, pubtime, prefer, commentnum and
     * thumbpath are left out, so a track read back has them at their defaults. Columns des, h, w
     * and dur hold description, thumbh, thumbw and duration.
     */
    public ContentValues getContentValues(int listid) {
        ContentValues v = new ContentValues();
        v.put("musicid", id);
        v.put("listid", listid);
        v.put("thumb", StringUtils.getNotNullString(thumb));
        v.put("url", StringUtils.getNotNullString(url));
        v.put("artist", StringUtils.getNotNullString(artist));
        v.put("name", StringUtils.getNotNullString(name));
        v.put("des", StringUtils.getNotNullString(description));
        v.put("h", thumbh);
        v.put("w", thumbw);
        v.put("dur", duration);
        v.put("uname", StringUtils.getNotNullString(uname));
        v.put("upic", StringUtils.getNotNullString(upic));
        v.put("uid", uid);
        return v;
    }

    /**
     * Reads whatever row the cursor is on, so the caller positions it first; on SQLException the
     * fields read before the error stay set and false comes back.
     */
    public boolean getInfoFromDatabase(Cursor c) {
        try {
            DBId = c.getLong(c.getColumnIndex("id"));
            id = c.getInt(c.getColumnIndex("musicid"));
            thumb = StringUtils.getNotNullString(c.getString(c.getColumnIndex("thumb")));
            url = StringUtils.getNotNullString(c.getString(c.getColumnIndex("url")));
            artist = StringUtils.getNotNullString(c.getString(c.getColumnIndex("artist")));
            name = StringUtils.getNotNullString(c.getString(c.getColumnIndex("name")));
            description = StringUtils.getNotNullString(c.getString(c.getColumnIndex("des")));
            thumbh = c.getInt(c.getColumnIndex("h"));
            thumbw = c.getInt(c.getColumnIndex("w"));
            duration = c.getInt(c.getColumnIndex("dur"));
            uname = StringUtils.getNotNullString(c.getString(c.getColumnIndex("uname")));
            upic = StringUtils.getNotNullString(c.getString(c.getColumnIndex("upic")));
            uid = c.getInt(c.getColumnIndex("uid"));
        } catch (SQLException e) {
            KwDebug.classicAssert(false, e);
            return false;
        }
        return true;
    }
}
