/*
 * Lists the player's play list in rows showing a 1-based index or a play marker, a title line and
 * a delete button. Rows keep their views in a ViewHolder stored as the row's tag. The delete
 * button removes its item through MusicControl, then reloads the whole list from MusicControl's
 * play list, so the adapter mirrors it after each removal.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
	/**
	 * Changes only through addItemTop, addItemLast and clearAll.
	 */
	private LinkedList<MusicItem> m_listInfo;
	ImageWorker m_imgWorker;
	public PlaylistAdapter(Context c) {
		m_listInfo = new LinkedList<MusicItem>();
		m_imgWorker = new ImageWorker(c, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			convertView = mInflater.inflate(R.layout.playlist_item, null);
			holder = new ViewHolder();	
			holder.indexview = (TextView)convertView.findViewById(R.id.index);
			holder.playview = (ImageView)convertView.findViewById(R.id.play);
			holder.desview = (TextView)convertView.findViewById(R.id.des);
			holder.moreview = (ImageView)convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		}
		// Read back from the tag on both paths, so new and recycled rows are filled the same way.
		holder = (ViewHolder) convertView.getTag();
		MusicItem info = m_listInfo.get(position);
		holder.indexview.setText(""+(position+1));
		StringBuilder sb = new StringBuilder();
		// Admin type 2 sees the track id in front of the title.
		if(ModMgr.getUserMgr().getAdminType() == 2) {
			sb.append(info.id);
		}
		sb.append("《").append(info.name).append("》").append(info.description);
		holder.desview.setText(sb.toString());
		// The playing row is matched by reference, so only the instance MusicControl returns is
		// highlighted. That row shows the play marker instead of the index, in opaque red text.
		if(MusicControl.getInstance().getPlayMusic()==info) {
			holder.playview.setVisibility(View.VISIBLE);
			holder.indexview.setVisibility(View.INVISIBLE);
			holder.desview.setTextColor(0xffd81e06);
		}else {
			holder.indexview.setVisibility(View.VISIBLE);
			holder.playview.setVisibility(View.INVISIBLE);
			holder.desview.setTextColor(0xff333333);
		}
		holder.moreview.setVisibility(View.VISIBLE);
		// The item rides on the button's tag so the one shared listener knows what to remove.
		holder.moreview.setTag(info);
		holder.moreview.setOnClickListener(onclick);
		return convertView;
	}
	View.OnClickListener onclick =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MusicItem item = (MusicItem) v.getTag();
			MusicControl.getInstance().removeMusicFromList(item);
			
			addItemTop(MusicControl.getInstance().getPlayList());
			PlaylistAdapter.this.notifyDataSetChanged();
		}
	};
	class ViewHolder {
		TextView indexview;
		ImageView playview;
		TextView  desview;
		ImageView moreview;
	}

	/**
	 * Replaces the contents by clearing first, then appending all of data.
	 */
	public void addItemTop(List<MusicItem> data) {
		clearAll();
		addItemLast(data);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	public void addItemLast(List<MusicItem> data) {
		m_listInfo.addAll(data);
	}
}
