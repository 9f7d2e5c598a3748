/*
 * Pager adapter over IndicatorFragment's shared TabInfo list. getItem builds each page through
 * TabInfo.createFragment, and instantiateItem records the fragment the manager actually returns
 * back into its TabInfo, so the host can reach the live page.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;

import java.util.ArrayList;

public class MyAdapter extends FragmentPagerAdapter {
	ArrayList<TabInfo> tabs = null;
	Context context = null;
	IndicatorFragment parentFragment;
	public MyAdapter(Context cont, FragmentManager fm,
			ArrayList<TabInfo> infos,IndicatorFragment parent) {
		super(fm);
		tabs = infos;
		context = cont;
		parentFragment = parent;
	}

	@Override
	public Fragment getItem(int position) {
		if (tabs != null) {
			if (position < tabs.size()) {
				TabInfo page = tabs.get(position);
				if (page == null) {
					return null;
				}
				Fragment fragment = page.createFragment();
				if(parentFragment!=null)
					parentFragment.createSubFragment(fragment);
				return fragment;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		if (tabs == null || tabs.size() <= 0) {
			return 0;
		}
		return tabs.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container,
				position);
		// The manager can return a fragment it already holds without calling getItem, so this
		// keeps TabInfo.fragment pointing at the one in use.
		tabs.get(position).fragment = fragment;
		return fragment;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild its pages after notifyDataSetChanged, which
		// addTabInfo relies on to show new tabs.
		return POSITION_NONE;
	}
}
