/*
 * The constructor probes drawables guide1, guide2 and so on until one is missing, and keeps their
 * ids. The adapter shows one image per id plus a trailing blank page. Selecting that blank page
 * hides the welcome view and the pager.
 */
package com.zenbedor.folkking;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-start guide: one page per drawable guide1, guide2, ... Turning past the last page
 * hides the guide and the welcome view under it.
 */
public class GuideViewPager extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private final View welcome;
    private final List<Integer> pages = new ArrayList<Integer>();

    public GuideViewPager(View welcome) {
        this.welcome = welcome;
        Context c = welcome.getContext();
        // For example, with guide1 to guide3 present, getIdentifier returns 0 for guide4 and stops
        // the loop with three pages.
        for (int i = 1; ; i++) {
            int id = c.getResources().getIdentifier("guide" + i, "drawable", c.getPackageName());
            if (id == 0) {
                break;
            }
            pages.add(id);
        }
    }

    @Override
    public int getCount() {
        // One blank page after the guide lets the last guide page be swiped away.
        return pages.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView v = new ImageView(container.getContext());
        // The extra last position gets an empty ImageView.
        if (position < pages.size()) {
            v.setImageResource(pages.get(position));
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageSelected(int position) {
        // With three guide pages, getCount is 4, and selecting position 3 closes the guide.
        if (position >= pages.size()) {
            welcome.setVisibility(View.GONE);
            ((View) welcome.getRootView().findViewById(R.id.viewpager)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
