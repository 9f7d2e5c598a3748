/*
 * A single music tab page whose list is a MusicListWaterfall for one key. onCreateView only
 * inflates the layout. The waterfall is built once, lazily, in loadData on that layout, so
 * loadData must follow onCreateView. Visibility hints can arrive before the waterfall exists, so
 * the latest one is cached and applied when it is created. onDestroy tears the waterfall down, and
 * Resume and Pause report page timing to analytics.
 */
package com.zenbedor.ui.music;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.cp.UploadPicFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.video.upload.UploadAnimFragment;
import com.zenbedor.ui.waterfall.MusicListWaterfall;
import com.umeng.analytics.MobclickAgent;

public class MusicFragment extends BaseFragment {
	
	public static final String Tag = "MusicFragment";
	
	private MusicListWaterfall mWaterfall;

	View rootview;
	/**
	 * Guards loadData so the waterfall is built at most once.
	 */
	boolean bload = false;
	/**
	 * Holds the latest hint even before the waterfall exists, so the hint can be applied at
	 * creation.
	 */
	boolean binitvisible;	//初始化可见
	
	/**
	 * Set through setKey before loadData; it is passed to both the constructor and createView, so
	 * changing it after loading has no effect.
	 */
	private String strKey = "";
	Dialog uptipdialog;
	
	public int curUploadPicNum = 0;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.music_fragment, container,false);
		
		return rootview;
	}

	
	public void setKey(String strKey
            ){
		this.strKey = strKey;
	}
	
	@Override
	public void loadData(){
		// Later calls do nothing once bload is true.
		if (bload == false){			
			bload = true;			
			mWaterfall = new MusicListWaterfall(strKey);
			mWaterfall.createView(rootview, strKey, getActivity());
			mWaterfall.setVisible(binitvisible);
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
			// Setting the field to null after destroy keeps a later setUserVisibleHint from
			// touching the destroyed waterfall.
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
	@Override
	public void setUserVisibleHint(boolean bVisible){
		super.setUserVisibleHint(bVisible);
		binitvisible = bVisible;
		// Before loadData only the cached flag changes.
		if (mWaterfall != null){
			mWaterfall.setVisible(binitvisible);
		}
	}
	 /**
	  * Each branch first dismisses the upload chooser dialog, if one exists, and then opens the
	  * chosen upload screen.
	  */
	 View.OnClickListener onclick = new View.OnClickListener(){

		        @Override
		        public void onClick(View v) {
		                if(v.getId() == R.id.uploadpic){
		                        if (uptipdialog != null){
		                                uptipdialog.dismiss();
		                        }
		                        Intent intent = new Intent(MusicFragment.this.getActivity(),UploadPicFragment.class);
		                        startActivity(intent);
		                }else if(v.getId() == R.id.uploadanim){
		                        if (uptipdialog != null){
		                                uptipdialog.dismiss();
		                        }
		                        FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(), "UploadAnimFragment");
		                }else if(v.getId() == R.id.uploadmusic){
	                        if (uptipdialog != null){
                                uptipdialog.dismiss();
	                        }
	                        FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(), "UploadMusicFragment");
	                }
		                
		        }
	        };
	
	/**
	 * Starts the login flow with the host activity when a dialog button is pressed.
	 */
	android.content.DialogInterface.OnClickListener loginClickListener = new android.content.DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			ModMgr.getUserMgr().Login(getActivity());
		}
		
	};
	
}
