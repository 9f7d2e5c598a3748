/*
 * Shows one chapter (a ComicPart) of a comic as a reader that uses either a vertical ViewPager or
 * a scrolling ListView, with a header, bottom and left control overlay, brightness and progress
 * seek bars, a banner ad and a rotating feed ad. onCreateView reads the comic and part from the
 * arguments, builds a ComicPicRequest, picks the reading mode through setVertRead and requests the
 * picture list. OnGetPicListFinish then restores the saved page through jumpPage. The active
 * adapter, held in adapterDelegate, reports page changes back through setCurPage, which updates
 * progress, the saved position, the one-time feed ad start and the preview-end dialog. Taps,
 * swipes and volume keys turn pages, show the end-of-part panel or toggle the overlay, and
 * readPart swaps in a neighbouring part and repeats the request cycle.
 */
package com.zenbedor.ui.comic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Receives picture-list results from ComicPicRequest, page and tap callbacks from the adapters
 * through ReadDelegate, single taps from a GestureDetector, raw touches from both reading views,
 * and login events from the user manager.
 */
public class ReadComicFragment extends BaseSwipeFragment
		implements ComicPicRequest.ComicPicListDelegate, ReadDelegate, GestureDetector.OnDoubleTapListener,
		View.OnTouchListener, IUserMgrObserver {
	public static final String Tag = "ReadComicFragment";
	/**
	 * Arguments are stored only when info is non-null. onCreateView applies them only when both
	 * values are present; otherwise partInfo stays null and the view is built with just the back
	 * button wired.
	 */
	public static final ReadComicFragment newInstance(ComicInfoBase info, ComicPart part) {
		ReadComicFragment f = new ReadComicFragment();
		if (null != info) {
			Bundle args = new Bundle(1);
			args.putSerializable("comicInfo", info);
			args.putSerializable("comicPart", part);
			f.setArguments(args);
		}
		return f;
	}

	/**
	 * Static, so it is shared by every instance in the process: the strip-comic toast in
	 * onCreateView is shown once per process run, not once per comic.
	 */
	static boolean bvertreadtip = false;
	private View rootView;
	/**
	 * bVert true means portrait. Vertical without bSlidePage reads page by page in the ViewPager;
	 * every other combination reads in the ListView, and setVertRead keeps these two fields in
	 * step with the visible view.
	 */
	private boolean bVert = false;
	private boolean bSlidePage = false;
	private int totalPage = 0;
	/**
	 * Zero-based index into adapterDelegate.getPageArr(), written by setCurPage and read by the
	 * tap, key and report handlers.
	 */
	private int curPage = 0;
	private ComicPicRequest picRequest;
	/**
	 * Points at whichever of vertPagerAdapter or horzListAdapter setVertRead made active last;
	 * both adapters are created once and reused across mode switches.
	 */
	private BaseAdapterDelegate adapterDelegate;
	private VertPagerAdapter vertPagerAdapter;
	private HorzListAdapter horzListAdapter;
	private ComicInfoBase comicInfo;
	private ComicPart partInfo;
	private View horzFooterView;
	private boolean blocal = false;
	/**
	 * True only when a comic was supplied. Resume clears it when the ad manager says no ads should
	 * show, and the feed ad's delete button clears it; changeAD and the ad rotation timer check it
	 * on every tick.
	 */
	private boolean m_showAD = false;
	/**
	 * -1 until the first list load records the saved page, and -2 once the feed ad has been
	 * started. Because setCurPage rejects negative pages, firstpage + 1 = -1 can never match
	 * again, so the ad starts only once. For example, a saved page of 4 starts the ad when the
	 * reader reaches page 5.
	 */
	private int firstpage = -1;
	KwTimer m_adChangeTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			Serializable comicInfo = b.getSerializable("comicInfo");
			Serializable comicPart = b.getSerializable("comicPart");

			if (comicInfo != null && comicPart != null) {
				SetComicPart((ComicInfoBase) comicInfo, (ComicPart) comicPart);

			}
		}
		// Read after SetComicPart, so ads are enabled only when the arguments supplied a comic.
		m_showAD = this.comicInfo != null;
		View rl = inflater.inflate(R.layout.read_fragment, container, false);
		rootView = rl;
		// Fires 3000 ms after showFloatView(true) and hides the overlay; showFloatView restarts it
		// on every show.
		timer = new KwTimer(new KwTimer.Listener() {

			@Override
			public void onTimer(KwTimer timer) {

				showFloatView(false);
			}
		});
		rl.findViewById(R.id.btnback).setOnClickListener(clicklistener);
		// With no part, picRequest stays null, so setCurPage ignores every call and onDestroy
		// skips the release.
		if (this.partInfo == null)
			return rl;

		// The report button stays hidden unless the user's admin type is 2, and it is hidden again
		// below for local parts.
		View reportBtn = rl.findViewById(R.id.reportbtn);
		reportBtn.setVisibility(View.INVISIBLE);
		if (ModMgr.getUserMgr().isLogin()) {
			reportBtn.setVisibility(View.INVISIBLE);
		}
		if (ModMgr.getUserMgr().getAdminType() == 2)
			reportBtn.setVisibility(View.VISIBLE);
		reportBtn.setOnClickListener(clicklistener);

		if (partInfo instanceof LocalPartTask) {
			blocal = true;
			reportBtn.setVisibility(View.INVISIBLE);
		}

		((TextView) rl.findViewById(R.id.headTitle)).setText(partInfo.name);
		picRequest = new ComicPicRequest(partInfo);
		picRequest.setPicListDelegate(this);
		SeekBar seekbar = (SeekBar) rl.findViewById(R.id.readprogress);
		seekbar.setOnSeekBarChangeListener(seekbarlistener);
		SeekBar mseekbar = (SeekBar) rl.findViewById(R.id.lightprogress);
		mseekbar.setOnSeekBarChangeListener(lightseekbarlistener);
		// flight holds a saved brightness fraction shared through CurrentReadPartMgr, where -1.0
		// means none was saved. For example, 0.5 becomes seek progress 127, which
		// changeAppBrightness turns back into 127/255. Without a saved value the window follows
		// the system brightness and the bar sits at 100.
		float flight = CurrentReadPartMgr.getInst().flight;
		if (flight != -1.0f) {
			int light = (int) (flight * 255);
			mseekbar.setProgress(light);
			changeAppBrightness(this.getActivity(), light);
		} else {
			changeAppBrightness(this.getActivity(), -1);
			mseekbar.setProgress(100);
		}
		// Strip comics are forced into vertical scrolling (ListView) mode. setVertRead does not
		// persist the mode for them, so the user's saved preference for other comics is kept.
		if (comicInfo.bLine) {
			setVertRead(true, true);
			if (!bvertreadtip) {
				BaseToast.show("该漫画为条漫，已帮您切换到纵向滑动观看");
				bvertreadtip = true;
			}
		} else {
			// Without saved values the reader opens in vertical page-by-page mode.
			this.bSlidePage = ConfMgr.getBoolValue("appconfig", "slide_read_comic", false);
			this.bVert = ConfMgr.getBoolValue("appconfig", "vert_read_comic", true);
			setVertRead(this.bVert, this.bSlidePage);
		}

		TextView nighttext = (TextView) rl.findViewById(R.id.nightMode);
		if (App.isNightMode) {
			nighttext.setText("白天");
		} else {
			nighttext.setText("夜晚");
		}
		nighttext.setOnClickListener(clicklistener);

		TextView vertlistener = ((TextView) rootView.findViewById(R.id.vertMode));
		vertlistener.setOnClickListener(clicklistener);
		vertlistener = ((TextView) rootView.findViewById(R.id.turnMode));
		vertlistener.setOnClickListener(clicklistener);
		vertlistener = ((TextView) rootView.findViewById(R.id.btnshare));
		vertlistener.setOnClickListener(clicklistener);
		// Must come after setVertRead, because OnGetPicListFinish calls adapterDelegate, which
		// setVertRead assigns.
		picRequest.requestPicList();
		rl.findViewById(R.id.lasttop).setOnClickListener(clicklistener);
		rl.findViewById(R.id.lastbottomleft).setOnClickListener(clicklistener);
		rl.findViewById(R.id.lastbottomright).setOnClickListener(clicklistener);
		rl.findViewById(R.id.lastbottom).setOnClickListener(clicklistener);
		// Long presses are swallowed; the detector exists so that onSingleTapConfirmed can route
		// taps to clickPanel.
		this.mGestureDetector = new GestureDetector(rl.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
			}
		});
		this.mGestureDetector.setOnDoubleTapListener(this);
		ViewPager vp = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
		// Both reading views send their touches to onTouch, so taps and end-of-part swipes work in
		// either mode.
		vp.setOnTouchListener(this);
		ListView listview = (ListView) rootView.findViewById(R.id.comic_piclist);
		listview.setOnTouchListener(this);
		// The footer is the list-mode copy of the end panel, holding previous, next and close
		// buttons; setLastTipStatus fills in its part names.
		this.horzFooterView = inflater.inflate(R.layout.horz_footer, listview, false);
		listview.addFooterView(this.horzFooterView);

		this.horzFooterView.findViewById(R.id.horzmidbottom).setOnClickListener(clicklistener);
		this.horzFooterView.findViewById(R.id.horzlastbottomleft).setOnClickListener(clicklistener);
		this.horzFooterView.findViewById(R.id.horzlastbottomright).setOnClickListener(clicklistener);
		// Shows the overlay on entry; the 3-second timer then hides it.
		showFloatView(true);
		// Caps the recent list: once it holds more than 100 entries, the entry at index 0 is
		// removed before the current comic is added. Only one entry is removed per open.
		ComicList readlist = ModMgr.getListMgr().getList(ListType.LIST_RECENT);
		if (readlist != null && readlist.size() > 100) {
			readlist.remove(0);
		}

		ModMgr.getListMgr().addComic(ListType.LIST_RECENT, comicInfo);

		if (App.isNightMode) {
			MainActivity.getInstance().ChangeToNight();
		}

		// The feed ad stays hidden until initVertAD runs after the first page turn past the
		// restored page.
		rootView.findViewById(R.id.bottom_feed_ad).setVisibility(View.GONE);

		if (LocalADMgr.getInstance().showReadComicBanner()) {
			initAd();
		}
		// Registers for login callbacks so the VIP page can open after a login that the preview
		// dialog started; onDestroy detaches it.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, this);

		return rl;

	}

	/**
	 * Set by setCurPage once curPage passes 70% of the pages, for example index 15 of 20 pages (15
	 * > 14). close reports the read only when this is set.
	 */
	boolean blogread = false;

	/**
	 * Places the ad manager's banner view into adcontent and shows the panel; with no banner the
	 * panel stays gone. The delete button hides the panel for the rest of this fragment's life.
	 */
	private void initAd() {

		final RelativeLayout adpanel = (RelativeLayout) rootView.findViewById(R.id.adpanel);
		final RelativeLayout adContent = (RelativeLayout) rootView.findViewById(R.id.adcontent);
		adpanel.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adpanel.setVisibility(View.GONE);
				bshowad = false;
			}
		});

		View banner = LocalADMgr.getInstance().getBanner();
		if (banner != null) {

			adpanel.setVisibility(View.VISIBLE);
			bshowad = true;
			adContent.addView(banner);

		} else {
			bshowad = false;
			adpanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the fullscreen flag on the main activity's window; any exception, such as a missing
	 * activity instance, is ignored.
	 */
	private void setFullScreen() {
		try {
			MainActivity.getInstance().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the fullscreen bit through the window attributes and also clears
	 * FLAG_LAYOUT_NO_LIMITS; failures are ignored.
	 */
	private void quitFullScreen() {
		try {
			final WindowManager.LayoutParams attrs = MainActivity.getInstance().getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			MainActivity.getInstance().getWindow().setAttributes(attrs);
			MainActivity.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} catch (Exception e) {
		}
	}

	/**
	 * Puts the window back on system brightness and empties the shared ImageCache before any read
	 * analytics are sent.
	 */
	@Override
	public void close() {
		super.close();
		changeAppBrightness(getActivity(), -1);
		ImageCache.getInst().clearCache();
		if (blogread) {
			UmengEventTracker.trackComicRead(this.comicInfo);
			blogread = true;
		}

	}

	/**
	 * One listener serves every button in the layout and the list footer, dispatching on the view
	 * id.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btnback:
				close();
				break;
			// The curPage bound check covers an unloaded or shorter list. Admin type 2 marks the
			// page through AdminMgr and returns without the toast; other users send a report event
			// and see the toast.
			case R.id.reportbtn:
				if (null != picRequest) {
					if (curPage < adapterDelegate.getPageArr().size()) {
						ComicPicItem curPageItem = adapterDelegate.getPageArr().get(curPage);
						if (curPageItem == null)
							break;
						if (ModMgr.getUserMgr().getAdminType() == 2) {
							AdminMgr.getInstance().setSexPage(curPageItem, partInfo);
							return;
						}
						UmengEventTracker.trackPicReport(curPageItem.id, curPageItem.url, partInfo.id);
						BaseToast.show("已标记");
					}
				}
				break;
			case R.id.nightMode:
				TextView txt = (TextView) v;
				if (!App.isNightMode) {
					txt.setText("白天");
					MainActivity.getInstance().ChangeToNight();
				} else {
					txt.setText("夜晚");
					MainActivity.getInstance().ChangeToDay();
				}
				break;
			// Flips orientation but keeps the slide setting; setVertRead persists the new mode and
			// requests the matching screen orientation.
			case R.id.vertMode:
				setVertRead(!ReadComicFragment.this.bVert, bSlidePage);
				MobclickAgent.onEvent(MainActivity.getInstance(), "vertread");
				break;
			// The button is only visible in vertical modes, so this toggles between page-by-page
			// and continuous vertical reading.
			case R.id.turnMode:
				setVertRead(ReadComicFragment.this.bVert, !bSlidePage);
				MobclickAgent.onEvent(MainActivity.getInstance(), "slideread");
				break;
			case R.id.lasttop:
			case R.id.horzmidbottom:
				close();
				break;
			// Assumes each part's index equals its position in arrComicParts, so index 3 loads
			// arrComicParts.get(2). The end panel is hidden whether or not a part was loaded.
			case R.id.horzlastbottomleft:
			case R.id.lastbottomleft:
				if (comicInfo != null && comicInfo.arrComicParts != null && partInfo.index > 0) {
					ComicPart part = comicInfo.arrComicParts.get(partInfo.index - 1);
					readPart(part);

				}
				showLastTip(false);
				break;
			case R.id.horzlastbottomright:
			case R.id.lastbottomright:
				// Only moves on when a later part exists, for example index 3 of 5 parts loads
				// get(4), while index 4 loads nothing.
				if (comicInfo != null && comicInfo.arrComicParts != null && partInfo.index < comicInfo.arrComicParts.size() - 1) {
					ComicPart part = comicInfo.arrComicParts.get(partInfo.index + 1);
					readPart(part);
				}
				showLastTip(false);
				break;
			// lastbottom is visible only when no next part exists. It closes the reader and opens
			// MarkFragment for the same comic.
			case R.id.lastbottom:
				close();
				FragmentControl.getInstance().showMainFrag(MarkFragment.newInstance(comicInfo), "MarkFragment");
				break;
			// Asks the active adapter to reload the current page's picture, using the item's own
			// page number rather than curPage.
			case R.id.btnshare:
				if (curPage < adapterDelegate.getPageArr().size()) {
					ComicPicItem item = adapterDelegate.getPageArr().get(curPage);
					if (item != null)
						adapterDelegate.RefreshPage(item.page);
				}
				break;
			}
		}
	};

	/**
	 * Fills the previous and next part names into both the end panel and the list footer.
	 * lastbottom is shown when there is no part list or no next part. For example, with 5 parts at
	 * index 4 the next name is replaced by the placeholder text and lastbottom appears; at index 0
	 * the previous name is the placeholder.
	 */
	private void setLastTipStatus() {
		TextView prePart = (TextView) rootView.findViewById(R.id.prepartname);
		TextView nextPart = (TextView) rootView.findViewById(R.id.nextpartname);
		TextView lasttoptip = (TextView) rootView.findViewById(R.id.lasttoptip);

		TextView horzprePart = (TextView) this.horzFooterView.findViewById(R.id.horzprepartname);
		TextView horznextPart = (TextView) this.horzFooterView.findViewById(R.id.horznextpartname);

		View v = rootView.findViewById(R.id.lastbottom);
		v.setVisibility(View.GONE);

		lasttoptip.setText(partInfo.name + "阅读完毕,点击此处返回");

		if (comicInfo == null || comicInfo.arrComicParts == null) {
			nextPart.setText("没有了");
			prePart.setText("没有了");
			horznextPart.setText("没有了");
			horzprePart.setText("没有了");
			v.setVisibility(View.VISIBLE);
			return;
		}
		if (partInfo.index < comicInfo.arrComicParts.size() - 1) {
			ComicPart pt = comicInfo.arrComicParts.get(partInfo.index + 1);
			nextPart.setText(pt.name);
			horznextPart.setText(pt.name);
		} else {
			nextPart.setText("没有了");
			horznextPart.setText("没有了");
			v.setVisibility(View.VISIBLE);
		}

		if (partInfo.index > 0) {
			ComicPart pt = comicInfo.arrComicParts.get(partInfo.index - 1);
			prePart.setText(pt.name);
			horzprePart.setText(pt.name);
		} else {
			prePart.setText("没有了");
			horzprePart.setText("没有了");
		}

	}

	/**
	 * The adapter is told first so that getPageArr already holds the new list when the page count
	 * is read.
	 */
	@Override
	public void OnGetPicListFinish(boolean bsuccess) {
		if (bsuccess) {
			adapterDelegate.OnGetPicListFinish();
			// A saved page equal to the last page restarts the part, for example 12 pages with
			// saved page 11 gives 0. The saved page is recorded in firstpage only on the first
			// load, before any wrap.
			int goPage = CurrentReadPartMgr.getInst().getCurReadPage(comicInfo.rid);
			if (firstpage == -1)
				firstpage = goPage;
			totalPage = adapterDelegate.getPageArr().size();
			if (totalPage == goPage + 1)
				goPage = 0;
			jumpPage(goPage);

			// Requests the picture for the restored page directly so it loads before any
			// scrolling.
			picRequest.requestPicPage(goPage);
			setLastTipStatus();
		} else {
			BaseToast.show("网络有问题，取图片列表失败，请返回重新进入");
		}
	}

	/**
	 * Called once from setCurPage. It fills the bottom feed ad and starts a repeating timer at the
	 * ad manager's interval; the timer stops itself on the first tick after m_showAD is cleared.
	 */
	private void initVertAD() {
		if (rootView == null)
			return;
		final View viewBottomADLayout = rootView.findViewById(R.id.bottom_feed_ad);
		if (viewBottomADLayout == null)
			return;

		if (this.m_showAD == false) {
			viewBottomADLayout.setVisibility(View.GONE);
			return;
		}
		changeAD(viewBottomADLayout);
		m_adChangeTimer = new KwTimer(new KwTimer.Listener() {

			@Override
			public void onTimer(KwTimer timer) {
				if (m_showAD)
					changeAD(viewBottomADLayout);
				else
					m_adChangeTimer.stop();
			}
		});
		m_adChangeTimer.start(LocalADMgr.getInstance().getFeedChangeIntervalTimeMilisecond());
	}

	/**
	 * Fills the ad's icon, title and description through AQuery and forwards clicks to the ad
	 * after logging an event. If ads are off, not allowed, or no feed resource is available, the
	 * view is hidden instead.
	 */
	public void changeAD(final View viewADLayout) {
		if (viewADLayout == null)
			return;
		final FeedAD nrAD;
		boolean bshow = false;
		if (m_showAD && LocalADMgr.getInstance().shouldShowReadComicAD() && (nrAD = LocalADMgr.getInstance().getFeedRes()) != null) {

			AQuery query = new AQuery(viewADLayout);
			query.id(R.id.native_icon_image).image(nrAD.getIconUrl(), false, true);

			query.id(R.id.native_text).text(nrAD.getDesc());
			query.id(R.id.native_title).text(nrAD.getTitle());

			nrAD.isApp();
			final View gdtTip = viewADLayout.findViewById(R.id.gdt_tip);
			int adtyp = nrAD.getADType();
			// The gdt_tip view is shown only for ad type 1.
			if (adtyp == 1)
				gdtTip.setVisibility(View.VISIBLE);
			else
				gdtTip.setVisibility(View.INVISIBLE);

			nrAD.onShow(viewADLayout);
			viewADLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UmengEventTracker.trackFeedAction("vertComicAd_click");
					nrAD.onClick(v);
				}
			});
			viewADLayout.findViewById(R.id.viptip).setVisibility(View.INVISIBLE);

			View deletestatus = viewADLayout.findViewById(R.id.delete_btn);
			deletestatus.setVisibility(View.VISIBLE);
			// Deleting hides the view and clears m_showAD, so the next rotation tick stops the
			// timer.
			deletestatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewADLayout.setVisibility(View.GONE);
					m_showAD = false;
				}
			});

			bshow = true;
		}

		viewADLayout.setVisibility(bshow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Central mode switch. It shows either the pager or the list and hands picRequest to that
	 * adapter only, giving the other adapter null so that only one receives picture callbacks. It
	 * then restores curPage in the newly shown view and makes that adapter adapterDelegate.
	 */
	private void setVertRead(boolean vert, boolean bslidePage) {
		bVert = vert;
		bSlidePage = bslidePage;
		ViewPager vp = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
		View spb = rootView.findViewById(R.id.comic_viewpager_outer);
		ListView lv = (ListView) rootView.findViewById(R.id.comic_piclist);
		TextView vertView = (TextView) rootView.findViewById(R.id.vertMode);
		TextView turnNextPage = (TextView) rootView.findViewById(R.id.turnMode);

		if (vert && !bSlidePage) {

			// On the first use of vertical paging, shows the tip panel once and shrinks
			// controlpanel to a centered box one third of the screen width and height. The tip
			// hides on its first touch and returns false so the touch still passes through.
			if (ConfMgr.getBoolValue("appconfig", "vert_read_new_tip", true)) {
				final View tipview = rootView.findViewById(R.id.newtipPanel);
				tipview.setVisibility(View.VISIBLE);
				View controlPanel = rootView.findViewById(R.id.controlpanel);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						DeviceInfo.WIDTH / 3, DeviceInfo.HEIGHT / 3);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				controlPanel.setLayoutParams(lp);
				ConfMgr.setBoolValue("appconfig", "vert_read_new_tip", false, false);
				tipview.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						tipview.setVisibility(View.INVISIBLE);
						return false;
					}
				});
				BaseToast.show("音量键可以翻页哦");
			}

			vertView.setText("横屏");
			turnNextPage.setText("纵向翻页");
			turnNextPage.setVisibility(View.VISIBLE);
			spb.setVisibility(View.VISIBLE);
			vp.setVisibility(View.VISIBLE);
			lv.setVisibility(View.INVISIBLE);

			if (vertPagerAdapter == null) {
				// Built once and kept; readPart rebinds it to the new request instead of
				// recreating it.
				vertPagerAdapter = new VertPagerAdapter(false, comicInfo.bLine);
			}
			vp.setAdapter(vertPagerAdapter);
			vp.setOnPageChangeListener(vertPagerAdapter);
			vertPagerAdapter.setPicRequest(picRequest);
			picRequest.setComicDelegate(vertPagerAdapter);
			vp.setCurrentItem(this.curPage, false);
			vertPagerAdapter.setReadDelegate(this);
			adapterDelegate = vertPagerAdapter;
			if (horzListAdapter != null)
				horzListAdapter.setPicRequest(null);
			// setScreenVert below repeats this check.
			if (this.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {

			if (!bSlidePage) {
				if (ConfMgr.getBoolValue("appconfig", "horz_read_new_tip", true)) {
					ConfMgr.setBoolValue("appconfig", "horz_read_new_tip", false, false);
					final View tipview = rootView.findViewById(R.id.horztipPanel);
					tipview.setVisibility(View.VISIBLE);
					tipview.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							tipview.setVisibility(View.INVISIBLE);
							return false;
						}
					});
				}
			}
			// In horizontal mode the turnMode button is hidden, so the slide toggle is only
			// reachable in portrait.
			if (ReadComicFragment.this.bVert && bSlidePage) {
				vertView.setText("横屏");
				turnNextPage.setText("横向翻页");
				turnNextPage.setVisibility(View.VISIBLE);
			} else {
				vertView.setText("竖屏");
				turnNextPage.setVisibility(View.INVISIBLE);
			}
			spb.setVisibility(View.INVISIBLE);
			vp.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);

			if (horzListAdapter == null) {
				// The ad flag is fixed when the adapter is created; later changes to m_showAD do
				// not reach it.
				horzListAdapter = new HorzListAdapter(
						m_showAD && LocalADMgr.getInstance().shouldShowReadComicAD() ? true : false, comicInfo.bLine);
			}
			horzListAdapter.setVert(bVert);
			lv.setAdapter(horzListAdapter);
			lv.setOnScrollListener(horzListAdapter);
			horzListAdapter.setPicRequest(picRequest);
			picRequest.setComicDelegate(horzListAdapter);
			lv.setSelection(this.curPage);
			horzListAdapter.setReadDelegate(this);
			adapterDelegate = horzListAdapter;
			if (vertPagerAdapter != null)
				vertPagerAdapter.setPicRequest(null);
		}

		setScreenVert(bVert);
		// Strip comics never overwrite the saved mode, since their mode is forced on every open.
		if (!comicInfo.bLine) {
			ConfMgr.setBoolValue("appconfig", "vert_read_comic", bVert, false);
			ConfMgr.setBoolValue("appconfig", "slide_read_comic", bSlidePage, false);
		}
	}

	/**
	 * Requests an orientation only when the current request differs, so repeated calls do not
	 * re-request the same orientation.
	 */
	private void setScreenVert(boolean bVert) {
		if (bVert) {
			if (this.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			if (this.getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Returns early when CheckVipSec reports true for the part. Otherwise it saves the part as
	 * current and builds a new request. It resets to page 0, rebinds the active adapter through
	 * setVertRead before requesting the list, and OnGetPicListFinish later jumps to the saved page
	 * for this comic.
	 */
	public void readPart(ComicPart part) {
		if (part == null)
			return;

		if (FavoriteMgr.getInstance().CheckVipSec(part.id))
			return;

		CurrentReadPartMgr.getInst().readPart(comicInfo.rid, part.index);
		SetComicPart(comicInfo, part);
		((TextView) rootView.findViewById(R.id.headTitle)).setText(partInfo.name);
		picRequest = new ComicPicRequest(partInfo);
		picRequest.setPicListDelegate(this);
		curPage = 0;
		this.setVertRead(bVert, this.bSlidePage);
		setCurPage(0);
		picRequest.requestPicList();
		setLastTipStatus();
	}

	/**
	 * The context is cast to Activity. -1 returns control to the system; other values are raised
	 * to at least 1 and divided by 255, so 0 gives 1/255 and 255 gives 1.0. The result is stored
	 * in flight, where onCreateView reads it back on the next open.
	 */
	public void changeAppBrightness(Context context, int brightness) {
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (brightness == -1) {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		} else {
			if (brightness <= 0) {
				brightness = 1;
			}
			lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
			CurrentReadPartMgr.getInst().flight = lp.screenBrightness;
		}
		window.setAttributes(lp);
	}

	/**
	 * Pause drops landscape, so horizontal mode re-requests it here. The feed ad is turned off for
	 * good when the ad manager no longer allows it.
	 */
	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart("ReadComicFragment");
		if (adapterDelegate != null)
			adapterDelegate.Refresh();

		if (bVert == false) {
			if (this.getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		if (LocalADMgr.getInstance().shouldShowReadComicAD() == false) {
			rootView.findViewById(R.id.bottom_feed_ad).setVisibility(View.GONE);
			m_showAD = false;
		}
	}

	/**
	 * Undoes landscape when the reader is paused; Resume restores it for horizontal mode.
	 */
	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd("ReadComicFragment");
		if (this.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Releases the current request, stops both timers and clears their listeners so no callback
	 * runs after destruction, then detaches the login observer.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.picRequest != null) {
			this.picRequest.release();
		}
		if (timer != null) {
			timer.stop();
			timer.setListener(null);
			timer = null;
		}
		if (m_adChangeTimer != null) {
			m_adChangeTimer.stop();
			m_adChangeTimer.setListener(null);
			m_adChangeTimer = null;
		}
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, this);
	}

	private void SetComicPart(ComicInfoBase info, ComicPart part) {
		this.comicInfo = info;
		partInfo = part;

	}

	KwTimer timer;

	/**
	 * The timer restarts only when showing. Hiding slides the left panel left, the header up and
	 * the bottom down over 250 ms without fillAfter, and animGone marks them invisible when the
	 * animation ends. bshowFloatView changes at once, so a tap during the animation toggles
	 * against the new state.
	 */
	public void showFloatView(boolean b) {
		if (timer.isRunnig())
			timer.stop();
		if (b)
			timer.start(3000);
		View header = rootView.findViewById(R.id.header);
		View bottom = rootView.findViewById(com.analytics.R.id.bottom);
		View left = rootView.findViewById(com.analytics.R.id.left);
		bshowFloatView = b;
		if (b) {
			header.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
		} else {
			TranslateAnimation m = new TranslateAnimation(0, -left.getWidth(), 0, 0);
			m.setDuration(250);
			m.setFillAfter(false);
			left.startAnimation(m);
			left.getAnimation().setAnimationListener(animGone);

			TranslateAnimation m2 = new TranslateAnimation(0, 0, 0, -header.getHeight());
			m2.setDuration(250);
			m2.setFillAfter(false);
			header.startAnimation(m2);

			header.getAnimation().setAnimationListener(animGone);

			TranslateAnimation m3 = new TranslateAnimation(0, 0, 0, bottom.getHeight());
			m3.setDuration(250);
			m3.setFillAfter(false);
			bottom.startAnimation(m3);

			bottom.getAnimation().setAnimationListener(animGone);
		}
	}

	/**
	 * Target visibility of the overlay, flipped by taps in clickPanel and onTouch.
	 */
	boolean bshowFloatView = true;
	Animation.AnimationListener animGone = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			View header = rootView.findViewById(R.id.header);
			View bottom = rootView.findViewById(com.analytics.R.id.bottom);
			View left = rootView.findViewById(com.analytics.R.id.left);

			if (header != null && bottom != null) {
				header.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.INVISIBLE);
				left.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void setCurPage(int curpage) {
		if (picRequest != null) {
			if (curpage < 0)
				return;
			ArrayList<ComicPicItem> picArr = adapterDelegate.getPageArr();
			totalPage = picArr.size();
			curPage = curpage;
			if (curPage > totalPage * 0.7)
				blogread = true;

			if (firstpage != -1 && curPage == firstpage + 1) {
				initVertAD();
				firstpage = -2;

			}

			if (picArr.size() > curpage) {
				ComicPicItem temp = adapterDelegate.getPageArr().get(curpage);
				CurrentReadPartMgr.getInst().readPage(comicInfo.rid, temp.page);
			}
			TextView progress = (TextView) rootView.findViewById(R.id.textprogress);
			progress.setText((curPage + 1) + " | " + totalPage);

			SeekBar seekbar = (SeekBar) rootView.findViewById(R.id.readprogress);
			if (totalPage == 0) {
				seekbar.setProgress(0);
			} else
				seekbar.setProgress((curPage + 1) * 100 / totalPage);

			// A user whose vipStatus is not 1, on the last loaded page of an incomplete part, gets
			// a dialog showing the real page count; it cannot be dismissed by tapping outside, and
			// its positive button goes to vipListener.
			if (ModMgr.getUserMgr().vipStatus() != 1 && picRequest.isAllComplete() == false && curPage >= picArr.size() - 1) {
				int realsize = picRequest.getrealsize();
				AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle("试看结束")
						.setMessage("本章节共有" + realsize + "页,章节其他内容需要开通会员才能观看")
						.setPositiveButton("开通会员", vipListener)
						.setNegativeButton("下次再说", null).show();

				dialog.setCanceledOnTouchOutside(false);

			}
		}
	}

	/**
	 * Set when a login was started from the VIP prompt, so IUserMgrObserver_LoginSuccess knows to
	 * open the VIP page.
	 */
	boolean bshowviptip = false;
	/**
	 * Plays a reward video and, when it finishes, calls resumeread to load the rest of the part.
	 */
	android.content.DialogInterface.OnClickListener rewardListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SocialMgr.getInstance().showRewardVideoNoScore("comic", getActivity(), new SocialMgr.RewardADDelegate() {

				@Override
				public void OnAdFinish() {
					resumeread();
				}
			});
		}
	};

	android.content.DialogInterface.OnClickListener vipListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (ModMgr.getUserMgr().isLogin() == false) {
				ModMgr.getUserMgr().Login(getActivity());
				bshowviptip = true;
			} else
				FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");

		}
	};

	android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	};

	boolean bshowad = false;

	/**
	 * completepics returns how many pictures were added. That count is added to totalPage, and the
	 * adapter rebuilds from the longer list.
	 */
	void resumeread() {
		int amount = picRequest.completepics();
		totalPage += amount;
		adapterDelegate.OnGetPicListFinish();
	}

	@Override
	public void jumpPage(final int page) {
		if (bVert == false || bSlidePage) {
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

				@Override
				public void call() {
					ListView lv = (ListView) rootView.findViewById(R.id.comic_piclist);
					lv.setSelection(page);

				}
			});

		} else {
			ViewPager vp = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
			vp.setCurrentItem(page, false);
		}

	}

	@Override
	public void clickPanel(float x, float y) {
		int H = DeviceInfo.HEIGHT;
		if (bVert) {
			if (bSlidePage) {
				if (H == 0) {
					H = 1000;
				}
				if (x > DeviceInfo.WIDTH / 4 && x < DeviceInfo.WIDTH * 3 / 4 && y > DeviceInfo.HEIGHT * 2 / 5 && y < DeviceInfo.HEIGHT * 3 / 5) {
					showFloatView(!this.bshowFloatView);
				} else {
					ListView lv = (ListView) rootView.findViewById(R.id.comic_piclist);
					if (y > DeviceInfo.HEIGHT * 2 / 5)
						lv.smoothScrollBy(H * 2 / 3, 500);
					else
						lv.smoothScrollBy(-H * 2 / 3, 500);
				}
			} else {
				// In page-by-page mode the center box spans the middle third of the height. Any
				// other tap turns to the next page, or shows the end panel on the last page.
				ViewPager vp = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
				if (x > DeviceInfo.WIDTH / 4 && x < DeviceInfo.WIDTH * 3 / 4 && y > DeviceInfo.HEIGHT / 3 && y < DeviceInfo.HEIGHT * 2 / 3) {
					showFloatView(!bshowFloatView);
				} else if (curPage < totalPage - 1) {
					vp.setCurrentItem(curPage + 1, false);
				} else
					showLastTip(true);
			}
		} else {
			// In landscape the code measures y against WIDTH and centers the x range on HEIGHT.
			// With 1080 by 1920, the overlay toggles for 270 < y < 810 and 420 < x < 1500, and any
			// other tap scrolls forward by 720 px.
			int W = DeviceInfo.WIDTH;
			if (W == 0)
				W = ScreenUtility.dip2px(250);
			if (y > W / 4 && y < W * 3 / 4 && x > (H - W) / 2 && x < (H + W) / 2) {
				showFloatView(!bshowFloatView);
			} else {
				ListView lv = (ListView) rootView.findViewById(R.id.comic_piclist);
				lv.smoothScrollBy(W * 2 / 3, 500);
			}
		}
	}

	@Override
	public int getCurPage() {
		return curPage;
	}

	@Override
	public void showLastTip(boolean bshow) {
		View v = rootView.findViewById(R.id.lastpanel);
		if (bshow && !this.bSlidePage && this.bVert) {
			if (this.picRequest != null) {
				if (this.picRequest.getPicItem().size() > LocalADMgr.getInstance().mInterAdPageMin) {
					LocalADMgr.getInstance().showInterAd();
				}
			}
			v.setVisibility(View.VISIBLE);
		} else
			v.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getTotalPage() {
		return totalPage;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		float x2 = ev.getX();
		float y2 = ev.getY();
		clickPanel(x2, y2);
		return false;
	}

	GestureDetector mGestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean b = false;
		if (mGestureDetector != null) {
			b = mGestureDetector.onTouchEvent(ev);

		}

		if (this.bVert) {
			if (curPage == totalPage - 1) {
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					if (initDownX == 0)
						initDownX = ev.getX();
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					float x = ev.getX();
					float detax = initDownX - x;
					if (detax > 20) {
						showLastTip(true);
					}
					initDownX = 0;
				}
			} else if (this.totalPage == 0) {
				showFloatView(!bshowFloatView);
			}
		}

		return b;
	}

	private float initDownX = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View v = rootView.findViewById(R.id.lastpanel);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				showLastTip(false);
				return true;
			}

			close();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			ViewPager vp = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
			if (curPage < totalPage - 1) {
				vp.setCurrentItem(curPage + 1, false);
			} else
				showLastTip(true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			ViewPager vp = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
			if (curPage == 0) {
				BaseToast.show("已经是第一页了");
			} else {
				vp.setCurrentItem(curPage - 1, false);
			}
			return true;
		} else
			return false;
	}

	@Override
	public void IUserMgrObserver_LoginSuccess() {
		if (this.bshowviptip)
			FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
	}

	@Override
	public void IUserMgrObserver_LoginFailed() {

	}

	@Override
	public void IUserMgrObserver_RemoveAd(boolean bremoded) {

	}

	@Override
	public void IUserMgrObserver_OpenVip(int viplevel) {

	}

	@Override
	public void IUserMgrObserver_RefreshInfo() {

	}

	@Override
	public void IUserMgrObserver_LoginOut() {

	}

	@Override
	public void IUserMgrObserver_AutoLoginSuccess() {

	}

	/**
	 * Brightness changes apply only when the user moves the bar. Releasing the bar re-shows the
	 * overlay, which restarts its auto-hide timer.
	 */
	private SeekBar.OnSeekBarChangeListener lightseekbarlistener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar != null) {
				showFloatView(true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				changeAppBrightness(getActivity(), progress);
			}

		}
	};
	/**
	 * On release, the percent is turned into a page index, for example 50 of 20 pages gives 10.
	 * setCurPage runs before jumpPage so the text and saved position update even while the list
	 * selection is still queued.
	 */
	private SeekBar.OnSeekBarChangeListener seekbarlistener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar != null) {
				int toPage = seekBar.getProgress() * totalPage / 100;
				setCurPage(toPage);
				jumpPage(toPage);
				showFloatView(true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// This local copy shadows the field and is used only for the preview text while
				// dragging.
				int totalPage = ReadComicFragment.this.totalPage;
				int targetpage = totalPage * progress / 100;
				TextView progresstxt = (TextView) rootView.findViewById(R.id.textprogress);
				progresstxt.setText(targetpage + " | " + totalPage);
				showFloatView(true);
			}

		}
	};
}
