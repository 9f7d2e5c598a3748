package com.zenbedor.ui.waterfall;

import android.content.Context;

import com.zenbedor.ui.emojinet.base.HomePageResponse;

/**
 * The comic home page list: the comic library list, filled from a home page answer.
 */
public class StaggeredHomePageAdapter extends StaggeredComicLibAdapter {

	public StaggeredHomePageAdapter(Context context) {
		super(context);
	}

	/** Replaces the list with the comics of a first page. */
	public void addItemTop(HomePageResponse response) {
		// Only the answer's funnyPicList reaches the list.
		addItemTop(response.funnyPicList);
	}
}
