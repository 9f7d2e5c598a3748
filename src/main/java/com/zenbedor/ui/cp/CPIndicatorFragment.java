/*
 * Tab host for the creation center. supplyTabs builds the tab list and picks the starting tab from
 * stored config, and onPageSelected saves the chosen tab and loads that tab's fragment. A floating
 * button checks storage permission and login, then opens a dialog of upload choices, which a
 * shared click listener routes to upload screens. The last fragment whose view was created is
 * exposed statically through getInstance.
 */
package com.zenbedor.ui.cp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.comic.ShortComicFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.UploadMusicFragment;
import com.zenbedor.ui.taptap.ui.MakeTapActivity;
import com.zenbedor.ui.taptap.ui.TapLibFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimFragment;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.util.List;

/**
 * 创作中心
 */
public class CPIndicatorFragment extends IndicatorFragment {

	public static final String Tag = "CPIndicatorFragment";
	/**
	 * Set in onCreateView, so getInstance returns null until a view has been created and
	 * afterwards returns the most recent one.
	 */
	private static CPIndicatorFragment instance;
	public int curUploadPicNum = 0;// 已经上传的数量
	/**
	 * Compared with the server_upload_max config before opening the animation upload screen. This
	 * class never changes it.
	 */
	public int curUploadAnimNum = 0;// 已经上传的数量
	Dialog uptipdialog;
	private boolean binitdata = false;
	public CPIndicatorFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View rootview=super.onCreateView(inflater, container, savedInstanceState);
		// m_rootView is used here after super.onCreateView has returned.
		View btn_upload = m_rootView.findViewById(R.id.floatbtn);
		
		View rewardpanel=m_rootView.findViewById(R.id.rewardpanel);
		// The reward panel starts hidden. Tapping it requests a reward video, and the close button
		// hides it again.
		rewardpanel.setVisibility(View.INVISIBLE);
		rewardpanel.setOnClickListener(onclick);
		m_rootView.findViewById(R.id.closerewardad).setOnClickListener(onclick);
		
		btn_upload.setVisibility(View.VISIBLE);
		btn_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each failed precondition only starts the permission request or login and then
				// returns, so the user must tap again afterwards.
				if(!AppInfo.hasStoragePermissions(getActivity())){
					AppInfo.requestStoragePermissions(getActivity());
					return;
				}
				if(!ModMgr.getUserMgr().isLogin()){
					ModMgr.getUserMgr().Login(getActivity());
					return;
				}
				uptipdialog = new Dialog(getActivity(),
						R.style.edit_AlertDialog_style);
				uptipdialog.setContentView(R.layout.uploadtip);
				uptipdialog.show();
				
				uptipdialog.findViewById(R.id.uploadpic).setOnClickListener(onclick);
				uptipdialog.findViewById(R.id.uploadanim).setOnClickListener(onclick);
				uptipdialog.findViewById(R.id.uploadmusic).setOnClickListener(onclick);
				uptipdialog.findViewById(R.id.uploadtap).setOnClickListener(onclick);
				WindowManager.LayoutParams lp = uptipdialog.getWindow()
						.getAttributes();
				// Zero offsets place the dialog window at its gravity's default position.
				lp.x = 0;
				lp.y = 0;
				uptipdialog.onWindowAttributesChanged(lp);
			}
		});
		
		instance = CPIndicatorFragment.this;
		
		return rootview;
	}

	public static CPIndicatorFragment getInstance() {
		return instance;
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.uploadpic) {
				// Each upload option dismisses the choice dialog before navigating away.
				if(uptipdialog!=null)uptipdialog.dismiss();
				Intent intent = new Intent(getActivity(), UploadPicFragment.class);
				startActivity(intent);
			} else if(v.getId()==R.id.uploadanim) {
				if(uptipdialog!=null)uptipdialog.dismiss();
				// A limit of 0 or below disables the check. For example, with the default of 4 and
				// curUploadAnimNum at 4, the toast is shown and the upload screen does not open.
				int servermax=ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
				if(servermax>0){
					if(curUploadAnimNum>=servermax){
						BaseToast.show("不要刷屏哦，过会儿再发布吧");
						return;
					}
				}
				BaseFragment frag=new UploadAnimFragment();
				FragmentControl.getInstance().showMainFrag(frag,"UploadAnimFragment");
			}else if(v.getId()==R.id.uploadmusic){
				if(uptipdialog!=null)uptipdialog.dismiss();
				BaseFragment frag=new UploadMusicFragment();
				FragmentControl.getInstance().showMainFrag(frag,"UploadMusicFragment");
			}else if(v.getId()==R.id.rewardpanel){

				SocialMgr.getInstance().showRewardVideo("cp",getActivity());
			}else if(v.getId()==R.id.closerewardad){
				m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
			}else if(v.getId()==R.id.uploadtap) {
				if(uptipdialog!=null)uptipdialog.dismiss();
				Intent intent = new Intent(getActivity(),
						MakeTapActivity.class);
				startActivity(intent);
			}
				
		}
	};

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Restricted mode uses a fixed set of four tabs and always starts on the first one.
		if (AppInfo.isForbIP()||LocalADMgr.getInstance().isDelayShowAD()) {// 屏蔽UI
			tabs.add(new TabInfo(0, "视频", "", AnimFragment.class));
			tabs.add(new TabInfo(1, "花花榜", "hot", UserPicFragment.class));
			tabs.add(new TabInfo(2, "短漫", "", ShortComicFragment.class));
			tabs.add(new TabInfo(3, "关注", "", FollowFragment.class));

			return 0;
		} else {
			// On the first run the video tab gets the "classic" argument, and writing 1 makes
			// every later run use an empty argument.
			if(ConfMgr.getIntValue("appconfig", "firstanim", -1)==-1){
				tabs.add(new TabInfo(0, "视频", "classic", AnimFragment.class));
				ConfMgr.setIntValue("appconfig", "firstanim", 1, false);
			}else{
				tabs.add(new TabInfo(0, "视频", "", AnimFragment.class));
			}
			tabs.add(new TabInfo(0, "花花榜", "hot", UserPicFragment.class));
			
			tabs.add(new TabInfo(1, "短漫", "shortcomic", UserPicFragment.class));
			tabs.add(new TabInfo(2, "最新", "", UserPicFragment.class));
			
			tabs.add(new TabInfo(3, "产粮", "", TapLibFragment.class));
			tabs.add(new TabInfo(4, "关注", "", FollowFragment.class));
			// Starting tab: the tab saved by onPageSelected, or the server-configured default (0)
			// if none was saved.
			int pic_tab=ConfMgr.getIntValue("appconfig", "pic_tab", -1);
			if(pic_tab==-1){
				pic_tab=ConfMgr.getIntValue("appconfig", "server_pic_tab", 0);
			}
			// Indexes above 4 fall back to 1. For example, a stored 6 opens tab 1.
			if(pic_tab>4)pic_tab=1;
			return pic_tab;
		}
	}

	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// mCurrentTab is saved after the superclass has handled the selection, and supplyTabs
		// reads it back as pic_tab on the next build.
		ConfMgr.setIntValue("appconfig", "pic_tab",
				mCurrentTab, false);
		BaseFragment frag=(BaseFragment)mTabs.get(position).fragment;
		// The selected tab's fragment may not exist yet, and then no load is triggered.
		if(frag!=null)frag.loadData();
	}
}
