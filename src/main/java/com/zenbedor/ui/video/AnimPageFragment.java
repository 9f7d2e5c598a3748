/*
 * Drives a vertically paged, full-screen video player in which each page of a RecyclerView is one
 * video or feed ad, and handles comments, likes, downloads, full-screen mode and setting a video
 * as live wallpaper. Arguments are read in setIntent before onCreateView builds the views and
 * fills the adapter from a single item, a list, an array or a detail request. Each time the
 * PagerSnapHelper settles on a page, findSnapView switches the shared VideoControl player, like
 * state and comment source to that page's item and may fetch more items. A one-second KwTimer
 * keeps the progress bars and hot-comment timing in step with the player. The fields animitem,
 * curholder and curpos carry the current page through the click handlers and network callbacks.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IVideoObserver;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.comment.CommentOtherActivity;
import com.zenbedor.ui.wallpaper.LiveWallpaperService;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class AnimPageFragment extends BaseSwipeFragment implements IVideoObserver, AnimMoreDialog.MoreDelegate {
    /**
     * Cache category under which single-item detail responses are stored by requestAnimDetail.
     */
    public static final String MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";

    public static final String Tag = "AnimPageFragment";
    View rootview;

    ListView commentlist;

    View commentpanel;
    View progresspanel;
    CommentListAdapter commentAdapter;
    private RequestDispatcher m_commentdispatcher;

    /**
     * Target of a pending reply; while replyID is non-empty, postcomment prefixes the text with
     * "@" and replyName.
     */
    String replyID = "";
    String replyName = "";
    View commentheadview;
    /**
     * bloadMoreComment blocks duplicate page requests until commentdel returns; bneedMoreComment
     * mirrors the dispatcher's hasMorePage; binitscroll is set only by a user touch-scroll, so a
     * programmatic scroll to the top does not load a page.
     */
    boolean bloadMoreComment = false;
    boolean bneedMoreComment = false;
    boolean binitscroll = false;
    /**
     * Row count of the comment list before a page is merged, used to restore the scroll position
     * after older comments arrive.
     */
    int commentpagesize = 0;
    View fullreturnbtn;
    Button playbtn;

    RequestDispatcher m_moredispatcher;
    /**
     * State of the one-time "swipe for more" tip: 1 means it is still pending, -1 means it has
     * been shown or is no longer needed, 0 means it does not apply.
     */
    int nshowmoretip = 0;
    /**
     * Adapter position of the current or target page, written by findTargetSnapPosition and read
     * by requestMoreAnim and selectPage.
     */
    int curpos;

    ArrayList<VideoItem> videoList = new ArrayList<>();

    /**
     * bUseAnimArr is true when the page list came from an "animarr" argument and may grow through
     * requestMoreAnim; bRandAnim picks the random server feed over the paged dispatcher for that
     * growth.
     */
    boolean bUseAnimArr = false;
    boolean bRandAnim = true;
    int curpage;
    boolean bshowprogress;
    boolean mbfullscreen = false;
    AnimListItem animListItem;
    private RecyclerView mRecyclerView;
    /**
     * The snap helper doubles as the page-change hook: whenever RecyclerView asks which view to
     * snap to, the current page's state is switched to that view's holder.
     */
    PagerSnapHelper snapHelper = new PagerSnapHelper() {
        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            View snapView = super.findSnapView(layoutManager);

            // Only views tagged with an AnimPageAdapter.ViewHolder are handled; without a tag the
            // snap view is returned and no state changes.
            if (snapView != null && snapView.getTag() != null) {
                final AnimPageAdapter.ViewHolder holder = (AnimPageAdapter.ViewHolder) snapView.getTag();
                AnimHotCommentMgr.getInstance().setCurController(holder.controller, holder.animitem);

                showProgress(false);
                curholder = holder;

                // Ad pages stop the player and skip comments, tracking and fetching; after 2000 ms
                // the ad button is highlighted, but only if the user has not moved on, which the
                // check against animitem ensures.
                if (holder.animitem.feedad != null) {
                    AnimLikeMgr.getInst().closeanim(animitem);
                    VideoControl.getInstance().stop();
                    animitem = holder.animitem;
                    MessageManager.getInstance().asyncRun(2000, new MessageManager.Runner() {
                        @Override
                        public void call() {
                            if (animitem == holder.animitem)
                                ((TextView) holder.adview.findViewById(R.id.adbtn)).setBackgroundResource(R.drawable.adbtnbksel);
                        }
                    });

                    return snapView;
                }
                // Setting the holder on VideoControl must come before startplay, otherwise the
                // player would start on the previous page's view.
                VideoControl.getInstance().setVideo(holder, source);

                AnimLikeMgr.getInst().closeanim(animitem);
                animitem = holder.animitem;
                // Dropping the dispatcher and clearing the adapter makes the next showCommentView
                // build a fresh request for the new video instead of showing the old video's
                // comments.
                m_commentdispatcher = null;
                commentAdapter.clearItem();

                VideoControl.getInstance().startplay();
                mAdapter.selectPage(curpos);
                // Reaching a second page means the user already found the swipe, so the tip is
                // stored as shown and never displayed again.
                if (nshowmoretip == 1) {
                    ConfMgr.setBoolValue("appconfig", "showmoretip", true, false);
                }
                nshowmoretip = -1;
                if (!"myanim".equals(source))
                    UmengEventTracker.trackPlayAnim(animitem);

                // Called on every page change so the list is topped up when fewer than three items
                // remain after curpos.
                requestMoreAnim();
            }

            return snapView;
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // Invoked on a fling, so curpos holds the target position before findSnapView runs for
            // that page.
            int pos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            curpos = pos;
            return pos;
        }
    };

    SeekBar mSeekBar;
    ProgressBar progressBar;
    KwTimer timer;
    AnimPageAdapter.ViewHolder curholder;
    HotCommentController curController;
    private AnimPageAdapter mAdapter;
    VideoItem othercommentvideo;
    ImageWorker m_imgWorker;

    VideoItem animitem;
    boolean bcurShowCommentView;

    AnimPageAdapter.ViewHolder pauseholder;
    RequestorFactory.RequestPara reqpara;
    String source;

    int morepara;
    /**
     * Wraps an existing argument bundle; setIntent reads it later in onCreateView.
     */
    public static final AnimPageFragment newInstance(Bundle bundle) {
        AnimPageFragment fragment = new AnimPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Arguments are attached only for a non-null item; with null the fragment has no arguments and
     * setIntent is skipped.
     */
    public static final AnimPageFragment newInstance(VideoItem anim,String source) {
        AnimPageFragment fragment = new AnimPageFragment();
        if(anim!=null){
            Bundle bundle=new Bundle(1);
            bundle.putSerializable("anim", anim);
            bundle.putSerializable("source", source);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onDestroy()
    {
        mAdapter.clearAll();
        AnimLikeMgr.getInst().closeanim(animitem);

        super.onDestroy();
        if (timer != null)
            timer.stop();

        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIDEO, this);
        m_commentdispatcher = null;
        System.gc();
    }

    /**
     * Arguments are read in priority order: a single "anim" item, then an "animlist" source, then
     * an "animarr" array; the first that matches decides the mode and the rest are ignored.
     */
    public void setIntent(Bundle bundle) {
        if (bundle == null)
            return;
        Serializable serializable = bundle.getSerializable("anim");
        source = (String) bundle.getSerializable("source");
        if (serializable != null) {
            animitem = (VideoItem) serializable;
            return;
        }
        if("animlist".equals(source)) {
            animListItem = (AnimListItem) bundle.getSerializable("animlist");
            // An empty list leaves animitem null; onCreateView then shows only the items with stat
            // 0.
            if (animListItem.arranims.size() > 0)
                animitem = animListItem.arranims.get(0);
            return;
        }

        // Set before the array null check, so array mode with no array still counts as array mode
        // and requestMoreAnim may be used to fill the list.
        bUseAnimArr = true;
        serializable = bundle.getSerializable("animarr");
        if (serializable == null)
            return;
        if (!TextUtils.isEmpty(source))
        {
            // Tag, mine, classic, search and wallpaper sources keep the caller's full list and
            // page through reqpara; any other source uses the random feed.
            if (source.startsWith("tag_")||"mine".equals(source)||"classic".equals(source)||"search".equals(source)||"wallpaper".equals(source))
                bRandAnim = false;
        }

        ArrayList<VideoItem> arriditem = (ArrayList<VideoItem>) serializable;
        // In random mode the loop breaks after adding index 1, so at most two items are kept, e.g.
        // five passed items become the first two.
        for (int i = 0; i < arriditem.size(); i++) {
            videoList.add(arriditem.get(i));
            if (bRandAnim && i == 1)
                break;
        }
        // Requires at least one item in the array, otherwise get(0) throws.
        animitem = videoList.get(0);

        // The tip is pending only when there is a next page to swipe to and it has not been shown
        // before.
        if (videoList.size() > 1&&!ConfMgr.getBoolValue("appconfig", "showmoretip", false))
            nshowmoretip = 1;
        serializable = bundle.getSerializable("requestpara");
        if (serializable == null)
            return;
        // Paging parameters used by the non-random branch of requestMoreAnim; without them that
        // branch never fetches.
        reqpara = (RequestorFactory.RequestPara) serializable;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setIntent runs before any view or adapter is built because the adapter constructor and
        // the initial load both depend on source and the parsed items.
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle=getArguments();
        if(bundle!=null)
            setIntent(bundle);

        View view = inflater.inflate(R.layout.animpage_fragment, container, false);
        rootview = view;
        mRecyclerView = (RecyclerView) rootview.findViewById(R.id.recycler);
        // Vertical scrolling is disabled in full-screen mode so a landscape video cannot be swiped
        // away.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                if(mbfullscreen)
                    return false;
                return true;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new AnimPageAdapter(getActivity(),source,onclick);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Attaching the snap helper gives one-page-per-fling paging and starts the page-change
        // hook in findSnapView.
        snapHelper.attachToRecyclerView(mRecyclerView);
        progresspanel = rootview.findViewById(R.id.progresspanel);
        rootview.findViewById(R.id.delotherview).setOnClickListener(onclick);
        rootview.findViewById(R.id.commentreturnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.sendbtn).setOnClickListener(onclick);
        View view1 = rootview.findViewById(R.id.otherbtn);
        view1.setOnClickListener(onclick);
        view1.setVisibility(View.GONE);
        fullreturnbtn = rootview.findViewById(R.id.fullreturnbtn);
        fullreturnbtn.setOnClickListener(onclick);
        rootview.findViewById(R.id.fullbtn).setOnClickListener(onclick);


        TextView hotcomemnt=(TextView)rootview.findViewById(R.id.hotcommentbtn);
        hotcomemnt.setOnClickListener(onclick);
        // The button text reflects the global hot-comment setting held by AnimHotCommentMgr at the
        // time the view is built.
        if(AnimHotCommentMgr.getInstance().isShowHotComment())
            hotcomemnt.setText("关闭视频评论");
        else
            hotcomemnt.setText("打开视频评论");

        commentAdapter = new CommentListAdapter(getActivity(), comDialogdelegate);
        commentpanel=rootview.findViewById(R.id.comment_panel);
        commentlist=(ListView)view.findViewById(R.id.comment_list);
        LayoutInflater inflaterheader = LayoutInflater.from(getActivity());
        View myView = inflaterheader.inflate(R.layout.commenthead, null);
        commentheadview=myView.findViewById(R.id.container);
        // The header view is a loading row, shown while an older comment page is requested and
        // hidden again in commentdel.
        commentlist.addHeaderView(myView);
        commentlist.setAdapter(commentAdapter);

        commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    binitscroll = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // reaching the top after a user scroll loads the next (older) page of comments
                if (firstVisibleItem == 0 && !bloadMoreComment && m_commentdispatcher != null && bneedMoreComment && binitscroll) {
                    bloadMoreComment = true;
                    m_commentdispatcher.requestNextPage();
                    binitscroll = false;
                    commentheadview.setVisibility(View.VISIBLE);
                }
            }
        });
        // Counter sent to the random-feed request; a stored value above 200000 restarts at 1.
        morepara= ConfMgr.getIntValue("appconfig", "animmorepara", 1);
        if(morepara>200000)
            morepara=1;

        EditText commentBar = (EditText) view.findViewById(R.id.commentbar);
        commentBar.setOnEditorActionListener(editorActionListener);
        // Logged-out users get the login screen on finger-up, and returning true consumes the
        // touch so the comment bar does not take focus.
        commentBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return true;
                    }
                }
                return false;
            }
        });

        playbtn = (Button) rootview.findViewById(R.id.playbtn);
        playbtn.setOnClickListener(onclick);
        mSeekBar = (SeekBar) rootview.findViewById(R.id.playseek);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags update the time label and reset the auto-hide counter;
                // timer-driven progress changes are ignored here.
                if(b) {
                    hideprointer=0;
                    int datatm = VideoControl.getInstance().getDuration();
                    if (datatm == 0)
                        return;
                    // Progress is a percent of the duration in ms; e.g. progress 40 with a 95000
                    // ms video gives 38000 ms, 38 s, shown as "00:38|01:35".
                    int tm = i * datatm / 100;
                    tm /= 1000;
                    String minute =String.format("%02d",tm / 60);
                    String second=String.format("%02d",tm % 60);
                    int alltm=datatm/1000;
                    String allminute = String.format("%02d",alltm / 60);
                    String allsecond = String.format("%02d",alltm % 60);

                    TextView time = (TextView) rootview.findViewById(com.analytics.R.id.time);
                    time.setText(minute+":"+second+"|"+allminute+":"+allsecond);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar != null) {
                    // The seek is applied only on release, converting the percent back to ms with
                    // the same formula as the label.
                    int tm = seekBar.getProgress() * VideoControl.getInstance().getDuration() / 100;
                    VideoControl.getInstance().seek(tm);
                }
            }
        });
        progressBar = (ProgressBar) rootview.findViewById(R.id.progress);
        // Ticks once per second: advances hot comments when the controls are hidden, counts toward
        // auto-hide in full screen, and updates both progress bars.
        timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                if(!bshowprogress)
                    AnimHotCommentMgr.getInstance().updateTime();
                progresstimefunc();
                if (progressBar != null) {
                    int datatm = VideoControl.getInstance().getDuration();
                    if (datatm != 0) {
                        int pos=VideoControl.getInstance().getCurrentPosition();
                        // Percent played; e.g. 30000 ms into a 120000 ms video gives 25. A zero
                        // duration resets the bar instead of dividing by zero.
                        int i = pos * 100 / datatm;
                        progressBar.setProgress(i);

                        if (bshowprogress) {
                            mSeekBar.setProgress(i);
                            setSeekProgress();
                        }
                    }
                    else{
                        progressBar.setProgress(0);
                    }
                }
            }
        });
        timer.start(1000);


        // Fills the pager according to the mode chosen in setIntent; exactly one branch runs.
        if (bUseAnimArr) {
            mAdapter.addItemTop(videoList);
            mAdapter.resetInit();

            // With a single starting item there is nothing to swipe to, so more are requested at
            // once.
            if (videoList.size() < 2)
                requestMoreAnim();
            mAdapter.notifyDataSetChanged();
        }
        else if (animListItem != null) {
            ArrayList<VideoItem> list = new ArrayList<>();
            if (animListItem.arranims != null) {
                for (VideoItem videoItem : animListItem.arranims) {
                    // Only items whose stat is 0 are shown from an anim list.
                    if (videoItem.stat == 0)
                        list.add(videoItem);
                }
                mAdapter.addItemTop(list);
                mAdapter.resetInit();
                mAdapter.notifyDataSetChanged();
                BaseToast.show("上滑观看下一集，点屏幕可显示全屏按钮");
                UmengEventTracker.trackPlayAnimList(animListItem);
            }
        } else  if ("myanim".equals(source)||"other".equals(source))
            requestAnimDetail(animitem.id);
        else {
            initAnim();
        }

        if (!"myanim".equals(source)&&animitem!=null)
            UmengEventTracker.trackPlayAnim(animitem);

        // Registers for player events such as IVideoObserver_PlayComplete; onDestroy detaches it.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIDEO, this);
        return view;
    }

    @Override
    public void IVideoObserver_PlayComplete() {
        if (nshowmoretip == 1) {
            BaseToast.show("上滑可以看更多精彩视频哦");
            nshowmoretip = -1;
        }
    }

    /**
     * Formats the player's current position and total duration as "mm:ss|mm:ss"; does nothing
     * while the duration is still 0.
     */
    void setSeekProgress(){
        int datatm = VideoControl.getInstance().getDuration();
        if (datatm == 0)
            return;
        int tm = VideoControl.getInstance().getCurrentPosition();
        tm /= 1000;
        String minute = String.format("%02d",tm / 60);
        String second = String.format("%02d",tm % 60);
        int alltm = datatm / 1000;
        String allminute = String.format("%02d",alltm / 60);
        String allsecond = String.format("%02d",alltm % 60);

        TextView time = (TextView) rootview.findViewById(com.analytics.R.id.time);
        time.setText(minute+":"+second+"|"+allminute+":"+allsecond);
    }

    /**
     * Loads one item on a pool thread, from cache when present, else over HTTP, and always ends
     * with initAnim on the MessageManager's sync runner, so the page is built even when the
     * request fails.
     */
    void requestAnimDetail(final int rid) {
        MessageManager.Runner run = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder sb = new StringBuilder();
                sb.append("http://api.example/php/");
                sb.append("community/social.php?act=");
                sb.append("getonecontent&rid=").append(rid);
                final int type = 2;
                sb.append("&type=").append(type).append("&");
                sb.append(UrlManagerUtils.getUrlSuffix());
                // Key includes type 2 and the id, so each item has its own cache entry.
                final String key = "messagecontent" + "v_" + type + "_" + rid;
                String result = CacheMgr.getInstance().read(MESSAGE_CACHE_CATEGORY, key);
                if (TextUtils.isEmpty(result))
                    result = HttpSession.getString(sb.toString());
                final String ret = result;

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (!TextUtils.isEmpty(ret)) {
                            FollowItem followItem = RequestUtils.parseOneMessageContent(ret);
                            if (followItem != null) {
                                // Type -1 responses are cached for one day (86400 s); any other
                                // type for 365 days.
                                if (followItem.type == -1) {
                                    CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 24 * 60 * 60, 1, key, ret);
                                } else {
                                    CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 365 * 24 * 60 * 60, 1, key, ret);
                                    // Only type 2 is a video; other types are cached but leave
                                    // animitem as it was.
                                    if (followItem.type == 2) {
                                        VideoItem video = (VideoItem) followItem;
                                        animitem=video;
                                    }
                                }
                            }
                        }
                        initAnim();
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);

    }
    /**
     * Shows animitem as the only page.
     */
    void initAnim(){
        Vector<VideoItem> arr=new Vector<VideoItem> ();
        arr.add(animitem);
        mAdapter.addItemTop(arr);
        mAdapter.resetInit();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Tops up the pager when fewer than three items remain after curpos, e.g. 10 items with curpos
     * 8 leaves 2 and triggers a fetch.
     */
    void requestMoreAnim() {
        // No fetch for single-item modes, while one random request is in flight, or when
        // AppInfo.isForbIP() reports true.
        if (!bUseAnimArr||brequestingmore||AppInfo.isForbIP())
            return;
        if (bRandAnim) {
            if (mAdapter.getItemCount() - curpos < 3) {
                brequestingmore = true;
                // The counter is persisted before the request so the next session continues from
                // it.
                ConfMgr.setIntValue("appconfig", "animmorepara", morepara, false);
                MessageManager.Runner runner = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        StringBuilder sb = new StringBuilder();
                        sb.append("http://api.example/php/getlist.php?act=");
                        sb.append("getmoreanim&para=").append(morepara);
                        if(animitem!=null)
                            sb.append("&").append(animitem.id);

                        sb.append("&").append(UrlManagerUtils.getUrlSuffix());

                        final String ret = HttpSession.getString(sb.toString());
                        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                // The in-flight flag is cleared first so a failed or empty
                                // response still allows the next attempt.
                                brequestingmore = false;
                                if (TextUtils.isEmpty(ret))
                                    return;

                                // Advanced only after a non-empty response, so a failed call
                                // repeats the same value.
                                morepara+=1;
                                VideoResponse Response = RequestUtils.parseAnimJson(ret);
                                if (Response.videoList.isEmpty()) {
                                    return;
                                }

                                int oldcount = mAdapter.getItemCount();
                                final ArrayList<VideoItem> list = new ArrayList<>();
                                for (VideoItem videoItem : Response.videoList) {
                                    // Items already in the adapter are skipped, so repeated server
                                    // results do not create duplicate pages.
                                    if (!mAdapter.isExistAnim(videoItem))
                                        list.add(videoItem);
                                }
                                mAdapter.addItemLast(list);
                                mAdapter.notifyItemRangeChanged(oldcount, mAdapter.getItemCount() - oldcount);
                            }
                        });
                    }
                };
                KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
            }
        } else {
            // Paged mode: the first call creates the dispatcher starting at reqpara.npage and asks
            // for the next page; later calls ask only while hasMorePage is true.
            if (mAdapter.getItemCount() - curpos < 3) {
                if (reqpara == null)
                    return;
                if (m_moredispatcher == null) {
                    m_moredispatcher = RequestorFactory.createRequest(reqpara.ntype, reqpara.strPara, moredel);
                    m_moredispatcher.setCurpage(reqpara.npage);
                    m_moredispatcher.requestNextPage();
                } else if (m_moredispatcher.hasMorePage())
                    m_moredispatcher.requestNextPage();
            }
        }
    }
    /**
     * Guards the random-feed branch of requestMoreAnim against overlapping requests.
     */
    boolean brequestingmore;

    /**
     * Handles a page from the paged-mode dispatcher; setting the total page count is what lets
     * hasMorePage stop further requests.
     */
    GaoINet.Delegate moredel = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String str) {
            VideoResponse Response = RequestUtils.parseAnimJson(str);
            if (Response.videoList.isEmpty()) {
                return;
            }
            m_moredispatcher.setTotalPage(Response.iTotalPage);
            int oldcount = mAdapter.getItemCount();
            ArrayList<VideoItem> list=new ArrayList<VideoItem>();
            for(VideoItem videoItem:Response.videoList){
                if(!mAdapter.isExistAnim(videoItem))
                    list.add(videoItem);
            }
            mAdapter.addItemLast(list);
            mAdapter.notifyItemRangeChanged(oldcount, mAdapter.getItemCount() - oldcount);
        }
    };

    CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate() {
        @Override
        public void deleteComment(CommentInfo comment) {
        }

        @Override
        public void replyComment(CommentInfo comment) {
            replycomment(comment);
        }
    };
    private long mLastClickTime = 0;
    /**
     * Shared click handler for the fragment's own views and for views inside each page holder and
     * the wallpaper dialog, dispatched by view id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.doublepanel){
                // In full screen a tap only toggles the controls.
                if(mbfullscreen) {
                    showProgress(!bshowprogress);
                    return;
                }
                // a second tap within 500ms likes the video; a single tap toggles the progress panel
                final AnimPageAdapter.ViewHolder  holder=(AnimPageAdapter.ViewHolder)v.getTag();
                // Two taps within 500 ms count as a like, and zeroing mLastClickTime cancels the
                // toggle scheduled by the first tap.
                if(System.currentTimeMillis()-mLastClickTime<500){
                    likeAnim(animitem, true, holder);
                    mLastClickTime=0;
                }
                else
                    mLastClickTime=System.currentTimeMillis();
                curholder=holder;

                // A single tap toggles the controls after 500 ms, once no second tap has reset
                // mLastClickTime.
                MessageManager.getInstance().asyncRun(500, new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(mLastClickTime!=0){
                            mLastClickTime=0;
                            showProgress(!bshowprogress);
                        }
                    }
                });

            }
            else if (v.getId() == R.id.playbtn) {
                pauseorplayVideo();
            } else if (v.getId() == R.id.player_view) {
                showProgress(false);
            } else if (v.getId() == R.id.likebtn) {
                if (animitem.feedad!=null)
                    return;
                boolean bLike = AnimLikeMgr.getInst().isAnimLiked(animitem);
                AnimPageAdapter.ViewHolder  holder=(AnimPageAdapter.ViewHolder)v.getTag();
                likeAnim(animitem, !bLike, holder);
            } else if (v.getId() == R.id.returnbtn) {
               close();
            } else if (v.getId() == R.id.sendbtn) {
                EditText commentBar = (EditText) rootview.findViewById(R.id.commentbar);
                String strcontent = commentBar.getText().toString();
                postcomment(strcontent);
            } else if (v.getId() == R.id.otherbtn) {
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), CommentOtherActivity.class);
                // Request code 2 is matched in onActivityResult to pick another video to attach to
                // the next comment.
                startActivityForResult(intent, 2);
            }
            else if (v.getId() == R.id.delotherview) {
                rootview.findViewById(R.id.otherpanel).setVisibility(View.INVISIBLE);
                // Clearing the attached video means the next comment is posted without it.
                othercommentvideo = null;
            } else if (v.getId() == R.id.commentshowbtn||v.getId()==R.id.floatpanel) {
                if (animitem.feedad!=null)
                    return;
                showCommentView(true);
            } else if (v.getId() == R.id.commentreturnbtn) {
                showCommentView(false);
            } else if (v.getId() == R.id.userlayer) {
                if (animitem.feedad!=null)
                    return;
                // A uid of 0 means there is no author profile to open.
                if (animitem.uid == 0)
                    return;
                UserItem userItem = new UserItem();
                userItem.id = animitem.uid;
                userItem.upic = animitem.upic;
                userItem.name = animitem.uname;
                SocialMgr.getInstance().showUserActivity(userItem, 1);
            } else if (v.getId() == R.id.sharebtn) {
                UmengShare.getInstance().shareAnim(animitem, getActivity());
                UmengEventTracker.trackAnimShare(animitem);
            } else if (v.getId() == R.id.morebtn) {
                if (animitem.feedad!=null)
                    return;
                AnimMoreDialog dialog = new AnimMoreDialog(getActivity());
                dialog.setAnim(animitem, AnimPageFragment.this);
                dialog.show();
            }else if (v.getId() == R.id.downbtn) {
                if (animitem.feedad!=null)
                    return;
                downloadVideo(animitem);
            } else if (v.getId() == R.id.adbtn) {
                final AnimPageAdapter.ViewHolder  holder=(AnimPageAdapter.ViewHolder)v.getTag();
                if (holder.animitem.feedad!=null) {
                    LocalADMgr.getInstance().doADClick(holder.animitem,holder.rootview);
                }
            } else if (v.getId() == R.id.hotcommentbtn) {
                TextView hotcomemnt=(TextView)rootview.findViewById(R.id.hotcommentbtn);
                if(AnimHotCommentMgr.getInstance().isShowHotComment()) {
                    AnimHotCommentMgr.getInstance().showHotComment(false);
                    hotcomemnt.setText("打开评论字幕");
                }
                else{
                    AnimHotCommentMgr.getInstance().showHotComment(true);
                    hotcomemnt.setText("关闭评论字幕");
                }
            } else if (v.getId() == R.id.tagbtnpanel) {
                setWallpaper();
            } else if (v.getId() == R.id.mutebtn) {
                boolean bmute = getMute();
                // The first press after the setting is reset treats the state as muted; after that
                // the stored value is toggled by writing its opposite, e.g. a stored "true"
                // becomes "false".
                if(ConfMgr.getBoolValue("appconfig", "firstwallpapermute", true)){
                    ConfMgr.setBoolValue("appconfig", "firstwallpapermute", false, false);
                    bmute = true;
                }

                v.setSelected(bmute);
                WallpaperUtil.updateWallpaperSetting(getActivity(), "wp_mute", bmute ? "false" : "true");
            }
            else if (v.getId() == R.id.fullreturnbtn) {
                setFullScreen(false);
            }
            else if (v.getId() == R.id.fullbtn) {
                setFullScreen(!mbfullscreen);
            }
        }
    };

    /**
     * Seconds since the controls were last shown or touched in full screen; progresstimefunc hides
     * them when it reaches 5.
     */
    int hideprointer=0;

    void hideprogresswait(){
        hideprointer=0;
    }

    /**
     * Auto-hide for full screen only: after a reset the counter climbs 1 to 5 over five ticks and
     * the sixth tick hides the controls, about six seconds.
     */
    void progresstimefunc(){
        if(!bshowprogress||!mbfullscreen)
            return;
        if(hideprointer<5)
            hideprointer++;
        else if(hideprointer==5){
            showProgress(false);
        }
    }
    /**
     * Returns early when nothing changes, so repeated calls with the same value do no work.
     */
    void showProgress(boolean bshow) {
        if (bshowprogress == bshow)
            return;
        bshowprogress = bshow;
        // Full screen swaps only the thin progress bar and the control panel; the social panel of
        // the holder is left alone.
        if(mbfullscreen){
            if (bshow) {
                progressBar.setVisibility(View.INVISIBLE);
                progresspanel.setVisibility(View.VISIBLE);
                int datatm = VideoControl.getInstance().getDuration();
                if (datatm != 0) {
                    int pos=VideoControl.getInstance().getCurrentPosition();
                    int i = pos * 100 / datatm;
                    progressBar.setProgress(i);
                    if (bshowprogress) {
                        mSeekBar.setProgress(i);
                        setSeekProgress();
                    }
                }
                // Showing the controls restarts the auto-hide count.
                hideprogresswait();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progresspanel.setVisibility(View.INVISIBLE);
            }
            return;
        }
       //不全屏
        if (bshow) {
            // Portrait mode also hides the page's social panel while the controls are shown, which
            // needs curholder to be set by an earlier page change or tap.
            curholder.socialPanel.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progresspanel.setVisibility(View.VISIBLE);

            int datatm = VideoControl.getInstance().getDuration();
            if (datatm != 0) {
                int pos=VideoControl.getInstance().getCurrentPosition();
                int i = pos * 100 / datatm;
                progressBar.setProgress(i);
                if (bshowprogress) {
                    mSeekBar.setProgress(i);
                    setSeekProgress();
                }
            }
        } else {
            curholder.socialPanel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progresspanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches orientation and the header, full-screen button and return button together; a call
     * with the current state does nothing.
     */
    void setFullScreen(boolean bfull){
        if(mbfullscreen==bfull)
            return;
        mbfullscreen=bfull;
        Activity activity=getActivity();
        Button fullbtn= (Button) rootview.findViewById(R.id.fullbtn);
        if(mbfullscreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            showheadview(false);
            fullreturnbtn.setVisibility(View.VISIBLE);
            fullbtn.setBackgroundResource(R.drawable.minscreen);
            hideprogresswait();
        }
        else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            showheadview(true);
            fullreturnbtn.setVisibility(View.INVISIBLE);
            fullbtn.setBackgroundResource(R.drawable.fullscreen);
            // Controls are shown on leaving full screen.
            showProgress(true);
        }
    }

    /**
     * Acts on the current page's header; does nothing before any page has a holder.
     */
    public  void showheadview(boolean bshow){
        if(curholder==null)
            return;
        View headpanel= curholder.rootview.findViewById(R.id.headpanel);
        if(bshow)
            headpanel.setVisibility(View.VISIBLE);
        else
            headpanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Merges a comment page: the first page sets totals and title and fills from the top, later
     * pages are appended.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String str) {
            bloadMoreComment = false;
            commentheadview.setVisibility(View.GONE);
            // A dispatcher cleared by a page change makes late responses for the previous video be
            // dropped here.
            if (m_commentdispatcher == null || TextUtils.isEmpty(str)) {
                return;
            }

            TextView titletxt=(TextView)commentpanel.findViewById(R.id.commenttitle);
            CommentResponse response = RequestUtils.parseCommentJson(str);
            if (response.commentList.isEmpty()) {
                titletxt.setText(" 评论");
                return;
            }
            commentpagesize = commentlist.getCount();
            if (m_commentdispatcher.curIsFirstPage()) {
                m_commentdispatcher.setTotalPage(response.iTotalPage);
                if(response.iTotalNum!=0) {
                    titletxt.setText(" 评论("+response.iTotalNum+"条)");
                    commentAdapter.setTotalNum(response.iTotalNum);
                }
                else
                    titletxt.setText(" 评论");
                commentAdapter.addItemTop(response.commentList);
            } else {
                commentAdapter.addItemLast(response.commentList);
            }

            bneedMoreComment = m_commentdispatcher.hasMorePage();
            commentAdapter.notifyDataSetChanged();

            // The first page scrolls to the newest row at the bottom; later pages jump to row
            // count minus previous count, e.g. 20 rows growing to 35 selects row 15.
            if (m_commentdispatcher.curIsFirstPage()) {
                binitscroll = false;
                commentlist.smoothScrollToPosition(commentlist.getCount() - 1);
            } else {
                commentlist.setSelection(commentlist.getCount() - commentpagesize);
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the other-video picker started with request code 2.
        if (requestCode == 2 && data != null) {
            Bundle bundle = data.getBundleExtra("para");
            if (bundle != null) {
                Serializable serializable = bundle.getSerializable("video");
                if (serializable != null) {
                    final VideoItem video=(VideoItem)serializable;
                    // Choosing the video already playing attaches nothing.
                    if(video.id==animitem.id)
                        return;
                    othercommentvideo=video;
                    rootview.findViewById(R.id.otherpanel).setVisibility(View.VISIBLE);
                    ImageView img=(ImageView)rootview.findViewById(R.id.picotherview);
                    if(m_imgWorker==null)
                        m_imgWorker = new ImageWorker(getActivity(),0,0);
                    m_imgWorker.loadImage("",othercommentvideo.thumb,img);
                }
            }
        }

    }

    /**
     * The wallpaper setting is stored as a string, so only the exact value "true" counts as muted.
     */
    private boolean getMute(){
        String mute = WallpaperUtil.getWallpaperSetting(getActivity(), "wp_mute");
        return "true".equals(mute);
    }

    /**
     * Builds DCIM/wallpaper/<id>.mp4 in public storage, creating the folder if needed.
     */
    public String getWallRestorePath(VideoItem video) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        path+= File.separator+"wallpaper";
        if (!KwFileUtils.isExist(path))
            KwFileUtils.mkdir(path);
        return path+File.separator+video.id+".mp4";
    }

    /**
     * Downloads the current video to the wallpaper path with a loading view shown; on success it
     * stores the path as wallpaper data and opens the system preview when the wallpaper service is
     * not running.
     */
    public void setWallPaperFunc(){
        KwFileUtils.getFileNameByPath(animitem.url);
        String ur =   animitem.url;
        final String path = getWallRestorePath(animitem);
            final View loading = rootview.findViewById(R.id.loading);
            loading.setVisibility(View.VISIBLE);
            new HttpSession().asyncDownload(ur, path, new IHttpNotify() {
                @Override
                public void IHttpNotifyStart(HttpSession httpSession, int i, HttpResult httpResult) {
                }

                @Override
                public void IHttpNotifyProgress(HttpSession httpSession, int i, int i1, byte[] bytes, int i2) {
                }

                @Override
                public void IHttpNotifyFinish(HttpSession httpSession, HttpResult httpResult) {
                    loading.setVisibility(View.INVISIBLE);
                    WallpaperUtil.updateWallpaperSetting(getActivity(), "wp_data", path);
                    if (!WallpaperUtil.isWallpaperServiceRunning(getActivity(), LiveWallpaperService.class.getName())) {
                        WallpaperUtil.startWallpaperPreview(getActivity(),getActivity().getPackageName(),LiveWallpaperService.class.getName());
                    }
                }

                @Override
                public void IHttpNotifyFailed(HttpSession httpSession, HttpResult httpResult) {
                    loading.setVisibility(View.INVISIBLE);
                    BaseToast.show("加载失败");
                }
            });

    }

    /**
     * Only vipStatus 1 may download; the item is kept in downAnimitem for the confirm listener,
     * other users are offered the membership screen.
     */
    void downloadVideo(final VideoItem videoItem) {
        int nVip = ModMgr.getUserMgr().vipStatus();
        if (nVip == 1) {
            downAnimitem = videoItem;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String str="确定要下载视频“"+videoItem.description+"”吗？";
            builder.setMessage(str).setPositiveButton("确定下载",downloadConfirmListener).setNegativeButton("取消", null).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String str="暂时只支持会员下载哦";
            builder.setMessage(str).setPositiveButton("开通会员",openVipListener).setNegativeButton("取消", null).show();
        }
    }
    VideoItem downAnimitem;
    DialogInterface.OnClickListener downloadConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (downAnimitem != null) {
                AnimLikeMgr.getInst().saveAnim(downAnimitem,getActivity());
            }
        }
    };
    DialogInterface.OnClickListener wallpaperListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            UmengEventTracker.trackWallPaper(animitem);
            setWallPaperFunc();
        }
    };
    DialogInterface.OnClickListener openVipListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getActivity(), VipInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };
    DialogInterface.OnClickListener rewardAdListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LocalADMgr.getInstance().showRewardAdActivity(getActivity());
        }
    };


    /**
     * Logged-out users are sent to login; otherwise the reply target is stored and the comment bar
     * is focused with the keyboard shown.
     */
    void replycomment(CommentInfo comment) {
        if (!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(getActivity());
            return;
        }

        replyID = comment.rid;
        replyName = comment.username;

        EditText commentBar = (EditText) rootview.findViewById(R.id.commentbar);
        commentBar.setFocusable(true);
        commentBar.setFocusableInTouchMode(true);
        commentBar.requestFocus();

        commentBar.setHint("回复"+comment.username+":");
        UIUtils.showKeyboard(commentBar);
    }

    /**
     * Toggles playback and sets the button image to the action now available.
     */
    void pauseorplayVideo() {
        if (VideoControl.getInstance().isPlaying()) {
            VideoControl.getInstance().pause();
            playbtn.setBackgroundResource(R.drawable.play);
        } else {
            VideoControl.getInstance().resume();
            playbtn.setBackgroundResource(R.drawable.pause);
        }
    }
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            // Send and the action with no id both post; returning true keeps the editor from
            // running its own action.
            if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEND) {
                EditText commentBar = (EditText) rootview.findViewById(R.id.commentbar);
                String strcontent = commentBar.getText().toString();
                postcomment(strcontent);
            }
            return true;
        }
    };
    /**
     * Empty text is rejected with a toast; on success the bar, reply target and attached video are
     * reset and the comment list reloads.
     */
    void postcomment(String content) {
        if (TextUtils.isEmpty(content)) {
            BaseToast.show("评论内容不能为空");
            return;
        }

        if (!TextUtils.isEmpty(replyID))
            content = "@" + replyName + " " + content;

        CommentLikeMgr.getInst().postAnimComment(content, replyID, animitem,othercommentvideo, new ResultDelegate() {
            @Override
            public void onResult(boolean bOK) {
                if (bOK) {
                    EditText commentBar = (EditText) rootview.findViewById(R.id.commentbar);
                    commentBar.setText("");
                    commentBar.clearFocus();
                    commentBar.setHint("说点什么吧");

                    UIUtils.hideKeyboard(commentBar);
                    replyID = "";
                    replyName = "";
                    othercommentvideo=null;
                    rootview.findViewById(R.id.otherpanel).setVisibility(View.INVISIBLE);
                    m_commentdispatcher.refresh(false);
                }
            }
        });

    }

    /**
     * Drops any reply target so the next comment is a plain one.
     */
    public  void clearreply(){
        replyID = "";
        replyName = "";
        EditText commentBar = (EditText) rootview.findViewById(R.id.commentbar);
        commentBar.setHint("说点什么吧");
    }

    /**
     * Opening resets the reply target, creates a comment request for the current video when none
     * exists, and reloads from the first page.
     */
    void showCommentView(boolean bshow) {
        if (bcurShowCommentView == bshow)
            return;

        if (bshow) {
            clearreply();
            commentpanel.setVisibility(View.VISIBLE);
            if(m_commentdispatcher==null){
                commentAdapter.setVideo(animitem);
                m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_COMMENT,""+animitem.id,commentdel);
            }
            m_commentdispatcher.refresh(false);
        } else
            commentpanel.setVisibility(View.INVISIBLE);

        bcurShowCommentView = bshow;
    }


    /**
     * Unlike removes the local like; like plays the heart animation even for one's own video, then
     * blocks self-likes before posting, which leaves the like state unchanged.
     */
    private void likeAnim(VideoItem tmpanimitem, boolean bLike, AnimPageAdapter.ViewHolder holder) {
        ImageView heartview = (ImageView) rootview.findViewById(R.id.heartanim);
        if (!bLike) {
            AnimLikeMgr.getInst().removelike(animitem);
        } else {
            sendFlowerAnim(heartview);
            if(tmpanimitem.uid==ModMgr.getUserMgr().getUserID()){
                BaseToast.show("自己不能给自己赞哦");
                return;
            }
            AnimLikeMgr.getInst().postLike(animitem, null);
        }

        setLikeStatus(holder);
    }

    /**
     * The shown count adds 1 while the item is liked locally, e.g. prefer 12 shows 13.
     */
    void setLikeStatus(AnimPageAdapter.ViewHolder holder) {
        ImageView likeview = (ImageView) holder.likebtn.findViewById(R.id.likestatus);
        TextView prefer = (TextView) holder.likebtn.findViewById(R.id.likenum);
        prefer.setText("" + animitem.prefer);
        if (AnimLikeMgr.getInst().isAnimLiked(animitem)) {
            likeview.setImageResource(R.drawable.fav_mark_sel);
            prefer.setText("" + (animitem.prefer + 1));
        } else {
            likeview.setImageResource(R.drawable.fav_markdark);
        }
    }

    /**
     * Plays a 500 ms effect that doubles the heart around its center while fading it out, then
     * hides it.
     */
    void sendFlowerAnim(final ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        as.setDuration(500);
        as.addAnimation(aa);
        as.addAnimation(sa);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(as);
    }


    /**
     * Does nothing while background playback is active; if the controller lost its holder,
     * playback restarts on the holder saved by Pause.
     */
    @Override
    public void Resume() {
        if (VideoControl.getInstance().isPlayBackgroud())
            return;
        if (VideoControl.getInstance().getHolder() == null) {
            if (pauseholder != null) {
                VideoControl.getInstance().setVideo(pauseholder, source);
                VideoControl.getInstance().startplay();
            }
        }
        else
            VideoControl.getInstance().resume();
    }

    /**
     * Pauses and keeps the current holder so Resume can start it again.
     */
    @Override
    public void Pause() {
        if (VideoControl.getInstance().isPlayBackgroud())
            return;
        VideoControl.getInstance().pause();
        pauseholder = VideoControl.getInstance().getHolder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes full screen first, then the comment panel; otherwise the player stops and
        // false lets the back press be handled elsewhere.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mbfullscreen) {
                setFullScreen(false);
                return true;
            }
            if(bcurShowCommentView){
                showCommentView(false);
                return true;
            }

            VideoControl.getInstance().stop();

        }
        return false;
    }


    /**
     * Leaves full screen first so the host is not left in landscape; outside the main activity the
     * host activity is finished.
     */
    @Override
    public void close() {
        setFullScreen(false);
        if(getActivity()!=MainActivity.getInstance()){
            VideoControl.getInstance().stop();
            getActivity().finish();
            return;
        }
        super.close();
    }

    boolean bInitMute = false;
    /**
     * Asks for storage permission first; the dialog's mute button uses the shared click handler.
     */
    @Override
    public void setWallpaper() {
        if (!AppInfo.hasStoragePermissions(getActivity())) {
            AppInfo.requestStoragePermissions(getActivity());
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.wallpaperdialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("将此视频设置为动态壁纸")
                .setPositiveButton("设置", wallpaperListener)
                .setNegativeButton("取消", null);

        View mutepanel=view.findViewById(R.id.mutepanel);
        TextView mutebtn = (TextView) view.findViewById(R.id.mutebtn);
        mutebtn.setOnClickListener(onclick);
        boolean wprunning = WallpaperUtil.isWallpaperServiceRunning(getActivity(), LiveWallpaperService.class.getName());
        boolean bmute = false;
        // With no wallpaper running the mute choice is hidden and the first-use flag is set, so
        // the first mute press treats the state as muted.
        if (!wprunning) {
            mutepanel.setVisibility(View.INVISIBLE);
            bmute = true;
            ConfMgr.setBoolValue("appconfig", "firstwallpapermute", true, false);
            bInitMute = true;
        } else {
            boolean tmpb=getMute();
            if(ConfMgr.getBoolValue("appconfig", "firstwallpapermute", true))
                tmpb=true;
            bInitMute = false;
            bmute = tmpb;
        }

        // The button is selected when sound is on, the reverse of bmute.
        mutebtn.setSelected(!bmute);
        AlertDialog alertDialog = builder.show();
       alertDialog.setCancelable(true);
       alertDialog.setCanceledOnTouchOutside(true);
    }
}
