/*
 * Manages posting comments on pictures and on tap parts for the logged-in user, sharing one
 * singleton state. Both entry points check input and a per-user rate limit, then build a JSON
 * payload on a network thread, encrypt it with EasyAES and POST it as a single "data" field,
 * handling the reply through MessageManager.syncRun. Picture comments with a local image first
 * upload the file to OSS asynchronously, then post the comment with the upload token and image
 * size. A bPostingComment flag allows only one post in flight, and the pending picture comment
 * lives in fields that the async callbacks read.
 */
package com.zenbedor.mod.manager;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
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
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Singleton reached through getInst(); all rate-limit and in-flight state is per process, not per
 * target.
 */
public class CommentMgr
{
    private static CommentMgr instance;
    /**
     * OSS bucket that picture uploads are written to; the object key comes from getpathfromtoken.
     */
    private String bucket = "csootuploadpic";
   

    static {
        // Created eagerly in the static initializer, so getInst() never returns null.
        CommentMgr.instance = new CommentMgr();
    }
    
    public static CommentMgr getInst() {
        return CommentMgr.instance;
    }
    
    public static String sPreComment;
    
    /**
     * Wall-clock millis of the last successful post; 0 means nothing has been posted yet, which
     * reportPostTime uses to skip the ten-minute reset.
     */
    private long prePostTime = 0L;
    /**
     * Count of successful posts in the current window; checkPostTime caps its effect at 4.
     */
    private int posttime = 0;
    /**
     * Key of the last target posted to, "3"+picture id or "4"+tap part id, so a picture and a tap
     * part with the same id do not share a key.
     */
    private String preMarkid;
    ResultDelegate commdelegate;
    // Users with a fuDay of 1 or 2 must wait 30s per recent post (max 4) before commenting on another target
    protected boolean checkPostTime(final String markid) {
        final UserItem user = ModMgr.getUserMgr().getUserItem();
        if (user.getFuDay() <= 0) {
            return false;
        }
        if (user.getFuDay() >= 3) {
            return false;
        }
        // Before any post (preMarkid empty) or when commenting again on the same target, no wait
        // applies.
        if (TextUtils.isEmpty(this.preMarkid) || markid.equals(this.preMarkid)) {
            return false;
        }
        final long curt = new Date().getTime();
        final long gap = curt - this.prePostTime;
        final int maxcharge = 30000;
        final int interval = maxcharge * Math.min(this.posttime, 4);
        if (gap < interval) {
            BaseToast.show("您的评论时间间隔是" + interval / 1000 + "秒");
            return true;
        }
        return false;
    }
    
    /**
     * Called only after the server confirms a post. Users with fuDay 3 or more are not tracked;
     * users with fuDay 0 or less are still counted, but checkPostTime ignores them.
     */
    protected void reportPostTime(final String markid) {
        if (ModMgr.getUserMgr().getUserItem().getFuDay() >= 3) {
            return;
        }
        final long curt = new Date().getTime();
        // the post counter resets after ten minutes without posting
        if (this.prePostTime != 0L && curt - this.prePostTime > 600000L) {
            this.posttime = 0;
        }
        this.prePostTime = curt;
        this.preMarkid = markid;
        ++this.posttime;
    }
    
