/*
 * Keeps the videos in m_listInfo, with feed ads mixed in by LocalADMgr as items are added, and
 * binds each item to a full-screen page. Every bind starts the page from its cover and stops its
 * hot comments. Ad pages hide the social, head and float panels and show the ad panel instead.
 * After resetInit, the first bind of position 0 asks the list's snap helper to pick that page.
 * selectPage rebinds the page that was left, so its cover shows again.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of AnimPageFragment's RecyclerView, one video (or feed ad) a page, each the height of
 * the screen. A page's views carry its ViewHolder as their tag; their clicks go to the fragment's
 * listener. The page plays its video through VideoControl once the fragment's snap helper selects
 * it; till then it shows the video's cover.
 */
public class AnimPageAdapter extends RecyclerView.Adapter<AnimPageAdapter.ViewHolder> {

    /**
     * The views of one page, found once when the page is inflated. animitem is set on every bind,
     * and VideoControl and HotCommentController read it to tell which video the page holds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public VideoItem animitem;
        public HotCommentController controller;
        public View adview;
        public View rootview;
        public View socialPanel;
        public View likebtn;
        SurfaceView playerview;
        ImageView cover;
        View headpanel;
        View floatpanel;
        View tagbtn;
        ImageView userface;
        TextView username;
        TextView contentview;
        TextView commentshowbtn;

        ViewHolder(View view) {
            super(view);
            rootview = view;
            // The root and every click target carry this holder as their tag, so the shared
            // listener can reach the page and its video from whichever view was clicked.
            view.setTag(this);
            playerview = (SurfaceView) view.findViewById(R.id.player_view);
            cover = (ImageView) view.findViewById(R.id.cover);
            adview = view.findViewById(R.id.adpanel);
            socialPanel = view.findViewById(R.id.socialpanel);
            likebtn = view.findViewById(R.id.likebtn);
            headpanel = view.findViewById(R.id.headpanel);
            floatpanel = view.findViewById(R.id.floatpanel);
            tagbtn = view.findViewById(R.id.tagbtnpanel);
            userface = (ImageView) view.findViewById(R.id.userface);
            username = (TextView) view.findViewById(R.id.username);
            contentview = (TextView) view.findViewById(R.id.contentview);
            commentshowbtn = (TextView) view.findViewById(R.id.commentshowbtn);
            RecyclerView hotlist = (RecyclerView) view.findViewById(R.id.hotcommentlist);
            hotlist.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // There is one comment controller per holder, reused across binds. Each bind stops it,
            // so a recycled page never shows comments from its previous video.
            controller = new HotCommentController(view.getContext(), hotlist);
            // Every id listed must exist in animpage_item, because the result of findViewById is
            // used without a null check.
            int[] clickids = {R.id.doublepanel, R.id.player_view, R.id.likebtn, R.id.sharebtn, R.id.morebtn,
                    R.id.downbtn, R.id.adbtn, R.id.tagbtnpanel, R.id.userlayer, R.id.commentshowbtn, R.id.floatpanel, R.id.returnbtn};
            for (int id : clickids) {
                View v = view.findViewById(id);
                v.setTag(this);
                v.setOnClickListener(onclick);
            }
        }
    }

    /**
     * Videos and feed-ad items in page order; an index here is the adapter position.
     */
    private final ArrayList<VideoItem> m_listInfo = new ArrayList<VideoItem>();
    private final ImageWorker m_imgWorker;
    private final String source;
    private final View.OnClickListener onclick;
    private RecyclerView recyclerView;
    /** The page selected last, which shows its cover again when left. */
    private int selpos = -1;
    /**
     * Set by resetInit and cleared by the first bind of position 0 once the list is attached, so
     * the snap request runs once per reset.
     */
    private boolean binit;

