/*
 * Shows the follow list or the fans list of one user: type 1 builds a FOLLOW_USER dispatcher and
 * any other value a FANS_USER one, both keyed by the user's id as a string. createView wires the
 * list and asks for the first page itself, since pull-to-refresh is turned off and onRefresh does
 * nothing; later pages come through load-more. Replies land in onGaoNetResponseComplete, which
 * replaces or appends adapter rows and enables load-more only while pages remain.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.user.UserListAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class UserWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	UserListAdapter m_catAdapter;
	KwDate m_refreshDate;
	RequestDispatcher m_dispatcher;
	Context context;
	UserItem userItem;
	int type;
	/**
	 * Shown when a reply holds no users; it is used without a null check, so the layout must
	 * contain R.id.emptytip.
	 */
	View emptytip;

	public UserWaterfall(int type, UserItem userItem, Context context) {
		this.type = type;
		this.userItem = userItem;
		this.context = context;

	}

	public void createView(View root) {
		if (type == 1) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.FOLLOW_USER, userItem.id + "", this);
		} else {
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.FANS_USER, userItem.id + "", this);
		}
		m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
		m_xListView.setPullRefreshEnable(false);
		m_xListView.setPullLoadEnable(true);

		PLA_AdapterView.OnItemClickListener mListenerList = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				UserItem item = (UserItem) parent.getItemAtPosition(position);
				if (item != null) {
					SocialMgr.getInstance().showUserActivity(item);
				}

			}
		};
		emptytip = root.findViewById(R.id.emptytip);
		m_xListView.setOnItemClickListener(mListenerList);
		m_xListView.setXListViewListener(this);

		m_catAdapter = new UserListAdapter(root.getContext());
		m_xListView.setAdapter(m_catAdapter);

		// Issued last, after the adapter is attached, so the reply has somewhere to go.
		m_dispatcher.refresh(false);
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}

	/**
	 * Does nothing, because pull-to-refresh is disabled in createView.
	 */
	@Override
	public void onRefresh(boolean visible) {

		return;
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}
		// When the list is still empty, load-more asks for the first page instead of a next page.
		if (m_catAdapter.getCount() == 0) {
			m_dispatcher.refresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String response) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// A missing dispatcher or an empty reply shows a failure toast and leaves the list
		// unchanged.
		if (m_dispatcher == null || TextUtils.isEmpty(response)) {
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		UserResponse respdata = RequestUtils.parseUserJson(response);
		// An empty page shows the empty tip and skips paging, so the total page count is not
		// updated.
		if (respdata.arrList.isEmpty()) {
			emptytip.setVisibility(View.VISIBLE);
			return;
		}
		m_dispatcher.setTotalPage(respdata.iTotalPage);
		// A first page goes to the top and stamps the refresh time; any other page is appended.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(respdata.arrList);
		} else {
			m_catAdapter.addItemLast(respdata.arrList);
		}
		m_catAdapter.notifyDataSetChanged();
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}
}
