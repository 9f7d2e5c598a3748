/*
 * Adapter for a two-column staggered list of video items mixed with feed ads, all held in one
 * linked list. When items are added, the ad manager may insert ad entries into that same list, so
 * list positions count ads, and getRealPos maps them back. getItemViewType picks one of three
 * renderings. Ordinary items and ads of any type other than 1 share the video item layout, and ads
 * of type 1 get their own ad layout through renderAd. Each image cell's size comes from the parent
 * width, a fixed height ratio and the thumbnail size. One shared click listener opens the
 * uploader's page or deletes the item, and the delete dialog keeps the chosen item in delAnim
 * until the user confirms.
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

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.AlertDialog;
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

public class StaggeredAnimAdapter extends BaseAdapter {
	private LinkedList<VideoItem> m_listInfo;
	Activity mContext;
	/**
	 * Number of columns; the cell width formula subtracts (NumInRow + 1) gaps of 4dp.
	 */
	private int NumInRow = 2;
	public int pwidth = DeviceInfo.WIDTH;
	/**
	 * Largest height-to-width ratio for a data image, 1.32.
	 */
	final double whradio = 132.0 / 100;
	final static double COMIC_WH_RADIO = 0.85;
	ImageWorker m_imgWorker;
	static final int COMIC_INTER = 4;
	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD_GDT = 1;// 广点通
	private static final int TYPE_AD_JH = 2;

	/**
	 * Non-positive widths are ignored, so pwidth keeps the device width until a real parent width
	 * arrives.
	 */
	public void setParentWidth(int pwidth) {
		if (pwidth > 0) {
			this.pwidth = pwidth;
		}
	}

	public StaggeredAnimAdapter(Activity context) {
		mContext = context;
		m_listInfo = new LinkedList<VideoItem>();
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	/**
	 * Must match the three TYPE constants; the list then only hands back a convertView that was
	 * inflated for the same type.
	 */
	public int getViewTypeCount() {
		// 这里可以设置多层type，当内容有很多差异时，就可以用一个Adapter
		return 3;
	}

	public int getItemViewType(int position) {
		VideoItem item = m_listInfo.get(position);
		// Any entry carrying feedad is an ad; ad type 1 gets its own layout, all other ad types
		// reuse the data layout.
		if (item.feedad != null) {
			if (((FeedAD) item.feedad).getADType() == 1) {
				return TYPE_AD_GDT;
			}
			return TYPE_AD_JH;
		}

		return TYPE_DATA;
	}

	public long getItemId(int position) {
		return 0;
	}

	public int getCount() {
		return m_listInfo.size();
	}

	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemtype = getItemViewType(position);
		ViewHolder holder = null;
		final VideoItem item = m_listInfo.get(position);
		if (convertView == null) {
			holder = new ViewHolder();// 初始化辅助内部类对象
			// Data items and the second ad type get the full holder; the type-1 ad layout gets an
			// empty holder, since renderAd finds its views directly.
			if (itemtype == TYPE_DATA || itemtype == TYPE_AD_JH) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.anim_list_item, null);
				holder.imageView = ((ImageView) convertView
						.findViewById(R.id.picview));

				holder.channelname = (TextView) convertView
						.findViewById(R.id.channelname);
				holder.userImage = ((ImageView) convertView
						.findViewById(R.id.userface));
				holder.userName = (TextView) convertView
						.findViewById(R.id.username);
				holder.userContent = (TextView) convertView
						.findViewById(R.id.contentview);
				holder.uploadTime = (TextView) convertView
						.findViewById(R.id.uploadtime);
				holder.likeView = (TextView) convertView
						.findViewById(R.id.likeview);
				holder.commentView = (TextView) convertView
						.findViewById(R.id.commentview);
				holder.delView = (TextView) convertView
						.findViewById(R.id.deleteview);
				holder.delView.setOnClickListener(itemClickListener);
				holder.userImage.setOnClickListener(itemClickListener);
				holder.adview = convertView.findViewById(R.id.ad_indicator);

				convertView.setTag(holder);
			} else {// AD

				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.userpic_ad, null);
				convertView.setTag(holder);

			}
		}
		holder = (ViewHolder) convertView.getTag();
		// Both ad branches return early, so none of the data-item binding below runs for ads.
		if (itemtype == TYPE_AD_GDT) {// 广点通用的
			FeedAD ad = (FeedAD) item.feedad;
			renderAd(ad, (ViewGroup) convertView);
			return convertView;
		}

		if (itemtype == TYPE_AD_JH) {
			FeedAD ad = (FeedAD) item.feedad;
			ViewGroup rootpanel = (ViewGroup) convertView
					.findViewById(R.id.rootpanel);
			return renderJuheAd(ad, (ViewGroup) convertView, rootpanel, holder);
		}

		ViewGroup rootpanel = (ViewGroup) convertView
				.findViewById(R.id.rootpanel);
		rootpanel.setVisibility(View.VISIBLE);

		holder.channelname.setVisibility(View.INVISIBLE);
		// The tag line is shown only for tags longer than one character.
		if (!TextUtils.isEmpty(item.tags) && item.tags.length() > 1) {
			holder.channelname.setVisibility(View.VISIBLE);
			holder.channelname.setText("# " + item.tags);
		}
		holder.userName.setText(item.uname);
		// For admin type 2 the item id goes before the name, e.g. id 42 and name "bo" show
		// "42_bo".
		if (ModMgr.getUserMgr().getAdminType() == 2) {
			holder.userName.setText(item.id + "_" + item.uname);
		}
		// Only a pubtime longer than 17 characters is shown, using characters 5 through 15.
		if (item.pubtime.length() > 17) {
			String date = item.pubtime.substring(5, 16);
			holder.uploadTime.setVisibility(View.VISIBLE);
			holder.uploadTime.setText(date);
		}
		
		// The delete view shows for admin type 2 or for the uploader; its tag carries the item the
		// listener will delete.
		if (ModMgr.getUserMgr().getAdminType() == 2
				|| ModMgr.getUserMgr().getUserID() == item.uid) {
			holder.delView.setVisibility(View.VISIBLE);
			holder.delView.setTag(item);
		} else {
			holder.delView.setVisibility(View.INVISIBLE);
		}
		if (TextUtils.isEmpty(item.description)) {
			holder.userContent.setVisibility(View.GONE);
		} else {
			holder.userContent.setText(item.description);
			holder.userContent.setVisibility(View.VISIBLE);
		}

		m_imgWorker.loadImage("", item.thumb, holder.imageView);
		holder.imageView.setTag(item.thumb);
		m_imgWorker.loadImage("", item.upic, holder.userImage);
		holder.userImage.setTag(item);
		holder.userImage.setClickable(true);
		holder.likeView.setText(" " + item.prefer);
		convertView.getWidth();
		int number = NumInRow;
		// E.g. pwidth 1080 and dip2px(4) of 12: (1080 - 3*12) / 2 = 522 pixels per column.
		int width = (pwidth - (number + 1)
				* ScreenUtility.dip2px(4.0F)) / number;
		if (item.height == 0) {
			item.height = pwidth / 2;
		}
		convertView.findViewById(R.id.bottomview).setVisibility(View.VISIBLE);
		if (item.commentnum == 0) {
			holder.commentView.setVisibility(View.INVISIBLE);
		} else {
			holder.commentView.setText(item.commentnum + "");
			holder.commentView.setVisibility(View.VISIBLE);
		}
		
		// The default height is width * 1.32, e.g. 522 gives 689; with a 400x300 thumbnail,
		// 522*300/400 = 391 wins, so wide thumbnails shorten the cell and tall ones stay capped at
		// 1.32.
		int height = (int) (width * whradio);

		if (item.thumbw != 0 && item.thumbh != 0) {
			int wwradioheight = width * item.thumbh / item.thumbw;
			height = Math.min(height, wwradioheight);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		holder.imageView.setLayoutParams(params);
		return convertView;
	}

	class ViewHolder {
		TextView delView;
		TextView uploadTime;
		TextView userContent;
		ImageView imageView;
		View adIndicator;
		ImageView userImage;
		TextView userName;
		TextView channelname;
		TextView likeView;
		View adview;
		TextView commentView;
	}

	/**
	 * Fills the data layout with the ad's title, description, image and icon, hides the bottom bar
	 * and makes the avatar unclickable. The height is min(width*2, width*100/128), which for any
	 * non-negative width is width*100/128, e.g. 522 gives 407. The view returned by bindview is
	 * tagged with the holder, so getView can read it back when that view is recycled.
	 */
	View renderJuheAd(FeedAD ad, ViewGroup convertView, ViewGroup rootpanel,
			ViewHolder holder) {
		holder.channelname.setVisibility(View.VISIBLE);
		holder.channelname.setText("# 广告");
		convertView.findViewById(R.id.bottomview).setVisibility(View.GONE);
		holder.userName.setText(ad.getTitle());
		holder.userContent.setText(ad.getDesc());
		holder.userContent.setVisibility(View.VISIBLE);
		holder.userImage.setClickable(false);

		int width = (DeviceInfo.WIDTH - (NumInRow + 1)
				* ScreenUtility.dip2px(4.0F)) / NumInRow;
		int height = width * 2;
		int wwradioheight = width * 100 / 128;
		height = Math.min(height, wwradioheight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		holder.imageView.setLayoutParams(params);
		LogMgr.d("dd", ad.getImgUrl());
		m_imgWorker.loadImage("", ad.getImgUrl(), holder.imageView);
		holder.imageView.setTag(ad.getImgUrl());
		m_imgWorker.loadImage("", ad.getIconUrl(), holder.userImage);

		View v = ((JuHeFeedAD) ad).bindview(convertView, rootpanel, mContext);
		v.setTag(holder);
		return v;
	}

	/**
	 * Marks the ad's source, reports it shown with its click area and fills the ad layout. The
	 * image keeps the ad manager's listadimgx:listadimgy ratio, capped at twice the width, e.g.
	 * 640x360 with width 522 gives 293. When the ad has no image URL, its icon is used instead.
	 */
	void renderAd(FeedAD ad, ViewGroup convertView) {
		View clickview = convertView.findViewById(R.id.clickview);
		ad.source = UmengEventTracker.USERPIC;
		ad.onShow(convertView, clickview);
		TextView desc = (TextView) convertView
				.findViewById(R.id.adcontentview);
		desc.setText(ad.getDesc());
		TextView username = (TextView) convertView
				.findViewById(R.id.adusername);
		username.setText(ad.getTitle());

		ImageView imageview = (ImageView) convertView
				.findViewById(R.id.adpicview);

		int iw = LocalADMgr.getInstance().listadimgx;
		int ih = LocalADMgr.getInstance().listadimgy;
		int width = (DeviceInfo.WIDTH - (NumInRow + 1)
				* ScreenUtility.dip2px(4.0F)) / NumInRow;
		int wwradioheight = width * ih / iw;
		int height = Math.min(width * 2, wwradioheight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		imageview.setLayoutParams(params);

		ImageView userImage = (ImageView) convertView
				.findViewById(R.id.aduserface);

		String url = ad.getImgUrl();
		if (TextUtils.isEmpty(url)) {
			url = ad.getIconUrl();
		}
		m_imgWorker.loadImage("", url, imageview);
		imageview.setTag(url);
		m_imgWorker.loadImage("", ad.getIconUrl(), userImage);
	}

	/**
	 * Appends the items, then, if feed ads are on, lets the ad manager insert ads into the same
	 * list at its configured interval.
	 */
	public void addItemLast(List<VideoItem> datas) {
		m_listInfo.addAll(datas);
		if (LocalADMgr.getInstance().showAnimFeedAd()) {
			LocalADMgr.getInstance().addFeedToListV(m_listInfo,
					VideoItem.class,
					LocalADMgr.getInstance().getAnimFeedAdInter());
		}
	}

	public int getRealPos(int position) {
		return LocalADMgr.getInstance().getRealPos(m_listInfo, position);
	}

	/**
	 * Replaces the whole list rather than adding at the front.
	 */
	public void addItemTop(List<VideoItem> datas) {
		clearAll();
		addItemLast(datas);

	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * Linear scan that matches on id alone.
	 */
	public boolean isExistAnim(VideoItem item) {
		for (VideoItem itemtmp : this.m_listInfo) {
			if (itemtmp.id == item.id) {
				return true;
			}
		}
		return false;
	}

	boolean bzone = false;

	/**
	 * When true, a tap on the avatar does nothing instead of opening the user's page.
	 */
	public void setzone(boolean bzone) {// 是否用在个人空间
		this.bzone = bzone;
	}

	/**
	 * Shared by every avatar and delete view; each view's tag holds the VideoItem to act on.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.userface) {
				if (bzone) {
					return;
				}
				VideoItem animdata = (VideoItem) v.getTag();
				UserItem item = new UserItem();
				item.id = animdata.uid;
				item.upic = animdata.upic;
				item.name = animdata.uname;
				SocialMgr.getInstance().showUserActivity(item, 1);
			} else if (v.getId() == R.id.deleteview) {
				VideoItem delitem = (VideoItem) v.getTag();
				// Admin type 2 deletes at once without a dialog; others confirm first.
				if (ModMgr.getUserMgr().getAdminType() == 2) {
					AdminMgr.getInstance().deleteAnim(delitem, v.getContext());
				} else {
					delAnim = delitem;
					AlertDialog dlg = new AlertDialog.Builder(v.getContext())
							.setTitle("删除视频")
							.setMessage("您确定要删除自己上传的视频？")
							.setPositiveButton("删除", mLsn4)
							.setNegativeButton("算了", null).show();
					dlg.setCancelable(true);
					dlg.setCanceledOnTouchOutside(true);

				}

			}
		}
	};
	/**
	 * Holds the item between showing the dialog and confirming, so a second dialog opened before
	 * confirming replaces it.
	 */
	VideoItem delAnim;

	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Runs only for the positive button; the negative button has no listener and just
			// closes the dialog.
			AnimLikeMgr.getInst().deleteAnim(delAnim);
		}
	};
}
