/*
 * Backs a list of tag names and draws each row's title in a highlight colour when its position
 * equals selpos, and in a neutral grey otherwise. The fragment fills it through addItemTop and
 * moves the highlight with setSelPos.
 */
package com.zenbedor.ui.video;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.video.AnimTagMgr.TagItem;

import java.util.ArrayList;
import java.util.List;

public class AnimTagAdapter extends BaseAdapter {
	/**
	 * Rows are read from this list by position. addItemTop replaces its whole contents.
	 */
	ArrayList<TagItem> tagarr=new ArrayList<AnimTagMgr.TagItem>();
    /**
     * Index of the highlighted row. It starts at 0, so the first tag is highlighted before any
     * tap.
     */
    int selpos=0;
	public void setSelPos(int sel)
	{
		
		selpos=sel;
		// Redraws the visible rows so the old and the new selection both change colour.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return tagarr.size();
	}

	@Override
	public Object getItem(int position) {
		return tagarr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers fetch rows with getItem(position) rather than by id.
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		View cv;
		// Reuses the recycled row view when the ListView passes one, and inflates the tagtip1
		// layout only when it doesn't.
		if (v == null) {
			cv = View.inflate(parent.getContext(), R.layout.tagtip1, null);
		} else
			cv = v;
        // A position past the end of the list returns the view without binding it.
        if(tagarr.size()<=pos)return cv;
        TagItem item=tagarr.get(pos);
        
        TextView tagtitle=(TextView) cv.findViewById(R.id.tagtitle);
        tagtitle.setText(item.name);
        
        // highlight the selected tag
        if(pos==selpos)
        {	
        	tagtitle.setTextColor(Color.parseColor("#fab20d"));

        }
        else
        {
        
        	tagtitle.setTextColor(Color.parseColor("#333333"));
        }
        
		return cv;
	}



	/**
	 * Clears the rows and copies in the given items, so nothing is prepended. It requests no
	 * redraw itself.
	 */
	public void addItemTop(List<TagItem> itemlist) {
		tagarr.clear();
		tagarr.addAll(itemlist);

		
	}

}
