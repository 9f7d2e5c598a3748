package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.UserPicWaterfall;
import com.umeng.analytics.MobclickAgent;

/**
 * A tab of the pictures page: the picture list of its key (hot, shortcomic, or empty for the
 * newest), built the first time loadData runs. A tap opens the picture preview.
 */
public class UserPicFragment extends BaseFragment {
	public static final String Tag = "UserPicFragment";
	private String strKey = "";
	private UserPicWaterfall mWaterfall;
	private boolean bload = false;
	View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
		return rootview;
	}

	/** Must be set before loadData, which builds the list with it once. */
	public void setKey(String key) {
		strKey = key;
	}

	@Override
	public void loadData() {
		// Builds only once. A call before onCreateView does nothing and leaves the building to a
		// later call.
		if (bload || rootview == null)
			return;
		bload = true;
		mWaterfall = new UserPicWaterfall(strKey);
		mWaterfall.createView(rootview, strKey, getActivity());
	}

	@Override
	public void Resume() {
		super.Resume();
		// The key is part of the page name so each tab is timed apart, e.g. "UserPicFragmenthot".
		MobclickAgent.onPageStart(Tag + strKey);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag + strKey);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWaterfall != null) {
			// Released here, and dropped so that nothing keeps the destroyed waterfall.
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
}
