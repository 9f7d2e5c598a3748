/*
 * Shows one image full-screen in a black, no-title dialog: the given ImageWorker loads the path
 * into the layout's MyPhotoView, and tapping the image dismisses the dialog. The window uses the
 * image_browser animation style.
 */
package com.zenbedor.ui.cp;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.zenbedor.base.uilib.photoview.MyPhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

public class ImagePreviewDialog extends Dialog {
	ImageWorker m_imgWorker;
	private String imagepath;

	public ImagePreviewDialog(Context context, String imagepath,ImageWorker imgwork) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		m_imgWorker = imgwork;
		setContentView(R.layout.imagepreviewdialog);
		this.imagepath = imagepath;
		// With an empty path nothing is loaded and no tap listener is set, so the dialog has to be
		// closed another way, such as the back key.
		if (!TextUtils.isEmpty(this.imagepath)) {
			MyPhotoView ImagePhotoView = (MyPhotoView) findViewById(R.id.image);
			m_imgWorker.loadImage(this.imagepath, this.imagepath, ImagePhotoView);
			ImagePhotoView
					.setOnViewTapListener(tablistener);
		}
		Window window = getWindow();
		window.setWindowAnimations(R.style.image_browser);
	}

	public interface OnDismissListener {
		public void onDismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Field initializers run before the constructor body, so tablistener is already set when the
	 * constructor registers it.
	 */
	PhotoViewAttacher.OnViewTapListener tablistener = new PhotoViewAttacher.OnViewTapListener() {
		@Override
		public void onViewTap(View view, float x, float y) {
			dismiss();
		}
	};

}
