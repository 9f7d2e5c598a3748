/*
 * A tabbed music page built on IndicatorFragment. supplyTabs defines the tabs, each backed by
 * MusicFragment with its own key string. onPageSelected saves the tab index to config and calls
 * loadData on that page's fragment, which is what triggers its lazy load. onCreateView adds a
 * floating upload button: after storage-permission and login checks, it opens a chooser dialog.
 * Taps in that dialog and on the reward panel go to the shared onclick listener. Each onCreateView
 * also records the fragment in a static field returned by getInstance.
 */
package com.zenbedor.ui.music;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.zenbedor.ui.cp.UploadPicFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.taptap.ui.MakeTapActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.util.List;

public class MusicIndicatorFragment extends IndicatorFragment{
    
    public static final String Tag = "MusicIndicatorFragment";
    
    /**
     * Set at the end of each onCreateView; getInstance returns null until a view has been created.
     */
    private static MusicIndicatorFragment instance;
    /**
     * The latest chooser dialog; each tap on the floating button builds a new one.
     */
    Dialog uptipdialog;

	public int curUploadPicNum = 0;
	/**
	 * Compared with the configured upload limit in the animation branch; this class only reads it.
	 */
	public int curUploadAnimNum = 0;
    
    public static MusicIndicatorFragment getInstance(){
        return instance;
    }
    
    @Override
    protected int supplyTabs(List<TabInfo> tabs){
        
        // When isForbIP or isDelayShowAD is true, seven tabs are listed without the 广播剧 tab;
        // otherwise eight tabs include it. Ids run from 1 in display order in both lists.
        if(AppInfo.isForbIP() || LocalADMgr.getInstance().isDelayShowAD()){
			tabs.add(new TabInfo(1, "推荐", "hot", MusicFragment.class));
            tabs.add(new TabInfo(2, "流行", "tag_liuxing", MusicFragment.class));
            tabs.add(new TabInfo(3, "英文", "tag_yingwen", MusicFragment.class));
            tabs.add(new TabInfo(4, "古风", "tag_gufeng", MusicFragment.class));
		tabs.add(new TabInfo(5, "纯音", "tag_chunyinyue", MusicFragment.class));
            tabs.add(new TabInfo(6, "日系", "tag_rixi", MusicFragment.class));
            tabs.add(new TabInfo(7, "最新", "recent", MusicFragment.class));
        }
        else{
        	tabs.add(new TabInfo(1, "推荐", "hot", MusicFragment.class));
            tabs.add(new TabInfo(2, "流行", "tag_liuxing", MusicFragment.class));
            tabs.add(new TabInfo(3, "英文", "tag_yingwen", MusicFragment.class));
        	tabs.add(new TabInfo(4, "广播剧", "tag_guangbo", MusicFragment.class));
        	tabs.add(new TabInfo(5, "古风", "tag_gufeng", MusicFragment.class));
		tabs.add(new TabInfo(6, "纯音", "tag_chunyinyue", MusicFragment.class));
            tabs.add(new TabInfo(7, "日系", "tag_rixi", MusicFragment.class));
            tabs.add(new TabInfo(8, "最新", "recent", MusicFragment.class));
        }
        
        return 0;
    }

