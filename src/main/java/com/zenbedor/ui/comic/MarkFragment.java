/*
 * Lets the user rate a comic with one to five stars and send the rating. The comic arrives through
 * the fragment arguments. onCreateView loads its thumbnail and shows its title, and if the comic
 * is already in the score list it shows the stored score and blocks any further rating. A star tap
 * sets mark to twice the star count. sendMark posts the mark on a worker thread, then on the main
 * thread adds a copy to the score list and closes the fragment.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

import java.io.Serializable;

public class MarkFragment extends BaseSwipeFragment {
	public static final String Tag = "MarkFragment";
	private ComicInfoBase comicInfo;
	int mark = 0;
	boolean isMarked = false;

	/**
	 * Callers are expected to pass a comic, since onCreateView reads its fields without a null
	 * check.
	 */
	public static final MarkFragment newInstance(ComicInfoBase comicInfo) {
		MarkFragment fragment = new MarkFragment();
		if (comicInfo != null) {
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("comicInfo", comicInfo);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	private void setComicInfo(ComicInfoBase comicInfo) {
		this.comicInfo = comicInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			Serializable s = args.getSerializable("comicInfo");
			if (s != null) {
				setComicInfo((ComicInfoBase) s);
			}
		}

		View _root = inflater.inflate(R.layout.mark_fragment,
				container, false);
		// Stored before selectStar can run further down, because selectStar finds the star views
		// through rootview.
		rootview = _root;
		BaseImageView returnbtn = (BaseImageView) _root.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				close();
			}
		});
		_root.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		_root.findViewById(R.id.sendbtn).setOnClickListener(onclick);
		_root.findViewById(R.id.star1).setOnClickListener(onclick);
		_root.findViewById(R.id.star2).setOnClickListener(onclick);
		_root.findViewById(R.id.star3).setOnClickListener(onclick);
		_root.findViewById(R.id.star4).setOnClickListener(onclick);
		_root.findViewById(R.id.star5).setOnClickListener(onclick);
		if (!TextUtils.isEmpty(comicInfo.thumbnailImg)) {
			SmallPicCacheMgr.asynGetPic(comicInfo.thumbnailImg,
					new SmallPicCacheMgr.ISmallPicCacheListener() {
						@Override
						public void onGetPicFinish(boolean suc, String url,
								String file, Object data, Bitmap cachebitmap) {
							// The callback can arrive after the fragment has left its activity,
							// and this check skips the view update then. The bitmap is decoded
							// from the cached file path rather than taken from cachebitmap.
							if (isAdded() && rootview != null) {
								Bitmap bitmap = BitmapFactory
										.decodeFile(file);
								ImageView tv = (ImageView) rootview
										.findViewById(R.id.info_comic_pic);
								tv.setImageBitmap(bitmap);
							}
						}
					}, null, true, null);
		}
		
		ComicList list = ModMgr.getListMgr().getList(ListType.LIST_SCORE);
		if (list != null) {
			int index = list.indexOfEx(comicInfo);
			if (index != -1) {
				isMarked = true;
				// Stored scores use a 0-10 scale and are halved into stars: a score of 8 lights 4
				// stars, and a score of 7 shows 3 because of integer division.
				selectStar((int)list.get(index).score/2);
			}
		}
		
		TextView title = (TextView)_root.findViewById(R.id.comictitle);
		title.setText(comicInfo.name);
		return _root;
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Once the comic is marked, star taps and send are both refused. The tv_Right view
			// shares this listener but has no branch, so a tap on it only reaches this check.
			if (isMarked) {
				BaseToast.show("您已经评过分了");
				return;
			}
			
			if (v.getId() == R.id.star1) {
				selectStar(1);
			} else if (v.getId() == R.id.star2) {
				selectStar(2);
			} else if (v.getId() == R.id.star3) {
				selectStar(3);
			} else if (v.getId() == R.id.star4) {
				selectStar(4);
			} else if (v.getId() == R.id.star5) {
				selectStar(5);
			} else if (v.getId() == R.id.sendbtn) {
				sendMark();
			}
		}
	};

	View rootview;

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Lights stars 1 through star and shows the matching label, while values outside 1-5 leave the
	 * label unchanged. mark becomes star*2 to match the 0-10 score scale, so 3 stars give 6.
	 */
	void selectStar(int star) {
		rootview.findViewById(R.id.star1).setSelected(star > 0);
		rootview.findViewById(R.id.star2).setSelected(star > 1);
		rootview.findViewById(R.id.star3).setSelected(star > 2);
		rootview.findViewById(R.id.star4).setSelected(star > 3);
		rootview.findViewById(R.id.star5).setSelected(star > 4);
		TextView markshow = (TextView) rootview.findViewById(R.id.marktip);
		if (star == 1) {
			markshow.setText("很差");
		} else if (star == 2) {
			markshow.setText("较差");
		} else if (star == 3) {
			markshow.setText("还行");
		} else if (star == 4) {
			markshow.setText("推荐");
		} else if (star == 5) {
			markshow.setText("强推");
		}
		mark = star * 2;
	}

	/**
	 * Set while a request is in flight and cleared on the main thread when it ends, so repeated
	 * taps on send are refused in between.
	 */
	boolean bsending;

	void sendMark() {
		if (bsending) {
			BaseToast.show("正在发送，请稍候");
			return;
		}

		if (mark == 0) {
			BaseToast.show("请选择星星");
			return;
		}
		
		if (isMarked) {
			BaseToast.show("您已经评过分了");
			return;
		}

		bsending = true;
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			public void run() {
				// Blocking request on the worker thread; only the exact answer "ok" counts as
				// success.
				final String ret = HttpSession.getString("http://comic.example/php/server.php"
						+ "?act=comicmark&cid=" + comicInfo.rid + "&score=" + mark + "&"
						+ UrlManagerUtils.getUrlSuffix());
				// Hands back to the main thread, so the list change, the toasts and the bsending
				// reset all happen there.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						bsending = false;
						if ("ok".equals(ret)) {
							ComicList list = ModMgr.getListMgr().getList(ListType.LIST_SCORE);
							if (list != null) {
								// Keeps the list bounded by dropping the oldest entry once it
								// holds more than 1000.
								if (list.size() > 1000) {
									list.remove(0);
								}
								
								// A copy is stored so that setting its score leaves comicInfo
								// itself unchanged; the next time this comic opens, the lookup
								// finds the copy and blocks rating.
								ComicInfoBase tmp = comicInfo.clone();
								tmp.score = mark;
								list.add(tmp);
							}
							
							BaseToast.show("评分成功,明日即可显示");
							MarkFragment.this.close();
						} else {
							BaseToast.show("评分失败,请稍后再试");
						}
					}
				});
			}
		});
	}

}
