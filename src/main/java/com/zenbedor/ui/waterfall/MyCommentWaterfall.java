/*
 * Shows the current user's comments in a single-column list, fed by a MY_COMMENT dispatcher that
 * is keyed by the list key and the user id. createView must run first; pull-to-refresh is
 * disabled, so loading starts from the header layout callback or from load-more on an empty list.
 * Each response is parsed into comments: a first page goes on top, later pages are appended, and
 * load-more follows whether pages remain. destroy clears the dispatcher's delegate and drops the
 * view and adapter.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class MyCommentWaterfall implements XListView.IXListViewListener, GaoINet.Delegate
{
	StaggeredCommentAdapter m_catAdapter;
	String strkey = "";
	XListView m_xListView;
	View mReturnTop;
	
	boolean bshowreturntop = false;
	
	
	private KwDate m_refreshDate;
	RequestDispatcher m_dispatcher;
	
	public MyCommentWaterfall(String strkey) { this.strkey = strkey; }


	public void createView(View view) 
	{
		int userid = ModMgr.getUserMgr().getUserID();
		// The request key joins strkey and the user id with "_", for example "pic_123" for key
		// "pic" and user 123; the id is read only once, here.
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MY_COMMENT, strkey + "_" + userid, this);
		
		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);

		m_xListView.setPullLoadEnable(true);
		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener itemClickListenr = new PLA_AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) 
			{

			}
		};
		
		m_xListView.setColumnCount(1);
		m_xListView.setOnItemClickListener(itemClickListenr);
		m_xListView.setXListViewListener(this);
		
		// The adapter type comes from the key: "pic" gives 1, "anim" gives 2, and any other key
		// gives 0.
		int type = 0;
		if (strkey.equals("pic"))
		{
			type = 1;
		}
		else if (strkey.equals("anim"))
		{
			type = 2;
		}
		
		m_catAdapter = new StaggeredCommentAdapter(view.getContext(), type);
		m_xListView.setAdapter(m_catAdapter);
	}
	
	public void showReturnTip(boolean show){
		if(mReturnTop == null){
			return ;
		}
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


	public void destroy()
	{
		m_xListView = null;
		m_catAdapter = null;

		// Clearing the delegate keeps late replies from reaching this object once its list and
		// adapter are null.
		if (m_dispatcher != null)
		{
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
		
	}
	@Override
	public void onRefresh(boolean refreshHead) {
		if (m_dispatcher == null) return;

		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(true);
	}
	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting()) return;
		// An empty adapter starts a refresh rather than asking for a next page.
		if (0 == m_catAdapter.getCount()) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}
	
	
	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}
	
	@Override
	public void onGaoNetResponseComplete(String json) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		
		// A null dispatcher or an empty body counts as a failure: the footer is removed and a
		// toast is shown.
		if (m_dispatcher == null || TextUtils.isEmpty(json)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		CommentResponse response = RequestUtils.parseCommentJson(json);

		// An empty comment page removes the footer and keeps what is already listed.
		if (response.commentList.isEmpty()) {
			m_xListView.setFootViewNull();
		} else {
			m_dispatcher.setTotalPage(response.iTotalPage);

			// setTotalPage runs before the first-page check and before hasMorePage, so both use
			// this response's page count.
			if (m_dispatcher.curIsFirstPage()) {
				rememberRefreshTime();
				m_catAdapter.addItemTop(response.commentList);
			} else {
				m_catAdapter.addItemLast(response.commentList);
			}
			m_catAdapter.notifyDataSetChanged();
			m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
		}
	}
	
	private void rememberRefreshTime()
	{
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime()
	{
		// The time comes from the last first-page load, with a fixed placeholder before one
		// exists.
		if (m_refreshDate != null)
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		else
			return "╮(╯▽╰)╭";
	}

}
