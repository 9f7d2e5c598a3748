/*
 * Shows a paged music list for one key that supports pull refresh and load-more. createView builds
 * a MUSIC_LIB dispatcher for the key and wires up the list, adapter, item clicks, return-to-top
 * button and scroll listener. A click plays the adapter's whole list from the clicked item and
 * opens MusicPlayActivity, unless LocalADMgr handles the click. Each response either replaces the
 * list (first page) or appends to it, and totalresponse collects every loaded item. setKey
 * replaces the dispatcher and starts a refresh, so it needs createView to have run.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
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

/**
 * 音乐列表的封装 列表支持加载更多，下拉刷新，直接点击条目开始播放
 * 
 */
public class MusicLibWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	StaggeredMusicListAdapter m_catAdapter;

	View mReturnTop;
	boolean bshowreturntop = false;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;
	String strkey;
	protected int status = 0;
	MusicResponse totalresponse = new MusicResponse();

	public MusicLibWaterfall(String strKey) {
		strkey = strKey;
	}

	Activity mActivity;
	String strSource;

	public void createView(View view, String source, Activity act) {
		mActivity = act;
		strSource = source;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB,
				strkey, this);
		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
		// 监听这个listview绘制完成，分配宽度给所有的item
		m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first call, so the width reaches the
						// adapter only once. The removal method has a different name before Jelly
						// Bean.
						if (Utils.hasJellyBean()) {
							m_xListView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							m_xListView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

						int measuredWidth = m_xListView.getMeasuredWidth();
						// m_catAdapter is assigned further down in createView, and this callback
						// runs only at a later layout pass, by which time the adapter exists.
						m_catAdapter.setParentWidth(measuredWidth);
					}
				});
		tipview = (TextView) view.findViewById(R.id.returntoptip);
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener o = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				MusicItem item = (MusicItem) m_xListView
						.getItemAtPosition(position);
				// A null item ends the click without playing anything.
				if (item == null)
					return;
				if (LocalADMgr.getInstance().doADClick(item, view))
					return;
				ArrayList<MusicItem> listdata = m_catAdapter.getMusicArr();
				// List positions are mapped to adapter indices with getRealPos before playback.
				// The key is passed along as the playlist's third argument.
				position = m_catAdapter.getRealPos(position);
				MusicControl.getInstance().playList(listdata, position, strkey);
				Intent it = new Intent(view.getContext(),
						MusicPlayActivity.class);
				mActivity.startActivity(it);
			}
		};
		m_xListView.setOnItemClickListener(o);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredMusicListAdapter(view.getContext());
		m_xListView.setAdapter(m_catAdapter);

		mReturnTop = view.findViewById(R.id.returntop);
		if (mReturnTop != null) {
			mReturnTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping return-to-top stores -1 under appconfig/returntoptip before
					// scrolling to the first position.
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
				// The button shows once the first visible item is at index 4 or later.
				// showReturnTip ignores a request matching the current state, so visibility
				// changes only when crossing that point.
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				} else
					showReturnTip(false);
			}
		});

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

	protected int lvIndext;
	TextView tipview;

	public void setKey(String strKey) {
		// This is a reference comparison. An equal string held in a different object still clears
		// the list and reloads, while the identical object returns at once.
		if (strKey == strkey)
			return;
		strkey = strKey;
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();

		// The old dispatcher's delegate is cleared before it is replaced, so a reply it already has
		// in flight no longer arrives here.
		if (m_dispatcher != null)
			m_dispatcher.setDelegate(null);
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB,
				strkey, this);
		// The new dispatcher is refreshed with true right away, unlike onRefresh, which passes
		// false.
		m_dispatcher.refresh(true);
	}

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
		// The IP check chooses between refreshRand and a plain refresh.
		if (!AppInfo.isForbIP()) {
			m_dispatcher.refreshRand(false);
		} else
			m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting())
			return;
		// With an empty adapter, load-more starts a refresh instead, so page one is fetched first.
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
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(strResult)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		MusicResponse content = RequestUtils.parseMusicJson(strResult);
		// An empty videoList clears the footer and returns, leaving the adapter and totalresponse
		// unchanged.
		if (content.videoList.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		// The total page count is set before hasMorePage is read at the end, so that result
		// reflects this response.
		m_dispatcher.setTotalPage(content.iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			// The selection moves to position 1 before the first page's items are added at the
			// top.
			m_xListView.setSelection(1);

			m_catAdapter.addItemTop(content.videoList);
			// The first page replaces totalresponse with its own response object. Later pages
			// append their videoList onto it, so it holds every loaded page in order.
			totalresponse = content;
		} else {
			m_catAdapter.addItemLast(content.videoList);
			totalresponse.videoList.addAll(content.videoList);
		}
		m_catAdapter.notifyDataSetChanged();
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		String text = "╮(╯▽╰)╭";
		if (m_refreshDate != null) {
			text = m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return text;
	}

}
