/*
 * Shows search results for one content category (comic, picture, novel, animation or music) in a
 * pull-to-refresh, load-more XListView. The category in strKey decides the column count and
 * adapter in onCreateView, the request type in search, the JSON parser in onGaoNetResponseComplete
 * and the action in the item click listener, so setKey should be called before the view is
 * created. search builds a RequestDispatcher for the current text and asks for the first page
 * while a progress dialog is shown. Each response string comes back through
 * onGaoNetResponseComplete, which replaces the list on the first page and appends on later pages.
 * For pictures and animations it also copies the items into picResponse or animResponse, so a tap
 * can pass the whole result set and paging state to a preview screen.
 */
package com.zenbedor.ui.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseProgressDialog;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.StaggeredAnimAdapter;
import com.zenbedor.ui.waterfall.StaggeredMusicListAdapter;
import com.zenbedor.ui.waterfall.StaggeredNovelLibAdapter;
import com.zenbedor.ui.waterfall.StaggeredUserPicAdapter;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * Receives raw response strings from the dispatcher as a GaoINet.Delegate, and pull-down and
 * pull-up gestures from the list as an IXListViewListener.
 */
public class SearchResultFragment extends BaseFragment 
implements  GaoINet.Delegate,XListView.IXListViewListener{
	public static final String Tag = "SearchResultFragment";
	View rootview;
	XListView m_xListView;
	private BaseAdapter listAdapter;
	private String searchPara;
	RequestDispatcher m_dispatcher;
	/**
	 * strKey is compared against these five keys; one key picks the adapter, request type, parser
	 * and click behaviour together.
	 */
	final String COMICKEY = "comic";
	final String PICKEY = "pic";
	final String NOVELKEY = "novel";
	final String ANIMKEY = "anim";
	final String MUSICKEY = "music";

	/**
	 * Defaults to the comic category until setKey replaces it.
	 */
	private String strKey = COMICKEY;
	boolean bload=false;
	private BaseProgressDialog progressDialog = null;
	
	//picres
	PicLibResponse picResponse=new PicLibResponse();
	//anim
	VideoResponse animResponse=new VideoResponse();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the returned view is attached to the container by the
		// fragment machinery.
		View view = inflater.inflate(R.layout.comiclib_fragment, container,false);
        this.rootview = view;

		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);

		// Load-more starts enabled; after each response onGaoNetResponseComplete turns it on or
		// off from hasMorePage.
		m_xListView.setPullLoadEnable(true);
		m_xListView.setPullRefreshEnable(true);

		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View v,
					int position, long id) {
				try
				{
					// Taps at a position at or past getCount return without any action.
					if(position>=m_xListView.getCount()) return;
					
					Object o =  m_xListView.getItemAtPosition(position);
					if(o == null) return;
					// Each branch first offers the item to LocalADMgr.doADClick and only navigates
					// normally when that call returns false.
					if(COMICKEY.equals(strKey)) {
						ComicInfoBase info = (ComicInfoBase) o;
						KwDebug.classicAssert(null!=info);
						if(info != null){

							if(!LocalADMgr.getInstance().doADClick(info, v))
							{
								ComicInfoFragment frag = ComicInfoFragment.newInstance(info,"search");
								FragmentControl.getInstance().showMainFrag(frag, "ComicInfoFragment");
							}
						}
					}
					else if(PICKEY.equals(strKey))
					{
						if(o == null) return;
						if(o instanceof CommonItem)
						{
							CommonItem item = (CommonItem)o;
							
							if(!LocalADMgr.getInstance().doADClick(item, v))
							{
								Intent intent = new Intent(MainActivity.getInstance(), PicPreviewActivity.class);
								Bundle bundle = new Bundle();
								// The list position is mapped through the adapter's getRealPos
								// before it is stored as pos.
								if(listAdapter instanceof StaggeredUserPicAdapter)
								{
									position = ((StaggeredUserPicAdapter)listAdapter).getRealPos(position);
								}
								// The accumulated picResponse and a RequestPara holding the search
								// text, current page and total pages go to the preview, so it can
								// keep paging through the same search.
								bundle.putSerializable("picarr", picResponse);
								bundle.putSerializable("pos",position);
								bundle.putSerializable("source", "search");
								RequestorFactory.RequestPara para = new RequestorFactory.RequestPara();
								para.ntype = RequestorFactory.RequestType.PIC_SEARCH;
								para.strPara = searchPara;
								para.npage=m_dispatcher.getCurpage();
								para.ntotalpage=picResponse.iTotalPage;
								bundle.putSerializable("requestpara", para);
								intent.putExtra("pic", bundle);
								// The preview tracking event fires only when the resolved position
								// equals 1.
								if(position==1)
								{
									UmengEventTracker.trackPicPreview((PicItem)item);
								}
								MainActivity.getInstance().startActivity(intent);
							}
							else
							{
								UmengEventTracker.trackFeedAction("searchpic");
							}
					
						}
					}
					else if(ANIMKEY.equals(strKey))
					{
						if(o == null) return;
						if(o instanceof CommonItem)
						{
							CommonItem item = (CommonItem)o;
							if(!LocalADMgr.getInstance().doADClick(item, v))
							{
								Intent intent = new Intent(v.getContext(), PlayAnimActivity.class);
								Bundle bundle = new Bundle();
								
								if(listAdapter instanceof StaggeredAnimAdapter)
								{
									position = ((StaggeredAnimAdapter)listAdapter).getRealPos(position);
								}
								
								// pass the clicked video and everything after it
								ArrayList<CommonItem> arr = new ArrayList<CommonItem>();
								// Positions are treated as 1-based here. With 10 videos and
								// position 3, subList(2, 10) passes the tapped item and the 7
								// after it (8 items). A position of 0 or above the size passes an
								// empty list.
								int nsize = animResponse.videoList.size();
								if(position>0 && position<=nsize){
									arr.addAll(animResponse.videoList.subList(position-1,nsize));
								}
								bundle.putSerializable("animarr", arr);
								
								bundle.putSerializable("source","search");
								RequestorFactory.RequestPara para = new RequestorFactory.RequestPara();
								para.ntype = RequestorFactory.RequestType.ANIM_SEARCH;
								para.strPara = searchPara;
								para.npage = m_dispatcher.getCurpage();
								para.ntotalpage = animResponse.iTotalPage;
								bundle.putSerializable("requestpara", para);
								
								intent.putExtra("anim", bundle);
								getActivity().startActivity(intent);
							}
							else
							{
								UmengEventTracker.trackFeedAction("searchpic");
							}
						}
					}
					else if(MUSICKEY.equals(strKey)) {
						// The adapter's full music array and the real index are used, so playback
						// runs through the whole result list starting at the tapped song before
						// the player screen opens.
						MusicItem musicItem = (MusicItem)m_xListView.getItemAtPosition(position);
						if(null!=musicItem)
						{
							if(!LocalADMgr.getInstance().doADClick(musicItem, v))
							{
								ArrayList<MusicItem> arr = ((StaggeredMusicListAdapter)listAdapter).getMusicArr();
								int realPos = ((StaggeredMusicListAdapter)listAdapter).getRealPos(position);
								MusicControl.getInstance().playList(
										arr,realPos,"search");

								Intent intent = new Intent(v.getContext(), MusicPlayActivity.class);
								getActivity().startActivity(intent);
							}
						}
					}
				}
				catch(Exception ex)
				{
					
				}
			}
		};

		// Picture and animation results use two columns, and the other categories use one. Later
		// casts of listAdapter rely on this adapter type matching strKey.
		if(COMICKEY.equals(strKey)){
			m_xListView.setColumnCount(1);
			listAdapter = new SearchListAdapter(view.getContext());
		}
		else if(PICKEY.equals(strKey))
		{
			m_xListView.setColumnCount(2);
			listAdapter=new StaggeredUserPicAdapter(getActivity());
		}
		else if(NOVELKEY.equals(strKey))
		{
			m_xListView.setColumnCount(1);
			listAdapter = new StaggeredNovelLibAdapter(view.getContext());
		}
		else if(ANIMKEY.equals(strKey))
		{
			m_xListView.setColumnCount(2);
			listAdapter = new StaggeredAnimAdapter(getActivity());
		}
		else if(MUSICKEY.equals(strKey))
		{
			m_xListView.setColumnCount(1);
			listAdapter = new StaggeredMusicListAdapter(view.getContext());
		}
		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(this);
		m_xListView.setAdapter(listAdapter);
		return view;
	}

	/**
	 * Only stores the key; an already created view keeps the adapter chosen at creation.
	 */
	public void setKey(String key) {
		this.strKey = key;
	
	}
	
	/**
	 * A repeat of the same non-empty search text is ignored. For example, search("cat") twice
	 * sends one request. strPara must not be null once a previous search text is stored, because
	 * equals is called on it.
	 */
	public void search(String strPara) {
		if(!TextUtils.isEmpty(searchPara) && strPara.equals(searchPara))
		{
			return;
		}

		searchPara = strPara;
		// Any key outside the five known ones falls back to a comic search.
		if(COMICKEY.equals(strKey)){
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_SEARCH,strPara,this);
		}
		else if(PICKEY.equals(strKey))
		{
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PIC_SEARCH,strPara,this);
		}
		else if(NOVELKEY.equals(strKey))
		{
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.NOVEL_SEARCH,strPara,this);
		}
		else if(ANIMKEY.equals(strKey))
		{
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_SEARCH,strPara,this);
		}
		else if(MUSICKEY.equals(strKey))
		{
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_SEARCH, strPara, this);
		}
		else
		{
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_SEARCH,strPara,this);
		}
		// refresh(false) requests the first page. The dialog shown next is dismissed in
		// onGaoNetResponseComplete.
		m_dispatcher.refresh(false);
		
		showProcess("正在搜索...");
	}

	 /**
	  * Resume and Pause pair onPageStart and onPageEnd under the same Tag, so the analytics page
	  * time covers the visible period.
	  */
	 @Override
	 public void Resume()
	 {
		 super.Resume();
		 MobclickAgent.onPageStart(Tag);
	 }
	 
	 @Override
	 public void Pause()
	 {
		 super.Pause();
		 MobclickAgent.onPageEnd(Tag);
	 }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Both list indicators and the dialog are stopped first, so the UI recovers even when the
	 * method returns early for a missing dispatcher or an empty response.
	 */
	@Override
	public void onGaoNetResponseComplete(String str)
	{

		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		
		hideProcess();
		
		if(null== m_dispatcher)
		{
			return;
		}
		
		if(TextUtils.isEmpty(str))
		{
			return;
		}
		if(COMICKEY.equals(strKey))
		{
			SearchListAdapter listAdapte = (SearchListAdapter)listAdapter;
			ComicLibResponse res = RequestUtils.parseComicJson(str);
			// An empty comic result clears the list with an empty addItemTop and removes the
			// footer, whichever page was requested.
			if(res.funnyPicList.isEmpty())
			{
				listAdapte.addItemTop(new ArrayList<ComicInfoBase>());
				m_xListView.setFootViewNull();

				listAdapter.notifyDataSetChanged();
				return;
			}
			
			// The total is stored before curIsFirstPage and hasMorePage are read, so the final
			// load-more toggle reflects this response.
			m_dispatcher.setTotalPage(res.iTotalPage);
			// The first page replaces the adapter contents through addItemTop, and later pages are
			// appended through addItemLast.
			if(m_dispatcher.curIsFirstPage())
			{
				listAdapte.addItemTop(res.funnyPicList);
			}
			else
			{
				listAdapte.addItemLast(res.funnyPicList);
			}
		}
		else if(PICKEY.equals(strKey))
		{
			StaggeredUserPicAdapter listAdapte = (StaggeredUserPicAdapter)listAdapter;
			PicLibResponse res = RequestUtils.parsePicJson(str);
			// An empty picture result clears everything only on the first page. On a later page it
			// falls through, updates the total and appends nothing.
			if(res.funnyPicList.isEmpty()){
				if(m_dispatcher.curIsFirstPage())
				{
					picResponse.funnyPicList.clear();
					listAdapte.addItemTop(new ArrayList<>());
					m_xListView.setFootViewNull();

					listAdapter.notifyDataSetChanged();
					return;
				}
			}
			
			m_dispatcher.setTotalPage(res.iTotalPage);
			if(m_dispatcher.curIsFirstPage())
			{
				// The mirror list is cleared together with the adapter so that picResponse and the
				// displayed items keep the same order. setSelection(0) scrolls back to the top.
				picResponse.funnyPicList.clear();
				m_xListView.setSelection(0);
				listAdapte.addItemTop(res.funnyPicList);
			}
			else
			{
				listAdapte.addItemLast(res.funnyPicList);
			}
			// picResponse collects every page so far, and the click handler hands it to the
			// preview screen.
			picResponse.iTotalPage=res.iTotalPage;
			picResponse.funnyPicList.addAll(res.funnyPicList);
			
		}
		else if(ANIMKEY.equals(strKey))
		{
			StaggeredAnimAdapter listAdapte = (StaggeredAnimAdapter)listAdapter;
			VideoResponse res = RequestUtils.parseAnimJson(str);
			if(res.videoList.isEmpty()){
				if(m_dispatcher.curIsFirstPage())
				{
					animResponse.videoList.clear();
					listAdapte.addItemTop(new ArrayList<>());
					m_xListView.setFootViewNull();

					listAdapter.notifyDataSetChanged();
					return;
				}
			}
			
			m_dispatcher.setTotalPage(res.iTotalPage);
			if(m_dispatcher.curIsFirstPage())
			{
				animResponse.videoList.clear();
				m_xListView.setSelection(0);
				listAdapte.addItemTop(res.videoList);
			}
			else
			{
				listAdapte.addItemLast(res.videoList);
			}
			animResponse.iTotalPage=res.iTotalPage;
			animResponse.videoList.addAll(res.videoList);
		}
		else if(MUSICKEY.equals(strKey)) {
			// Music items are not copied into a field; the click handler reads them back through
			// getMusicArr.
			StaggeredMusicListAdapter listAdapte = (StaggeredMusicListAdapter)listAdapter;
			MusicResponse res = RequestUtils.parseMusicJson(str);
			if(res.videoList.isEmpty()) {
				if(m_dispatcher.curIsFirstPage())
				{
					animResponse.videoList.clear();
					listAdapte.addItemTop(new ArrayList<MusicItem>());
					m_xListView.setFootViewNull();

					listAdapter.notifyDataSetChanged();
					return;
				}
			}

			m_dispatcher.setTotalPage(res.iTotalPage);
			if(m_dispatcher.curIsFirstPage())
			{
				animResponse.videoList.clear();
				m_xListView.setSelection(0);
				listAdapte.addItemTop(res.videoList);
			}
			else
			{
				listAdapte.addItemLast(res.videoList);
			}

		}

		// Load-more stays enabled only while the dispatcher reports further pages.
		listAdapter.notifyDataSetChanged();
		
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}


	/**
	 * The direction flag is ignored, and a pull reloads the first page. Before the first search
	 * there is no dispatcher, so nothing happens.
	 */
	@Override
	public void onRefresh(boolean dir) {
		if( null== m_dispatcher)
		{
			return;
		}
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		// Skips while a request is in flight so the same next page is not requested twice, and
		// never pages past an empty list.
		if(null== m_dispatcher || m_dispatcher.isRequesting())
		{
			return;
		}
		
		if(this.listAdapter.getCount()!=0) {
			m_dispatcher.requestNextPage();
		}
	}
	
	/**
	 * A single dialog is created lazily and reused. Each call only updates its message, and
	 * touches outside it do not dismiss it. Its cancel listener does nothing.
	 */
	protected final void showProcess(String tips) {
		if(progressDialog == null) {
			progressDialog = new BaseProgressDialog(this.getActivity());
			progressDialog.setProgressStyle(BaseProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		progressDialog.setMessage(tips);
		progressDialog.setCanceledOnTouchOutside(false);
		
		progressDialog.show();
	}
	
	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	protected final void hideProcess() {
		if(progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Resetting searchPara to an empty string lets the next search run even when it repeats the
	 * previous text. Only the adapter types tested below are cleared.
	 */
	public void clearSearchResult()
	{
		searchPara = "";
		if(listAdapter instanceof StaggeredUserPicAdapter) {
			((StaggeredUserPicAdapter) listAdapter).clearAll();
			listAdapter.notifyDataSetChanged();
		} else if(listAdapter instanceof StaggeredNovelLibAdapter) {
			((StaggeredNovelLibAdapter) listAdapter).clearAll();
			listAdapter.notifyDataSetChanged();
		} else if(listAdapter instanceof SearchListAdapter) {
			((SearchListAdapter)listAdapter).clearAll();
			listAdapter.notifyDataSetChanged();
		} else if(listAdapter instanceof StaggeredMusicListAdapter) {
			((StaggeredMusicListAdapter)listAdapter).clearAll();
			listAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Left empty; the list's layout callback needs no handling in this fragment.
	 */
	@Override
	public void onHeaderViewGlobalLayout() {
		
	}
	
}
