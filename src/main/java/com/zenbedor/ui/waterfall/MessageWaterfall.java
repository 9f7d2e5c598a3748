/*
 * Drives a single-column message list. createView builds a MESSAGE_REMIND dispatcher keyed by the
 * current user ID and wires the list view to a message adapter, with this object acting as both
 * list listener and network delegate. Refresh and load-more callbacks ask the dispatcher for the
 * first or next page. onGaoNetResponseComplete parses the reply, drops messages SocialMgr marks as
 * deleted, and puts first-page items at the top and later pages at the end. createView must run
 * before any list callback.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

/**
 * 消息列表
 * 
 */
public class MessageWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	StaggeredMessageAdapter m_catAdapter;
	View mReturnTop;
	boolean bshowreturntop = false;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;
	String strkey;

	public void createView(View view) {
		// The numeric user ID becomes the request key through string concatenation with an empty
		// string.
		int userId = ModMgr.getUserMgr().getUserID();
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.MESSAGE_REMIND, userId + "", this);
		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setPullRefreshEnable(false);
		// Item clicks are accepted but do nothing.
		PLA_AdapterView.OnItemClickListener o = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
			}
		};
		m_xListView.setColumnCount(1);
		m_xListView.setOnItemClickListener(o);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredMessageAdapter(view.getContext());
		m_xListView.setAdapter(m_catAdapter);

	}

	public void showReturnTip(boolean bShow) {
		if (mReturnTop == null)
			return;
		if (this.bshowreturntop == bShow)
			return;
		if (bShow) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else
			mReturnTop.setVisibility(View.INVISIBLE);
		this.bshowreturntop = bShow;
	}

	/**
	 * Clears the dispatcher's delegate. onRefresh and onLoadMore then return early on the null
	 * dispatcher. onHeaderViewGlobalLayout and executeScrollTop must not be called afterwards,
	 * since they use m_xListView without a check.
	 */
	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null)
			m_dispatcher.setDelegate(null);
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean bIsManual) {
		if (m_dispatcher == null)
			return;
		m_xListView.setRefreshTime(getRefreshTime());
		boolean bUpdatestate = false;
		// The flag passed to refresh is the inverse of needLoadNewMessage: it is true only when no
		// new messages are pending.
		if (SocialMgr.getInstance().needLoadNewMessage()) {
			bUpdatestate = false;
		} else
			bUpdatestate = true;

		m_dispatcher.refresh(bUpdatestate);
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting())
			return;
		// With an empty adapter, a load-more gesture starts a refresh instead, so page one is
		// fetched rather than page two.
		if (m_catAdapter.getCount() == 0)
			m_xListView.startRefresh(false);
		else
			m_dispatcher.requestNextPage();
	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String strResult) {
		// Both indicators stop before any check, so they end on every path, including the failure
		// return.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(strResult)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		MessageResponse content = RequestUtils.parseMessageJson(strResult);
		// Emptiness is checked before the delete filter, so a page emptied only by filtering still
		// goes through the paging steps below.
		if (content.msglist.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		// 过滤掉已经删除了的消息
		for (int i = content.msglist.size() - 1; i >= 0; i--) {
			MessageInfo info = content.msglist.get(i);
			if (SocialMgr.getInstance().isMsgdel(info.msgid)) {
				content.msglist.remove(i);
			}
		}
		m_dispatcher.setTotalPage(content.iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();

			m_catAdapter.addItemTop(content.msglist);

			// maxid is the first remaining message's id, or 0 when filtering removed every
			// message.
			int maxid = 0;
			if (content.msglist.size() > 0)
				maxid = content.msglist.get(0).msgid;
			SocialMgr.getInstance().loadedNewMessage(maxid);
		} else {
			m_catAdapter.addItemLast(content.msglist);
		}
		m_catAdapter.notifyDataSetChanged();
		// Load-more stays enabled until the response sets bover.
		m_xListView.setPullLoadEnable(!content.bover);

	}

	private String getRefreshTime() {
		String text = "╮(╯▽╰)╭";
		if (m_refreshDate != null) {
			text = m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return text;
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}
}
