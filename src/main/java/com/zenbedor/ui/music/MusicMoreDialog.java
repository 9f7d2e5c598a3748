/*
 * Shows a bottom-anchored action sheet for one music item, whose reachable action saves the item's
 * thumbnail from the image pipeline's disk cache into a local folder. The constructor lays the
 * window out full width at the bottom and hides the download and store entries. setMusic must be
 * called before save image is tapped, because savepic reads curMusicItem.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.folkking.R;

import java.io.File;
import java.util.ArrayList;

public class MusicMoreDialog extends Dialog {
	protected Activity mContext;
	protected Window window = null;
	

	public MusicMoreDialog(Activity context, int theme) {
		super(context, theme);
		this.mContext = context;
		// Layout, gravity and listeners are all set during construction, so the dialog is ready
		// before show.
		initDialog();
	}

	public MusicMoreDialog(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}
	MusicItem curMusicItem;
	public void setMusic(MusicItem info) {
		this.curMusicItem = info;
	}
	ArrayList<VideoItem> arrAnim = new ArrayList<VideoItem>();
	@Override
	public void show() {
		// The window animation is set again before each show and dismiss reaches the superclass.
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}

	@Override
	public void dismiss() {
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
	}
	
	private void initDialog() {
		this.setContentView(R.layout.music_more_dialog);
		this.setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,	android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutParams attr = window.getAttributes();
		attr.gravity = Gravity.BOTTOM;
		window.setAttributes(attr);
		this.findViewById(R.id.cancelpanel).setOnClickListener(clickListener);
		View v =this.findViewById(R.id.downmusic);
		v.setOnClickListener(clickListener);
		// Download and store keep the listener but start hidden, leaving only cancel and save
		// image reachable.
		v.setVisibility(View.GONE);
		v =this.findViewById(R.id.storemusic);
		v.setOnClickListener(clickListener);
		v.setVisibility(View.GONE);
		this.findViewById(R.id.saveimage).setOnClickListener(clickListener);
	}
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.downmusic) {
				if(!AppInfo.hasStoragePermissions(mContext)) {
					AppInfo.requestStoragePermissions(mContext);
					return;
				}
				BaseToast.show("开始下载轻音");
				MusicMoreDialog.this.dismiss();
			}
			if(v.getId() == R.id.cancelpanel) {
				MusicMoreDialog.this.dismiss();
			}else if(v.getId() == R.id.saveimage) {
				// Without storage permission it requests it and stays open, so the save runs only
				// on a later tap.
				if(!AppInfo.hasStoragePermissions(mContext)) {
					AppInfo.requestStoragePermissions(mContext);
					return;
				}
				savepic(curMusicItem);
				MusicMoreDialog.this.dismiss();
			}
		}
	};
	private String getPicRestorePath(String url) {
		// Names the copy f plus the current millisecond time and the url's extension inside KwDirs
		// directory 18, so repeated saves do not overwrite each other.
		return KwDirs.getDir(18) + "f" + System.currentTimeMillis() + "." + KwFileUtils.getFileExtension(url);
	}
	
	/**
	 * Copies the image only when the main disk cache holds the encoded cache key of the query-free
	 * url. An image never cached gives the failure toast rather than a download. After a
	 * successful copy, the file is announced to the system with the item id as its name.
	 */
	void savepic(MusicItem musicitem) {
		// Strips the query part from thumb if there is one; otherwise the whole thumb is used.
		int pos = musicitem.thumb.lastIndexOf("?");
		// A thumb of a.jpg?w=200 gives a.jpg, and lastIndexOf cuts only after the last question
		// mark.
		final String picurl = pos >= 0 ? musicitem.thumb.substring(0,pos) : musicitem.thumb;//去掉缩略图
		ImageRequest request = ImageRequest .fromUri(picurl);
		CacheKey cachekey =  DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
		String cachepath =getPicRestorePath(picurl);
		if(ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cachekey)){
			FileBinaryResource file = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cachekey);
             Boolean ret =KwFileUtils.fileCopy(file.getFile(),new File(cachepath));
             if(ret){
                 ApplicationUtils.notifySystemImage(cachepath, ""+musicitem.id);
             	BaseToast.show("图片保存到"+cachepath);
             }else {
            	 BaseToast.show("图片保存失败");
             }
             }else {
            	 BaseToast.show("图片保存失败");
             }
	}
	

}
