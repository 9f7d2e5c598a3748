/*
 * Runs the app's advertising as one shared LocalADMgr instance. It keeps display switches,
 * intervals and placement settings read from a JSON control document, starts the ad SDKs and the
 * per-placement feed controllers, and answers each screen's show or don't-show query. onCreate
 * must run first: it parses the cached or bundled control JSON, starts the delay-flag and
 * control-download requests, and builds the TTAdNative that initAds and loadRewardAd need before
 * they do anything. The list helpers insert CommonItem rows carrying a FeedAD into lists the
 * caller owns, and getRealPos and getADPos convert indexes between the list with those rows and
 * the list without them.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.duoduo.dynamicdex.DuoMobAdUtils;
import com.duoduo.mobads.baidu.IInterstitialAd;
import com.duoduo.mobads.baidu.IInterstitialAdListener;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.LocalSplashActivity;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.service.SysTaskUtils;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.SdkConfiguration;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * All ad state lives in instance fields. The constructor sets channel-specific welcome artwork and
 * defaults, and parseADControlInfo may later overwrite any of them from the control JSON.
 */
public class LocalADMgr {
	/**
	 * App-level IDs. SDK setup and each FeedADControll.onCreate call below pair one of these with
	 * a placement ID.
	 */
	public static final String BaiduMobAd_APP_ID = "YOUR_BAIDU_APP_ID";
	public static final String GdtMobAd_APP_ID = "YOUR_GDT_APP_ID";
	public static final String TTAD_APP_ID = "YOUR_TT_APP_ID";
	public static final String JHAD_APP_ID = "YOUR_JH_APP_ID";

	/**
	 * Placement IDs, grouped by network. Each is handed to a controller, an SDK request or a view
	 * constructor to choose one ad slot.
	 */
	public static final String GDT_MOB_SPLASH_ID = "6030056933341518";
	public static final String GDT_MOB_FULLAD_ID = "3030144257718775";
	public static final String GDT_MOB_COMICAD_ID = "1050642456067263";
	public static final String GDT_MOB_SHORTCOMICAD_ID = "4020746456569085";
	public static final String GDT_MOB_BANNER_ID = "9061014586771629";
	private static final String GDT_MOB_FEED_ID = "2060748446850218";
	private static final String GDT_MOB_LIST_FEED_ID = "2000498882249596";
	private static final String GDT_MOB_INTERAD_ID = "7030114709142267";
	public static final String BAIDU_MOB_SPLASH_ID = "2434813";
	private static final String BANNER_ID = "2438247";
	private static final String InterstitialAd_ID = "2669848";
	public static final String TT_MOB_SPLASH_ID = "887295020";
	public static final String TT_MOB_FULLAD_ID = "901827281";
	public static final String TT_MOB_VIDEO_ID = "915206862";
	public static final String TT_MOB_BANNER_ID = "945229589";
	public static final String JH_MOB_SPLASH_ID = "D2260007";
	public static final String JH_MOB_FEED_ID = "D2260008";
	public static final String JH_MOB_COMMENT_FEED_ID = "D2260009";
	public static final String JH_MOB_PIC_FEED_ID = "D2260010";

	/**
	 * Location of the control document. downloadADControl builds the same address inline and
	 * appends UrlManagerUtils.getUrlSuffix() instead of reading this constant.
	 */
	private static final String g_strADControlURL = "http://json.example/config/adcontrol_xinfu.json";

	private InterstitialAD GDTinterAd;

	public static String TTAD_FEEDAD_EXPRESS = "945103471";
	private static final String BAIDU_MOB_FEED_ID_OLD = "2511079";
	private static String BAIDU_MOB_FEED_ID = "5472730";

	public static final String TT_MOB_FEED_ID = "915206345";
	public static final String TT_REWARD_VIDEO_ID = "915206467";
	/**
	 * Taken from the control key vipcoder. It is null whenever that key is missing or empty,
	 * because parseADControlInfo passes null as the default.
	 */
	public String vipcode;

	private InterstitialAd interAd;
	private IInterstitialAd iInterAd;
	private Activity m_activity;
	/**
	 * Per-placement switches. parseADControlInfo overwrites each one only when the control JSON
	 * has a non-empty value for its key.
	 */
	private boolean m_bShowLocalSplash;
	private boolean m_bShowGDTSplash;
	private boolean m_bShowTTSplash;
	private boolean m_bShowJHSplash;
	private boolean m_buseTTBanner;
	private boolean m_bShowComicInfoFeed;
	private boolean m_bShowInterstitialAd;
	private boolean m_bShowMainBanner;
	private int m_iADPreComicRead;
	private boolean m_bShowReadComicAd;
	private boolean m_bShowReadComicBanner;
	private boolean m_bShowNovelFeedAd;
	private boolean mbShowLifeFeedAd;
	public boolean mbhiderewardtip;

	public boolean isHideRewardTip() {
		return mbhiderewardtip;
	}

	/**
	 * Time of the last splash, written by onShowSplash. lastShowSplashEnoughLong treats null (no
	 * splash yet in this process) as long enough ago.
	 */
	private KwDate m_dateLastShowPlash;

	public boolean isShowMainBanner() {
		return !mbCloseAd && m_bShowMainBanner;
	}

	/**
	 * One-way: true closes every ad, while false leaves mbCloseAd as it was, so this method cannot
	 * reopen ads.
	 */
	public void setAdmin(boolean bAdmin) {
		if (bAdmin)
			mbCloseAd = true;
	}

	public boolean isDelayAppTab() {
		// Returns mbDelayAD, which the constructor sets to true. Any parsed control document then
		// replaces it with that document's delayad_ flag for the running version code.
		return mbDelayAD;
	}

	/**
	 * Reader-feed settings used by getFeedForReader and its two strategies. All of them can be
	 * overwritten from read_ad_* control keys.
	 */
	private int m_readerFeedPosition;
	private int m_readerFeedStrategy;
	private int m_iFeedStartPos;
	private int m_iFeedInterval;
	private int m_splashshowinter;// 时间限制
	private int m_lFeedShowIntervalTime;// 时间限制
	private int m_lFeedChangeIntervalTime;
	private KwDate m_dateLastShowReaderFeed;
	private int m_iOneADUseCount;
	private int m_iOnceLoadCount;
	private boolean mbDelayAD;

	/**
	 * One controller per placement. Each hands out ads through getFeed to the insertion helpers
	 * and feed getters below.
	 */
	FeedADControll mgdtFeedAdCtrl = new FeedADControll();
	FeedADControll mgdtFullFeedAdCtrl = new FeedADControll();

	FeedADControll mgdtListFeedAdCtrl = new FeedADControll();
	FeedADControll mgdtComicAdCtrl = new FeedADControll();
	FeedADControll mgdtShortComicAdCtrl = new FeedADControll();

	FeedADControll mttFeedAdCtrl = new FeedADControll();
	FeedADControll mttVideoFeedAdCtrl = new FeedADControll();
	FeedADControll mttFullVideoFeedAdCtrl = new FeedADControll();
	FeedADControll mjuheFeedAdCtrl = new FeedADControll();
	FeedADControll mjuheCommentAdCtrl = new FeedADControll();
	FeedADControll mjuhePicAdCtrl = new FeedADControll();

