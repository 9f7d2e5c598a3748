/*
 * Shows a tag list beside a waterfall of animations for the selected tag. When the view is
 * created, it takes the shared tag list from the AnimTagMgr singleton, pre-selects the first tag
 * and hands the list to the adapter. Tapping a row stores the tag, points the waterfall at the key
 * "tag_<id>" and moves the adapter's highlight. The waterfall is built once, only re-keyed after
 * that, and destroyed with the fragment. Resume and Pause report page start and end to the
 * analytics agent under Tag.
 */
package com.zenbedor.ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.video.AnimTagMgr.TagItem;
import com.zenbedor.ui.waterfall.AnimLibWaterfall;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AnimTagFragment extends BaseFragment {

	/**
	 * Page name that is sent to analytics in Resume and Pause.
	 */
	public static final String Tag = "AnimTagFragment";
	private AnimLibWaterfall mWaterfall;
	View rootview;
	boolean bload=false;
	/**
	 * The current tag. selectTag builds its key from this field, so the field must be assigned
	 * before selectTag is called.
	 */
	TagItem seltag;
	AnimTagAdapter tagAdapter;
	@Override
	public void loadData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.animtag_fragment, container, false);
		// Kept so that selectTag can place the waterfall inside this view the first time it runs.
		rootview=root;

		ListView taglist=(ListView) root.findViewById(R.id.taglist);
		tagAdapter=new AnimTagAdapter();
		taglist.setAdapter(tagAdapter);
		taglist.setOnItemClickListener(onItemClick);
		
		
		// This is the manager's own list instance, not a copy. When it is empty, no tag is
		// selected and no waterfall is created.
		ArrayList<TagItem> tagarr=AnimTagMgr.getInstance().getTagarr();
		if(tagarr.size()>0)
		{
			seltag=tagarr.get(0);
			selectTag(seltag);
		}
		tagAdapter.addItemTop(tagarr);
		
		
		return root;
	}
	
	/**
	 * The key is taken from the seltag field; for example, a tag with id 3 gives "tag_3". Both
	 * callers set seltag first. The first call needs rootview to be set.
	 */
	public void selectTag(TagItem tagitem)
	{
		String skey="tag_"+seltag.id;
		// create the waterfall on first use, afterwards just switch its key
		if(mWaterfall==null)
		{
			mWaterfall = new AnimLibWaterfall(skey);	
			mWaterfall.createView(rootview, skey,getActivity());
		}else
		{
			mWaterfall.setKey(skey);
		}
		
	}
	OnItemClickListener onItemClick=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TagItem item=(TagItem) tagAdapter.getItem(position);
	
			// Assigned before selectTag because selectTag reads the field, not its argument.
			seltag=item;
			selectTag(seltag);
			// Moves the highlight to the tapped row, which matches the tag just selected.
			tagAdapter.setSelPos(position);
		}
	};
	private String strKey="";
	public void setKey(String skey)
	{
		strKey=skey;
	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();

		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Destroys the waterfall and drops the reference, so a later selectTag would build a new
		// one.
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
		
	}

}
