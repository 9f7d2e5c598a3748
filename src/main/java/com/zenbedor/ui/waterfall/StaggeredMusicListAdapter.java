/*
 * Track rows and feed-ad rows live in one linked list, and an item with a non-null feedad is an
 * ad. getItemViewType splits them into two view types, so a reused view handed to getView has the
 * layout of its row's kind, and a view is inflated only when none is given. addItemLast appends
 * tracks and, when feed ads are on, lets LocalADMgr place ads in the whole list; addItemTop clears
 * first. getMusicArr and getRealPos turn list rows into a track-only list and an index into it for
 * playing.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.SocialMgr;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The rows of a music list (MusicListWaterfall, MusicLibWaterfall, music search): cover, title,
 * uploader and likes, with the track MusicControl plays marked. Feed ads are placed among the
 * tracks, so a list position maps to a track through getRealPos.
 */
public class StaggeredMusicListAdapter extends BaseAdapter {
    private static final int TYPE_DATA = 0;
    private static final int TYPE_AD = 1;

    private final LinkedList<MusicItem> m_listInfo = new LinkedList<MusicItem>();
    private final ImageWorker m_imgWorker;
    /**
     * Width the covers are sized from: the screen width until setParentWidth gives the list's own.
     */
    private int pwidth = DeviceInfo.WIDTH;
    /** On a user's own page, where the uploader's face leads nowhere new. */
    private boolean bzone;

    public StaggeredMusicListAdapter(Context context) {
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    public void setParentWidth(int width) {
        // A width of 0 or less leaves the last width in place.
        if (width > 0) {
            pwidth = width;
        }
    }

    public void setzone(boolean bzone) {
        this.bzone = bzone;
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // The item may be an ad, with feedad set.
        return m_listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getView's feedad test, since each type reuses only its own layout.
        return m_listInfo.get(position).feedad == null ? TYPE_DATA : TYPE_AD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicItem item = m_listInfo.get(position);
        if (item.feedad != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userpic_ad, parent, false);
            }
            renderAd((FeedAD) item.feedad, (ViewGroup) convertView);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
            // Set once per new row; the track it opens is read from the view's tag, which is set
            // on each bind.
            convertView.findViewById(R.id.userface).setOnClickListener(userClick);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.picview);
        // the cover a fifth of the list's width, square
        int side = pwidth / 5;
        // E.g. a 1080-pixel list gives 216 by 216 covers.
        cover.setLayoutParams(new LinearLayout.LayoutParams(side, side));
        m_imgWorker.loadImage("", item.thumb, cover);
        // A null name starts the title empty; the artist follows a dash, e.g. Song-Singer, only
        // when given.
        StringBuilder title = new StringBuilder(item.name == null ? "" : item.name);
        if (!TextUtils.isEmpty(item.artist)) {
            title.append("-").append(item.artist);
        }
        ((TextView) convertView.findViewById(R.id.channelname)).setText(title);
        ((TextView) convertView.findViewById(R.id.username)).setText(item.uname);
        ((TextView) convertView.findViewById(R.id.contentview)).setText(item.description);
        ((TextView) convertView.findViewById(R.id.likeview)).setText("" + item.prefer);
        ImageView userface = (ImageView) convertView.findViewById(R.id.userface);
        userface.setTag(item);
        m_imgWorker.loadImage("", item.upic, userface);
        ImageView playtip = (ImageView) convertView.findViewById(R.id.play);
        MusicItem playing = MusicControl.getInstance().getPlayMusic();
        // A row is matched to the playing track by id; its icon shows pause while playing and play
        // otherwise.
        if (playing != null && playing.id == item.id) {
            playtip.setVisibility(View.VISIBLE);
            playtip.setImageResource(MusicControl.getInstance().isPlaying() ? R.drawable.pause_n : R.drawable.play_n);
        } else {
            playtip.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private void renderAd(FeedAD ad, ViewGroup convertView) {
        ad.onShow(convertView, convertView.findViewById(R.id.clickview));
        ((TextView) convertView.findViewById(R.id.adcontentview)).setText(ad.getDesc());
        ((TextView) convertView.findViewById(R.id.adusername)).setText(ad.getTitle());
        // The ad's picture falls back to its icon when it has no image URL.
        String url = TextUtils.isEmpty(ad.getImgUrl()) ? ad.getIconUrl() : ad.getImgUrl();
        m_imgWorker.loadImage("", url, (ImageView) convertView.findViewById(R.id.adpicview));
        m_imgWorker.loadImage("", ad.getIconUrl(), (ImageView) convertView.findViewById(R.id.aduserface));
    }

    View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicItem item = (MusicItem) v.getTag();
            // Nothing opens on a user's own page, for a row not yet tagged, or for uid 0.
            if (bzone || item == null || item.uid == 0) {
                return;
            }
            UserItem user = new UserItem();
            user.id = item.uid;
            user.upic = item.upic;
            user.name = item.uname;
            SocialMgr.getInstance().showUserActivity(user, 2);
        }
    };

    /** The tracks, ads left out, in list order: the list to play, indexed by getRealPos. */
    public ArrayList<MusicItem> getMusicArr() {
        ArrayList<MusicItem> musics = new ArrayList<MusicItem>();
        for (MusicItem item : m_listInfo) {
            if (item.feedad == null) {
                musics.add(item);
            }
        }
        return musics;
    }

    /**
     * The index in getMusicArr of the row at a list position. List positions count the list's
     * header row first, and the ads before the row don't count.
     */
    public int getRealPos(int position) {
        // Subtracting 1 turns a list position into an index of m_listInfo, e.g. position 1 is the
        // first row; LocalADMgr then leaves out the ads before it.
        return LocalADMgr.getInstance().getRealPos(m_listInfo, position - 1);
    }

    /** Appends the tracks; feed ads are placed among them at the configured interval. */
    public void addItemLast(List<MusicItem> datas) {
        m_listInfo.addAll(datas);
        if (LocalADMgr.getInstance().showLifeFeedAd()) {
            // LocalADMgr gets the whole list, tracks added earlier included, with the configured
            // interval.
            LocalADMgr.getInstance().addFeedToListV(m_listInfo, MusicItem.class, LocalADMgr.getInstance().getLifeFeedAdInter());
        }
    }

    /** Replaces the rows with these tracks. */
    public void addItemTop(List<MusicItem> datas) {
        // Clearing drops the old ads too, so ads are placed afresh among the new tracks.
        clearAll();
        addItemLast(datas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }
}
