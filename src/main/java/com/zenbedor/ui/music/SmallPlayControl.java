/*
 * A compact now-playing bar bound to a caller-supplied root view. createView wires one click
 * listener to the bar and to its next, play and playlist buttons, registers with MessageManager
 * for music events, and paints the current state. The start, real-start, pause and change events
 * all repaint through setPlayStatus, which reads the current track and the playing flag from the
 * MusicControl singleton. Progress and completion events are ignored. release must be called to
 * stop receiving callbacks.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;

public class SmallPlayControl implements IMusicObserver {
	Activity mcontext;
	View rootview;
	ImageWorker imageWorker;
	/**
	 * One listener is shared by the root and the three buttons and dispatches on view id; tapping
	 * the bar opens MusicPlayActivity only while a track is loaded.
	 */
	View.OnClickListener controlClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.smallcontrol)
			{
				if(MusicControl.getInstance().getPlayMusic()==null)
					return;
				Intent intent=new Intent(mcontext, MusicPlayActivity.class);    
				mcontext.startActivity(intent);
			}
			else if(v.getId()==R.id.nextbtn)
				MusicControl.getInstance().nextMusic();
			else if(v.getId()==R.id.playbtn)
				MusicControl.getInstance().PlayOrResume();
			else if(v.getId()==R.id.playlist)
			{
				// A new PlaylistControl is built on every tap.
				new PlaylistControl(mcontext).show();
			}
		}
	};
	
	
	/**
	 * Must run before any observer callback, since setPlayStatus dereferences rootview; the
	 * activity is kept both to build the ImageWorker and to launch the player screen.
	 */
	public void createView(View _rootview,Activity context)
	{
		rootview=_rootview;
		mcontext=context;
		imageWorker=new ImageWorker(context,0,0);
		rootview.setOnClickListener(controlClickListener);
		rootview.findViewById(R.id.nextbtn).setOnClickListener(controlClickListener);
		rootview.findViewById(R.id.playbtn).setOnClickListener(controlClickListener);
		rootview.findViewById(R.id.playlist).setOnClickListener(controlClickListener);
		// This registration is undone only by release.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
		setPlayStatus();
	}
	
	public void release()
	{
		// Without this, MessageManager keeps calling back into a bar whose view may be gone.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
	}
	
	void setPlayStatus()
	{
		// With no current track nothing is repainted, so the bar keeps whatever it showed before.
		MusicItem musicItem=MusicControl.getInstance().getPlayMusic();
		if(musicItem==null)
			return;
		
		// The icon and title ids come from com.analytics.R, not the app's own R.
		ImageView icon=(ImageView)rootview.findViewById(com.analytics.R.id.icon);
		// An empty thumb leaves the previous image in place.
		if(!TextUtils.isEmpty(musicItem.thumb))
		{
			imageWorker.loadImage("", musicItem.thumb, icon);
		}
		
		
		TextView artist=(TextView)rootview.findViewById(com.analytics.R.id.title);
		// Title is "name-artist", e.g. "Song" and "Band" give "Song-Band"; only the name when
		// artist is empty; an empty name leaves the text unchanged.
		StringBuilder sb=new StringBuilder();
		if(!TextUtils.isEmpty(musicItem.name))
		{
				sb.append(musicItem.name);
				if(!TextUtils.isEmpty(musicItem.artist))
				{
					sb.append("-");
					sb.append(musicItem.artist);
				}
				artist.setText(sb.toString());
		}
		
		// The button shows the pause icon while playing and the play icon otherwise.
		boolean isplay=MusicControl.getInstance().isPlaying();
		
		ImageView playbtn=(ImageView)rootview.findViewById(R.id.playbtn);
		if(isplay)
		   playbtn.setImageResource(R.drawable.pause_n);
		else 
			playbtn.setImageResource(R.drawable.play_n);		
		
		
		
	}

	/**
	 * Each of the four playback events repaints the whole bar.
	 */
	@Override
	public void IMusicObserver_PlayStart() {
		setPlayStatus();
	}

	@Override
	public void IMusicObserver_PlayRealStart() {
		setPlayStatus();
	}

	@Override
	public void IMusicObserver_PlayPause(boolean bpause) {
		setPlayStatus();
	}

	@Override
	public void IMusicObserver_ChangeMusic() {
		setPlayStatus();
	}

	/**
	 * Progress and completion need no repaint here.
	 */
	@Override
	public void IMusicObserver_PlayProgress(int pos) {
		
	}

	@Override
	public void IMusicObserver_PlayComplete() {
		
	}
}
