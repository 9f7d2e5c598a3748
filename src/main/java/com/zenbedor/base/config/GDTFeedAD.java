/*
 * Wraps one NativeUnifiedADData as a FeedAD, passing title, description, image, icon, app flag and
 * picture width straight through to it, and reports type 1. onShow binds the ad to its container
 * so the library can track exposure and clicks.
 */
package com.zenbedor.base.config;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GDTFeedAD extends FeedAD {
	private Object mData=null;
	/**
	 * Starts at 1000000, or at a positive max from the constructor. This class never lowers it, so
	 * isOutOfTime stays false.
	 */
	private int mShowTimes=1000000;
	public GDTFeedAD(NativeUnifiedADData ad) {
		mData=ad;
	}
	private static final int LIMIT_MIN_TIME=30;
	@Override
	protected int getOutOfTime() {
		return LIMIT_MIN_TIME;
	}

	public GDTFeedAD(NativeUnifiedADData ad,int max) {
		mData=ad;
		// A max of zero or less keeps the default count.
		if(max>0) {
		    mShowTimes=max;
        }
	}
	@Override
	public boolean isOutOfTime() {
		return mShowTimes<=0;
	}
	@Override
	public String getImgUrl() {
		return ((NativeUnifiedADData)mData).getImgUrl();
	}

	@Override
	public String getIconUrl() {
		return  ((NativeUnifiedADData)mData).getIconUrl();
	}
	

	@Override
	public boolean isApp() {
		return  ((NativeUnifiedADData)mData).isAppAd();
	}

	@Override
	public String getDesc() {
		return  ((NativeUnifiedADData)mData).getDesc();
	}

	@Override
	public String getTitle() {
		return  ((NativeUnifiedADData)mData).getTitle();
	}
	
	@Override
	public void onShow(ViewGroup root,View adview){
		// Binding only happens when root is a NativeAdContainer; with any other root the views
		// show with no ad bound. adview is the only clickable view registered.
		if (root instanceof NativeAdContainer) {
			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(adview);
			((NativeUnifiedADData)mData).bindAdToView( root.getContext(),(NativeAdContainer) root,null,clickableViews);
			((NativeUnifiedADData)mData).setNativeAdEventListener(new NativeADEventListener() {
				@Override
				public void onADExposed() {

				}

				@Override
				public void onADClicked() {

				}

				@Override
				public void onADError(AdError adError) {

				}

				@Override
				public void onADStatusChanged() {

				}
			});
		}
	}

	@Override
	public int getADType() {// 1 == gdt 2 == baidu 3==tout
		return 1;
	}
	@Override
	public void onAdClick(View view) {

	}

	@Override
	public void onAdShow(View view) {

	}

	@Override
	public boolean isDownloadApp() {
		return ((NativeUnifiedADData)mData).isAppAd();
	}
	
	public int getPicWidth(){
		return ((NativeUnifiedADData)mData).getPictureWidth();
	}

}
