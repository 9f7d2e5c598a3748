/*
 * A tabbed comic library with three ComicLibFragment pages; the first tab shown is the saved local
 * choice, else the server's default, else the first tab. Each page change stores the tab and asks
 * that page's fragment to load its data. The last created instance is kept statically so other
 * code can switch pages through selectPage.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.user.SocialMgr;

import java.util.List;

public class ComicIndicatorFragment extends IndicatorFragment {

	public static final String Tag = "ComicIndicatorFragment";

	private static ComicIndicatorFragment instance;

	private boolean binitdata = false;
	View rootview;
	boolean bshowad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootview = super.onCreateView(inflater, container, savedInstanceState);
		m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
		// Set on every view creation and never cleared; getInstance() returns null before the
		// first one.
		instance = this;
		return rootview;
	}


	public static ComicIndicatorFragment getInstance() {
		return instance;
	}

	@Override
	protected int supplyTabs(List<TabInfo> list) {
		list.add(new TabInfo(0, "热门", "hot", ComicLibFragment.class));
		list.add(new TabInfo(0, "最新", "recent", ComicLibFragment.class));
		list.add(new TabInfo(1, "条漫", "linecomic", ComicLibFragment.class));
		// A value of -1 means no saved choice; an out-of-range value, such as 5 with three tabs,
		// falls back to 0.
		int index = ConfMgr.getIntValue("appconfig", "comic_tab", -1);
		if (index == -1) {
			index = ConfMgr.getIntValue("appconfig", "server_comic_tab", 0);
		}
		if (index < 0 || index >= list.size()) {
			index = 0;
		}
		return index;
	}

	@Override
	public void Resume() {
		super.Resume();

		// The ad panel is shown here and hidden in Pause only when bshowad is true.
		if (bshowad) {
			((RelativeLayout) m_rootView.findViewById(R.id.adpanel))
					.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rewardpanel) {
				SocialMgr.getInstance().showRewardVideo("comic", getActivity());
			} else if (v.getId() == R.id.closerewardad) {
				m_rootView.findViewById(R.id.rewardpanel).setVisibility(
						View.INVISIBLE);
			}

		}
	};

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		ConfMgr.setIntValue("appconfig", "comic_tab", mCurrentTab, false);
		final BaseFragment frag = (BaseFragment) mTabs.get(position).fragment;
		// The page fragment can be null if it has not been created yet; otherwise loadData runs on
		// every selection.
		if (frag != null){
			frag.loadData();
		}
	}

	@Override
	public void Pause() {

		if (bshowad) {
			((RelativeLayout) m_rootView.findViewById(R.id.adpanel))
					.setVisibility(View.GONE);
		}

	}
	public void selectPage(int pos){
		mPager.setCurrentItem(pos);
	}
}
