/*
 * Chooses one splash screen at launch and shows it, then hands control back through a
 * SplashDelegate. showSplash stores the container, activity and delegate in fields that every
 * loader and SDK callback reads later. It then picks a path from LocalADMgr flags: a ready local
 * image, a TT request, a JH request, or a GDT request whose no-ad callback falls back to a TT
 * request. The TT, GDT and Baidu callbacks call initUI when an ad appears and hideAD when it is
 * dismissed, skipped or fails. The local, TT, JH and GDT paths chosen by showSplash also arm a
 * 5000 or 6000 ms timer that calls hideAD by itself.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.duoduo.dynamicdex.DuoMobAdUtils;
import com.duoduo.mobads.baidu.ISplashAdListener;
import com.duoduo.mobads.gdt.IGdtAdError;
import com.duoduo.mobads.gdt.splash.IGdtSplashAdListener;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.umengkit.UmengEventTracker;
import com.nortavan.s.sdk.client.AdRequest;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashControl
{
	
	/**
	 * These fields are assigned at the start of showSplash and read later by every loader and
	 * listener, so they must be set before any ad request starts.
	 */
	ViewGroup containview;
	Activity context;
	SplashAD splashADGDT;
	SplashDelegate delegate;
	/**
	 * Entry point. The container is searched by id for adsRl, localsplash and welcome_bottom.
	 * Exactly one branch below runs, or initUI is called directly.
	 */
	public void showSplash(ViewGroup  container, Activity context ,SplashDelegate delegate){
		this.containview = container;
		this.context = context;
		this.delegate = delegate;
		//容错，如果不能显示本地开屏，重新获取本地开屏信息
		if (LocalADMgr.getInstance().isShowLocalSplash() && !LocalADMgr.getInstance().isLocalSplashReady())
			LocalADMgr.getInstance().downLocalSplashImage();
		
		// isLocalSplashReady is checked again here after any download was started above; while it
		// is still false, the choice falls through to a network provider. The priority order is
		// ready local image, then TT, then JH, then GDT through initSplashAD.
		if(LocalADMgr.getInstance().showSplash())
		{
			if (LocalADMgr.getInstance().isShowLocalSplash() && LocalADMgr.getInstance().isLocalSplashReady())
				initLocalSplash();
			else if(LocalADMgr.getInstance().isTTSplash())
				initTTSplashAD(this.containview);
			else if(LocalADMgr.getInstance().isJHSplash())
				initJHSplashAD(this.containview);
			else
				initSplashAD();
		}else{
			// No splash is wanted, so the normal UI is built at once and nothing here calls
			// hideAD.
			this.delegate.initUI();
		}
	}
	
	/**
	 * Shows the cached local image for a fixed 5000 ms. A tap forwards to ClickLocalSplash with
	 * the activity, and the timer ends the splash whether or not the user tapped. If the layout
	 * has no localsplash view the method returns early, and neither initUI nor hideAD is called
	 * from here.
	 */
	private void initLocalSplash(){
		RelativeLayout rl = (RelativeLayout)this.containview.findViewById(R.id.adsRl);
		ImageView imgv = (ImageView)this.containview.findViewById(R.id.localsplash);
		if (imgv == null) return;
		Bitmap bm = ImageManager.getBitmap(LocalADMgr.getInstance().getLocalSplashImagePath(), false);
		imgv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LocalADMgr.getInstance().ClickLocalSplash(context);
			} 
		});
		imgv.setVisibility(View.VISIBLE);
		imgv.setImageBitmap(bm);
		// Counts the impression as soon as the image is visible. The TT and JH paths report the
		// same event before their request starts, and initSplashAD reports it right after the GDT
		// request starts.
		LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
		ImageView bottom = (ImageView) this.containview.findViewById(R.id.welcome_bottom);
		if (bottom != null)
			bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
		if(this.containview!=null)
			this.containview.setVisibility(View.VISIBLE);
		KwTimer t = new KwTimer(new KwTimer.Listener(){

			@Override
			public void onTimer(KwTimer timer) {
				SplashControl.this.delegate.hideAD();
			}
			
		});
		// Fixed 5000 ms display; hideAD from this timer is the only exit for this path.
		t.start(5000);
	}
	
	
	/**
	 * Creates the GDT splash with the shared listener below and lets the SDK fetch and render
	 * directly into the given container. All results come back through that listener.
	 */
	private void initGDTSplashAD(ViewGroup container)
	{
		
		
	    splashADGDT = new SplashAD(context, null,"YOUR_GDT_APP_ID","YOUR_GDT_SPLASH_ID", listener, 0);
		splashADGDT.fetchAndShowIn( container );
		
	}
	/**
	 * Shared GDT callbacks. When the ad appears the UI is built behind it, and dismissal ends the
	 * splash. A no-ad result hands adsRl to loadTTSplashAD as a second try; tick and load events
	 * are ignored.
	 */
	SplashADListener listener = new SplashADListener() {
        @Override
        public void onNoAD( AdError error )
        {
			 UmengEventTracker.trackSplashStatus("gdt_onNoAD");
			 // initSplashAD passed this same adsRl view to the GDT request, and loadTTSplashAD
			 // clears it before adding the TT view.
			 RelativeLayout rl = (RelativeLayout)containview.findViewById(R.id.adsRl);
			 loadTTSplashAD(rl);
        }

        @Override
        public void onADPresent()
        {
			// initUI runs as soon as the ad is on screen. hideAD comes later, on dismissal or from
			// the 6000 ms runner in initSplashAD.
			delegate.initUI();
					
			 UmengEventTracker.trackSplashStatus("gdt_onADPresent");
        }

        @Override
        public void onADClicked()
        {
			 UmengEventTracker.trackSplashStatus("gdt_onADClicked");
        }

        @Override
        public void onADTick( long l )
        {
            
        }

        @Override
        public void onADDismissed()
        {
         delegate.hideAD(); 
			 UmengEventTracker.trackSplashStatus("gdt_onADDismissed");
        }

        @Override
        public void onADExposure()
        {
			 UmengEventTracker.trackSplashStatus("gdt_onADExposure");
           
        }

        public void onADLoaded( long l )
        {
            
        }
    };
	
	/**
	 * The TT request allows 3000 ms, and a separate 6000 ms timer calls hideAD anyway. That covers
	 * a load that never calls back; a null TTAdNative calls hideAD directly and returns.
	 */
	private void initTTSplashAD(ViewGroup container){
		
		// rl is captured by the load callback below, which clears it and adds the SDK's splash
		// view.
		RelativeLayout rl = (RelativeLayout)container.findViewById(R.id.adsRl);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
		
		ImageView bottom = (ImageView) this.containview.findViewById(R.id.welcome_bottom);
		if (bottom != null)
			bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
		if(this.containview!=null)
			this.containview.setVisibility(View.VISIBLE);
		
		// A null manager ends the splash the same way a null loader does, before any request is
		// sent or timer is armed.
		TTAdManager manager = TTAdManagerFactory.getInstance(App.getInstance());
		if(manager==null)
		{
			this.delegate.hideAD();
			return;
		}
		TTAdNative mTTAdNative = manager.createAdNative(this.context);
		if(mTTAdNative==null){
			this.delegate.hideAD();
			return;
		}
		AdSlot adSlot = new AdSlot.Builder()
		.setCodeId("YOUR_TT_SPLASH_CODE_ID")
		.setSupportDeepLink(true)
		.setImageAcceptedSize(480, 800)
		.build();
		//请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
		mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int code, String message) {
				SplashControl.this.delegate.hideAD();
				UmengEventTracker.trackSplashStatus("tt_onError");
			}
 
			@Override
			public void onTimeout() {
				SplashControl.this.delegate.hideAD();
				UmengEventTracker.trackSplashStatus("tt_onTimeout");
			}
 
			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				
				// With a null ad no callback fires, so only the 6000 ms runner at the end of this
				// method ends the splash.
				if(ad==null)
					return ;
				//获取SplashView
				View view = ad.getSplashView();
				//把SplashView 添加到ViewGroup中
				
				rl.removeAllViews();
				// Clearing first leaves the SDK view as the only child of adsRl.
				rl.addView(view);
				//设置SplashView的交互监听器
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						// Only download-type ads show the toast; every click is tracked.
						if(type==TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
							BaseToast.show("开始下载");
 						UmengEventTracker.trackSplashStatus("tt_onAdClicked");
					}
 
					@Override
					public void onAdShow(View view, int type) {
                        // The UI is built when the ad appears; skip and time-over both end the
                        // splash.
                        SplashControl.this.delegate.initUI();
						UmengEventTracker.trackSplashStatus("tt_onAdShow");
					}
 
					@Override
					public void onAdSkip() {
						SplashControl.this.delegate.hideAD();
					}
 
					@Override
					public void onAdTimeOver() {
						SplashControl.this.delegate.hideAD();
					}
				});
			}
		}, 3000);

		// No callback above cancels this runner, so the delegate can receive hideAD a second time
		// after an error, skip or time-over.
		MessageManager.getInstance().asyncRun(6000, new MessageManager.Runner() {
 			@Override
			public void call() {
				SplashControl.this.delegate.hideAD();
			}
		});
	}
	/**
	 * Fallback TT request used by the GDT no-ad callbacks. It uses the same slot and callbacks as
	 * initTTSplashAD but reports no impression, sets no bottom image and arms no timer of its own.
	 * On the initSplashAD path, that method's 6000 ms runner still covers it. It checks delegate
	 * for null before the early hideAD calls.
	 */
	void loadTTSplashAD(final ViewGroup rl){
		
		TTAdManager manager = TTAdManagerFactory.getInstance(App.getInstance());
		if(manager==null)
		{
			if(this.delegate!=null)
			    this.delegate.hideAD();
			return;
		}
		TTAdNative mTTAdNative = manager.createAdNative(this.context);
		if(mTTAdNative==null){
			if(this.delegate!=null)
			  this.delegate.hideAD();
			return;
		}
		AdSlot adSlot = new AdSlot.Builder()
		.setCodeId("YOUR_TT_SPLASH_CODE_ID")
		.setSupportDeepLink(true)
		.setImageAcceptedSize(480, 800)
		.build();
		//请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
		mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int code, String message) {
				SplashControl.this.delegate.hideAD();
				UmengEventTracker.trackSplashStatus("tt_onError");
			}
 
			@Override
			public void onTimeout() {
				SplashControl.this.delegate.hideAD();
				UmengEventTracker.trackSplashStatus("tt_onTimeout");
			}
 
			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				
				// A null ad triggers no callback here, so the splash then ends only through a
				// timer armed by the caller, if one exists.
				if(ad==null)
					return ;
				//获取SplashView
				View view = ad.getSplashView();
				//把SplashView 添加到ViewGroup中
				
				rl.removeAllViews();
				rl.addView(view);
				//设置SplashView的交互监听器
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						if(type==TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
							BaseToast.show("开始下载");
 						UmengEventTracker.trackSplashStatus("tt_onAdClicked");
					}
 
					@Override
					public void onAdShow(View view, int type) {
                        SplashControl.this.delegate.initUI();
						UmengEventTracker.trackSplashStatus("tt_onAdShow");
					}
 
					@Override
					public void onAdSkip() {
						SplashControl.this.delegate.hideAD();
					}
 
					@Override
					public void onAdTimeOver() {
						SplashControl.this.delegate.hideAD();
					}
				});
			}
		}, 3000);

	}
	/**
	 * Builds a Baidu splash directly into the container. Dismissal and failure map to hideAD, and
	 * presentation maps to initUI. No timer is armed here, so the splash ends only through these
	 * callbacks.
	 */
	private void initBaiduSplashAD(ViewGroup container)
	{
		SplashAdListener bdListener = new SplashAdListener() {
            @Override
            public void onAdDismissed()
            {
                delegate.hideAD();
				UmengEventTracker.trackSplashStatus("bd_onAdDismissed");
            }

            @Override
            public void onAdFailed(String reason)
            {
				delegate.hideAD();
				UmengEventTracker.trackSplashStatus("bd_onAdFailed");
            }

            @Override
            public void onAdPresent()
            {
				delegate.initUI();
				UmengEventTracker.trackSplashStatus("bd_onAdPresent");
            }

            @Override
            public void onAdClick()
            {
                UmengEventTracker.trackSplashStatus("bd_onAdClick");
            }
        };
		new SplashAd(context,container,bdListener,"YOUR_BAIDU_SPLASH_ID",true);

       
	}
	/**
	 * Same GDT flow as the shared listener, but loaded through the DuoMobAdUtils GdtIns loader. A
	 * no-ad result again falls back to loadTTSplashAD in adsRl.
	 */
	private void initDDGDTSplashAD(ViewGroup container)
	{

		IGdtSplashAdListener splashAdListener = new IGdtSplashAdListener() {
            @Override
            public void onADDismissed() {
                delegate.hideAD();
					UmengEventTracker.trackSplashStatus("gdt_onADDismissed");
           }

            @Override
            public void onNoAD(IGdtAdError adError) {
                UmengEventTracker.trackSplashStatus("gdt_onNoAD");
                RelativeLayout rl = (RelativeLayout)containview.findViewById(R.id.adsRl);
                loadTTSplashAD(rl);
           }

            @Override
            public void onADPresent() {
                delegate.initUI();
                UmengEventTracker.trackSplashStatus("gdt_onADPresent");
           }

            @Override
            public void onADClicked() {
                UmengEventTracker.trackSplashStatus("gdt_onADClicked");
            }

            @Override
            public void onADTick(long l) {
                UmengEventTracker.trackSplashStatus("gdt_onADClicked");
            }

            @Override
            public void onADExposure() {

            }
        };

        DuoMobAdUtils.Ins.GdtIns.getSplashAd(context,"YOUR_GDT_APP_ID","YOUR_GDT_SPLASH_ID",splashAdListener).fetchAndShowIn(container);

	}
	/**
	 * Baidu splash loaded through the DuoMobAdUtils BaiduIns loader, with the same callback
	 * mapping as initBaiduSplashAD. It also arms no timer.
	 */
	private void initDDBaiduSplashAD(ViewGroup container){

		ISplashAdListener bdListener = new ISplashAdListener() {
            @Override
            public void onAdDismissed()
            {
                delegate.hideAD();
				UmengEventTracker.trackSplashStatus("bd_onAdDismissed");
            }

            @Override
            public void onAdFailed(String reason)
            {
				delegate.hideAD();
				UmengEventTracker.trackSplashStatus("bd_onAdFailed");
            }

            @Override
            public void onAdPresent()
            {
				delegate.initUI();
				UmengEventTracker.trackSplashStatus("bd_onAdPresent");
            }

            @Override
            public void onAdClick()
            {
                UmengEventTracker.trackSplashStatus("bd_onAdClick");
            }
        };
		
		DuoMobAdUtils.Ins.BaiduIns.getSplashAd(context,container,bdListener,"YOUR_BAIDU_APP_ID","YOUR_BAIDU_SPLASH_ID",true);
	}
	/**
	 * Default path when no local, TT or JH splash is selected. It starts the GDT request in adsRl
	 * first, then reports the impression, sets the bottom image and shows the container. The 6000
	 * ms runner is the backstop for both the GDT ad and any TT fallback started from its no-ad
	 * callback.
	 */
	private void initSplashAD()
	{
        RelativeLayout rl = (RelativeLayout)this.containview.findViewById(R.id.adsRl);
        initGDTSplashAD(rl);
	    LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
		
		ImageView bottom = (ImageView) this.containview.findViewById(R.id.welcome_bottom);
		if (bottom != null)
			bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
		if(this.containview!=null)
			this.containview.setVisibility(View.VISIBLE);
		MessageManager.getInstance().asyncRun(6000, new MessageManager.Runner() {
 			@Override
			public void call() {
				SplashControl.this.delegate.hideAD();
			}
		}); 
	}
	/**
	 * Variant of initSplashAD that uses the DuoMobAdUtils GDT loader, with a 5000 ms KwTimer in
	 * place of the 6000 ms MessageManager runner.
	 */
	private void initDuoSplashAD()
	{
         RelativeLayout rl = (RelativeLayout)this.containview.findViewById(R.id.adsRl);
	     initDDGDTSplashAD(rl);
 		LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
        ImageView bottom = (ImageView) this.containview.findViewById(R.id.welcome_bottom);
        if (bottom != null)
            bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        if(this.containview!=null)
            this.containview.setVisibility(View.VISIBLE);
        KwTimer t = new KwTimer(new KwTimer.Listener(){

                @Override
                public void onTimer(KwTimer timer) {
                    SplashControl.this.delegate.hideAD();
                }

            });
        t.start(5000);
	}
	
	/**
	 * JH path. The request gets the whole container passed in and its own 5000 ms timeout, and the
	 * 6000 ms runner below ends the splash regardless. Only error and dismissal act: each calls
	 * hideAD and then recycles the request. initUI is not called on this path.
	 */
	private void initJHSplashAD(ViewGroup container)
	{
		RelativeLayout rl = (RelativeLayout)container.findViewById(R.id.adsRl);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
		
		ImageView bottom = (ImageView) this.containview.findViewById(R.id.welcome_bottom);
		if (bottom != null)
			bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
		if(this.containview!=null)
			this.containview.setVisibility(View.VISIBLE);
		
		AdRequest splashAdRequest = new AdRequest.Builder(context)
				.setCodeId("YOUR_JH_SPLASH_CODE_ID")
				.setAdContainer(container)
				.setTimeoutMs(5000)
				.build();
		splashAdRequest.loadSplashAd(new com.nortavan.s.sdk.client.splash.SplashAdListener() {
			@Override
			public void onAdExposure() {

			}

			@Override
			public void onAdShow() {

			}

			@Override
			public void onAdClicked() {

			}

			@Override
			public void onAdError(com.nortavan.s.sdk.client.AdError adError) {
				SplashControl.this.delegate.hideAD();
				splashAdRequest.recycle();
			}

			@Override
			public void onAdDismissed() {
				SplashControl.this.delegate.hideAD();
				splashAdRequest.recycle();
			}
		});
		MessageManager.getInstance().asyncRun(6000, new MessageManager.Runner() {
			@Override
			public void call() {
				SplashControl.this.delegate.hideAD();
			}
		});
	}
	
	
	/**
	 * Callbacks into the host screen. initUI builds the normal UI and runs when an ad appears or
	 * no splash is wanted. hideAD ends the splash and can arrive more than once, from an ad
	 * callback and again from a timer.
	 */
	public interface SplashDelegate{
		 void hideAD();
		 void initUI();
		
	}
}
