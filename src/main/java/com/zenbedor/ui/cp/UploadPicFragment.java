/*
 * Holds the chosen picture path and its text between the picker, the text editor and publishing.
 * upload checks the picture, login, ban state and the per-run upload cap, then puts the file to
 * OSS under a token key. On success postPicInfo reads the picture's size on a network thread and
 * posts its details, and finishUpload clears the busy state and either shows the error or counts
 * the upload and closes. bUploading keeps a second publish from starting while one runs.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The picture upload page (an activity, as the upload menu starts it): the user picks a picture
 * from the album, may look at it full screen and write a text for it (AddTextActivity), then
 * publishes it. The picture goes to OSS first; then the upload server is told of it
 * (act=uploadpic, its data encrypted) and the picture shows in the newest list.
 */
public class UploadPicFragment extends BaseFragmentActivity {
	public static final String Tag = "UploadPicFragment";
	/**
	 * Request code of AddTextActivity; any other OK result is handed to the picker control.
	 */
	private static final int REQUEST_TEXT = 101;

	/**
	 * File path of the picked picture; empty until the picker returns one.
	 */
	private String picpath;
	private String text = "";
	/**
	 * True from the OSS put until finishUpload runs; publish taps in between are ignored.
	 */
	private boolean bUploading = false;
	private ImageWorker m_imgWorker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadpic_activity);
		// DrawImageView shows the picked picture through Fresco, which must be up before its first load.
		if (!Fresco.hasBeenInitialized())
			Fresco.initialize(getApplicationContext(), ConfigConstants.getImagePipelineConfig(this));
		((TextView) findViewById(R.id.tv_Title)).setText("发布图片");
		((TextView) findViewById(R.id.tv_Right)).setText("发布");
		for (int id : new int[] { R.id.returnbtn, R.id.tv_Right, R.id.picview, R.id.addpicbtn, R.id.contentview }) {
			findViewById(id).setOnClickListener(onclick);
		}
	}

	private final View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.returnbtn) {
				finish();
			} else if (id == R.id.addpicbtn) {
				PickImageControl.getInstance().jumpToPickImagesPage(UploadPicFragment.this, new ArrayList<String>(), 1);
			} else if (id == R.id.picview) {
				// Tapping the empty picture slot opens the picker, the same as the add button.
				if (TextUtils.isEmpty(picpath)) {
					PickImageControl.getInstance().jumpToPickImagesPage(UploadPicFragment.this, new ArrayList<String>(), 1);
					return;
				}
				// Created on the first preview and reused for later ones.
				if (m_imgWorker == null)
					m_imgWorker = new ImageWorker(UploadPicFragment.this, 0, 0);
				new ImagePreviewDialog(UploadPicFragment.this, picpath, m_imgWorker).show();
			} else if (id == R.id.contentview) {
				Intent intent = new Intent(UploadPicFragment.this, AddTextActivity.class);
				intent.putExtra("text", text);
				startActivityForResult(intent, REQUEST_TEXT);
			} else if (id == R.id.tv_Right) {
				upload();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or text editor leaves the current picture and text as they were.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == REQUEST_TEXT) {
			// The returned text replaces the old one even when empty; an empty text shows the
			// placeholder label again.
			text = data.getStringExtra("text");
			((TextView) findViewById(R.id.contentview)).setText(TextUtils.isEmpty(text) ? "添加文字" : text);
			return;
		}
		// Any other request goes to the picker control, which returns the chosen paths; only the
		// first is used, as one picture was asked for.
		List<String> paths = PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
		if (paths != null && paths.size() > 0) {
			picpath = paths.get(0);
			// Before layout the width is 0, and the picture is then loaded without resizing.
			int width = findViewById(R.id.picview).getWidth();
			((DrawImageView) findViewById(R.id.picview)).setImageUri("file://" + picpath,
					width > 0 ? new ResizeOptions(width, width) : null);
		}
	}

	private void upload() {
		if (bUploading)
			return;
		// The file is checked again here, as it may have gone since it was picked.
		if (TextUtils.isEmpty(picpath) || !KwFileUtils.isExist(picpath)) {
			BaseToast.show("请先选择一张图片");
			return;
		}
		// Login starts instead of the upload; the user taps publish again after it.
		if (!ModMgr.getUserMgr().isLogin()) {
			ModMgr.getUserMgr().Login(this);
			return;
		}
		if (ModMgr.getUserMgr().isforbiduser()) {
			BaseToast.show(R.string.forbidtip);
			return;
		}
		// The same cap as for videos: uploads in this run of the app, 0 or below for none.
		int servermax = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
		CPIndicatorFragment cp = CPIndicatorFragment.getInstance();
		// With the default cap of 4, the fifth publish in this run is refused; if no
		// CPIndicatorFragment instance exists the cap is not checked.
		if (servermax > 0 && cp != null && cp.curUploadPicNum >= servermax) {
			BaseToast.show("不要刷屏哦，过会儿再发布吧");
			return;
		}
		// Set before the asynchronous put, so a second tap can't start another upload.
		bUploading = true;
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		// The time in ms followed by the user id, e.g. time 1000 and user 7 give "10007"; the same
		// token names the OSS object and is sent as "token" in postPicInfo.
		final String token = "" + System.currentTimeMillis() + ModMgr.getUserMgr().getUserID();
		PutObjectRequest put = new PutObjectRequest(App.getInstance().getOssBucket(), "tmp/pic/" + token, picpath);
		App.getInstance().getOssClient().asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						// Only a successful put is reported to the upload server; a failed one
						// ends with the error toast.
						postPicInfo(token);
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientException,
							ServiceException serviceException) {
						finishUpload(false);
					}
				});
	}

	/** Tells the upload server of the picture put to OSS under token. Runs off the UI thread. */
	private void postPicInfo(final String token) {
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
			@Override
			public void call() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Reads only the picture's width and height, without decoding its pixels; they are
				// sent as tx and ty.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picpath, opts);
				String type = KwFileUtils.getFileExtension(picpath);
				Map<String, String> data = new HashMap<String, String>();
				data.put("uid", "" + ModMgr.getUserMgr().getUserID());
				data.put("token", token);
				data.put("des", text);
				data.put("tx", "" + opts.outWidth);
				data.put("ty", "" + opts.outHeight);
				// A file without an extension is sent as jpg.
				data.put("filetype", TextUtils.isEmpty(type) ? "jpg" : type);
				Map<String, String> post = new HashMap<String, String>();
				// The whole map goes as one encrypted JSON string in the data field, and the
				// session's own encryption is turned off for this post.
				post.put("data", EasyAES.encryptString(JsonUtils.mapToJson(data)));
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				HttpResult rt = session.post("http://upload.example/php/uploadpic.php?act=uploadpic&"
						+ UrlManagerUtils.getUrlSuffix(), post);
				Map<String, String> ret = JsonUtils.jsonToMap(rt.dataToString());
				// Success only when the reply's success field is the string ok; any other reply
				// counts as a failure.
				finishUpload(ret != null && "ok".equals(ret.get("success")));
			}
		});
	}

	private void finishUpload(final boolean succ) {
		// Both outcomes clear bUploading and hide the loading view, so publish can be tried again
		// after a failure.
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				bUploading = false;
				findViewById(R.id.loading).setVisibility(View.INVISIBLE);
				if (!succ) {
					BaseToast.show("上传失败，请稍后再试");
					return;
				}
				CPIndicatorFragment cp = CPIndicatorFragment.getInstance();
				// This is the count that upload checks against server_upload_max.
				if (cp != null)
					cp.curUploadPicNum++;
				BaseToast.show("发布成功，可在“最新”中看到");
				// The page closes only on success; after a failure the picture and text stay for
				// another try.
				finish();
			}
		});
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
}
