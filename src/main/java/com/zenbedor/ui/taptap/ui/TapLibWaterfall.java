/*
 * Shows a pull-to-refresh staggered list of TaptapItem results for one keyword and opens the item
 * the user taps. createView wires the XListView, adapter, click handling and return-to-top button,
 * and gets a RequestDispatcher from RequestorFactory with this object as its delegate. Refresh and
 * load-more callbacks from the list go to the dispatcher, and each reply comes back through
 * onGaoNetResponseComplete. There the reply is parsed: a first page replaces the adapter contents,
 * any later page is appended, and load-more stays on only while pages remain. createView must run
 * first, because it sets the list, adapter and dispatcher that the other methods use.
 */
package com.zenbedor.ui.taptap.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.request.TapTapResponse;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class TapLibWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	View mReturnTop;
	Activity mActivity;
	RequestDispatcher m_dispatcher;
	StaggeredTapAdapter m_catAdapter;
	XListView m_xListView;
	KwDate m_refreshDate;
	TextView tipview;

	boolean bshowreturntop = false;
	String strkey;// 关键词
	String strSource;// 来源
	protected int status = 0;
	protected int lvIndext;

	public TapLibWaterfall(String keyword) {
		strkey = keyword;
	}

	// 布局初始化
	public void createView(View containView, String source, Activity activity) {
		mActivity = activity;
		strSource = source;
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.TAPTAP_LIB, strkey, this);
		// 初始化listview
		m_xListView = (XListView) containView.findViewById(R.id.waterfall_list);
		// The width is known only after layout, and the adapter has been assigned by then. The
		// listener removes itself on its first call, so the adapter gets the measured width once.
		m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@TargetApi(16)
					public void onGlobalLayout() {
						// removeOnGlobalLayoutListener exists only from API 16; older releases
						// need the deprecated name.
						if (Utils.hasJellyBean()) {
							m_xListView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							m_xListView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						int parentW = m_xListView.getMeasuredWidth();
						m_catAdapter
								.setParentWidth(parentW);
					}
				});

		// 初始化返回顶部界面
		tipview = (TextView) containView.findViewById(R.id.returntoptip);

		// 初始化listview
		m_xListView.setPullLoadEnable(true);

		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View v,
					int position, long id) {
				TaptapItem aitem = (TaptapItem) m_xListView
						.getItemAtPosition(position);
				if (aitem == null) {
					return;
				}
				// doADClick decides first. When it returns false, the item is opened in
				// TapReadActivity, serialized into a Bundle stored under the extra key "tap".
				if (!LocalADMgr.getInstance().doADClick(aitem, v)) {
					Intent intent = new Intent(v.getContext(),
							TapReadActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("tap", aitem);
					intent.putExtra("tap", b);
					mActivity.startActivity(intent);
				}
			}
		};
		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredTapAdapter(mActivity);
		m_xListView.setAdapter(m_catAdapter);

		// 返回顶部用到的一些初始化
		mReturnTop = containView.findViewById(R.id.returntop);
		if (mReturnTop != null) {
			// 点击返回顶部按钮时，关闭提示配置并滚动到第一行。
			mReturnTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writes -1 to "returntoptip" in "appconfig" before scrolling.
					ConfMgr.setIntValue("appconfig", "returntoptip", -1, false);
					m_xListView.smoothScrollToPosition(0);
				}
			});
		}
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The button appears once the first visible index is above 3, for example 4, and
				// hides for 0 through 3.
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				} else {
					showReturnTip(false);
				}
			}
		});
	}

	public void showReturnTip(boolean show) {
		if (mReturnTop == null) {
			return;
		}
		// Visibility is changed only when the state flips, so repeated scroll events do no work.
		// INVISIBLE keeps the button's layout space.
		if (bshowreturntop == show) {
			return;
		}
		if (show) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = show;
	}

	// 设置关键词，然后刷新列表
	public void setKey(String key) {
		// Only the same String instance counts as unchanged. Any other value empties the list
		// before a new dispatcher fetches results.
		if (key == strkey) {
			return;
		}
		strkey = key;
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		// The new dispatcher uses the TAPTAP_LIB request type, the same as createView.
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.TAPTAP_LIB, strkey, this);
		m_dispatcher.refresh(true);
	}

	/**
	 * With the delegate detached and the dispatcher null, onRefresh and onLoadMore return early.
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
		// Header layout starts the first refresh.
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean isFirstRecommond) {
		if (m_dispatcher == null) {
			return;
		}
		// The label shows when a first page last arrived, not when this request was sent.
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		// The isRequesting check keeps page requests from overlapping. When the adapter is empty,
		// load-more becomes a full refresh.
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		} else {
			if (m_catAdapter.getCount() == 0) {
				m_xListView.startRefresh(true);
			} else {
				m_dispatcher.requestNextPage();
			}
		}
	}

	/**
	 * 滚动到顶部
	 */
	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String root) {
		// Both indicators are stopped whatever the outcome.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// A null or empty reply, or a dispatcher cleared by destroy, removes the footer and shows
		// a failure toast.
		if (m_dispatcher == null || TextUtils.isEmpty(root)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		TapTapResponse ret = RequestUtils.parseTapJson(root);
		// An empty page leaves the adapter as it is and only drops the footer, which ends paging.
		if (ret.videoList.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		// The total must be set before hasMorePage is read below.
		m_dispatcher.setTotalPage(ret.iTotalPage);
		// On a first page, addItemTop clears the old rows and the refresh time is stamped.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(ret.videoList);
		} else {
			m_catAdapter.addItemLast(ret.videoList);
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
		} else {
			// Shown until a first page has been stored.
			return "╮(╯▽╰)╭";
		}
	}
}
