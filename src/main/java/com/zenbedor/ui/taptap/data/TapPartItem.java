/*
 * Holds one part of a TaptapItem: its ids, counters, text entries and roles, plus a narrator role
 * that the constructor builds with id MAIN_SIDE_ID. clone rebuilds the role and text lists from
 * each element's own clone, so a copy's lists can be edited without changing the original's.
 */
package com.zenbedor.ui.taptap.data;

import java.io.Serializable;
import java.util.ArrayList;

public class TapPartItem implements Serializable{

	public TapPartItem() {
		super();
		roleaside = new RoleItem();
		roleaside.id = MAIN_SIDE_ID;
		roleaside.name = "旁白";
	}
	
	public static final int MAIN_SIDE_ID = 1;
	public static final int MAIN_LEFT_ID = 2;
	public static final int MAIN_RIGHT_ID = 3;
	
	
	
	/**
	 * roleaside is not cloned: the copy points to the original's role and drops the one its
	 * constructor made. A null list stays null in the copy.
	 */
	public TapPartItem clone()
	{
		TapPartItem item = new TapPartItem();
		item.id = this.id;
		item.roleaside = this.roleaside;
		item.partindex = this.partindex;
		item.commentnum = this.commentnum;
		
		if (this.rolearr != null) {
			item.rolearr = new ArrayList<RoleItem>();
			for (RoleItem obj : this.rolearr) {
				RoleItem cloneobj = obj.clone();
				item.rolearr.add(cloneobj);
			}
		}
		
		if (this.textarr != null) {
			item.textarr = new ArrayList<TextItem>();
			for (TextItem obj : this.textarr) {
				TextItem cloneobj = obj.clone();
				item.textarr.add(cloneobj);
			}
		}
		
		return item;
	}
	
	public int id;	
	public int partindex;
	public int commentnum;
	public int textnum;
	
	public ArrayList<TextItem> textarr ;	
	public RoleItem roleaside;
	public ArrayList<RoleItem> rolearr ;
}
