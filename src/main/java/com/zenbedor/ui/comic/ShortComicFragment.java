/*
 * Builds its ShortComicWaterfall on the inflated root view only on the first loadData after
 * onCreateView; the bload flag makes later calls do nothing. Resume and Pause mark the page for
 * analytics, and onDestroy releases the waterfall.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.ShortComicWaterfall;
import com.umeng.analytics.MobclickAgent;

/**
 * The short-comic tab of the pictures page: the short-comic picture list, built the first time
 * loadData runs. A tap opens the picture preview.
 */
public class ShortComicFragment extends BaseFragment {
	public static final String Tag = "ShortComicFragment";
	private ShortComicWaterfall mWaterfall;
	private boolean bload = false;
	View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
		return rootview;
	}

	@Override
	public void loadData() {
		// rootview is null before onCreateView, so such a call leaves bload false and a later call
		// still builds the list.
		if (bload || rootview == null)
			return;
		bload = true;
		mWaterfall = new ShortComicWaterfall("shortcomic");
		mWaterfall.createView(rootview);
	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
}