    private boolean binitdata = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container,
				savedInstanceState);
		// m_rootView is set by the super.onCreateView call above, so these lookups must come after
		// it.
		View floatbtn = m_rootView.findViewById(R.id.floatbtn);
		View rewardpanel = m_rootView.findViewById(R.id.rewardpanel);
		// The reward panel starts hidden; this class only ever hides it.
		rewardpanel.setVisibility(View.INVISIBLE);
		rewardpanel.setOnClickListener(onclick);
		View closerewardad = m_rootView.findViewById(R.id.closerewardad);
		closerewardad.setOnClickListener(onclick);
		
			floatbtn.setVisibility(View.VISIBLE);
			floatbtn.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					// Storage permission is checked first, then login. Each failed check starts
					// its request and returns, so the user must tap again.
					if (AppInfo.hasStoragePermissions(MusicIndicatorFragment.this.getActivity()) == false){
						AppInfo.requestStoragePermissions(MusicIndicatorFragment.this.getActivity());
						return;
					}
					if(ModMgr.getUserMgr().isLogin()==false){
						ModMgr.getUserMgr().Login(MusicIndicatorFragment.this.getActivity());
						return;
		            }
				uptipdialog = new Dialog(MusicIndicatorFragment.this.getActivity(),R.style.edit_AlertDialog_style);
				uptipdialog.setContentView(R.layout.uploadtip);
				uptipdialog.show();
				uptipdialog.findViewById(R.id.uploadpic).setOnClickListener(onclick);
				uptipdialog.findViewById(R.id.uploadanim).setOnClickListener(onclick);		
				View musicupload = uptipdialog.findViewById(R.id.uploadmusic);
				musicupload.setOnClickListener(onclick);
				uptipdialog.findViewById(R.id.uploadtap).setOnClickListener(onclick);
				 // When isForbIP is true the music entry is hidden, matching the tab list that
				 // leaves out 广播剧. INVISIBLE keeps its space in the layout.
				 if (AppInfo.isForbIP()){
	                 musicupload.setVisibility(View.INVISIBLE);
	                 
	             }
				// Zeroes the dialog's x and y offsets and applies the changed attributes to its
				// window.
				WindowManager.LayoutParams wl = uptipdialog.getWindow().getAttributes();
				wl.x = 0;
				wl.y = 0;

				uptipdialog.onWindowAttributesChanged( wl );
			}
		});
		// Set only after the view is fully built, so getInstance never returns a fragment whose
		// view is half set up.
		instance = this;
		return view;
	}

 	View.OnClickListener onclick = new View.OnClickListener(){
 		
		        @Override
		        public void onClick(View v) {
		                if(v.getId() == R.id.uploadpic){
		                        if (uptipdialog != null){
		                                uptipdialog.dismiss();
		                        }
		                        Intent intent = new Intent(MusicIndicatorFragment.this.getActivity(),UploadPicFragment.class);
		                        startActivity(intent);
		                }else if(v.getId() == R.id.uploadanim){
		                        if (uptipdialog != null){
		                                uptipdialog.dismiss();
		                        }
		                        // The limit comes from config with a default of 4, and a value of
		                        // 0 or less turns the check off. With a limit of 4, a count of 4
		                        // shows the toast and stays, while a count of 3 opens the upload
		                        // screen.
		                        int maxUpload = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
		                        if (maxUpload>0 && curUploadAnimNum>=maxUpload){
		                                BaseToast.show("不要刷屏哦，过会儿再发布吧");
		                               return;
					}
		                        FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(), "UploadAnimFragment");
		                }else if(v.getId() == R.id.uploadmusic){
			                        if (uptipdialog != null){
			                                uptipdialog.dismiss();
			                        }
			                        FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(), "UploadMusicFragment");
			            }
 				        else if (v.getId() == R.id.rewardpanel){
				        	// Shows a reward video with the key "cp" against the host activity.
				        	SocialMgr.getInstance().showRewardVideo("cp",getActivity());
				        }
 				       else if (v.getId() == R.id.closerewardad){
 				    	   // Closing only hides the panel; its click listener stays attached.
 				    	   m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
				       }
 				    else if(v.getId() == R.id.uploadmusic){
	                        if (uptipdialog != null){
                                uptipdialog.dismiss();
	                        }
	                        FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(), "UploadMusicFragment");
	                }
 				    else if(v.getId() == R.id.uploadtap){
                    if (uptipdialog != null){
                            uptipdialog.dismiss();
                    }
                   Intent intent = new Intent(MusicIndicatorFragment.this.getActivity(),MakeTapActivity.class);
                    startActivity(intent);
            }
		                
		        }
		        
 	};
 	
	android.content.DialogInterface.OnClickListener loginClickListener = new android.content.DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			ModMgr.getUserMgr().Login(getActivity());
		}
		
	};
	
	@Override
	public void onPageSelected(int position){
		super.onPageSelected(position);
		// After super has handled the change, the current tab index is saved under
		// appconfig/pic_tab.
		ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab, false);
		// Every tab here is a MusicFragment, so the cast holds. The fragment may still be null if
		// it has not been created. Repeat selections cost nothing because loadData builds only
		// once.
		BaseFragment cur = (BaseFragment) mTabs.get(position).fragment;
		if (cur != null){
			cur.loadData();
		}
	}
}
