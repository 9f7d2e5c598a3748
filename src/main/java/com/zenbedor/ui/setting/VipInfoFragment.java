/*
 * Lets the user pick one of four VIP packages and buy it. onCreateView wires the buttons,
 * registers as a user-manager observer and starts requestGoods. requestGoods fetches the package
 * list on a pool thread, then parses it, fills the buttons and selects the first. arrgoods,
 * arrbtns and selIndex are shared by initGoodBtn, setSelectGood and the pay button, which buys
 * arrgoods[selIndex]. A VIP-open status of 1 closes the page, and onDestroy detaches the observer.
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.user.VipGood;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class VipInfoFragment extends BaseSwipeFragment implements IUserMgrObserver{
	public static final String Tag = "VipInfoFragment";
    View rootview;
    /**
     * Index of the selected package. It stays -1 until setSelectGood first succeeds, and the pay
     * button does nothing while it is -1.
     */
    int selIndex = -1;
    private ArrayList<VipGood> arrgoods = new ArrayList<VipGood>();
    ArrayList<View> arrbtns = new ArrayList<View>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
                R.layout.vip_info_fragment, container, false);
		
	    BaseImageView btnreturn = (BaseImageView)rootView.findViewById(R.id.returnbtn);
	    btnreturn.setOnClickListener(this.onclick);
	    
	    this.rootview = rootView;
	    requestGoods();//请求商品列表

	    
	    if (ModMgr.getUserMgr().vipStatus() == 1) {
			TextView tvhead =  (TextView)rootView.findViewById(R.id.headtitle);
			tvhead.setText("续费");
		}
	    View btn1 = rootView.findViewById(R.id.good1);
	    btn1.setOnClickListener(onclick);
	    // good1 is drawn as selected right away, but selIndex stays -1 until the goods arrive and
	    // setSelectGood(0) runs.
	    btn1.setSelected(true);
	    arrbtns.add(btn1);
	    
	    View btn2 = rootView.findViewById(R.id.good2);
	    btn2.setOnClickListener(onclick);
	    arrbtns.add(btn2);
	    
	    
	    View btn3 = rootView.findViewById(R.id.good3);
	    btn3.setOnClickListener(onclick);
	    arrbtns.add(btn3);
	    
	    View btn4 = rootView.findViewById(R.id.good4);
	    btn4.setOnClickListener(onclick);
	    arrbtns.add(btn4);
	    
	    View btnpay = rootView.findViewById(R.id.paybtn);
	    btnpay.setOnClickListener(onclick);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, this);
		return rootView;
	}
	  
	void  requestGoods(){
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,
				new Runnable() {
					@Override
					public void run() {
						StringBuilder url = new StringBuilder();
						url.append("http://apps.example/php/getlist.php?act=");
						url.append("getvipgoods");
						url.append("&");
						url.append(UrlManagerUtils.getUrlSuffix());
						String ret = null;
						int i = 0;
						// Makes up to three attempts and stops at the first non-null reply. If all
						// three fail, json is null and the runner shows the error toast.
						while( i < 3 && ret == null){
							 ret = HttpSession.getString(url.toString());
							 i++;
						}
						final String json = ret; 
						// Parsing and view updates run inside the runner passed to syncRun, not on
						// the pool thread. The final copy of ret is what lets the inner class read
						// it.
						MessageManager.getInstance().syncRun(new MessageManager.Runner()  {
							@Override
							public void call() {
								if (TextUtils.isEmpty(json) ) {
									BaseToast.show("网络发生错误，请稍后再试！");
								}
								else {
									arrgoods = parseGoods(json);
									initGoodBtn();
									setSelectGood(0);
								}
							}
						});
					}
				});
	}
	void initGoodBtn(){
		// Buttons are filled only when there are no more goods than buttons. With fewer goods, the
		// extra buttons keep their layout text.
		if (arrgoods.size() > arrbtns.size() ) {
			return;
		}
		DecimalFormat df=(DecimalFormat)DecimalFormat.getInstance(); 
		df.applyPattern("0.00");  
		for (int i = 0; i < arrbtns.size() && i < arrgoods.size(); i++) {
			TextView name = (TextView) arrbtns.get(i).findViewById(R.id.goodname);
			TextView price = (TextView) arrbtns.get(i).findViewById(R.id.goodprice);

			name.setText(arrgoods.get(i).gname); 
			if (arrgoods.get(i).gname.equals("永久会员")) {
				name.setText("永久会员(100年)");
			}
			// price is stored in hundredths: 1990 gives 19.9, which pattern 0.00 formats as 19.90.
			price.setText("￥" + df.format(arrgoods.get(i).price / 100.0)); 
			
			// The bonus tip is set only for a positive score; otherwise scoretip keeps whatever
			// the layout gives it.
			if (arrgoods.get(i).score>0) {
				int score = arrgoods.get(i).score; 
				TextView tvscore = (TextView)arrbtns.get(i).findViewById(R.id.scoretip);
				tvscore.setText("送"+ score +"个金币");
			} 
		}
	}
	
	/**
	 * Expects an object whose success field is ok and whose list field is a JSON array of package
	 * objects. Any other shape yields an empty list, so nothing is filled or selected.
	 */
	ArrayList<VipGood> parseGoods(String json){
		ArrayList<VipGood> list = new ArrayList<VipGood>();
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
				VipGood item = VipGood.parseGood(JsonUtils.jsonToMap(vida.get(i) ));
				list.add(item);
			}
		}
		return list; 
	}
	
	void setSelectGood(int idx){
		// Selection needs exactly as many goods as buttons. Fewer goods return here; more goods
		// return after the highlight and index change but before the total is shown. Repeating the
		// current index is a no-op, and the first call with 0 proceeds because selIndex starts at
		// -1.
		if (arrgoods.size() < arrbtns.size()) {
			return;
		}
		if (this.selIndex == idx ) {
			return;
		}
		for (int i = 0; i < arrbtns.size(); i++) {
			if (idx == i) {
				arrbtns.get(i).setSelected(true);
			}
			else {
				arrbtns.get(i).setSelected(false);
			}
		}
		selIndex = idx; 
		if (arrgoods.size() > arrbtns.size() ) {
			return;
		} 
		 
		 DecimalFormat df=(DecimalFormat)DecimalFormat.getInstance(); 
		  df.applyPattern("0.00");  
		  // With goods priced 1990, 2990, 3990 and 9990 and idx 2, the total reads 39.90.
		  String price= df.format(arrgoods.get(selIndex).price / 100.0);   
		
		TextView tvpay = (TextView)rootview.findViewById(R.id.pricetip);
		tvpay.setText("总计：￥"+price);
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.returnbtn) {
				close();
			}
			else if (v.getId() == R.id.good1) {
				setSelectGood(0);
			}
			else if (v.getId() == R.id.good2) {
				setSelectGood(1);
			}
			else if (v.getId() == R.id.good3) {
				setSelectGood(2);
			}
			else if (v.getId() == R.id.good4) {
				setSelectGood(3);
			}
			else if (v.getId() == R.id.paybtn) { // 购买
				// A logged-out user is offered a dialog whose positive button starts login. The
				// purchase is not retried afterwards.
				if (ModMgr.getUserMgr().isLogin() == false) {
					new AlertDialog.Builder(getActivity()).setMessage("需要先登录才可以开通会员哦").setPositiveButton("确定", loginListener).setNegativeButton("取消", null).show();
					return;
				}
				if (selIndex !=-1 && selIndex < arrgoods.size() ) {
					ModMgr.getUserMgr().buyvip(arrgoods.get(selIndex));
				}
			}
		}
	};
	DialogInterface.OnClickListener loginListener = new  DialogInterface.OnClickListener() {
		
		@Override 
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(getActivity());
		}  
	};

	@Override 
	public void onDestroy() {  
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, this);  
		super.onDestroy(); 
	}
	
	@Override
	public void IUserMgrObserver_AutoLoginSuccess() {

	}

	@Override
	public void IUserMgrObserver_LoginSuccess() {

	}

	@Override
	public void IUserMgrObserver_LoginFailed() {

	}

	@Override
	public void IUserMgrObserver_LoginOut() {

	}

	@Override
	public void IUserMgrObserver_RefreshInfo() {

	}

	@Override
	public void IUserMgrObserver_RemoveAd(boolean isremoved) {

	}

	@Override
	public void IUserMgrObserver_OpenVip(int status) {
		// Status 1 is the only value that closes the page; any other status is ignored.
		if (status == 1) {
			close();
		}
		
	}
}
