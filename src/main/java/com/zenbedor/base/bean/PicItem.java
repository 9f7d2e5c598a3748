package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

/**
 * A picture post: the picture, its tags and the user who posted it. Liked pictures are kept in
 * the "fupic" table.
 */
public class PicItem extends FollowItem {

    private static final long serialVersionUID = 1L;

    public int id;
    public String rid;
    public String thumb;
    public String tags;
    public int childnum;
    public int commentnum;
    public int prefer;
    public String uploadtime;
    public String usercontent;
    public int userid;
    public String username;
    public String userpic;

    /**
     * Row id in fupic, not the picture id.
     */
    private long DBId = 0;

    public PicItem() {
        // Type 1 marks a picture within the FollowItem family.
        type = 1;
    }

    public long getStorageID() {
        return DBId;
    }

    public void setStorageID(long id) {
        DBId = id;
    }

    @Override
    public int hashCodeEx() {
        return id;
    }

    /**
     * Only the picture id and thumb are stored; tags, counts and the poster are lost on a round
     * trip.
     */
    public ContentValues getContentValues(int listid) {
        ContentValues v = new ContentValues();
        v.put("picid", id);
        v.put("listid", listid);
        v.put("thumb", StringUtils.getNotNullString(thumb));
        return v;
    }

    public boolean getInfoFromDatabase(Cursor c) {
        try {
            DBId = c.getLong(c.getColumnIndex("id"));
            id = c.getInt(c.getColumnIndex("picid"));
            thumb = StringUtils.getNotNullString(c.getString(c.getColumnIndex("thumb")));
        } catch (SQLException e) {
            KwDebug.classicAssert(false, e);
            return false;
        }
        return true;
    }

    /** A gif when the picture's address ends in .gif. */
    public boolean isgif() {
        // Case is ignored, so ".GIF" counts; an address with a query after ".gif" does not.
        return thumb != null && thumb.toLowerCase().endsWith(".gif");
    }
}
