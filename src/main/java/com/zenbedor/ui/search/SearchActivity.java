/*
 * Hosts one SearchOtherFragment in R.id.container, built from the "para" bundle extra: the search
 * key, a tab index and a return flag. Key presses go to that fragment first. The activity reports
 * page start and end on start and stop, and session resume and pause, to the analytics agent.
 */
package com.zenbedor.ui.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;
import com.umeng.analytics.MobclickAgent;

public class SearchActivity extends BaseFragmentActivity {
	public static final String Tag = "SearchActivity";
	SearchOtherFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpreview_activity);
		Intent i = getIntent();
		// The launching Intent must carry a "para" bundle, which holds "key", "tab" and "return".
		Bundle arg = i.getBundleExtra("para");
		String key = arg.getString("key");
		int tab = arg.getInt("tab");
		int returnv = arg.getInt("return");
		FragmentManager fm = getSupportFragmentManager();
		// When the activity is recreated, the fragment manager restores the earlier fragment.
		// Reusing it keeps a second copy from being added to the container, and only when none is
		// found is a new one built.
		if (savedInstanceState != null) {
			fragment = (SearchOtherFragment) fm.findFragmentById(R.id.container);
			if (fragment != null)
				return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		fragment = SearchOtherFragment.newInstance(key,
				tab);
		// Only a return value of exactly 1 turns on forced return; a missing value reads as 0.
		if (returnv == 1)
			fragment.setReturnForce(true);
		ft.add(R.id.container, fragment);
		ft.commit();
	}

	private void getIntentData(Intent intent) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent now returns the new Intent. onCreate does not run again, so the fragment
		// already shown is not rebuilt from it.
		setIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment gets the first chance at each key; when it consumes the key, the activity's
		// default handling, such as back, is skipped.
		if (fragment.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	protected void onStart() {
		// Page timing is paired across onStart and onStop under the same tag.
		MobclickAgent.onPageStart(Tag);
		super.onStart();// 放置在后面
	}

	protected void onStop() {
		MobclickAgent.onPageEnd(Tag);
		super.onStop();// 放置在后面
	}
	public void onResume() {
		super.onResume();
		// Session timing is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
