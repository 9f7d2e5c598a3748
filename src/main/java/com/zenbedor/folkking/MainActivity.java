/*
 * Hosts the app's main screen: onCreate shows either a splash ad or a welcome image, and
 * doUIInitWork, which starts ads and EntryController, runs when the splash delegate fires or when
 * the welcome image first draws. The app observer, attached in onCreate, fires when app init
 * finishes. It removes the welcome image, builds MainController, opens any push target from the
 * current intent and then detaches itself. Night mode is an overlay view added through
 * WindowManager. Lifecycle callbacks forward to MainController and analytics and persist like and
 * read state. Back presses go to FragmentControl first, and two unhandled presses within three
 * seconds send the task to the background.
 */
package com.zenbedor.folkking;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.SplashControl;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.core.observers.ext.AppObserver;
import com.zenbedor.service.MainService;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.comic.CurrentReadPartMgr;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.UploadMusicFragment;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.ui.video.AnimPageFragment;
import com.zenbedor.ui.video.AnimTagMgr;
import com.zenbedor.ui.weixin.WebItem;
import com.zenbedor.ui.weixin.WeiXinWebFragment;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
	 * newer instance created before the old one is destroyed keeps its reference.
	 */
	static MainActivity instance;
	private MainController mainController;
	SplashControl splashControl;
	/**
	 * Set true only in initWelcome and false once the observer detaches itself; onDestroy detaches
	 * the observer only while this is true.
	 */
	boolean m_bAppObserverAttached = false;
	private android.view.WindowManager.LayoutParams mNightViewParam;
	private WindowManager mWindowManager = null;
	private View mNightView = null;
	/**
	 * Read when app init finishes: if true, it is reset and a one-time dialog offers to clear the
	 * cache.
	 */
	public boolean bshowClearCacheTip = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		// requestWindowFeature must run before setContentView, or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		AppInfo.showPrivatePolicy(this);
		instance = this;
		 
		FragmentControl.getInstance().init();
		 
		// Attached before any init work is started, so the init-finished callback cannot be
		// missed.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, appObserver);
		ConfMgr.updateServerConfig();

		LocalADMgr.getInstance().onCreate(this);
		if (LocalADMgr.getInstance().showSplash()) {
			showSplash();
		} else {
			initWelcome();
		}
		// App.isNightMode is static and outlives this activity, so a recreated activity reapplies
		// the overlay here.
		if (App.isNightMode) {
			initNightView();
			mNightView.setBackgroundResource(R.color.night_mask);
		}
		
		UmengShare.getInstance().onCreate(this);
	}

	/**
	 * -1 means not yet resolved; if the dimen lookup finds no resource, the field stays -1, that
	 * value is returned, and the lookup repeats on the next call.
	 */
	int statusBarHeight1 = -1;

	public int getStatusHeight() {
		if (statusBarHeight1 == -1) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight1;
	}

    public void ChangeToDay()
    {
        App.isNightMode = false;
        if (mNightView!=null && mWindowManager!=null)
        {
            mWindowManager.removeView(mNightView);
            mNightView = null;
        }
    }

    /**
     * Removes the overlay but leaves App.isNightMode set, so the next onCreate or ChangeToNight
     * brings it back; ChangeToDay also clears the flag.
     */
    public void ChangeToDay_Temporary()
    {
        if (mNightView!=null && mWindowManager!=null)
        {
            mWindowManager.removeView(mNightView);
            mNightView = null;
        }
    }

    public void ChangeToNight()
    {
        App.isNightMode = true;
        initNightView();
        mNightView.setBackgroundResource(R.color.night_mask);
    }

    /**
     * The early return keeps repeated ChangeToNight calls from stacking overlays; the
     * not-focusable and not-touchable flags let all input pass through to the activity beneath.
     */
    private void initNightView() {
        if (mNightView!=null) return;
        mNightViewParam = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT );

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mNightView = new View(App.getInstance());
        mWindowManager.addView(mNightView, mNightViewParam );
    }

	/**
	 * Hides the splash area and shows the welcome bitmap, storing it as the view's tag so the
	 * init-finished observer can recycle it. A load failure is swallowed, but the first-draw
	 * listener is still registered, so init proceeds with a blank image.
	 */
	private void initWelcome() {
		hideAD();
		BaseImageView imgviw = (BaseImageView) findViewById(R.id.welcome_image);
		try {
			m_bAppObserverAttached = true;
			Bitmap bitmap = ImageManager.getBitmapFromResources(this, LocalADMgr.getInstance().welcomeID());
			if (bitmap != null) {
				imgviw.setImageBitmap(bitmap);
				imgviw.setTag(bitmap);
			}
		} catch (Throwable t) {
		}
		imgviw.setFirstDrawListener(new BaseImageView.FirstDrawListener() {
			@Override
			public void onFirstDraw() {
				// Posted through asyncRun from the first draw, so init work starts only after the
				// welcome image is on screen.
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						doUIInitWork();
					}
				});
			}
		});
	}

	boolean buiinit = false;

	private void doUIInitWork() {
		// Both splash delegate callbacks and the first-draw listener call this; once a run
		// completes, buiinit turns later calls into no-ops.
		if (buiinit) return;
		LogMgr.d(TAG,"doUIInitWork");
		LocalADMgr.getInstance().initAds();
		EntryController entController = new EntryController();
		entController.onCreate(this);
		buiinit = true;
	}

	private void hideAD() {
		RelativeLayout adsRl = (RelativeLayout) findViewById(R.id.adsRl);
		if (adsRl != null) adsRl.removeAllViews();
		View adview = findViewById(R.id.splash_container);
		if (adview != null) adview.setVisibility(View.GONE);
	}

	private void hideWelcome() {
		View view = findViewById(R.id.welcome_image);
		if(view != null) view.setVisibility(View.GONE);
	}

	public boolean waitingOnRestart = false;

	/**
	 * The first call made while the window lacks focus only sets waitingOnRestart, and onRestart
	 * calls again. Because the flag is then true, that second call always hides the ad.
	 */
	private void jumpWhenCanClick() {
		if (this.hasWindowFocus() || waitingOnRestart) {
			hideAD();
			return;
		}
		waitingOnRestart = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (waitingOnRestart) {
			jumpWhenCanClick();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is forwarded, and only when UploadMusicFragment is on top.
		if (resultCode == RESULT_OK) {
			String curfragname = FragmentControl.getInstance().getTopFragmentName();
			if (curfragname.equals("UploadMusicFragment")) {
				UploadMusicFragment umf = (UploadMusicFragment) FragmentControl.getInstance().getTopFragment();
				umf.onActivityResult(requestCode, resultCode, data);
			}
		}
		// The share SDK gets every result, whatever the result code or the top fragment.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void initGuideView(View welcome) {
		ViewPager vpView = (ViewPager) findViewById(R.id.viewpager);
		GuideViewPager pagerAdapter = new GuideViewPager(welcome);
		vpView.setAdapter(pagerAdapter);
		// The same adapter object serves as the page-change listener.
		vpView.setOnPageChangeListener(pagerAdapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the init-finished observer, which reads getIntent(),
		// see the newest push extras.
		setIntent(intent);
		maybeGotoSurprise(intent);
	}

	/**
	 * Scans the extras for a push target, matching keys case-insensitively. A "comic" or "video"
	 * key ends the scan even when parsing fails. A "web" key does not, so a later key can still
	 * open another fragment. If reading any value throws, the scan stops.
	 */
	private void maybeGotoSurprise(Intent intent) {
		if (intent == null)
			return;
		String content = "";
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			try {
				content = bundle.getString(key);
			} catch (Exception e) {
				return;
			}
			if (key.equalsIgnoreCase("comic")) {
				LogMgr.d(TAG, content);
				ComicInfoBase cmcInfoBase = RequestUtils.parsePushComic(content);
				if (cmcInfoBase != null) {
					ComicInfoFragment fragment = ComicInfoFragment.newInstance(cmcInfoBase, "push");
					FragmentControl.getInstance().showMainFrag(fragment, "ComicInfoFragment");
					UmengEventTracker.trackComicOpen(cmcInfoBase, "push");
				}
				return;
			}
			if (key.equalsIgnoreCase("video")) {
				LogMgr.d(TAG, content);
				VideoItem vi = RequestUtils.parsePushVideo(content);
				if (vi != null) {
					AnimPageFragment fragment = AnimPageFragment.newInstance(vi, "push");
					FragmentControl.getInstance().showMainFrag(fragment, "AnimPageFragment");
				}
				return;
			}
			if (key.equalsIgnoreCase("web")) {
				WebItem item = RequestUtils.parsePushArtical(content);
				if (item != null) {
					WeiXinWebFragment wxWeb = WeiXinWebFragment.newInstance(item);
					FragmentControl.getInstance().showMainFrag(wxWeb, "WeiXinWebFragment");
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		item.getItemId();
		return true;
	}

	/**
	 * The welcome image is cleared from the view before its tagged bitmap is recycled, so the view
	 * never draws a recycled bitmap. onResume is called here because the activity's own onResume
	 * skips the controller while it is still null. Detaching makes this run only once.
	 */
	private AppObserver appObserver = new AppObserver() {

		@Override
		public void IAppObserver_InitFinished() {
			ImageView v = ((ImageView) findViewById(R.id.welcome_image));
			if (v != null) {
				v.setVisibility(View.GONE);
				v.setImageBitmap(null);
				if (v.getTag() != null)
					((Bitmap) v.getTag()).recycle();
			}
			if (mainController == null) {
				mainController = new MainController(MainActivity.this);
				mainController.onCreate();
			}
			LogMgr.d(TAG, "IAppObserver_InitFinished");
			mainController.onResume();
			UpdateAppManager.getInstance().init();
			MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, appObserver);
			m_bAppObserverAttached = false;
			maybeGotoSurprise(getIntent());
			if (bshowClearCacheTip) {
				bshowClearCacheTip = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage("您的腐次元占用的空间超过了1G，需要清除缓存（不会影响下载的漫画）")
						.setPositiveButton("确定", mLsn1).show();
			}
		}
	};

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			BaseToast.show("正在为您清除缓存");
			// Clearing runs through asyncRun, with a toast shown before it starts and another
			// after it finishes.
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					RequestorFactory.cleanCache();
					BaseToast.show("缓存清除完成");
				}
			});
		}
	};

	public static MainActivity getInstance() {
		return instance;
	}

	public MainController getMainControl() {
		return mainController;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		LogMgr.d(TAG, "onPause");
		if (getMainControl() != null)
			getMainControl().onPause();
		App.getInstance().activityOnPause(this);
		saveData();
	}

	/**
	 * Saves run in order; a throw from any manager silently skips the ones after it.
	 */
	void saveData() {
		try {
			CurrentReadPartMgr.getInst().save();
			PicLikeMgr.getInst().savePicLikeArr();// 图片喜欢保存
			AnimLikeMgr.getInst().savePicLikeArr();
			AnimTagMgr.getInstance().saveTaglist();
			CommentLikeMgr.getInst().saveCommentLikeArr();
		} catch (Throwable t) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogMgr.d(TAG, "onResume");
		MobclickAgent.onResume(this);
		if (getMainControl() != null)
			getMainControl().onResume();
		// Only after UI init, so the managers are not saved before initialization has run.
		if(buiinit) saveData();
		MainService.connect();
		App.getInstance().activityOnResume(this);
	}

	/**
	 * Hides the welcome image and lets SplashControl fill splash_container. Both delegate
	 * callbacks start UI init, and hideAD also clears the ad views.
	 */
	void showSplash() {
		hideWelcome();
		ViewGroup adsRl = (ViewGroup) findViewById(R.id.splash_container);

		splashControl = new SplashControl();
		splashControl.showSplash(adsRl, this, new SplashControl.SplashDelegate() {
			@Override
			public void hideAD() {
				doUIInitWork();
				MainActivity.this.hideAD();
			}

			@Override
			public void initUI() {
				doUIInitWork();
			}
		});
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		if (this.mainController != null) {
			this.mainController.onDestroy();
			this.mainController = null;
		}
		if (instance == this)
			instance = null;
		if(mNightView!=null)
		{
			// Removed synchronously so the overlay is gone before the activity's window is torn
			// down.
			mWindowManager.removeViewImmediate(mNightView);
			mWindowManager = null;
			mNightView = null;
		}
		LogMgr.d(TAG, "onDestroy");
		MobclickAgent.onKillProcess(this);
		if (m_bAppObserverAttached) {
			MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, appObserver);
			m_bAppObserverAttached = false;
		}
		LocalADMgr.getInstance().onDestroy();
		FragmentControl.getInstance().realese();
	}

	/**
	 * 0 means no first back press is pending.
	 */
	long prebacktime = 0;

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (FragmentControl.getInstance().onKeyDown(keyCode, event))
			return true;
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// False means FragmentControl had no fragment to close. For example, a first press at t=0
		// stores the time and shows the toast. A press at 2500 ms is under 3000, so the task moves
		// to the back and the timer resets. A press at 4000 ms instead restarts the window with a
		// new toast.
		boolean backvl = FragmentControl.getInstance().closeFragment();
		if (!backvl) {
			if (prebacktime == 0) {
				prebacktime = new Date().getTime();
				BaseToast.show("再按一次返回键,退出程序");
			} else {
				long back2time = new Date().getTime();
				if (back2time - prebacktime < 3 * 1000) {
					prebacktime = 0;
					this.moveTaskToBack(true);
				} else {
					prebacktime = back2time;
					BaseToast.show("再按一次返回键,退出程序");
				}
			}
		}
		return true; // 这个在fragment时，不向Activity继续发送backKey了
	}

	/**
	 * Starts true so the first onStart after launch sends no foreground event; onStop stores
	 * whether the process is still in the foreground, for example when another of the app's
	 * activities covers this one.
	 */
	private boolean isCurrentRunningForeground = true;

	@Override
	protected void onStart() {
		super.onStart();
		if (!isCurrentRunningForeground) {
			MessageManager.Caller<IAppObserver> caller = new MessageManager.Caller<IAppObserver>() {
				@Override
				public void call() {
					ob.IAppObserver_OnForground();
				}
			};
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, caller);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Background is broadcast only when no foreground process of this app remains, not on
		// every stop.
		isCurrentRunningForeground = isRunningForeground();
		if (!isCurrentRunningForeground) {
			MessageManager.Caller<IAppObserver> caller = new MessageManager.Caller<IAppObserver>() {
				@Override
				public void call() {
					ob.IAppObserver_OnBackground();
				}
			};
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, caller);
		}
	}

	/**
	 * Returns true only when a running process with IMPORTANCE_FOREGROUND has the same name as
	 * this app's process; any exception or no match yields false.
	 */
	public boolean isRunningForeground() {
		ActivityManager am;
		try {
			am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
			for (RunningAppProcessInfo appProcess : appProcessInfos) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (appProcess.processName.equals(getApplicationInfo().processName)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For request code 1, any denied permission shows a toast, finishes the activity and opens
		// this app's settings page. An empty grantResults array leaves should false, so nothing
		// happens.
		if (requestCode==1) {
			boolean should = false;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
					should = true;
				}
			}
			if (should) {
				BaseToast. show("请在设置中打开以上权限，否则柚次元无法正常运行哦");
				finish();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.parse("package:" + getPackageName());
				intent.setData(uri);
				startActivity(intent);
			}
		}
	}
}
