/*
 * Shows a waterfall list of videos for a key inside the fragment's inflated layout. The waterfall
 * is built on the first loadData call with the key from setKey, so setKey must come first and
 * onCreateView must already have run. Resume and Pause report page start and end to analytics, and
 * onDestroy releases the waterfall.
 */
package com.zenbedor.ui.video;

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

public class AnimFragment extends BaseFragment
{

    private AnimLibWaterfall mWaterfall;
    View            rootview;
    boolean         bload = false;
    private String  strKey ="";
    
    public int      curUploadPicNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        return rootview;
    }
    
    public void setKey(String key)
   	{
   		
   		this.strKey = key;
   	}

   
    

    /**
     * Dialog button listener that starts the login flow with the hosting activity.
     */
    DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

    @Override
    public void loadData()
    {
        // The bload flag turns later calls into no-ops, so a key set afterwards has no effect.
        if (!bload)
        {
            bload = true;
            mWaterfall = new AnimLibWaterfall(strKey);
			
            mWaterfall.createView(rootview, strKey, getActivity());

        }
    }

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart("AnimFragment");
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd("AnimFragment");
	}

	@Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null check covers a fragment destroyed before loadData ran.
        if (mWaterfall != null)
        {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
    
    public static final String Tag ="AnimFragment";
 

}
