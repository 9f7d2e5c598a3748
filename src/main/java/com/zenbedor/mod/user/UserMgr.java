/*
 * Keeps the signed-in user's identity, admin type and VIP or ad-removal purchase state, and tells
 * observers when any of them changes. init restores the login from ConfMgr "appconfig" keys,
 * refreshes it with an auto-login POST, then asks for the VIP status, which it reuses for the day
 * while the stored check date equals today. Network calls run on KwThreadPool threads, and their
 * results are applied to the shared fields inside MessageManager.syncRun callbacks. buyvip turns
 * an encrypted order reply into a WeChat PayReq and keeps its trade id, which checkTrade later
 * uses once to grant VIP.
 */
package com.zenbedor.mod.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.LoginActivity;
import com.zenbedor.folkking.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserMgr implements IUserMgr {

	/**
	 * Values for nvipstatus: checkVip maps server code 200 to VIP_YES, 199 to VIP_OUTTIME, and 197
	 * or 198 to VIP_NO, while setFreeVip sets VIP_FREE.
	 */
	public static final int VIP_NOCHECK = 0;//无需检测vip,所有功能开放
	public static final int VIP_YES = 1;//用户vip高级用户
	public static final int VIP_OUTTIME = 2;//用户vip时间过期
	public static final int VIP_NO = 3;//用户非vip用户
	public static final int VIP_CHECKERR = 4;//用户vip验证失败
	public static final int VIP_FREE = 5;//用户vip免费
	
	private int level;
	/**
	 * Admin type parsed by checkAdmin, where 0 means no admin rights; logout sets it back to 0.
	 */
	private int usertype;
	String strUserDevice;
	/**
	 * Positive button of the ad-removal dialog; it buys whatever removeadItem holds at click time,
	 * not when the dialog was built.
	 */
	DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			buyvip(removeadItem);
		}
	};
	
	@Override
	public void init() {
		loadData();
		doAutoLogin();
		checkVip();
	}

	@Override
	public void release() {
		// Writes the four login fields back to ConfMgr.
		saveData();
	}

	@Override
	public boolean Login(Activity context) {
		// Without phone permissions this only requests them, and the caller has to call again; the
		// result is true in both cases.
		if(AppInfo.hasPhonePermissions(context)){
			context.startActivity(new Intent(context,LoginActivity.class));
		}else{
			AppInfo.requestPhonePermissions(context);	
		}
		return true;
	}
	@Override
	public void logout(){
		// Does nothing when logged out, so no LoginOut event is sent twice.
		if(!isLogin())return;
		// Clearing before saving writes the fields of the new empty UserItem over the stored login
		// keys, so the next loadData starts logged out.
		clearData();
		saveData();
		usertype = 0;
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
					@Override
					public void call() {
						ob.IUserMgrObserver_LoginOut();
					}
				});
	}
	
	@Override
	public boolean isLogin(){
		// A positive id is the only login test, and loadData's fallback of 0 reads as logged out.
		return useritem.id > 0;
	}
	
	@Override
	public int getLoginType(){
		return useritem.loginType;
	}
	
	@Override
	public int getUserID(){
		return useritem.id;
	}
	
	@Override
	public String getUserPicUrl(){
		return useritem.upic;
	}
	
	@Override
	public String getUserName(){
		return useritem.name;
	}

	@Override
	public void setPhone(String phone) {
		useritem.phone = phone;
	}
	@Override
	public UserItem getUserItem(){
		return useritem;
	}
		
	@Override
	public void setUserName(String uname) {
		useritem.name = uname;
		saveData();
	}

	@Override
	public void setUserPicUrl(String upic) {
		useritem.upic = upic;
		saveData();
	}

	@Override
	public void checkAdmin() {
		// The request runs on a pool thread and the value is applied in syncRun. An empty reply
		// leaves usertype unchanged, and the reply is parsed with String2Int using 0 as the
		// fallback argument.
		Runner runner = new Runner(){
			@Override
			public void call() {
				String url = "http://api.service.example/php/getlist.php?act=admintype&"+UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				if(!TextUtils.isEmpty(ret)){
					MessageManager.getInstance().syncRun(new Runner(){
						@Override
						public void call() {
							usertype = StringUtils.String2Int(ret, 0);
							// Stored under admin_type; a nonzero type also marks LocalADMgr as
							// admin.
							ConfMgr.setIntValue("appconfig", "admin_type", usertype, false);
							if(usertype != 0)
								LocalADMgr.getInstance().setAdmin(true);
						}
					});
				}
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}
	
	@Override
	public int getAdminType(){
		return usertype;
	}
	
	@Override
	public void onSuccess(int logintype,int id,String name,String upic){
		useritem.id = id;
		useritem.upic = upic;
		useritem.name = name;
		useritem.loginType = logintype;
		AppInfo.setLocalDevice(id);
		// Reset here and in loadData each time the identity is set.
		UrlManagerUtils.tag_added = null;
		saveData();
		ConfMgr.setStringValue("appconfig", "checkvipdate", "",false);
		//检测用户的VIP状态
		ModMgr.getUserMgr().checkVip();
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
					@Override
					public void call() {
						ob.IUserMgrObserver_LoginSuccess();
					}
				});
	}
	
	@Override
	public void onFailed(){
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
					@Override
					public void call() {
						ob.IUserMgrObserver_LoginFailed();
					}
				});
	}
	
	private void loadData(){
		// The fallbacks 0 and "" describe a logged-out user.
		useritem.id = ConfMgr.getIntValue("appconfig", "login_uid", 0);
		useritem.upic = ConfMgr.getStringValue("appconfig", "login_pic", "");
		useritem.name =	ConfMgr.getStringValue("appconfig", "login_uname", "");
		useritem.loginType = ConfMgr.getIntValue("appconfig", "login_type", 0);
		UrlManagerUtils.tag_added = null;
	}
	
	private void saveData(){
		ConfMgr.setIntValue("appconfig", "login_uid", useritem.id,false);
		ConfMgr.setStringValue("appconfig", "login_pic", useritem.upic,false);
		ConfMgr.setStringValue("appconfig", "login_uname", useritem.name,false);
		ConfMgr.setIntValue("appconfig", "login_type", useritem.loginType,false);
	}
	
	private void clearData(){
		// Replaces rather than changes the item, so an object returned earlier by getUserItem
		// keeps the old values.
		useritem = new UserItem();
	}
	
	private void doAutoLogin(){
		// Only a saved login is refreshed; the POST sends the URL suffix map plus type=auto and
		// the device address.
		if(!isLogin())return;
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				String url = "http://account.service.example/login";
				HashMap<String, String> paras = UrlManagerUtils.getUrlSuffixMap();
				paras.put("type", "auto");
				paras.put("did", DeviceInfo.MAC_ADDR);
				final String ret = HttpSession.getStringByPost( url, paras, true);
				// Each parse step returns quietly on empty or malformed data, so a failed
				// auto-login keeps the cached identity and sends no event.
				if(TextUtils.isEmpty(ret))return;
				Map<String, String> maps = JsonUtils.jsonToMap(ret);
				if(maps == null || maps.size() == 0 )return;
				String success = (String)maps.get("success");
				if(!"ok".equals(success))return;
				String strUser = maps.get("result");
				if(TextUtils.isEmpty(strUser))return;
				ArrayList<String> lists = JsonUtils.jsonToList(strUser);
				if(lists == null || lists.size() == 0)return;
				 
				// Only the first element of the result list is read.
				Map<String, String> xmaps = JsonUtils.jsonToMap(lists.get(0));
				if(xmaps == null || xmaps.size() == 0 )return;
				boolean bNeedRefreshInfo = false;
				String pic = xmaps.get("pic");
				// Picture and name are replaced only by non-empty values that differ; any change
				// makes the new values get saved and sends RefreshInfo after LoginSuccess.
				if(!TextUtils.isEmpty(pic) && !pic.equals(useritem.upic)){
					useritem.upic = pic;
					bNeedRefreshInfo = true;
				}
				String name = xmaps.get("name");
				if(!TextUtils.isEmpty(name) && !name.equals(useritem.name)){
					useritem.name = name;
					bNeedRefreshInfo = true;
				}
				checkVip();
				MessageManager.getInstance().asyncNotify(
						MessageID.OBSERVER_USERMGR,
						new Caller<IUserMgrObserver>() {
							@Override
							public void call() {
								ob.IUserMgrObserver_LoginSuccess();
							}
						});
				if(bNeedRefreshInfo){
					saveData();
					MessageManager.getInstance().asyncNotify(
							MessageID.OBSERVER_USERMGR,
							new Caller<IUserMgrObserver>() {
								@Override
								public void call() {
									ob.IUserMgrObserver_RefreshInfo();
								}
							});
				}
			}
			
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,runnable);
	}

	/**
	 * Item of the latest order; checkTrade reads its score to credit points after payment.
	 */
	private VipGood goodItem;
	
	@Override
	public void buyvip(final VipGood item){
		// Guards run in order: a pending verification or order blocks a new one, then a device id
		// or login is needed, then an installed WeChat client.
		if(bchecktrade)
		{
			BaseToast.show("正在验证订单，请稍后");
			return;
		}
		if(brequesttrade){
			BaseToast.show("正在生成订单");
			return;
		}
		if(TextUtils.isEmpty(getDevice()) && !ModMgr.getUserMgr().isLogin()){
			BaseToast.show("您需要登录才能开通vip哦");
			return;
		}
		if(!App.getInstance().getWXAPI().isWXAppInstalled()){
			BaseToast.show("您未安装微信客户端或当前微信版本太低");
			return;
		}
		BaseToast.show("正在生成订单,请稍后");
		// Clearing the cached check date makes the next checkVip query the server.
		ConfMgr.setStringValue("appconfig", "checkvipdate", "",false);
		// Set before the thread starts and cleared only in the syncRun callback, so every outcome,
		// including network failure, releases it.
		brequesttrade = true;
		goodItem = item;
		//生成订单
		HashMap<String,String> urlpara = new HashMap<String, String>();
		String strpara = "";
		if(!TextUtils.isEmpty(getDevice())){
			urlpara.put("did", getDevice());
		}
		if(isLogin()){
			urlpara.put("uid", ""+useritem.id);
		}
		urlpara.put("gid", ""+item.gid);			
		// If encoding throws, strpara stays empty and the order goes out with an empty data
		// parameter.
		try {
			strpara = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(urlpara)),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String strpara1 = strpara;
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,new Runnable(){
			@Override
			public void run() {
				String strUrl = "http://api.service.example/php/pay.php?act=order&data="+strpara1+"&"+UrlManagerUtils.getUrlSuffix();
				String str = null;
				int count = 0;
				// With count starting at 0, the test passes for 0, 1 and 2, so there are at most
				// three attempts, and the loop stops at the first non-null reply.
				while(count++ < 3 && str == null){
					str = HttpSession.getString(strUrl);
				}
				final String ret = str;				
				MessageManager.getInstance().syncRun(new Runner(){
					@Override
					public void call() {
						brequesttrade = false;
						IWXAPI api = App.getInstance().getWXAPI();
						if(ret == null) 
							BaseToast.show("网络发生错误，请稍后再试！");
						else{
							// A null decrypt result means the reply body could not be read.
							String data = EasyAES.decryptString(ret);
							if(data == null)
								BaseToast.show("数据发生错误，请联系VIP客服");
							else {
								PayReq req = parsePrePayID(data);
								if(req != null)
									api.sendReq(req);
								else 
									BaseToast.show("服务器发生错误，请联系vip客服");							
							}
						}
					}});
			}});
	}
	
	private PayReq parsePrePayID(String ret){
		// Only retCode 200 yields a request. Any other code is shown in a toast and null is
		// returned, and a map that cannot be parsed also gives null, without a toast. When tid is
		// present it becomes tradeID for checkTrade.
		Map<String, String> map = JsonUtils.jsonToMap(ret);
		String retCode = null;
		if(map != null){
			retCode = (String)map.get("retCode");
			if(StringUtils.String2Int(retCode, 0) == 200){
				PayReq req = new PayReq();
				req.appId			= "YOUR_WECHAT_APP_ID";
				req.partnerId		= (String)map.get("partnerid");
				req.prepayId		= (String)map.get("prepayid");
				req.packageValue	= (String)map.get("package");
				req.nonceStr		= (String)map.get("noncestr");
				req.timeStamp		= (String)map.get("timestamp");
				req.sign			= (String)map.get("sign");
				String tradeid = (String)map.get("tid");
				if(tradeid != null)
					tradeID = tradeid;
				return req;
			}else{
				BaseToast.show("生成订单失败，错误代码："+retCode);
			}
		}
		return null;
	}
	
	/**
	 * Non-null from a successful order until checkTrade or the next checkVip server reply clears
	 * it.
	 */
	private String tradeID;
	private boolean brequesttrade = false;
	private boolean bchecktrade = false;
	
	/**
	 * Stays VIP_NOCHECK until checkVip loads it from the cache or from the server.
	 */
	private int nvipstatus = VIP_NOCHECK;
	private VipGood removeadItem;
	
	private String strVipDeadLine;
	
	@Override
	public void checkTrade() {
		if(TextUtils.isEmpty(tradeID))return;
		tradeID = null;
		// Reads the status before it is overwritten to pick the renewal or first-purchase message;
		// on renewal the deadline is blanked until the next server check.
		if(nvipstatus == VIP_YES){
			BaseToast.show("续费成功！");
			strVipDeadLine ="";
		}
		else BaseToast.show("开通vip成功！");
		ConfMgr.setStringValue("appconfig", "checkvipdate", "",false);
		nvipstatus = VIP_YES;
		ConfMgr.setIntValue("appconfig", "vipstatus", nvipstatus, false);
		setVipRight();
		// Points from the bought item are added to useritem.score and sent to INewTagObserver
		// listeners before the OpenVip event.
		if(goodItem != null && goodItem.score > 0){
			changeScore(goodItem.score);
			MessageManager.getInstance().syncNotify(
					MessageID.OBSERVER_NEWTAG,
					new Caller<INewTagObserver>() {
						@Override
						public void call() {
							ob.INewTagObserver_ScoreChange(goodItem.score);
						}
					});
		}
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
					@Override
					public void call() {
						ob.IUserMgrObserver_OpenVip(nvipstatus);
					}
				});
	}

	@Override
	public void setFreeVip() {
		// Not written to ConfMgr, so this status lives only in memory.
		nvipstatus = VIP_FREE;
		LocalADMgr.getInstance().closeAllAd();
	}
	
	private void setVipRight() {
		LocalADMgr.getInstance().closeAllAd();
	}
	
	@Override
	public String getDevice() {
		// Returns "" when MAC_ADDR equals either of these two fixed addresses, so callers treat
		// them as having no device id; any other value is returned as is.
		if("02:00:00:00:00:00".equals(DeviceInfo.MAC_ADDR))return "";
		if("00:00:00:00:00:00".equals(DeviceInfo.MAC_ADDR))return "";
		return DeviceInfo.MAC_ADDR;
	}

	//检测vip状态
	@Override
	public void checkVip() {
		//既无设备号也未登录时无法检测
		if(TextUtils.isEmpty(getDevice()) && !isLogin())return;
		//文件保留的检测记录
		String checkdate = ConfMgr.getStringValue("appconfig", "checkvipdate", "");
		// A stored date equal to today's KwDate string means the saved status and deadline are
		// reused without a request.
		String date = new KwDate().today();
		if(!TextUtils.isEmpty(checkdate) && checkdate.equals(date)){
			nvipstatus = ConfMgr.getIntValue("appconfig", "vipstatus", VIP_NOCHECK);
			strVipDeadLine = ConfMgr.getStringValue("appconfig", "vipdeadline", "");
			if(nvipstatus == VIP_YES)
				setVipRight();
			return;
		}
		if(TextUtils.isEmpty(getDevice()) && useritem.id == 0)return;
		//开始检测
		HashMap<String,String> urlpara = new HashMap<String, String>();
		String strpara = "";
		if(!TextUtils.isEmpty(getDevice())){
			urlpara.put("did", getDevice());
		}	
		if(isLogin()){
			urlpara.put("uid", ""+useritem.id);			
		}	
		try {
			strpara = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(urlpara)),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String strpara1 = strpara;
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,new Runnable(){
			@Override
			public void run() {
				String str = null;
				int count = 0;
				String url = "http://api.service.example/php/server.php?act=isvip&data="+strpara1+"&"+UrlManagerUtils.getUrlSuffix();
				// Same bound as in buyvip: at most three attempts.
				while(count++ < 3 && str == null){
					str = HttpSession.getString(url);	
				}
				final String ret = str;
				MessageManager.getInstance().syncRun(new Runner(){
					@Override
					public void call() {
						// Any reply clears tradeID, so a later checkTrade call does nothing.
						tradeID = null;
						// On network failure the last saved status is restored, and only VIP_YES
						// closes ads and notifies; the check date is not saved, so the next call
						// tries again.
						if(ret == null){
							nvipstatus = ConfMgr.getIntValue("appconfig", "vipstatus", VIP_NOCHECK);
							strVipDeadLine = ConfMgr.getStringValue("appconfig", "vipdeadline", "");
							if(nvipstatus == VIP_YES){
								setVipRight();
								MessageManager.getInstance().asyncNotify(
										MessageID.OBSERVER_USERMGR,
										new Caller<IUserMgrObserver>() {
											@Override
											public void call() {
												ob.IUserMgrObserver_OpenVip(nvipstatus);
											}
										});
							}
							return;
						}
						String data = EasyAES.decryptString(ret);
						// Same fallback as a network failure, plus an error toast.
						if(data == null){
							nvipstatus = ConfMgr.getIntValue("appconfig", "vipstatus", VIP_NOCHECK);
							strVipDeadLine = ConfMgr.getStringValue("appconfig", "vipdeadline", "");
							if(nvipstatus == VIP_YES){
								setVipRight();
								MessageManager.getInstance().asyncNotify(
										MessageID.OBSERVER_USERMGR,
										new Caller<IUserMgrObserver>() {
											@Override
											public void call() {
												ob.IUserMgrObserver_OpenVip(nvipstatus);
											}
										});
							}
							BaseToast.show("数据发生错误，请联系qq：10000000");
							return;
						}
						Map<String, String> map = JsonUtils.jsonToMap(data);
						if(map != null){
							String retCode = (String)map.get("retCode");
							int ncode = StringUtils.String2Int(retCode, 0);
							// Codes other than 200, 199, 198 and 197 leave nvipstatus as it was,
							// but it is still saved with today's date and reused for the rest of
							// the day.
							if(ncode == 200){
								nvipstatus = VIP_YES;
								strVipDeadLine = (String)map.get("deadline");
								setVipRight();
							}else if(ncode == 199){
								nvipstatus = VIP_OUTTIME;
							}else if(ncode == 198 || ncode == 197 ){
								nvipstatus = VIP_NO;
							}
							// These three writes are the daily cache read at the top of this
							// method.
							ConfMgr.setIntValue("appconfig", "vipstatus", nvipstatus, false);
							ConfMgr.setStringValue("appconfig", "checkvipdate", date, false);
							ConfMgr.setStringValue("appconfig", "vipdeadline", strVipDeadLine, false);
							MessageManager.getInstance().asyncNotify(
									MessageID.OBSERVER_USERMGR,
									new Caller<IUserMgrObserver>() {
										@Override
										public void call() {
											ob.IUserMgrObserver_OpenVip(nvipstatus);
										}
									});
						}
					}});
			}});
	}
		
	void requestRemoveadGood(final Activity context){
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,new Runnable(){
			@Override
			public void run() {
				String str = null;
				int count = 0;
				String url = "http://api.service.example/php/getlist.php?act=getremoveadgoods&"+UrlManagerUtils.getUrlSuffix();
				// Starting from 0, count++ < 1 allows a single attempt.
				while(count++ < 1 && str == null){
					str = HttpSession.getString(url);	
				}
				final String ret = str;
				MessageManager.getInstance().syncRun(new Runner(){
					@Override
					public void call() {
						// An empty reply is shown as the no-event toast.
						if(TextUtils.isEmpty(ret)){
							BaseToast.show("未到活动时间");
							return;
						}
						Map<String, String> maps = JsonUtils.jsonToMap(ret);
						if(maps == null)return;
						String success = (String)maps.get("success");
						String strgoods = maps.get("list");
						if(!"ok".equals(success) || strgoods == null)return;
						ArrayList<String> xlists = JsonUtils.jsonToList(strgoods);
						// Each listed good is parsed into removeadItem and gets its own dialog, so
						// with several goods removeadItem ends as the last one.
						for(int i = 0; i < xlists.size(); ++i){
							Map<String, String> xmaps = JsonUtils.jsonToMap(xlists.get(i));
							removeadItem = VipGood.parseGood(xmaps);
							initRemoveadDialog(context);
						}					
					}});
			}});
	}
	
	private void initRemoveadDialog(Activity context){
		if(removeadItem == null)return;
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.removeaddialog, null);
		TextView adtip = (TextView) layout.findViewById(R.id.adtip);
		// The price is divided by 100 for display; a price of 600 shows as 6.
		adtip.setText("永久去除腐次元中所有广告（包括腐图,漫画,腐吧,腐文等等的广告）,仅需"+removeadItem.price/100+"元");
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle("限时活动").setView(layout)
		.setPositiveButton("立即购买", mLsn).show();
		// The dialog closes on back press or a touch outside, without buying.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void ShowRemoveadDialog(final Activity context) {
		// Without a device id or login, this opens the login flow instead. A cached removeadItem
		// is shown directly; otherwise the goods are fetched first and the dialog appears from
		// that callback.
		if(TextUtils.isEmpty(getDevice()) && !isLogin()){
			Login(context);
			return;
		}
		if(isRemoveAd()){
			BaseToast.show("您已经购买了去广告包,重启下腐次元试试吧");
		}else{
			if(removeadItem == null){
				requestRemoveadGood(context);
			}else{
				initRemoveadDialog(context);
			}	
		}
	}
	
	@Override
	public boolean isforbiduser() {
		// Any nonzero stat counts as forbidden.
		return useritem.stat != 0;
	}

	@Override
	public void changeScore(int nScore) {
		// Changes the in-memory score only; saveData does not store score.
		useritem.score += nScore;
	}
	
	@Override
	public boolean isRemoveAd(){
		// True only when removeaduser is 1; it starts at -1.
		return (removeaduser == 1);
	}
	
	@Override
	public int vipStatus(){
		return nvipstatus;
	}
	
	@Override
	public String getVipDeadLine(){
		return strVipDeadLine;
	}
	
	private int removeaduser = -1;
	/**
	 * Package-visible and swapped out by clearData; every getter reads the current instance.
	 */
	UserItem useritem = new UserItem();


}
