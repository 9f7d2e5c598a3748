package com.zenbedor.ui.waterfall;

import android.content.Context;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;

/**
 * The short-comic picture list: the picture list with the short-comic feed ads.
 */
public class StaggeredShortComicAdapter extends StaggeredUserPicAdapter {

	public StaggeredShortComicAdapter(Context context) {
		super(context);
	}

	@Override
	protected void insertAds() {
		if (LocalADMgr.getInstance().showShortcomicFeedAd()) {
			LocalADMgr.getInstance().addAdToShortcomicList(m_listInfo, PicItem.class,
					LocalADMgr.getInstance().getPicFeedAdInter());
		}
	}
}
