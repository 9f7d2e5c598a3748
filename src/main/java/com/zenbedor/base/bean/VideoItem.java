/*
 * Holds one video entry's data as public fields, covering local videos, feed videos and tag
 * attributes, and maps four of them (id, thumb, url, localtag) to and from a database row.
 * getContentValues builds a row for a caller-given list id, and getInfoFromDatabase reads one
 * back, keeping the row's own id apart from the video id. The constructor sets the inherited type
 * field to 2.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

public class VideoItem extends FollowItem {
	
	private static final long serialVersionUID = 0;
	
	///////////////////////////////
	//for local save function
	private long DBId = 0;
	public long getStorageID() {
		return DBId;
	}

	public void setStorageID(long id)
	{
		DBId = id;
	}

	@Override
	public int hashCodeEx() {
		return id;
	}

	public ContentValues getContentValues(int listid)
	{
		ContentValues v = new ContentValues();
		v.put("animid", id);
		v.put("listid", listid);
		v.put("thumb", StringUtils.getNotNullString(thumb));
		v.put("url", StringUtils.getNotNullString(url));
		v.put("localtag", StringUtils.getNotNullString(localtag));
		return v;
	}
	public boolean getInfoFromDatabase(Cursor c)
	{
		// The cursor must already sit on a row, since columns are found by name. True is returned
		// even after a caught SQLException, and fields read before the failure keep their new
		// values.
		try
		{
			DBId = c.getLong(c.getColumnIndex("id"));
			id = (int)c.getInt(c.getColumnIndex("animid"));
			thumb = StringUtils.getNotNullString(c.getString(c.getColumnIndex("thumb")));
			// Every occurrence of the first fixed text becomes the second, but only on read;
			// getContentValues writes the field as it stands.
			thumb = thumb.replace("biaoqingdou", "fuciyuan7");
			url = StringUtils.getNotNullString(c.getString(c.getColumnIndex("url")));
			url = url.replace("biaoqingdou", "fuciyuan7");
			localtag = StringUtils.getNotNullString(c.getString(c.getColumnIndex("localtag")));
			
		} catch (SQLException e)
		{
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}
	///////////////////////////////
	public VideoItem() 
	{  
		// Sets the inherited type field to 2; fields not set here start at Java defaults (0,
		// false, null).
		type = 2; 
	}
//local video
	public boolean localvideo;
	public String localtag;
	
	public String path;
	public String url;
	public int width;
	public int height;
	
	//following for feed video
	public boolean blistpara;	//read paramter from list or from non-list
	public String playid;
	
	public int id;
	public int duration;
	public int filesize;
	public int playcount;
	public int commentnum;
	public int prefer;
	public String thumb;
	public int thumbw;
	public int thumbh;
	public String description;
	public String name;
	public boolean bNew = false;
	public int stat = 0;

	
	//for feed
	public String tags;
	//for feed
	public String filepath;
	public int uid;
	public String uname;
	public String upic;
	public String pubtime;
	
	//tag attribute
	public int tagid;
	public int tagrank;	
}
