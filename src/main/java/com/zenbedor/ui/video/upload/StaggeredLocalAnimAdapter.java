/*
 * Backs the local video list. It keeps AnimInfo entries in a LinkedList and binds each one to a
 * row showing thumbnail, source, size in MB and file name. addItemTop replaces the whole list by
 * clearing it and then appending. Each row's play button carries its AnimInfo as a tag and opens
 * PreviewAnimActivity through MainActivity. The constructor decides once, from ConfMgr settings,
 * whether rows for local videos show a VIP tip.
 */
package com.zenbedor.ui.video.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredLocalAnimAdapter extends BaseAdapter {

	ImageWorker m_imgWorker;
	private LinkedList<AnimInfo> m_listInfo = new LinkedList<AnimInfo>();

	public StaggeredLocalAnimAdapter(Context context) {
		m_imgWorker = new ImageWorker(context, 200, 200);
		KwDate today = new KwDate();
		String date = today.today();

		boolean serveronce = ConfMgr.getBoolValue("appconfig", "server_onceupanim", true);
		String olddate = ConfMgr.getStringValue("appconfig", "upanimtime", "");
		boolean lasttime = false;
		// Uses the same rule as LocalAnimFragment's item click: lasttime means today's free upload
		// is still available. The tip is enabled only when the VIP gate is on and that upload is
		// already used.
		if((serveronce&&TextUtils.isEmpty(olddate))||date.compareTo(olddate)>0){
			lasttime = true;
		}
		boolean viplocalanim = ConfMgr.getBoolValue("appconfig", "server_viplocalanim", false);
		if(viplocalanim&&lasttime == false){
			bshowviptip = true;
		}
	}
	/**
	 * Fixed when the adapter is built, so config changes made later do not update the tips.
	 */
	boolean bshowviptip = false;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.localanim_item, null);
			ViewHolder holder = new ViewHolder();
			holder.thumbview = (ImageView) convertView.findViewById(R.id.thumbview);
			holder.playview = (TextView) convertView.findViewById(R.id.play);
			holder.playview.setOnClickListener(onClickListener);
			holder.sourceview = (TextView)convertView.findViewById(R.id.sourceview);
			holder.sizeview = (TextView)convertView.findViewById(R.id.filesize);	
			holder.nameview = (TextView)convertView.findViewById(R.id.filename);	
			convertView.setTag(holder);

		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		AnimInfo info = m_listInfo.get(position);
		// The tag lets the shared onClickListener find which entry's play button was pressed
		// without knowing its position.
		holder.playview.setTag(info);
		Bitmap thumnbail = ImageManager.getBitmap(info.thumbpath, false);

		if(TextUtils.isEmpty(info.source) == false){
			holder.sourceview.setText("来自"+info.source);
		}else{
			holder.sourceview.setText("未知");
		}

		View viptip = convertView.findViewById(R.id.viptip);
		if(info.source == "本地"&&bshowviptip){
			viptip.setVisibility(View.VISIBLE);
		}else{
			viptip.setVisibility(View.INVISIBLE);
		}


		if(info.size != 0){
			// Converts bytes to MB: 5242880 bytes gives 5.00M. A size of 0 shows blank instead of
			// 0.00M.
			double m = info.size *1.0/(1024*1024);
			String mb = String.format("%.2f", m);
			holder.sizeview.setText(mb+"M");
		}else{
			holder.sizeview.setText("");
		}
		// Set even when the bitmap is null, so a recycled row does not keep the previous entry's
		// thumbnail.
		holder.thumbview.setImageBitmap(thumnbail);
		String fileName = KwFileUtils.getFileNameByPath(info.filepath);
		if(TextUtils.isEmpty(fileName) == false){
			holder.nameview.setText(fileName);
		}else{
			holder.nameview.setText("");
		}
		return convertView;
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {		
			if(v.getId() == R.id.play){
				AnimInfo animInfo = (AnimInfo)v.getTag();
				// MainActivity's instance is used as the context, so the preview starts from the
				// main activity rather than from the row's context.
				Intent intent = new Intent(MainActivity.getInstance(),PreviewAnimActivity.class);
				intent.putExtra("url", animInfo.filepath);
				intent.putExtra("thumb", animInfo.thumbpath);
				MainActivity.getInstance().startActivity(intent);
			}
			
		}
	};

	class ViewHolder {
		ImageView thumbview;
		
		TextView playview;
		TextView sourceview;
		TextView sizeview;
		TextView nameview;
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
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	public void addItemLast(List<AnimInfo> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * After this call the list holds exactly datas; callers then call notifyDataSetChanged, as
	 * LocalAnimFragment does.
	 */
	public void addItemTop(List<AnimInfo> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

}
