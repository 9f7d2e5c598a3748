/*
 * Adapts a TTNativeExpressAd, which renders its own view, to FeedAD. render stores the caller's
 * IRenderResult, attaches the interaction listener and starts SDK rendering. On success the
 * rendered view is kept in mrenderview and the caller gets true; on failure the caller gets false.
 * A later onAdShow moves that view into the container it is given. The text, image and app getters
 * return null or false.
 */
package com.zenbedor.base.config;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class TTExpressFeedAD extends FeedAD
{
      public interface IRenderResult{
		  void onRenderFinish(boolean bsuccess);
	  }
      protected Object mData;

      public TTExpressFeedAD(TTNativeExpressAd data)
      {
          mData = data;
      }
      ViewGroup mExpressContainer;
      @Override
      protected void onAdShow(View view)
      {

          // Does nothing until rendering has succeeded. The view is first detached from any
          // earlier parent, because Android will not add a view that already has one. The
          // container is emptied, so the ad becomes its only child.
          if(mrenderview!=null){
              // The view argument must be a ViewGroup, or this cast throws.
              mExpressContainer = (ViewGroup)view;
                mExpressContainer.removeAllViews();
                if(mrenderview.getParent() instanceof ViewGroup)
                    ((ViewGroup)mrenderview.getParent()).removeView(mrenderview);
                mExpressContainer.addView(mrenderview);
          }
      }
      View mrenderview;
      IRenderResult mrenderresult;
      TTNativeExpressAd.ExpressAdInteractionListener interlistener = new TTNativeExpressAd.ExpressAdInteractionListener()
      {
          @Override
          public void onAdClicked( View view, int i )
          {
              // SDK clicks are forwarded to onAdClick, which is empty in this class.
              onAdClick(view);
          }

          @Override
          public void onAdShow( View view, int i )
          {

          }

          @Override
          public void onRenderFail( View view, String s, int i )
          {
              //渲染失败
            if(mrenderresult!=null)
                mrenderresult.onRenderFinish(false);
          }

          @Override
          public void onRenderSuccess( View view, float v, float v1 )
          {
              //渲染成功
               mrenderview = view;
               if(mrenderresult!=null)
                   mrenderresult.onRenderFinish(true);
          }
      };
      /**
       * render must succeed before onAdShow can place anything. result may be null, in which case
       * the rendered view is still stored but nobody is notified.
       */
      public void render(IRenderResult result){
          mrenderresult = result;
          TTNativeExpressAd ad = (TTNativeExpressAd)mData;
          ad.setExpressInteractionListener(interlistener);
          ad.render();
	  }
      @Override
      public int getADType()
     {
         return 5;
	 }

	@Override
	public String getDesc() {
		return null;
	}

	@Override
	public String getIconUrl() {
		return null;
	}

	@Override
	public String getImgUrl() {
		return null;
	}


	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public boolean isApp() {
		return false;
	}

	@Override
	public boolean isDownloadApp() {
		return false;
	}

	@Override
	protected void onAdClick(View view) {
	}

}
