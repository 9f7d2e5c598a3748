/*
 * Runs the full-screen player for the track that the MusicControl singleton is playing, with
 * transport, play-mode, like, download and more controls, a seek bar and a comment panel.
 * onCreateView builds every view and listener, reads the current track, starts a timer that
 * redraws the seek bar and time label, and registers with MessageManager so the IMusicObserver
 * callbacks can refresh the controls; onDestroy undoes the timer and the registration. Most
 * helpers look up views through the rootview field, so they need onCreateView to have run first.
 * The comment panel shares a RequestDispatcher between showCommentView, the list's scroll listener
 * and the commentdel callback, which fills the adapter page by page.
 */
package com.zenbedor.ui.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.comic.ViewPagerCompat;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.cp.ConfigConstants;
import com.zenbedor.ui.cp.InstrumentedDraweeView;
import com.zenbedor.ui.cp.PerfListener;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.ClaimStoreStars;
import com.umeng.analytics.MobclickAgent;

public class MusicPlayFragment extends BaseSwipeFragment implements IMusicObserver {

    public MusicPlayFragment() {
        super();
    }

    public static final String Tag = "MusicPlayFragment";

	/**
	 * The bundle becomes the fragment's arguments, which onCreateView later passes to setIntent
	 * when they are not null.
	 */
	public static final  MusicPlayFragment newInstance(Bundle bundle){
		MusicPlayFragment fragment = new MusicPlayFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	ImageWorker m_imgWorker;
	MusicPageAdapter madapter;
	SeekBar mSeekBar;

	
	KwTimer timer;
	ListView commentlist;
	CommentListAdapter commentAdapter;
    View rootview;
    View commentpanel;
    /**
     * Track whose comments the panel currently holds; showCommentView compares it by reference
     * with musicItem to decide whether the loaded comments can be reused.
     */
    MusicItem commentMusicItem;

    /**
     * Set only by a touch-driven scroll and cleared after each next-page request and after a first
     * page arrives, so a next page is requested only after the user has dragged the list again.
     */
    boolean binitscroll = false;
    /**
     * List row count taken just before a page is added; commentdel uses it to keep the same rows
     * in view after a later page is appended.
     */
    int commentpagesize = 0;
    /**
     * True while a next-page request is pending; onScroll fires many times, and this flag stops it
     * from sending duplicate requests until commentdel clears it.
     */
    boolean bloadMoreComment = false;
    /**
     * Copy of the dispatcher's hasMorePage after the last non-empty response; false until then, so
     * paging cannot start before a first page arrives.
     */
    boolean bneedMoreComment = false;
    /**
     * Current track, read from MusicControl in onCreateView and again on each PlayStart callback;
     * the click handlers and the comment panel work from this cached item.
     */
    MusicItem musicItem;

    @Override
    public void IMusicObserver_ChangeMusic() {

    }

    /**
     * Re-reads the playing track on each start and pushes it to the header views, the pager
     * adapter and the play button.
     */
    @Override
    public void IMusicObserver_PlayStart() {
        musicItem =  MusicControl.getInstance().getPlayMusic();
        setControlStatus(musicItem);
        madapter.setMusic(musicItem);
        setPlayStatus(true);
    }

    @Override
    public void IMusicObserver_PlayRealStart() {
        setPlayStatus(true);
    }

    @Override
    public void IMusicObserver_PlayProgress(int id) {
    }

    @Override
    public void IMusicObserver_PlayPause(boolean bPause) {
         setPlayStatus(bPause);
    }

    @Override
    public void IMusicObserver_PlayComplete() {

    }

    /**
     * Back is consumed only while the comment panel is open, and it closes the panel; returning
     * false otherwise leaves the key to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bcurShowCommentView){
                showCommentView(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_imgWorker = new ImageWorker(getContext(), 0, 0);

        Bundle bundle = getArguments();
        if (bundle != null){
            setIntent(bundle);
        }
        // The local shadows the field, and the field must still be assigned because every helper
        // finds its views through this.rootview.
        final View rootview = inflater.inflate(R.layout.musicplayfragment, container,false);
        this.rootview = rootview;

        final RelativeLayout rootLayout = (RelativeLayout) rootview.findViewById(R.id.image_content);
        // The drawee view gets the fixed id TAG_DRAWEE_V so that setControlStatus can find it
        // again with findViewById.
        InstrumentedDraweeView imgview = createView();
        imgview.setId(TAG_DRAWEE_V);
        rootLayout.addView(imgview);

        rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.userlayer).setOnClickListener(onclick);
        rootview.findViewById(R.id.playbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.prebtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.nextbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.likebtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.commentshowbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.commentreturnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.sendbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.downbtn1).setOnClickListener(onclick);
        rootview.findViewById(R.id.morebtn1).setOnClickListener(onclick);

        rootview.findViewById(R.id.playmode).setOnClickListener(onclick);
        rootview.findViewById(R.id.playlist).setOnClickListener(onclick);



        // The adapter serves both as the pager's adapter and as its page-change listener.
        madapter = new MusicPageAdapter(getActivity(),getChildFragmentManager(),rootview);
        ViewPagerCompat viewPager = (ViewPagerCompat) rootview.findViewById(R.id.pager);
        viewPager.setAdapter(madapter);
        viewPager.addOnPageChangeListener(madapter);

        setPlayModeStatus();
        mSeekBar = (SeekBar) rootview.findViewById(R.id.playseek);

         // musicItem must be set before setControlStatus and before the comment panel can open,
         // since both read it.
         musicItem =  MusicControl.getInstance().getPlayMusic();
        madapter.setMusic(musicItem);

        // On each tick the timer redraws the seek bar and time label; onDestroy stops it so it
        // does not keep touching the views.
        timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                setSeekProgress();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(onseekchange);

        timer.start(1000);

        setControlStatus(musicItem);
        // The button starts out matching the player's real state rather than waiting for the first
        // observer callback.
        setPlayStatus(MusicControl.getInstance().isPlaying());
        setSeekProgress();

        commentAdapter = new CommentListAdapter(getActivity(),comDialogdelegate);

        commentpanel = rootview.findViewById(R.id.comment_panel);

        commentlist = (ListView) rootview.findViewById(R.id.comment_list);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // The header's container is shown when a next page is requested and hidden again on every
        // response in commentdel.
        View headView = mInflater.inflate(R.layout.commenthead, null);
        commentheadview = headView.findViewById(R.id.container);

        commentlist.addHeaderView(headView);
        commentlist.setAdapter(commentAdapter);
        commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    binitscroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // A next page is requested only when the first visible row is position 0 (the
                // header), no request is pending, a dispatcher exists, more pages remain and the
                // user has dragged since the last request.
                if (i == 0 && bloadMoreComment == false && m_commentdispatcher != null && bneedMoreComment && binitscroll) {
                    bloadMoreComment = true;
                    m_commentdispatcher.requestNextPage();
                    binitscroll = false;
                    commentheadview.setVisibility(View.VISIBLE);
                }
            }
        });

        // setInitShowCommentView has to be called before onCreateView for the panel to open as
        // soon as the page is built.
        if (binitshowcomment){
            showCommentView(true);
        }

        // Starts the IMusicObserver callbacks; onDestroy detaches the same registration.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
        return rootview;
    }

    boolean binitshowcomment = false;
    public void setInitShowCommentView(boolean binit){
        binitshowcomment = binit;
    }

    /**
     * Maps each of the three play modes to its icon; any other value leaves the icon as it was.
     */
    void setPlayModeStatus(){
        int playmode  = MusicControl.getInstance().getPlayMode();
        ImageView imv = (ImageView) rootview.findViewById(R.id.playmode);
        if ( playmode == AudioPlayer.PLAYMODE_CICLELIST){
            imv.setImageResource(R.drawable.cicleplay);
        }else if(playmode == AudioPlayer.PLAYMODE_SINGLE){
            imv.setImageResource(R.drawable.singleplay);
        }else if(playmode == AudioPlayer.PLAYMODE_RAND){
            imv.setImageResource(R.drawable.randplay);
        }
    }


    /**
     * Handed to CommentListAdapter; a reply request from a comment's dialog is routed to
     * replycomment.
     */
    CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate() {
        @Override
        public void deleteComment(CommentInfo cmi) {
        }

        @Override
        public void replyComment(CommentInfo cmi) {
           replycomment(cmi);
        }
    };

    void replycomment(CommentInfo cmi){
        if (!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(getActivity());
            return;
        }
        replyID = cmi.rid;
        replyName = cmi.username;

        EditText editText = (EditText) rootview.findViewById(R.id.commentbar);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setHint("回复"+cmi.username+":");

        UIUtils.showKeyboard(editText );
    }


    /**
     * Single listener shared by all the controls, dispatching on the clicked view's id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.returnbtn) {
                close();
            } else if (view.getId() == R.id.userlayer) {
                // A null track or a uid of 0 means there is no uploader to open, so the tap is
                // ignored.
                if (musicItem == null || musicItem.uid == 0){
                    return;
                }
                UserItem mdata = new UserItem();
                mdata.id = musicItem.uid;
                mdata.upic = musicItem.upic;
                mdata.name = musicItem.uname;
                SocialMgr.getInstance().showUserActivity(mdata,2);
            } else if (view.getId() == R.id.playbtn) {
                MusicControl.getInstance().PlayOrResume();
            } else if (view.getId() == R.id.prebtn) {
                MusicControl.getInstance().preMusic();
            } else if (view.getId() == R.id.nextbtn) {
                MusicControl.getInstance().nextMusic();
            }  else if (view.getId() == R.id.likebtn) {
                // Liking adds the track locally and also posts it to the server; unliking calls
                // only removeLike. The icon is then redrawn from the new state.
                if (MusicLikeMgr.getInst().isMusicLiked(musicItem)){
                    MusicLikeMgr.getInst().removeLike(musicItem);
                }else {
                    MusicLikeMgr.getInst().addMusicLiked(musicItem);
                    MusicLikeMgr.getInst().postServerLike(musicItem);

                    BaseToast.show("收藏歌曲可以在“我的”中找到");
                }
                refreshLikeStatus(musicItem);
            }  else if (view.getId() == R.id.sendbtn) {
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }

                // The bar's text is passed to postcomment as typed; postcomment decides whether it
                // is a plain comment or a reply.
                EditText et = (EditText) rootview.findViewById(R.id.commentbar);
                String content = et.getText().toString();
                postcomment(content);
            } else if (view.getId() == R.id.commentshowbtn || view.getId() == R.id.floatpanel) {
                showCommentView(true);
            } else if (view.getId() == R.id.commentreturnbtn) {
                showCommentView(false);
            } else if (view.getId() == R.id.downbtn1) {
                // After asking for storage permission it returns, so the user has to tap again
                // once permission is granted.
                if (!AppInfo.hasStoragePermissions(getActivity())) {
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }
                // Only vipStatus 1 reaches the download; everyone else must first be logged in and
                // then gets a dialog offering membership (mLsn1) or the market listing (mLsn2).
                if (ModMgr.getUserMgr().vipStatus() != 1) {
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                     new AlertDialog.Builder(getContext())
                            .setTitle("下载轻音")
                            .setMessage("暂时只有会员可以下载哦，或者您也可以在应用市场搜索“轻音社”下载APP免费下载音频")
                            .setNeutralButton("开通会员", mLsn1)
                            .setPositiveButton("下载轻音社", mLsn2)
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }

                // Saves the track MusicControl is playing now, read fresh rather than from the
                // cached musicItem.
                MusicLikeMgr.getInst().saveMusic(MusicControl.getInstance().getPlayMusic(),getActivity());
                BaseToast.show("开始下载轻音");
            } else if (view.getId() == R.id.morebtn1) {
                MusicMoreDialog dlg = new MusicMoreDialog(getActivity());
                dlg.setMusic(MusicControl.getInstance().getPlayMusic());
                dlg.show();
            } else if (view.getId() == R.id.playmode) {
                // Cycles list loop, then single loop, then random, then back to list loop, with a
                // toast for each step; an unknown mode is written back unchanged with no toast.
                int playmode  = MusicControl.getInstance().getPlayMode();
                if ( playmode == AudioPlayer.PLAYMODE_CICLELIST){
                    playmode = AudioPlayer.PLAYMODE_SINGLE;
                    BaseToast.show("单曲循环");
                }else if(playmode == AudioPlayer.PLAYMODE_SINGLE){
                    playmode = AudioPlayer.PLAYMODE_RAND;
                    BaseToast.show("随机播放");
                }else if(playmode == AudioPlayer.PLAYMODE_RAND){
                    playmode = AudioPlayer.PLAYMODE_CICLELIST;
                    BaseToast.show("列表循环");
                }

                MusicControl.getInstance().setPlayMode(playmode);
                setPlayModeStatus();
            }else if (view.getId() == R.id.playlist) {
                new PlaylistControl(getActivity()).show();
            }
         }
    };

    /**
     * Opens the membership screen from the download dialog's neutral button.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getActivity(),VipInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };

    /**
     * Opens the market listing through ClaimStoreStars from the download dialog's positive button.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            ClaimStoreStars.getInstance().open_market_kon(getActivity());
        }
    };


    /**
     * An empty replyID means the next post is a plain comment; clearreply and a successful post
     * reset both fields to empty.
     */
    String replyID = "";
    String replyName = "";


    public void setIntent(Bundle bundle) {

    }


    /**
     * Resume and Pause pair the analytics page start and end under the same Tag.
     */
    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }

