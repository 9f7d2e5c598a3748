/*
 * Shows a staggered, pull-to-refresh list of animation videos for one key and opens the player
 * when an item is tapped. createView must run first: it builds the RequestDispatcher, the adapter
 * and the list listeners that later calls rely on. Pulling down or scrolling to the end asks the
 * dispatcher for a page, and the reply arrives asynchronously in onGaoNetResponseComplete. A first
 * page goes to the top of the adapter and replaces totalresponse; later pages are appended to
 * both. totalresponse mirrors the items shown, and the click handler slices it to give the player
 * the rest of the list.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestPara;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestType;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 此瀑布流模块都是异步的
 */
public class AnimLibWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
    XListView m_xListView;
    StaggeredAnimAdapter m_catAdapter;
    boolean bshowreturntop = false;
    View mReturnTop;

    TextView tipview;

    protected int lvIndext;
    protected int status = 0;
    RequestDispatcher m_dispatcher;

    /**
     * Holds every item received since the last first-page response; on item click it is sliced
     * from the tapped position onwards.
     */
    VideoResponse totalresponse = new VideoResponse();
    String strSource;
    String strkey;
    Activity mActivity;
    KwDate m_refreshDate;

    public AnimLibWaterfall(String strkey) {
        this.strkey = strkey;
    }

    public void createView(View v, final String source, Activity typeActivity) {
        mActivity = typeActivity;
        strSource = source;
        m_dispatcher = RequestorFactory.createRequest(RequestType.ANIM_VIDEO, strkey, this);
        m_xListView = (XListView)v.findViewById(R.id.waterfall_list);
        // The adapter needs the list's measured width, which is known only after layout. The
        // listener removes itself on its first call, so the width is set once.
        m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // From Jelly Bean on, removeOnGlobalLayoutListener is used; older versions only
                // have the earlier method name.
                if (Utils.hasJellyBean()) {
                    m_xListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_xListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int listWidth = m_xListView.getMeasuredWidth();
                // m_catAdapter is assigned further down in createView, but this callback runs only
                // after layout, by the time it exists.
                m_catAdapter.setParentWidth(listWidth);// 设置父容器的宽度
            }
        });
        tipview = (TextView)v.findViewById(R.id.returntoptip);

        m_xListView.setPullLoadEnable(true);
        PLA_AdapterView.OnItemClickListener itemlistener = new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View v, int position, long id) {
                VideoItem item = (VideoItem)m_xListView.getItemAtPosition(position);
                if (item == null)
                    return;
                // When the ad manager reports that it handled the click, the item is treated as an
                // ad and no player is opened.
                if (LocalADMgr.getInstance().doADClick(item, v)) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), PlayAnimActivity.class);
                Bundle bundle = new Bundle();

                position = m_catAdapter.getRealPos(position);

                // 从点击位置开始的后续列表
                ArrayList<VideoItem> animarr = new ArrayList<VideoItem>();
                int len = totalresponse.videoList.size();
                // The converted position is treated as 1-based into totalresponse. For example,
                // position 3 in a 10-item list copies items at indices 2 to 9, eight items.
                // Position 0, or one past the end, passes an empty list.
                if (position > 0 && position <= len) {
                    animarr.addAll(totalresponse.videoList.subList(position - 1, len));
                }
                bundle.putSerializable("animarr", animarr);
                bundle.putSerializable("source", source);

                // Passes the key, the dispatcher's current page and the total page count along
                // with the items.
                RequestPara para = new RequestPara();
                para.ntype = RequestType.ANIM_VIDEO;
                para.strPara = strkey;
                para.npage = m_dispatcher.getCurpage();
                para.ntotalpage = totalresponse.iTotalPage;
                bundle.putSerializable("requestpara", para);

                intent.putExtra("anim", bundle);
                mActivity.startActivity(intent);
            }
        };

        m_xListView.setOnItemClickListener(itemlistener);
        m_xListView.setXListViewListener(this);

        m_catAdapter = new StaggeredAnimAdapter(mActivity);
        m_xListView.setAdapter(m_catAdapter);

        mReturnTop = v.findViewById(R.id.returntop);

        if (mReturnTop != null) {
            mReturnTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfMgr.setIntValue("appconfig", "returntoptip", -1, false);
                    // For the "mine" source or a forbidden IP the list only scrolls back to the
                    // top. Otherwise it is cleared and a random refresh is requested.
                    if ("mine".equals(source) || AppInfo.isForbIP()) {
                        m_xListView.smoothScrollToPosition(0);
                    } else {
                        m_catAdapter.clearAll();
                        m_catAdapter.notifyDataSetChanged();

                        m_dispatcher.refreshRand(true);
                    }
                }
            });
        }

        m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The tip is requested once more than three items have scrolled off the top:
                // firstVisibleItem 4 shows it, 3 hides it.
                if (firstVisibleItem > 3) {
                    showReturnTip(true);
                } else {
                    showReturnTip(false);
                }
            }

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
            }
        });
    }

    public void setKey(String strkey) {
        if (strkey == this.strkey) {
            return;
        }

        this.strkey = strkey;
        // The old items are cleared at once, so none of the previous key's items stay on screen
        // while the new key loads.
        m_catAdapter.clearAll();
        m_catAdapter.notifyDataSetChanged();

        // A new dispatcher is created for the new key. The old dispatcher's delegate is cleared
        // first, so its late responses no longer arrive here.
        if (m_dispatcher != null)
            m_dispatcher.setDelegate(null);
        m_dispatcher = RequestorFactory.createRequest(RequestType.ANIM_VIDEO, this.strkey, this);
        m_dispatcher.refresh(true);
    }

    public void destroy() {
        // Dropping the delegate means a reply still in flight no longer reaches this object.
        // onRefresh and onLoadMore return early once the dispatcher is null.
        m_xListView = null;
        m_catAdapter = null;
        if (m_dispatcher != null)
            m_dispatcher.setDelegate(null);
        m_dispatcher = null;
    }

    @Override
    public void onHeaderViewGlobalLayout() {
        // Starts the first refresh once the list header has been laid out.
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean isHeadView) {
        if (m_dispatcher == null)
            return;

        // The label shows when the previous refresh finished; the time is recorded only when a
        // first page arrives.
        m_xListView.setRefreshTime(getRefreshTime()); //一旦刷新，就设置上次的刷新时间
        // Admin users always get the ordered refresh. Others get a random order, except for the
        // "mine" source or a forbidden IP.
        if (ModMgr.getUserMgr().getAdminType() > 0) {
            m_dispatcher.refresh(false);
        } else {

            if ("mine".equals(strSource) || AppInfo.isForbIP()) {
                m_dispatcher.refresh(false);
            } else {
                m_dispatcher.refreshRand(false);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is in flight, so scrolling cannot queue a second page request.
        if (m_dispatcher == null || m_dispatcher.isRequesting())
            return;

        // With nothing loaded yet there is no page to continue from, so a full refresh is started
        // instead.
        if (m_catAdapter.getCount() == 0) {
            m_xListView.startRefresh(false);
        } else {
            m_dispatcher.requestNextPage();
        }
    }

    public void showReturnTip(boolean show) {

    }

    public void executeScrollTop() {
        m_xListView.smoothScrollToPosition(0);
    }

    @Override
    public void onGaoNetResponseComplete(String strParam) {
        // Both loading indicators are stopped first, so they end whether the response succeeds, is
        // empty or fails.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher == null || TextUtils.isEmpty(strParam)) {
            m_xListView.setFootViewNull();
            BaseToast.show("搜索失败，请稍后再试");
            return;
        }

        VideoResponse response = RequestUtils.parseAnimJson(strParam);
        // An empty page hides the footer and leaves both the adapter and totalresponse as they
        // were.
        if (response.videoList.isEmpty()) {
            m_xListView.setFootViewNull();
            return;
        }
        m_dispatcher.setTotalPage(response.iTotalPage);
        // Iterates backwards so that removing an item does not shift the ones still to be checked.
        for (int i = response.videoList.size() - 1; i >= 0; i--) {
            VideoItem item = response.videoList.get(i);
            // Reported items are always dropped. Items already in the adapter are dropped only on
            // later pages, since a first page is placed at the top and replaces totalresponse.
            if (ReportMgr.getInst().isAnimReport(item) || (m_catAdapter.isExistAnim(item) && !m_dispatcher.curIsFirstPage())) {
                response.videoList.remove(i);
            }
        }
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            // Selects position 1 so that, after a pull-down refresh, the list stops on the second
            // entry.
            m_xListView.setSelection(1); // 下拉刷新后，停在第二个
            m_catAdapter.addItemTop(response.videoList);
            totalresponse = response;
        } else {
            m_catAdapter.addItemLast(response.videoList);
            totalresponse.videoList.addAll(response.videoList);
        }

        m_catAdapter.notifyDataSetChanged();
        // Loading more stays enabled only while the dispatcher reports further pages.
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());

        return;
    }

    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        } else {
            // Fallback label used before any first page has been received.
            return "╮(╯▽╰)╭";
        }
    }
}
