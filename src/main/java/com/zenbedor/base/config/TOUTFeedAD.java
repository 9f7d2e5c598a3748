/*
 * Adapts a TTFeedAd to the FeedAD interface. The SDK object is kept in mData, and each getter
 * casts it back and returns the matching SDK value. Both onShow overloads run the parent's onShow
 * first, then register the given views with the SDK using listeners that do nothing. isOutOfTime
 * depends on the private mShowTimes counter, getOutOfTime supplies LIMIT_MIN_TIME to the parent,
 * and the ad reports type 3.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

/*
* 穿山甲FeedAd的实现
* 进行剩余曝光次数的控制
*
* */

public class TOUTFeedAD extends FeedAD
{
       private static final int LIMIT_MIN_TIME = 30;
       /**
        * Stored as Object and cast to TTFeedAd in every method. The constructor accepts only a
        * TTFeedAd, so the casts hold, including for TOUTDrawFeedAD.
        */
       protected Object mData;
       public TOUTFeedAD( TTFeedAd data )
       {
           this.mData = data;
       }

	/*剩余次数的控制, 0以下是不能在显示了
	 * */
	private int mShowTimes = 1000000;
	@Override
	public boolean isOutOfTime() {
           // True once the count is 0 or below; with the starting value of 1000000 it returns
           // false.
           return mShowTimes <=0;
	}
	
	//穿山甲广告 setActivityForDownloadApp（）
	@Override
	public void setActivityForDownloadApp(@NonNull Activity activity) {
		TTFeedAd ad = (TTFeedAd)mData;
		ad.setActivityForDownloadApp(activity);
	}

	@Override
	public  String getButtonText()
	{
        TTFeedAd ad = (TTFeedAd)mData;
        return ad.getButtonText();
    }

    @Override
    public String getImgUrl()
    {

        TTFeedAd ad = (TTFeedAd)mData;
        List<TTImage> images = ad.getImageList();
        // Only the first image is used; an empty list gives null.
        if (images.size() >= 1){
            TTImage img = images.get(0);
            return img.getImageUrl();
        }

        return null;
    }

	@Override
    public View getAdView()
    {

        TTFeedAd ad = (TTFeedAd)mData;
        return ad.getAdView();
    }

	/**
	 * Both flags are ignored, so this returns the same view as getAdView().
	 */
	@Override
	 public View getAdView(boolean isHd,boolean iscd)
	{
		TTFeedAd ad = (TTFeedAd)mData;
		return ad.getAdView();
	}
	
    //穿山甲广告 多图
    @Override
    public ArrayList<String> getImgUrls()
    {

        TTFeedAd ad = (TTFeedAd)mData;
        List<TTImage> images = ad.getImageList();
        ArrayList<String> imgs = new ArrayList<String>();
        // Copies every image URL in list order; an empty image list gives an empty list, not null.
        for(TTImage img:images){

            imgs.add(img.getImageUrl());

        }
        return imgs;
    }

    //穿山甲广告 获取广告logo图标的地址
    @Override
    public String getIconUrl()
    {
        TTFeedAd ad = (TTFeedAd)mData;
        TTImage icon = ad.getIcon();
        // Returns null when the ad has no icon.
        if(icon!=null)
            return icon.getImageUrl();

        return null;
    }

    @Override
     public boolean isApp()
     {
         // isApp and isDownloadApp apply the same test: the interaction type equals
         // INTERACTION_TYPE_DOWNLOAD.
         TTFeedAd ad = (TTFeedAd)mData;
         int idn = ad.getInteractionType();
         return idn == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
     }

     // 穿山甲广告 获取广告描述
    @Override 
    public String getDesc()
    {
        TTFeedAd ad = (TTFeedAd)mData;
        return ad.getDescription();
    }
    // 穿山甲广告 获取图片模式
	@Override 
	public int getImageMode()
	{
		TTFeedAd ad = (TTFeedAd)mData;
		return ad.getImageMode();
	}
    // 穿山甲广告 获取广告标题
    @Override
     public String getTitle()
     {
         TTFeedAd ad = (TTFeedAd)mData;
         return ad.getTitle();
     }
    // 穿山甲广告 是否是下载广告
    @Override
     public boolean isDownloadApp()
     {
         TTFeedAd ad = (TTFeedAd)mData;
         int ivtype = ad.getInteractionType();
         return ivtype == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
     }
    // 调用广告显示函数
    @Override
    public  void onShow( ViewGroup container, View clickView )
    {
        // The parent's onShow runs before the SDK registration. The SDK callbacks below are empty,
        // so click and show events reach no code in this class.
        super.onShow(container, clickView);
        TTFeedAd nad = (TTFeedAd)mData;
        nad.registerViewForInteraction(container, clickView, new TTNativeAd.AdInteractionListener()
        {
            @Override
            public void onAdClicked( View view, TTNativeAd ad )
            {
                    
            }

            @Override
            public void onAdCreativeClick( View view, TTNativeAd ad )
            {
					
            }

            @Override
            public void onAdShow( TTNativeAd ad )
            {
					
            }
				
        });
    }


	@Override
	public void onShow( ViewGroup container, List<View> clickViews, List<View> creativeViews )
	{
		// Same order as the single-view overload, with the click and creative view lists passed to
		// the SDK separately.
		super.onShow( container, clickViews, creativeViews );
		TTFeedAd nad = (TTFeedAd)mData;
		nad.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener()
		{
			@Override
			public void onAdClicked( View view, TTNativeAd ad )
			{
                   
			}

			@Override
			public void onAdCreativeClick( View view, TTNativeAd ad )
			{

			}

			@Override
			public void onAdShow( TTNativeAd ad )
			{

			}

		});
	}

    @Override
    public int getADType()
   {
	   return 3;
   }
	@Override
	public void onAdClick(View view) {
	}

	@Override
	public void onAdShow(View view) {
	}

	/**
	 * Passes LIMIT_MIN_TIME, 30, to FeedAD.
	 */
	@Override
	protected int getOutOfTime() {
		return LIMIT_MIN_TIME;
	}
}
