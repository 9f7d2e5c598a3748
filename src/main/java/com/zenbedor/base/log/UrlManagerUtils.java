/*
 * Builds and caches the query parameters that requests carry, from AppInfo and DeviceInfo values
 * plus the logged-in user ID. The real-time log URL and the suffix map are computed once and then
 * reused. The user ID is read inside a MessageManager.syncRun runner, and the string suffix is
 * cached only once a login is seen. replayDomain swaps the part of a URL up to its first ".com"
 * for another prefix.
 */
package com.zenbedor.base.log;

import android.text.TextUtils;

import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.util.HashMap;

public class UrlManagerUtils {

	/**
	 * The cached suffix; it stays empty until getUrlSuffix runs while a user is logged in.
	 */
	public static String tag_added;
	private static String real_time_log_url;

	public static String getRealTimeLogUrl() {

		// Built on the first call only, so later changes to the version, device or server IDs do
		// not appear in it.
		if (real_time_log_url == null) {
			real_time_log_url = String.format("http://log.example/uplog?ver=%s&uid=%s" + "&sid=%s&app=%s", AppInfo.VERSION_CODE, DeviceInfo.DEVICE_ID,
					AppInfo.SERVER_ID, "FuCiYuan");

		}

		return real_time_log_url;
	}
	
	private static HashMap<String, String> tag_added_map;	
	/**
	 * Cleared by the first call that finds a logged-in user; after that the loginuid stored in
	 * tag_added_map is reused without asking again.
	 */
	private static boolean needCheckLogin = true;

	/**
	 * 在每个url后面加上一个标示ver=
	 */
	public static String getUrlSuffix() {

		if (TextUtils.isEmpty(tag_added)) {

			final StringBuilder fsb = new StringBuilder("plat=ar&ver=").append(AppInfo.VERSION_CODE).append("&did=").append(DeviceInfo.DEVICE_ID)
					.append("&sid=").append(AppInfo.SERVER_ID).append("&channel=").append(AppInfo.CHANNEL).append("&app=").append("FuCiYuan")
					.append("&source=xinfu").append("&iscover=").append(AppInfo.COVER_INSTALL).append("&forb=").append(AppInfo.ISFORTIP).append(
							"&loginuid=");

			// With no user logged in, nothing is appended, tag_added stays empty, and the returned
			// suffix ends in "loginuid=".
			MessageManager.getInstance().syncRun(new MessageManager.Runner() {

				@Override
				public void call() {

					if (ModMgr.getUserMgr().isLogin()) {
						fsb.append(ModMgr.getUserMgr().getUserID());
						tag_added = fsb.toString();
					}

				}
			});

			return fsb.toString();
		}
		return tag_added;
	}
	
	public static HashMap<String,String> getUrlSuffixMap(){
		
		if(tag_added_map==null){						
			tag_added_map=new HashMap<String, String>();
			
			tag_added_map.put("plat","ar");
			tag_added_map.put("ver",AppInfo.VERSION_CODE);
			tag_added_map.put("uid",DeviceInfo.DEVICE_ID);
			tag_added_map.put("sid",AppInfo.SERVER_ID);
			tag_added_map.put("channel", AppInfo.CHANNEL);
			tag_added_map.put("app","FuCiYuan");
			tag_added_map.put("forb",AppInfo.ISFORTIP);
			tag_added_map.put("source", "xinfu");
			// The map holds strings, so the boolean is stored as the text true or false.
			tag_added_map.put("iscover",AppInfo.COVER_INSTALL?"true":"false");
		}
		
		// Callers get a copy, so their edits never reach the cached map.
		final HashMap<String,String> ret=new HashMap<String, String>(tag_added_map); 

		if(needCheckLogin){
			
			MessageManager.getInstance().syncRun(new MessageManager.Runner() {
				
				@Override
				public void call() {
					if (ModMgr.getUserMgr().isLogin()) {
						String s=String.valueOf(ModMgr.getUserMgr().getUserID());
						tag_added_map.put("loginuid", s);
						ret.put("loginuid", s);
						needCheckLogin=false;
					}else{
						// Only the copy gets the empty value, so the cached map has no loginuid
						// until a login is seen.
						ret.put("loginuid", "");
					}
					
				}
			});
		}
		
		return ret;
	}

	

	/**
	 * 替换域名
	 */
	public static String replayDomain(String url, String newDomain) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}

		// Example: for "ab.com/p" the index is 2, the substring is "ab.com", and the result is
		// newDomain + "/p"; replace() also swaps any later copy of that prefix.
		int index = url.indexOf(".com");
		if (index != -1) {
			String substring = url.substring(0, index + 4);
			url=url.replace(substring, newDomain);
			
			return url;
		}

		else
			return url;

	}
}
