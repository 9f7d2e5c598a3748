/*
 * A music-library tab page backed by a MusicLibWaterfall for one key. The layout is inflated in
 * onCreateView, and the waterfall is built once, lazily, in loadData on that layout. It is
 * destroyed in onDestroy, and Resume and Pause report page timing to analytics. Unlike
 * MusicFragment, no visibility hint is passed to the waterfall.
 */
package com.zenbedor.ui.music;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.MusicLibWaterfall;
import com.umeng.analytics.MobclickAgent;

public class MusicLibFragment extends BaseFragment {
	
	public static final String Tag = "MusicLibFragment";
	
	private MusicLibWaterfall mWaterfall;

	View rootview;
	boolean bload = false;
	
	private String strKey = "";
	
	public int curUploadPicNum = 0;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.userpic_fragment, container,false);
		
		
		return rootview;
	}

	
	public void setKey(String strKey
            ){
		this.strKey = strKey;
	}
	
	@Override
	public void loadData(){
		// Builds the waterfall once; later calls do nothing.
		if (bload == false){
			bload = true;			
			mWaterfall = new MusicLibWaterfall(strKey);
			mWaterfall.createView(rootview, strKey, getActivity());
		}
		
	}
	
	@Override
	public void Resume(){
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}
	
	@Override
	public void Pause(){
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if (mWaterfall != null){
			// Setting the field to null after destroy means a second onDestroy cannot destroy the
			// waterfall twice.
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
	
	android.content.DialogInterface.OnClickListener loginClickListener = new android.content.DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			ModMgr.getUserMgr().Login(getActivity());
		}
		
	};
	
}
