/*
 * Keeps a queue of ready feed ads for one ad slot and refills it from whichever ad network the
 * slot's type selects. onCreate stores the activity, ids, type and counts. After that, init or
 * getFeed call fetchFeed, which routes to one loader per type. Each loader sends an asynchronous
 * request, and its callback clears bfetching and appends the wrapped ads to mFeedsList, most of
 * them repeating every ad m_iOneADUseCount times so that one response fills several slots. getFeed
 * pops from the head and starts a refill when fewer than mMinNum entries remain, and bstopad can
 * switch all fetching off.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.duoduo.dynamicdex.DuoMobAdUtils;
import com.duoduo.mobads.baidu.IBaiduNative;
import com.duoduo.mobads.baidu.IBaiduNativeNetworkListener;
import com.duoduo.mobads.baidu.INativeErrorCode;
import com.duoduo.mobads.baidu.INativeResponse;
import com.duoduo.mobads.gdt.IGdtAdError;
import com.duoduo.mobads.gdt.IGdtNativeAd;
import com.duoduo.mobads.gdt.IGdtNativeAdDataRef;
import com.duoduo.mobads.gdt.IGdtNativeAdListener;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.folkking.App;
import com.zenbedor.umengkit.UmengEventTracker;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.LinkedList;
import java.util.List;

/**
 * 信息流广告控制类，负责获取信息流广告
 */
public class FeedADControll {
    /**
     * Set by onCreate, which must run before any fetch, because every loader reads this activity
     * or the ids and type below.
     */
    Activity m_activity;
    /**
     * FIFO of ready ads: loaders append at the tail and getFeed pops from the head. Appends come
     * from SDK callbacks or, for type 1, from a MessageManager task.
     */
    private LinkedList<FeedAD> mFeedsList = new LinkedList<FeedAD>();
    String mAPPID;
    String mADID;
    /**
     * Selects the loader in fetchFeed: 1 NativeUnifiedAD, 2 BaiduNative, 3 TT feed, 4 TT draw, 5
     * TT express, 6 AdRequest; any other value makes fetchFeed issue no request.
     */
    int mType;
    /**
     * Set by getFeed's empty-queue path while a request is outstanding; every loader callback,
     * whether success or error, clears it so the next empty getFeed can retry.
     */
    boolean bfetching;
    private BaiduNative mBaiduNative = null;
    private IBaiduNative mIBaiduNative = null;
    private NativeAD mGDTNative = null;
    private IGdtNativeAd mIGDTNative = null;
    private TTAdNative mTTNative = null;
    private NativeUnifiedAD mGDTUnifiedAD;
    /**
     * Number of copies of each loaded ad that most loaders queue; for example, 2 ads A and B with
     * a count of 3 give six entries A B A B A B.
     */
    int m_iOneADUseCount = 3;
    static int nfeed = 0;
    /**
     * Refill threshold: getFeed and the draw-feed callback fetch again once the queue holds fewer
     * entries than this.
     */
    int mMinNum = 2;
    /**
     * Ads asked for per request by the TT feed, TT draw and AdRequest loaders; the other loaders
     * use fixed counts.
     */
    int monceloadnum = 3;
    /**
     * Once true, fetchFeed returns at once; only onCreate sets it back to false.
     */
    boolean bstopad;

    AdRequest adRequest;

    /**
     * @param iOneADUseCount 获取到一条广告后，最多能用多少次
     */
    public void onCreate(Activity a, String APPID, String ADID, int type, int iOneADUseCount,int onceloadnum) {
        m_activity = a;
        mADID = ADID;
        mAPPID = APPID;
        mType = type;
        m_iOneADUseCount = iOneADUseCount;
        // Because onCreate resets the stop flag, calling it again re-enables fetching after the
        // NativeUnifiedAD error path has stopped it.
        bstopad = false;
        monceloadnum = onceloadnum;
    }

