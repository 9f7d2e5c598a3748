/*
 * Uploads a tap item's images to OSS storage, then registers the item with the upload server, as a
 * small state machine driven by OSS callbacks. uploadtap takes the first part. It starts with the
 * cover image, or, when adding a part, with the first role that has a face image. Each successful
 * put starts the next role with a face path. When none remain, uploadData posts the cover metadata
 * for a new item, and uploadtappart then posts roles and texts. The delegate, item, part and
 * status live in fields of the singleton, so a second call replaces the upload being tracked.
 */
package com.zenbedor.ui.taptap.mod;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class UploadTapMgr {
	/**
	 * These are the values of upstatus. UPCOVER and UPROLE decide how the OSS callbacks branch and
	 * how progress is scaled.
	 */
	public static final int UPINIT = 0;
	public static final int UPCOVER = 1;
	public static final int UPROLE = 2;
	public static final int UPDATA = 3;
	public static final int UPFINISH = 4;
	private int upstatus = UPINIT;
	/**
	 * getNextUpRole starts scanning after this position. uploadtap sets it to -1, and each
	 * successful role-phase put increments it by one.
	 */
	private int uproleindex = 0;
	private static UploadTapMgr g_instance;
	private OSS oss;

	private TaptapItem tapitem;
	private UploadDelegate delegate;
	private TapPartItem partitem;
	private int uid;
	private String bucket;
	public boolean mbaddpart;

	/**
	 * This is a lazy singleton; the bucket and the OSS client are read from App once, in the
	 * constructor.
	 */
	public static UploadTapMgr getInstance() {
		if (g_instance == null) {
			g_instance = new UploadTapMgr();
		}
		return g_instance;
	}

	UploadTapMgr() {
		bucket = App.getInstance().getOssBucket();
		oss = App.getInstance().getOssClient();
	}

	public String getcoverpathfromtoken(String token) {
		return "tmp/tap/thumb/" + token;
	}

	/**
	 * Underscores in the token become path separators, so a token "a_b_c" maps to
	 * "tap/role/a/b/c.jpg".
	 */
	public String getrolefromtoken(String token) {
		return "tap/role/" + token.replace("_", "/") + ".jpg";
	}

	public String getcovertoken(String path) {
		// Hour 10 and minute 30 give 300 % 100 = 0. After the string operands, every +
		// concatenates text, so random 42, uid 7 and size 1000 end the token with "_0_4271000".
		long size = KwFileUtils.getFileSize(path);
		KwDate cd = new KwDate();
		return cd.today() + "_" + cd.getCurHour() * cd.getCurMinute() % 100
				+ "_" + new Random().nextInt(1000000) + uid + size;
	}

	public String getroletoken(RoleItem item) {
		KwDate cd = new KwDate();
		return cd.today() + "_" + cd.getCurHour() * cd.getCurMinute() % 100
				+ "_" + new Random().nextInt(1000000) + uid + item.id;
	}

	// ********************封面上传**********************************//
	public void uploadtap(TaptapItem item, UploadDelegate dr, boolean baddpart) {
		// A forbidden user gets a toast and no delegate callback at all.
		if (ModMgr.getUserMgr().isforbiduser()) {
			BaseToast.show(R.string.forbidtip);
			return;
		}
		this.delegate = dr;
		uid = ModMgr.getUserMgr().getUserID();
		if (delegate != null)
			delegate.onUploadStart();

		tapitem = item;
		mbaddpart = baddpart;
		// A value of -1 makes the first getNextUpRole call start at index 0.
		uproleindex = -1;
		// With no parts, nothing is uploaded, and the delegate gets a failed finish right after
		// onUploadStart.
		if (tapitem.partarr == null || tapitem.partarr.size() <= 0) {
			if (delegate != null)
				delegate.onUploadFinish(false);
			return;
		}
		partitem = tapitem.partarr.get(0);
		// Adding a part skips the cover and starts with roles. If no role has a face path, the
		// part data is posted at once.
		if (mbaddpart) {
			RoleItem role = getNextUpRole(partitem);
			if (role != null) {
				role.ossToken = getroletoken(role);
				String objectKey = getrolefromtoken(role.ossToken);
				asyncPutObj(objectKey, role.facepath);
				// upstatus is assigned after the put is started; the progress and completion
				// callbacks read it to pick their branch.
				upstatus = UPROLE;
			} else {
				upstatus = UPDATA;
				uploadData();
			}
		} else {
			item.ossToken = getcovertoken(item.thumbpath);
			upstatus = UPCOVER;
			String objectKey = getcoverpathfromtoken(item.ossToken);
			asyncPutObj(objectKey, item.thumbpath);
		}

	}

	int lastpercent = 0;

	public void asyncPutObj(String objectKey, String localFile) {
		// An empty key or missing file ends the upload as failed.
		if (objectKey.equals("")) {
			Log.w("AsyncPutImage", "ObjectNull");
			notifyFail();
			return;
		}

		if (!new File(localFile).exists()) {
			Log.w("AsyncPutImage", "FileNotExist");
			Log.w("LocalFile", localFile);
			notifyFail();
			return;
		}

		PutObjectRequest put = new PutObjectRequest(bucket, objectKey,
				localFile);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request,
					long currentSize, long totalSize) {
				int percent = (int) (currentSize * 100 / totalSize);
				if (delegate != null && tapitem != null) {
					int percent2 = 0;
					if (upstatus == UPCOVER) {
						// The cover counts for the first 40 percent, so 50 percent of the cover
						// reports 20.
						percent2 = (int) (percent * 0.4);
					} else if (upstatus == UPROLE) {

						if (partitem.rolearr != null
								&& partitem.rolearr.size() > 0) {
							int size = partitem.rolearr.size();
							// In the role phase, the bytes sent are ignored. With 4 roles and
							// uproleindex 2, the value is 40 + 80 / 4 = 60.
							percent2 = 40 + uproleindex * 40 / size;
						}
					}
					// Only a rise of more than 5 points over the last forwarded value reaches the
					// delegate.
					if (percent2 - lastpercent > 5) {
						lastpercent = percent2;
						MessageManager.getInstance().asyncRun(
								new Runner() {

									@Override
									public void call() {
										delegate.onUploadProgress(lastpercent);
									}
								});
					}
				}
			}
		});
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						Log.d("PutObject", "UploadSuccess");
						// After the cover, a part without roles ends as failed. Otherwise the next
						// role with a face path is uploaded, or, if there is none, the data phase
						// starts.
						if (upstatus == UPCOVER) {
							if (partitem.rolearr != null
									&& partitem.rolearr.size() > 0) {
								RoleItem role = getNextUpRole(partitem);
								if (role != null) {
									role.ossToken = getroletoken(role);
									asyncPutObj(getrolefromtoken(role.ossToken),
											role.facepath);
									upstatus = UPROLE;
								} else {
									upstatus = UPDATA;
									uploadData();
								}
								// The counter advances once per successful step, whichever role
								// index getNextUpRole returned.
								uproleindex++;
							} else {
								notifyFail();
							}

						} else if (upstatus == UPROLE) {
							// Each finished role upload starts the next one with a face path; when
							// none is left, the part data is posted.
							RoleItem role2 = getNextUpRole(partitem);
							if (role2 != null) {
								role2.ossToken = getroletoken(role2);
								asyncPutObj(getrolefromtoken(role2.ossToken),
										role2.facepath);
							} else {
								upstatus = UPDATA;
								uploadData();
							}
							uproleindex++;
						}
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// Any client or service error ends the whole upload as failed; nothing is
						// retried.
						notifyFail();
					}
				});
	}

	/**
	 * Returns the first role after position uproleindex whose facepath is non-empty, or null at
	 * the end of the list. Roles without a face image are never uploaded.
	 */
	RoleItem getNextUpRole(TapPartItem part) {
		for (int i = uproleindex + 1; i < part.rolearr.size(); i++) {
			RoleItem role = part.rolearr.get(i);
			if (!TextUtils.isEmpty(role.facepath)) {
				return role;
			}
		}
		return null;
	}

	// 封面上传完毕
	void uploadData() {

		// When adding a part, tapitem.id is sent as the tid, and no cover metadata is posted.
		if (mbaddpart) {
			Runner r = new Runner() {

				@Override
				public void call() {
					uploadtappart("" + tapitem.id);
				}
			};
			// Both server posts block, so they run as KwThreadPool NET jobs.
			KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
			return;
		}
		final Runner runner = new Runner() {

			@Override
			public void call() {
				// 如果是编辑的传封面,就直接上传剧情
				if (tapitem.id > 0) {
					uploadtappart("" + tapitem.id);
					return;
				}
				// 获取图片的宽度高度
				Bitmap bm = ImageManager.getBitmap(tapitem.thumbpath, false);
				int tx = 0;
				int ty = 0;
				if (bm != null) {
					tx = bm.getWidth();
					ty = bm.getHeight();
				}
				// 封面数据
				Map<String, String> data = new HashMap<String, String>();
				data.put("uid", "" + uid);
				data.put("token", tapitem.ossToken);
				data.put("des", tapitem.des);
				data.put("tx", "" + tx);
				data.put("ty", "" + ty);
				data.put("tag", tapitem.tag);
				String type = KwFileUtils.getFileExtension(tapitem.thumbpath);
				// A file without an extension is reported as jpg.
				data.put("thumbtype", TextUtils.isEmpty(type) ? "jpg" : type);

				String ret = JsonUtils.mapToJson(data);
				String url = "http://upload.example/php/"
						+ "taptap/"
						+ "uploadtap.php?act=uploadtap&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				// The whole JSON payload is AES-encrypted and posted as the single field "data",
				// with session encryption turned off. An empty encryption result fails the upload.
				ret = EasyAES.encryptString(ret);
				if (TextUtils.isEmpty(ret)) {
					notifyFail();
					return;
				}
				Map<String, String> upmap = new HashMap<String, String>();
				upmap.put("data", ret);
				HttpResult rt = session.post(url, upmap);
				String retstr = rt.dataToString();

				if (!TextUtils.isEmpty(retstr)) {
					Map<String, String> map = JsonUtils.jsonToMap(retstr);
					if (map != null) {
						String OK = (String) map.get("success");
						// Only a success value of "ok" continues, using the tid returned by the
						// server.
						if ("ok".equals(OK)) {
							String tid = map.get("tid");
							uploadtappart(tid);
							return;
						}
					}
				}
				notifyFail();

			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	/**
	 * Posts the roles and texts of the current part. It runs on the calling NET thread, and the
	 * blocking post completes before the result is checked.
	 */
	private void uploadtappart(String tid) {
		// 剧情数据
		List<Object> listrole = new ArrayList<Object>();
		// Each role is sent with its id, OSS token and name, including roles that had no face
		// image to upload.
		for (RoleItem role : partitem.rolearr) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", "" + role.id);
			map.put("t", role.ossToken);
			map.put("n", role.name);
			listrole.add((Object) JsonUtils.mapToJsonObj(map));
		}
		JSONArray rolearray = JsonUtils.listobjToJsonObj(listrole);
		List<Object> listtxt = new ArrayList<Object>();
		for (TextItem txt : partitem.textarr) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("r", "" + txt.roleid);
			map.put("t", txt.text);
			listtxt.add((Object) JsonUtils.mapToJsonObj(map));
		}
		JSONArray txtarray = JsonUtils.listobjToJsonObj(listtxt);
		Map<String, String> partdata = new HashMap<String, String>();
		// Only the tid is encrypted; the role and text arrays are sent as plain JSON strings.
		partdata.put("tid", EasyAES.encryptString(tid));
		partdata.put("role", rolearray.toString());
		partdata.put("texts", txtarray.toString());

		String partret = UrlManagerUtils.getUrlSuffix();
		String url = "http://upload.example/php/"
				+ "taptap/"
				+ "uploadtap.php?act=uploadtappart&"
				+ partret;
		HttpSession session = new HttpSession();
		session.setUseEncrypt(false);
		final HttpResult rt = session.post(url, partdata);
		// The response is parsed inside MessageManager.syncRun. A body with success "ok" reports
		// success, and anything else reports failure.
		MessageManager.getInstance().syncRun(new Runner() {

			@Override
			public void call() {
				String retstr = rt.dataToString();
				if (!TextUtils.isEmpty(retstr)) {
					Map<String, String> map = JsonUtils.jsonToMap(retstr);
					if (map != null) {
						String OK = (String) map.get("success");
						if ("ok".equals(OK)) {
							notifySuccess();
							return;
						}
					}
				}
				notifyFail();
			}
		});

	}

	/**
	 * Both notifiers set UPFINISH and call the delegate inside the same Runner passed to asyncRun,
	 * so the status change and the callback happen together.
	 */
	protected void notifyFail() {
		MessageManager.getInstance().asyncRun(new Runner() {

			@Override
			public void call() {
				upstatus = UPFINISH;
				if (delegate != null) {
					delegate.onUploadFinish(false);
				}
			}
		});

	}

	protected void notifySuccess() {
		MessageManager.getInstance().asyncRun(new Runner() {

			@Override
			public void call() {
				upstatus = UPFINISH;
				if (delegate != null) {
					delegate.onUploadFinish(true);
				}
			}
		});

	}
}
