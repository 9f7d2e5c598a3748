/*
 * Shows the current play list in a bottom-anchored dialog and keeps it in step with playback.
 * Construction fills the list from MusicControl, scrolls to the playing track and subscribes to
 * music messages. Tapping a row plays from that position. Play-start, real-start and change-music
 * events redraw the rows so the highlight follows the track. dismiss unsubscribes, so updates
 * arrive only between construction and dismissal.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.music.service.MusicControl;

import java.util.ArrayList;

public class PlaylistControl extends Dialog implements IMusicObserver{
	protected Window window = null;
	PlaylistAdapter adapter;
	ArrayList<VideoItem> arrAnim = new ArrayList<VideoItem>();
	VideoItem curAnimitem;
	public void setAnim(VideoItem info) {
		this.curAnimitem = info;
	}

	@Override
	public void show() {
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}

	@Override
	public void dismiss() {
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
		// Pairs with the attachMessage call at the end of initDialog.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
	}
	
	protected Activity mContext;
	public PlaylistControl(Activity context, int theme) {
		super(context, theme);
		this.mContext = context;
		initDialog();
	}

	public PlaylistControl(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}
	
	private void initDialog() {
		this.setContentView(R.layout.playlist_dialog);
		this.setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,	android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutParams attr = window.getAttributes();
		attr.gravity = Gravity.BOTTOM;
		window.setAttributes(attr);
		ListView listview = (ListView)this.findViewById(R.id.waterfall_list);
		adapter = new PlaylistAdapter(this.getContext());
		listview.setAdapter(adapter);
		ArrayList<MusicItem> playlist =MusicControl.getInstance().getPlayList();
		adapter.addItemTop(playlist);
		MusicItem curplay = MusicControl.getInstance().getPlayMusic();
		if(curplay!=null) {
			// Index 0 is already at the top, and -1 means the playing track is absent, so only a
			// positive index scrolls.
			int pos = playlist.indexOf(curplay);
			if(pos > 0) {
				listview.setSelection(pos);
			}
		}
		adapter.notifyDataSetChanged();
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// playList receives a new list holding the current play list's items, with the
				// tapped row as the start index and playlist as the source tag.
				ArrayList<MusicItem> lst = new ArrayList<MusicItem>();
				lst.addAll( MusicControl.getInstance().getPlayList());
				MusicControl.getInstance().playList(lst, position,"playlist");
			}
		});

		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
	}
	/**
	 * Start, real start and change of music redraw the rows, while pause, complete and progress
	 * leave them as they are.
	 */
	@Override
	public void IMusicObserver_PlayStart() {
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void IMusicObserver_PlayRealStart() {
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void IMusicObserver_PlayPause(boolean pauseorplay) {
		
	}
	@Override
	public void IMusicObserver_PlayComplete() {

	}
	@Override
	public void IMusicObserver_ChangeMusic() {
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void IMusicObserver_PlayProgress(int ms) {
		
	}
}
