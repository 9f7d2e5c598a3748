/*
 * Puts the follow feed in a fragment: onCreateView inflates the layout, and the first loadData
 * after that builds a ContentFollowWaterfall on it. Resume and Pause send page start and end
 * events under Tag, and onDestroy tears the waterfall down.
 */
package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.ILibRefresh;
import com.zenbedor.ui.waterfall.ContentFollowWaterfall;
import com.umeng.analytics.MobclickAgent;

public class FollowFragment extends BaseFragment implements ILibRefresh {
	public final static String Tag = "FollowFragment";
	private ContentFollowWaterfall mWaterfall;
	View rootview;
	public FollowFragment() {
	}

	/**
	 * Set once and never reset, so a fragment instance builds its waterfall at most once; loadData
	 * calls made before onCreateView do nothing.
	 */
	boolean bload = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.feedlib_fragment, container, false);
		return rootview;

	}

	@Override
	public void loadData() {
		if (!bload && null != rootview) {
			bload = true;
			mWaterfall = new ContentFollowWaterfall();
			mWaterfall.createView(rootview);
		}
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
		// The null check covers a fragment destroyed before loadData ever ran.
		if (null != mWaterfall)
			mWaterfall.destroy();
		mWaterfall = null;
	}

	@Override
	public void doLibRefresh() {
	}

}
