/*
 * Rows are written with getContentValues and read back with getInfoFromDatabase; the write leaves
 * out the row id, which comes back only on read and is kept in DBId behind getStorageID. equals
 * and hashCode both depend on rid alone, so they stay consistent, and a comic can key a hash
 * collection as long as its rid doesn't change. Chapters, the local part list, thumbImagePath,
 * scoreNum and bLine are not written to the row.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.mod.list.LocalPartList;

import java.util.ArrayList;

/**
 * A comic: what the lists show of it, its chapters and, for a downloaded comic, its download
 * tasks. Comics in the lists are kept in the "v3_comic" table; two comics are the same when
 * their rid is.
 */
public class ComicInfoBase extends CommonItem implements Cloneable {

    private static final long serialVersionUID = 1L;

    public String rid;
    public String name;
    public String cartoonist;
    public String recentPart;
    public String thumbnailImg;
    public String thumbImagePath;
    public String updateTime;
    public String intro;
    public String source;
    public int score;
    public int scoreNum;
    /**
     * The row keeps this type's ordinal, so reordering the enum changes what stored rows mean.
     */
    public ComicDef.COMIC_TYPE type = ComicDef.COMIC_TYPE.COMIC_TYPE_OTHER;
    public boolean bRestore;
    public boolean bUpdate;
    public boolean bEnd;
    /** A strip comic, read by scrolling down. */
    public boolean bLine;
    public ArrayList<ComicPart> arrComicParts;
    /**
     * Transient, so serialization skips it and a deserialized copy has it null.
     */
    public transient LocalPartList localPartList;

    /**
     * 0 means no row id yet; clone resets it so the copy doesn't share the original's row.
     */
    private long DBId = 0;

    public long getStorageID() {
        return DBId;
    }

    public void setStorageID(long id) {
        DBId = id;
    }

    public int hashCodeEx() {
        // A null rid hashes to 0, which matches equals, where two null rids are equal.
        return rid == null ? 0 : rid.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ComicInfoBase)) {
            return false;
        }
        String other = ((ComicInfoBase) o).rid;
        return rid == null ? other == null : rid.equals(other);
    }

    @Override
    public int hashCode() {
        return hashCodeEx();
    }

    /** A copy to keep in a list: new storage id, own chapter list, no download tasks. */
    @Override
    public ComicInfoBase clone() {
        try {
            // super.clone copies fields shallowly, so the list and the local part list would be
            // shared without the steps below.
            ComicInfoBase c = (ComicInfoBase) super.clone();
            c.DBId = 0;
            c.localPartList = null;
            if (arrComicParts != null) {
                // A new list holding the same ComicPart objects: adding or removing chapters in
                // the copy leaves the original's list alone, but a change to a chapter shows in
                // both.
                c.arrComicParts = new ArrayList<ComicPart>(arrComicParts);
            }
            return c;
        } catch (CloneNotSupportedException e) {
            // Not reached while this class implements Cloneable; the checked exception is turned
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public ContentValues getContentValues(int listid) {
        ContentValues v = new ContentValues();
        v.put("comicid", StringUtils.getNotNullString(rid));
        v.put("listid", listid);
        v.put("name", StringUtils.getNotNullString(name));
        v.put("thumbnail", StringUtils.getNotNullString(thumbnailImg));
        v.put("cartoonist", StringUtils.getNotNullString(cartoonist));
        v.put("updatetime", StringUtils.getNotNullString(updateTime));
        // nextupdatetime, lastreadpart and partinfo are always written empty, and
        // getInfoFromDatabase doesn't read them back.
        v.put("nextupdatetime", "");
        v.put("intro", StringUtils.getNotNullString(intro));
        v.put("end", bEnd ? 1 : 0);
        v.put("restore", bRestore ? 1 : 0);
        v.put("type", type.ordinal());
        v.put("score", score);
        v.put("source", StringUtils.getNotNullString(source));
        v.put("recentpart", StringUtils.getNotNullString(recentPart));
        v.put("lastreadpart", "");
        v.put("needupdate", bUpdate ? 1 : 0);
        v.put("partinfo", "");
        return v;
    }

    public boolean getInfoFromDatabase(Cursor c) {
        try {
            // The cursor must already be on a row that has every column read here.
            DBId = c.getLong(c.getColumnIndex("id"));
            rid = c.getString(c.getColumnIndex("comicid"));
            name = c.getString(c.getColumnIndex("name"));
            thumbnailImg = c.getString(c.getColumnIndex("thumbnail"));
            cartoonist = c.getString(c.getColumnIndex("cartoonist"));
            updateTime = c.getString(c.getColumnIndex("updatetime"));
            intro = c.getString(c.getColumnIndex("intro"));
            bEnd = c.getInt(c.getColumnIndex("end")) != 0;
            bRestore = c.getInt(c.getColumnIndex("restore")) != 0;
            int t = c.getInt(c.getColumnIndex("type"));
            ComicDef.COMIC_TYPE[] types = ComicDef.COMIC_TYPE.values();
            // An ordinal outside the enum, e.g. 5 with two types, falls back to OTHER instead of
            // throwing.
            type = t >= 0 && t < types.length ? types[t] : ComicDef.COMIC_TYPE.COMIC_TYPE_OTHER;
            score = c.getInt(c.getColumnIndex("score"));
            source = c.getString(c.getColumnIndex("source"));
            recentPart = c.getString(c.getColumnIndex("recentpart"));
            bUpdate = c.getInt(c.getColumnIndex("needupdate")) != 0;
        } catch (SQLException e) {
            // On a database error the fields read so far keep their new values and false is
            // returned.
            KwDebug.classicAssert(false, e);
            return false;
        }
        return true;
    }
}
