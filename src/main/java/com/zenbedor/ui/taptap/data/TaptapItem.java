/*
 * Top-level tap record with author, thumbnail and counter fields and a list of TapPartItem parts.
 * clone makes a copy whose part list is rebuilt from each part's own clone. savetofile and
 * loadfromfile store and restore the whole object graph with Java serialization, so every object
 * reachable from it must be Serializable.
 */
package com.zenbedor.ui.taptap.data;

import com.zenbedor.base.bean.FollowItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class TaptapItem extends FollowItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps files written by savetofile readable after class edits that
	 * stay serialization-compatible, instead of failing on a recomputed id.
	 */
	private static final long serialVersionUID = 0;
	public TaptapItem() {
		super();
	}
	
	
	
	
	
	public TaptapItem clone()
	{
		TaptapItem item = new TaptapItem();
		
		item.id = this.id;
		item.title = this.title;
		item.des = this.des;
		item.thumb = this.thumb;
		item.tag = this.tag;
		item.uid = this.uid;
		item.uname = this.uname;
		item.upic = this.upic;
		item.thumbpath = this.thumbpath;
		item.pubtime = this.pubtime;
		item.tw = this.tw;
		item.th = this.th;
		item.tapnum = this.tapnum;
		item.prefer = this.prefer;	
		if (this.partarr != null) {
			item.partarr = new ArrayList<TapPartItem>();
			for (TapPartItem obj : this.partarr) {
				TapPartItem cloneobj = obj.clone();
				item.partarr.add(cloneobj);
			}
		}
		return item;

	}
	
	public void savetofile(String path)
	{
		try {
					ObjectOutputStream oos =new ObjectOutputStream(new FileOutputStream(path));
					oos.writeObject(this);
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
		
	}
	
	/**
	 * Uses no state of this instance. Returns the deserialized object, or null if the file is
	 * missing, unreadable or not a TaptapItem, because every exception is printed and swallowed.
	 */
	public TaptapItem loadfromfile(String path)
	{
		TaptapItem item = null;
		try {
			ObjectInputStream	ois =new ObjectInputStream(new FileInputStream(path));
			item =(TaptapItem) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return item;
		
	}
	
	public int id;
	public String title;
	public String des;
	public String thumb;
	
	public String tag;
	public int uid;
	public String uname;
	public String upic;
	
	public String thumbpath;
	
	public String pubtime;
	public int tw;
	public int th;
	public int tapnum;
	public int prefer;
	
	public int partnum;
	public ArrayList<TapPartItem> partarr;	
	public boolean hot;
	
	public static final int MAIN_SIDE_ID = 1;
	public static final int MAIN_LEFT_ID = 2;
	public static final int MAIN_RIGHT_ID = 3;
	
	public String ossToken;

}
