/*
 * Shows the VIP ranking as a paged user list: createView builds a VIP_RANK dispatcher with an
 * empty parameter, attaches a UserListAdapter and requests the first page at once. Pull-to-refresh
 * is disabled, so later data only arrives through load-more, and tapping a row opens that user's
 * page.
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

public class VipUserWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	UserListAdapter m_catAdapter;
	KwDate m_refreshDate;
	RequestDispatcher m_dispatcher;
	Context context;

	public VipUserWaterfall(Context context) {
		this.context = context;
	}

	public void createView(View root) {
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.VIP_RANK, "",
				this);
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
		m_xListView.setOnItemClickListener(mListenerList);
		m_xListView.setXListViewListener(this);

		m_catAdapter = new UserListAdapter(root.getContext());
		m_xListView.setAdapter(m_catAdapter);

		// Requested only after the adapter is set, since the reply fills it.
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
	 * Does nothing; pull-to-refresh is turned off in createView.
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
		// If nothing has loaded yet, load-more falls back to a first-page refresh.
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
		// No dispatcher or an empty reply shows a failure toast and leaves the list as it was.
		if (m_dispatcher == null || TextUtils.isEmpty(response)) {
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		// VIP replies go through their own parser; an empty list returns silently, with no
		// empty-state view here.
		UserResponse respdata = RequestUtils.parseVipUserJson(response);
		if (respdata.arrList.isEmpty()) {
			return;
		}
		m_dispatcher.setTotalPage(respdata.iTotalPage);
		// The first page goes on top with a new refresh time and others are appended; load-more
		// then stays on only while the dispatcher has more pages.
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
