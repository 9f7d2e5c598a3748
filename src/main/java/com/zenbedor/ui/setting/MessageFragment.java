/*
 * Reminder screen: a header with a back button and a title, plus a MessageWaterfall that builds
 * its content inside the inflated comicsub_fragment layout. Analytics page timing starts in
 * onCreateView and ends in onDestroy, so the two MobclickAgent calls bracket the fragment's life.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.MessageWaterfall;
import com.umeng.analytics.MobclickAgent;

public class MessageFragment extends BaseSwipeFragment {
	public static final String Tag="MessageFragment";

	private MessageWaterfall mWaterfall;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.comicsub_fragment, container,false);
		((BaseImageView)view.findViewById(R.id.returnbtn)).setOnClickListener(onclick);
		((TextView)view.findViewById(R.id.headtitle)).setText("提醒");
		mWaterfall=new MessageWaterfall();
		// The waterfall builds inside the root view, so this has to follow the inflate.
		mWaterfall.createView(view);
		MobclickAgent.onPageStart( "MessageFragment"); 
		return view;
	}
	/**
	 * Resume and Pause only pass through to the base class.
	 */
	@Override
	public void Resume(){
		
		super.Resume();
	}
	@Override
	public void Pause(){
		
		super.Pause();
	}
	 View.OnClickListener onclick=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.returnbtn){
					close();
				}
			}
			
		};
	@Override
	public void onDestroy() {
		MobclickAgent.onPageEnd( "MessageFragment"); 
		super.onDestroy();
	}
	
}
