/*
 * Backs a list of local music items. Rows are recycled through a ViewHolder and show a 1-based
 * index, name, artist, and a duration-plus-size string. One item can be marked through selectItem;
 * that row hides its index and shows the check and play icons instead. addItemLast and addItemTop
 * change the data without notifying the list, so callers must refresh it themselves.
 */
package com.zenbedor.ui.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredLocalMusicAdapter extends BaseAdapter{
	
	/**
	 * A LinkedList, so get(position) walks the list on every getView call.
	 */
	private LinkedList<MusicItem> m_listInfo = new LinkedList<MusicItem>();	
	
	
	/**
	 * Compared by reference in getView, so it must be the same instance that is held in the list.
	 */
	MusicItem selItem;
	
	ImageWorker m_imgWorker;
	public StaggeredLocalMusicAdapter(Context context)
	{
		m_imgWorker=new ImageWorker(context, 200, 200);
	}

	 @SuppressLint("InflateParams")	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder viewholder;
		   // Freshly inflated rows cache their child views in a ViewHolder stored as the tag;
		   // recycled rows read it back.
		   if (null == convertView) {
			   convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.localmusic_item,null);
			   viewholder=new ViewHolder();
			   viewholder.indexview=(TextView)convertView.findViewById(R.id.index);
			   viewholder.nameview=(TextView)convertView.findViewById(R.id.name);
			   viewholder.artistview=(TextView)convertView.findViewById(R.id.artist);
			   viewholder.durview=(TextView)convertView.findViewById(R.id.duration);
			   viewholder.selcheck=(ImageView)convertView.findViewById(R.id.checktip);
			   viewholder.playview=(ImageView)convertView.findViewById(R.id.play);
			   convertView.setTag(viewholder);
		   }
		   else
		   {
			   viewholder=(ViewHolder)convertView.getTag();
		   }
		   
		   MusicItem musicItem=m_listInfo.get(position);
		   // Index is 1-based: position 0 shows "1".
		   viewholder.indexview.setText(""+(position+1));
		   viewholder.nameview.setText(musicItem.name);
		   viewholder.artistview.setText(musicItem.artist);
		   
		   
		   // Duration is treated as seconds: 245 gives "04:05", and minutes are not capped, so
		   // 3725 gives "62:05".
		   StringBuilder durString=new StringBuilder();
		   int duration=musicItem.duration;
		   durString.append(String.format("%02d", duration/60));
		   durString.append(":");
		   durString.append(String.format("%02d", duration%60));
		   if(musicItem.filesize>0)
		   {
			  // Bytes to megabytes: 3145728 gives "3.00", appended as "     3.00M"; size is
			  // omitted when filesize is zero or negative.
			  double MB=musicItem.filesize*1.0/(1024*1024);
			  durString.append("     ");
			  durString.append(String.format("%.2f", MB));
			  durString.append("M");
		   }
		   viewholder.durview.setText(durString.toString());
		   
		   // Every branch sets all three visibilities, because a recycled row may still carry
		   // another row's selected state.
		   if(selItem==musicItem)
		   {
			   viewholder.selcheck.setVisibility(View.VISIBLE);
			   viewholder.playview.setVisibility(View.VISIBLE);
			   viewholder.indexview.setVisibility(View.INVISIBLE);
		   }
		   else
		   {
			   viewholder.selcheck.setVisibility(View.INVISIBLE);
			   viewholder.playview.setVisibility(View.INVISIBLE); 
			   viewholder.indexview.setVisibility(View.VISIBLE);
		   }
		   return convertView;
	    }
	
	   /**
	    * Passing null clears the mark; notifyDataSetChanged repaints the visible rows.
	    */
	   public void selectItem(MusicItem musicItem)
	   {
		   selItem=musicItem;
		   notifyDataSetChanged();
	   }
	

	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			v.getId();
			
		}
	};	  	
	 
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
	
	class ViewHolder
	{
		TextView indexview;
		TextView nameview;
		TextView artistview;
		TextView durview;
		ImageView selcheck;
		ImageView playview;
	}

	/**
	 * Appends without notifyDataSetChanged; the caller must refresh the list.
	 */
	public void addItemLast(List<MusicItem> datas) {
		 m_listInfo.addAll(datas);
	}
	
	/**
	 * Replaces the whole contents: clears, then appends.
	 */
	public void addItemTop(List<MusicItem> datas) {
		clearAll();
		addItemLast(datas);
	}
	
	public void clearAll() {
		m_listInfo.clear();
	}

}
