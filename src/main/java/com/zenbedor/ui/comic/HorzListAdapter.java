/*
 * Adapter that shows a comic chapter's pages as list rows, one ComicPicItem per row, copied from a
 * ComicPicRequest. onScroll asks the request for the page of the first visible row. The
 * ComicPicDelegate callbacks update each item's progress and failure flag and redraw. getView
 * shows a cached bitmap or starts a background decode of the downloaded file. During that decode,
 * a wide page can be split into two halves, which inserts a second row. When scrolling stops, the
 * current page goes to the ReadDelegate and an interstitial ad may be shown at the end.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.RoundProgressBar;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;

public class HorzListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		ComicPicRequest.ComicPicDelegate,BaseAdapterDelegate {
	public static final String Tag = "ComicPicListAdapter";

	Bitmap failimage;
	ArrayList<ComicPicItem> piclist = new ArrayList<ComicPicItem>();

	private ComicPicRequest picRequest;

	private ReadDelegate readDelegate;

	int curPage = -1;
	int curLoadPage = -1;

	/**
	 * lastItem is the index of the last visible row from onScroll. idleItem is that value captured
	 * when scrolling stops, and lastIdleItem is the previous idleItem.
	 */
	private int lastItem = 0;
	private int idleItem = 0;
	private int lastIdleItem = 0;
	private boolean bshowInterAd = false;
	boolean m_bShouldAddFeed;//是否增加feed广告
	boolean m_bNotCutPage;//不要切割页面

	/**
	 * Page number currently being downloaded again, or -1 for none. getView shows that page blank
	 * with zero progress until OnGetPicFinish resets it.
	 */
	int refreshpage = -1;
	boolean bneedrefresh = false;

	boolean m_bVert;
	public HorzListAdapter(boolean bAddFeed, boolean notcutpage) {
		m_bShouldAddFeed = bAddFeed;
		m_bNotCutPage = notcutpage;
		failimage = ImageManager.getBitmapFromResources(MainActivity.getInstance(),
				R.drawable.failpic);
	}

	void setVert(boolean bv) {
		m_bVert = bv;
	}

	@Override
	public int getCount() {
		return piclist.size();
	}

	private void initFeedView(int position, View view) {
		final View localBottomView = view.findViewById(R.id.bottom_feed_ad);
		if (localBottomView == null)
			return;

		// The bottom ad slot is hidden when feed ads are off or when the ad strategy returns no ad
		// for this list size and position.
		if (!m_bShouldAddFeed) {
			localBottomView.setVisibility(View.GONE);

			return;
		}

		final FeedAD nrAD = LocalADMgr.getInstance().getStrategyFeed(
				piclist.size(), position);

		if (nrAD == null) {
			localBottomView.setVisibility(View.GONE);

		} else {
			localBottomView.setVisibility(View.VISIBLE);
			AQuery query = new AQuery(localBottomView);
			query.id(R.id.native_icon_image).image(nrAD.getIconUrl(), false,
					true);
			query.id(R.id.native_text).text(nrAD.getDesc());

			query.id(R.id.native_title).text(nrAD.getTitle());
			nrAD.onShow(localBottomView);

			localBottomView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UmengEventTracker.trackFeedAction("readh_c");
					nrAD.onClick(arg0);

				}
			});
			
			View v = localBottomView.findViewById(R.id.delete_btn);
			v.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.comicpage_v,
					null);
		}

		// Until a request is set, rows are returned without content.
		if (picRequest == null || position >= piclist.size())
			return convertView;

		ImageView imgview = (ImageView) convertView
				.findViewById(R.id.comicimage);
		TextView pagenum = (TextView) convertView.findViewById(R.id.pagenum);
		final RoundProgressBar loading = (RoundProgressBar) convertView
				.findViewById(R.id.loading);

		ComicPicItem item = piclist.get(position);
		// A page being refreshed is shown blank with its tag cleared and no load is started. The
		// reload happens after OnGetPicFinish evicts the old bitmap.
		if (refreshpage == item.page) {// 重新加载
			imgview.setImageBitmap(null);
			imgview.setTag(null);

			loading.setProgress(0);			
			loading.setVisibility(View.VISIBLE);
			return convertView;

		} else {

			// The tag is compared by identity: if this ImageView already shows this exact item,
			// rebinding is skipped.
			if (imgview.getTag() != null && (ComicPicItem) imgview.getTag() == item)
				return convertView;
		}

		imgview.setTag(null);
		ViewGroup.LayoutParams param = imgview.getLayoutParams();
		// Placeholder height is 1.5 times the screen width, for example 1080 gives 1620, until
		// setImageBitmap sizes the view to the real bitmap.
		param.height = DeviceInfo.WIDTH * 3 / 2;
		imgview.setLayoutParams(param);

		imgview.setImageBitmap(null);
		pagenum.setText("" + (position + 1));

		// percent runs from 0 to 1 and the bar from 0 to 100, so 0.42 shows 42.
		loading.setProgress((int) (item.percent * 100));
		loading.setVisibility(View.VISIBLE);

		if (convertView.getTag() != null && (ComicPicItem) imgview.getTag() == item)
			return convertView;

		convertView.setTag(item);
		setPageBitmap(imgview, item);
		
		initFeedView(position,convertView);

		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A whole page is keyed by its url. A split half is keyed by url plus "_1" or "_2", which
	 * matches the keys written in loadPicFromPathThread.
	 */
	String getCacheKey(ComicPicItem item) {
		String key = item.url;

		if (item.ptype != 0) {
			key += "_";
			key += item.ptype;
		}
		return key;
	}

	public Bitmap getPicFromCache(ComicPicItem item) {
		String key = getCacheKey(item);

		return ImageCache.getInst().getBitmapFromMemCache(key);
	}

	private void setPageBitmap(final ImageView imgview, ComicPicItem item) {
		// 如果是加载失败的不需要启动线程了
		if (item != null && item.bfail) {
			setImageBitmap(imgview, failimage);
			imgview.setTag(item);
			return;
		}

		Bitmap pic = getPicFromCache(item);
		if (pic != null) {
			setImageBitmap(imgview, pic);
			imgview.setTag(item);
			return;
		}

		// On a cache miss the tag is cleared, so the getView that follows the decode's
		// notifyDataSetChanged binds the view again.
		imgview.setImageBitmap(null);
		imgview.setTag(null);
		loadPicFromPathThread(item);
	}

	/**
	 * synchronized only covers submitting the job; decoding runs later on a KwThreadPool thread.
	 */
	synchronized void loadPicFromPathThread(final ComicPicItem item) {
		MessageManager.Runner o = new MessageManager.Runner() {

			@Override
			public void call() {
				// 从本地文件读取页面图片
				String path = ComicPicRequest.getPicPath(item);
				Bitmap b = null;
				try {
					b = BitmapFactory.decodeFile(path);
				} catch (Throwable e) {
				}

				if (b == null)
					return;

				boolean cut = false;
				int w = b.getWidth();
				int h = b.getHeight();
				// A page is split when it is landscape with width under twice the height, it is
				// not page 0, and cutting is enabled. For example, 1600x1000 becomes two 800x1000
				// halves, while 2400x1000 is cached whole.
				if (w > h && w < 2 * h && item.page != 0) {
					if (h > w / 2 && !m_bNotCutPage) {
						Bitmap b1, b2;
						try {
							b1 = Bitmap.createBitmap(b, 0, 0, w / 2, h);
							b2 = Bitmap.createBitmap(b, w / 2, 0, w / 2, h);
						} catch (Throwable e) {
							return;
						}

						// The right half (x from w/2) is stored as ptype 1 and the left half as
						// ptype 2, so the right half is shown first. The uncut bitmap is not
						// cached.
						ImageCache.getInst().addBitmapToMemoryCache(
								item.url + "_" + 1, b2);
						ImageCache.getInst().addBitmapToMemoryCache(
								item.url + "_" + 2, b1);

						cut = true;
					} else {
						ImageCache.getInst().addBitmapToMemoryCache(
								item.url, b);
					}
				} else {
					ImageCache.getInst().addBitmapToMemoryCache(
							item.url, b);
				}

				final boolean finalcut  = cut;
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (finalcut) {
							// On the first split the item becomes ptype 1 and a clone with ptype 2
							// is inserted right after it. If the new row lands before the reader's
							// current page, that page moves up by one to stay on the same image;
							// for example, curi 3 and curpage 5 jump to 6. This requires
							// setReadDelegate to have been called.
							if (item.ptype == 0) {
								item.ptype = 1;

								ComicPicItem item2 = (ComicPicItem) item.clone();
								item2.ptype = 2;

								int curpage = readDelegate.getCurPage();
								int curi = piclist.indexOf(item);
								piclist.add(curi + 1, item2);
								notifyDataSetChanged();
								if (curi < curpage) {
									readDelegate.jumpPage(curpage + 1);
								}
							} else {
								notifyDataSetChanged();
							}
						} else {
							notifyDataSetChanged();
						}
					}
				});
			}
		};

		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, o);
	}

	private void setImageBitmap(ImageView imgview, Bitmap b) {
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imgview
				.getLayoutParams();
		// In vertical mode the width is the screen width. Otherwise it is 2.2 times the aspect
		// ratio times the screen width, capped at the screen height. For example, 800x1000 on a
		// 1080x1920 screen gives 1900, and the height keeps the aspect at 2375.
		if (m_bVert) {
			param.width = DeviceInfo.WIDTH;
		} else {
			param.width = Math.min((int) (2.2 * b.getWidth() * DeviceInfo.WIDTH
					/ b.getHeight()), DeviceInfo.HEIGHT);
		}

		param.height = param.width * b.getHeight() / b.getWidth();
		imgview.setLayoutParams(param);

		imgview.setImageBitmap(b);
	}

	public void setPicRequest(ComicPicRequest req) {
		picRequest = req;
		// Clearing the request also empties the rows.
		if (picRequest == null) {
			piclist.clear();
			notifyDataSetChanged();
			return;
		}

		// If the request already holds items, they are copied now, because OnGetPicListFinish may
		// not be called again.
		if (picRequest.getPicItem().size() > 0) {
			OnGetPicListFinish();
		}

		notifyDataSetChanged();
	}

	public void setReadDelegate(ReadDelegate delegate) {
		readDelegate = delegate;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			lastIdleItem = idleItem;
			idleItem = lastItem;

			// 读到最后一页时显示插屏广告
			if (!bshowInterAd && idleItem > 1 && idleItem == getCount()) {
				if (picRequest != null
						&& picRequest.getPicItem().size() > LocalADMgr
								.getInstance().mInterAdPageMin) {
					LocalADMgr.getInstance().showInterAd();

					bshowInterAd = true;
				}
			}

			if (readDelegate != null && idleItem >= 0) {
				readDelegate.setCurPage(idleItem);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;

		if (picRequest == null || firstVisibleItem >= picRequest.getPicItem()
				.size())
			return;

		// Asks the request for the page of the first visible row whenever the list scrolls.
		ComicPicItem item = piclist.get(firstVisibleItem);
		picRequest.requestPicPage(item.page);
	}

	@Override
	public void OnGetPicStart(int page) {

	}

	@Override
	public void OnGetPicProgress(int page, float percent) {
		for (ComicPicItem item : piclist) {
			// Only the first item with this page number is updated per progress event.
			if (item.page == page) {
				item.percent = percent;
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void OnGetPicFinish(int page, boolean bSuccess) {// 获取页码下载完成
		for (ComicPicItem item : piclist) {
			if (item.page == page) {
				item.percent = 1;
				if (!bSuccess) {
					item.bfail = true;
				}

				// When a refresh finishes, the old bitmap is evicted under the item's key so the
				// next getView decodes the new file.
				if (refreshpage == page) {
					refreshpage = -1;
					bneedrefresh = true;
					// 从内存缓存中删除旧图片
					String key = getCacheKey(item);
					ImageCache.getInst().removeBitmapFromMemCache(key);
				}
				notifyDataSetChanged();

				return;
			}
		}
	}

	@Override
	public ArrayList<ComicPicItem> getPageArr() {
		return piclist;
	}

	@Override
	public void OnGetPicListFinish() {// 获取页码列表完成
		piclist.clear();
		bshowInterAd = false;

		for (ComicPicItem item : picRequest.getPicItem()) {
			// Rows are clones of the request's items, so ptype changes and inserted halves stay in
			// this adapter's list.
			ComicPicItem item2 = (ComicPicItem) item.clone();
			piclist.add(item2);
		}

		notifyDataSetChanged();
	}

	@Override
	public void Refresh() {
		notifyDataSetChanged();
	}

	@Override
	public void RefreshPage(int page) {
		// The redraw runs before the download request, so the page appears blank while it
		// downloads again.
		refreshpage = page;
		
		notifyDataSetChanged();
		picRequest.refreshPage(page);
	}
}
