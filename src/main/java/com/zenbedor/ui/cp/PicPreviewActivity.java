/*
 * Hosts one ShortComicPreviewFragment in R.id.container, adding it on a fresh start and reusing
 * the restored one after the activity is recreated, and lets it handle key presses before the
 * activity does. onStart and onStop mark the page for analytics by its tag, while onResume and
 * onPause report the activity session.
 */
package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.ShortComicPreviewFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * The picture preview screen: hosts ShortComicPreviewFragment with the "pic" bundle of its
 * intent, either a list ("picarr", 1-based "pos", "requestpara" to page on) or one picture
 * ("pic"). Keys go to the fragment first.
 */
public class PicPreviewActivity extends BaseFragmentActivity {
	public static final String Tag = "PicPreviewActivity";
	ShortComicPreviewFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpreview_activity);
		// After recreation the fragment manager has already restored the fragment; adding another
		// would put a second one in the container.
		if (savedInstanceState != null) {
			fragment = (ShortComicPreviewFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			if (fragment != null)
				return;
		}
		Bundle bundle = getIntent().getBundleExtra("pic");
		// A missing "pic" extra gives the fragment an empty bundle rather than null.
		fragment = ShortComicPreviewFragment.newInstance(bundle != null ? bundle : new Bundle());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.container, fragment);
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment != null && fragment.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		MobclickAgent.onPageStart(Tag);
		super.onStart();
	}

	@Override
	protected void onStop() {
		MobclickAgent.onPageEnd(Tag);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