   /**
    * Snapshot of the pending picture comment, written by postPicComment and read later by the
    * upload and post callbacks; bPostingComment keeps a second call from overwriting it
    * mid-flight.
    */
   String commtext;
   String commreplyID;
   PicItem commpicitem;
   PicInfo commpicinfo;
   int uid;
    /**
     * Checks run in order: in-flight flag, login, empty text, same text as the last successful
     * comment, length over 200, missing picture, rate limit. Only then is state captured and
     * bPostingComment set.
     */
    public void postPicComment(final String text, final String replyID, final PicItem picitem, final String path, final ResultDelegate delegate) {
        if (this.bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            BaseToast.show("评论内容不能为空");
            return;
        }
        if (text.equals(CommentLikeMgr.sPreComment)) {
            BaseToast.show("重复的内容");
            return;
        }
        if (text.length() > 200) {
            BaseToast.show("字数不能超过200");
            return;
        }
        if (picitem == null) {
            return;
        }
        if (this.checkPostTime("3" + picitem.id)) {
            return;
        }
        
        uid = ModMgr.getUserMgr().getUserID();
        commtext = text;
        commreplyID = replyID;
        commpicitem = picitem ;
        commdelegate = delegate;
        bPostingComment = true;
        if(!TextUtils.isEmpty(path)){
        	// A new PicInfo is built unless the last one is for the same path and already
        	// uploaded. Because a successful post clears commpicinfo, reuse happens only when an
        	// upload succeeded but the comment post failed, so a retry skips the second upload.
        	if(commpicinfo == null || !commpicinfo .path.equals(path) || !commpicinfo .bupsuc){
        		commpicinfo = new PicInfo();
        	
        		commpicinfo.path = path;
        		commpicinfo.format = KwFileUtils.getFileExtension(path);
        		commpicinfo.size = KwFileUtils.getFileSize(path);
        		// A zero-size file skips the upload and posts the comment data directly.
        		if(commpicinfo.size == 0){
        			postPicCommentData();
        			return;
        		}
 
        		// The token needs format and size, so it is generated after they are read.
        		commpicinfo.ossToken = getPicOssToken(commpicinfo);
        		BitmapFactory.Options opt = ImageManager.getImageOption(path);
        		// If the image bounds cannot be read, the upload is skipped as well.
        		if(opt == null){
        			postPicCommentData();
        			return;
        		}
        		
        		commpicinfo.w = opt.outWidth;
        		commpicinfo.h = opt.outHeight;
        	
        		postPicInfo();
        	}else
        		postPicCommentData();
        }else{
        	// Clearing it keeps a stale image from the last attempt out of the payload.
        	commpicinfo = null;
        	postPicCommentData();
        }
    }
    /**
     * Builds a unique upload name: today's date, "_", (minute*hour)%100, "_", a random number
     * below 1000000, then user id, extension and size joined. Example at 14:37: 37*14=518, so the
     * middle part is 18.
     */
    private String getPicOssToken(PicInfo pic)
	{
		KwDate kw = new KwDate();
		String curday = kw.today();
		curday = curday + "_";
		int hour = kw.getCurHour();
		int mitu = kw.getCurMinute();
		int ran = mitu*hour % 100;
		curday += ran + "";
		curday += "_" + new Random().nextInt(1000000);
		curday += ModMgr.getUserMgr().getUserID()+ pic.format+pic.size;

		return curday;
	}
    /**
     * The object key is the fixed "tmp/piccomment/" prefix followed by the token.
     */
    public String getpathfromtoken(String token,String format){
    	return "tmp/piccomment/" + token;
    }
    /**
     * Requires commpicinfo to be filled in by postPicComment. A missing file fails at once;
     * otherwise the upload runs asynchronously.
     */
    void postPicInfo(){
    	if(!new File(commpicinfo.path).exists()){
    		notifyFail();
    		return;
    	}
    	String ossObject = getpathfromtoken(commpicinfo.ossToken,commpicinfo.format);

		// 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, ossObject, commpicinfo.path);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
               
            }
        });
       
       
        App.getInstance().getOssClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            	// Marking the upload done lets a retry after a failed post reuse it.
            	commpicinfo.bupsuc = true;
                postPicCommentData();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // bupsuc stays false, so the next attempt builds a fresh PicInfo with a new token
                // and uploads again.
                notifyFail();
            }
        });
    }
    /**
     * Set true just before async work starts; cleared by notifyFail or when the server reply is
     * handled, which allows the next post.
     */
    boolean bPostingComment = false;
    
    /**
     * Resets the in-flight flag and shows the generic failure toast; commpicinfo is left as is.
     */
    void notifyFail(){
    	bPostingComment = false;
    	BaseToast.show("发送评论失败，请稍后再试");
    }
    /**
     * Runs on a NET pool thread and reads the comm* fields captured by postPicComment; the reply
     * is handled back through syncRun.
     */
    void postPicCommentData(){
    	MessageManager.Runner r = new MessageManager.Runner(){
 			public void call(){
 				HashMap<String, Object> param = new HashMap<String, Object>();
 	            param.put("uid", ""+uid);
 	            param.put("pic", ""+commpicitem.id);
 				param.put("content", commtext);
 				param.put("reply", commreplyID);
 			// Image details go in as a nested JSON object under "picinfo", with x and y the pixel
 			// width and height.
 			if(commpicinfo != null){
 			
 				HashMap<String, String> piinfo = new HashMap<String, String>();
 				piinfo .put("token", commpicinfo .ossToken);
 				piinfo .put("ftype", commpicinfo .format);
 				piinfo.put("x", commpicinfo .w+"");
 				piinfo.put("y", commpicinfo .h+"");
 				param.put("picinfo", JsonUtils.mapToJsonObj((HashMap)piinfo));
 			}
 				String data = JsonUtils.mapObjToJson((HashMap)param);
 				
 				String action = "http://server.example/appphp/community/comment.php?act="+ "";
 				action = action + "postpiccomment&";
 				action = action + UrlManagerUtils.getUrlSuffix();
 				HttpSession session = new HttpSession();
 				
 				// The payload is encrypted here with EasyAES instead of by the session, then sent
 				// as the single "data" form field.
 				session.setUseEncrypt(false);
 				data = EasyAES.encryptString(data);
 				// If encryption yields nothing, the post is reported as failed and
 				// bPostingComment is cleared so the user can try again.
 				if (TextUtils.isEmpty(data)) {
 					MessageManager.getInstance().syncRun(new MessageManager.Runner(){
 						public void call(){
 							notifyFail();
 						}
 					});
 					return;
 				}

 				HashMap<String, String> setdaParam = new HashMap<String, String>();
 				setdaParam.put("data", data);
 				final HttpResult rt = session.post(action,setdaParam);
 				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
 					public void call(){
 						// Cleared before the result is inspected, so every reply path, good or
 						// bad, allows a new post.
 						bPostingComment = false;
 						if(rt.isOk()){
 							String json = rt.dataToString();
 							if(TextUtils.isEmpty(json)){
 								BaseToast.show("发送评论失败，请稍后再试");
 								return;
 							}
 							
 							HashMap<String,String> retjson= (HashMap<String,String>)JsonUtils.jsonToMap(json);
 							if (retjson == null){
 								BaseToast.show("发送评论失败，请稍后再试");
 								return;
 							}
 							if ("ok".equals(retjson.get("success"))) {
 								// Only a confirmed success drops the image info and records the
 								// text for the duplicate check and the target for the rate limit.
 								commpicinfo = null;
 				                CommentLikeMgr.sPreComment = commtext;
 								if(commdelegate != null){
 								
 									commdelegate.onResult(true);
 								}
 				                CommentMgr.this.reportPostTime("3" + commpicitem .id);
 								BaseToast.show("发送评论成功");
 							}else{
 								BaseToast.show("发送评论失败，请稍后再试");
 								return ;
 							}
 						}else{
 							BaseToast.show("发送评论失败，请稍后再试");
 							return ;
 						}					 
 					}
 				});
 			}
 		};

 		// start a thread to POST the request
 		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
    }
    /**
     * Same checks and request flow as postPicComment, without an image; text, replyID, tapitem,
     * tappart and delegate are captured by the runner rather than stored in fields.
     */
    public void postTapComment(final String text, final String replyID, final TaptapItem tapitem, final TapPartItem tappart, final ResultDelegate delegate) {
        if (this.bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            BaseToast.show("评论内容不能为空");
            return;
        }
        if (text.equals(CommentLikeMgr.sPreComment)) {
            BaseToast.show("重复的内容");
            return;
        }
        if (text.length() > 200) {
            BaseToast.show("字数不能超过200");
            return;
        }
        if (tappart == null || tapitem == null){
        	return;
        }
         // The "4" prefix keeps tap-part keys apart from picture keys in the rate limit.
         if (this.checkPostTime("4" + tappart.id)) {
            return;
        }
        uid = ModMgr.getUserMgr().getUserID();
        bPostingComment = true;
        final MessageManager.Runner r = new MessageManager.Runner() {
            @Override
            public void call() {
                    final HashMap<String, String> param = new HashMap<String, String>();
                                 
                    param.put("uid", "" + CommentMgr.this.uid);
                    param.put("tappart", "" + tappart.id);
                    param.put("tapid", "" + tapitem.id);
                    param.put("content", text);
                    param.put("reply", replyID);
                    final String data = JsonUtils.mapObjToJson((HashMap)param);
                    String action = "http://server.example/appphp/taptap/comment.php?act=" + "";
                    action = action + "posttappartcomment&";
                    action = action + UrlManagerUtils.getUrlSuffix();

                    final HttpSession session = new HttpSession();
                    session.setUseEncrypt(false);
                    final String tdata = EasyAES.encryptString(data);
                    // If encryption yields nothing, the post is reported as failed and
                    // bPostingComment is cleared so later comments are not blocked.
                    if (TextUtils.isEmpty(tdata)) {
                        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                CommentMgr.this.notifyFail();
                            }
                        });
                        return;
                    }
                    final HashMap<String, String> setdaParam = new HashMap<String, String>();
                    setdaParam.put("data", tdata);
                    final HttpResult rt = session.post(action, setdaParam);
                    MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    	 @Override
                         public void call() {
                            // Cleared first so that each reply, even a failure, ends the in-flight
                            // state.
                            CommentMgr.this.bPostingComment = false;
                            if (!rt.isOk()) {
                                BaseToast.show("发送评论失败，请稍后再试");
                                return;
                            }
                            final String json = rt.dataToString();
                            if (TextUtils.isEmpty(json)) {
                                BaseToast.show("发送评论失败，请稍后再试");
                                return;
                            }
                            final HashMap<String, String> retjson = (HashMap<String, String>)JsonUtils.jsonToMap(json);
                            if (retjson == null) {
                                BaseToast.show("发送评论失败，请稍后再试");
                                return;
                            }
                            if ("ok".equals(retjson.get("success"))) {
                                CommentLikeMgr.sPreComment = text;
                                if (delegate != null) {
                                    delegate.onResult(true);
                                }
                                CommentMgr.this.reportPostTime("4" + tappart.id);
                                BaseToast.show("发送评论成功");
                            }
                            else {
                                BaseToast.show("发送评论失败，请稍后再试");
                                return;
                            }
                         }});
                   }
            };
       
       
       KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
    }
    /**
     * Per-image upload state; bupsuc is true once the OSS upload has completed for this path and
     * token.
     */
    class PicInfo{
    	public String path;
    	public long size;
    	public int w;
    	public int h;
    	public String format;
    	public String ossToken;
    	public boolean bneedcompress;
    	public boolean bupsuc = false;
    }
}
