/*
 * Pages through picInfo.funnyPicList, inflating a page per position in instantiateItem and keeping
 * it in pages until destroyItem, so refresh can rebind the live pages. setPicInfo may first splice
 * ad items into that same list. bind shows an ad item with the ad's image and text and hides the
 * picture panel; a picture item gets its image, poster, like and comment counts, and click
 * handlers that read the picture from the view tag. Clicks and page selections go to the delegate,
 * which release clears.
 */
package com.zenbedor.ui.comic;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

/**
 * The pages of the picture preview, one picture each, with full-page ads placed among those after
 * the first one shown. A page shows the picture, its text and poster, and its actions: like,
 * comments, report, block its tags and close. Page changes go to the delegate.
 */
public class ShortComicPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,
		PicLikeMgr.LikeRefreshDelegate {

	public interface selectPageDelegate {
		public void selectpage(PicItem pic, int pos, int totalcount);

		public void showCommentView(boolean show);

		public void onclose();
	}

	private selectPageDelegate delegate;
	private final Activity activity;
	private final ImageWorker m_imgWorker;
	private PicLibResponse picInfo;
	/**
	 * Live pages by position; refresh rebinds only these.
	 */
	private final SparseArray<View> pages = new SparseArray<View>();

	public ShortComicPagerAdapter(selectPageDelegate delegate, Activity activity) {
		this.delegate = delegate;
		this.activity = activity;
		m_imgWorker = new ImageWorker(activity, DeviceInfo.WIDTH, DeviceInfo.HEIGHT);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	/** The pictures to page through (the list is shared: pages added to it show on refresh). */
	public void setPicInfo(PicLibResponse info, int curpage) {
		picInfo = info;
		if (info != null && LocalADMgr.getInstance().showPicPreviewFeedAd()) {
			// This changes info.funnyPicList itself, before getCount next reads it.
			LocalADMgr.getInstance().addFullToListFrompPos(info.funnyPicList, PicItem.class, curpage, curpage);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero until setPicInfo, so the pager asks for no pages before then.
		return picInfo == null ? 0 : picInfo.funnyPicList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the page's key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = View.inflate(activity, R.layout.shortcomicpage_item, null);
		bind(page, picInfo.funnyPicList.get(position));
		container.addView(page);
		// Kept so refresh can rebind the page; removed again in destroyItem.
		pages.put(position, page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		pages.remove(position);
	}

	private void bind(View page, final PicItem pic) {
		ImageView picview = (ImageView) page.findViewById(R.id.picview);
		TextView username = (TextView) page.findViewById(R.id.username);
		TextView content = (TextView) page.findViewById(R.id.contentview);
		// The close button gets no tag; its branch in clickListener never uses the picture.
		page.findViewById(R.id.closeview).setOnClickListener(clickListener);
		if (pic.feedad != null) {
			FeedAD ad = (FeedAD) pic.feedad;
			// An ad without an image falls back to its icon.
			String url = TextUtils.isEmpty(ad.getImgUrl()) ? ad.getIconUrl() : ad.getImgUrl();
			m_imgWorker.loadImage("", url, picview);
			username.setText(ad.getTitle());
			content.setText(ad.getDesc());
			page.findViewById(R.id.picpanel).setVisibility(View.GONE);
			// Ad pages stop here, so none of the picture handlers or tags are set on them.
			ad.onShow((ViewGroup) page, picview);
			return;
		}
		m_imgWorker.loadImage("", pic.thumb, picview);
		username.setText(pic.username);
		content.setText(pic.usercontent);
		m_imgWorker.loadImage("", pic.userpic, (ImageView) page.findViewById(R.id.userface));
		TextView likeview = (TextView) page.findViewById(R.id.likeview);
		// pic.prefer already includes a like just posted, as postLike raises it before calling
		// refresh.
		likeview.setText(" " + pic.prefer);
		likeview.setSelected(PicLikeMgr.getInst().isPicLiked(pic.id));
		TextView commentview = (TextView) page.findViewById(R.id.commentview);
		commentview.setText(pic.commentnum == 0 ? "评论" : "评论 " + pic.commentnum);
		// userface and username match no branch in clickListener and fall to the last one, which
		// opens the poster's page.
		for (int id : new int[] { R.id.picview, R.id.userface, R.id.username, R.id.likeview, R.id.commentview,
				R.id.reportview, R.id.forbidview }) {
			View v = page.findViewById(id);
			v.setTag(pic);
			v.setOnClickListener(clickListener);
		}
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Null for the close button, which has no tag.
			PicItem pic = (PicItem) v.getTag();
			int id = v.getId();
			if (id == R.id.closeview) {
				if (delegate != null)
					delegate.onclose();
			} else if (id == R.id.picview) {
				if (delegate != null)
					delegate.showCommentView(false);
			} else if (id == R.id.commentview) {
				if (delegate != null)
					delegate.showCommentView(true);
			} else if (id == R.id.likeview) {
				// This adapter is the like delegate, so a new like redraws the live pages through
				// refresh.
				PicLikeMgr.getInst().postLike(pic, ShortComicPagerAdapter.this);
			} else if (id == R.id.reportview) {
				ReportMgr.getInst().reportPic(pic, activity);
			} else if (id == R.id.forbidview) {
				ReportMgr.getInst().forbidPic(pic, activity);
			} else {
				UserItem user = new UserItem();
				user.id = pic.userid;
				user.upic = pic.userpic;
				user.name = pic.username;
				SocialMgr.getInstance().showUserActivity(user, 0);
			}
		}
	};

	@Override
	public void onPageSelected(int position) {
		// The total passed on counts any ad items added by setPicInfo.
		if (delegate != null && position < getCount()) {
			delegate.selectpage(picInfo.funnyPicList.get(position), position, getCount());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** Shows pictures added to the list and redraws the pages shown (likes may have changed). */
	@Override
	public void refresh() {
		notifyDataSetChanged();
		for (int i = 0; i < pages.size(); i++) {
			// Keys are positions, so this reads whatever item is at that position in the list now.
			PicItem pic = picInfo.funnyPicList.get(pages.keyAt(i));
			// Ad pages are skipped, since bind would call the ad's onShow again.
			if (pic.feedad == null)
				bind(pages.valueAt(i), pic);
		}
	}

	public void release() {
		// From here clicks and page changes reach no delegate, and refresh has no pages to rebind.
		delegate = null;
		pages.clear();
	}
}
