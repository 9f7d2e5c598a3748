/*
 * Feeds a pager two fixed pages, a LyricFragment and an empty Fragment, and keeps a row of dot
 * indicators in step with the current page. The constructor builds the dots inside the dotpanel of
 * the given view and checks the first. onPageSelected moves the checked dot.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.folkking.R;

import java.util.ArrayList;
import java.util.List;

public class MusicPageAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	LyricFragment lyricfragment;
	Context mContent;
	public MusicPageAdapter(Context cnt,FragmentManager fm, View v) {
		super(fm);
		mContent =cnt;
		lyricfragment = new LyricFragment();
		Fragment hot =new Fragment();
		mFragments.add(lyricfragment);
		mFragments.add(hot);
		// intDos must run before selectDos, since it creates the dos list.
		intDos(v);
		selectDos(0);
	}
	ArrayList<ImageView> dos;
	private void intDos(View v) {
		LinearLayout ll= v.findViewById(R.id.dotpanel);
		dos = new ArrayList<ImageView>();
		for(int i=0;i<mFragments.size();i++) {
			ImageView im = new ImageView(mContent);
			if(i==0) {
				im.setImageResource(R.drawable.dot_checked);
			}else {
				im.setImageResource(R.drawable.dot_normal);
			}
			// Each dot is 20 by 20 pixels with 10 pixels on either side.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(20, 20);
			llp.setMargins(10, 0, 10, 0);
			ll.addView(im, llp);
			dos.add(im);
		}
	}
	private void selectDos(int i) {
		for(int j=0;j<dos.size();j++) {
			// The modulo maps any position onto a dot, so with two dots, position 3 checks dot 1.
			if(i%dos.size()==j) {
				dos.get(j).setImageResource(R.drawable.dot_checked);
			}else {
				dos.get(j).setImageResource(R.drawable.dot_normal);
			}
		}
	}
	
	public void setMusic(MusicItem v) {
		// Only the lyric page receives the item.
		lyricfragment.loaddata(v);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are class names, so the pages read LyricFragment and Fragment.
		return mFragments.get(position).getClass().getSimpleName();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		selectDos(position);
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}
}
