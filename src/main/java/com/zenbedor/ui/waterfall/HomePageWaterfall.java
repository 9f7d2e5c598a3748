/*
 * Runs a pull-to-refresh waterfall list of comic-library pages for one key. createView builds a
 * RequestDispatcher for that key with this object as its delegate, binds the list and adapter, and
 * registers a report observer. Pulls reach onRefresh and onLoadMore, which call refresh or
 * requestNextPage on the dispatcher. onGaoNetResponseComplete then drops reported comics and
 * places the page at the top or end of the adapter according to the dispatcher's page state.
 * destroy unhooks the dispatcher delegate and the report observer.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.ReportObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.HomePageResponse;
import com.huewu.pla.lib.internal.PLA_AbsListView;

import me.maxwin.view.XListView;

public class HomePageWaterfall implements //
		XListView.IXListViewListener, //
		GaoINet.Delegate //
{
	StaggeredHomePageAdapter	m_catAdapter;
	RequestDispatcher			m_dispatcher;
	XListView					m_xListView;
	View						mReturnTop;
	/**
	 * Removes a comic from the adapter as soon as it is reported, so it leaves the visible list
	 * without a reload.
	 */
	ReportObserver				reportObserver	= new ReportObserver() {
		@Override
		public void IReportObserver_ComicReport(ComicInfoBase comic) {
			m_catAdapter.removeComic(comic);
		}
	};
	
	boolean bshowreturntop = false;
	
	/**
	 * 一个瀑布流对应一个Key
	 */
	String strkey;

	public HomePageWaterfall(String data) {
		strkey = data;
	}

	public void createView(View parentView) {
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_LIB, strkey, this);
		m_xListView = (XListView) parentView.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredHomePageAdapter(parentView.getContext());
		m_xListView.setAdapter(m_catAdapter);
		mReturnTop = parentView.findViewById(R.id.returntop);
		mReturnTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_xListView.smoothScrollToPosition(0);
			}
		});
		
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				
				
			}
			
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Positions above 3 show the return-to-top button; positions 0 to 3 hide it.
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				} else {
					showReturnTip(false);
				}
				
			}
		});

		// 监听举报操作
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_REPORT, reportObserver);
	}
	
	public void showReturnTip(boolean bshowreturntop) {
		// Skips the view update when the requested state matches the current one.
		if (this.bshowreturntop == bshowreturntop) {
			return;
		}
		
		if (bshowreturntop) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		this.bshowreturntop = bshowreturntop;
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		// Unhooks this object as the dispatcher's delegate while the reference is still held.
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
		
		// 解除绑定
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_REPORT, reportObserver);
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean position) {
		if (m_dispatcher == null) {
			return;
		}
		// The label is set before the request, so it shows the previous successful first-page
		// load.
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(position);
	}

	@Override
	public void onLoadMore() {
		// No new page is requested while one is in flight, so overlapping pulls send a single
		// request.
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}

		// An empty adapter turns pull-up into a full refresh.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String data) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(data)) {
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		HomePageResponse response = RequestUtils.parseHomePageJson(data);
		// An empty page leaves the paging state and the adapter untouched.
		if (response.funnyPicList.isEmpty()) {
			return;
		}
		
		// The total is stored before filtering, so hasMorePage below follows the server's paging
		// rather than the filtered size.
		m_dispatcher.setTotalPage(response.iTotalPage);
		
		// Walks backward so removing index i does not shift entries still to be checked. For
		// example, with 5 items and indexes 1 and 3 reported, 3 is removed first, then 1, leaving
		// 3 items.
		for (int i = response.funnyPicList.size() - 1; i >= 0; i--) {
			ComicInfoBase comic = response.funnyPicList.get(i);
			if (ReportMgr.getInst().isComicReport(comic)) {
				response.funnyPicList.remove(i);
			}
		}
		
		// A first-page reply goes to addItemTop with the whole response and records the refresh
		// time; other pages are appended.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(response);
		} else {
			m_catAdapter.addItemLast(response.funnyPicList);
		}

		m_catAdapter.notifyDataSetChanged();
		// Pull-up stays enabled only while the dispatcher reports more pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	KwDate	m_refreshDate;
	
	private void rememberRefreshTime()
	{
		m_refreshDate = new KwDate();
		
	}
	
	private String getRefreshTime()
	{
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		} else {
			// Emoticon placeholder until the first page has loaded.
			return "╮(╯▽╰)╭";
		}
	}
}
