/*
 * Hosts the editor by stacking MakeTapFragment, MakeRoleFragment and UploadTapFragment in one
 * container, and exposes itself through a static getInstance so the fragments can call back.
 * onCreate starts with an empty item holding one part and swaps in an item passed in the intent. A
 * saved draft then replaces it when their ids match, and the item's first part goes to the text
 * fragment. A part without roles opens the role panel at once in first-panel mode. Back closes the
 * top panel or asks whether to discard, save a draft or cancel.
 */
package com.zenbedor.ui.taptap.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import java.io.Serializable;
import java.util.ArrayList;

public class MakeTapActivity extends BaseFragmentActivity {
    MakeTapFragment tapfragment;
    MakeRoleFragment rolefragment;
    UploadTapFragment uptapfragment;
    /**
     * Track which overlay is attached, so show calls that match the current state return early.
     */
    boolean bshowrolepanel = false;
    boolean bshowuppanel = false;
    /**
     * True when the item came from the intent instead of being created new.
     */
    boolean bupdatepart = false;
    TaptapItem mtapitem;
    int mWordMin;
    /**
     * Set near the end of onCreate; getInstance returns null before the first onCreate.
     */
    static MakeTapActivity _ins;
    TapPartItem curtappart;
    ImageWorker m_imgWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	m_imgWorker = new ImageWorker(this, 200, 200);
	m_imgWorker.setLoadingImage(R.drawable.imageloading);
	setContentView(R.layout.picpreview_activity);
	getWindow().setSoftInputMode(
	        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
	                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	// Default for a new item: one empty part, replaced below if the intent carries an item.
	mtapitem = new TaptapItem();
	mtapitem.partarr = new ArrayList<TapPartItem>();
	curtappart = new TapPartItem();
	mtapitem.partarr.add(curtappart);
	
	Intent intent = getIntent();
	Bundle bundle = intent.getBundleExtra("tap");
	if(bundle!=null){
	    Serializable obj = bundle.getSerializable("tap");
	    if(obj!=null){
		mtapitem = (TaptapItem)obj;
		bupdatepart = true;
	    }
	}
	TaptapItem tmpitem;
	// A non-empty tapsavetmp names a draft file in KwDirs.getDir(25); mLsn2 stores the name
	// savetmp there.
	String strtmp = ConfMgr.getStringValue("appconfig", "tapsavetmp", "");
	if(!TextUtils.isEmpty(strtmp)){
	    String fp = KwDirs.getDir(25)+strtmp+".tmp";
	    tmpitem = mtapitem.loadfromfile(fp);
	    if(tmpitem!=null){
		// The draft replaces the current item only when their ids match.
		if(mtapitem!=null&&
			mtapitem.id==tmpitem.id){//是上次未提交就修改过并保存的tap
		    mtapitem = tmpitem;
		}else if(mtapitem==null&&tmpitem.id==0){//是上次未提交的一条新帖子
		    mtapitem = tmpitem;
		}
	    }
	}
	// Minimum word count from config, 500 if unset; fragments read it through getmWordMin.
	mWordMin = ConfMgr.getIntValue("appconfig", "server_tapwordmin", 500);
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();
	tapfragment = new MakeTapFragment();
	tapfragment.setImageWork(m_imgWorker);
	ft.add(R.id.container, tapfragment);
	ft.commit();
	// Editing always starts on the first part of the item.
	if(mtapitem.partarr!=null&&mtapitem.partarr.size()>0){
	    curtappart = mtapitem.partarr.get(0);
	}
	tapfragment.setTapPart(curtappart);
	_ins = this;
	// With no roles yet, the role panel opens at once and is marked first panel, so its back
	// button closes the whole activity.
	if(curtappart.rolearr == null||curtappart.rolearr.size()==0){
	     bshowrolepanel = true;
	    showMakeRole(true);
	    // rolefragment already exists here because showMakeRole assigns it before committing the
	    // transaction.
	    rolefragment.setbFirstPanel();
	}
    }
    public int getmWordMin(){
	return mWordMin;
    }
    public static MakeTapActivity getInstance(){
	return _ins;
    }

