/*
 * Backs a three-column grid of comics in which an item is either comic data or a Baidu
 * NativeResponse ad stored in its feedad field. getView inflates and sizes a cell once per
 * recycled view, then on every call sets each child view for whichever kind the item is. Comics
 * show the latest part, score, name, artist and end/update tags; ads reuse the same views for
 * title, description and image, show the ad indicator and record an impression. setComicList and
 * removeComic change the backing list, and only removeComic refreshes the view.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ComicList;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * 瀑布流Adapter
 * 
 */
public class StaggeredComicLibAdapter extends BaseAdapter {

	private LinkedList<ComicInfoBase> m_listInfo;
	ImageWorker m_imgWorker;

	static final double COMIC_WH_RADIO = 0.85;
	static final int COMIC_INTER = 10;
	private int NumInRow = 3;

	public StaggeredComicLibAdapter(Context context) {
		m_listInfo = new LinkedList<ComicInfoBase>();
		this.m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	class ViewHolder {
		TextView contentView;
		TextView artistView;
		TextView recentView;
		ImageView newtag;
		ImageView imageView;
		View adIndicator;
		View updateView;
		TextView scoreView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComicInfoBase item = m_listInfo.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.comic_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.lib_comic_pic);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.lib_comic_name);
			holder.newtag = (ImageView) convertView
					.findViewById(R.id.lib_comic_finish);
			holder.artistView = (TextView) convertView
					.findViewById(R.id.lib_comic_artist);
			holder.recentView = (TextView) convertView
					.findViewById(R.id.recentpart);
			convertView.setTag(holder);
			// For example, with a width of 1080 and dip2px(10) = 30, (1080 - 4 * 30) / 3 = 320
			// wide and 320 / 0.85 = 376 tall.
			int wwi = (DeviceInfo.WIDTH - (NumInRow + 1)
					* ScreenUtility.dip2px(COMIC_INTER))
					/ NumInRow;
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					wwi, (int) (wwi / COMIC_WH_RADIO));
			holder.imageView.setLayoutParams(param);

			holder.adIndicator = convertView.findViewById(R.id.ad_indicator);
			holder.updateView = convertView.findViewById(R.id.update_tag);
			holder.scoreView = (TextView) convertView.findViewById(R.id.score);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 推广
		if (item.feedad == null) {
			if (TextUtils.isEmpty(item.recentPart)) {
				holder.recentView.setVisibility(View.GONE);
			} else {
				holder.recentView.setText(item.recentPart);
				holder.recentView.setVisibility(View.VISIBLE);
			}
			// 评分
			if (item.score > 1) {
				holder.scoreView.setVisibility(View.VISIBLE);
				DecimalFormat df = new DecimalFormat("##0.0");
				String st = df.format(item.score);
				holder.scoreView.setText(st);
			} else {
				holder.scoreView.setVisibility(View.GONE);
			}

			// The name view is hidden when the name is empty and shown otherwise.
			if (TextUtils.isEmpty(item.name)) {
				holder.contentView.setVisibility(View.GONE);
			} else {
				holder.contentView.setText(item.name);
				holder.contentView.setVisibility(View.VISIBLE);
			}
			// The fallback name is written into the item itself, so it stays after this bind.
			if (TextUtils.isEmpty(item.cartoonist)) {
				item.cartoonist = "未知";
			}
			holder.artistView.setText(item.cartoonist);
			if (item.bEnd) {
				holder.newtag.setVisibility(View.VISIBLE);
			} else {
				holder.newtag.setVisibility(View.INVISIBLE);
			}
			if (item.bUpdate) {
				holder.updateView.setVisibility(View.VISIBLE);
			} else {
				holder.updateView.setVisibility(View.INVISIBLE);
			}
			holder.adIndicator.setVisibility(View.GONE);
			m_imgWorker.loadImage(item.thumbImagePath, item.thumbnailImg,
					holder.imageView);
		} else {
			// Every view the comic branch may have shown is reset here, because the recycled
			// convertView may last have displayed a comic.
			NativeResponse nativeResponse = (NativeResponse) item.feedad;

			holder.recentView.setVisibility(View.GONE);
			holder.scoreView.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.VISIBLE);
			holder.contentView.setText(nativeResponse.getTitle());

			holder.artistView.setVisibility(View.VISIBLE);
			holder.artistView.setText(nativeResponse.getDesc());
			holder.newtag.setVisibility(View.INVISIBLE);
			holder.updateView.setVisibility(View.INVISIBLE);

			m_imgWorker.loadImage(null, nativeResponse.getImageUrl(),
					holder.imageView);
			holder.adIndicator.setVisibility(View.VISIBLE);

			// Runs on every bind, so scrolling a row back into view records another impression.
			nativeResponse.recordImpression(convertView);
		}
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

	public void addItemLast(List<ComicInfoBase> datas) {
		m_listInfo.addAll(datas);
	}

	public void addItemTop(List<ComicInfoBase> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * Replaces the contents without calling notifyDataSetChanged.
	 */
	public void setComicList(ComicList comicList) {
		m_listInfo.clear();
		for (ComicInfoBase ComicInfo : comicList) {
			m_listInfo.add(ComicInfo);
		}
	}

	/**
	 * Removes only the first item with the same rid. The break right after remove stops the
	 * for-each loop before its iterator would see the changed list and throw.
	 */
	public void removeComic(ComicInfoBase comic) {
		for (ComicInfoBase comicItem : m_listInfo) {
			if (comicItem.rid == comic.rid) {
				m_listInfo.remove(comicItem);
				notifyDataSetChanged();
				break;
			}
		}
	}
}
