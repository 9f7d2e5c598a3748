/*
 * Singleton that asks the server whether comics in the restore list have newer recent parts.
 * updateRecentPart sends their ids through a RequestDispatcher. onGaoNetResponseComplete compares
 * each returned recent value with the stored item, marks changed items as updated and sets the
 * saved new_comic_tag flag. It then notifies OBSERVER_NEWTAG observers with the flag.
 * setNewComicOpen clears the flag in memory and in config.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComicUpdateMgr implements GaoINet.Delegate
{
	private static ComicUpdateMgr	 instance = new ComicUpdateMgr();
	RequestDispatcher m_dispatcher;
	
	private ComicUpdateMgr()
	{
	}
	public static ComicUpdateMgr getInst()
	{
		return instance;
	}
	private Map<String,String> comicmap=new HashMap<String,String>();
	/**
	 * Read from config so the new-comic mark survives restarts until setNewComicOpen clears it.
	 */
	boolean hasNewComic=ConfMgr.getBoolValue("appconfig", "new_comic_tag", false);
	public void updateRecentPart()
	{
		ComicList restoreList = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
		if (restoreList.size()==0)
			return;
		// Builds a comma-separated rid list. The first entry is always included; later entries
		// only when bEnd is false. With A (ended), B and C (ended), it sends "A,B".
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<restoreList.size();i++)
		{
			if (i==0)
				sb.append(restoreList.get(i).rid);
			else
			{
				if(!restoreList.get(i).bEnd)
				{
					sb.append(",");
					sb.append(restoreList.get(i).rid);
				}
			}
		}
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_UPDATE, sb.toString(),this);
		m_dispatcher.refresh(false);
	}
	public void setNewComicOpen()
	{
		hasNewComic=false;
		ConfMgr.setBoolValue("appconfig", "new_comic_tag", false, false);
	}
	@Override
	public void onGaoNetResponseComplete(String data)
	{
		// Responses that arrive before any updateRecentPart call are ignored.
		if (m_dispatcher==null)
			return ;
		if (TextUtils.isEmpty(data))
			return ;
		Map<String, String> map = JsonUtils.jsonToMap(data);
		if (map==null)
			return ;
		String status = map.get("success");
		String retdata = map.get("result");
		// Here the status must be the lowercase "ok".
		if (status==null ||!status.equals("ok")||retdata==null)
			return ;
		map=JsonUtils.jsonToMap(retdata);
		if (map==null)
			return ;
		int total=StringUtils.String2Int(map.get("total"), 1);
		String datalist=map.get("list");
		if (datalist==null)
			return ;
		ComicList outlist=ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
		ComicInfoBase compare=new ComicInfoBase();
		ArrayList<String> comiclist=JsonUtils.jsonToList(datalist);
		
		for(int i=0;i<comiclist.size();i++)
		{
			String data1=comiclist.get(i);
			map=JsonUtils.jsonToMap(data1);
			if (map!=null)
			{
				String rid=map.get("id");
				String recentstr=map.get("recent");
				compare.rid=rid;
				// Items are matched with indexOfEx, using a scratch ComicInfoBase that carries
				// only the rid; ids not in the restore list are skipped.
				int cindex = outlist.indexOfEx(compare);
				if(cindex !=-1 )
				{
					ComicInfoBase item=outlist.get( cindex);
					// Any difference in the recent string counts as an update, and the change goes
					// back through comicInfoBeModify.
					if(!item.recentPart.equals(recentstr))
					{
						item.recentPart=recentstr;
						item.bUpdate=true;
						hasNewComic=true;
						ConfMgr.setBoolValue("appconfig", "new_comic_tag", true, false);
						outlist.comicInfoBeModify(item);
					}
				}
			}
		}
		// Observers are notified after every parsed list, even when nothing changed; the flag can
		// still be true from an earlier run.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new Caller<INewTagObserver>()
		{
			@Override
			public void call()
			{
				ob.INewTagObserver_UpdateComicOver(hasNewComic);
			}
		});
	}
}
