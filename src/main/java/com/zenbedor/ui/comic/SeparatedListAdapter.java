/*
 * Flattens titled sections into one row sequence: section i takes one header row, then its
 * adapter's rows, so a position is found by walking the sections and subtracting each one's count
 * plus one. View types are laid out the same way: type 0 is the header, and each section's types
 * are shifted past the header and the types of earlier sections, so recycled views never cross
 * sections. The scroll callbacks record whether the last row is in view and ask the delegate for
 * more when scrolling stops there.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.folkking.R;

import java.util.ArrayList;

/**
 * One list made of titled sections: each section is a title row followed by the rows of its own
 * adapter (a section tells this adapter of its changes). As the list's scroll listener it asks its
 * delegate for more once the user has scrolled to the end.
 */
public class SeparatedListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private static final int TYPE_HEADER = 0;

	public interface ListAdapterDelegate {
		public void LoadMore();
	}

	private final Context context;
	private final ListAdapterDelegate delegate;
	/**
	 * Kept in step with sections: titles.get(i) is the header of sections.get(i).
	 */
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();
	/**
	 * Set by onScroll while the last row is in view and read by onScrollStateChanged.
	 */
	private boolean bAtEnd = false;

	public SeparatedListAdapter(Context context, ListAdapterDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
	}

	public void addSection(String title, Adapter adapter) {
		titles.add(title);
		sections.add(adapter);
		notifyDataSetChanged();
	}

	/** New titles for the sections, in their order; titles past the last section are kept unused. */
	public void setHeadTitle(ArrayList<String> heads) {
		for (int i = 0; i < heads.size() && i < titles.size(); i++) {
			titles.set(i, heads.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter a : sections) {
			// The +1 is the section's header row, shown even when the section has no rows:
			// sections of 4 and 0 rows give 5 + 1 = 6.
			total += a.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter a = sections.get(i);
			if (position == 0) {
				return titles.get(i);
			}
			// With sections of 2 and 3 rows, position 4 is past the first section (4 > 2, so it
			// becomes 4 - 3 = 1), then 1 <= 3 in the second section, so it is that section's item
			// 0.
			if (position <= a.getCount()) {
				return a.getItem(position - 1);
			}
			position -= a.getCount() + 1;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView reads this count when the adapter is set.
		int total = 1;
		for (Adapter a : sections) {
			total += a.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int base = 1;
		for (Adapter a : sections) {
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (position <= a.getCount()) {
				return base + a.getItemViewType(position - 1);
			}
			position -= a.getCount() + 1;
			// Sections with 1 and 2 types map them to types 1 and 2..3.
			base += a.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers can't be tapped, which is why areAllItemsEnabled answers false.
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter a = sections.get(i);
			if (position == 0) {
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
				// 8dp turned into pixels, e.g. 16 px at density 2.0.
				int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
				tv.setPadding(pad, pad, pad, pad);
				tv.setBackgroundColor(context.getResources().getColor(R.color.page_bg));
				tv.setTextColor(context.getResources().getColor(R.color.text_minor));
				tv.setText(titles.get(i));
				return tv;
			}
			if (position <= a.getCount()) {
				return a.getView(position - 1, convertView, parent);
			}
			position -= a.getCount() + 1;
		}
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Asks only once scrolling has come to rest with the end in view, not on every scroll
		// frame.
		if (scrollState == SCROLL_STATE_IDLE && bAtEnd && delegate != null) {
			delegate.LoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount > 0 keeps an empty list from counting as the end; 5 rows shown from row
		// 20 of 25 give 20 + 5 >= 25.
		bAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}
}
