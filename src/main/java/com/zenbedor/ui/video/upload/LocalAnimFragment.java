/*
 * Lists videos found on the device and lets the user pick one to upload. onCreateView wires the
 * list to a StaggeredLocalAnimAdapter and either fills it from ScanMgr's finished result or starts
 * a scan, with this fragment as the delegate that receives scanprogress and scanfinish. Tapping an
 * item checks the daily-limit and VIP settings from ConfMgr, then hands the AnimInfo to the
 * fragment given to setReturnFrag and closes. The title bar's right button starts a rescan unless
 * one is already running.
 */
package com.zenbedor.ui.video.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class LocalAnimFragment extends BaseSwipeFragment implements ScanMgr.scanDelegate {
	StaggeredLocalAnimAdapter m_catAdapter;
	XListView m_xListView;

	public final static String Tag = "LocalAnimFragment";
	Fragment frag;


	DialogInterface.OnClickListener vipListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			Intent intentVip = new Intent(getActivity(), VipInfoActivity.class);
			getActivity().startActivity(intentVip);
			
		}
	};
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localanim_fragment, container, false);	
		TextView title = (TextView)view.findViewById(R.id.tv_Title);
		title.setText("本地视频");
		View rbtn = view.findViewById(R.id.returnbtn);
		rbtn.setOnClickListener(clickListener);
		
		TextView rightbtn = (TextView)view.findViewById(R.id.tv_Right);
		rightbtn.setText("重新扫描");
		rightbtn.setVisibility(View.VISIBLE);
		rightbtn.setOnClickListener(clickListener);

		m_xListView = (XListView)view.findViewById(R.id.waterfall_list);

		m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false);
		m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				KwDate today = new KwDate();
				String date = today.today();

				// Defaults to true, so the one-per-day limit applies unless the server config
				// turns it off.
				boolean serveronce = ConfMgr.getBoolValue("appconfig", "server_onceupanim", true);
				String olddate = ConfMgr.getStringValue("appconfig", "upanimtime", "");
				boolean lasttime = false;
				// The dates are compared as strings. lasttime is true when the limit is on and no
				// upload date is stored, or when today sorts after the stored date, meaning
				// today's free upload is still unused.
				if((serveronce&&TextUtils.isEmpty(olddate))||date.compareTo(olddate)>0){
					lasttime = true;
				}

				if(serveronce&&lasttime){
					BaseToast.show("非会员用户每天只能上传1个本地视频，请谨慎选择");
				}
				final AnimInfo animinfo = (AnimInfo)m_xListView.getItemAtPosition(position);
				boolean viplocalanim = ConfMgr.getBoolValue("appconfig", "server_viplocalanim", false);
				// The VIP gate applies only after today's free upload is used. A non-VIP user who
				// then picks a local-source video gets a dialog offering membership, and the pick
				// is dropped.
				if(viplocalanim&&lasttime == false){

					if(animinfo.source == "本地"&&ModMgr.getUserMgr().vipStatus() != 1){
						// 本地视频的话提示下vip
						String msg = "因为带宽各方面的问题，本地视频上传暂时只对会员开放";
						if(serveronce){
							// 每天只能发一个
							msg = "因为带宽各方面的问题，非会员每天只能发布一个本地视频，现在开通会员有更多优惠哦";
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage(msg)
								.setPositiveButton("开通会员", vipListener)
								.setNegativeButton("取消", null).show();
						return;
					}
				}
				// The pick takes effect only when the return fragment is an UploadAnimFragment.
				// Otherwise the tap does nothing more and this fragment stays open.
				if(animinfo != null){
					if(frag != null&&frag instanceof UploadAnimFragment){
						((UploadAnimFragment)frag).setAnimInfo(animinfo);
						close();
					}
				}

			}		
		});
		m_catAdapter = new StaggeredLocalAnimAdapter(view.getContext());
		m_xListView.setAdapter(m_catAdapter);

		// Shown while a scan runs and hidden again in scanfinish.
		loading = view.findViewById(R.id.loading);
		// 2: scan already finished
		if(ScanMgr.getInstance().getScanStatus() == 2){
			m_catAdapter.addItemTop(ScanMgr.getInstance().getScanResult());
		}else{
			ScanMgr.getInstance().scanAllVideo(this);
			loading.setVisibility(View.VISIBLE);
		}
		return view;	
	}
	View loading;

	/**
	 * Must be called before the user taps an item, or every selection is ignored.
	 */
	public void setReturnFrag(Fragment fg){
		frag = fg;
	}
    View.OnClickListener clickListener = new View.OnClickListener()  {  
        public void onClick(View v) {  
        	if(v.getId() == R.id.returnbtn){
        		close();
        	}else if(v.getId() == R.id.tv_Right){
        		// 1: scan in progress
        		if(ScanMgr.getInstance().getScanStatus() == 1){
        			// Returning here keeps a second scan from starting over the one in progress.
        			return;
        		}
        		// The rescan reports back through the same delegate methods, so the list is
        		// rebuilt as results arrive.
        		ScanMgr.getInstance().rescanAllVideo(LocalAnimFragment.this);
        		loading.setVisibility(View.VISIBLE);
        	}
        }  
    };  	
	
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
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Each partial result replaces the list instead of adding to it, because addItemTop clears the
	 * list first.
	 */
	@Override
	public void scanprogress(ArrayList<AnimInfo> res) {
		if(m_catAdapter != null){
			m_catAdapter.addItemTop(res);
			m_catAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An empty final result hides the spinner, shows a toast and leaves the list as it was. Any
	 * other result replaces the list in full.
	 */
	@Override
	public void scanfinish() {
		if(m_catAdapter != null){
			if(ScanMgr.getInstance().getScanResult().size() == 0){
				loading.setVisibility(View.INVISIBLE);
				BaseToast.show("没有扫描到任何视频");
				return;
			}
			m_catAdapter.addItemTop(ScanMgr.getInstance().getScanResult());
			m_catAdapter.notifyDataSetChanged();
			loading.setVisibility(View.INVISIBLE);
		}
	}
}
