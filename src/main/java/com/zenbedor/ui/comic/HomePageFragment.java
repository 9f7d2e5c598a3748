/*
 * Fragment for the home page. onCreateView only inflates the layout. loadData later builds a
 * HomePageWaterfall on that view, and it does so only once. Resume and Pause report page start and
 * end to Umeng analytics under Tag, and onDestroy tears the waterfall down.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.HomePageWaterfall;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页布局
 * 
 */
public class HomePageFragment extends BaseFragment  {
	public static final String Tag = "HomePageFragment";
	private String strKey;

	boolean bload = false;
	private HomePageWaterfall mWaterfall;		  // 瀑布流

	
	View rootview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.homepage_fragment, container, false);
		
		return rootview;
	}

	@Override
	public void loadData() {
		// Does nothing until onCreateView has produced the view, and does nothing after the first
		// successful load.
		if (bload || rootview == null)
			return;

		bload = true;
	
		mWaterfall = new HomePageWaterfall("comichotv");
		mWaterfall.createView(rootview);
	}

	public void setKey(String key) {
		strKey = key;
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
