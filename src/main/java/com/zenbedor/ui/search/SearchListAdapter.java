/*
 * Holds comic search results and shows each one as a row with its name, type, artist, latest
 * chapter, cover and a finished badge, loading covers through an ImageWorker. onScroll records the
 * last visible row. When scrolling settles there, onScrollStateChanged asks the RequestDispatcher
 * for the next page. A tap opens ComicInfoFragment and logs the open. The list changes only
 * through addItemLast, addItemTop, clearAll and setComicList, none of which notify the view, so
 * callers must call notifyDataSetChanged.
 */
package com.zenbedor.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.LinkedList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public static String Tag = SearchListAdapter.class.getSimpleName();
	/**
	 * Holds the zero-based index of the last visible list row, written by onScroll.
	 */
	private int lastItem = 0;
	private LinkedList<ComicInfoBase> m_listInfo = new LinkedList<ComicInfoBase>();
	ImageWorker m_imgWorker;
	RequestDispatcher m_dispatcher;
	static final double COMIC_WH_RADIO = 0.75;// 长宽比例
	static final int COMIC_INTER = 10; // 间隔

	public SearchListAdapter(Context context) {
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	public void setComicRequest(RequestDispatcher dispatcher) {
		m_dispatcher = dispatcher;
		// The view is refreshed so the new dispatcher is in place before the next scroll check.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// A LinkedList get walks the list, so each call costs time in proportion to the position;
		// a position out of range throws.
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.search_list_item, null);
		}
		// Positions past the data return the row unfilled.
		if (m_listInfo.size() <= position) {
			return convertView;
		}

		ComicInfoBase info = m_listInfo.get(position);
		// 设置漫画名
		TextView tv = (TextView) convertView.findViewById(R.id.comic_name);
		tv.setText(info.name);

		// 设置漫画类型
		tv = (TextView) convertView.findViewById(R.id.comic_type);
		// When type is null, this TextView is left unchanged.
		if (info.type != null)
			tv.setText(info.type.getTypeName());

		// 设置作者
		tv = (TextView) convertView.findViewById(R.id.comic_artist);
		tv.setText(info.cartoonist);

		// 设置最新章节
		tv = (TextView) convertView.findViewById(R.id.comic_recent);
		tv.setText(info.recentPart);

		// 设置图片
		ImageView iv = (ImageView) convertView.findViewById(R.id.comic_pic);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		// The cover is 90dp tall and 0.75 as wide: if dip2px gives 180 px, the width is
		// (int)(180*0.75) = 135.
		p.height = ScreenUtility.dip2px(90);
		p.width = ((int) (p.height * COMIC_WH_RADIO));

		iv.setLayoutParams(p);
		View finishView = convertView.findViewById(R.id.lib_comic_finish);
		if (info.bEnd) {
			finishView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space, so the row layout is the same for finished and
			// unfinished comics.
			finishView.setVisibility(View.INVISIBLE);
		}
		m_imgWorker.loadImage(info.thumbImagePath, info.thumbnailImg, iv);
		return convertView;
	}

	/**
	 * Paging fires only when scrolling goes idle and lastItem equals getCount(). Since lastItem is
	 * a zero-based index, this happens when the list shows one view beyond the adapter's rows,
	 * such as a footer. For example, 20 rows plus a footer, with the first visible row at 15 and 6
	 * rows visible, give lastItem 20.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部
		if (lastItem == getCount() && getCount() != 0
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 提供实现翻页的接口
			if (m_dispatcher != null)
				m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 3 with 5 visible gives lastItem 7.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The null check covers null entries in the list; a position out of range throws in
		// getItem.
		ComicInfoBase comicInfo = (ComicInfoBase) getItem(position);
		if (null == comicInfo) {
			return;
		}
		FragmentControl
				.getInstance()
				.showMainFrag(
						ComicInfoFragment.newInstance(comicInfo, "searchlist"),
						"ComicInfoFragment");
		// The open is logged under the same "searchlist" source given to the fragment.
		UmengEventTracker.trackComicOpen(comicInfo, "searchlist");
	}

	// 在末尾追加记录
	public void addItemLast(List<ComicInfoBase> datas) {
		// Appends the given rows in their order after the current ones.
		m_listInfo.addAll(datas);
	}

	public void addItemTop(List<ComicInfoBase> datas) {
		// Replaces all current rows with the given ones.
		m_listInfo.clear();
		m_listInfo.addAll(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	public void setComicList(ComicList list) {
		m_listInfo.clear();
		for (ComicInfoBase info : list) {
			// Inserting each one at the front reverses the order: A, B, C from the list are stored
			// as C, B, A.
			m_listInfo.add(0, info);
		}
	}
}