    public void init() {
        // Fetches only on an empty queue, so repeated init calls while ads are queued send no
        // extra request; it neither checks nor sets bfetching.
        if (mFeedsList.isEmpty()) {
            fetchFeed();
        }
    }

    public int size() {
        return mFeedsList.size();
    }

    public void clear() {
        mFeedsList.clear();
    }

    /**
     * 该方法会改变数组list
     */
    public FeedAD getFeed() {
        // Returns null on an empty queue; the refill arrives asynchronously, so callers must cope
        // with null and ask again later.
        FeedAD feed = null;
        if (!mFeedsList.isEmpty()) {
            // pop removes the head, so each queued copy is handed out exactly once.
            feed = mFeedsList.pop();
            int min = mMinNum;
            if (mType == 4) {
                min = 2;
            }
            // Example with a minimum of 2: a queue of 3 pops to 2, so no fetch happens; the next
            // call pops to 1, which is below 2, so a refill starts. This path does not check
            // bfetching, so a refill may start while another is pending.
            if (mFeedsList.size() < min) {// 如果少于指定数量，获取新的广告
                fetchFeed();
            }
        } else {
            // With an empty queue the flag allows only one outstanding request; later calls return
            // null until a callback clears it.
            if (!bfetching) {
                bfetching = true;
                fetchFeed();
            }
        }
        return feed;
    }

    public boolean isEmpty() {
        return mFeedsList.isEmpty();
    }