    /**
     * Each show creates a new MakeRoleFragment on the current part, so the panel always starts
     * from a fresh clone; hide removes the most recently created one.
     */
    private void showMakeRole(boolean bshow) {
	FragmentManager fm = getSupportFragmentManager();
	if (bshow) {
	    FragmentTransaction ft = fm.beginTransaction();
	    rolefragment = new MakeRoleFragment();
	    rolefragment.setImageWork(m_imgWorker);
	    rolefragment.setTapPart(curtappart);
	    
	    ft.add(R.id.container, rolefragment);
	    ft.commit();
	} else {
	    FragmentTransaction ft = fm.beginTransaction();
	    ft.remove(rolefragment);
	    ft.commit();
	}
    }
    public void showUploadPanel(boolean bshow){
	// A call that matches the current state does nothing, so no second fragment is added and no
	// missing one is removed.
	if (bshowuppanel == bshow) {
	    return;
	}
	bshowuppanel = bshow;
	FragmentManager fm = getSupportFragmentManager();
	if (bshowuppanel) {
	    FragmentTransaction ft = fm.beginTransaction();
	    uptapfragment = new UploadTapFragment();
	    uptapfragment.setTapItem(mtapitem);
	    ft.add(R.id.container, uptapfragment);
	    ft.commit();
	} else {
	    FragmentTransaction ft = fm.beginTransaction();
	    ft.remove(uptapfragment);
	    ft.commit();
	}
    }
    public void showRolePanel(boolean bshow) {
	// Same guard as showUploadPanel; the flag is updated after the transaction is issued.
	if (bshow == bshowrolepanel) {
	    return;
	}
	showMakeRole(bshow);
	bshowrolepanel = bshow;
    }
    /**
     * Called by the role fragment after confirm, so the text panel shows the changed roles and
     * deleted dialogue.
     */
    public void refreshTapText(){
	tapfragment.refreshText();
	tapfragment.resetRolePanel();
    }
    
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    finish();
	}
    };
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    // Writes the item as savetmp.tmp, records the name in config for the next onCreate, then
	    // exits.
	    String strup = KwDirs.getDir(25);
	    String fp = strup+"savetmp.tmp";
	    ConfMgr.setStringValue("appconfig", "tapsavetmp", "savetmp",false);
	    mtapitem.savetofile(fp);
	    finish();
	}
    };

    public void close(){
	// The save-draft choice is offered only when the current part has roles.
	if(curtappart.rolearr != null&&curtappart.rolearr.size()>0){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("关闭提示")
			    .setMessage("内容未发布，确定放弃该次产粮？")
			    .setPositiveButton("确定", mLsn1)
			    .setNeutralButton("保存草稿", mLsn2)
			    .setNegativeButton("取消", null).show();
         }else{
             AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setTitle("关闭提示").setMessage("内容未发布，确定放弃该次产粮？")
     			    .setPositiveButton("确定", mLsn1)
     			    .setNegativeButton("取消", null).show();
         }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode == RESULT_OK) {
	    switch (requestCode) {
	    // Gallery result: crops the returned URI to a 1:1 square.
	    case 2:
		if (data != null) {
		    try {
			Uri uri = data.getData();
			ImgUtil.startUCrop(this, uri, 1.0f,1.0f,true);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		break;

	    case 1:// 拍照
		// Camera result: crops the photo at ImgUtil.imageUri.
		ImgUtil.startUCrop(this, ImgUtil.imageUri, 1.0f,1.0f,true);
		break;
	    // uCrop's crop result: the cropped file path becomes the face of the role last tapped in
	    // the role panel.
	    case 69:
		final Uri resultUri = UCrop.getOutput(data);
		rolefragment.setRoleThumb(resultUri.getPath());
		break;
	    }
	}

	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    // Back closes a role panel that is not first-panel, then the upload panel, and otherwise
	    // shows the close prompt; it always returns true, so the activity is never finished
	    // directly here.
	    if (bshowrolepanel&&rolefragment!=null&&!rolefragment.isFirstPanel()) {
		showRolePanel(false);
	    }else if (bshowuppanel&&uptapfragment!=null) {
		showUploadPanel(false);
	    } else {
		close();
	    }
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }
}
