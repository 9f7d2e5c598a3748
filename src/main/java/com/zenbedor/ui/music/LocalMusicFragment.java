/*
 * Lists the device's audio files so the user can pick one for upload. onCreateView fills the
 * adapter from a ScanMgr media scan. Tapping a row marks it in the adapter and plays it through
 * one shared MediaPlayer. The right title-bar button hands the chosen item to the fragment given
 * to setReturnFrag, but only if that is an UploadMusicFragment, and then closes. The player is
 * stopped in Pause and released in onDestroy.
 */
package com.zenbedor.ui.music;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.video.upload.ScanMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LocalMusicFragment extends BaseSwipeFragment{
	
	public static final String Tag = "LocalMusicFragment";
	
	ListView m_xListView;
	StaggeredLocalMusicAdapter m_catAdapter; 
	
	/**
	 * Receives the chosen item when the user confirms; set through setReturnFrag and may stay
	 * null, in which case confirming just closes.
	 */
	Fragment frag;
	
	/**
	 * Last tapped row; null until the first tap, which keeps the confirm button from closing the
	 * page.
	 */
	MusicItem musicItem;
	/**
	 * One player reused for every preview; it lives as long as the fragment.
	 */
	MediaPlayer player = new MediaPlayer();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.localmusic_fragment, container,false);
		TextView ttitle = (TextView)rootview.findViewById(R.id.tv_Title);
		ttitle.setText("本地音频");
		rootview.findViewById(R.id.returnbtn).setOnClickListener(barClickListener);
		TextView txtbtn = (TextView) rootview.findViewById(R.id.tv_Right);
		txtbtn.setText("选择");
		txtbtn.setVisibility(View.VISIBLE);
		txtbtn.setOnClickListener(barClickListener);

		m_xListView = (ListView) rootview.findViewById(R.id.waterfall_list);	 
		m_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// m_catAdapter is assigned below, but taps can only arrive after onCreateView has
				// returned, so it is set by then.
				musicItem = (MusicItem) m_catAdapter.getItem(position);
				m_catAdapter.selectItem(musicItem);
				// preview the selected audio file
				try {
					// stop and reset put the player back to idle so setDataSource accepts the new
					// file; prepare is synchronous, and any failure is swallowed, leaving the row
					// selected with no preview.
					player.stop();
					player.reset();
					player.setDataSource(musicItem.filepath);
					player.prepare();
					player.start();
				} catch (Exception e) {
				}
				
			}
		});
		
		m_catAdapter = new StaggeredLocalMusicAdapter(rootview.getContext());
		m_xListView.setAdapter(m_catAdapter);
		// The scanned list goes on top of the adapter's items.
		List<MusicItem> list = ScanMgr.getInstance().scanAudioMediaLib();
		m_catAdapter.addItemTop(list);
		
		return rootview;
	}
	
	@Override
	public void onDestroy(){
		// After release the player cannot be used again, so it runs only when the fragment is
		// destroyed.
		player.release();
		super.onDestroy();
	}
	
	public void setReturnFrag(Fragment frag){
		this.frag = frag;
	}
	
	@Override
	public void Resume(){
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}
	
	@Override
	public void Pause(){
		super.Pause();
		 // Stops the preview when the page pauses; Resume does not restart it.
		 player.stop();
		MobclickAgent.onPageEnd(Tag);
		
	}
	

	View.OnClickListener barClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
                if (v.getId() == R.id.tv_Right){					
					// With nothing chosen, a toast asks for a file and the page stays open.
					if (musicItem == null){
						BaseToast.show("请选择要上传的音频文件");
						return;
					}
					// instanceof is false for null, so without a suitable return fragment the page
					// closes without handing anything over.
					if (frag instanceof UploadMusicFragment){
						((UploadMusicFragment) frag).setSelectMusic(musicItem);
					}
					close();
                }
                else if (v.getId() == R.id.returnbtn){
                        close();
                }
        }
	};


	
}
