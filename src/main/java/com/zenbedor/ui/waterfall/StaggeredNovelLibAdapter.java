/*
 * Backs a plain list with novel items held in a private linked list, and shows each item as a
 * single text view holding only the item's id. clearAll empties the list, so getCount returns zero
 * and the list shows no rows.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.NovelInfoItem;

import java.util.LinkedList;

/**
 * One-column list of novel search results (a novel is known by its id only).
 */
public class StaggeredNovelLibAdapter extends BaseAdapter {
	private final LinkedList<NovelInfoItem> m_listInfo = new LinkedList<NovelInfoItem>();
	private final Context mContext;

	public StaggeredNovelLibAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item's id doubles as the row id, so two items with the same id share a row id.
		return m_listInfo.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; any other view type gets a new
		// TextView built from the stored context.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		tv.setText("" + m_listInfo.get(position).id);
		return tv;
	}

	public void clearAll() {
		m_listInfo.clear();
	}
}
