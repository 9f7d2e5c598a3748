/*
 * Lists TapPartItem entries as numbered part labels and marks the current part in red. Rows live
 * in m_listInfo: addItemTop replaces them, addItemLast appends and clearAll empties, and none of
 * these calls notifyDataSetChanged itself.
 */
package com.zenbedor.ui.taptap.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class TapPartAdapter extends BaseAdapter {
	ArrayList<TapPartItem> m_listInfo = new ArrayList<TapPartItem>();
	ImageWorker m_imgWorker;
	public static String Tag = "TapPartAdapter";

	public TapPartAdapter(Context ctx) {
		m_imgWorker = new ImageWorker(ctx, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.userdefault);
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
		// Every row reports id 0.
		return 0L;
	}

	/**
	 * Matched by id in getView; when it is null, no row is highlighted.
	 */
	TapPartItem curPartItem;

	public void setCurPart(TapPartItem curPartItem) {
		this.curPartItem = curPartItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.tap_part_item, null);
		}
		// A position past the list end gets the view back with no text set.
		if (m_listInfo.size() <= position) {
			return convertView;
		}
		TapPartItem item = m_listInfo.get(position);
		// partindex is zero-based, so 0 shows as "第1话".
		int partindex = item.partindex + 1;

		TextView tv = (TextView) convertView.findViewById(R.id.part_name);
		tv.setText("第" + partindex + "话");
		// Both branches set a color, because a recycled view would otherwise keep the red of an
		// earlier row.
		if (curPartItem != null && curPartItem.id == item.id) {
			tv.setTextColor(0xffff0000);
		} else {
			tv.setTextColor(0xff333333);
		}

		return convertView;
	}

	public void addItemLast(List<TapPartItem> data) {
		m_listInfo.addAll(data);
	}

	public void addItemTop(List<TapPartItem> data) {
		m_listInfo.clear();
		m_listInfo.addAll(data);
	}

	public void clearAll() {
		m_listInfo.clear();
	}
}
