/*
 * Shows a waterfall of comics for one key: a COMIC_LIB dispatcher fetches pages and hands each raw
 * response to onGaoNetResponseComplete. There, comics the user has reported are dropped before the
 * page is prepended or appended. While the view exists, a report observer is registered with
 * MessageManager so a newly reported comic leaves the adapter at once; destroy unregisters it.
 * Taps open a comic info fragment, and scrolling past index 3 shows a return-to-top button.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.ReportObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class ComicLibWaterfall implements  	XListView.IXListViewListener, GaoINet.Delegate {
	 XListView             m_xListView;
	 StaggeredComicLibAdapter  m_catAdapter;	 
	 RequestDispatcher 	 m_dispatcher;
	 KwDate m_refreshDate;
	 View				  mReturnTop;
	 /**
	  * Removes a comic from the adapter as soon as a report message arrives; attached in
	  * createView and detached in destroy.
	  */
	 ReportObserver reportObserver = new ReportObserver(){		
		@Override
		public void IReportObserver_ComicReport(ComicInfoBase item) {
			  m_catAdapter.removeComic(item);			
		}
	 };
	 public ComicLibWaterfall(String key){
		 strkey = key;
	 }
	 
	
	 public void createView(View rootView){
		 m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_LIB,strkey,this);
		 m_xListView = (XListView)rootView.findViewById(R.id.waterfall_list);
		 m_xListView.setPullLoadEnable(true);
		
		 PLA_AdapterView.OnItemClickListener onItemClick = new PLA_AdapterView.OnItemClickListener(){			 
			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// Uses pos directly as the item position.
				ComicInfoBase comicInfoBase = (ComicInfoBase) (m_xListView.getItemAtPosition(pos));
				// Flags a null item through KwDebug, then still returns, so a missing item is
				// ignored.
				KwDebug.classicAssert(comicInfoBase!=null);
				if(comicInfoBase==null)
					return;
				// Ad taps are consumed by LocalADMgr and tracked as the "lib_c" feed action.
				if(LocalADMgr.getInstance().doADClick(comicInfoBase, view)){
					UmengEventTracker.trackFeedAction("lib_c");
					return;
				}
				
				// The same key goes to the fragment and to tracking.
				FragmentControl.getInstance().showMainFrag(ComicInfoFragment.newInstance(comicInfoBase,strkey), "ComicInfoFragment");
				UmengEventTracker.trackComicOpen(comicInfoBase,strkey);
			}			 
		 };
		 
		 m_xListView.setOnItemClickListener(onItemClick);
		 m_xListView.setXListViewListener(this);		 
		 m_catAdapter = new StaggeredComicLibAdapter(rootView.getContext());
		 m_xListView.setAdapter(m_catAdapter);
		 mReturnTop = rootView.findViewById(R.id.returntop);
		 // The layout must contain a returntop view; it is used here and in showReturnTip without
		 // a null check.
		 mReturnTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_xListView.smoothScrollToPosition(0);
			}
		});
		 m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener(){
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Visible from first visible index 4 onward.
				if(firstVisibleItem>3){
					showReturnTip(true);
				}else{
					showReturnTip(false);
				}
				
			}
			@Override
			public void onScrollStateChanged(PLA_AbsListView arg0, int arg1) {
			}			 
		 });
		 
		 MessageManager.getInstance().attachMessage(MessageID.OBSERVER_REPORT, reportObserver);
	 }
	  
	boolean bshowreturntop = false; 
	 /**
	  * bshowreturntop caches the last state so repeated scroll events skip setVisibility;
	  * INVISIBLE keeps the button's layout space.
	  */
	 public void showReturnTip(boolean bshow){
		  if(bshowreturntop==bshow)
			  return;
		  if(bshow){
			  mReturnTop.setVisibility(View.VISIBLE);
		  }else{
			  mReturnTop.setVisibility(View.INVISIBLE);
		  }
		  bshowreturntop = bshow;	  
	  }
	String strkey;
	
	
	
	public void destroy(){		
		m_xListView = null;
		m_catAdapter = null;
		if(m_dispatcher!=null){
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
		// Must pair with the attachMessage call in createView, or the observer keeps reaching a
		// destroyed adapter.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_REPORT, reportObserver);
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		
		    // Starts a refresh once the header is laid out, so the first page loads without a
		    // pull.
		    m_xListView.startRefresh(true);
		
	}
	

	@Override
	public void onRefresh(boolean bHeaderRefreshing) {
		if(m_dispatcher==null)
			 return;
		 m_xListView.setRefreshTime(getRefreshTime());
		 // Unlike the other lists, passes the header flag through to the dispatcher.
		 m_dispatcher.refresh(bHeaderRefreshing);		
	}

	@Override
	public void onLoadMore() {
		if(m_dispatcher==null||m_dispatcher.isRequesting()){
			return;
		}
		// With no items there is no next page, so load-more becomes a refresh.
		if(m_catAdapter.getCount()==0){
			m_xListView.startRefresh(false);
			return;
		}
		m_dispatcher.requestNextPage();
	}

	@Override
	public void onGaoNetResponseComplete(String serverResponse) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if(m_dispatcher==null||TextUtils.isEmpty(serverResponse)){
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}	
		ComicLibResponse response = RequestUtils.parseComicJson(serverResponse);			
		if(response.funnyPicList.isEmpty()){
			return;
		}
		// The total uses the server count before filtering.
		m_dispatcher.setTotalPage(response.iTotalPage);
		
		// drop comics the user has reported
		int size = response.funnyPicList.size();
		// Walks from the end so a removal never shifts an entry not yet visited; with 5 items and
		// reports at 1 and 3, entries 4, 3, 2, 1, 0 are checked and 0, 2, 4 remain.
		for(int i=size-1;i>=0;i--){
			ComicInfoBase item = response.funnyPicList.get(i);
			if(ReportMgr.getInst().isComicReport(item)){
				response.funnyPicList.remove(i);
			}
		}
		
		// The first page records the refresh time and is prepended; later pages are appended.
		if(m_dispatcher.curIsFirstPage()){
			rememberRefreshTime();
			m_catAdapter.addItemTop(response.funnyPicList);	
		}else{
			m_catAdapter.addItemLast(response.funnyPicList);
		}
		
		m_catAdapter.notifyDataSetChanged();
		// Pull-load stays on only while more pages remain.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}
	
	
	private String getRefreshTime() {
		  if(m_refreshDate!=null){
			  return m_refreshDate.toFormatString("MM-dd HH:mm");		     
		  }else{
			  return "╮(╯▽╰)╭";
		  }
		  
	}
	
	private void rememberRefreshTime(){
		m_refreshDate = new KwDate();		
	}
}
