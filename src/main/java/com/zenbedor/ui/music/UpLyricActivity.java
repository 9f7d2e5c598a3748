/*
 * Screen for submitting lyrics for a song passed in through the launching intent. Tapping righttv
 * requires a logged-in user and at least 50 characters of text, then uplyricdata posts uid, song
 * id and lyric on a worker thread. The response is handled in a second runner through
 * MessageManager.syncRun; success closes the screen. The bposting flag rejects repeat submissions
 * until a failure clears it.
 */
package com.zenbedor.ui.music;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UpLyricActivity  extends BaseFragmentActivity {

	MusicItem musicItem;
	
	View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id==R.id.righttv)
			{
				// A user who is not logged in gets no message; the tap just does nothing.
				if(ModMgr.getUserMgr().isLogin()==false)
				{
					return;
				}
				
				EditText edittext=(EditText)findViewById(R.id.lyric);
				String lyric=edittext.getText().toString();
				// Empty text or text under 50 characters shows an error toast instead of posting.
				if(TextUtils.isEmpty(lyric)==false&&lyric.length()>=50)
				{
					uplyricdata(lyric);
				}
				else
				{
					BaseToast.show("请输入正确的歌词");
				}
			}		
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uplyric_fragment);
		
		Intent it = getIntent();
		// The intent must carry a Bundle extra "music"; without it bundle is null and the next
		// line throws NullPointerException.
		Bundle bundle = it.getBundleExtra("music");
		Serializable ser = bundle.getSerializable("music");
		if(ser!=null)
			musicItem= (MusicItem)ser;
		if(musicItem!=null)
			((TextView)findViewById(R.id.musicinfo)).setText(musicItem.name+"_"+musicItem.artist);
		findViewById(R.id.righttv).setOnClickListener(onclick);
	}
	
	/**
	 * Set before posting and cleared only on failure; on success the activity finishes with it
	 * still set.
	 */
	boolean bposting=false;	
	
	void uplyricdata(final String lyric)
	{
		if(musicItem==null)
			return;
		if(bposting)
		{
			BaseToast.show("正在上传，请稍后");
			return ;
		}
		// uid is read on the calling thread and captured as final for the worker.
		final int uid=ModMgr.getUserMgr().getUserID();
		bposting=true;
		// This runner is started on the thread pool below, so the blocking HTTP post stays off the
		// calling thread.
		final MessageManager.Runner runner =  new MessageManager.Runner() {
			public void call()
			{
				HttpSession session=new HttpSession();
				session.setUseEncrypt(false);
			    Map<String,String> param=new HashMap<String, String>();
			    param.put("uid", ""+uid);
			    param.put("sid", ""+musicItem.id);
			    param.put("lyric", lyric);
			    final HttpResult httpRet=session.post("http://api.example/servicephp/uploaddata.php?act=uploadlyric&app=demoapp",param);
	    	
			    // Parsing, toasts and finish() run in a second runner passed to
			    // MessageManager.syncRun, not directly on the worker.
			    MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call() {
						String js=httpRet.dataToString();
						if(TextUtils.isEmpty(js)==false)
						{
							Map<String,String>retMap=JsonUtils.jsonToMap(js);
							if(retMap!=null)
							{
							    String suc=retMap.get("success");
							    // Only a JSON reply with "success" equal to "ok" counts; an empty
							    // body, unparsable JSON or any other value falls through to
							    // failure.
							    if("ok".equals(suc))
							    {
							    	BaseToast.show("上传成功，请等待审核");
							    	finish();
							    	return;
							    }
							}							
						}   
					    BaseToast.show("上传失败，请稍后再试");	 
					    // Clearing the flag lets the user retry.
					    bposting=false;
					}
				});    	
			}
		};
		
		
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}
	
		
	/**
	 * Replaces the item read in onCreate; the id of whichever item is set at submit time is posted
	 * as "sid".
	 */
	public void setMusic(MusicItem music)
	{
		musicItem=music;
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent, but the extras were read only in onCreate, so musicItem is not
		// reloaded here.
		this.setIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	
	private void getIntentData(Intent intent) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
