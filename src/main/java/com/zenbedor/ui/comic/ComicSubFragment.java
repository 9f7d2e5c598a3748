/*
 * Fragment that shows the comic library waterfall for one category key, which is passed in through
 * newInstance arguments. onCreateView reads the key, wires the return button to close, sets the
 * header title for four known keys, and builds a ComicLibWaterfall for that key, which onDestroy
 * destroys. Resume and Pause report page start and end to analytics under Tag plus key.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.ComicLibWaterfall;
import com.umeng.analytics.MobclickAgent;

public class ComicSubFragment extends BaseSwipeFragment {

	public static final String Tag="ComicSubFragment";
	private String key;
	private ComicLibWaterfall mWaterfall;
	/**
	 * An empty key sets no arguments, so key stays null unless setKey is called.
	 */
	public static final ComicSubFragment newInstance(String k) {
		ComicSubFragment instance = new ComicSubFragment();
		if (!TextUtils.isEmpty( k )){
			Bundle args = new Bundle(1);
			args.putString("key",k);
			instance.setArguments(args);
		}
		return instance;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	        super.onCreateView(inflater, container, savedInstanceState);
			Bundle b = getArguments();
			// When arguments exist they overwrite any key given through setKey.
			if (null!=b){
				key = b.getString("key");
			}
	        View v = inflater.inflate(R.layout.comicsub_fragment, container, false);
	        BaseImageView btnreturn=(BaseImageView)v.findViewById(R.id.returnbtn); 
	        btnreturn.setOnClickListener(new View.OnClickListener()
	        {
				
				@Override
				public void onClick(View arg0) 
				{
					close();
				}
			});
	        TextView text2=(TextView)v.findViewById(R.id.headtitle);
		      // Any other key leaves the title from the layout.
		      if("comicfinish".equals(key))
		    	  text2.setText("完结漫");
		      else if("comicunfinish".equals(key))
		    	  text2.setText("未完结漫");
		      else if("comicline".equals(key))
		    	  text2.setText("条漫");
		      else if("comicscore".equals(key))
		    	  text2.setText("好评榜");
	        
	        mWaterfall = new ComicLibWaterfall(key);
	        mWaterfall.createView(v);
			
	        return v;
			
	}
	public void setKey(String k){
		key = k;
	}

	@Override
	public void Resume() {
		super.Resume();
		// The page name is Tag with the key appended, e.g. "ComicSubFragmentcomicline"; Pause uses
		// the same name so start and end pairs match.
		MobclickAgent.onPageStart( Tag+key ); //统计页面
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd( Tag+key ); 
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		mWaterfall.destroy();
		mWaterfall = null;
	}

	
}
