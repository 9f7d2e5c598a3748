package com.zenbedor.ui.waterfall;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbedor.base.image.Utils;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.uilib.photoview.PhotoView;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.comic.ImageCache;

import java.lang.ref.WeakReference;

/**
 * This class loads bitmaps into ImageViews. It uses a memory cache, decodes
 * the image on a background thread and shows a placeholder image meanwhile.
 */
public class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 200;

	protected int mImageWidth;
	protected int mImageHeight;
	protected Context mContext;

	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = false;
	public boolean mTopBitmap = false;

	public boolean mOriBitmap = false; // 原始图

	ImageCache m_cache = ImageCache.getInst();

	public ImageWorker(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		setImageSize(imageWidth, imageHeight);
	}

	public void setImageSize(int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/**
	 * Load an image specified by the url into an ImageView. If the image is
	 * found in the memory cache, it is set immediately, otherwise a
	 * BitmapWorkerTask will be created to asynchronously load the bitmap.
	 * 为imageview加载url对应的bitmap
	 * 
	 * @param imgurl
	 *            - Local file path of the image, used if it exists.
	 * @param url
	 *            - The URL of the image to download.
	 * @param imageView
	 *            - The ImageView to bind the downloaded image to.
	 */

	public void loadImage(String imgurl, String url, ImageView imageView) {
		Bitmap bitmap = null;

		// A cache hit is keyed by the remote url alone, so a local file path never produces a hit
		// and always goes through a task.
		bitmap = m_cache.getBitmapFromMemCache(url);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(url, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			// The placeholder drawable carries the new task, so later lookups and the result
			// callback can tell whether this view still belongs to this task.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(), mLoadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);

			// This must run after the drawable is set: a local file is handled synchronously
			// inside execute, and getAttachedImageView only accepts the task that the view's
			// drawable points to.
			task.execute(imgurl, url);
		}
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is
	 * running.
	 * 
	 * @param bitmap
	 */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is
	 * running.
	 * 
	 * @param resId
	 */
	public void setLoadingImage(int resId) {
		// A failed decode, including running out of memory, is swallowed, and the previous
		// placeholder is kept.
		try {
			mLoadingBitmap = BitmapFactory.decodeResource(mContext
					.getResources(), resId);
		} catch (Throwable e) {
		}
	}

	/**
	 * If set to true, the image will fade-in once it has been loaded by the
	 * background thread.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		// A finished task is left alone because it has nothing left to cancel.
		if (bitmapWorkerTask != null && !bitmapWorkerTask.isFinished()) {
			bitmapWorkerTask.cancel();
			LogMgr.d(TAG, "cancelWork - cancelled work for "
					+ bitmapWorkerTask.m_strUrl);
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the task on
	 * this view deals with the same url and is still running.
	 * The download is not stopped in that case.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			// A running task for the same url is kept, and false is returned so no second task is
			// started.
			if (bitmapWorkerTask.m_strUrl != null
					&& bitmapWorkerTask.m_strUrl.equals(data)
					&& !bitmapWorkerTask.isFinished())
				return false;
			if (!bitmapWorkerTask.isFinished())
				bitmapWorkerTask.cancel();
			LogMgr.d(TAG, "cancelPotentialWork - cancelled work for " + data);
		}
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active work task (if any) associated with
	 *         this imageView. null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			// Only an AsyncDrawable carries a task. Once a loaded bitmap has replaced it, the view
			// has no active task.
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * 异步加载图片
	 * 
	 */
	private class BitmapWorkerTask {
		/**
		 * 4000 pixels is taken as the texture limit. An edge at or above it triggers cropping or
		 * software rendering further down.
		 */
		public final static int OPGL_MAX_TEXTURE = 4000;
		/**
		 * The view is held weakly so that a pending download does not keep a recycled or destroyed
		 * view alive.
		 */
		final WeakReference<ImageView> imageViewReference;
		String m_strUrl;
		boolean m_bFinished;
		SmallPicCacheMgr.ISmallPicCacheListener piclistener = new SmallPicCacheMgr.ISmallPicCacheListener() {
			@Override
			public void onGetPicFinish(boolean bSuc, final String tempurl,
					final String strImgFilePath, Object paramObject, Bitmap bmp) {
				// The listener gives up unless the file was actually written to disk, because
				// decoding reads from that path.
				if (!bSuc || KwFileUtils.isExist(strImgFilePath) == false)
					return;
				// This returns null once the view has been rebound to another task, which drops
				// stale results for recycled list items.
				final ImageView imageView = getAttachedImageView();
				if (imageView != null) {
					// The size is read on the calling thread, before the decode is handed to the
					// pool, so the decode can target the laid-out size.
					final int iHeight = imageView.getHeight();
					final int iWidth = imageView.getWidth();
					MessageManager.Runner run = new MessageManager.Runner() {
						@Override
						public void call() {
							Bitmap bmp = null;
							try {
								if (imageView instanceof PhotoView) {
									// For a PhotoView this full-size decode is overwritten
									// whenever the view already has a size, or whenever an image
									// size was configured.
									bmp = BitmapFactory
											.decodeFile(strImgFilePath);
								}
								if (iHeight > 0 && iWidth > 0) {
									if (mTopBitmap) {
										bmp = ImageManager.readBitmapTopRect(
												strImgFilePath, iWidth, iHeight);
									} else {
										bmp = ImageManager
												.readBitmapAutoSize(
														strImgFilePath,
														iWidth, iHeight);
										if (bmp != null
												&& bmp.getHeight() > OPGL_MAX_TEXTURE) {
											int w = bmp.getWidth();
											bmp = ImageManager
													.readBitmapTopRect(
															bmp,
															w,
															w * 2);
										}
									}
								} else {
									// The configured image size is the fallback when the view has
									// not been laid out yet. If both sizes are unknown, the file
									// is decoded at full size.
									if (mImageWidth > 0 && mImageHeight > 0)
										bmp = ImageManager.readBitmapAutoSize(
												strImgFilePath, mImageWidth,
												mImageHeight);
									else
										bmp = BitmapFactory
												.decodeFile(strImgFilePath);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The result may be null if decoding failed. It is still passed on, so
							// the cache and the view receive null.
							final Bitmap bmpDecode = bmp;
							// Cache and view updates are posted back through MessageManager, away
							// from the pool thread that did the decode.
							MessageManager.getInstance().asyncRun(
									new MessageManager.Runner() {
										@Override
										public void call() {
											if (!TextUtils.isEmpty(m_strUrl)
													&& !TextUtils.isEmpty(tempurl))
												m_cache.addBitmapToMemoryCache(
														m_strUrl, bmpDecode);
											if (getAttachedImageView() != imageView)
												return;
											if (imageView instanceof PhotoView)
												setPhoto(bmpDecode, imageView);
											else {
												Object obj = imageView.getTag();
												if (obj != null
														&& obj instanceof String) {
													String tag = (String) obj;
													// When the view carries a String tag, the bitmap is
													// applied only if the tag still equals the url this
													// result was fetched for.
													if (tag.equals(tempurl))
														setImageBitmap(
																imageView,
																bmpDecode);
												} else
													setImageBitmap(imageView,
															bmpDecode);
											}
										}
									});
						}
					};
					KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,
							run);

				}
			}
		};

		public boolean isFinished() {
			return m_bFinished;
		}

		private boolean isBigPicture(Bitmap bmp) {
			return (bmp.getHeight() >= OPGL_MAX_TEXTURE || bmp.getWidth() >= OPGL_MAX_TEXTURE);
		}

		void setPhoto(Bitmap bmp, ImageView imageView) {
			final PhotoView view = (PhotoView) imageView;
			if (null != bmp) {
				// Oversized bitmaps are drawn with a software layer because hardware layers cannot
				// take textures above the limit.
				if (isBigPicture(bmp))
					view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				else
					view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				view.setImageBitmap(bmp);
				int networkWidth = DeviceInfo.WIDTH;
				// The height is scaled by width/height. For example, with a 1080x1920 screen, 44dp
				// = 132px and a 500x1000 bitmap: (1920-132)*500/1000 = 894, so the scale is
				// 1080/894, about 1.21.
				int networkHeight = (DeviceInfo.HEIGHT - ScreenUtility.dip2px(44)) * bmp.getWidth()
						/ bmp.getHeight();
				final float scale = (float) Math.max(1.0, DeviceInfo.WIDTH * 1.0 / networkHeight);
				view.setMaximumScale(scale);
				MessageManager.Runner run = new MessageManager.Runner() {
					@Override
					public void call() {
						// The initial zoom is posted separately so it is applied after the bitmap
						// has been set on the view.
						view.setScale(scale, 0, 0, false);
					}
				};
				MessageManager.getInstance().asyncRun(run);

			}

		}

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			m_bFinished = false;
		}

		public void execute(String imgurl, String url) {
			// An existing local file skips the download and is decoded right away, still using the
			// remote url as the cache key.
			boolean b = KwFileUtils.isExist(imgurl);
			if (b) {
				m_strUrl = url;
				piclistener.onGetPicFinish(true, url, imgurl, null, null);
				return;
			}
			// With neither a local file nor a url, the task is only marked finished. The
			// placeholder stays in place.
			if (TextUtils.isEmpty(url)) {
				m_bFinished = true;
				return;
			}
			m_strUrl = url;
			SmallPicCacheMgr.asynGetPic(url, piclistener, null, false, null);
		}

		/**
		 * Returns the ImageView associated with this task as long as the
		 * ImageView's task still points to this task as well. Returns null
		 * otherwise.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		public void cancel() {
			m_bFinished = true;
			// The listener is passed along with the url so that the cancel is matched to this
			// task's request.
			SmallPicCacheMgr.cancel(m_strUrl, piclistener);
		}
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work
	 * is in progress. Contains a reference to the actual worker task, so that
	 * it can be stopped if a new binding is required, and makes sure that only
	 * the last started worker task can bind its result.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * The task is held weakly. Once it has been collected, the view is treated as having no
		 * task.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Called when the processing is complete and the final bitmap should be set
	 * on the ImageView.
	 * 
	 * @param imageView
	 * @param newBitmap
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setImageBitmap(ImageView imageView, Bitmap newBitmap) {
		if (mFadeInBitmap) {
			// Transition drawable with a transparent drawable and the final
			// bitmap
			final TransitionDrawable td = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(android.R.color.transparent),
							new BitmapDrawable(mContext.getResources(), newBitmap) });
			// The background starts as the bitmap and shifts toward white, while the foreground
			// fades in from transparent over 200 ms.
			final TransitionDrawable td_bg = new TransitionDrawable(
					new Drawable[] {
							new BitmapDrawable(mContext.getResources(), newBitmap),
							new ColorDrawable(android.R.color.white) });
			// setBackground exists only from Jelly Bean on. Earlier releases need the deprecated
			// setBackgroundDrawable.
			if (Utils.hasJellyBean()) {
				imageView.setBackground(td_bg);
			} else {
				imageView.setBackgroundDrawable(td_bg);
			}
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(newBitmap);
		}
	}

	protected ImageWorkerAdapter mImageWorkerAdapter;

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
