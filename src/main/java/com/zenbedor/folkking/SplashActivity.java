/*
 * Shows a splash ad screen when LocalADMgr allows it and closes itself once SplashControl reports
 * that the ad should hide; otherwise it finishes at once.
 */
package com.zenbedor.folkking;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.SplashControl;
import com.zenbedor.ui.fragment.FragmentControl;

public class SplashActivity extends Activity {

	SplashControl splashControl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View root = View.inflate(this, R.layout.activity_splash, null);
		this.setContentView(root);
		super.onCreate(savedInstanceState);

		// When no splash is wanted, the activity finishes before SplashControl is created.
		if(LocalADMgr.getInstance().showSplash()==false)
		{
			finish();
			return;
		}
		
		 splashControl = new SplashControl();
		 splashControl.showSplash((ViewGroup) root, this,new SplashControl.SplashDelegate(){

			@Override
			public void initUI() {
				 
			}

			@Override
			public void hideAD() {
				SplashActivity.this.hideAD();		
				
			}
			 
		 });
	}
	
	void hideAD()
	{
		// isDestroyed exists only from API 17, so older versions finish without the check.
		if(Build.VERSION.SDK_INT>=17){
			if(this.isDestroyed()==false){
				this.finish();			
			}
		}else{
			this.finish();
		}
	}
 
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(FragmentControl.getInstance().onKeyDown(keyCode, event))
			return true;
 
	   // Back is consumed so it cannot close the splash; FragmentControl still sees every key
	   // first.
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
		   
		   return true;
	   }
	       else
	    	   return super.onKeyDown(keyCode, event);
	}
}
