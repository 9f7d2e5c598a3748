/*
 * Shows the user's saved comics from the restore list in a staggered list, 45 at a time.
 * resetComic rebuilds the full ordered list and hands the first page to the adapter, and
 * onLoadMore appends each following slice. A list observer is attached in onCreateView and
 * detached in onDestroy. It reruns resetComic when lists finish loading or when the restore list
 * changes. Tapping an item opens the comic's info page.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.waterfall.StaggeredComicLibAdapter;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MyComicFragment extends BaseSwipeFragment implements
		XListView.IXListViewListener {
	public static final String Tag = "MyComicFragment";
	XListView m_xListView;
	TextView titleview;
	StaggeredComicLibAdapter m_catAdapter;
	/**
	 * Page size for the first screen and for each load-more step.
	 */
	final int NUM_IN_ONEPAGE = 45;
	ArrayList<ComicInfoBase> allcomic;
	/**
	 * Number of pages already handed to the adapter; resetComic sets it back to 1.
	 */
	int curpage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _root = inflater.inflate(
				R.layout.mycomic_fragment, container, false);
		m_xListView = (XListView) _root.findViewById(R.id.waterfall_list);
		titleview = (TextView) _root.findViewById(R.id.headtitle);

		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener clk = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				ComicInfoBase item = (ComicInfoBase) m_xListView
						.getItemAtPosition(position);
				// A null item is skipped after the assertion, so nothing opens for it.
				KwDebug.classicAssert(item != null);
				if (item != null) {
					FragmentControl.getInstance().showMainFrag(
							ComicInfoFragment.newInstance(item,"mycomic"),
							"ComicInfoFragment");
					UmengEventTracker.trackComicOpen(item, "mycomic");
				}
			}
		};
		BaseImageView returnbtn = (BaseImageView) _root.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				close();
			}
		});
		m_xListView.setOnItemClickListener(clk);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredComicLibAdapter(_root.getContext());
		m_xListView.setAdapter(m_catAdapter);

		resetComic();
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_LIST, listob);

		return _root;
	}

	void resetComic() {
		ComicList comic = ModMgr.getListMgr().getList(
				ListType.LIST_RESTORE);
		allcomic = new ArrayList<ComicInfoBase>();
		curpage = 1;
		ArrayList<ComicInfoBase> books = new ArrayList<ComicInfoBase>();
		// Updated comics keep their list order at the front, and the rest are inserted at index 0
		// one by one, so they end up reversed after the updated ones. Example: A (updated), B, C
		// gives A, C, B.
		for (ComicInfoBase f : comic) {
			if(f.bUpdate)
				allcomic.add(f);
			else
				books.add(0, f);
		}
		
		allcomic.addAll(books);
		// Only the first page goes to the adapter, and load-more is enabled only when more comics
		// remain beyond it.
		if (allcomic.size() > NUM_IN_ONEPAGE) {
			m_xListView.setPullLoadEnable(true);
			m_catAdapter.addItemTop(allcomic.subList(0, NUM_IN_ONEPAGE));
		} else {
			m_xListView.setPullLoadEnable(false);
			m_catAdapter.addItemTop(allcomic);
		}
		m_catAdapter.notifyDataSetChanged();
		// The count shown is the size of the whole restore list, not of the page on screen.
		titleview.setText("我的漫画收藏(" + comic.size() + "部)");
	}

	@Override
	public void Resume() {
		super.Resume();
		m_catAdapter.notifyDataSetChanged();
		MobclickAgent.onPageStart(Tag); // 统计页面
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	ListObserver listob = new ListObserver() {
		@Override
		public void IListObserver_loadComplete() {
			resetComic();
		}

		@Override
		public void IListObserver_updateComic(ComicList plist) {
			if (plist.getType() == ListType.LIST_RESTORE) {
				resetComic();
			}
		}
	};

	@Override
	public void onDestroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
		super.onDestroy();
	}

	@Override
	public void onRefresh(boolean headerview) {

	}

	@Override
	public void onHeaderViewGlobalLayout() {

	}

	@Override
	public void onLoadMore() {
		// Adds the slice for page curpage. With 100 comics and curpage 1 this adds items 45-89;
		// curpage 2 then adds 90-99, and load-more turns off because 100 is not above 135.
		m_catAdapter.addItemLast(allcomic.subList(
				curpage * NUM_IN_ONEPAGE,
				Math.min((curpage + 1) * NUM_IN_ONEPAGE, allcomic.size())));
		curpage++;

		if (allcomic.size() > curpage * NUM_IN_ONEPAGE) {
			m_xListView.setPullLoadEnable(true);
		} else {
			m_xListView.setPullLoadEnable(false);
		}
	}
}
