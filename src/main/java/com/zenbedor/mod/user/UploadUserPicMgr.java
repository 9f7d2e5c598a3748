/*
 * Uploads a user's profile picture in two stages and reports the outcome to an UploadDelegate.
 * uploadUserPic builds a token, then asyncPutObj stores the local file in the OSS bucket under
 * tmp/userpic/<token>. When that succeeds, UploadData posts the uid, token and file type to the
 * server. A success reply updates the stored picture URL. The upstatus field moves from UPFILE to
 * UPDATA to UPFINISH and blocks a new upload until the previous one finishes.
 */
package com.zenbedor.mod.user;

import android.text.TextUtils;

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
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadUserPicMgr {
	
	public final static int UPINIT = 0;
	public final static int UPFILE = 1;
	public final static int UPDATA = 3;
	public final static int UPFINISH = 4;
	
	public final static String Bucket = "csootuploadpic";

	private static UploadUserPicMgr g_instance;

	/**
	 * Holds one of the UP* stages; only UPINIT or UPFINISH lets uploadUserPic begin a new upload.
	 */
	private int upstatus = UPINIT;

	/**
	 * Last progress value sent to the delegate, reset to 0 at the start of each upload.
	 */
	int lastpercent = 0;

	/**
	 * Lazily creates one shared instance; the constructor takes the OSS client from App, so App
	 * must already provide it.
	 */
	public static UploadUserPicMgr getInstance() {
		if (g_instance == null) {
			g_instance = new UploadUserPicMgr();
		}

		return g_instance;
	}
	
	UploadUserPicMgr() {
		upstatus = UPINIT;
		oss = App.getInstance().getOssClient();
	}
	
	/**
	 * Object key shared by the OSS upload and, through the same token, the later server post; for
	 * example token "100042" gives "tmp/userpic/100042".
	 */
	public String getpathfromtoken(String token )
	{
		return "tmp/userpic/" + token;
	}
	
	private OSS oss;
    private String bucket = Bucket;
	private UploadDelegate delegate;
	private String filepath;
	private String strtoken;
	private int uid;
	public void uploadUserPic(String filepath,UploadDelegate delegate)
	{		
		// An upload in the UPFILE or UPDATA stage is still running, so the call is refused with a
		// toast and the delegate is not touched.
		if(upstatus!=UPINIT && upstatus!=UPFINISH)
		{
			BaseToast.show("正在上传文件,请稍后再试");
			return ;
		}
		this.delegate = delegate;
		lastpercent = 0;
		uid = ModMgr.getUserMgr().getUserID();
		
		if(this.delegate!=null)
		{
			this.delegate.onUploadStart();
		}

		int userid = ModMgr.getUserMgr().getUserID();
		// The token joins the current milliseconds and the user id as text, so time 1000 and user
		// 42 give "100042".
		strtoken = ""+System.currentTimeMillis()+userid;

		this.filepath = filepath;		
		upstatus = UPFILE;
        asyncPutObj(getpathfromtoken(strtoken),this.filepath);
	}
		
	/**
	 * Runs on a NET pool thread, then hands the reply back through MessageManager.syncRun so
	 * delegate callbacks and user-state changes happen there.
	 */
	private void UploadData()
	{
		Runner runn = new Runner(){

			@Override
			public void call() 
			{
				String url = "http://upload.example/uploaddata.php?act=uploaduserface&"+UrlManagerUtils.getUrlSuffix();
				HashMap<String, String> params = new HashMap<>();
				params.put("uid",""+uid);
				params.put("token",strtoken);
								
				String section = KwFileUtils.getFileExtension(filepath);
				
				// The server always receives a filetype; a path with no extension is sent as
				// "jpg".
				if(TextUtils.isEmpty(section))
				{
					section = "jpg";
				}
				params.put("filetype",section);
				
				String data = JsonUtils.mapToJson(params);
				
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				
				// The JSON is AES-encrypted here and sent as the single "data" form field, with
				// HttpSession's own encryption switched off.
				String encryptstr = EasyAES.encryptString(data);
				if(TextUtils.isEmpty(encryptstr))
				{
					notifyFail();
				}
				
				HashMap<String, String> mapparm = new HashMap<>();
				mapparm.put("data", encryptstr);
				
				final HttpResult result =	session.post(url, mapparm);
				
				MessageManager.getInstance().syncRun(new Runner(){

					@Override
					public void call() 
					{
						if(result.isOk())
						{
							String jsonstr = result.dataToString();
							if(!TextUtils.isEmpty(jsonstr))
							{
								Map<String, String> map = JsonUtils.jsonToMap(jsonstr);
								if(map!=null)
								{
									String status = map.get("success");
									// Only a reply whose "success" value is "ok" counts as
									// success; it logs an analytics event, changes the social
									// score by -100 and stores "url" if present. Any other reply
									// falls through to notifyFail.
									if("ok".equals(status))
									{
										MobclickAgent.onEvent(App.getInstance(),"changeUserFace");
										SocialMgr.getInstance().changeScore(-100);
										String url = map.get("url");
										if(!TextUtils.isEmpty(url))
										{
											ModMgr.getUserMgr().setUserPicUrl(url);
										}
										notifySuccess();										
										return;
									}
								}
							}
						}
						
						notifyFail();
					}
					
				});
			}
		};
		
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runn);
	}
	
	public void asyncPutObj(String objectKey,String filepath) {

		// An empty key or a missing local file fails at once without calling OSS.
		if (objectKey.equals("")) {
			notifyFail();
			return;
		}

		File file = new File(filepath);
		if (!file.exists()) {			
			notifyFail();
			return;
		}

		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filepath);

		// 文件上传进度的回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				int percent = (int) (currentSize*100/totalSize);
				if(delegate!=null)
				{
					int t = 0;
					// Progress is scaled to 80% of the OSS percentage while in UPFILE, and sent
					// only when it rises by more than 5. For example, 50 of 100 bytes gives 50,
					// scaled to 40; if lastpercent is 34, then 40 minus 34 is 6, so 40 is
					// reported.
					if(upstatus==UPFILE)
					{
						t = (int) (percent*0.8);
					}
					
					if(t-lastpercent>5)
					{
						lastpercent = t;
						MessageManager.getInstance().asyncRun(
								new Runner(){

									@Override
									public void call() {
										delegate.onUploadProgress(lastpercent);										
									}									
								});						
					}
				}
			}
		});

		// 异步上传
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {						
						// The stage check ensures the server post starts only from the file-upload
						// stage.
						if(upstatus==UPFILE)
						{
							upstatus = UPDATA;	
							UploadData();							
						}
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
						notifyFail();
					}
				});
	}
	
    /**
     * Sets UPFINISH through asyncRun, so a new upload stays refused until this runner has
     * executed.
     */
    protected void notifySuccess() 
    {
		MessageManager.getInstance().asyncRun(
				new Runner(){
					@Override
					public void call() {	
						upstatus = UPFINISH;
						if(delegate!=null)
						{
							delegate.onUploadFinish(true);
						}
					}									
				});
	}
    
	/**
	 * Same as notifySuccess but reports false; reached from empty input, OSS failure or a bad
	 * server reply.
	 */
	protected void notifyFail() {
		
		MessageManager.getInstance().asyncRun(
				new Runner(){
					@Override
					public void call() {	
						upstatus = UPFINISH;
						if(delegate!=null)
						{
							delegate.onUploadFinish(false);
						}
					}									
				});
	}

}
