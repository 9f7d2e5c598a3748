/*
 * Drives a waterfall list of animation lists: a RequestDispatcher fetches pages and hands each raw
 * response back to onGaoNetResponseComplete, which parses it and prepends the first page or
 * appends later pages to the adapter. createView must run first, since it creates the dispatcher,
 * list and adapter that every other method uses. Taps either open the upload screen, hand an ad to
 * LocalADMgr, or fetch the list's detail and open the player. setKey swaps in a new ANIM_VIDEO
 * dispatcher, and destroy detaches the dispatcher so late responses are not delivered here.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.AnimlistResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.video.list.UpAnimListActivity;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class AnimListWaterfall  implements  	XListView.IXListViewListener, GaoINet.Delegate {
	 XListView             m_xListView;
	 StaggeredAnimListAdapter  m_catAdapter;	 
	 RequestDispatcher 	 m_dispatcher;
	 KwDate m_refreshDate;
	
	 Activity			  mActivity;
	 View				  mReturnTop;
	 public AnimListWaterfall(String key){
		 strkey = key;
	 }
	 
	
	 public void createView(View rootView,String source,Activity activity){
		 mActivity = activity;
		 strSource = source;
		 // Starts as an ANIM_LIST dispatcher with an empty key and this object as delegate; setKey
		 // later replaces it with an ANIM_VIDEO dispatcher.
		 m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_LIST,"",this);
		 m_xListView = (XListView)rootView.findViewById(R.id.waterfall_list);
		 m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@TargetApi(16)
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
						// The listener removes itself on its first call, so the measured width
						// reaches the adapter once; API 16 and later use
						// removeOnGlobalLayoutListener, older levels use the deprecated name.
						if (Utils.hasJellyBean())
							m_xListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						else
							m_xListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						int parentwidth = m_xListView.getMeasuredWidth();
							m_catAdapter.setParentWidth(parentwidth);
				}
			});
		 tipview = (TextView)rootView.findViewById(R.id.returntoptip);
		 m_xListView.setPullLoadEnable(true);
		
		 PLA_AdapterView.OnItemClickListener onItemClick = new PLA_AdapterView.OnItemClickListener(){			 
			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// position 1 opens the upload screen
				if(pos==1){
					// Each failing check starts its request and returns, so after granting storage
					// or logging in the user must tap again to reach the upload screen.
					if(!AppInfo.hasStoragePermissions(mActivity)){
						
						AppInfo.requestStoragePermissions(mActivity);
						return;
					}
					
					if(!ModMgr.getUserMgr().isLogin()){
						ModMgr.getUserMgr().Login(mActivity);
						return;
					}
					Intent intent = new Intent(mActivity,
							UpAnimListActivity.class);
					mActivity.startActivity(intent);
					return;
				}
				// Every position except 1 reads the item at pos-1; a tap at position 3 reads
				// position 2.
				AnimListItem item = (AnimListItem) (m_xListView.getItemAtPosition(pos-1));
				if(item==null) return;
				// A true result means LocalADMgr consumed the tap as an ad, so no detail request
				// is made.
				if(LocalADMgr.getInstance().doADClick(item, view))
					return;
				requestlistpart(item);
			}			 
		 };
		 
		 m_xListView.setOnItemClickListener(onItemClick);
		 m_xListView.setXListViewListener(this);
		 
		 m_catAdapter = new StaggeredAnimListAdapter(mActivity);
		 m_xListView.setAdapter(m_catAdapter);
		 
		 mReturnTop = rootView.findViewById(R.id.returntop);
		 if(mReturnTop!=null){
		 mReturnTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores -1 under appconfig/returntoptip on every tap, before either branch runs.
				ConfMgr.setIntValue("appconfig", "returntoptip", -1,false);
				// Outside the "mine" source, and when isForbIP is false, the button empties the
				// list and requests a random first page; otherwise it only scrolls back to the
				// top.
				if(!"mine".equals(source)&&!AppInfo.isForbIP()){
					m_catAdapter.clearAll();
					m_catAdapter.notifyDataSetChanged();				
				    m_dispatcher.refreshRand(true);
				}else{					
				    m_xListView.smoothScrollToPosition(0);
				}
			}
		});
		 }
		 m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener(){
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The tip is shown from first visible index 4 onward and hidden at 0 to 3.
				if(firstVisibleItem>3){
					showReturnTip(true);
				}else{
					showReturnTip(false);
				}
				
			}
			@Override
			public void onScrollStateChanged(PLA_AbsListView arg0, int arg1) {
			}			 
		 });
	 }
	  
  /**
   * Sends an async detail request for the item's id, with cache reads and writes allowed. An empty
   * response is ignored silently. Otherwise the JSON is parsed into the same AnimListItem. On
   * success the player opens with a bundle under "anim" holding the item and the source
   * "animlist"; a parse failure shows a toast.
   */
  void requestlistpart(AnimListItem animListItem){
	  GaoINet request = new GaoINet();
	  request.setCacheReadAllowed(true);
	  request.setCacheWriteAllowed(true);
	  String newurl = "http://api.example/listphp/getlist.php?act=getanimarrdetail&listid="+animListItem.id+"&"+UrlManagerUtils.getUrlSuffix();
	  request.requestAsync(newurl, new GaoINet.Delegate() {
		@Override
		public void onGaoNetResponseComplete(String response) {
			if(TextUtils.isEmpty(response)){
				return;
			}
			boolean bsuccess = RequestUtils.parseAnimlistDetailJson(response, animListItem);
			if(!bsuccess){
				BaseToast.show("数据解析错误，稍后再试");
			}else{
				Intent intent = new Intent(mActivity,PlayAnimActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("animlist", animListItem);
				data.putSerializable("source", "animlist");
				intent.putExtra("anim", data);
				mActivity.startActivity(intent);
			}
		}		  
	  });   
		  
  }
	/**
	 * Returns early only when the same String reference is passed. Otherwise it clears the list
	 * and detaches the old dispatcher, so its pending response cannot add stale items. It then
	 * starts a first-page request for the new key. Needs createView to have created the adapter.
	 */
	public void setKey(String key){
		if(key==strkey)return;
		strkey = key;
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		
		if(m_dispatcher!=null){
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_VIDEO,strkey,this);
		m_dispatcher.refresh(true);
	}
	 
	/**
	 * Detaching the delegate before dropping the dispatcher keeps an in-flight response from
	 * calling back into this object.
	 */
	public void destroy(){		
		m_xListView = null;
		m_catAdapter = null;
		if(m_dispatcher!=null){
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		
		    // Starts a refresh as soon as the header is laid out, so the first page loads without
		    // a pull.
		    m_xListView.startRefresh(true);
		
	}
	protected int lvIndext = 0;
	protected int status = 0; 
	@Override
	public void onRefresh(boolean bHeaderRefreshing) {
		if(m_dispatcher==null)
			 return;
		// Shows when the last first page arrived, or a fixed placeholder before any has.
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		if(m_dispatcher==null||m_dispatcher.isRequesting())
			return;
		// With nothing loaded there is no page to follow, so load-more becomes a pull refresh
		// instead.
		if(m_catAdapter.getCount()==0){
			m_xListView.startRefresh(false);
			return;
		}
		m_dispatcher.requestNextPage();
	}
	public void executeScrollTop(){
		m_xListView.smoothScrollToPosition(0);
	}
	VideoResponse totalresponse = new VideoResponse();
	
	@Override
	public void onGaoNetResponseComplete(String serverResponse) {
		// Both indicators stop before any check, so the spinner ends on failure too.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// A null dispatcher (after destroy) or an empty reply removes the footer and shows a
		// failure toast.
		if(m_dispatcher==null||TextUtils.isEmpty(serverResponse)){
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}	
		 AnimlistResponse response = RequestUtils.parseAnimListJson(serverResponse);	
		
		// An empty page removes the footer and leaves the total page count and adapter unchanged.
		if(response.videoList.isEmpty()){
			m_xListView.setFootViewNull();
			return ;
		}
		// The total must be set before curIsFirstPage and hasMorePage are consulted below.
		m_dispatcher.setTotalPage(response.iTotalPage);
		// The first page records the refresh time, selects position 1 and is prepended; every
		// later page is appended.
		if(m_dispatcher.curIsFirstPage()){
			rememberRefreshTime();
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(response.videoList);	
		}else{
			m_catAdapter.addItemLast(response.videoList);
		}
		m_catAdapter.notifyDataSetChanged();
		// Pull-load stays on only while the dispatcher reports pages beyond the current one.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}
	
	
	 String strSource;
	boolean bshowreturntop = false;
	TextView tipview;
	 public void showReturnTip(boolean bshow){
	  }
	String strkey;
	private String getRefreshTime() {
		  if(m_refreshDate!=null){
			  return m_refreshDate.toFormatString("MM-dd HH:mm");		     
		  }else{
			  return "╮(╯▽╰)╭";
		  }
		  
	}
	
	private void rememberRefreshTime(){
		m_refreshDate = new KwDate();		
	}
	
}