    public AnimPageAdapter(Activity activity, String source, View.OnClickListener onclick) {
        this.source = source;
        this.onclick = onclick;
        m_imgWorker = new ImageWorker(activity, 0, 0);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.animpage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoItem item = m_listInfo.get(position);
        holder.animitem = item;
        // A recycled holder may have been the page in play, so its cover is shown again and its
        // comments stopped. The player itself is left to VideoControl.
        holder.cover.setVisibility(View.VISIBLE);
        holder.controller.stop();
        // An item is an ad page exactly when feedad is set. The social, head and float panels
        // become INVISIBLE rather than GONE, so they keep their space in the layout.
        boolean isad = item.feedad != null;
        holder.adview.setVisibility(isad ? View.VISIBLE : View.GONE);
        holder.socialPanel.setVisibility(isad ? View.INVISIBLE : View.VISIBLE);
        holder.headpanel.setVisibility(isad ? View.INVISIBLE : View.VISIBLE);
        holder.floatpanel.setVisibility(isad ? View.INVISIBLE : View.VISIBLE);
        if (isad) {
            renderAd(holder, (FeedAD) item.feedad);
        } else {
            m_imgWorker.loadImage("", item.thumb, holder.cover);
            if (!TextUtils.isEmpty(item.upic)) {
                m_imgWorker.loadImage("", item.upic, holder.userface);
            } else {
                holder.userface.setImageResource(R.drawable.userdefault);
            }
            holder.username.setText(item.uname);
            holder.contentview.setText(item.description);
            holder.commentshowbtn.setText(item.commentnum > 0 ? "评论 " + item.commentnum : "评论");
            // The tag button appears only on pages opened from the "wallpaper" source.
            holder.tagbtn.setVisibility("wallpaper".equals(source) ? View.VISIBLE : View.GONE);
            // The count shown adds one when the user has liked the video: with prefer at 12, a
            // liked video shows 13 and an unliked one 12.
            boolean liked = AnimLikeMgr.getInst().isAnimLiked(item);
            ((ImageView) holder.likebtn.findViewById(R.id.likestatus))
                    .setImageResource(liked ? R.drawable.fav_mark_sel : R.drawable.fav_markdark);
            ((TextView) holder.likebtn.findViewById(R.id.likenum)).setText("" + (item.prefer + (liked ? 1 : 0)));
        }
        // No scroll selects the first page: once it is laid out, the fragment's snap helper (the
        // list's fling listener) is asked for it, which selects it and starts its video.
        if (binit && position == 0 && recyclerView != null) {
            binit = false;
            // Posted so it runs after the current layout pass, when the first page's view exists
            // for findSnapView to find.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // If the list has no fling listener, or one that is not a SnapHelper, nothing
                    // is selected.
                    if (recyclerView.getOnFlingListener() instanceof SnapHelper) {
                        ((SnapHelper) recyclerView.getOnFlingListener()).findSnapView(recyclerView.getLayoutManager());
                    }
                }
            });
        }
    }

    private void renderAd(ViewHolder holder, FeedAD ad) {
        // The ad's image becomes the cover, falling back to its icon when the image URL is empty.
        String url = TextUtils.isEmpty(ad.getImgUrl()) ? ad.getIconUrl() : ad.getImgUrl();
        m_imgWorker.loadImage("", url, holder.cover);
        ((TextView) holder.adview.findViewById(R.id.adtitle)).setText(ad.getTitle());
        ((TextView) holder.adview.findViewById(R.id.addesc)).setText(ad.getDesc());
        TextView adbtn = (TextView) holder.adview.findViewById(R.id.adbtn);
        adbtn.setText(ad.getButtonText());
        adbtn.setBackgroundResource(R.drawable.btn_text);
        // Called on every bind of an ad page, with the page root and the button passed as the ad's
        // views.
        ad.onShow((ViewGroup) holder.rootview, adbtn);
    }

    @Override
    public int getItemCount() {
        return m_listInfo.size();
    }

    /** Replaces the pages with these videos. */
    public void addItemTop(List<VideoItem> datas) {
        // Clears the list first, which also resets selpos, then appends the new items and ads just
        // as addItemLast does.
        clearAll();
        addItemLast(datas);
    }

    /** Adds pages at the end; feed ads are placed among them at the configured interval. */
    public void addItemLast(List<VideoItem> datas) {
        m_listInfo.addAll(datas);
        // Ads are added only when LocalADMgr enables them for video pages. The whole list,
        // including items already in it, is passed along with the configured interval.
        if (LocalADMgr.getInstance().showAnimPageFeedAd()) {
            LocalADMgr.getInstance().addFeedToListV(m_listInfo, VideoItem.class,
                    LocalADMgr.getInstance().getAnimPageAdInter());
        }
    }

    /** The first page bound next is selected and played. */
    public void resetInit() {
        binit = true;
        // Resetting selpos means the next selectPage has no old page to rebind.
        selpos = -1;
    }

    /** The page in sight; the page left shows its cover again. */
    public void selectPage(int pos) {
        int old = selpos;
        selpos = pos;
        // Rebinding the old page runs onBindViewHolder, which shows its cover and stops its
        // comments. The size check skips a position removed by a clear, and selecting the current
        // page again does nothing. For example, selectPage(3) followed by selectPage(4) rebinds
        // page 3.
        if (old >= 0 && old != pos && old < m_listInfo.size()) {
            notifyItemChanged(old);
        }
    }

    public boolean isExistAnim(VideoItem item) {
        for (VideoItem v : m_listInfo) {
            // Ad items are skipped, so only real videos match, and they are compared by id alone.
            if (v.feedad == null && v.id == item.id) {
                return true;
            }
        }
        return false;
    }

    public void clearAll() {
        m_listInfo.clear();
        // selpos is reset because positions from before the clear no longer refer to the same
        // pages.
        selpos = -1;
    }
}
