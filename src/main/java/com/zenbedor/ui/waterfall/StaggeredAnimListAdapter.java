/*
 * Backs a two-column staggered grid of anime-list entries, with a fixed "add new" cell at adapter
 * position 0 followed by the stored items, some of which carry a feed ad. getItemViewType picks
 * one of four layouts per position. getView inflates a layout once per recycled view, caches its
 * child views in a ViewHolder on the view's tag, and then binds list data, hands type-1 ads to
 * renderAd, or hands other ads to renderJuheAd. Image heights follow from a column width worked
 * out from the screen width minus the gaps. One shared click listener opens a user's page from the
 * avatar, toggles the liked state of a list and refreshes, or deletes after a confirmation dialog
 * whose target is kept in delAnim.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredAnimListAdapter extends BaseAdapter {
	/**
	 * These values are indexes for the list's recycling bins, so they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD_GDT = 1;
	private static final int TYPE_AD_JH = 2;
	private static final int TYPE_ADD_NEW = 3;

	/**
	 * Holds only the real items; adapter position p maps to index p - 1 because position 0 is the
	 * add-new cell.
	 */
	private LinkedList<AnimListItem> m_listInfo;
	ImageWorker m_imgWorker;

	Activity mContext;
	static final double COMIC_WH_RADIO = 0.85;
	static final int COMIC_INTER = 4;
	private int NumInRow = 2;

	public StaggeredAnimListAdapter(Activity context) {
		mContext = context;
		m_listInfo = new LinkedList<AnimListItem>();
		this.m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	/**
	 * Defaults to the device width; setParentWidth ignores zero or negative values, so an
	 * unmeasured parent cannot collapse the columns.
	 */
	public int pwidth = DeviceInfo.WIDTH;

	public void setParentWidth(int ww) {
		if (ww > 0)
			pwidth = ww;
	}

	// 区分多布局类型，必须
	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the add-new cell and has no backing item.
		if (position == 0) {
			return TYPE_ADD_NEW;
		}
		AnimListItem item = m_listInfo.get(position - 1);
		if (item.feedad == null) {
			return TYPE_DATA;
		} else {
			// Ad type 1 gets its own ad layout; every other ad type reuses the normal row layout
			// and is bound by renderJuheAd.
			if (((FeedAD) item.feedad).getADType() == 1) {
				return TYPE_AD_GDT;
			} else {
				return TYPE_AD_JH;
			}
		}
	}

	// 指定Item的视图类型数，若有两种Item类型，返回值为2
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct type constants, so a recycled view is only handed back
		// to a row of the same type.
		return 4;
	}

	class ViewHolder {
		TextView channelname;
		ImageView imageView;
		TextView userName;
		TextView userContent;
		TextView uploadTime;
		ImageView userImage;
		TextView likeView;
		TextView commentView;
		View adIndicator;
		View adview;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is needed here: because this position has its own view type, any recycled view
		// arriving here is already the add-new layout.
		if (position == 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.addnewanims, null);
			}
			return convertView;
		}
		int type = getItemViewType(position);
		AnimListItem item = m_listInfo.get(position - 1);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Rows of the second ad kind reuse the data layout, so they need a filled holder; the
			// type-1 ad layout gets an empty holder, and renderAd looks up its own views.
			if (type == TYPE_DATA || type == TYPE_AD_JH) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.animlist_list_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.picview);
				holder.channelname = (TextView) convertView
						.findViewById(R.id.channelname);
				holder.userImage = (ImageView) convertView
						.findViewById(R.id.userface);
				holder.userName = (TextView) convertView
						.findViewById(R.id.username);
				holder.userContent = (TextView) convertView
						.findViewById(R.id.contentview);
				holder.uploadTime = (TextView) convertView
						.findViewById(R.id.uploadtime);
				holder.likeView = (TextView) convertView
						.findViewById(R.id.likeview);
				holder.commentView = (TextView) convertView
						.findViewById(R.id.followview);
				// Listeners are attached once per inflated view; the row they act on comes from
				// the tags set on each bind.
				holder.commentView.setOnClickListener(clickListener);
				holder.userImage.setOnClickListener(clickListener);
				holder.adview = convertView.findViewById(R.id.ad_indicator);

			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.userpic_ad, null);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == TYPE_AD_GDT) {
			FeedAD feedad = (FeedAD) item.feedad;
			renderAd(feedad, (ViewGroup) convertView);
			return convertView;
		} else if (type == TYPE_AD_JH) {
			FeedAD feedad = (FeedAD) item.feedad;
			ViewGroup root = (ViewGroup) convertView
					.findViewById(R.id.rootpanel);
			return renderJuheAd(feedad, (ViewGroup) convertView, root, holder);
		} else {
			ViewGroup root = (ViewGroup) convertView
					.findViewById(R.id.rootpanel);
			root.setVisibility(View.VISIBLE);
			holder.channelname.setVisibility(View.VISIBLE);
			holder.channelname.setText("共" + item.listnum + "集");
			holder.userName.setText(item.uname);
			// Admin type 2 sees the item id in front of the user name.
			if (ModMgr.getUserMgr().getAdminType() == 2) {
				holder.userName.setText(item.id + "_" + item.uname);
			}
			if (TextUtils.isEmpty(item.title)) {
				holder.userContent.setVisibility(View.GONE);
			} else {
				holder.userContent.setText(item.title);
				holder.userContent.setVisibility(View.VISIBLE);
			}
			m_imgWorker.loadImage("", item.thumb, holder.imageView);
			holder.imageView.setTag(item.thumb);
			holder.userImage.setTag(item);
			holder.userImage.setClickable(true);
			holder.commentView.setTag(item);
			if (AnimLikeMgr.getInst().isAnimArrLiked(item)) {
				holder.commentView.setText("已追番");
			} else {
				holder.commentView.setText("追番");
			}

			// 设置喜欢数
			if (item.prefer > 0) {
				holder.likeView.setText("" + item.prefer);
				holder.likeView.setVisibility(View.VISIBLE);
			} else {
				holder.likeView.setVisibility(View.INVISIBLE);
			}

			int width = convertView.getWidth();
			// Column width is the parent width minus NumInRow + 1 gaps, split evenly; for example,
			// with pwidth 1080 and dip2px(4) = 12, (1080 - 3 * 12) / 2 = 522.
			int wwi = (pwidth - (NumInRow + 1)
					* ScreenUtility.dip2px(COMIC_INTER))
					/ NumInRow;
			// A missing height is written back into the item as half the parent width, so it stays
			// set on later binds.
			if (item.th == 0)
				item.th = pwidth / 2;
			// image height is capped at 1.5x the column width
			int hh = (int) (wwi * 1.5);
			// Keeps the source aspect ratio, capped at 1.5 times the width; with wwi 522, tw 400
			// and th 300, this gives 300 * 522 / 400 = 391, below the cap of 783. A zero tw leaves
			// the cap in place.
			if (item.tw != 0 && item.th != 0)
				hh = Math.min((int) (wwi * 1.5), item.th * wwi
						/ item.tw);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					wwi, hh);
			holder.imageView.setLayoutParams(param);

			return convertView;
		}
	}

	@Override
	public int getCount() {

		// One extra for the add-new cell at position 0.
		return m_listInfo.size() + 1;
	}

	@Override
	public Object getItem(int position) {

		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Appends without calling notifyDataSetChanged.
	 */
	public void addItemLast(List<AnimListItem> datas) {
		m_listInfo.addAll(datas);
	}

	public int getRealPos(int index) {
		return LocalADMgr.getInstance().getRealPos(m_listInfo, index);
	}

	/**
	 * Replaces the whole list rather than prepending.
	 */
	public void addItemTop(List<AnimListItem> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * One listener is shared by every row; it branches on the view id and reads the row's item
	 * from the view's tag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userface) {
				AnimListItem item = (AnimListItem) v.getTag();
				UserItem user = new UserItem();
				user.id = item.uid;
				user.name = item.uname;
				SocialMgr.getInstance().showUserActivity(user, 1);
			} else if (v.getId() == R.id.deleteview) {
				VideoItem item = (VideoItem) v.getTag();
				// Admin type 2 deletes at once; anyone else gets a dialog whose positive button
				// runs deleteConfirmListener on delAnim.
				if (ModMgr.getUserMgr().getAdminType() == 2) {
					AdminMgr.getInstance().deleteAnim(item, v.getContext());
					return;
				}
				delAnim = item;
				AlertDialog builder = new AlertDialog.Builder(v.getContext())
						.setTitle("删除视频")
						.setMessage("您确定要删除自己上传的视频？")
						.setPositiveButton("删除", deleteConfirmListener)
						.setNegativeButton("算了", null).show();
				builder.setCancelable(true);
				builder.setCanceledOnTouchOutside(true);
			} else if (v.getId() == R.id.followview) {
				AnimListItem item = (AnimListItem) v.getTag();
				if (item == null) {
					return;
				}
				if (AnimLikeMgr.getInst().isAnimArrLiked(item)) {
					AnimLikeMgr.getInst().removeAnimArrlike(item);
					BaseToast.show("已取消追番");
				} else {
					AnimLikeMgr.getInst().addAnimArrLiked(item);
					UmengEventTracker.trackLikeAnimList(item);
					BaseToast.show("追番可以在“我的-♡视频”中找到");
				}
				// Rebinds the visible rows so the liked/unliked label in getView reflects the new
				// state.
				notifyDataSetChanged();
			}
		}
	};
	/**
	 * Holds the item between the delete tap and the dialog's confirm callback; each new delete tap
	 * overwrites it.
	 */
	VideoItem delAnim;
	DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			AnimLikeMgr.getInst().deleteAnim(delAnim);
		}
	};

	/**
	 * Fills the data-row holder with the ad's title and description and turns off avatar clicks.
	 * The list then shows the view returned by bindview, not the inflated row itself.
	 */
	View renderJuheAd(FeedAD nad, ViewGroup listitem, ViewGroup rootlayout,
			ViewHolder holder) {
		holder.channelname.setVisibility(View.VISIBLE);
		holder.channelname.setText("# 广告");
		holder.userName.setText(nad.getTitle());
		holder.userContent.setText(nad.getDesc());
		holder.userContent.setVisibility(View.VISIBLE);
		holder.userImage.setClickable(false);

		int ww = LocalADMgr.getInstance().listadimgx;
		int hh = LocalADMgr.getInstance().listadimgy;
		int wwi = (DeviceInfo.WIDTH - (NumInRow + 1)
				* ScreenUtility.dip2px(COMIC_INTER))
				/ NumInRow;
		// The height keeps the ad image's ratio, capped at twice the column width; with wwi 522
		// and a 600 by 400 ad image, 400 * 522 / 600 = 348. Unlike data rows, the width here is
		// based on DeviceInfo.WIDTH rather than pwidth.
		int h = Math.min(wwi * 2, hh * wwi / ww);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				wwi, h);
		holder.imageView.setLayoutParams(param);
		LogMgr.d("dd", nad.getImgUrl());
		m_imgWorker.loadImage("", nad.getImgUrl(), holder.imageView);
		holder.imageView.setTag(nad.getImgUrl());

		View adview = ((JuHeFeedAD) nad).bindview(listitem, rootlayout,
				mContext);
		// Puts the holder on the returned view, so the getTag cast in getView still works when
		// that view comes back as convertView.
		adview.setTag(holder);
		return adview;
	}

	void renderAd(FeedAD nativeResponse, ViewGroup listitem) {
		View commonView = listitem.findViewById(R.id.clickview);
		// The source is set before onShow so the impression is attributed to it.
		nativeResponse.source = UmengEventTracker.USERPIC;
		nativeResponse.onShow(listitem, commonView);
		TextView contentView = (TextView) listitem
				.findViewById(R.id.adcontentview);
		contentView.setText(nativeResponse.getDesc());
		TextView userName = (TextView) listitem.findViewById(R.id.adusername);
		userName.setText(nativeResponse.getTitle());

		ImageView imageView = (ImageView) listitem
				.findViewById(R.id.adpicview);
		int ww = LocalADMgr.getInstance().listadimgx;
		int hh = LocalADMgr.getInstance().listadimgy;
		int wwi = (DeviceInfo.WIDTH - (NumInRow + 1)
				* ScreenUtility.dip2px(COMIC_INTER))
				/ NumInRow;
		int h = Math.min(wwi * 2, hh * wwi / ww);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				wwi, h);
		imageView.setLayoutParams(param);

		ImageView userImage = (ImageView) listitem.findViewById(R.id.aduserface);
		String pivcurl = nativeResponse.getImgUrl();
		// Falls back to the icon when the ad has no image URL, so the picture slot is never left
		// without a source.
		if (TextUtils.isEmpty(pivcurl)) {
			pivcurl = nativeResponse.getIconUrl();
		}
		m_imgWorker.loadImage("", pivcurl, imageView);
		imageView.setTag(pivcurl);
		m_imgWorker.loadImage("", nativeResponse.getIconUrl(), userImage);
	}
}