	/**
	 * Choose the aggregate controllers over the TT or GDT ones in the list helpers. They also
	 * decide which controllers initAds starts.
	 */
	boolean busejuhefeedad;
	boolean busejuhecommentad;
	boolean busejuhepicad;

	/**
	 * Chosen once in the constructor from AppInfo.CHANNEL and exposed through
	 * welcomeShowMiliSeconds, welcomeBottomID and welcomeID.
	 */
	private int m_iWelcomeShowMiliSeconds;
	private int m_iWelcomeBottomID;
	private int m_iWelcomeID;

	/**
	 * Channels whose ads isDelayShow holds back. Matching is substring containment of
	 * AppInfo.CHANNEL in this text.
	 */
	private final String mDelayChannel = "vivo,oppo,xiaomi,huawei,baidu";
	/**
	 * Length of the hold-back window in minutes, counted from the install time recorded for this
	 * version name. 300 minutes is five hours.
	 */
	private int mDealyMinutes = 300;

	/**
	 * Starts true, so every gated ad stays off until requestAdVersion sets it from the stored flag
	 * and the server reply.
	 */
	private boolean mbDelayShow = true;
	private boolean mbDelayXiaomiShow = false;
	private boolean mbDuoLoadFail = false;
	/**
	 * Once true, through closeAllAd or setAdmin(true), no method here sets it back to false.
	 */
	private boolean mbCloseAd = false;
	/**
	 * Percentage from 0 to 100 read by isFeedUseGDT. The default of 100 makes every draw succeed.
	 */
	private int mGDTFeedAdPercent = 100;
	private int mGDTInterAdPercent = 0;

	private static LocalADMgr g_instance;

	/**
	 * Creates the instance on the first call. The constructor reads ConfMgr and AppInfo, so both
	 * must be usable by then.
	 */
	public static LocalADMgr getInstance() {
		if (g_instance == null)
			g_instance = new LocalADMgr();
		return g_instance;
	}

	public void onCreate(final Activity ac) {
		String strADControlInfo = "";
		// JSON saved after an earlier successful download takes priority over the copy bundled in
		// assets.
		strADControlInfo = ConfMgr.getStringValue("appconfig", "ad_json", "");

		if (TextUtils.isEmpty(strADControlInfo)) // 如果配置中没有，去assets中读取
			strADControlInfo = readAssetsFile("adcontrol.json");

		// Parsing runs before the controllers are created below, so the configured
		// m_iOneADUseCount and m_iOnceLoadCount reach their onCreate calls.
		parseADControlInfo(strADControlInfo);

		// Sets mbDelayShow at once from the stored flag, then refreshes it later from the server
		// reply.
		requestAdVersion();

		// Asynchronous. A later reply re-parses every field, but controllers already created keep
		// the counts they were given below.
		downloadADControl();

		m_activity = ac;

		// The TT manager is kept for getTTMgr. The native object made from it is what initAds and
		// loadRewardAd check for null before they run.
		ttAdManager = TTAdSdk.init(App.getInstance(),
				new TTAdConfig.Builder().appId(TTAD_APP_ID).useTextureView(false).appName("腐次元").titleBarTheme(1)
						.allowShowNotify(false).allowShowPageWhenScreenLock(false).debug(false)
						// 允许直接下载的网络类型
						.directDownloadNetworkType(4, 3).supportMultiProcess(false)
						.build());

		ttAdNative = ttAdManager.createAdNative(m_activity);
		SdkConfiguration sdkConfig = new SdkConfiguration.Builder()
				.setAppName("com.zenbedor.yourking").build();
		AdRequest.init(App.getInstance(), sdkConfig);
		// Arguments after the placement ID are passed through unchanged. The list feed gets
		// m_iOneADUseCount, and the TT feed and video controllers get m_iOnceLoadCount.
		mgdtListFeedAdCtrl.onCreate(ac, GdtMobAd_APP_ID, GDT_MOB_LIST_FEED_ID, 1, m_iOneADUseCount, 3);
		mttFeedAdCtrl.onCreate(ac, TTAD_APP_ID, TT_MOB_FEED_ID, 3, 1, m_iOnceLoadCount);
		mttVideoFeedAdCtrl.onCreate(ac, TTAD_APP_ID, TT_MOB_VIDEO_ID, 4, 1, m_iOnceLoadCount);
		mjuheFeedAdCtrl.onCreate(ac, JHAD_APP_ID, JH_MOB_FEED_ID, 6, 1, 3);

		mjuheCommentAdCtrl.onCreate(ac, JHAD_APP_ID, JH_MOB_COMMENT_FEED_ID, 6, 1, 3);
		mjuhePicAdCtrl.onCreate(ac, JHAD_APP_ID, JH_MOB_PIC_FEED_ID, 6, 1, 3);

	}

	public void initAds() {
		// 如果开头没有init成功，就不试了
		if (ttAdNative == null)
			return;

		// Only the list controller starts on every call. Aggregate feed and pic loading depend on
		// their config flags.
		mgdtListFeedAdCtrl.init();
		if (busejuhefeedad)
			mjuheFeedAdCtrl.init();
		if (busejuhepicad)
			mjuhePicAdCtrl.init();
		// The video controller's init runs later through asyncRun instead of together with the
		// others.
		MessageManager.getInstance().asyncRun(5 * 1000, new MessageManager.Runner() {

			@Override
			public void call() {
				mttVideoFeedAdCtrl.init();
			}
		});
	}

	public void onDestroy() {
		BaiduXAdSDKContext.exit();
	}

