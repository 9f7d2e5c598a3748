/*
 * Shows a list of apps fetched once from the server, with no paging. onCreateView turns off
 * pull-to-refresh and load-more on the XListView, attaches a StaggeredAppAdapter and calls
 * loaddata. loaddata requests the list through a GaoINet session that may read and write its
 * cache. The reply is parsed by parseAppData and the items are added to the top of the adapter.
 * Resume forwards to the adapter's resume.
 */
package com.zenbedor.ui.setting.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

import java.util.ArrayList;
import java.util.Map;

import me.maxwin.view.XListView;

public class AppFragment extends BaseSwipeFragment {
	public static final String Tag = "AppFragment";

	View rootview;
	
	XListView m_xListView; 
    StaggeredAppAdapter m_catAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	bInFragmentControl = false; 
		View rootView = inflater.inflate(R.layout.music_fragment, container,
				false);	 
		 
		rootview = rootView;

		m_xListView = (XListView) rootview.findViewById(R.id.waterfall_list); 
		m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false); 
		
		m_catAdapter = new StaggeredAppAdapter(getActivity());
		m_xListView.setAdapter(m_catAdapter); 
		loaddata();

		return rootView;
	}
	
	void loaddata(){
		GaoINet session = new GaoINet();
		session.setCacheReadAllowed(true);
		session.setCacheWriteAllowed(true);
		StringBuilder url = new StringBuilder();
		url.append("http://apps.example/php/getlist.php?act=getapplist&");
		url.append(UrlManagerUtils.getUrlSuffix());
		session.requestAsync(url.toString(), new GaoINet.Delegate()
		{
			@Override
			public void onGaoNetResponseComplete(String response) {
				// An empty or null response leaves the adapter untouched, so the list stays as it
				// was.
				if(TextUtils.isEmpty(response) ){
					return;
				}
				KwDebug.mustMainThread();
				 
				ArrayList<AppItem> arr = parseAppData(response);
		        // addItemTop gets the whole parsed batch, even when it is empty because the reply
		        // lacked an ok status.
		        m_catAdapter.addItemTop(arr);
		        m_catAdapter.notifyDataSetChanged(); 
			}
		});	
	} 
   
    @Override
    public void Resume(){
    	if (m_catAdapter != null) {
    		m_catAdapter.resume();
		} 
    }
    
    /**
     * Uses the same reply format as the VIP goods list: success must be ok and list must hold a
     * JSON array of app objects. Otherwise the result is an empty list.
     */
    ArrayList<AppItem> parseAppData(String json){
		ArrayList<AppItem> list = new ArrayList<AppItem>();
		Map<String, String> map = JsonUtils.jsonToMap(json);
		if (map == null) {
			return list;
		}
		String status = map.get("success");
		String jsonlist = map.get("list");
		
		if ("ok".equals(status) && jsonlist != null)
		{
			ArrayList<String> vida = JsonUtils.jsonToList(jsonlist);
			for (int i = 0; i < vida.size(); i++) {
				AppItem item = AppItem.parseApp(JsonUtils.jsonToMap(vida.get(i) ));
				list.add(item);
			}
		}
		return list;
	} 
    


	@Override
	public void onDestroy() {
		super.onDestroy(); 
		 
	}

}
