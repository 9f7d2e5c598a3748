/*
 * Shows the "hot" animation waterfall inside a fragment. onCreateView inflates the layout and
 * calls loadData, which builds an AnimLibWaterfall on the root view only once, guarded by bload.
 * onDestroy tears the waterfall down, and Resume and Pause report page start and end to analytics
 * under Tag.
 */
package com.zenbedor.ui.video.upload;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.AnimLibWaterfall;
import com.umeng.analytics.MobclickAgent;

public class AnimHotFragment extends BaseFragment{
    public final static String Tag = "AnimFragment";
    private AnimLibWaterfall mWaterfall;
	View rootview;
	/**
	 * Set on the first loadData call, so later calls do not build a second waterfall over the same
	 * view.
	 */
	boolean bload = false;
    public int curUploadPicNum = 0;
	public AnimHotFragment(){
	}
	

    DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int whichButton){	
			ModMgr.getUserMgr().Login(getActivity());
		}
	};
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
		// rootview must be assigned before loadData runs, because createView attaches the
		// waterfall to it.
		rootview = inflater.inflate(R.layout.userpic_fragment, container, false);	
		loadData();	
		return rootview;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mWaterfall != null){
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}	
	
	
	@Override
	public void loadData() {
		if(!bload){
			bload = true;
			mWaterfall = new AnimLibWaterfall("hot");
			mWaterfall.createView(rootview, "hot", getActivity());

		}
	}
	@Override
    public void Resume(){
    	super.Resume();
		MobclickAgent.onPageStart(Tag); 

    }
	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}	
	
}
