/*
 * Drives a paged, staggered music list that is fed by a MUSIC_LIB request dispatcher and kept in
 * sync with playback messages. createView must run first: it builds the dispatcher, wires the list
 * view, the adapter, and the click and scroll listeners, and registers for music messages. Refresh
 * and load-more callbacks ask the dispatcher for pages. onGaoNetResponseComplete parses each page,
 * puts a first page on top and appends later pages, and turns load-more on or off. destroy
 * detaches the dispatcher delegate and the message observer, then drops the view and adapter.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MusicListWaterfall implements XListView.IXListViewListener, GaoINet.Delegate, IMusicObserver
{
	Activity mActivity;
	StaggeredMusicListAdapter m_catAdapter;
	String strkey;
	XListView m_xListView;
	View mReturnTop;
	
	boolean bshowreturntop = false;
	
	
	private KwDate m_refreshDate;
	RequestDispatcher m_dispatcher;
	
	public MusicListWaterfall(String strkey) 
	{
		this.strkey = strkey; 
	}

	boolean bvisible = false;
	String strSource;
	public void createView(View view,String strSource,Activity activity) 
	{
		mActivity = activity;
		this.strSource = strSource;
		// The dispatcher reports back through onGaoNetResponseComplete on this object, so it is
		// created before any refresh can fire.
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB, strkey, this);

		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
		
		// This registration is undone in destroy; while attached, play start and pause redraw the
		// adapter when bvisible is set.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
		
		tipview = (TextView) view.findViewById(R.id.returntoptip);
		
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener itemClickListenr = new PLA_AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) 
			{
				MusicItem item = (MusicItem) m_xListView.getItemAtPosition(position);
				
				if (item == null) return;
				
				// If LocalADMgr consumes the click as an ad, the item is not played.
				if(LocalADMgr.getInstance().doADClick(item, view)){
					return;
				}
				
				ArrayList<MusicItem> lst = m_catAdapter.getMusicArr();
				// The list position is mapped by the adapter to an index into the array from
				// getMusicArr, and playList starts from that index.
				int curpos = m_catAdapter.getRealPos(position);
				MusicControl.getInstance().playList(lst, curpos, strkey);
				Intent intent = new Intent(view.getContext(),MusicPlayActivity.class);
				mActivity.startActivity(intent);
			}
		};
		m_xListView.setOnItemClickListener(itemClickListenr);
		
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredMusicListAdapter(view.getContext());
		m_xListView.setAdapter(m_catAdapter);
		
		mReturnTop = view.findViewById(R.id.returntop);
		if(null != mReturnTop){
			mReturnTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 记录返回顶部提示
					ConfMgr.setIntValue("appconfig", "returntoptip", -1, false);
					m_xListView.smoothScrollToPosition(0);
				}
			});
		}

		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// Scroll direction is tracked only after setzone(true).
				if(!bzone) return;
				switch (scrollState) {
				case 1:
					// touch scroll started: remember where it began
					lvIndext = view.getLastVisiblePosition();
					break;
				case 0:
					// idle: has the list moved further down since the touch began
					if (view.getLastVisiblePosition() > lvIndext) {
						status = 1;
					} else {
						status = 0;
					}
					break;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The button appears once the first visible item index passes 3, for example at 4,
				// and hides again at 3 or below.
				if(firstVisibleItem > 3){
					showReturnTip(true);
				}else{
					showReturnTip(false);
				}
			}

		});
	}

	/**
	 * 记录下标
	 */
	protected int lvIndext;
	protected int status = 0; // 1 when the last scroll moved further down the list, else 0
	protected boolean bzone = false;
	TextView tipview;
	
	public void setVisible(boolean bvisible)
	{
		this.bvisible = bvisible;
	}
	public void showReturnTip(boolean show){
		if(mReturnTop == null){
			return ;
		}
		// The cached flag means visibility is only touched when the requested state differs.
		if(bshowreturntop == show){
			return;
		}
		if (show) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = show;
	}
	public void setKey(String key)
	{
		if (key == strkey) return;
		strkey = key;
		// Old rows are cleared before the new key's pages arrive, and the old dispatcher loses its
		// delegate so its late replies no longer reach this object.
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		// A new key builds a MUSIC_LIB dispatcher, the same as createView.
		if (m_dispatcher != null)
		{
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB, strkey, this);
		m_dispatcher.refresh(true); 
	}
	public void destroy()
	{
		m_xListView = null;
		m_catAdapter = null;

		// Clearing the delegate and detaching the observer stop network replies and play messages
		// from reaching this object after its view and adapter fields are set to null.
		if (m_dispatcher != null)
		{
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
		
	}
	@Override
	public void onRefresh(boolean refreshHead) {
		if (m_dispatcher == null) return;

		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}
	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting()) return;
		// With nothing loaded yet, a load-more gesture starts a header refresh instead of
		// requesting a next page.
		if (0 == m_catAdapter.getCount()) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}
	
	public void setzone(boolean bzone) {
		this.bzone = bzone;
		if(null != m_catAdapter) {
			m_catAdapter.setzone(bzone);
		}
	}
	
	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}
	
	MusicResponse totalresponse = new MusicResponse();
	@Override
	public void onGaoNetResponseComplete(String json) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		
		// A missing dispatcher, for example after destroy, or an empty body is treated as a
		// failure: the footer is removed and a toast is shown.
		if (m_dispatcher == null || TextUtils.isEmpty(json)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		MusicResponse response = RequestUtils.parseMusicJson(json);

		// An empty page removes the footer but leaves the loaded items and the load-more setting
		// as they were.
		if (response.videoList.isEmpty()) {
			m_xListView.setFootViewNull();
		} else {
			m_dispatcher.setTotalPage(response.iTotalPage);

			// On a first page, the refresh time is stamped, the selection moves to 1, and
			// totalresponse is replaced by this response; later pages are appended to both the
			// adapter and totalresponse.videoList.
			if (m_dispatcher.curIsFirstPage()) {
				rememberRefreshTime();
				m_xListView.setSelection(1);
				m_catAdapter.addItemTop(response.videoList);
				
				totalresponse = response;
			} else {
				m_catAdapter.addItemLast(response.videoList);
				totalresponse.videoList.addAll(response.videoList);
			}
			m_catAdapter.notifyDataSetChanged();
			// setTotalPage runs first, so hasMorePage reflects this response when it decides
			// whether load-more stays enabled.
			m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
		}
	}
	
	
	/**
	 * update time the date
	 */
	private void rememberRefreshTime()
	{
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime()
	{
		// The label shows the time of the last first-page load, and a fixed placeholder before any
		// first page has arrived.
		if (m_refreshDate != null)
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		else
			return "╮(╯▽╰)╭";
	}

	@Override
	public void IMusicObserver_PlayRealStart() {}

	@Override
	public void IMusicObserver_PlayStart() {
		// Playback changes redraw rows only while setVisible(true) is in effect.
		if (bvisible) {
			m_catAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void IMusicObserver_PlayPause(boolean bpause) {
		if (bvisible) {
			m_catAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void IMusicObserver_PlayComplete() {}
	@Override
	public void IMusicObserver_ChangeMusic() {}
	@Override
	public void IMusicObserver_PlayProgress(int pos){}
}
