/*
 * Feeds a two-column grid of picture posts in which feed ads sit among the pictures as PicItem
 * entries whose feedad is set. Items enter through addItemLast, which appends them and then calls
 * insertAds so the ad manager can place ads over the whole list; addItemTop clears the list first.
 * getView picks the ad layout or the picture layout by view type. Taps on the like count or the
 * poster's face read the PicItem stored as that view's tag. postLike is given the adapter as its
 * LikeRefreshDelegate, whose refresh redraws the list.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.LinkedList;
import java.util.List;

/**
 * Two-column list of picture posts, with feed ads mixed in at the picture-list interval. A row
 * shows the picture, its text, its poster (a tap opens the poster's page) and its likes (a tap
 * likes it).
 */
public class StaggeredUserPicAdapter extends BaseAdapter implements PicLikeMgr.LikeRefreshDelegate {
	/**
	 * Used both as the column count and in the gap arithmetic of columnWidth.
	 */
	private static final int NUM_IN_ROW = 2;
	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD = 1;

	/**
	 * Protected so that subclass insertAds overrides can hand it to the ad manager. Ads live in
	 * this same list, so every position counts ads as well as pictures.
	 */
	protected final LinkedList<PicItem> m_listInfo = new LinkedList<PicItem>();
	private final Context mContext;
	private final ImageWorker m_imgWorker;

	public StaggeredUserPicAdapter(Context context) {
		mContext = context;
		m_imgWorker = new ImageWorker(context, 300, 300);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep a recycled ad view from being handed to a picture row, and a picture view
		// from being handed to an ad row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// An item counts as an ad exactly when its feedad is non-null.
		return m_listInfo.get(position).feedad != null ? TYPE_AD : TYPE_DATA;
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private int columnWidth() {
		// The gap is 4 dp in pixels, and three of them (left, middle, right) are taken from the
		// screen width. For example, at density 2 and width 1080 the gap is 8 and each column is
		// (1080 - 24) / 2 = 528.
		int gap = (int) (4 * mContext.getResources().getDisplayMetrics().density);
		return (DeviceInfo.WIDTH - (NUM_IN_ROW + 1) * gap) / NUM_IN_ROW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicItem item = m_listInfo.get(position);
		if (getItemViewType(position) == TYPE_AD) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.userpic_ad, null);
			}
			// The cast relies on the layout root being a ViewGroup, because renderAd looks up
			// children by id.
			renderAd((FeedAD) item.feedad, (ViewGroup) convertView);
			return convertView;
		}
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.userpic_list_item, null);
			// The listeners are attached only when a view is inflated. They find their item
			// through the view's tag, so rebinding a recycled view only needs to reset the tags.
			convertView.findViewById(R.id.likeview).setOnClickListener(itemClickListener);
			convertView.findViewById(R.id.userface).setOnClickListener(itemClickListener);
		}
		ImageView picview = (ImageView) convertView.findViewById(R.id.picview);
		int width = columnWidth();
		picview.getLayoutParams().width = width;
		// Width and height both take the column width, so thumbnails are always square.
		picview.getLayoutParams().height = width;
		m_imgWorker.loadImage("", item.thumb, picview);
		convertView.findViewById(R.id.gif_tag).setVisibility(item.isgif() ? View.VISIBLE : View.GONE);

		TextView content = (TextView) convertView.findViewById(R.id.contentview);
		content.setText(item.usercontent);
		// A post with empty text hides the text view, so the row has no blank space.
		content.setVisibility(TextUtils.isEmpty(item.usercontent) ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.username)).setText(item.username);
		ImageView userface = (ImageView) convertView.findViewById(R.id.userface);
		m_imgWorker.loadImage("", item.userpic, userface);
		// This tag is what itemClickListener reads to open the poster's page.
		userface.setTag(item);

		TextView likeview = (TextView) convertView.findViewById(R.id.likeview);
		likeview.setText(" " + item.prefer);
		// The selected state shows whether PicLikeMgr has this picture's id as liked.
		likeview.setSelected(PicLikeMgr.getInst().isPicLiked(item.id));
		likeview.setTag(item);
		TextView commentview = (TextView) convertView.findViewById(R.id.commentview);
		// A zero comment count shows empty text rather than "0".
		commentview.setText(item.commentnum == 0 ? "" : " " + item.commentnum);
		return convertView;
	}

	private void renderAd(FeedAD ad, ViewGroup view) {
		// The source is set before onShow, so the ad carries the user-picture source when it is
		// shown.
		ad.source = UmengEventTracker.USERPIC;
		ad.onShow(view, view.findViewById(R.id.clickview));
		((TextView) view.findViewById(R.id.adcontentview)).setText(ad.getDesc());
		((TextView) view.findViewById(R.id.adusername)).setText(ad.getTitle());
		ImageView picview = (ImageView) view.findViewById(R.id.adpicview);
		// Falls back to the icon URL when the ad has no image URL.
		String url = TextUtils.isEmpty(ad.getImgUrl()) ? ad.getIconUrl() : ad.getImgUrl();
		m_imgWorker.loadImage("", url, picview);
		m_imgWorker.loadImage("", ad.getIconUrl(), (ImageView) view.findViewById(R.id.aduserface));
	}

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PicItem pic = (PicItem) v.getTag();
			if (v.getId() == R.id.likeview) {
				PicLikeMgr.getInst().postLike(pic, StaggeredUserPicAdapter.this);
			} else if (v.getId() == R.id.userface) {
				// The poster's page is opened with a UserItem built only from the poster fields
				// the PicItem carries.
				UserItem user = new UserItem();
				user.id = pic.userid;
				user.upic = pic.userpic;
				user.name = pic.username;
				SocialMgr.getInstance().showUserActivity(user, 0);
			}
		}
	};

	/** Appends the pictures, then lets the ad manager place its feed ads over the whole list. */
	public void addItemLast(List<PicItem> datas) {
		m_listInfo.addAll(datas);
		// insertAds runs after every append and works over the whole list, not just the new items.
		insertAds();
	}

	/**
	 * An overridable hook: the short-comic subclass replaces this rule with its own ad rule.
	 */
	protected void insertAds() {
		if (LocalADMgr.getInstance().showPicListFeedAd()) {
			LocalADMgr.getInstance().addFeedToListV(m_listInfo, PicItem.class,
					LocalADMgr.getInstance().getPicFeedAdInter());
		}
	}

	/** Replaces the whole list. */
	public void addItemTop(List<PicItem> datas) {
		// Clearing first means the ads are placed afresh on the new list.
		clearAll();
		addItemLast(datas);
	}

	/** The position among the pictures alone (ads not counted) of a list position. */
	public int getRealPos(int position) {
		// The ad manager does the mapping because ads occupy positions in the same list.
		return LocalADMgr.getInstance().getRealPos(m_listInfo, position);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	@Override
	public void refresh() {
		// Called back through the LikeRefreshDelegate given to postLike; redraws every visible
		// row.
		notifyDataSetChanged();
	}
}
