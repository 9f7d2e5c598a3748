/*
 * Callback set for comic page adapters: access to the page list, a full or single-page refresh,
 * and a notice when the list has loaded.
 */
package com.zenbedor.ui.comic;

import com.zenbedor.base.bean.ComicPicItem;

import java.util.ArrayList;

public interface BaseAdapterDelegate {
	public ArrayList<ComicPicItem> getPageArr();

	public void Refresh();

	public void OnGetPicListFinish();

	public void RefreshPage(int nPage);
}
