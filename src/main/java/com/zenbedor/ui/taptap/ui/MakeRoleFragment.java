/*
 * Edits the roles of one part in an overlay panel. setTapPart keeps the caller's part and makes a
 * clone, and every edit goes to that clone. onCreateView pads the clone's role list and shows it
 * through RoleAdapter, and one roleClickListener handles back, avatar pick, delete, add and
 * confirm. Deleting a role also drops each TextItem whose roleid matches it. Only confirm copies
 * the clone's role and text lists back onto the original part, and back discards the edits.
 * Cropped avatars come back through the activity, which calls setRoleThumb on the role stored in
 * changeroleitem.
 */
package com.zenbedor.ui.taptap.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class MakeRoleFragment extends Fragment {
    Activity mActivity;
    public static String Tag = "MakeRoleFragment";
    /**
     * Set by the activity when the panel opens on its own for a part with no roles; then back
     * closes the whole editor instead of just this panel.
     */
    boolean bFirstPanel = false;
    private View rootview;
    RoleAdapter madapter;
    TapPartItem mtapitem;
    /**
     * moldtapitem is the caller's part and is written only on confirm; mtapitem is the working
     * clone.
     */
    TapPartItem moldtapitem;
    ImageWorker m_imgWorker;
    public void setbFirstPanel(){
	bFirstPanel = true;
    }
    public boolean isFirstPanel(){
	return bFirstPanel;
    }
    public void setImageWork(ImageWorker worker) {
	m_imgWorker = worker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	// Inflate the layout for this fragment
	View rootview = inflater.inflate(R.layout.rolemake_fragment, container,
	            false);
	mActivity = (Activity) getActivity();
	this.rootview = rootview;
	TextView tvcon = (TextView) rootview.findViewById(R.id.tv_Title);
	tvcon.setText("人物设定");
	tvcon.requestFocus();
	View returnbtn = rootview.findViewById(R.id.returnbtn);
	returnbtn.setOnClickListener(roleClickListener);

	TextView tvright = (TextView) rootview.findViewById(R.id.tv_Right);
	tvright.setText("确定");
	tvright.setVisibility(View.VISIBLE);
	tvright.setOnClickListener(roleClickListener);

	ListView fr = (ListView) rootview
	        .findViewById(R.id.rolelistview);
	madapter = new RoleAdapter(roleClickListener, m_imgWorker);
	fr.setAdapter(madapter);
	// Fewer than two roles pads the list with blank roles up to two (ids 2 and 3 when empty), so
	// setTapPart must have run before the view is created.
	if(mtapitem.rolearr==null){
	    mtapitem.rolearr = new ArrayList<RoleItem>();
	}
	while(mtapitem.rolearr.size()<2){
	    RoleItem roleitem = new RoleItem();
	    // When the list is empty the first padded role gets id 2; otherwise it gets one past
	    // maxRoleId, so a lone role with id 5 gets a partner with id 6.
	    roleitem.id= mtapitem.rolearr.isEmpty()?2:maxRoleId()+1;
	    mtapitem.rolearr.add(roleitem);
	}
	madapter.addItems(mtapitem.rolearr);
	return rootview;
    }
    public void setTapPart(TapPartItem tapitem) {
	moldtapitem = tapitem;
	mtapitem = moldtapitem.clone();
    }
    /**
     * Returns the largest role id but never less than 2, so new roles are numbered from 3 up even
     * if every existing id is smaller.
     */
    int maxRoleId(){
	int iid = 2;
	for(int i=0;i<mtapitem.rolearr.size();i++){
	    if(mtapitem.rolearr.get(i).id>iid){
		iid = mtapitem.rolearr.get(i).id;
	    }
	}
	return iid;
    }
    /**
     * Positive button of the delete confirmation; delroleitem is stored before the dialog is
     * shown.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    deleteRoleItem(delroleitem);
	}
    };
    RoleItem delroleitem;
    void deleteRoleItem(RoleItem roleitem){
	if (mtapitem.textarr!=null&&mtapitem.textarr.size() > 0) {
	    // Walks backwards so a removal does not shift the entries still to be checked.
	    for(int i=mtapitem.textarr.size()-1;i>-1;i--){
		TextItem delitem = mtapitem.textarr.get(i);
		if(delitem.roleid == roleitem.id){
		    mtapitem.textarr.remove(delitem);
		}
	    }
	}
	mtapitem.rolearr.remove(roleitem);
	madapter.addItems(mtapitem.rolearr);
	madapter.notifyDataSetChanged();
    }
    RoleItem changeroleitem;
    /**
     * Stores the cropped file path as the local face of the role whose face was last tapped; does
     * nothing if no face has been tapped yet.
     */
    public void setRoleThumb(String fn){
	if(changeroleitem!=null){
	    changeroleitem.facepath = fn;
	    madapter.notifyDataSetChanged();
	}
    }
    View.OnClickListener roleClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    if (v.getId() == R.id.returnbtn) {
		// Back leaves the clone's edits unapplied; in first-panel mode it asks the activity to
		// close, which shows its discard prompt.
		if(bFirstPanel){
		    MakeTapActivity.getInstance().close();
		}else{
		    MakeTapActivity.getInstance().showRolePanel(false);
		}
	    }else if (v.getId() == R.id.userface) {
		// The row view's tag carries its RoleItem, which is kept so the later crop result can be
		// applied to it.
		changeroleitem = (RoleItem)v.getTag();
		ImgUtil.choicePhoto(mActivity);
	    } else if (v.getId() == R.id.deleterole) {
		delroleitem = (RoleItem)v.getTag();
		// Only a role that still has dialogue needs the confirmation dialog; otherwise it is
		// removed at once.
		boolean bTextExist = false;
		if (mtapitem.textarr!=null&&mtapitem.textarr.size() > 0) {
		    for(int i=mtapitem.textarr.size()-1;i>-1;i--){
			if(mtapitem.textarr.get(i).roleid
			        ==delroleitem.id){
			    bTextExist = true;
			    break;
			}
		    }
		}
		if(bTextExist){
		    AlertDialog.Builder builder = new AlertDialog.Builder(
			    mActivity);
		    builder.setMessage("删除人物也会同时删除文中该人物的对话，是否要删除\n")
			    .setPositiveButton("确定", mLsn1)
			    .setNegativeButton("取消", null).show();
		}else{
		    deleteRoleItem(delroleitem);
		}
	    } else if (v.getId() == R.id.addrolebtn) {
		// Adding is refused only when the list already holds more than 30 roles, so at exactly 30
		// one more is still added.
		if(mtapitem.rolearr.size()>30){
		    BaseToast.show("最多创建30个人物");
		    return;
		}
		int newid = maxRoleId()+1;
		RoleItem roleitem = new RoleItem();
		roleitem.id = newid;
		mtapitem.rolearr.add(roleitem);
		madapter.addItems(mtapitem.rolearr);
		madapter.notifyDataSetChanged();
	    }else if(v.getId() == R.id.tv_Right){
		// Confirm needs every role to have a name and either a local face path or a face URL.
		boolean bfacename = true;
		for(int i=0;i<mtapitem.rolearr.size();i++){
		    RoleItem roleitem = mtapitem.rolearr.get(i);
		    if((TextUtils.isEmpty(roleitem.facepath)&&TextUtils.isEmpty(roleitem.faceurl))||TextUtils.isEmpty(roleitem.name)){
			bfacename = false;
			break;
		    }
		}
		if(!bfacename){
		    AlertDialog.Builder builder = new AlertDialog.Builder(
			        mActivity);
		    	    builder.setTitle("提示")
			    .setMessage("人物信息不玩善，请确保头像和人物名字都设定完成\n")
			    .setPositiveButton("确定", null).show();
			return;
		}
		// Assigns the clone's list references to the original part, so the edited lists become the
		// original's content.
		moldtapitem.rolearr = mtapitem.rolearr;
		moldtapitem.textarr = mtapitem.textarr;
		MakeTapActivity.getInstance().showRolePanel(false);
		// The panel is removed first, then the text panel is redrawn with the new roles and any
		// dialogue removed with a deleted role.
		MakeTapActivity.getInstance().refreshTapText();
	    }
	}
    };
    public void close() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Cancelled picks are ignored.
	if (resultCode != Activity.RESULT_OK) {
	    return;
	}

	// Only the first returned path is used.
	List<String> lst = PickImageControl.getInstance().onActivityResult(
	    requestCode, resultCode, data);
	if (lst.size() > 0) {
	    String fn = lst.get(0);
	    if ("gif".equals(KwFileUtils.getFileExtension(fn))) {
		BaseToast.show("封面不能是gif格式哦");
		return;
	    }
	    Uri ur = Uri.parse(fn);
	    // Starts a square crop whose output goes to the same KwDirs.getDir(25) directory the
	    // activity uses for drafts.
	    ImgUtil.startUCrop(mActivity, ur, 1, 1, true,KwDirs.getDir(25));
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

}
