/*
 * Adapts a follow feed of picture posts, video posts and feed ads into list rows, all kept in one
 * LinkedList, m_listInfo. Adding data appends or prepends items and then lets LocalADMgr splice ad
 * items in at its interval when life-feed ads are on. getView picks a row builder from
 * getItemViewType. Each builder inflates its layout once, caches child views in a PicViewHolder on
 * the row's tag and rebinds on reuse. Avatar, name and like views carry their FollowItem as a tag,
 * so one shared click listener can route to the profile or the like managers.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredrFollowContentAdapter extends BaseAdapter implements PicLikeMgr.LikeRefreshDelegate {
	private int NumInRow = 2;
	/**
	 * One image loader serves every row, so avatars, thumbnails and ad images all go through the
	 * same worker.
	 */
	ImageWorker m_imgWorker =null;

	public StaggeredrFollowContentAdapter(Context ctx) {
		m_imgWorker =new ImageWorker(ctx,400,400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@Override
	public int getItemViewType(int position) {
		// The ad check comes before the item's own type, so any item with a feedad becomes type 0
		// whatever its type field says.
		FollowItem item=m_listInfo.get(position);
		if(item.feedad!=null)
		{
			return 0;
		}
		return  item.type;
	}

	@Override
	public int getViewTypeCount() {
		// Each value from getItemViewType must fall in 0..2: 0 for ads, 1 for pictures and 2 for
		// videos.
		return 3;
	}

	/* Maps a list position to the real data position when feed ads are inserted */
	public int getRealPos(int position) {
		// When short-comic feed ads are on, LocalADMgr maps the position against the mixed list.
		// Otherwise list and data positions are the same.
		if(LocalADMgr.getInstance().showShortcomicFeedAd())
			return LocalADMgr.getInstance().getRealPos(m_listInfo,  position);
		else
			return  position;
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// LinkedList.get walks the list, so each call here and the one below costs time in
		// proportion to position.
		int type = getItemViewType(position);
		FollowItem item = m_listInfo.get(position);
		if(type==0)
		{
			v = getADView(v, item, parent);
		}
		else if(type==1){
    		v= getPicView(v,item,parent);
    	}else if(type==2){
    		v= getAnimView(v, item, parent);
    	}

		return v;
	}



	public void selectpage(PicItem item) {

	}


	public View getAnimView(View view, FollowItem item, ViewGroup parent) {
		// A non-video item gets null, so callers must route only type 2 items here.
		if (item.type != 2) {
			return null;
		}
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pic_feed_list_item, null);
			PicViewHolder holder = new PicViewHolder();
			holder.userface = (ImageView) view.findViewById(R.id.userpic);
			holder.userface.setOnClickListener(userClickListener);
			holder.username = (TextView) view.findViewById(R.id.username);
			holder.username.setOnClickListener(userClickListener);
			holder.contentview = (TextView) view.findViewById(R.id.contentview);
			holder.pubtime = (TextView) view.findViewById(R.id.pubtime);
			holder.commentview = (TextView) view.findViewById(R.id.commentview);
			holder.likeview = (TextView) view.findViewById(R.id.likeview);
			holder.picView = (ImageView) view.findViewById(R.id.picview);
			holder.likeview.setOnClickListener(userClickListener);
			holder.usertodo =(TextView) view.findViewById(R.id.usertodo);
			view.setTag(holder);
			// The picture is sized only when the row is inflated, so recycled rows keep this size.
			// With WIDTH 1080 and dip2px(20) = 60, width is 1020 and height 1020*9/16 = 573.
			if(DeviceInfo.WIDTH>0){

				int width = DeviceInfo.WIDTH-ScreenUtility.dip2px(20);
				int height = width*9/16;
				View picview = view.findViewById(R.id.picview);
				// The cast needs picview's parent in this layout to be a RelativeLayout.
				RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams)picview.getLayoutParams();
				pl.height = height;
				pl.width = width;
				picview.setLayoutParams(pl);
			}
		}
		VideoItem video=(VideoItem)item;
		PicViewHolder holder = (PicViewHolder) view.getTag();

		holder.username.setText(video.uname);
		holder.pubtime.setText(video.pubtime);
		holder.contentview.setText(video.description);
		View playbtn=view.findViewById(R.id.playbtn);
		// This layout is shared with picture rows, and only video rows show the play button.
		playbtn.setVisibility(View.VISIBLE);
		// A count of zero shows blank text rather than "0". The comment count below works the same
		// way.
		if(video.prefer==0) {
			holder.likeview.setText("");
		}
		else {
			holder.likeview.setText( video.prefer +"");
		}
		// The click listener reads the item back from these tags, so they are reset on every bind
		// to follow row reuse.
		holder.likeview.setTag(item);
		if(AnimLikeMgr.getInst().isAnimLiked(video)){
			holder.likeview.setSelected(true);
		}
		else{
			holder.likeview.setSelected(false);

		}
		if(video.commentnum==0){
			holder.commentview.setText("");
		}else{
			holder.commentview.setText(video.commentnum+"");
		}
		holder.userface.setTag(item);
		holder.username.setTag(item);

		m_imgWorker.loadImage("",video.upic, holder.userface);
		m_imgWorker.loadImage("",video.thumb, holder.picView);
		return view;
	}

	public View getPicView(View view, FollowItem item, ViewGroup parent) {

		// Type 1 items and any item with an ad pass this check. Everything else gets null.
		if (item.type != 1 && item.feedad == null) {
			return null;
		}
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pic_feed_list_item, null);
			PicViewHolder holder = new PicViewHolder();
			holder.userface = (ImageView) view.findViewById(R.id.userpic);
			holder.userface.setOnClickListener(userClickListener);
			holder.username = (TextView) view.findViewById(R.id.username);
			holder.username.setOnClickListener(userClickListener);
			holder.contentview = (TextView) view.findViewById(R.id.contentview);
			holder.pubtime = (TextView) view.findViewById(R.id.pubtime);
			holder.commentview = (TextView) view.findViewById(R.id.commentview);
			holder.likeview = (TextView) view.findViewById(R.id.likeview);
			holder.picView = (ImageView) view.findViewById(R.id.picview);
			holder.usertodo =(TextView) view.findViewById(R.id.usertodo);
			// Only the picture holder looks up the ad indicator. The video holder leaves adview
			// null.
			holder.adview=view.findViewById(R.id.ad_indicator);
			holder.likeview.setOnClickListener(userClickListener);
			view.setTag(holder);
		}

		PicViewHolder holder = (PicViewHolder) view.getTag();

		if(item.feedad!=null)
		{
			// Ad branch: the ad's title goes where the user name goes, its icon takes the avatar
			// slot, and the gif tag, list count, usertodo and like panel are hidden.
			FeedAD ad=(FeedAD) item.feedad;
			ad.onShow(view);
			holder.username.setText(ad.getTitle());

			holder.adview.setVisibility(View.VISIBLE);

			holder.contentview.setText(ad.getDesc());

			View gifTag=view.findViewById(R.id.gif_tag);
			gifTag.setVisibility(View.INVISIBLE);
			TextView listTag=(TextView)view.findViewById(R.id.list_tag);
			listTag.setVisibility(View.INVISIBLE);
			holder.usertodo.setVisibility(View.INVISIBLE);
			View likepanel = view.findViewById(R.id.likepanel);
			likepanel.setVisibility(View.GONE);

			m_imgWorker.loadImage("",ad.getIconUrl(), holder.userface);

			String picurl=ad.getImgUrl();
			// An ad with no main image URL shows its icon in the picture slot as well.
			if(TextUtils.isEmpty(picurl))
				picurl=ad.getIconUrl();
			m_imgWorker.loadImage("",picurl, holder.picView);
			return view;
		}

		PicItem pic=(PicItem)item;
		View gifTag=view.findViewById(R.id.gif_tag);
		if(pic.isgif()){
			gifTag.setVisibility(View.VISIBLE);
		}else{
			gifTag.setVisibility(View.INVISIBLE);
		}

		TextView listTag=(TextView)view.findViewById(R.id.list_tag);
		if(pic.childnum>0){
			// The badge counts the cover plus its children, so childnum 3 shows "4".
			listTag.setText((pic.childnum+1)+"");
			listTag.setVisibility(View.VISIBLE);
		}else{
			listTag.setVisibility(View.INVISIBLE);
		}
		// A recycled row may last have shown an ad, so the indicator and like panel are set back
		// to their picture state here.
		holder.adview.setVisibility(View.INVISIBLE);
		holder.username.setText(pic.username);
		holder.pubtime.setText(pic.uploadtime);
		// Tags go in 【】 brackets before the text. For tags "cat" and text "hi" this gives
		// "【cat】hi".
		holder.contentview.setText("【"+pic.tags+"】"+pic.usercontent);
		View likepanel = view.findViewById(R.id.likepanel);
		likepanel.setVisibility(View.VISIBLE);
		if(pic.prefer==0) {
			holder.likeview.setText("");
		}
		else {
			holder.likeview.setText( pic.prefer +"");
		}
		holder.likeview.setTag(item);
		// The liked state comes from PicLikeMgr by picture id, not from the item, so a like made
		// elsewhere shows after refresh.
		if(PicLikeMgr.getInst().isPicLiked(pic.id)){
			holder.likeview.setSelected(true);
		}
		else{
			holder.likeview.setSelected(false);

		}
		if(pic.commentnum==0){
			holder.commentview.setText("");
		}else{
			holder.commentview.setText(pic.commentnum+"");
		}
		holder.userface.setTag(item);
		holder.username.setTag(item);

		m_imgWorker.loadImage("",pic.userpic, holder.userface);
		m_imgWorker.loadImage("",pic.thumb, holder.picView);


		return view;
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

	View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userpic || v.getId() == R.id.username) {
				FollowItem item = (FollowItem) v.getTag();
				// Ad rows open no profile.
				if(item.feedad!=null)
					return;
				UserItem user =new UserItem();
				// The pic and anim branches fill the same UserItem from different fields and pass
				// 0 or 1 to showUserActivity.
				if(item.type==1){ //pic
					PicItem picitem = (PicItem) item;
					user.id=picitem.userid;
					user.upic=picitem.userpic;
					user.name=picitem.username;
					SocialMgr.getInstance().showUserActivity(user,0);
				} else if (item.type==2)//anim
				{
					VideoItem anim=(VideoItem)item;
					user.id=anim.uid;
					user.upic=anim.upic;
					user.name=anim.uname;
					SocialMgr.getInstance().showUserActivity(user,1);
				}
			} else if (v.getId() == R.id.likeview) {
				FollowItem item = (FollowItem) v.getTag();
				if (item.type == 1) {
					// This adapter goes in as the LikeRefreshDelegate, so PicLikeMgr can later
					// call refresh().
					PicLikeMgr.getInst().postLike((PicItem) item, StaggeredrFollowContentAdapter.this);
				} else if (item.type == 2) {
					// No delegate is given for videos, so the list refreshes at once after
					// posting.
					AnimLikeMgr.getInst().postLike((VideoItem) item, null);
					refresh();
				}
			}

		}
	};

	/**
	 * Holds data items and spliced-in ad items in display order. Every position the adapter gets
	 * indexes straight into it.
	 */
	private LinkedList<FollowItem> m_listInfo = new LinkedList<FollowItem>();

	static final int COMIC_INTER=5;


	public void addItemLast(List<FollowItem> datas) {
		m_listInfo.addAll(datas);
		// The ad pass runs over the whole list after appending, at the interval from
		// getLifeFeedAdInter.
		if (LocalADMgr.getInstance().showLifeFeedAd()) {
			LocalADMgr.getInstance().addFeedToListv(m_listInfo, FollowItem.class,
					LocalADMgr.getInstance().getLifeFeedAdInter());
		}
	}

	public void addItemTop(List<FollowItem> datas) {
		// Clearing first makes this a replace, not an insert. InsertItemTop below prepends
		// instead.
		clearAll();
		addItemLast(datas);
	}

	public void InsertItemTop(List<FollowItem> datas) {
		// None of these mutators notifies the view. The list shows the change only after
		// refresh().
		m_listInfo.addAll(0, datas);
		if (LocalADMgr.getInstance().showLifeFeedAd()) {
			LocalADMgr.getInstance().addFeedToListv(m_listInfo, FollowItem.class,
					LocalADMgr.getInstance().getLifeFeedAdInter());
		}
	}

	public void clearAll() {

		m_listInfo.clear();
	}

	class PicViewHolder {
		ImageView userface;
		TextView username,usertodo;
		TextView contentview,pubtime;
		ImageView picView;
		TextView commentview;
		TextView likeview;
		View adview;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}


	public View getADView(View view,FollowItem item, ViewGroup parent) {
		if(view==null)
		{
			 view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ad_feed_list_item, null);

			// The thumbnail row's height is set once, at inflation. If dip2px(26) gives 78 for
			// WIDTH 1080, width is 1002 and h = (1002/3)*2/3 + dip2px(10) = 334*2/3 + 30 = 222 +
			// 30 = 252. So each third-width image is two thirds as tall as it is wide.
			if(DeviceInfo.WIDTH!=0){
				int width = DeviceInfo.WIDTH-ScreenUtility.dip2px(26);
				View piclist = view.findViewById(R.id.piclist);
				int h=(width/3)*2/3+ScreenUtility.dip2px(10);
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) piclist.getLayoutParams();
				rlp.height=h;
				piclist.setLayoutParams(rlp);
			}
		}


		// An item without an ad gets the inflated layout back without any binding.
		if(item.feedad==null)
			return  view;
		FeedAD ad=(FeedAD) item.feedad;
		// Icon and title ids come from com.analytics.R, the rest from the app's R.
		ImageView icon = (ImageView) view.findViewById(com.analytics.R.id.icon);
		TextView titleView = (TextView) view.findViewById(com.analytics.R.id.title);
		TextView descView = (TextView) view.findViewById(R.id.contentview);

		icon.setTag(ad.getIconUrl());
		m_imgWorker.loadImage("",ad.getIconUrl(), icon);

		titleView.setText(ad.getTitle());
		descView.setText(ad.getDesc());

		ViewGroup adview=(ViewGroup)view;
		View clickView = view.findViewById(R.id.clickview);
		// The source is set before onShow so the ad carries it when it is shown.
		ad.source= UmengEventTracker.FEEDLIB;
		ad.onShow(adview, clickView);
		// Ad types 1 and 2 always use one image. Type 3 picks a layout by image mode: 4 for the
		// image group, 5 for video, any other mode for one image. Other ad types change no image
		// views.
		if(ad.getADType()==1||ad.getADType()==2){
			setSingleImageAdView(ad, adview);
		}
		else if(ad.getADType()==3){
			switch (ad.getImageMode()){
				case 2:
				case 3:
					setSingleImageAdView(ad,adview);
					break;
				case 4:
					setImageGroupAdView(ad,adview);
					break;
				case 5:
					setVideoAdView(ad,adview);
					break;
				default:
					setSingleImageAdView(ad,adview);
					break;
			}
		}

		return view;
	}

	void setSingleImageAdView(FeedAD ad, ViewGroup parent){
		View picview = parent.findViewById(R.id.picview);
		View piclist = parent.findViewById(R.id.piclist);
		ViewGroup videopanl = (ViewGroup) parent.findViewById(R.id.videopanel);
		picview.setVisibility(View.VISIBLE);
		piclist.setVisibility(View.GONE);
		videopanl.setVisibility(View.GONE);
		// Clearing the video panel drops a video view a recycled row may still hold from an
		// earlier ad.
		videopanl.removeAllViews();
		picview.setTag(ad.getImgUrl());
		m_imgWorker.loadImage("",ad.getImgUrl(), (ImageView)picview);
	}

	void setImageGroupAdView(FeedAD ad,ViewGroup parent){
		View picview = parent.findViewById(R.id.picview);
		ViewGroup piclist =  (ViewGroup) parent.findViewById(R.id.piclist);
		ViewGroup videopanl = (ViewGroup) parent.findViewById(R.id.videopanel);
		picview.setVisibility(View.GONE);
		piclist.setVisibility(View.VISIBLE);
		videopanl.setVisibility(View.GONE);
		videopanl.removeAllViews();
		ImageView v1= (ImageView) piclist.findViewById(R.id.picview1);
		ImageView v2=(ImageView) piclist.findViewById(R.id.picview2);
		ImageView v3=(ImageView)piclist.findViewById(R.id.picview3);
		ArrayList<String> imgUrls=ad.getImgUrls();
		// With fewer than three URLs, the panels switch but the three image views keep whatever
		// they last showed.
		if(imgUrls.size()<3)
			return;

		v1.setTag(imgUrls.get(0));
		m_imgWorker.loadImage("",imgUrls.get(0), v1);
		v2.setTag(imgUrls.get(1));
		m_imgWorker.loadImage("",imgUrls.get(1), v2);
		v3.setTag(imgUrls.get(2));
		m_imgWorker.loadImage("",imgUrls.get(2), v3);
	}

	void setVideoAdView(FeedAD ad,ViewGroup parent){
		View picview = parent.findViewById(R.id.picview);
		View piclist = parent.findViewById(R.id.piclist);
		ViewGroup videopanl = (ViewGroup) parent.findViewById(R.id.videopanel);
		picview.setVisibility(View.GONE);
		piclist.setVisibility(View.GONE);
		videopanl.setVisibility(View.VISIBLE);
		// The panel is emptied first so a reused row never holds two ad views.
		videopanl.removeAllViews();
		View videoview = ad.getAdView();
		if(videoview!=null)
		{
			// Without a known screen width the video falls back to 226dp wide. Either way the
			// height is width*9/16.
			int width=ScreenUtility.dip2px(226);
			if(DeviceInfo.WIDTH>0){
				width = DeviceInfo.WIDTH-ScreenUtility.dip2px(20);
			}
			int height = width*9/16;
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width,
				 height);
			videoview.setLayoutParams(rlp);
			videopanl.addView(videoview);
		}
	}
}
