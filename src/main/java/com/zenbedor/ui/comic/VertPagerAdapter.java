/*
 * Supplies pages to a ViewPager for reading comic pictures, reusing three inflated page layouts by
 * position modulo three, with a separate ad layout returned for out-of-range positions. Page items
 * are cloned from the ComicPicRequest list, and selecting a page asks that request to download its
 * picture. Progress and finish callbacks find whichever recycled layout carries that item's page
 * number in its tag. Decoded bitmaps go into an in-memory cache keyed by url plus an optional
 * "_ptype" suffix, and results are applied through MessageManager.syncRun. A wide picture is split
 * into two halves, with a second item inserted so each half gets its own page; a null tag on the
 * image view means the page still waits for its bitmap.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.RoundProgressBar;
import com.zenbedor.base.uilib.photoview.PhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;

import java.util.ArrayList;
import java.util.Iterator;

public class VertPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,
        ComicPicRequest.ComicPicDelegate, PhotoViewAttacher.OnViewTapListener, BaseAdapterDelegate {

    public static final String Tag = "ImagePagerAdapter";

    ArrayList<ComicPicItem> piclist = new ArrayList<ComicPicItem>();
    public int refreshpage = -1;
    /**
     * Shown on a page whose download reports failure and that still has no bitmap.
     */
    Bitmap failimage;
    private ComicPicRequest picRequest;
    private ReadDelegate readDelegate;
    AlphaAnimation alphaAnimation;
    boolean m_bShouldAddFeed;
    /**
     * When true, wide pictures are never split into two halves.
     */
    boolean m_bNotCutPage;

    private ViewGroup[] arrPageViews;// 3个页面，循环利用
    /**
     * Returned by instantiateItem for any position outside the picture list.
     */
    private ViewGroup adPageView;
    private static final int PageNum = 3;// 页面数量

    /**
     * Inflates the three reusable comic layouts and the ad layout once, so page switching never
     * inflates views.
     */
    public VertPagerAdapter(boolean bShouldAddFeed, boolean bNotCutPage) {
        m_bShouldAddFeed = bShouldAddFeed;
        m_bNotCutPage = bNotCutPage;
        failimage = ImageManager.getBitmapFromResources(MainActivity.getInstance(),
                R.drawable.failpic);
        RelativeLayout layout;
        arrPageViews = new ViewGroup[PageNum];
        boolean bLogin = ModMgr.getUserMgr().isLogin();
        for (int i = 0; i < PageNum; i++) {
            layout = (RelativeLayout) View.inflate(MainActivity.getInstance(),
                    R.layout.comicpage_h, null);
            arrPageViews[i] = layout;
            final PhotoView touch = (PhotoView) layout.findViewById(R.id.comicimage);
            touch.setOnViewTapListener(this);
            touch.setAllowParentInterceptOnEdge(true);
            // Logged-in users get a fixed tip text in place of the layout's own.
            if (bLogin) {
                TextView tv = (TextView) layout.findViewById(R.id.reporttip);
                tv.setText("海量耽美漫画就在腐次元");
            }
        }
        layout = (RelativeLayout) View.inflate(MainActivity.getInstance(),
                R.layout.native_ad_row_vert, null);
        adPageView = layout;
        final PhotoView commentimg = (PhotoView) layout.findViewById(R.id.fake_comic_img);
        // The ad layout may lack the fake comic image, so taps are wired only when it exists.
        if (commentimg != null) {
            commentimg.setOnViewTapListener(this);
            commentimg.setAllowParentInterceptOnEdge(true);
        }
        // One shared fade-in of 0 to 1 alpha over 500 ms, started when the current page's bitmap
        // arrives.
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
    }

    @Override
    public int getCount() {
        return piclist.size();
    }

    public ViewGroup instantiateComicItem(View container, int position,
            ComicPicItem item) {
        // Three consecutive positions always land on different layouts, e.g. positions 3, 4, 5 use
        // slots 0, 1, 2.
        ViewGroup layout = arrPageViews[position % PageNum];
        final ViewPager viewPager = (ViewPager) container;
        // The layout is removed before re-adding because adding a view that already has a parent
        // throws.
        viewPager.removeView(layout);
        viewPager.addView(layout, 0);// 从前端添加，显示在下方
        // Positions past the list get the recycled layout back without any page data bound to it.
        if (position >= piclist.size())
            return layout;
        final PhotoView comicimage = (PhotoView) layout.findViewById(R.id.comicimage);
        comicimage.setOnViewTapListener(this);
        comicimage.setAllowParentInterceptOnEdge(true);
        // Medium and maximum scale are equal, so zooming never goes beyond 1.75x.
        comicimage.setMediumScale(1.75f);
        comicimage.setMaximumScale(1.75f);
        if (item != null)
            layout.setTag(item);
        // setPageBitmap below replaces this tag with the cached bitmap or null.
        final ImageView imageView = (ImageView) layout.findViewById(R.id.comicimage);
        if (item != null)
            imageView.setTag(item);
        final TextView pagenum = (TextView) layout.findViewById(R.id.pagenum);
        final RoundProgressBar bar = (RoundProgressBar) layout.findViewById(R.id.loading);
        pagenum.setVisibility(View.VISIBLE);
        // Shown one-based: position 0 displays "1".
        pagenum.setText("" + (position + 1));
        bar.setProgress(0);
        bar.setVisibility(View.VISIBLE);
        setPageBitmap(layout);
        return layout;
    }

    /**
     * Only hides the given ad slot; a layout without that slot is left alone.
     */
    public void initADCommon(final View view, final int position,
            boolean bShow, final String key_s, final String key_c) {
        if (view == null)
            return;
        view.setVisibility(View.GONE);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Negative or too-large positions fall back to the ad page view.
        if (piclist == null || position < 0 || position >= piclist.size())
            return adPageView;
        ViewGroup layout = instantiateComicItem(container, position, piclist.get(position));
        // A reader feed position of 0 marks the top slot as shown, 1 the bottom one.
        int nPosition = LocalADMgr.getInstance().getReaderFeedPosition();
        initADCommon(layout.findViewById(R.id.top_feed_ad), position,
                nPosition == 0, "readtopv_s",
                "readtopv_c");
        initADCommon(layout.findViewById(R.id.bottom_feed_ad), position,
                nPosition == 1, "readbottomv_s",
                "readbottomv_c");
        return layout;
    }

    /**
     * Nothing is detached here: the three layouts stay with the adapter, and instantiateComicItem
     * moves them between positions.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    /**
     * Shows the last-page tip once the page at index getTotalPage() - 1 is dragged more than 20
     * pixels.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 滑到了最后一页，出现最后一页的提示
        if (readDelegate != null &&
                position == (readDelegate.getTotalPage() - 1) &&
                positionOffsetPixels > 20) {
            readDelegate.showLastTip(true);
        }
    }

    @Override
    public void onPageSelected(int page) {
        if (picRequest == null)
            return;
        // A selection past the list snaps back to the last item, e.g. with 10 items page 10
        // becomes item 9.
        if (page >= piclist.size()) {
            ViewPager viewPager = (ViewPager) MainActivity.getInstance().findViewById(
                    R.id.comic_viewpager);
            viewPager.setCurrentItem(piclist.size() - 1);
        } else {
            ComicPicItem item = piclist.get(page);
            // Requests by the item's page number, which both halves of a split picture share.
            picRequest.requestPicPage(item.page);
            // Every layout returns to scale 1 and loses its fade, so a neighbour is never left
            // zoomed or mid-animation.
            for (int i = 0; i < PageNum; i++) {
                ViewGroup layout = arrPageViews[i];
                final PhotoView comicimage = (PhotoView) layout.findViewById(R.id.comicimage);
                comicimage.setScale(1.0f);
                comicimage.setAnimation(null);
            }
            if (readDelegate != null)
                readDelegate.setCurPage(page);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean isViewFromObject(View view, Object arg1) {
        return view == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged, which matters because inserting
        // a split half shifts all later positions.
        return POSITION_NONE;// 每次都刷新ViewPager
    }

    /**
     * A null request empties the list; otherwise items already present in the request are copied
     * at once instead of waiting for OnGetPicListFinish.
     */
    public void setPicRequest(ComicPicRequest request) {
        picRequest = request;
        if (picRequest == null) {
            piclist.clear();
            notifyDataSetChanged();
            return;
        }
        if (picRequest.getPicItem().size() > 0)
            OnGetPicListFinish();
        notifyDataSetChanged();
    }

    public void setReadDelegate(ReadDelegate delegate) {
        readDelegate = delegate;
    }

    public ArrayList<ComicPicItem> getPageArr() {
        return piclist;
    }

    /**
     * Converts the 0 to 1 fraction to percent, e.g. 0.42 gives 42, on every layout showing that
     * page number.
     */
    @Override
    public void OnGetPicProgress(int page, float kk) {
        for (int i = 0; i < PageNum; i++) {
            ViewGroup layout = arrPageViews[i];
            if (layout.getTag() == null)
                continue;
            ComicPicItem item = (ComicPicItem) layout.getTag();
            if (page != item.page)
                continue;
            RoundProgressBar bar = (RoundProgressBar) layout.findViewById(R.id.loading);
            int progress = (int) (100 * kk);
            bar.setProgress(progress);
        }
    }

    /**
     * Produces "url" for ptype 0 and "url_2" for ptype 2, matching the keys written when a picture
     * is split.
     */
    String getCacheKey(ComicPicItem item) {
        String cachekey = item.url;
        if (item.ptype != 0) {
            cachekey += "_";
            cachekey += item.ptype;
        }
        return cachekey;
    }

    public Bitmap getPicFromCache(ComicPicItem item) {
        String cachekey = getCacheKey(item);
        return ImageCache.getInst().getBitmapFromMemCache(cachekey);
    }

    /**
     * Expects the layout tag to hold the ComicPicItem; a cache hit shows the bitmap at once, a
     * miss clears the view and starts a decode from file.
     */
    private void setPageBitmap(View layout) {
        ImageView imageView = (ImageView) layout.findViewById(R.id.comicimage);

        ComicPicItem item = (ComicPicItem) layout.getTag();
        Bitmap bitmap = getPicFromCache(item);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setTag(bitmap);
        } else {
            imageView.setImageBitmap(null);
            imageView.setTag(null);
            loadPicFromPathThread(item);
        }
    }

    /**
     * Only the scheduling is synchronized; decoding runs later on a pool thread.
     */
    synchronized void loadPicFromPathThread(final ComicPicItem item) {

        MessageManager.Runner picloadthread = new MessageManager.Runner() {
            @Override
            public void call() {
                String picpath = ComicPicRequest.getPicPath(item);
                // A missing file leaves the view empty until OnGetPicFinish calls setPageBitmap
                // again.
                if (!KwFileUtils.isExist(picpath))
                    return;
                Bitmap bitmap = null;
                // Any decode error, out-of-memory included, is swallowed and ends the job with
                // nothing shown.
                try {
                    bitmap = BitmapFactory.decodeFile(picpath);
                } catch (Throwable e) {
                }
                if (bitmap == null)
                    return;
                final Bitmap retBitmap;
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                final boolean finalcut;
                // Splits pictures wider than tall but under twice as wide, except page 0:
                // 1600x1000 becomes two 800x1000 halves, while 1000x1000 or 2000x900 stay whole.
                if (w > h && w < 2 * h && item.page != 0 && h > w / 2 && !m_bNotCutPage) {
                    Bitmap halfbit = null;
                    Bitmap fullbit = null;
                    try {
                        // 1:1 左右两半，但左右颠倒
                        halfbit = Bitmap.createBitmap(bitmap, 0, 0, w / 2, h);
                        fullbit = Bitmap.createBitmap(bitmap, w / 2, 0, w / 2, h);
                    } catch (Throwable e) {
                        // If cropping fails, nothing is cached and the page stays empty.
                        return;
                    }
                    // The right half is cached as ptype 1 and the left as ptype 2, so the right
                    // half comes first in the list.
                    ImageCache.getInst().addBitmapToMemoryCache(item.url + "_1", fullbit);
                    ImageCache.getInst().addBitmapToMemoryCache(item.url + "_2", halfbit);
                    retBitmap = halfbit;
                    finalcut = true;
                } else {
                    ImageCache.getInst().addBitmapToMemoryCache(item.url, bitmap);
                    retBitmap = bitmap;
                    finalcut = false;
                }
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Split results are not drawn directly; the adapter is rebuilt and pages
                        // read the halves from the cache under their ptype keys.
                        if (finalcut) {
                            if (item.ptype == 0) {
                                // 整页拆成两半，在其后插入另一半
                                item.ptype = 1;
                                ComicPicItem nearItem = (ComicPicItem) item
                                        .clone();
                                nearItem.ptype = 2;
                                // A half inserted before the current page pushes it one place on,
                                // so the reader jumps to keep the same picture: insertion at 3
                                // while on 5 moves that picture to 6.
                                int curpos = readDelegate.getCurPage();
                                int pos = piclist.indexOf(item);
                                piclist.add(pos + 1, nearItem);
                                notifyDataSetChanged();
                                if (pos < curpos)
                                    readDelegate.jumpPage(curpos + 1);
                            } else {
                                // A split item decoded again (its halves left the cache) is
                                // shown by one notify that rebuilds the pages, as is a newly
                                // inserted half that OnGetPicFinish flagged.
                                bneedrefresh = false;// 分布加载某页过程中，动态加入一页，刷新一下
                                notifyDataSetChanged();
                            }
                            return;
                        }
                        // An unsplit picture is drawn into each layout holding this exact item
                        // object that has no bitmap yet, so a bitmap already set is never
                        // replaced.
                        for (int i = 0; i < PageNum; i++) {
                            ViewGroup layout = arrPageViews[i];
                            if (layout.getTag() == null)
                                continue;
                            ComicPicItem info = (ComicPicItem) layout.getTag();
                            ImageView imageview = (ImageView) layout
                                    .findViewById(R.id.comicimage);
                            if (info == item && imageview.getTag() == null) {
                                int pos = piclist.indexOf(item);
                                int curpage = readDelegate.getCurPage();
                                imageview.setImageBitmap(retBitmap);
                                imageview.setTag(retBitmap);
                                // Only the page being read fades in; neighbouring pages appear
                                // without animation.
                                if (pos == curpage) {
                                    imageview
                                            .setAnimation(alphaAnimation);
                                    alphaAnimation.startNow();
                                }
                            }
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, picloadthread);
    }

    @Override
    public void OnGetPicStart(int page) {
    }

    /**
     * Set once a page reloaded through RefreshPage finishes, and cleared when a split page is
     * shown again.
     */
    boolean bneedrefresh = false;

    /**
     * On success a layout still without a bitmap loads it from cache or file; on failure it gets
     * the fail image.
     */
    @Override
    public void OnGetPicFinish(int page, boolean bSuccess) {
        for (int i = 0; i < PageNum; i++) {
            ViewGroup layout = arrPageViews[i];
            if (layout.getTag() == null)
                continue;
            ComicPicItem item = (ComicPicItem) layout.getTag();
            if (page != item.page)
                continue;
            if (bSuccess) {
                final ImageView imageview = (ImageView) layout
                        .findViewById(R.id.comicimage);
                if (imageview.getTag() == null)
                    setPageBitmap(layout);
            } else {
                final ImageView imageview = (ImageView) layout
                        .findViewById(R.id.comicimage);
                if (imageview.getTag() == null) {
                    imageview.setImageBitmap(failimage);
                    imageview.setTag(failimage);
                }
            }
            // Normally only the first layout with this page number is handled, so a second split
            // half waits; while that page is being refreshed, all matching layouts are handled.
            if (refreshpage != page)
                break;
        }
        if (refreshpage == page) {
            bneedrefresh = true;
            refreshpage = -1;
        }
    }

    @Override
    public void OnGetPicListFinish() {
        // Rebuilding from the request drops any halves inserted by earlier splits; each item is
        // stored as a clone.
        piclist.clear();
        Iterator<ComicPicItem> iterator = picRequest.getPicItem().iterator();
        while (iterator.hasNext()) {
            ComicPicItem item = iterator.next();
            ComicPicItem nearItem = (ComicPicItem) item.clone();
            piclist.add(nearItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewTap(View arg0, float arg1, float arg2) {
        if (readDelegate != null)
            readDelegate.clickPanel(arg1, arg2);
    }

    @Override
    public void Refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void RefreshPage(int page) {
        // Remembered so OnGetPicFinish can handle every layout of this page once the reload ends.
        refreshpage = page;
        for (int i = 0; i < PageNum; i++) {
            ViewGroup layout = arrPageViews[i];
            if (layout.getTag() == null)
                continue;
            ComicPicItem info = (ComicPicItem) layout.getTag();
            if (page != info.page)
                continue;
            final ImageView imageview = (ImageView) layout.findViewById(R.id.comicimage);
            // A null tag marks the view as waiting, so the finish callback will reload it.
            imageview.setTag(null);
            final RoundProgressBar bar = (RoundProgressBar) layout.findViewById(R.id.loading);
            bar.setProgress(0);
            bar.setVisibility(View.VISIBLE);
            imageview.setImageBitmap(null);
            String cachekey = getCacheKey(info);
            // The cached bitmap is dropped so the next setPageBitmap decodes the newly fetched
            // file; the request is asked to refresh once for each matching layout.
            ImageCache.getInst().removeBitmapFromMemCache(cachekey);
            picRequest.refreshPage(page);
        }
    }
}
