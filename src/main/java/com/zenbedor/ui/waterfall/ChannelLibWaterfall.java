/*
 * Shows a waterfall of picture channels: the first page is requested inside createView, and
 * responses come back to onGaoNetResponseComplete, which prepends the first page and appends later
 * ones. Pull-to-refresh is off, so only load-more fetches more pages. Tapping a channel, or a
 * hot-search term, passes a text to the SearchDelegate. Hot-search terms arrive asynchronously
 * from SearchHistory and are laid out as numbered two-column rows whose view ids encode each
 * term's index. createView must run before any other method.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.ChannelLibResponse;
import com.zenbedor.ui.search.SearchDelegate;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class ChannelLibWaterfall implements  	XListView.IXListViewListener, GaoINet.Delegate {
	 XListView             m_xListView;
	 StaggeredChannelLibAdapter  m_catAdapter;	 
	 RequestDispatcher 	 m_dispatcher;
	 KwDate m_refreshDate;
	 
	 SearchDelegate delegate;
	 /**
	  * With no delegate set, channel and hot-search taps do nothing beyond tracking.
	  */
	 public void setDelegate(SearchDelegate delegate) {
			this.delegate = delegate;
	}
	 public void createView(View rootview) {
		this.rootview = rootview;
		// Uses a null key; this object receives every page response.
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PIC_CHANNEL_LIB,null,this);
		m_xListView = (XListView)rootview.findViewById(R.id.waterfall_list);
		// onRefresh is empty, so with pull-refresh disabled the list grows only through the
		// initial request and load-more.
		m_xListView.setPullRefreshEnable(false);
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener onItemClick = new PLA_AdapterView.OnItemClickListener(){			 
			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// Reads the item at pos as given, with no offset.
				PicChannelItem item = (PicChannelItem) (arg0.getItemAtPosition(pos));
				if(item==null) return;
				if(LocalADMgr.getInstance().doADClick(item, view))
					return;
				
				UmengEventTracker.trackChannelClick(item);
				if(delegate!=null){
						delegate.search(item.name);
				}
			}			 
		 };
		 
		 m_xListView.setOnItemClickListener(onItemClick);
		 m_xListView.setXListViewListener(this);
		 
		 m_catAdapter = new StaggeredChannelLibAdapter(rootview.getContext());
		 m_xListView.setAdapter(m_catAdapter);
		 // Requests the first page immediately rather than waiting for a header layout.
		 m_dispatcher.refresh(true);
		 
		 // The result arrives through onHotSearchResult, which builds the panel.
		 SearchHistory.getInstance().requesthotsearch(onHotSearchResult);
	 }
	 
	 ResultDelegate onHotSearchResult = new ResultDelegate(){
		@Override
		public void onResult(boolean result) {
			// At most the first ten terms are copied; an empty list leaves arrhotsearch empty, so
			// no panel is built.
			ArrayList temp = SearchHistory.getInstance().getHotSearchArr();
			// A null list from getHotSearchArr leaves arrhotsearch as it was and builds no panel.
			if(temp!=null){
				arrhotsearch = new ArrayList<String>();
				if(temp.size()>0){
					for(int i=0;i<10;i++){
						if(i<temp.size()){
							arrhotsearch.add((String) temp.get(i));
						}
					}					
				}
				initHotSearchPanel();
			}
		}		 
	 };
	 
	 ArrayList<String> arrhotsearch;
	 /**
	  * Builds size/2 rows (integer division), row i showing entries 2i and 2i+1 with 1-based
	  * ranks. With 7 terms, 3 rows show terms 0 to 5 ranked 1 to 6, and the 7th term gets no view.
	  * Rows are appended to the panel on each call.
	  */
	 void initHotSearchPanel(){
		 int rownumber = arrhotsearch.size()/2;
		 int realindext = 0;
		 LinearLayout panel = (LinearLayout)rootview.findViewById(R.id.hotsearch);
		 for(int i=0;i<rownumber;i++){			
			 View itemview = LayoutInflater.from(rootview.getContext()).inflate(R.layout.hotsearchitem, null);
			 panel.addView(itemview);
			 View leftpanel = itemview.findViewById(R.id.leftpanel);
			 leftpanel.setOnClickListener(onclick);
			 realindext = i*2;
			 // view id is 1000 plus the index into arrhotsearch
			 leftpanel.setId(1000+realindext);
			 TextView tip = (TextView) itemview.findViewById(R.id.lefttip);			
			 tip.setText(""+(realindext+1));
			 TextView tv =  (TextView) itemview.findViewById(R.id.lefttv);
			 tv.setText(arrhotsearch.get(realindext));
			 
			 View rightpanel = itemview.findViewById(R.id.rightpanel);
			 rightpanel.setOnClickListener(onclick);
			 // The right cell carries id 1000 plus the odd index 2i+1.
			 rightpanel.setId(1000+realindext+1);
			 tip = (TextView) itemview.findViewById(R.id.righttip);			
			 tip.setText(""+(realindext+2));
			 tv =  (TextView) itemview.findViewById(R.id.righttv);
			 tv.setText(arrhotsearch.get(realindext+1));
		 }
	 }
	 
	 View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // Subtracting 1000 recovers the index into arrhotsearch; the range check ignores any
			 // id outside the list.
			 int id = v.getId()-1000;
			 if(id>=0&&id<arrhotsearch.size()){
				 String text = arrhotsearch.get(id);
				 if(delegate!=null){
					 delegate.search(text);
				 }
			 }
		}
	};
	View rootview;
	public void destroy(){		
		// Detaching the delegate stops a pending response from reaching this object.
		m_xListView = null;
		m_catAdapter = null;
		if(m_dispatcher!=null){
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
	}
	 
	
	@Override
	public void onRefresh(boolean bHeaderRefreshing) {
		
	}

	@Override
	public void onLoadMore() {
		if(m_dispatcher==null||m_dispatcher.isRequesting())
			return;
		// An empty adapter means no first page yet, so load-more asks for the first page instead.
		if(m_catAdapter.getCount()==0){
			m_dispatcher.refresh(false);
			return;
		}
		m_dispatcher.requestNextPage();
	}

	

	@Override
	public void onGaoNetResponseComplete(String serverResponse) {
		// Indicators stop first so they end on every outcome.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// A null dispatcher (after destroy) or an empty reply shows a failure toast and changes
		// nothing else.
		if(m_dispatcher==null||TextUtils.isEmpty(serverResponse)){
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}	
		ChannelLibResponse response = RequestUtils.parseChannelJson(serverResponse);			
		// An empty page leaves the page count, adapter and pull-load state unchanged.
		if(response.funnyPicList.isEmpty()){
			return;
		}
		// Set before curIsFirstPage and hasMorePage read it.
		m_dispatcher.setTotalPage(response.iTotalPage);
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
