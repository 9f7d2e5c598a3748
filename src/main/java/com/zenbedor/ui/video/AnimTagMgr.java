/*
 * Lazily created singleton that holds the tag catalogue and a local record of which animations the
 * user has already tagged. Construction first parses tags from the saved config value, falling
 * back to built-in JSON. It then starts an async server refresh, which re-parses the response and
 * stores it in config. Finally it loads the animid_tagid pairs from a comma-separated file.
 * postTag sends one pair to the server on a worker thread and, on success back on the main thread,
 * records it; saveTaglist writes the pairs to disk only after one has been added.
 */
package com.zenbedor.ui.video;

import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.GaoINet.Delegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnimTagMgr
{
	/**
	 * Set when a server response arrives, even an empty one. After that, loaddata and
	 * requesttaglist no longer send the request.
	 */
	boolean brequest;
	/**
	 * Dirty flag set by addAnimTag, so that saveTaglist writes only after a change.
	 */
	boolean bmodify;
	/**
	 * getTagarr hands out this same instance. parsedata clears and refills it in place, so holders
	 * of the list see the new tags.
	 */
	ArrayList<TagItem> tagarr=new ArrayList<TagItem>();
	private static AnimTagMgr g_instance;
	
	private AnimTagMgr(){
		loaddata();
		
		loadTaglist();
	}
	

	
	public static AnimTagMgr getInstance()
	{
		if(g_instance==null)
		{
			// The first call builds the instance, which reads config and a file and fires a
			// network request.
			g_instance=new AnimTagMgr();
			
		}
		return g_instance;
	}
	
	public void loaddata()
	{
		// Uses the last saved server response, or defaultstr when none is stored. Field
		// initializers run before the constructor body, so defaultstr is already set here.
		String stag=ConfMgr.getStringValue("appconfig", "tagtext1", defaultstr);
		if(!TextUtils.isEmpty(stag))
		{
			parsedata(stag);
		}
		if(!brequest)
		{
			requesttaglist();
		}
	}
	
	public static class TagItem
	{
		public int id;
		public String title;
		public String name;
	}
	
	/**
	 * Built-in fallback in the same shape that parsedata expects: success "ok", and result.list
	 * holding objects with id, title and name.
	 */
	String defaultstr="{\"success\":\"ok\",\"result\":{\"pages\":1,\"currentpage\":1,\"list\":[{\"id\":\"1\",\"title\":\"搞笑沙雕视频\",\"name\":\"沙雕\"},{\"id\":\"2\",\"title\":\"动漫二次元\",\"name\":\"动漫\"},{\"id\":\"3\",\"title\":\"腐CP（有爱的男男）\",\"name\":\"CP\"},{\"id\":\"4\",\"title\":\"好看的小哥哥\",\"name\":\"小哥哥\"},{\"id\":\"5\",\"title\":\"变美(美容.护肤.身材)\",\"name\":\"变美\"},{\"id\":\"6\",\"title\":\"汉服,民国,古风\",\"name\":\"汉服\"},{\"id\":\"7\",\"title\":\"影视剧片段\",\"name\":\"影视剧\"},{\"id\":\"8\",\"title\":\"好听的音乐.BGM.铃声\",\"name\":\"音乐\"},{\"id\":\"9\",\"title\":\"帅气的小姐姐\",\"name\":\"小姐姐\"},{\"id\":\"10\",\"title\":\"游戏(王者,吃鸡等)\",\"name\":\"游戏\"}]}}";
	// entries of the form "<animid>_<tagid>"
	ArrayList<String> animtaglist=new ArrayList<String>();
	
	private void loadTaglist()
	{
		try {
			// The FileName field is declared further down, but it is initialized before the
			// constructor runs, so the path is complete here.
			String spath=KwDirs.getDir(9)+FileName;
			if(KwFileUtils.isExist(spath))
			{
				String sValue=KwFileUtils.fileRead(spath);
				// Splits on commas, which matches the join format that saveTaglist writes.
				String[] args=StringUtils.split(sValue, ',');
				
				for(String sitem:args)
				{
					animtaglist.add(sitem);
				}
			}
		}catch(Exception ex)
		{}
	}
	String FileName="animtag.bat";
	public void saveTaglist()
	{
		// Writes nothing unless addAnimTag added a pair since the manager was created.
		if(!bmodify)return;
		try {
			String spath=KwDirs.getDir(9)+FileName;
			
			// With no pairs, nothing is written and an existing file keeps its old contents.
			if(animtaglist.size()>0)
			{
				StringBuilder sb=new StringBuilder(animtaglist.get(0));
			
				for(int i=1;i<animtaglist.size();i++)
				{
					sb.append(",");
					sb.append(animtaglist.get(i));
				}
				KwFileUtils.writeFile(spath,sb.toString().getBytes());
				
			}
		}catch(Exception ex)
		{}
	}
	private void addAnimTag(VideoItem item,TagItem tagitem)
	{
		if(hasTagAnim(item, tagitem))
			return;
		
		
		// Pair format: a video id of 42 with a tag id of 3 is stored as "42_3".
		animtaglist.add(""+item.id+"_"+tagitem.id);
		bmodify=true;
	}
	
	private boolean hasTagAnim(VideoItem item,TagItem tagitem)
	{
	
		// Exact string match against the stored pairs, using a linear scan.
		int ipos=animtaglist.indexOf(""+item.id+"_"+tagitem.id);
		if(ipos!=-1)return true;
		else return false;
	}
	public TagItem getTagItem(int nid)
	{
		for(TagItem item: tagarr)
		{
			if(item.id==nid)
			{
				return item;
			}
		}
		// Returns null when no loaded tag has this id.
		return null;
	}
	public ArrayList<TagItem> getTagarr()
	{
		return tagarr;
	}
	
	private void requesttaglist()
	{
		if(brequest)return;
		// Query parameters come first, then the common suffix from UrlManagerUtils.
		String sUrl="http://api.example/app//getlist.php?act=getanimtag&pagenum=1&"+UrlManagerUtils.getUrlSuffix();
		GaoINet httprequest=new GaoINet();
		// Caching is disabled in both directions, so every refresh reaches the network.
		httprequest.setCacheReadAllowed(false);
		httprequest.setCacheWriteAllowed(false);
	
		httprequest.requestAsync(sUrl,new Delegate() {
			
			@Override
			public void onGaoNetResponseComplete(String data) {
				// Marked before the empty check, so an empty reply also counts as done.
				brequest=true;
				if(TextUtils.isEmpty(data))return;
				// The callback is expected on the main thread, where tagarr is read by the UI.
				KwDebug.mustMainThread();
				parsedata(data);
				// Saves the raw reply under the same config key that loaddata reads, so the next
				// launch parses it instead of the default.
				ConfMgr.setStringValue("appconfig", "tagtext1", data,false);
				
				
			}
		});
	}
	/**
	 * Walks nested JSON: the top map, then its result string, then the list string, then one map
	 * per item. tagarr is cleared only once the list parses, so a failure earlier keeps the
	 * previous tags. An item without an id keeps id 0.
	 */
	void parsedata(String sdata)
	{
		
		Map<String, String> map=JsonUtils.jsonToMap(sdata);
			if(map==null)return;
			
			String ssuccess=map.get("success");
			String sresult=map.get("result");
			
			if(ssuccess!=null&&ssuccess.equals("ok"))
			{
				map=JsonUtils.jsonToMap(sresult);
				if(map==null)return;
					
				String slist=map.get("list");
				if(slist!=null)
				{
					ArrayList<String> listitem= JsonUtils.jsonToList(slist);
					if(listitem!=null)
					{
						tagarr.clear();
						for(int i=0;i<listitem.size();i++)
						{
							String sitem=listitem.get(i);
							Map<String, String> map2=JsonUtils.jsonToMap(sitem);
							if(map2!=null)
							{
								
								TagItem taginfo=new TagItem();
								
								String stemp=map2.get("id");
								if(stemp!=null)
								{
									taginfo.id=StringUtils.String2Int(stemp, 0);
								}
								
								 stemp=map2.get("title");
								if(stemp!=null)
								{
									taginfo.title=stemp;
								}
					
								 stemp=map2.get("name");
								if(stemp!=null)
								{
									taginfo.name=stemp;
								}
								tagarr.add(taginfo);
							}
						}
					}
				}
			}
	
	}
	 
	/**
	 * Rejects a pair that is already recorded with a toast. Otherwise it builds a request on a
	 * worker thread: the pair as JSON, AES-encrypted and URL-encoded into the data parameter. It
	 * makes a blocking GET, then handles the reply back on the main thread.
	 */
	void postTag(final VideoItem item,final TagItem tag)
	{
		if(hasTagAnim(item, tag))
		{
			BaseToast.show("已经投过稿了");
			return;
		}
		// Allows only one post in flight. A second call before the reply returns silently.
		if(bposttag)return;
		bposttag=true;
		
		Runner runner=new Runner(){

			@Override
			public void call() {
				StringBuilder sb=new StringBuilder();
				sb.append("http://api.example/app/server.php?act=");
				sb.append("taganim&data=");
				
				HashMap<String, String> tempMap = new HashMap<String, String>();
				
				tempMap.put("animid", ""+item.id);
				tempMap.put("tagid", ""+tag.id);
				
				String urlencode="";
				try {
					urlencode= URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(tempMap)), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append(urlencode);
				sb.append("&");
				sb.append(UrlManagerUtils.getUrlSuffix());
				// Blocking call, which is why this runs in a thread-pool runner.
				final String sret=HttpSession.getString(sb.toString());
				
				MessageManager.getInstance().syncRun(new Runner(){

					@Override
					public void call() {
						// Cleared on the main thread whatever the outcome, so the next post can go
						// ahead.
						bposttag=false;
						// Only the exact body "success" counts. Anything else, including null,
						// shows the busy toast.
						if("success".equals(sret))
						{
							BaseToast.show("投稿成功");
							// Recorded in memory only, and marked dirty for saveTaglist.
							addAnimTag(item, tag);
						}else
						{
							BaseToast.show("服务器忙稍后再试");
						}
							
					}});
				
			}};
		
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
		
	}
	/**
	 * True while a postTag request is waiting for its reply.
	 */
	boolean bposttag;
}
