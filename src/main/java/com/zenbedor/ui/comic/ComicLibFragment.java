package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.ComicLibWaterfall;
import com.umeng.analytics.MobclickAgent;

/**
 * A tab of the comic library: the comic list of its key (hot, recent, linecomic, ...), built the
 * first time loadData runs.
 */
public class ComicLibFragment extends BaseFragment {
	public static final String Tag = "ComicLibFragment";
	private String strKey = "";
	private ComicLibWaterfall mWaterfall;
	private boolean bload = false;
	View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.comiclib_fragment, container, false);
		return rootview;
	}

	/** Must be set before loadData, which builds the list with it once. */
	public void setKey(String key) {
		strKey = key;
	}

	@Override
	public void loadData() {
		// Runs at most once, and not before onCreateView has inflated the root. An early call
		// returns without setting bload, so a later call can still build the list.
		if (bload || rootview == null)
			return;
		bload = true;
		mWaterfall = new ComicLibWaterfall(strKey);
		mWaterfall.createView(rootview);
	}

	@Override
	public void Resume() {
		super.Resume();
		// The page name includes the key, so each tab is counted as its own page. Pause ends the
		// same name, which keeps start and end paired.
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
		// mWaterfall is null when loadData never ran.
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
}
