/*
 * Drives a pull-to-refresh, load-more waterfall of pictures for one key. createView must run
 * first: it builds a USER_PIC request dispatcher for the key with this object as its delegate,
 * then wires the list, the adapter and the return-to-top button. The list's refresh and load-more
 * callbacks go to the dispatcher, and its replies arrive in onGaoNetResponseComplete. There the
 * JSON is parsed, passed to the adapter and also gathered in totalresponse. A click on an item
 * hands that gathered list and the paging state to the preview activity.
 */
package com.zenbedor.ui.waterfall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.ShortComicPreviewFragment;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class ShortComicWaterfall  implements XListView.IXListViewListener,GaoINet.Delegate{
	XListView m_xListView;
	StaggeredShortComicAdapter m_catAdapter;
	KwDate m_refreshDate;
	RequestDispatcher m_dispatcher;
	/**
	 * Holds every item received since the latest first-page response, without any entries the
	 * adapter adds itself; it goes whole to the preview screen.
	 */
	PicLibResponse totalresponse=new PicLibResponse();
    String strkey;
	View mReturnTop;
	/**
	 * Remembers the button's current visibility, so showReturnTip only touches the view when the
	 * state really changes.
	 */
	boolean bshowreturntop=false;
	public void refreshList()
	{
		// Needs createView to have run, since the dispatcher is only created there.
		m_dispatcher.refresh( false);
	}
	public ShortComicWaterfall(String strkey)
	{
		this.strkey = strkey;
	}
	public void createView(final View rootView) {
		m_dispatcher = RequestorFactory
				.createRequest(RequestorFactory.RequestType.USER_PIC, strkey, ShortComicWaterfall.this);

		m_xListView = (XListView) rootView
				.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long arg3) {
				PicItem item = (PicItem) parent.getItemAtPosition(position);
				if (item != null) {
					// When the ad manager reports the click as handled, no preview opens and only
					// a feed event is tracked.
					boolean bjump=LocalADMgr.getInstance().doADClick(item,
							view);
					if(!bjump)
					{									
						
							Intent intent = new Intent(view.getContext(), PicPreviewActivity.class);
							Bundle bundle = new Bundle();
							// The list position can count entries that are not in totalresponse,
							// so the adapter maps it to an index in that list before it is sent as
							// "pos".
							final int realpos = m_catAdapter.getRealPos(position);
							
							bundle.putSerializable("picarr", totalresponse);
							bundle.putSerializable("pos", realpos);
							bundle.putSerializable("source", "shortcomic");
							RequestorFactory.RequestPara para = new RequestorFactory.RequestPara();
							para.ntype = RequestorFactory.RequestType.USER_PIC;
							para.strPara = strkey;
							// Current and total page go with the query, so the preview screen can
							// go on requesting the same pages.
							para.npage = m_dispatcher.getCurpage();
							para.ntotalpage = totalresponse.iTotalPage;
							bundle.putSerializable("requestpara", para);
							intent.putExtra("pic", bundle);
							if (realpos == 1) {
								UmengEventTracker.trackPicPreview(item);
							}
							MainActivity.getInstance().startActivity(intent);
						
					}else
					{
						UmengEventTracker.trackFeedAction("shortcomic");
					}

				}
			}
		};
		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredShortComicAdapter(rootView.getContext());
		m_xListView.setAdapter(m_catAdapter);
	
		mReturnTop=rootView.findViewById(R.id.returntop);
		mReturnTop.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				m_xListView.smoothScrollToPosition(0);
			}

		});
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener(){

			public void onScroll(PLA_AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The button shows once the first visible item is index 4 or more, that is, after
				// four items have scrolled past.
				if(firstVisibleItem>3)
				{
					showReturnTip(true);
				}else
				{
					showReturnTip(false);
				}
			}


			public void onScrollStateChanged(PLA_AbsListView arg0, int arg1) {
			}});	
	}
	public void showReturnTip(boolean bshow)
	{
		
		if(this.bshowreturntop==bshow)
		{
			return;
		}else
		{
			if(bshow)
			{
			
				mReturnTop.setVisibility(View.VISIBLE);

			}else
			{
				mReturnTop.setVisibility(View.INVISIBLE);
			}
			
			this.bshowreturntop=bshow;
		}
	}
	public void destroy()
	{
		m_xListView=null;
		m_catAdapter=null;
		if(m_dispatcher!=null)
		{
			// Detaching the delegate keeps late replies from reaching this object; onRefresh,
			// onLoadMore and the reply handler each return early once m_dispatcher is null.
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher=null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean bforce) {
		if (m_dispatcher == null)
			return;
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(bforce);
	}

	@Override
	public void onLoadMore() {
		// Load-more is ignored while a request is in flight; with an empty adapter it starts a
		// full refresh instead of asking for a next page.
		if (m_dispatcher == null || m_dispatcher.isRequesting())
			return;

		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String strJson) {
		// Both indicators stop before any early return, so an empty or unparseable reply still
		// ends the spinners.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null)
			return;
		if (TextUtils.isEmpty(strJson)) {
			return;
		}
		PicLibResponse data = RequestUtils.parsePicJson(strJson);

		if (data.funnyPicList.isEmpty()) {
			return;
		}
		// A reported total of 0 becomes 1, so the dispatcher always gets a positive page count.
		if (data.iTotalPage == 0)// 为了需要，强制把总页数设置为1
		{
			data.iTotalPage = 1;
		}
		m_dispatcher.setTotalPage(data.iTotalPage);
		
		// A first page replaces the adapter's contents and empties totalresponse before the append
		// below, so totalresponse restarts with each refresh.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(data.funnyPicList);
			totalresponse.funnyPicList.clear();
		} else {
			m_catAdapter.addItemLast(data.funnyPicList);
		}		
		totalresponse.iTotalPage=data.iTotalPage;
		totalresponse.funnyPicList.addAll(data.funnyPicList);		
		if(!m_dispatcher.curIsFirstPage())
		{
			// After a later page, an open preview fragment on top is told to refresh.
			if(FragmentControl.getInstance().getTopFragmentName()=="ShortComicPreviewFragment")
			{
			ShortComicPreviewFragment fragment=(ShortComicPreviewFragment) FragmentControl.getInstance().getTopFragment();
			fragment.refresh();
			}
		}
		m_catAdapter.notifyDataSetChanged();
		// Pull-load stays on only while the dispatcher reports more pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null)
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		else
			return "╮(╯▽╰)╭";
	}
}
