/*
 * Backs a three-column grid of channels, each cell a square thumbnail with a name, from a
 * LinkedList of PicChannelItem. getView inflates and sizes a cell only when no recycled view is
 * given, then rebinds the name and thumbnail on every call. addItemTop replaces the contents and
 * addItemLast appends; neither refreshes the view.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.folkking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredChannelLibAdapter extends BaseAdapter {

	private LinkedList<PicChannelItem> m_listInfo;
	ImageWorker m_imgWorker;

	static final double COMIC_WH_RADIO = 1.0;
	static final int COMIC_INTER = 1;
	private int NumInRow = 3;

	public StaggeredChannelLibAdapter(Context context) {
		m_listInfo = new LinkedList<PicChannelItem>();
		this.m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	class ViewHolder {
		TextView channelname;
		ImageView imageView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicChannelItem item = (PicChannelItem) m_listInfo.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.channel_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.picview);
			holder.channelname = (TextView) convertView
					.findViewById(R.id.channelname);
			convertView.setTag(holder);
			// Width is computed once per inflated view; with a width of 1080 and dip2px(1) = 3,
			// (1080 - 4 * 3) / 3 = 356, and the ratio of 1.0 makes the image 356 by 356.
			int wwi = (DeviceInfo.WIDTH - (NumInRow + 1)
					* ScreenUtility.dip2px(COMIC_INTER))
					/ NumInRow;
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					wwi, (int) (wwi / COMIC_WH_RADIO));
			holder.imageView.setLayoutParams(param);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This one channel name is shown with a substitute label instead of its own text.
		if (item.name.equals("其他"))
			holder.channelname.setText("未知");
		else
			holder.channelname.setText(item.name);
		m_imgWorker.loadImage("", item.thumb, holder.imageView);
		return convertView;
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

	public void addItemLast(List<PicChannelItem> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * Clears first, so the result is a full replacement rather than a prepend.
	 */
	public void addItemTop(List<PicChannelItem> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

}