	/**
	 * Created on demand from showInterAd. The first load starts here, and the dismiss callback
	 * reloads so the next call has a fresh ad.
	 */
	private void initInterAd() {
		interAd = new InterstitialAd(MainActivity.getInstance(), InterstitialAd_ID);
		interAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdReady() {
			}

			@Override
			public void onAdPresent() {
				MobclickAgent.onEvent(App.getInstance(), "onInterAdPresent");
			}

			@Override
			public void onAdDismissed() {
				MobclickAgent.onEvent(App.getInstance(), "onInterAdDismissed");
				interAd.loadAd();
			}

			@Override
			public void onAdFailed(String reason) {
			}

			@Override
			public void onAdClick(InterstitialAd ad) {
				MobclickAgent.onEvent(App.getInstance(), "onInterAdClick");
			}
		});
		interAd.loadAd();

	}

	private void initDDInterAd() {
		// The factory may return null, in which case no interstitial is set up and iInterAd stays
		// null.
		iInterAd = DuoMobAdUtils.Ins.BaiduIns.getInterstitialAdIns(MainActivity.getInstance(), BaiduMobAd_APP_ID, InterstitialAd_ID);
		if (iInterAd == null)
			return;
		iInterAd.setListener(new IInterstitialAdListener() {
			@Override
			public void onAdReady() {
			}

			@Override
			public void onAdPresent() {
				MobclickAgent.onEvent(App.getInstance(), "onInterAdPresent");
			}

			@Override
			public void onAdDismissed() {
				MobclickAgent.onEvent(App.getInstance(), "onInterAdDismissed");
				iInterAd.loadAd();
			}

			@Override
			public void onAdFailed(String reason) {
			}

			@Override
			public void onAdClick(IInterstitialAd ad) {
				MobclickAgent.onEvent(App.getInstance(), "onInterAdClick");
			}
		});
		iInterAd.loadAd();

	}

	/**
	 * Counts how many times the close hint has been shown. The toast appears only for the first
	 * interstitial shown while this instance lives.
	 */
	private int bshowtip = 0;

	/**
	 * Each call does one of three things: it shows a ready ad, starts a load if the ad is not
	 * ready, or creates the interstitial if none exists. The first calls therefore usually show
	 * nothing.
	 */
	public void showInterAd() {
		if (isShowInterAd() == false)
			return;
		// Any Throwable from the ad path is caught and dropped, so callers never receive an
		// exception from this method.
		try {
			if (interAd != null) {
				if (interAd.isAdReady()) {
					MobclickAgent.onEvent(MainActivity.getInstance(), "onInterAdShow");

					interAd.showAd(MainActivity.getInstance());
					if (bshowtip == 0) {
						BaseToast.show("点击返回按钮可关闭广告");
						bshowtip++;
					}

				} else {
					interAd.loadAd();
				}
			} else {
				initInterAd();
			}

			LogMgr.d("AD", "interad show");
		} catch (Throwable e) {
		}

	}

	private boolean isInterUseGDT() {
		return true;
	}

	private boolean bGDTinterReady = false;
	/**
	 * Defaults are 15 and 100. They are overwritten from the control keys interad_page_min and
	 * interad_page_max.
	 */
	public int mInterAdPageMin = 15;
	public int mInterAdPageMax = 100;

	/**
	 * Builds a new Baidu banner view on every call and returns null once ads are closed. The
	 * caller must attach the view, and only clicks are reported to analytics.
	 */
	public View getBanner() {
		if (mbCloseAd)
			return null;
		AdView adView = new AdView(MainActivity.getInstance(), BANNER_ID);
		adView.setListener(new AdViewListener() {
			public void onAdSwitch() {
			}

			public void onAdShow(JSONObject info) {
			}

			public void onAdReady(AdView adView) {
			}

			public void onAdFailed(String reason) {
			}

			public void onAdClose(JSONObject info) {
			}

			public void onAdClick(JSONObject info) {
				MobclickAgent.onEvent(App.getInstance(), "onBannerClick");
			}
		});
		return adView;
	}

	public boolean isShowInterAd() {
		return !mbCloseAd && m_bShowInterstitialAd && !mbDelayShow;
	}

	/**
	 * The checks run in order: the per-version delay flag, then the stored VIP status, then the
	 * shared gates and the minimum spacing between splashes.
	 */
	public boolean showSplash() {
		if (mbDelayAD)
			return false;

		// vip用户不显示启动广告
		if (ConfMgr.getIntValue("appconfig", "vipstatus", 0) == 1)
			return false;

		// m_bShowSplash is assigned only in the constructor, so the control document cannot change
		// this part of the check.
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowSplash && lastShowSplashEnoughLong();
	}

	/**
	 * Shows the cached ad on m_activity and clears it so it cannot be shown twice. It then starts
	 * the next load at once. With nothing cached it starts a load and tells the user no video is
	 * available.
	 */
	public void showRewardAd() {

		if (mttRewardVideoAd != null) {

			BaseToast.show("视频完全看完可以分得5个金币");
			mttRewardVideoAd.showRewardVideoAd(m_activity);
			mttRewardVideoAd = null;
			loadRewardAd();
		} else {
			loadRewardAd();
			BaseToast.show("暂时没有视频可看哦");
		}
	}

	Activity mRewardActivity;

	/**
	 * When nothing is cached, this stores ac and sets bAutoplayRewardVideo, so onRewardVideoAdLoad
	 * plays the ad on that activity as soon as it arrives.
	 */
	public void showRewardAdActivity(Activity ac) {
		if (mttRewardVideoAd != null) {
			// Cleared here so a load that finishes later does not auto-play a second ad.
			bAutoplayRewardVideo = false;
			mttRewardVideoAd.showRewardVideoAd(ac);
			mttRewardVideoAd = null;
			loadRewardAd();
		} else {
			BaseToast.show("视频开始加载,请稍候");

			bAutoplayRewardVideo = true;
			mRewardActivity = ac;
			loadRewardAd();
		}
	}

	public TTAdManager getTTMgr() {
		return ttAdManager;
	}

	public TTAdNative getTTNative() {
		return ttAdNative;
	}

	private LocalSplashInfo localSplashInfo;

	/**
	 * Local splash description, filled by parseLocalSplashInfo from the keys t, imgurl, url, down
	 * and size.
	 */
	class LocalSplashInfo {
		public String strTitle;
		public String strImgUrl;
		public String strToUrl;
		public boolean bClickDown;
		public int filesize;
	}

	public boolean isShowLocalSplash() {
		return m_bShowLocalSplash;
	}

	/**
	 * The cached file name is the image URL's hashCode plus its extension, inside the directory
	 * KwDirs.getDir(21) returns. The same URL therefore maps to the same file every time.
	 */
	public String getLocalSplashImagePath() {
		if (localSplashInfo == null)
			return "";
		if (TextUtils.isEmpty(localSplashInfo.strImgUrl))
			return "";
		return KwDirs.getDir(21) + localSplashInfo.strImgUrl.hashCode() + "." + KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
	}

	public boolean isLocalSplashReady() {
		if (localSplashInfo == null)
			return false;
		// Rebuilds the path with the same formula as getLocalSplashImagePath. Both must stay in
		// step or a finished download will not be found.
		String path = KwDirs.getDir(21) + localSplashInfo.strImgUrl.hashCode() + "." + KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
		return KwFileUtils.isExist(path);
	}

	public boolean isGDTSplash() {
		return m_bShowGDTSplash;
	}

	public boolean isTTSplash() {
		return m_bShowTTSplash;
	}

	public boolean isJHSplash() {
		return m_bShowJHSplash;
	}

	public boolean isTTBannner() {
		return m_buseTTBanner;
	}

	public void downLocalSplashImage() {
		if (localSplashInfo == null)
			return;
		final String path = getLocalSplashImagePath();
		// A file already at the final path means the image was downloaded before, so no request is
		// made.
		if (KwFileUtils.isExist(path))
			return;
		MessageManager.Runner job = new MessageManager.Runner() {

			@Override
			public void call() {
				// Downloads to a _temp sibling and copies to the final name only when download
				// reports success. A failed download leaves nothing at the path isLocalSplashReady
				// checks.
				String tempPath = KwDirs.getDir(21) + localSplashInfo.strImgUrl.hashCode() + "_temp." + KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
				HttpSession s = new HttpSession();
				if (s.download(localSplashInfo.strImgUrl, tempPath)) {
					KwFileUtils.fileCopy(tempPath, path);
					KwFileUtils.deleteFile(tempPath);
				}

			}
		};
		// The download runs on the thread pool, so this method returns before the file exists.
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, job);
	}

	public void ClickLocalSplash(Activity ac) {
		if (localSplashInfo == null)
			return;
		UmengEventTracker.trackClickLocalSplash(localSplashInfo.strTitle);
		// When down is set, the APK at strToUrl is downloaded and installed. Otherwise strToUrl
		// opens in LocalSplashActivity, started from MainActivity.
		if (localSplashInfo.bClickDown) {
			SysTaskUtils.downloadAndInstallApk(ac, "腐次元", localSplashInfo.strToUrl, localSplashInfo.strTitle, localSplashInfo.filesize);
			BaseToast.show("开始下载 " + localSplashInfo.strTitle);
		} else {
			Intent i = new Intent(MainActivity.getInstance(), LocalSplashActivity.class);
			i.putExtra("url", localSplashInfo.strToUrl);
			i.putExtra("t", localSplashInfo.strTitle);
			MainActivity.getInstance().startActivity(i);
		}
	}

	public boolean showReadComicBanner() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowReadComicBanner;
	}

	public boolean showShortComicBanner() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowShortComicBanner;
	}

	public boolean showComicInfoFeed() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowComicInfoFeed;
	}

	// 应用推荐显示
	public boolean showAppAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowAppFeedAd;
	}

	/**
	 * Records the show time that lastShowSplashEnoughLong measures against. The title is also
	 * reported to Umeng.
	 */
	public void onShowSplash(String strTitle) {
		UmengEventTracker.trackFeedAdShow(strTitle);
		m_dateLastShowPlash = new KwDate();
	}

	public boolean isDelayShowAD() {
		return mbDelayShow;
	}

	public void closeAllAd() {
		mbCloseAd = true;
	}

	public int getReaderFeedPosition() {
		return m_readerFeedPosition;
	}

	/**
	 * Values below 2 (including 0 and negatives from config) are replaced with 60 and stored. For
	 * example, 0 returns 60000 and 30 returns 30000.
	 */
	public int getFeedChangeIntervalTimeMilisecond() {
		if (m_lFeedChangeIntervalTime < 2)
			m_lFeedChangeIntervalTime = 60;
		return m_lFeedChangeIntervalTime * 1000;
	}

	private boolean m_bShowSplash;

	private boolean m_bShowAppFeedAd;
	private boolean m_bShowCommentFeed;
	/**
	 * m_commentadstart is the first index addFeedToCommentList tries; m_commentListADInterval is
	 * returned by getCommentAdInter.
	 */
	private int m_commentListADInterval = 30;
	private int m_commentadstart = 4;

	private boolean m_bShowShortcomicFeedAd;

	private boolean m_bShowFuTuFeedAd;
	private boolean m_bShowPicPreviewFeedAd;
	private boolean m_bShowPicListFeedAd;
	private boolean m_bShowAnimPageAd;
	private int m_catListADInterval = 10;

	/**
	 * Step between insertion positions in addFullToListFrompPos. It is overwritten by the key
	 * picpreviewADInterval1.
	 */
	private int m_picpreviewADInterval = 10;
	private int m_animListADInterval = 10;
	private int m_lifeListADInterval = 7;
	private int m_animpageADInterval = 5;

	public int getAnimFeedAdInter() {
		return m_animListADInterval;
	}

	public int getCommentAdInter() {
		return m_commentListADInterval;
	}

	public int getPicFeedAdInter() {
		return m_catListADInterval;
	}

	public int getLifeFeedAdInter() {
		return m_lifeListADInterval;
	}

	public int getAnimPageAdInter() {
		return m_animpageADInterval;
	}

	/**
	 * The bdfeed sizes can be overwritten from config; the listad sizes are fixed here.
	 */
	public int bdfeedimgx = 600;
	public int bdfeedimgy = 300;
	public int listadimgx = 400;
	public int listadimgy = 600;

	private boolean m_bShowShortComicBanner;
	private boolean m_bShowAnimFeedAd;

	/**
	 * Compares now.sub(last, 1) with m_splashshowinter, and equality counts as too soon. With an
	 * interval of 600, a difference of 600 returns false and 601 returns true.
	 */
	private boolean lastShowSplashEnoughLong() {
		if (m_dateLastShowPlash == null)
			return true;

		KwDate now = new KwDate();
		long nr = now.sub(m_dateLastShowPlash, 1);
		if (nr <= m_splashshowinter)
			return false;
		return true;
	}

	/**
	 * nextInt(100) gives 0 to 99. A percent of 30 succeeds for draws 0 to 29, roughly 30 percent
	 * of calls. A percent of 0 never succeeds and 100 always does.
	 */
	private boolean isFeedUseGDT() {
		Random is = new Random();
		int r = is.nextInt(100);
		if (r < mGDTFeedAdPercent)
			return true;
		return false;
	}

	/**
	 * Only page 0 and page size-1 get an ad. With size 1, both tests name page 0.
	 */
	private FeedAD getFeedForReaderStrategyA(int size, int curtpos) {
		// 只在第一页和最后一页显示
		if (curtpos != 0 && curtpos != size - 1)
			return null;
		return mgdtComicAdCtrl.getFeed();
	}

	/**
	 * With start 2 and interval 20, pages 2, 22, 42 and so on get an ad, and pages before start
	 * never do. A non-positive interval is reset to 20 before the modulo runs.
	 */
	private FeedAD getFeedForReaderStrategyB(int curtpos) {
		// 从起始页开始，每隔固定页数显示一次
		KwDate now = new KwDate();
		if (m_dateLastShowReaderFeed == null)
			m_dateLastShowReaderFeed = now;
		if (m_iFeedInterval <= 0)
			m_iFeedInterval = 20;

		if (curtpos >= m_iFeedStartPos && (curtpos - m_iFeedStartPos) % m_iFeedInterval == 0) {
			FeedAD f = mgdtComicAdCtrl.getFeed();
			// The time is updated only when an ad was actually handed out.
			if (f != null)
				m_dateLastShowReaderFeed = now;
			return f;
		}
		return null;
	}

	public boolean showFutuFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowFuTuFeedAd;
	}

	public boolean showLifeFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && mbShowLifeFeedAd;
	}

	private boolean mblifeUseTTAD = true;
	private boolean mblifeUseTTAD1 = true;
	private boolean mbCommentUseTTAD = true;

	public boolean showAnimFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowAnimFeedAd;
	}

	public boolean showPicPreviewFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowPicPreviewFeedAd;
	}

	public boolean showAnimPageFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowAnimPageAd;
	}

	public boolean showPicListFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowPicListFeedAd;
	}

	public boolean showShortcomicFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowShortcomicFeedAd;
	}

	/**
	 * Checks the delay and load-failure gates but not mbCloseAd. It then passes the call to the
	 * configured reader strategy.
	 */
	public FeedAD getStrategyFeed(int size, int curtpos) {
		if (!mbDelayShow && !mbDuoLoadFail)
			return getFeedForReader(size, curtpos);
		return null;
	}

	public FeedAD getFeedRes() {
		if (!mbDelayShow && !mbDuoLoadFail)
			return mgdtComicAdCtrl.getFeed();
		return null;
	}

	private FeedAD getFeedForReader(int size, int curtpos) {
		FeedAD f = null;
		// Strategy 0 and any value other than 1 or 2 give null, so no reader ad is shown.
		switch (m_readerFeedStrategy) {
		case 0:
			break;
		case 1:
			f = getFeedForReaderStrategyA(size, curtpos);
			break;
		case 2:
			f = getFeedForReaderStrategyB(curtpos);
			break;
		default:
			break;
		}

		return f;
	}

	/**
	 * A field keeps its current value when its key is absent or empty, so a partial document
	 * changes only what it names. Nothing changes when jsonToMap returns null.
	 */
	private void parseADControlInfo(String strInfo) {
		if (TextUtils.isEmpty(strInfo))
			return;

		Map<String, String> m = JsonUtils.jsonToMap(strInfo);
		if (m == null)
			return;

		m_readerFeedPosition = mapIntValue(m, "read_ad_position", m_readerFeedPosition);
		m_readerFeedStrategy = mapIntValue(m, "read_ad_strategy", m_readerFeedStrategy);
		m_lFeedShowIntervalTime = mapIntValue(m, "read_ad_show_interval_time", m_lFeedShowIntervalTime);
		m_iFeedStartPos = mapIntValue(m, "read_ad_show_start_position", m_iFeedStartPos);
		m_iFeedInterval = mapIntValue(m, "read_ad_show_position_interval", m_iFeedInterval);
		m_lFeedChangeIntervalTime = mapIntValue(m, "read_ad_change_interval_time", m_lFeedChangeIntervalTime);
		m_iOneADUseCount = mapIntValue(m, "one_ad_use_count", m_iOneADUseCount);
		m_iOnceLoadCount = mapIntValue(m, "onceloadcount", m_iOnceLoadCount);

		m_iADPreComicRead = mapIntValue(m, "ad_pre_comic_read", m_iADPreComicRead);
		m_bShowInterstitialAd = mapBoolValue(m, "read_show_inter_ad", m_bShowInterstitialAd);
		m_bShowMainBanner = mapBoolValue(m, "main_banner", m_bShowMainBanner);
		m_bShowComicInfoFeed = mapBoolValue(m, "info_feed_ad", m_bShowComicInfoFeed);
		m_bShowReadComicAd = mapBoolValue(m, "read_comic_ad", m_bShowReadComicAd);
		m_bShowReadComicBanner = mapBoolValue(m, "read_comic_banner", m_bShowReadComicBanner);

		// Unlike the other keys, this one defaults to false rather than to the current value. Any
		// document without a delayad_ key for this exact version code clears the constructor's
		// true.
		mbDelayAD = mapBoolValue(m, "delayad_" + AppInfo.VERSION_CODE, false);
		m_bShowNovelFeedAd = mapBoolValue(m, "read_novel_ad", m_bShowNovelFeedAd);
		mbShowLifeFeedAd = mapBoolValue(m, "life_feed_ad", mbShowLifeFeedAd);
		mInterAdPageMin = mapIntValue(m, "interad_page_min", mInterAdPageMin);
		mInterAdPageMax = mapIntValue(m, "interad_page_max", mInterAdPageMax);
		mGDTFeedAdPercent = mapIntValue(m, "gdt_feed_percent", mGDTFeedAdPercent);
		mGDTInterAdPercent = mapIntValue(m, "gdt_inter_percent", mGDTInterAdPercent);

		m_bShowLocalSplash = mapBoolValue(m, "showlocalsplash", m_bShowLocalSplash);
		m_splashshowinter = mapIntValue(m, "splashshowinter1", m_splashshowinter);

		m_bShowGDTSplash = mapBoolValue(m, "showgdtsplash", m_bShowGDTSplash);
		m_bShowTTSplash = mapBoolValue(m, "showttsplash1", m_bShowTTSplash);
		m_bShowJHSplash = mapBoolValue(m, "showjhsplash", m_bShowJHSplash);
		vipcode = mapStringVaule(m, "vipcoder", null);
		bshowviptry = mapBoolValue(m, "showviptry", bshowviptry);

		m_bShowShortcomicFeedAd = mapBoolValue(m, "show_shortcomic_feed_ad", m_bShowShortcomicFeedAd);
		m_bShowFuTuFeedAd = mapBoolValue(m, "show_futu_feed_ad1", m_bShowFuTuFeedAd);
		m_bShowPicPreviewFeedAd = mapBoolValue(m, "show_picpreview_feed_ad1", m_bShowPicPreviewFeedAd);
		m_bShowAnimFeedAd = mapBoolValue(m, "show_animfeed_ad1", m_bShowAnimFeedAd);

		m_bShowAnimPageAd = mapBoolValue(m, "show_animpage_ad", m_bShowAnimPageAd);
		m_animpageADInterval = mapIntValue(m, "animpagead_interval", m_animpageADInterval);

		m_bShowPicListFeedAd = mapBoolValue(m, "show_piclist_feed_ad", m_bShowPicListFeedAd);
		m_catListADInterval = mapIntValue(m, "catlistad_interval", m_catListADInterval);
		m_commentListADInterval = mapIntValue(m, "commentad_interval", m_commentListADInterval);
		m_commentadstart = mapIntValue(m, "commentadstart", m_commentadstart);
		m_animListADInterval = mapIntValue(m, "animlistad_interval", m_animListADInterval);
		m_lifeListADInterval = mapIntValue(m, "lifelistad_interval", m_lifeListADInterval);

		m_picpreviewADInterval = mapIntValue(m, "picpreviewADInterval1", m_picpreviewADInterval);
		bdfeedimgx = mapIntValue(m, "bdfeedimgx", bdfeedimgx);
		bdfeedimgy = mapIntValue(m, "bdfeedimgy", bdfeedimgy);
		bVipSection = mapBoolValue(m, "vipsection", bVipSection);
		bRemoveAdSale = mapBoolValue(m, "removeadsale", bRemoveAdSale);
		busejuhefeedad = mapBoolValue(m, "usejuhefeedad", busejuhefeedad);
		busejuhecommentad = mapBoolValue(m, "usejuhecommentad", busejuhecommentad);
		busejuhepicad = mapBoolValue(m, "usejuhepicad", busejuhepicad);
		m_bShowShortComicBanner = mapBoolValue(m, "shortcomicbanner", m_bShowShortComicBanner);
		m_buseTTBanner = mapBoolValue(m, "usettbanner", m_buseTTBanner);
		m_bShowAppFeedAd = mapBoolValue(m, "appfeedad", m_bShowAppFeedAd);
		// The local splash is rebuilt only when this key has a value. Otherwise the earlier
		// localSplashInfo stays.
		String strLocalSplash = m.get("localsplashinfo");
		if (!TextUtils.isEmpty(strLocalSplash)) {
			parseLocalSplashInfo(strLocalSplash);
		}

	}

	/**
	 * Replaces the whole object. Missing keys become an empty string, false or 0, not the previous
	 * values.
	 */
	private void parseLocalSplashInfo(String strInfo) {
		if (TextUtils.isEmpty(strInfo))
			return;

		Map<String, String> m = JsonUtils.jsonToMap(strInfo);
		if (m == null)
			return;

		localSplashInfo = new LocalSplashInfo();
		localSplashInfo.strTitle = mapStringVaule(m, "t", "");
		localSplashInfo.strImgUrl = mapStringVaule(m, "imgurl", "");
		localSplashInfo.strToUrl = mapStringVaule(m, "url", "");
		localSplashInfo.bClickDown = mapBoolValue(m, "down", false);
		localSplashInfo.filesize = mapIntValue(m, "size", 0);
	}

	public int welcomeShowMiliSeconds() {
		return m_iWelcomeShowMiliSeconds;
	}

	public int welcomeBottomID() {
		return m_iWelcomeBottomID;
	}

	public int welcomeID() {
		return m_iWelcomeID;
	}

	public LocalADMgr() {
		m_splashshowinter = 60 * 10;
		m_iWelcomeShowMiliSeconds = 0;
		m_iWelcomeBottomID = R.drawable.welcome_bottom;
		m_iWelcomeID = R.drawable.welcome;
		{
			String ch = AppInfo.CHANNEL;
			// Channel names are compared without regard to case. Only the baidu channel also sets
			// a non-zero welcome display time of 2000.
			if (ch.equalsIgnoreCase("baidu")) {
				m_iWelcomeShowMiliSeconds = 2000;
				m_iWelcomeID = R.drawable.welcome_baidulianhe;
				m_iWelcomeBottomID = R.drawable.welcome_bottom_baidulianhe;
			} else if (ch.equalsIgnoreCase("huawei") == true) {
				m_iWelcomeID = R.drawable.welcome_huawei;
			} else if (ch.equalsIgnoreCase("qq")) {
				m_iWelcomeID = R.drawable.welcome_qq;
				m_iWelcomeBottomID = R.drawable.welcome_bottom_qq;
			} else if (ch.equalsIgnoreCase("m360")) {
				m_iWelcomeID = R.drawable.welcome_360;
				m_iWelcomeBottomID = R.drawable.welcome_bottom_360;
			} else if (ch.equalsIgnoreCase("lenovo")) {
				m_iWelcomeID = R.drawable.welcome_lenovo;
				m_iWelcomeBottomID = R.drawable.welcome_bottom_lenovo;
			}
		}

		m_iOneADUseCount = 2;
		m_iOnceLoadCount = 3;
		m_readerFeedPosition = 1;
		m_readerFeedStrategy = 0; // 0不显示  1、显示在首页和末页  2、间隔多组显示
		m_iFeedStartPos = 0;
		m_iFeedInterval = 20;
		m_lFeedShowIntervalTime = 10;
		m_lFeedChangeIntervalTime = 60;
		m_bShowSplash = true;
		m_bShowComicInfoFeed = false;
		m_bShowInterstitialAd = false;
		m_bShowMainBanner = false;
		m_iADPreComicRead = 0;
		m_bShowReadComicAd = false;
		m_bShowNovelFeedAd = false;
		mbShowLifeFeedAd = false;
		mbDelayAD = true;
		m_bShowGDTSplash = true;
		m_bShowTTSplash = false;
		m_bShowJHSplash = true;
		m_buseTTBanner = true;
		m_bShowCommentFeed = true;
		m_bShowShortcomicFeedAd = true;
		m_bShowFuTuFeedAd = true;
		m_bShowPicPreviewFeedAd = false;
		m_bShowPicListFeedAd = true;
		m_bShowAnimPageAd = true;
		m_bShowAppFeedAd = true;
		m_bShowShortComicBanner = true;
		m_bShowAnimFeedAd = true;
		busejuhefeedad = true;
		busejuhecommentad = true;
		busejuhepicad = true;

		// Stores the first time this version name ran, once per version name, so isDelayShow
		// measures from that moment. A new version name starts a new window.
		String strInstalTime = "InstalTime_" + AppInfo.VERSION_NAME;
		long lInstalTime = ConfMgr.getLongValue("appconfig", strInstalTime, 0);
		if (lInstalTime == 0) {
			lInstalTime = System.currentTimeMillis();
			ConfMgr.setLongValue("appconfig", strInstalTime, lInstalTime, false);
		}
	}

	public boolean bshowviptry = false;

	/**
	 * A missing or empty value returns defValue. Otherwise StringUtils.String2Int converts the
	 * text, with the same default passed along.
	 */
	int mapIntValue(Map<String, String> m, String key, int defValue) {
		String s = m.get(key);
		if (TextUtils.isEmpty(s))
			return defValue;
		return StringUtils.String2Int(s, defValue);
	}

	/**
	 * Flags are numeric: "0" gives false and other integers such as "1" or "2" give true.
	 * String2Int receives the default as 1 or 0.
	 */
	boolean mapBoolValue(Map<String, String> m, String key, boolean defValue) {
		String s = m.get(key);
		if (TextUtils.isEmpty(s))
			return defValue;
		int i = StringUtils.String2Int(s, defValue ? 1 : 0);
		if (i == 0)
			return false;
		return true;
	}

	/**
	 * Returns defValue for both a missing key and an empty string.
	 */
	String mapStringVaule(Map<String, String> m, String key, String defValue) {
		String s = m.get(key);
		if (TextUtils.isEmpty(s))
			return defValue;
		return s;
	}

	/**
	 * On a listed channel, 120 minutes after the recorded install gives 120 < 300, which is true.
	 * At 300 minutes or later it returns false. Any other channel always returns false.
	 */
	private boolean isDelayShow() {
		String strInstalTime = "InstalTime_" + AppInfo.VERSION_NAME;
		long lInstalTime = ConfMgr.getLongValue("appconfig", strInstalTime, 0);
		if (mDelayChannel != null && (mDelayChannel.equals("All") || mDelayChannel.contains(AppInfo.CHANNEL))) {
			int nCurtMinutes = (int) ((System.currentTimeMillis() - lInstalTime) / 1000 / 60);
			return nCurtMinutes < mDealyMinutes;
		}

		return false;
	}

	public boolean bVipSection = true;
	public boolean bRemoveAdSale = false;

	public boolean shouldShowCommentAD() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowCommentFeed;
	}

	public boolean shouldShowPreComicReadAD() {
		if (mbDuoLoadFail)
			return false;
		return m_iADPreComicRead == 1;
	}

	public boolean shouldShowReadComicAD() {

		return !mbCloseAd && !mbDuoLoadFail && m_bShowReadComicAd && !m_bShowReadComicBanner;
	}

	public boolean shouldShowReadNovelAD() {
		return !mbCloseAd && !mbDuoLoadFail && m_bShowNovelFeedAd;
	}

	public void downloadADControl() {
		// Must be called on the main thread. The callback asserts the same before it changes any
		// shared fields.
		KwDebug.mustMainThread();
		GaoINet net = new GaoINet();
		// Cache reading is off, so every call fetches fresh text. Writing is on, so the reply is
		// still cached.
		net.setCacheReadAllowed(false);
		net.setCacheWriteAllowed(true);
		net.requestAsync("http://json.example/config/adcontrol_xinfu.json?" + UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String strResInfo) {
				if (TextUtils.isEmpty(strResInfo))
					return;
				KwDebug.mustMainThread();
				parseADControlInfo(strResInfo); // 解析看是否可用，防止异常完成
				// The reply is saved after parsing, so this same text becomes the ad_json that
				// onCreate prefers on the next start.
				ConfMgr.setStringValue("appconfig", "ad_json", strResInfo, false);
			}
		});
	}

	/**
	 * Lines are appended without line breaks. If an error occurs, whatever was read so far is
	 * returned, possibly empty, and parseADControlInfo ignores empty input.
	 */
	private String readAssetsFile(String filename) {
		StringBuilder res = new StringBuilder(1024);
		try {
			InputStreamReader i = new InputStreamReader(App.getInstance().getAssets().open(filename));
			BufferedReader br = new BufferedReader(i);
			while (true) {
				String s = br.readLine();
				if (s == null)
					break;
				res.append(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res.toString();
	}

	public void requestAdVersion() {
		// The stored ad_version flag defaults to the current mbDelayShow, which is true on the
		// first run. When the flag is set, the install-time window still decides the value through
		// isDelayShow.
		if (ConfMgr.getBoolValue("appconfig", "ad_version", mbDelayShow))
			mbDelayShow = isDelayShow();
		else
			mbDelayShow = false;
		GaoINet net = new GaoINet();
		net.setCacheReadAllowed(false);
		net.setCacheWriteAllowed(false);
		net.requestAsync("http://api.example/php/server.php?act=isversionad&" + UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String strResInfo) {
				if (TextUtils.isEmpty(strResInfo))
					return;
				// A server reply of "1" re-applies the install-time window, and any other
				// non-empty reply turns the delay off. An empty reply leaves the value unchanged.
				if ("1".equals(strResInfo))
					mbDelayShow = isDelayShow();
				else
					mbDelayShow = false;
				// Saved so the next start's first check uses this answer before the network
				// replies.
				ConfMgr.setBoolValue("appconfig", "ad_version", mbDelayShow, false);
			}
		});
	}

	/**
	 * Edits the caller's list in place. It removes existing ad rows, then appends one new ad row
	 * at the end. If no feed is available, the list ends with no ad rows.
	 */
	public <T extends CommonItem> void addFeedToAppList(List<T> folderList, Class<T> type) {
		if (folderList == null)
			return;
		for (Iterator<T> it = folderList.iterator(); it.hasNext();) {
			if (it.next().feedad != null)
				it.remove();
		}
		CommonItem n = createInstance(type);
		if (busejuhepicad)
			n.feedad = mjuhePicAdCtrl.getFeed();
		else
			n.feedad = mttFeedAdCtrl.getFeed();

		if (n.feedad == null) {
			return;
		}
		folderList.add((T) n);
	}

	/**
	 * Uses the type's no-argument constructor through reflection. Any exception returns null.
	 */
	public static <T extends CommonItem> T createInstance(Class<T> type) {
		T t = null;
		try {
			t = type.newInstance();

		} catch (Exception e) {

		}
		return t;
	}

	/**
	 * Sends the click to the row's FeedAD and returns true. It returns false for a null item or a
	 * row without an ad.
	 */
	public boolean doADClick(CommonItem i, View view) {
		if (i != null && i.feedad != null) {
			FeedAD fa = (FeedAD) i.feedad;
			fa.onClick(view);
			return true;
		}
		return false;
	}

	/**
	 * Subtracts the ad rows found before pos. For [item, ad, item, item] and pos 3, one ad comes
	 * before, so the result is 2.
	 */
	public <T extends CommonItem> int getRealPos(List<T> folderList, int pos) {
		int realPos = pos;
		for (int i = 0; i < pos; i++) {
			if (i >= folderList.size())
				break;
			if (folderList.get(i).feedad != null)
				realPos--;
		}
		return realPos;
	}

	/**
	 * Adds the ad rows found among the first pos entries. For [item, ad, item, item] and pos 3,
	 * the result is 4.
	 */
	public <T extends CommonItem> int getADPos(List<T> folderList, int pos) {
		int adPos = pos;
		for (int i = 0; i < pos; i++) {
			if (i >= folderList.size())
				break;
			if (folderList.get(i).feedad != null)
				adPos++;
		}
		return adPos;
	}

	/**
	 * Same flow as addFeedToAppList. The single new ad row comes from the aggregate pic controller
	 * or the TT feed controller.
	 */
	public <T extends CommonItem> void addFeedToPicList(List<T> folderList, Class<T> type) {
		if (folderList == null)
			return;
		for (Iterator<T> it = folderList.iterator(); it.hasNext();) {
			if (it.next().feedad != null)
				it.remove();
		}
		CommonItem n = createInstance(type);
		if (busejuhepicad)
			n.feedad = mjuhePicAdCtrl.getFeed();
		else
			n.feedad = mttFeedAdCtrl.getFeed();

		if (n.feedad == null) {
			return;
		}
		folderList.add((T) n);
	}

	public FeedAD getJhPicAD() {
		return mjuhePicAdCtrl.getFeed();

	}

	/**
	 * Inserts at 0, interval, 2×interval and so on of the growing list. With size 5 and interval
	 * 3, inserts land at 0, 3 and 6, giving size 8. Positions that already hold an ad are skipped,
	 * and the first missing feed ends the method. Expects a positive interval.
	 */
	public <T extends CommonItem> void addADToFeedCommentList(List<T> folderList, Class<T> type, int interval) {
		if (folderList == null || folderList.size() < 3)
			return;
		for (int pos = 0; pos < folderList.size(); pos = pos + interval) {
			if (folderList.get(pos).feedad != null)
				continue;
			CommonItem n = createInstance(type);

			n.feedad = mttFeedAdCtrl.getFeed();

			if (n.feedad == null) {
				return;
			}
			folderList.add(pos, (T) n);

		}
	}

	/**
	 * Starts at m_commentadstart (default 4) and needs at least five items. The feed comes from
	 * the aggregate comment controller when busejuhecommentad is set, otherwise from TT.
	 */
	public <T extends CommonItem> void addFeedToCommentList(List<T> folderList, Class<T> type, int interval) {
		if (folderList == null || folderList.size() < 5)
			return;
		for (int pos = m_commentadstart; pos < folderList.size(); pos = pos + interval) {
			if (folderList.get(pos).feedad != null)
				continue;
			CommonItem n = createInstance(type);
			if (busejuhecommentad)
				n.feedad = mjuheCommentAdCtrl.getFeed();
			else
				n.feedad = mttFeedAdCtrl.getFeed();

			if (n.feedad == null) {
				return;
			}
			folderList.add(pos, (T) n);

		}
	}

	public int getPicPreviewStartPos() {
		return 4;
	}

	public int getVideoAdStartPos() {
		return 3;
	}

	/**
	 * The first slot is startpos+2. With getVideoAdStartPos() as startpos, inserts begin at index
	 * 5 and the list must hold more than 5 items.
	 */
	public <T extends CommonItem> void addFullVideoAdToList(List<T> folderList, Class<T> type, int interval, int startpos) {
		if (folderList == null || folderList.size() <= startpos + 2)
			return;
		for (int pos = startpos + 2; pos < folderList.size(); pos = pos + interval) {
			if (folderList.get(pos).feedad != null)
				continue;
			CommonItem n = createInstance(type);

			n.feedad = mttVideoFeedAdCtrl.getFeed();

			if (n.feedad == null) {
				return;
			}
			folderList.add(pos, (T) n);

		}

	}

	/**
	 * Inserts from index interval onward with ads from the GDT full-feed controller. Shorter lists
	 * are left unchanged.
	 */
	public <T extends CommonItem> void addFullAdToList(List<T> folderList, Class<T> type, int interval) {
		if (folderList == null || folderList.size() < interval)
			return;
		for (int pos = interval; pos < folderList.size(); pos = pos + interval) {
			if (folderList.get(pos).feedad != null)
				continue;
			CommonItem n = createInstance(type);
			n.feedad = mgdtFullFeedAdCtrl.getFeed();

			if (n.feedad == null) {
				return;
			}
			folderList.add(pos, (T) n);

		}
	}

	/**
	 * Starts at index 4. It uses the aggregate feed or the GDT list controller, depending on
	 * busejuhefeedad.
	 */
	public <T extends CommonItem> void addFeedToListV(List<T> folderList, Class<T> type, int interval) {
		if (folderList == null || folderList.size() < interval)
			return;
		for (int pos = 4; pos < folderList.size(); pos = pos + interval) {
			if (folderList.get(pos).feedad != null)
				continue;
			CommonItem n = createInstance(type);
			if (busejuhefeedad)
				n.feedad = mjuheFeedAdCtrl.getFeed();
			else
				n.feedad = mgdtListFeedAdCtrl.getFeed();

			if (n.feedad == null) {
				return;
			}
			folderList.add(pos, (T) n);

		}
	}

	/**
	 * Starts at index 3 and always uses the TT feed controller. It differs from addFeedToListV
	 * only in case.
	 */
	public <T extends CommonItem> void addFeedToListv(List<T> folderList, Class<T> type, int interval) {
		if (folderList == null || folderList.size() < interval)
			return;
		for (int pos = 3; pos < folderList.size(); pos = pos + interval) {
			if (folderList.get(pos).feedad != null)
				continue;
			CommonItem n = createInstance(type);
			n.feedad = mttFeedAdCtrl.getFeed();

			if (n.feedad == null) {
				return;
			}
			folderList.add(pos, (T) n);

		}
	}

	/**
	 * Starts at index 3 with ads from the GDT list controller.
	 */
	public <T extends CommonItem> void addAdToShortcomicList(List<T> folderList, Class<T> type, int interval) {
		if (folderList == null || folderList.size() < interval)
			return;
		for (int pos = 3; pos < folderList.size(); pos = pos + interval) {
			if (folderList.get(pos).feedad != null)
				continue;
			CommonItem n = createInstance(type);

			n.feedad = mgdtListFeedAdCtrl.getFeed();
			if (n.feedad == null) {
				return;
			}
			folderList.add(pos, (T) n);

		}
	}

	public <T extends CommonItem> void addFullToListFrompPos(List<T> folderList, Class<T> type, int lastlu, int startadpos) {

		// The first slot is getPicPreviewStartPos() plus startadpos. With startadpos 0 and
		// interval 10, candidates are 4, 14, 24 and so on.
		int start = getPicPreviewStartPos() + startadpos;
		if (folderList == null || folderList.size() < start)
			return;
		int pos;
		for (pos = 0; pos < folderList.size(); pos++) {
			if (folderList.get(pos).feedad != null)
				folderList.remove(pos);
		}

		for (pos = start; pos < folderList.size(); pos = pos + m_picpreviewADInterval) {
			// Slots before lastlu are skipped. With lastlu 12, slot 4 is passed over and the first
			// insert lands at 14.
			if (pos < lastlu) { // 可以不插入
				continue;
			}
			if (folderList.get(pos).feedad != null)
				continue;
			CommonItem n = createInstance(type);

			n.feedad = mttFullVideoFeedAdCtrl.getFeed();

			if (n.feedad == null) {
				return;
			}
			folderList.add(pos, (T) n);

		}
	}

	boolean bAutoplayRewardVideo;
	public TTRewardVideoAd mttRewardVideoAd;

	private TTAdManager ttAdManager = null;
	private TTAdNative ttAdNative = null;

	/**
	 * Keeps at most one request in flight. It asks for one portrait-sized rewarded ad, and the
	 * result arrives in rewardvideoListener.
	 */
	public void loadRewardAd() {
		if (ttAdNative == null)
			return;
		if (bloadingad)
			return;
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(TT_REWARD_VIDEO_ID)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setImageAcceptedSize(1080, 1920)
				.setRewardName("积分") /* 激励视频专用 */
				.setRewardAmount(1) // 激励视频专用
				.setUserID("")/* 激励视频专用 */
				.setOrientation(1)
				.setMediaExtra("media_extra") /* 激励视频专用 */
				.build();
		// Set before the call so a second call during loading returns early. Both onError and
		// onRewardVideoAdLoad clear it.
		bloadingad = true;
		ttAdNative.loadRewardVideoAd(adSlot, rewardvideoListener);

	}

	boolean bloadingad = false;
	TTAdNative.RewardVideoAdListener rewardvideoListener = new TTAdNative.RewardVideoAdListener() {
		@Override
		public void onError(int code, String message) {
			bloadingad = false;
		}

		@Override
		public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
			// The loaded ad is cached for showRewardAd. When auto-play was requested, it plays on
			// mRewardActivity and the cache is cleared without a reload.
			bloadingad = false;
			mttRewardVideoAd = ad;
			mttRewardVideoAd.setRewardAdInteractionListener(rewardListener);
			if (bAutoplayRewardVideo) {
				bAutoplayRewardVideo = false;
				mttRewardVideoAd.showRewardVideoAd(mRewardActivity);
				mttRewardVideoAd = null;
			}

		}

		@Override
		public void onRewardVideoCached() {

		}
	};
	TTRewardVideoAd.RewardAdInteractionListener rewardListener = new TTRewardVideoAd.RewardAdInteractionListener() {
		@Override
		public void onAdShow() {

		}

		@Override
		public void onAdVideoBarClick() {

		}

		@Override
		public void onAdClose() {

		}

		// 视频播放完成回调
		@Override
		public void onVideoComplete() {

		}

		@Override
		public void onVideoError() {

		}

		@Override
		public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
			// The score is credited only when the SDK reports the reward as verified. rewardAmount
			// and rewardName are not used.
			if (rewardVerify) {
				SocialMgr.getInstance().setRewardVideoScore();
			}
		}

		@Override
		public void onSkippedVideo() {

		}
	};
}
