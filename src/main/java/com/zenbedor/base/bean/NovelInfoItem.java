/*
 * Keeps only a novel's id in the "v3_novel" table under a list id; the row's text columns are
 * written empty.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

/**
 * A novel kept in the "v3_novel" table by its id.
 */
public class NovelInfoItem extends CommonItem {

    private static final long serialVersionUID = 1L;

    public int id;

    private long DBId = 0;

    public long getStorageID() {
        return DBId;
    }

    public void setStorageID(long id) {
        DBId = id;
    }

    public int hashCodeEx() {
        return id;
    }

    public ContentValues getContentValues(int listid) {
        ContentValues v = new ContentValues();
        // The id goes in as text, so 42 is stored as "42" and read back through String2Int; text
        // that doesn't parse comes back as the fallback 0.
        v.put("novelid", String.valueOf(id));
        v.put("listid", listid);
        // Every text column of the row gets an empty string.
        for (String text : new String[]{"title", "author", "url", "uname", "des", "para"}) {
            v.put(text, "");
        }
        return v;
    }

    public boolean getInfoFromDatabase(Cursor c) {
        try {
            DBId = c.getLong(c.getColumnIndex("id"));
            id = StringUtils.String2Int(c.getString(c.getColumnIndex("novelid")), 0);
        } catch (SQLException e) {
            KwDebug.classicAssert(false, e);
            return false;
        }
        return true;
    }
}
