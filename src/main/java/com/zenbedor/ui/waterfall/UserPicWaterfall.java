/*
 * Drives a pull-to-refresh staggered list of pictures for one user key. createView builds a
 * USER_PIC dispatcher with strkey as its parameter, wires the click, scroll and list callbacks,
 * and registers a report observer that destroy later detaches. Each server reply arrives in
 * onGaoNetResponseComplete, which drops reported pictures and then either replaces (first page) or
 * appends items in the adapter, copying them into totalresponse as well. totalresponse is what the
 * preview screen receives and what the report observer edits, so it and the adapter must stay in
 * step. createView has to run before any other method, since it creates the dispatcher, list and
 * adapter.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ReportObserver;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class UserPicWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	StaggeredUserPicAdapter m_catAdapter;
	KwDate m_refreshDate;
	RequestDispatcher m_dispatcher;
	/**
	 * Every picture shown so far, in adapter order after filtering; it is cleared on each first
	 * page and sent whole to the preview screen.
	 */
	PicLibResponse totalresponse = new PicLibResponse();
	protected int status = 0;
	protected int lvIndext;
	Activity mActivity;
	String strSource;
	View mReturnTop;

	/**
	 * When a picture is reported, removes the entry with the same id from totalresponse and hands
	 * the shortened list back to the adapter; the break right after the remove keeps the for-each
	 * from stepping on through the changed list.
	 */
	ReportObserver reportObserver = new ReportObserver() {

		@Override
		public void IReportObserver_PicReport(PicItem picItem) {
			for (PicItem picitem : totalresponse.funnyPicList) {
				if (picitem.id == picItem.id) {
					totalresponse.funnyPicList.remove(picitem);
					m_catAdapter.addItemTop(totalresponse.funnyPicList);
					m_catAdapter.refresh();
					break;
				}
			}
		}
	};
	
	
	/**
	 * Needs createView first, because m_dispatcher is only set there.
	 */
	public void refreshList(){
		m_dispatcher.refresh(false);
	}

	/**
	 * Last visibility applied to the return-to-top button, so showReturnTip acts only on a change
	 * and the fade-in does not restart on every scroll event.
	 */
	boolean bshowreturntop = false;
	String strkey;

	public UserPicWaterfall(String strkey) {
		this.strkey = strkey;

	}

	public void createView(View root, final String source, Activity act) {
		mActivity = act;
		strSource = source;
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.USER_PIC, strkey, this);

		m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener mListenerList = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				PicItem item = (PicItem) parent.getItemAtPosition(position);
				if (item != null) {

					// 广告项的点击由广告管理器处理，不进入预览
					if (LocalADMgr.getInstance().doADClick(item, view) == false) {
						Intent intent = new Intent(view.getContext(),
								PicPreviewActivity.class);
						Bundle bundle = new Bundle();

						// The clicked list position is mapped through the adapter before it is
						// used as an index into totalresponse.
						int realPos = m_catAdapter.getRealPos(position);
						bundle.putSerializable("picarr", totalresponse);
						bundle.putSerializable("pos", realPos);
						bundle.putSerializable("source", source);
						// Carries what the preview needs to keep paging the same USER_PIC query
						// from the current page.
						RequestorFactory.RequestPara para = new RequestorFactory.RequestPara();
						para.ntype = RequestorFactory.RequestType.USER_PIC;
						para.strPara = strkey;
						para.npage = m_dispatcher.getCurpage();
						para.ntotalpage = totalresponse.iTotalPage;
						bundle.putSerializable("requestpara", para);
						intent.putExtra("pic", bundle);
						if(realPos==1){
							UmengEventTracker.trackPicPreview(item);
						}
						MainActivity.getInstance().startActivity(intent);
					}else{
						UmengEventTracker.trackFeedAction("userpic");
					}
				}
			}
		};
		m_xListView.setOnItemClickListener(mListenerList);
		m_xListView.setXListViewListener(this);

		m_catAdapter = new StaggeredUserPicAdapter((Activity) root.getContext());
		m_xListView.setAdapter(m_catAdapter);

		mReturnTop = root.findViewById(R.id.returntop);
		if (mReturnTop != null) {
			mReturnTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For the user's own list, an empty source or a forbidden IP the button just
					// scrolls to the top; otherwise it empties the list and asks for a fresh
					// random set.
					if ("mine".equals(source) || TextUtils.isEmpty(source) || AppInfo.isForbIP())
						m_xListView.smoothScrollToPosition(0);
					else {
						m_catAdapter.clearAll();
						m_catAdapter.notifyDataSetChanged();
						m_dispatcher.refreshRand(true);
					}
					
				}
			});
		}

		// 滑动超过3个item后显示回顶部按钮
		m_xListView
				.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Example: firstVisibleItem 4 shows the button, 3 hides it.
						if (firstVisibleItem > 3) {
							showReturnTip(true);
						} else {
							showReturnTip(false);
						}
					}
				});
		// Paired with the detach in destroy.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_REPORT,
				reportObserver);

	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	public void showReturnTip(boolean bshow) {
		if (null == mReturnTop)
			return;
		if (bshowreturntop == bshow)
			return;
		if (bshow) {
			mReturnTop.setVisibility(View.VISIBLE);
			sendFlowerAnim(mReturnTop);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = bshow;
	}

	
	
	/**
	 * Fades the view in from fully transparent to opaque over 1000 ms.
	 */
	void sendFlowerAnim(View mReturnTop)
	{
		mReturnTop.setVisibility(View.VISIBLE);;
		AnimationSet mAnimationSet = new AnimationSet(true);
		AlphaAnimation mAlphaAnim = new AlphaAnimation( 0, 1 );		
		mAnimationSet.setDuration( 1000 );
		mAnimationSet.addAnimation( mAlphaAnim );
		mReturnTop.startAnimation(mAnimationSet);		
	}

	

	
	
	/**
	 * Clearing the delegate stops the dispatcher from delivering further replies to this object;
	 * the list, adapter and dispatcher are unusable afterwards.
	 */
	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_REPORT,
				reportObserver);
	}

	
	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}
	
	
	/**
	 * Updates the header time label from the last first-page load, then uses ordered paging for
	 * the user's own list or a forbidden IP and random paging otherwise.
	 */
	@Override
	public void onRefresh(boolean visible) {
		if (m_dispatcher == null) {
			return;
		}
		m_xListView.setRefreshTime(getRefreshTime());
		if("mine".equals(strSource) || AppInfo.isForbIP())
			m_dispatcher.refresh(false);
		else
			m_dispatcher.refreshRand(false);
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight; an empty adapter starts a header refresh instead
		// of asking for a next page.
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(true);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String response) {
		// Both indicators are stopped first so the list leaves its loading state whatever the
		// reply holds.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(response)) {
			m_xListView.setFootViewNull();
			return;
		}
		PicLibResponse respdata = RequestUtils.parsePicJson(response);
		// Emptiness is tested before reported pictures are filtered, so a page whose items are all
		// reported still continues with an empty list.
		if (respdata.funnyPicList.isEmpty()) {

			m_catAdapter.clearAll();
			m_catAdapter.notifyDataSetChanged();
			m_xListView.setFootViewNull();
			return;
		}

		// A total of 0 is raised to 1 so the dispatcher always sees at least one page.
		if (respdata.iTotalPage == 0)
			respdata.iTotalPage = 1;

		m_dispatcher.setTotalPage(respdata.iTotalPage);
		// Walks backwards so a removal does not shift items not yet checked; for example, with 3
		// items, removing index 2 leaves indexes 0 and 1 where they were.
		for (int i = respdata.funnyPicList.size() - 1; i >= 0; --i) {
			PicItem pitem = respdata.funnyPicList.get(i);
			if (ReportMgr.getInst().isPicReport(pitem))
				respdata.funnyPicList.remove(i);
		}
		
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(respdata.funnyPicList);
			// Cleared after the adapter gets the new first page; the addAll below then refills it
			// with that page.
			totalresponse.funnyPicList.clear();
			// For the admin key with admin type 1 or 2, records the id of the newest picture when
			// it is of type 1.
			if ("admin".equals(strkey) && 
					(ModMgr.getUserMgr().getAdminType() == 2
					|| ModMgr.getUserMgr().getAdminType() == 1 )
					&& respdata.funnyPicList.size() > 0){
				if(respdata.funnyPicList.get(0).type == 1){
					AdminMgr.getInstance().setCheckRecentPicID(respdata.funnyPicList.get(0).id);
				}
			}
		} else {
			m_catAdapter.addItemLast(respdata.funnyPicList);
		}
		totalresponse.iTotalPage = respdata.iTotalPage;
		totalresponse.funnyPicList.addAll(respdata.funnyPicList);
		m_catAdapter.notifyDataSetChanged();
		// Load-more stays enabled only while the dispatcher reports more pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	/**
	 * Formats the last first-page load time as MM-dd HH:mm, or returns a fixed placeholder before
	 * any has happened.
	 */
	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}
}
