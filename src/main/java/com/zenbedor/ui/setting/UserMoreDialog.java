/*
 * Shows a full-width bottom sheet of actions for a user: cancel, report, and, when the shown user
 * is the logged-in one, edit name and edit face instead of report. The constructor runs init,
 * which builds the layout and hides the two edit rows; setUser must be called afterwards to choose
 * which rows appear. Each action starts its activity or report and then dismisses the dialog
 * through the overridden dismiss, which sets the window animation first.
 */
package com.zenbedor.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.user.UserFaceActivity;
import com.zenbedor.ui.user.UserNameActivity;

public class UserMoreDialog extends Dialog{
	protected Window window = null;
	protected Context mContext;
     
    private UserItem userItem;
	/**
	 * One listener is shared by all four rows. As a field initializer it is assigned before the
	 * constructor body calls init, so init can attach it.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cancelpanel) {
				dismiss();
			}
			else if (v.getId() == R.id.reportpanel) {
				ReportMgr.getInst().reportUser(userItem, mContext);
				dismiss();
			}
			else if (v.getId() == R.id.namechange) {
				Intent intent = new Intent(mContext,UserNameActivity.class);
				mContext.startActivity(intent);
				dismiss();
			}
			else if (v.getId() == R.id.facechange) {
				Intent intent = new Intent(mContext,UserFaceActivity.class);
				mContext.startActivity(intent);
				dismiss();
			}
		}
	};
	 
	  

	public UserMoreDialog(Context context) {
		this(context, R.style.action_dialog_fullscreen);		
	}
	 
	public UserMoreDialog(Context context, int theme) {
		super(context,theme);
		mContext = context;
    	init();

	}
	/**
	 * Only the logged-in user's own item reveals the edit rows and hides report. Being logged out,
	 * a null item or another user's id leaves init's defaults: report visible, edits hidden.
	 */
	public void setUser(UserItem item ){
		this.userItem = item;
		if (ModMgr.getUserMgr().isLogin() ){
			if (this.userItem != null) {
				if(ModMgr.getUserMgr().getUserID() == this.userItem.id){
					findViewById(R.id.namechange).setVisibility(View.VISIBLE);
					findViewById(R.id.facechange).setVisibility(View.VISIBLE);
					findViewById(R.id.reportpanel).setVisibility(View.GONE);
				}
			}
		}

	}
	@Override
	public void show() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show(); 
	} 

	@Override 
	public void dismiss() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim); 
		super.dismiss(); 
	}    
  
    
	/**
	 * The content view must be set before the findViewById lookups below and in setUser.
	 */
	private void init() {
		setContentView(R.layout.user_more_dialog);
		this.setCanceledOnTouchOutside(true); 
		 
		
		Window window = this.getWindow();

		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);  
		 
		findViewById(R.id.cancelpanel).setOnClickListener(clickListener);
		
		View naemchange = findViewById(R.id.namechange);
		naemchange.setOnClickListener(clickListener);
		naemchange.setVisibility(View.GONE);
		
		View facechange = findViewById(R.id.facechange);
		facechange.setOnClickListener(clickListener);
		facechange.setVisibility(View.GONE);
		
		findViewById(R.id.reportpanel).setOnClickListener(clickListener);
	} 
}
