/*
 * Drives a pull-to-refresh waterfall list of the followed-users feed. createView wires the list,
 * adapter, return-to-top button and item clicks, and registers for login events that show or hide
 * an empty panel. Pull-down and pull-up reach onRefresh and onLoadMore, which ask the
 * FollowRequest for new or older items. The reply comes back through onGaoNetResponseComplete,
 * which merges it into the adapter and moves the request's begin and end follow ids. createView
 * must run before any list callback, and destroy detaches the login observer.
 */
package com.zenbedor.ui.waterfall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowResponse;
import com.zenbedor.ui.social.FollowRequest;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.Date;

import me.maxwin.view.XListView;

public class ContentFollowWaterfall implements 
	XListView.IXListViewListener,
	GaoINet.Delegate,
	IUserMgrObserver
{
	StaggeredrFollowContentAdapter	m_catAdapter;
	XListView			m_xListView;
	FollowRequest		request;
	View				mReturnTop;
	View				emptypanel;
	String strkey;
	/**
	 * Last visibility applied to the return-to-top button, so showReturnTip touches the view only
	 * when the state flips.
	 */
	boolean 			bshowreturntop = false;

	
	public void createView(View parentView)
	{
		// The request reports back through this object's GaoINet.Delegate callback.
		request = new FollowRequest(this, 1);
		m_xListView = (XListView) parentView.findViewById(R.id.waterfall_list);
		
		emptypanel = parentView.findViewById(R.id.emptypanel);
		// The empty panel covers the feed while logged out; the login and logout observer
		// callbacks keep it in step afterwards.
		if (!ModMgr.getUserMgr().isLogin()) {
			emptypanel.setVisibility(View.VISIBLE);
		} else {
			emptypanel.setVisibility(View.INVISIBLE);
		}
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, this);
		
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id)
			{
				FollowItem item = (FollowItem) m_xListView.getItemAtPosition(position);
				if (item != null) {
					// An ad item consumes the click when doADClick returns true; only otherwise is
					// the item opened by its type.
					if (LocalADMgr.getInstance().doADClick(item, view)) {
						
					} else {
						// Type 0 opens nothing; type 1 is cast to PicItem and shown in the picture
						// preview, and type 2 is cast to VideoItem and played with the transition
						// animation turned off.
						if (item.type == 0) {
							
						} else if (item.type == 1) {
							Intent tip = new Intent(MainActivity.getInstance(), PicPreviewActivity.class);
				    		Bundle bu2 = new Bundle();
				    		PicItem pic = (PicItem) item;
				    		bu2.putSerializable("pic", pic);
				    		bu2.putSerializable("source", "feed");
				    		tip.putExtra("pic", bu2);
				    		UmengEventTracker.trackPicPreview(pic);
				    		MainActivity.getInstance().startActivity(tip);
								
						} else if (item.type == 2) {
							VideoItem video = (VideoItem) item;
							Intent tip = new Intent(MainActivity.getInstance(), PlayAnimActivity.class);
				    		Bundle bu2 = new Bundle();
			    		    bu2.putSerializable("anim", (VideoItem)video);
			    		    tip.putExtra("anim", bu2);
				    		MainActivity.getInstance().startActivity(tip);
				    		MainActivity.getInstance().overridePendingTransition(0, 0);
						}
					}
				}
			}
		};
		
		m_xListView.setOnItemClickListener(itemClickListener);
		m_xListView.setXListViewListener(this);
		
		
		m_catAdapter = new StaggeredrFollowContentAdapter(parentView.getContext());
		m_xListView.setAdapter(m_catAdapter);
		
		mReturnTop = parentView.findViewById(R.id.returntop);
		if (mReturnTop != null) {
			mReturnTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_xListView.smoothScrollToPosition(0);
				}
			});
		}
		
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				
				
			}
			
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// With the first visible position above 3 (the fifth item onward) the button
				// shows; positions 0 to 3 hide it.
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				} else {
					showReturnTip(false);
				}
				
			}
		});
		
	}
	
	public void showReturnTip(boolean bshowreturntop) {
		// Returns early when the layout has no return-to-top view, or when the requested state
		// equals the current one.
		if (mReturnTop == null) {
			return;
		}
		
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
	
	/**
	 * Fields are nulled and the observer detached; a late feed response is ignored, but other
	 * callbacks arriving later would dereference the null list.
	 */
	public void destroy()
	{
		m_xListView = null;
		m_catAdapter = null;
		
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, this);
	}

	@Override
	public void onHeaderViewGlobalLayout()
	{
		m_xListView.startRefresh(true);
	}
	
	@Override
	public void onRefresh(boolean position)
	{
		// Logged-out users get no feed: the spinner is stopped and no request goes out.
		if (!ModMgr.getUserMgr().isLogin()) {
			m_xListView.stopRefresh();
			return;
		}
		// A refresh within 5 * 60 * 1000 = 300000 ms of prerefreshtime is skipped only when
		// brefreshsuc is true. prerefreshtime is set just once, while still 0, so the window
		// counts from the first refresh. For example, 120000 ms later with brefreshsuc true, the
		// method returns without calling stopRefresh.
		if (prerefreshtime == 0) {
			prerefreshtime = new Date().getTime();
		} else if ((new Date().getTime() - prerefreshtime) < 5 * 60 * 1000 && brefreshsuc) {
			return;
		}
		
		if (request != null) {
			request.refreshFeed();
		}
		// The label shows the time of the last successful refresh, because rememberRefreshTime
		// runs only when a refresh reply arrives.
		m_xListView.setRefreshTime(getRefreshTime());
	}
	
	@Override
	public void onLoadMore()
	{
		// With nothing loaded there is no last follow id to page from, so a pull-up starts a full
		// refresh instead.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
			return;
		} else {
			if (request != null) {
				request.loadmorefeed();
			}
		}
	}
	
	public void executeScrollTop()
	{
		m_xListView.smoothScrollToPosition(0);
	}
	
	@Override
	public void onGaoNetResponseComplete(String data)
	{
		// After destroy the list is null and the reply is dropped.
		if (m_xListView == null) {
			return;
		}
		// Both indicators are stopped first, since this one callback serves both refresh and
		// load-more replies.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (request == null || TextUtils.isEmpty(data)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		
		FollowResponse response = RequestUtils.parseFollowFeedJson(data);
		// An empty page hides the footer and leaves the adapter and the begin/end ids unchanged.
		if (response.feedlist.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		// brefresh marks a reply to refreshFeed; bover selects InsertItemTop rather than
		// addItemTop for the new items.
		if (response.brefresh) {
			rememberRefreshTime();
			if (response.bover) {
				m_catAdapter.InsertItemTop(response.feedlist);
			} else {
				m_catAdapter.addItemTop(response.feedlist);
			}
			
			// Begin takes the first item's followid; end takes the last one's only when bover is
			// false. For example, a refresh returning ids 90, 85, 80 with bover false sets begin
			// 90 and end 80, and a later load-more returning 75, 70 moves end to 70.
			int listcount = response.feedlist.size();
			if (listcount > 0) {
				request.setBegin(response.feedlist.get(0).followid);
				if (!response.bover) {
					request.setEnd(response.feedlist.get(response.feedlist.size() - 1).followid);
				}
			}
		} else {
			m_catAdapter.addItemLast(response.feedlist);
			int listcount = response.feedlist.size();
			if (response.feedlist.size() > 0) {
				request.setEnd(response.feedlist.get(response.feedlist.size() - 1).followid);
			}
		}
		
		m_catAdapter.notifyDataSetChanged();
		// Only load-more replies change pull-up: bover true disables it, and false enables it.
		if (!response.brefresh) {
			m_xListView.setPullLoadEnable(!response.bover);
		}
	}
	
	boolean brefreshsuc = false;
	/**
	 * Epoch milliseconds of the first refresh attempt; 0 means none yet.
	 */
	long prerefreshtime = 0;
	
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
			// Falls back to a fixed emoticon before any refresh reply has arrived.
			return "╮(╯▽╰)╭";
		}
	}

	@Override
	public void IUserMgrObserver_LoginFailed() {
		
	}

	@Override
	public void IUserMgrObserver_LoginSuccess() {
		// Login hides the empty panel and logout shows it again; the other observer events are
		// ignored.
		emptypanel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void IUserMgrObserver_AutoLoginSuccess() {
		
	}

	@Override
	public void IUserMgrObserver_OpenVip(int nTime) {
		
	}

	@Override
	public void IUserMgrObserver_RefreshInfo() {
		
	}

	@Override
	public void IUserMgrObserver_LoginOut() {
		emptypanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void IUserMgrObserver_RemoveAd(boolean enable) {
		
	}

}
