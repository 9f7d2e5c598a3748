/*
 * Lays out a fixed set of search tip strings as rows of NumInRow equal-width cells, and tapping a
 * filled cell opens a SearchOtherFragment for that tip. The constructor wraps each string in a
 * SearchTipItem. getCount reports rows, not items. getView builds each row's cells once, then
 * fills or hides them on every call. Each shown cell carries its item as the view tag, and
 * clickListener reads that tag back.
 */
package com.zenbedor.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.SearchTipItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.FragmentControl;

import java.util.ArrayList;
import java.util.List;

public class FixedSearchTipAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	public static String Tag = FixedSearchTipAdapter.class.getSimpleName();
	static final double EMOJI_WH_RADIO = 3;// 长宽比例
	static final int EMOJI_INTER = 10; // 间隔
	protected int NumInRow = 4;
	private List<SearchTipItem> mItems = new ArrayList<SearchTipItem>();

	public FixedSearchTipAdapter(String... items) {
		for (String s : items) {
			SearchTipItem it = new SearchTipItem();
			it.name = s;
			mItems.add(it);
		}
	}

	@Override
	public int getCount() {
		int cnt = mItems.size();
		// The count is rounded up so a partial last row still appears: 9 tips at 4 per row give 2
		// rows with 1 left over, so 3 rows; no tips give 0 rows.
		return 0 == cnt % NumInRow ? cnt / NumInRow : cnt / NumInRow + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.search_list_row, null);
			for (int i = 0; i < NumInRow; i++) {
				View b = View.inflate(parent.getContext(),
						R.layout.search_tip_item, null);
				// Cells are numbered 0 to NumInRow-1 so that the fill loop below can find them
				// with findViewById when a row is reused.
				b.setId(i);
				// Width 0 with weight 1 splits the row's width evenly among the cells.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				// Only the gaps between cells get a margin, so the last cell sits flush with the
				// row's edge.
				if (i != NumInRow - 1) {
					p.rightMargin = ScreenUtility.dip2px(EMOJI_INTER);
				}
				b.setLayoutParams(p);
				((ViewGroup) convertView).addView(b);
				b.setOnClickListener(clickListener);
			}
		}
		for (int i = 0; i < NumInRow; ++i) {
			View v = convertView.findViewById(i);
			// The tag is cleared first so that a reused cell left empty carries no earlier item
			// and its clicks are ignored.
			v.setTag(null);
			SearchTipItem item = null;
			// A cell's item index is row times NumInRow plus column: row 2, cell 1 at 4 per row is
			// item 9.
			if ((position * NumInRow + i) >= 0
					&& (position * NumInRow + i) < mItems.size()) {
				item = mItems.get(position * NumInRow + i);
			}
			TextView tv = (TextView) v.findViewById(R.id.searchtip);
			if (null == item) {
				// INVISIBLE keeps the empty cell's share of the width, so a partial last row keeps
				// the same column sizes.
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
				v.setTag(item);

				tv.setText(item.name);
			}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null == v.getTag()) {
				return;
			}
			SearchTipItem item = (SearchTipItem) v.getTag();
			if (null == item) {
				return;
			}
			// Opens results for the tapped tip's text on tab 0.
			SearchOtherFragment fragment = SearchOtherFragment.newInstance(
					item.name, 0);
			FragmentControl.getInstance().showMainFrag(fragment,
					"SearchOtherFragment");
		}
	};
}