     SeekBar.OnSeekBarChangeListener onseekchange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only user drags change the label here, treating progress as a percentage. Example:
            // progress 50 and a duration of 240000 ms give 50*240000/100/1000 = 120 s, shown as
            // "02:00|04:00". The product progress*duration fits in an int for durations up to
            // about 21,474,836 ms.
            if (fromUser) {
                int durating = MusicControl.getInstance().getDuration();
                if ( durating != 0) {
                    int playtime = progress * durating/ 100/1000;
                    String strM = String.format("%02d", (int) (playtime / 60));
                    String strS = String.format("%02d", (int) (playtime % 60));

                    int durattime = durating/1000;
                    String curstr = String.format("%02d", (int)(durattime/60)) + ":" + String.format("%02d", (int)(durattime % 60));
                    TextView tv = (TextView)rootview.findViewById(R.id.time);
                    tv.setText(strM +":"+strS + "|" + curstr);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // The real seek happens only on release, converting the percentage back to milliseconds:
        // progress 25 of a 200000 ms track seeks to 25*200000/100 = 50000.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar != null) {
                int curpos = seekBar.getProgress() * MusicControl.getInstance().getDuration() /100;
                MusicControl.getInstance().seek(curpos);
            }
        }
    };

    /**
     * Remembers whether the panel is shown; showCommentView returns at once when asked for the
     * state it is already in.
     */
    boolean bcurShowCommentView = false;
    void showCommentView(boolean bshow){
        if (bcurShowCommentView == bshow){
            return;
        }

        if (bshow){

            // A different track drops the old dispatcher and clears the list, so comments from the
            // previous track are never mixed in.
            if (commentMusicItem != musicItem){
                commentMusicItem = musicItem;
                m_commentdispatcher = null;
                commentAdapter.clearItem();
            }
            // Any half-set reply target is dropped on each open.
            clearreply();

            commentpanel.setVisibility(View.VISIBLE);
            if ( m_commentdispatcher == null ){
                commentAdapter.setMusic(commentMusicItem);
                // The dispatcher is created lazily, keyed by the track id as a string, and reports
                // to commentdel.
                m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_COMMENT,""+commentMusicItem.id,commentdel);
            }

            // Refresh is called on every open, even when the dispatcher and list were kept from an
            // earlier open on the same track.
            m_commentdispatcher.refresh(false);


        }else{
            // Closing only hides the panel, keeping the list and dispatcher for reuse if the panel
            // is reopened on the same track.
            commentpanel.setVisibility(View.INVISIBLE);
        }
        bcurShowCommentView = bshow;
    }

    void postcomment(String content){
        String stfinal = content;
        if (!TextUtils.isEmpty(replyID)){
            StringBuilder sb = new StringBuilder();
            sb.append("@");
            sb.append(replyName);
            sb.append(" ");
            sb.append(content);
            stfinal = sb.toString();
        }

        CommentLikeMgr.getInst().postMusicComment(stfinal, replyID, commentMusicItem, new ResultDelegate() {
            @Override
            public void onResult(boolean b) {
                if (b) {
                    EditText et = (EditText) rootview.findViewById(R.id.commentbar);
                    et.setText("");
                    et.clearFocus();
                    et.setHint("说点什么吧");
                    UIUtils.hideKeyboard(et);

                    replyID = "";
                    replyName = "";
                    m_commentdispatcher.refresh(false);
                }
            }
        });
    }

    /**
     * Used on each panel open; a successful post resets the same fields itself.
     */
    public void clearreply(){
        replyID = "";
        replyName = "";
        ((EditText) rootview.findViewById(R.id.commentbar)).setHint("说点什么吧");
    }

    GaoINet.Delegate commentdel = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String reponse) {
            // The pending flag and the header are reset before any early return, so an empty
            // response or one arriving after the dispatcher was dropped still lets paging resume.
            bloadMoreComment = false;
            commentheadview.setVisibility(View.GONE);

            if (m_commentdispatcher == null || TextUtils.isEmpty(reponse)) {
                return;
            }

            TextView tv = (TextView) commentpanel.findViewById(R.id.commenttitle);
            CommentResponse commentRsp = RequestUtils.parseCommentJson(reponse);
            // An empty page resets the title and returns without changing bneedMoreComment or the
            // list.
            if (commentRsp.commentList.isEmpty()){
                tv.setText(" 评论");
                return;
            }

            commentpagesize = commentlist.getCount();

            // The first page sets the total page count and the title count and is added at the
            // top; later pages are appended at the end.
            if (m_commentdispatcher.curIsFirstPage()) {
                m_commentdispatcher.setTotalPage(commentRsp.iTotalPage);
                if (commentRsp.iTotalNum != 0){
                    tv.setText(" 评论(" + commentRsp.iTotalNum + "条)");
                    commentAdapter.setTotalNum(commentRsp.iTotalNum);
                } else {
                    tv.setText(" 评论");
                }

                commentAdapter.addItemTop(commentRsp.commentList);
            } else {
                commentAdapter.addItemLast(commentRsp.commentList);
            }

            bneedMoreComment = m_commentdispatcher.hasMorePage();

            commentAdapter.notifyDataSetChanged();


            // After a first page the list scrolls to its last row and the drag flag is reset;
            // after a later page it selects the row at the old offset, e.g. 21 rows growing to 41
            // selects row 20.
            if (m_commentdispatcher.curIsFirstPage()) {
                binitscroll = false;
                commentlist.smoothScrollToPosition(commentlist.getCount() - 1);
            }else {
                commentlist.setSelection(commentlist.getCount()-commentpagesize);
            }
        }
    };

     View commentheadview;

    /**
     * Null until the panel opens for a track and reset to null when the track changes; commentdel
     * and the scroll listener both check it.
     */
    private RequestDispatcher m_commentdispatcher;


    final int TAG_DRAWEE_V = 10000;

    /**
     * If building the view throws NullPointerException, Fresco is initialized with the application
     * context and its configuration, then construction is tried once more outside the try, so a
     * second failure goes to the caller.
     */
    protected InstrumentedDraweeView createView() {
        GenericDraweeHierarchy hierarchy =
                ConfigConstants.getGenericDraweeHierarchy(getContext());

        InstrumentedDraweeView draweeView = null;
        try {
            draweeView = new InstrumentedDraweeView(getContext(), hierarchy);
        } catch (NullPointerException e){
            // Fresco not initialized yet: initialize it and retry below
            Fresco.initialize(App.getInstance(), ConfigConstants.getImagePipelineConfig(App.getInstance()));
        }
        if (draweeView == null)
            draweeView = new InstrumentedDraweeView(getContext(), hierarchy);
        return draweeView;
    }

    /**
     * One listener instance is shared by every initInstrumentation call in setControlStatus.
     */
    private final PerfListener mPerfListener = new PerfListener();



    /**
     * Stopping the timer ends the seek redraws, and the detach pairs with the attach made in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.stop();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
    }

    /**
     * Picks the selected or dark mark from MusicLikeMgr's current state; called after each like
     * toggle and from setControlStatus.
     */
    void refreshLikeStatus(MusicItem musicItem){
        ImageView imv = (ImageView)rootview.findViewById(R.id.likestatus);
        if (MusicLikeMgr.getInst().isMusicLiked(musicItem)) {
            imv.setImageResource(R.drawable.fav_mark_sel);
        }else{
            imv.setImageResource(R.drawable.fav_markdark);
        }
    }

    /**
     * A null item returns at once, leaving the previous track's views in place. Labels with no
     * data are mostly left unchanged: the name-artist line needs a name, and a count of 0 or less
     * shows the word label instead of the number.
     */
    public   void setControlStatus(MusicItem item) {
        if ( item == null ){
            return;
        }
        ImageView imv = (ImageView)rootview.findViewById(R.id.userface);
        if (!TextUtils.isEmpty(item.upic)) {
            m_imgWorker.loadImage("",item.upic, imv);
        }else{
            imv.setImageResource(R.drawable.userdefault);
        }

        ImageView bkview = (ImageView)rootview.findViewById(R.id.bkview);
        if (!TextUtils.isEmpty(item.thumb)) {
            m_imgWorker.loadImage("", item.thumb, bkview);
        }

        TextView tv = (TextView)rootview.findViewById(R.id.username);
        if (!TextUtils.isEmpty(item.uname)) {
            if (!TextUtils.isEmpty(item.pubtime)) {
                tv.setText(item.uname + " " + item.pubtime);
            } else {
                tv.setText("无名");
            }
        }

        tv = (TextView)rootview.findViewById(R.id.contentview);
        tv.setText(item.description);

        tv = (TextView)rootview.findViewById(R.id.infotv);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(item.name)) {
            sb.append(item.name);
            if (!TextUtils.isEmpty(item.artist)){
                sb.append("-");
                sb.append(item.artist);
            }
            tv.setText(sb.toString());
        }


        tv = (TextView)rootview.findViewById(R.id.likenum);
        if ( item.prefer > 0 ){
            tv.setText("" + item.prefer);
        }else{
            tv.setText("收藏");
        }

        tv = (TextView)rootview.findViewById(R.id.showcomment);
        if ( item.commentnum > 0 ){
            tv.setText("" + item.commentnum);
        }else{
            tv.setText("评论");
        }


        refreshLikeStatus(item);
        // strip the query part of the thumbnail url
        String thumb = item.thumb == null ? "" : item.thumb;
        // Example: a thumb of "a/b.jpg?x=1" yields the url "a/b.jpg"; a thumb with no "?" is used
        // whole, and a null thumb becomes "".
        int ind = thumb.lastIndexOf("?");
        String url = ind >= 0 ? thumb.substring(0,ind) : thumb;
        InstrumentedDraweeView imgview = (InstrumentedDraweeView)rootview.findViewById(TAG_DRAWEE_V);
        imgview.initInstrumentation(url, mPerfListener);

        ViewGroup.LayoutParams vp = imgview.getLayoutParams();
        if (vp == null || vp.height != DeviceInfo.WIDTH || vp.width != DeviceInfo.HEIGHT) {
            imgview.setLayoutParams(new RelativeLayout.LayoutParams(DeviceInfo.WIDTH,DeviceInfo.HEIGHT));
        }

        // The drawee loads the stripped url through a controller built from ConfigConstants and is
        // cropped to fill its bounds.
        imgview.setController(ConfigConstants.getDraweeController(ConfigConstants.getImageRequest(imgview,url),imgview));
        imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }


    private void updateImageLayout(View view,int containwidth,int tempheight,int width, int height){
        int param_height = tempheight;
        if ( width != 0 ){
            param_height = containwidth * height / width;
        }
        ViewGroup.LayoutParams vp = view.getLayoutParams();
        if (vp == null || vp.height != param_height || vp.width != containwidth) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(containwidth,tempheight));
        }
    }

    /**
     * bPlay true clears the button's selected state and false sets it; how each state looks comes
     * from the button's layout resources.
     */
    public void setPlayStatus(boolean bPlay){
        Button btn = (Button) rootview.findViewById(R.id.playbtn);
        if (bPlay){
            btn.setSelected(false);
        }else{
            btn.setSelected(true);
        }
    }

    /**
     * A duration of 0 returns before the division, leaving the bar and label unchanged. Example:
     * position 90000 of 240000 ms gives 9000000/240000 = 37 percent and the label "01:30|04:00";
     * position*100 fits in an int up to about 21,474,836 ms.
     */
    void setSeekProgress(){
        int duration = MusicControl.getInstance().getDuration();
        if ( duration == 0 )
            return ;
        int currentposition = MusicControl.getInstance().getCurrentPosition();
        int curProg = currentposition * 100/ duration;
        mSeekBar.setProgress(curProg);

        int curtime = MusicControl.getInstance().getCurrentPosition()/1000;
        String strM = String.format("%02d", (int)(curtime/60));
        String strS = String.format("%02d", (int)(curtime%60));
        String curstr = strM+":"+strS;

        duration/=1000;
        String mstr = String.format("%02d", (int)(duration / 60));
        String sstr = String.format("%02d", (int)(duration % 60));
        String durstr = mstr+":"+sstr;
        TextView tv = (TextView)rootview.findViewById(R.id.time);
        tv.setText(curstr + "|" + durstr);
    }


}
