package com.zenbedor.ui.comic;

/**
 * What the reader's page adapters (VertPagerAdapter, HorzListAdapter) ask of the reading screen:
 * where the reader stands, moving it, and taps on the page.
 */
public interface ReadDelegate {
	public void setCurPage(int curpage);

	public void jumpPage(int page);

	/**
	 * x and y are where the page was tapped.
	 */
	public void clickPanel(float x, float y);

	public int getCurPage();

	public int getTotalPage();

	public void showLastTip(boolean bshow);
}
