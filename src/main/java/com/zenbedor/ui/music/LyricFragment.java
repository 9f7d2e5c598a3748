/*
 * Shows the lyrics of one MusicItem, or an upload-lyrics button when none are loaded. loaddata
 * stores the item, drops any previous lyric and, for items that qualify, starts a MUSIC_LYRIC
 * request with this fragment as delegate. onGaoNetResponseComplete parses the reply, keeps it if
 * it is a real lyric and redraws through setLyricStatus. View updates do nothing while rootview is
 * null, so they take effect only once onCreateView has run.
 */
package com.zenbedor.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbedor.base.bean.LyricItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.user.SocialMgr;

public class LyricFragment extends Fragment implements GaoINet.Delegate{

	View rootview;
	
	MusicItem musicItem;
	
	LyricItem lyricItem;
	
	RequestDispatcher m_dispatcher = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.lyric_fragment, container,false);	
		
		TextView txtupload = (TextView) rootview.findViewById(R.id.uplyric);
		txtupload.setOnClickListener(onclick);
		
		setLyricStatus();

		
		return rootview;
	}
	
	/**
	 * A null item is ignored and the previous item and lyric stay. lyricItem is cleared first so
	 * the old track's lyric is not shown while the new request is pending.
	 */
	public void loaddata(MusicItem _musicItem) {
		if (_musicItem == null)
			return;
		musicItem = _musicItem;
		lyricItem = null;
		
		if(isneedlyric()==false){
			setEmptyLyric();
		}
		else{
			setLyricStatus();
			// The request is keyed by the item id as a string; each call replaces the previous
			// dispatcher.
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LYRIC, "" + _musicItem.id, this);
		    m_dispatcher.refresh(false);
		}
		
	}

	@Override
	public void onGaoNetResponseComplete(String strcontent) {
		// An empty reply is ignored, so the upload button stays in view.
		if (TextUtils.isEmpty(strcontent))
			return;
		LyricItem _lyricItem = RequestUtils.parseLyricItem(strcontent);
		// Only a parsed id above 0 counts as a lyric; otherwise the current state is kept.
		if(_lyricItem.id > 0){
			lyricItem = _lyricItem;
			setLyricStatus();
		}
		
	}
	
	/**
	 * Hides both the lyric panel and the upload button, so nothing lyric-related shows.
	 */
	public void setEmptyLyric(){
		
		if (rootview == null)
			return;
		
		ScrollView lyricpanel = (ScrollView)rootview.findViewById(R.id.lyricpanel);
		TextView uplyric = (TextView)rootview.findViewById(R.id.uplyric);
		
		lyricpanel.setVisibility(View.INVISIBLE);		
		uplyric.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns false when duration is over 900 (the toast below words this as 15 minutes) or the
	 * tag is 广播剧. For example, duration 1200 gives false and both views are hidden.
	 */
	boolean isneedlyric(){
		
		if(musicItem.duration > 900){
			return false;
		}
		
		if("广播剧".equals(musicItem.tag)){
			return false;
		}
		
		return true;
	}
	
	public void setLyricStatus(){
		if (rootview == null)
			return;
		
		TextView txtupload = (TextView)rootview.findViewById(R.id.uplyric);
		ScrollView lyricpanel = (ScrollView)rootview.findViewById(R.id.lyricpanel);
		
		if(isneedlyric()==false){
			setEmptyLyric();
			return;
		}
		
		// The sid check keeps a reply for a different track off screen. With music id 42 and lyric
		// sid 17, the upload button is shown instead.
		if(lyricItem == null || musicItem == null || lyricItem.sid != musicItem.id){
			lyricpanel.setVisibility(View.INVISIBLE);
			txtupload.setVisibility(View.VISIBLE);
		}else{
			lyricpanel.scrollTo(0, 0);//滚动条返回顶端
			TextView textView = (TextView)rootview.findViewById(R.id.lyrictext);
			textView.setText(lyricItem.strcontent);

			 TextView upuser = (TextView)rootview.findViewById(R.id.upuser);
			 upuser.setText("上传者："+lyricItem.uname);
			 // The uploader line is clickable and opens that user's page.
			 upuser.setOnClickListener(onclick);
			
			lyricpanel.setVisibility(View.VISIBLE);
			txtupload.setVisibility(View.INVISIBLE);
		}
	}
	
	View.OnClickListener onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(v.getId() == R.id.upuser){
				// Only the id is filled in; that is all showUserActivity is given.
				UserItem user = new UserItem();
				user.id = lyricItem.uid;
				SocialMgr.getInstance().showUserActivity(user);
			}else if(v.getId() == R.id.uplyric){
				// A user who is not logged in is sent to login and must tap again afterwards.
				if(ModMgr.getUserMgr().isLogin() == false){
					ModMgr.getUserMgr().Login(LyricFragment.this.getActivity());
					return;
				}
				// Users other than the item's uploader are refused for items over 900.
				if(ModMgr.getUserMgr().getUserID() != musicItem.uid){
	                   if(musicItem.duration > 900){
	                     BaseToast.show("15分钟以上的音乐只有上传者本人能上传歌词");
	                     return;
	                   }
				}
				Intent intent = new Intent(v.getContext(), UpLyricActivity.class);		//使用上传歌词界面					
				Bundle bun = new Bundle();
				// The item goes into a Bundle under "music", and that Bundle is put into the
				// intent under the same key; UpLyricActivity must unwrap it in the same two steps.
				bun.putSerializable("music", musicItem);
				intent.putExtra("music", bun);
				startActivity(intent);		
			}
			
		}
		
	};
}