    public void fetchExpressFeed() {
        // Reuses the shared TTAdNative from LocalADMgr when there is one, or else builds one from
        // its TTAdManager; with neither, the fetch ends and bfetching is cleared so a later
        // getFeed can retry.
        mTTNative = LocalADMgr.getInstance().getTTNative();;
        if (mTTNative == null) {
            TTAdManager ttAdManager = LocalADMgr.getInstance().getTTMgr();
            if (ttAdManager == null) {
                bfetching = false;
                return;
            }
            mTTNative = ttAdManager.createAdNative(m_activity);
        }
        int w = DeviceInfo.WIDTH;
        // Asks for a fixed 3 ads, whatever monceloadnum is.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mADID).setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(350, 350).setImageAcceptedSize(640, 320).build();
        mTTNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bfetching = false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                bfetching = false;
                if (ads == null || ads.size() == 0) {
                    return;
                }

                if (ads != null && ads.size() > 0) {
                    // Each pass wraps every ad in a fresh TTExpressFeedAD and renders it, so one
                    // ad can yield up to m_iOneADUseCount separately rendered entries.
                    for (int i = 0; i < m_iOneADUseCount; i++) {
                        for (TTNativeExpressAd ad : ads) {
                            TTExpressFeedAD temp = new TTExpressFeedAD(ad);
                            // 渲染成功后才加入列表
                            temp.render(new TTExpressFeedAD.IRenderResult() {
                                @Override
                                public void onRenderFinish(boolean bsucc) {
                                    if (bsucc) {
                                        // Entries land in the order renders complete, not response
                                        // order, and failed renders are dropped, so the queue can
                                        // grow by less than ads.size() times m_iOneADUseCount.
                                        mFeedsList.add(temp);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

	public void fetchTTDrawFeed() {
        // Same TTAdNative lookup and early return as in fetchExpressFeed.
        mTTNative = LocalADMgr.getInstance().getTTNative();
        if (mTTNative == null) {
            TTAdManager ttAdManager = LocalADMgr.getInstance().getTTMgr();
            if (ttAdManager == null) {
                bfetching = false;
                return;
            }
            mTTNative = ttAdManager.createAdNative(m_activity);
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mADID).setSupportDeepLink(true)
        		.setImageAcceptedSize(720, 1280)
                .setAdCount(monceloadnum)
                .build();
        mTTNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {

            @Override
            public void onError(int code, String message) {
                bfetching = false;
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                bfetching = false;
                if (ads == null || ads.isEmpty()) {
                    return;
                }

                if (ads != null && ads.size() > 0) {
                    for (int i = 0; i < m_iOneADUseCount; i++) {
                        for (TTDrawFeedAd ad : ads) {
                            TOUTDrawFeedAD temp = new TOUTDrawFeedAD(ad);
                            mFeedsList.add(temp);
                        }
                    }
                }
                
                // bfetching was cleared just above, so this check always passes. If the queue is
                // still under mMinNum, another draw request goes out at once; for example, one ad
                // with a use count of 1 leaves 1 entry, which is below 2.
                if (!bfetching ) {
					if (mFeedsList.size() < mMinNum) {// 如果少于指定数量，获取新的广告
						fetchFeed();
					}
                }
            }
        });
    
	}
    public void fetchTTFeed() {
        mTTNative = LocalADMgr.getInstance().getTTNative();;
        if (mTTNative == null) {
            TTAdManager ttAdManager = LocalADMgr.getInstance().getTTMgr();
            if (ttAdManager == null) {
                bfetching = false;
                return;
            }
            mTTNative = ttAdManager.createAdNative(m_activity);
        }
        // Asks for monceloadnum ads at an accepted image size of 600x600.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mADID).setSupportDeepLink(true)
        		.setImageAcceptedSize(600, 600)
                .setAdCount(monceloadnum)
                .build();
        mTTNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                bfetching = false;
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                bfetching = false;
                if (ads != null && ads.size() > 0) {
                    for (int i = 0; i < m_iOneADUseCount; i++) {
                        for (TTFeedAd ad : ads) {
                        	// Logs each ad's image mode once for every copy queued.
                        	LogMgr.d("ad",ad.getImageMode() + "-------------");
                            TOUTFeedAD temp = new TOUTFeedAD(ad);
                            mFeedsList.add(temp);
                        }
                    }
                }
            }
        });
    }

    public void fetchFeed() {
        if(bstopad) {
            return;
        }
        if (mType == 3) {// 穿山甲接口
            fetchTTFeed();
        }else if (mType == 4) {// 穿山甲接口
            fetchTTDrawFeed();
        }else if (mType == 5) {// 穿山甲接口
            fetchExpressFeed();
        } else if (mType == 2) {
            fetchFeedAd();
        } else if (mType == 1) {
            fetchGDTFeedAd();
        }else if( mType == 6) {
            fetchJuheFeedAd();
        }
    }

    private void fetchGDTFeedAd() {
        // The NativeUnifiedAD and its listener are built once and reused, so later calls only run
        // loadData.
        if (mGDTUnifiedAD == null) {
            mGDTUnifiedAD = new NativeUnifiedAD(m_activity, mAPPID, mADID, new NativeADUnifiedListener() {

                @Override
                public void onNoAD(AdError error) {
                    bfetching = false;
                    String msg = error.getErrorMsg();
                    // An error message that contains "102006" anywhere after its first character
                    // sets bstopad, which stops every later fetchFeed until onCreate runs again.
                    // Every failure code is also reported to UmengEventTracker.
                    if (!TextUtils.isEmpty(msg) && msg.indexOf("102006") > 0) {
                        bstopad = true;
                    }
                    UmengEventTracker.trackFetchFeedAdFail(error.getErrorCode());
                }

                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    bfetching = false;
                    if (list != null && list.size() > 0) {
                        // Ads are appended inside a MessageManager async task, not in the callback
                        // itself, and each one only once, with no m_iOneADUseCount repetition.
                        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

                            @Override
                            public void call() {
                                for (NativeUnifiedADData ad : list) {
                                    GDTFeedAD feedad = new GDTFeedAD(ad);
                                    mFeedsList.add(feedad);
                                }
                            }
                        });
                    }
                }
            });
            mGDTUnifiedAD.setVideoPlayPolicy(1);
            mGDTUnifiedAD.setVideoADContainerRender(1);
        }
		// Asks for 3 ads on every call.
		mGDTUnifiedAD.loadData(3);
    }

    private void fetchDDGDTFeedAd() {
        // Built once through DuoMobAdUtils. Its listener clears bfetching on load and on each
        // failure callback, and queues every ad m_iOneADUseCount times.
        if (mIGDTNative == null) {
            mIGDTNative = DuoMobAdUtils.Ins.GdtIns.getNativeAd(m_activity, mAPPID, mADID,
                        new IGdtNativeAdListener() {

                            public void onNoAD(int code) {
                                bfetching = false;
                            }

                            @Override
                            public void onADLoaded(List<IGdtNativeAdDataRef> refs) {
                                bfetching = false;
                                if (refs != null && refs.size() > 0) {
                                    for (int i = 0; i < m_iOneADUseCount; i++) {
                                        for (IGdtNativeAdDataRef ad : refs) {
                                            DDGDTFeedAD feedad = new DDGDTFeedAD(ad);
                                            mFeedsList.add(feedad);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onNoAD(IGdtAdError error) {
                                bfetching = false;
                            }

                            @Override
                            public void onADStatusChanged(IGdtNativeAdDataRef ref) {
                            }

                            @Override
                            public void onADError(IGdtNativeAdDataRef ref, IGdtAdError error) {
                                bfetching = false;
                            }
                        });
            
        }
        if (mIGDTNative != null) {
            mIGDTNative.loadAD(7);// 一次获取7个广告
        }
    }

    private void fetchFeedAd() {
        // The BaiduNative instance and its listener are created once; each later call only makes a
        // new request.
        if (mBaiduNative == null) {
            mBaiduNative = new BaiduNative(m_activity, mADID, new BaiduNative.BaiduNativeNetworkListener() {

                @Override
                public void onNativeLoad(List<NativeResponse> list) {
                    bfetching = false;
                    if (list != null && list.size() > 0) {
                        // Queues every returned response m_iOneADUseCount times.
                        for (int i = 0; i < m_iOneADUseCount; i++) {
                            for (NativeResponse ad : list) {
                                BaiduFeedAD feedad = new BaiduFeedAD(ad);
                                mFeedsList.add(feedad);
                            }
                        }
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode code) {
                    bfetching = false;
                }

            });
        }

        if (mBaiduNative != null) {
            RequestParameters p = new RequestParameters.Builder().confirmDownloading(false)
                    .build();
            mBaiduNative.makeRequest(p);
        }
    }

    private void fetchDDFeedAd() {
        if (mIBaiduNative == null) {
            // Created once from the application context rather than the activity; later calls only
            // repeat makeRequest.
            mIBaiduNative = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(
                    m_activity.getApplicationContext(), mAPPID, mADID,
                    new IBaiduNativeNetworkListener() {

                        @Override
                        public void onNativeLoad(List<INativeResponse> list) {
                            bfetching = false;
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < m_iOneADUseCount; i++) {
                                    for (INativeResponse ad : list) {
                                        DDBaiduFeedAD feedad = new DDBaiduFeedAD(ad);
                                        mFeedsList.add(feedad);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNativeFail(INativeErrorCode code) {
                            bfetching = false;
                        }

                    });
        }
        if (mIBaiduNative != null) {
            mIBaiduNative.makeRequest();
        }
    }
    private void fetchJuheFeedAd() {
        // A new AdRequest asking for monceloadnum ads is built on every fetch and kept in
        // adRequest.
        adRequest =
                new AdRequest.Builder(App.getInstance()).setCodeId(mADID).setAdRequestCount(monceloadnum).build();
        adRequest.loadFeedListNativeAd(new FeedListNativeAdListener() {
            @Override
            public void onAdError(com.nortavan.s.sdk.client.AdError error) {
                bfetching=false;

            }

            @Override
            public void onAdLoaded(List<NativeAdData> ads) {
                bfetching=false;
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                // Each ad is queued once, without the m_iOneADUseCount repetition that the TT and
                // Baidu loaders use.
                for (NativeAdData ad : ads) {
                    JuHeFeedAD feedad = new JuHeFeedAD(ad);
                    mFeedsList.add(feedad);
                }

            }
        });
    }
}
