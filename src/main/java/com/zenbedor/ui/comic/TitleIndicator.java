package com.zenbedor.ui.comic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;

import java.util.List;

/**
 * The row of tab titles above a ViewPager. Tapping a title selects its page; the line under the
 * titles follows the pager while it scrolls (onScrolled) and the selected title is marked
 * (onSwitched).
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {

	private ViewPager mPager;
	private int mScroll = 0;
	private int mCurrent = 0;
	private final Paint mLinePaint = new Paint();

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mLinePaint.setColor(getResources().getColor(R.color.title_bar));
	}

	/** One title per tab, in the pager's order; pos is the page shown first. */
	public void init(int pos, List<TabInfo> tabs, ViewPager pager) {
		mPager = pager;
		removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(tabs.get(i).getName());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.text_minor));
			// The tag holds the tab's index, which onClick reads back.
			tv.setTag(i);
			tv.setOnClickListener(this);
			// Width 0 with weight 1 gives every title an equal share of the row.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		onSwitched(pos);
		// The same scroll a pager would report at page pos. It is 0 while the pager is unlaid out.
		onScrolled((pager.getWidth() + pager.getPageMargin()) * pos);
	}

	@Override
	public void onClick(View v) {
		if (mPager != null) {
			mPager.setCurrentItem((Integer) v.getTag());
		}
	}

	/** scroll is the pager's offset in pixels over all its pages (page width plus margin each). */
	public void onScrolled(int scroll) {
		mScroll = scroll;
		invalidate();
	}

	public void onSwitched(int pos) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setSelected(i == pos);
			tv.setTextColor(getResources().getColor(i == pos ? R.color.title_bar : R.color.text_minor));
		}
		mCurrent = pos;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		// No titles or no pager means no line. This also keeps tabw from dividing by zero.
		if (count == 0 || mPager == null) {
			return;
		}
		int tabw = getWidth() / count;
		int page = mPager.getWidth() + mPager.getPageMargin();
		// Before the pager is laid out, the line stands under the selected title.
		float left = mPager.getWidth() > 0 ? (float) mScroll * tabw / page : mCurrent * tabw;
		// The line is 3 dp tall.
		float h = getResources().getDisplayMetrics().density * 3;
		canvas.drawRect(left, getHeight() - h, left + tabw, getHeight(), mLinePaint);
	}
}
