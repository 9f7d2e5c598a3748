/*
 * Shows one comic's detail page: a header with cover, metadata and action buttons, above a
 * sectioned list of the comic's parts and its comments. onCreateView reads the ComicInfoBase from
 * the arguments, builds a SeparatedListAdapter with a ComicPartListAdapter section, routes most
 * header and panel taps through the shared clicklistener, and starts a COMIC_INFO request. When
 * that request returns, onGaoNetResponseComplete parses the data into the same comicInfo object,
 * calls refreshInfo and sets bLoadSucess. That flag gates resuming, favoriting, opening the cover
 * page and the download panel. Comment pages arrive through commentdel and are posted through
 * CommentLikeMgr, and Resume shows or hides a feed ad on each call.
 */
package com.zenbedor.ui.comic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.duoduo.mobads.baidu.INativeResponse;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.search.SearchActivity;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Acts as the network delegate for the comic-info request, as the list delegate that asks for more
 * comments, and as the comment delegate that starts replies.
 */
public class ComicInfoFragment extends BaseSwipeFragment implements GaoINet.Delegate, SeparatedListAdapter.ListAdapterDelegate, ComicCommentListAdapter.CommentDelegate
{
    public static final String Tag = "ComicInfoFragment";

    /**
     * Shared model for the whole page. It comes from the arguments, is filled in place by
     * parseComicInfo, and has its bRestore favorite flag changed by the header and the favorites
     * list.
     */
    private ComicInfoBase comicInfo;
    private ComicPartListAdapter listAdapter;
    ComicCommentListAdapter commentAdapter;
    /**
     * Stays false until a non-empty info response has been parsed. Actions that need the part list
     * return early while it is false.
     */
    private boolean bLoadSucess = false;

    private View rootview = null;
    /**
     * Cover decoded from the cache file path. It is handed to the share action and recycled in
     * onDestroy.
     */
    private Bitmap thumbbitmap = null;

    /**
     * Positive button of the "not logged in" prompts shown by the comment bar touch handler and by
     * replyComment; it only starts login.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ModMgr.getUserMgr().Login(getActivity());

        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Both the no-action and send IME actions post the bar's current text. Returning true
            // consumes every editor action, including ones that do not post.
            if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEND)
            {

                EditText cmmtBar = (EditText) rootview.findViewById(R.id.commentbar);
                String comment = cmmtBar.getText().toString();
                postComment(comment);
            }
            return true;
        }
    };
    TextWatcher mTextWatcher = new TextWatcher()
    {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    /**
     * True means the intro is collapsed to three lines. Each tap on the intro flips it.
     */
    private boolean bIntroFold = true;
    /**
     * One listener serves every clickable header and panel view and branches on the view id.
     * Branches that need server data return while bLoadSucess is false.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.info_comic_intro)
            {
                TextView tv = (TextView) v;
                if (bIntroFold)
                {
                    // A very large line limit, which in effect shows the whole intro.
                    tv.setMaxLines(999);
                    bIntroFold = false;
                }
                else
                {
                    tv.setMaxLines(3);
                    bIntroFold = true;
                }
            }
            else if (v.getId() == R.id.info_comic_resume)
            {
                if (!bLoadSucess)
                {
                    return;
                }
                // Picks the saved part when its index is in range and otherwise falls back to the
                // first part. For example, a saved index of 5 with only 3 parts, or -1, opens part
                // 0. With an empty part list nothing happens.
                int curReadIdx = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
                if (comicInfo.arrComicParts != null)
                {
                    ComicPart part;
                    if (curReadIdx >= 0 && curReadIdx < comicInfo.arrComicParts.size())
                    {
                        part = comicInfo.arrComicParts.get(curReadIdx);

                        listAdapter.readPart(part);
                    }
                    else if (comicInfo.arrComicParts.size() > 0)
                    {
                        part = comicInfo.arrComicParts.get(0);
                        listAdapter.readPart(part);
                    }
                }
            }
            else if (v.getId() == R.id.returnbtn)
            {
                close();
            }
            else if (v.getId() == R.id.info_share)
            {
                // Passes whatever cover bitmap has arrived so far, which is still null before the
                // thumbnail callback runs.
                UmengShare.getInstance().shareComic(comicInfo, "", thumbbitmap, getActivity());
                UmengEventTracker.trackComicShare(comicInfo, "main");
            }
            else if (v.getId() == R.id.info_comic_store)
            {
                if (!bLoadSucess)
                {
                    return;
                }
                TextView tv = (TextView) v;
                // Toggles the favorite. The label switches between "收藏" (favorite) and "取消收藏"
                // (unfavorite) to match the new state.
                if (comicInfo.bRestore)
                {
                    comicInfo.bRestore = false;
                    FavoriteMgr.getInstance().deleteFavoriteComic(comicInfo);
                    tv.setText("收藏");
                }
                else
                {
                    restoreComic(comicInfo);

                    tv.setText("取消收藏");
                }
            }
            else if (v.getId() == R.id.info_cartoonist)
            {
                // Opens SearchActivity with a bundle under "para" that carries the cartoonist as
                // the search key, tab 3 and return 1.
                Intent intent = new Intent(getContext(), SearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", comicInfo.cartoonist);
                bundle.putInt("tab", 3);
                bundle.putInt("return", 1);
                intent.putExtra("para", bundle);
                getContext().startActivity(intent);
            }
            else if (v.getId() == R.id.tv_Right)
            {

                // Users whose vipStatus is not 1 get a download prompt whose positive button is
                // mLsn, which leads to login or the VIP page.
                if (ModMgr.getUserMgr().vipStatus() != 1)
                {
                    new AlertDialog.Builder(getContext()).setTitle("下载提示").setMessage("会员才可以下载哦").setPositiveButton("开通会员", mLsn)
                            .setNegativeButton("下次再说", null).show().setCanceledOnTouchOutside(
                            false);
                }

                // Toggles the download panel and the list's selection mode; does nothing before
                // the info has loaded.
                onMenuBtnClick();
            }
            else if (v.getId() == R.id.btnselectall)
            {
                listAdapter.selectAll();
            }
            else if (v.getId() == R.id.btnselectno)
            {
                listAdapter.selectReverse();
            }
            else if (v.getId() == R.id.btnstartdown)
            {
                HashSet<ComicPart> downSet = listAdapter.getDownPart();
                // With nothing selected the panel stays open and nothing is queued.
                if (downSet.size() == 0)
                {
                    return;
                }
                // A HashSet has no order, so the parts are sorted by index before queueing, and
                // downloads start in reading order.
                ArrayList<ComicPart> downlist = sortComicPart(downSet);
                ModMgr.getLocalComicMgr().startDownPart(comicInfo, downlist);
                UmengEventTracker.trackComicDownload(comicInfo);
                BaseToast.show("加入下载队列,可在“我的”中查看");

                // Records the book with DownLimitMgr, closes the panel and refreshes the list so
                // the newly queued parts show their state.
                DownLimitMgr.getInst().addDownBook(comicInfo.rid);
                onMenuBtnClick();
                listAdapter.refresh();
            }
            else if (v.getId() == R.id.btncanceldown)
            {
                onMenuBtnClick();
            }
            else if (v.getId() == R.id.commentbtn)
            {
                // Same posting path as the keyboard send action.
                EditText cmmtBar = (EditText) rootview.findViewById(R.id.commentbar);
                String comment = cmmtBar.getText().toString();
                postComment(comment);
            }
            else if (v.getId() == R.id.info_comic_report)
            {
                String tip = comicInfo.name;
                // The single-choice list opens with index 1 checked, which matches the initial
                // reportWhich. onchoose stores the pick and mLsn3 acts on it.
                new android.app.AlertDialog.Builder(MainActivity.getInstance()).setTitle("您要举报漫画《" + tip + "》，请选择原因：").setSingleChoiceItems(items, 1,
                        onchoose).setNegativeButton("取消", null).setPositiveButton("举报", mLsn3).show();
            }
            else if (v.getId() == R.id.info_comic_pic)
            {
                // Opening the cover page needs the loaded info, so it waits for bLoadSucess.
                if (!bLoadSucess)
                {
                    return;
                }
                FragmentControl.getInstance().showMainFrag(MarkFragment.newInstance(comicInfo), "MarkFragment");
            }
        }
    };
    /**
     * Sends users who are not logged in to login first; logged-in users go to the VIP info page.
     */
    DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (!ModMgr.getUserMgr().isLogin())
            {
                ModMgr.getUserMgr().Login(getActivity());
                return;
            }
            FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
        }
    };

    /**
     * Starts at 1 to match the item the report dialog checks by default.
     */
    int reportWhich = 1;
    /**
     * Index 0 is reported as "TORT" (infringement) and index 1 as "SEX" (sexual or violent
     * content).
     */
    private final String[] items = new String[]{"该漫画侵权", "该漫画含有色情或暴力"};
    DialogInterface.OnClickListener onchoose = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {

            // Only records the choice; the report is filed when the positive button fires mLsn3.
            reportWhich = which;

        }
    };
    DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Maps the chosen index to the report code that ReportMgr receives.
            if (reportWhich == 0)
            {
                ReportMgr.getInst().addComicReport(comicInfo, "TORT");
            }
            else if (reportWhich == 1)
            {
                ReportMgr.getInst().addComicReport(comicInfo, "SEX");
            }
            // The page closes after the report is filed.
            close();
        }
    };

    /**
     * Top-level adapter that holds the parts section and acts as the list's scroll listener.
     */
    SeparatedListAdapter rootAdapter;

    String oldRecentPart;
    /**
     * True once a thumbnail fetch has started in onCreateView, so refreshInfo does not start a
     * second one.
     */
    boolean bloadimage;
    /**
     * Non-null only while more comments remain on the server. commentdel adds or removes it.
     */
    View footview;
    /**
     * Once set, initBanner returns at once, so the ad is bound at most once per fragment.
     */
    private FeedAD m_nrAD;

    private INativeResponse m_nrDDAD;
    private RequestDispatcher m_dispatcher;
    private RequestDispatcher m_commentdispatcher;
    /**
     * Server-reported comment total. LoadMore compares it with the number of comments already
     * loaded.
     */
    private int commentTotalNum;
    /**
     * Uid of the comment being replied to. postComment sends it and the post callback resets it to
     * "".
     */
    String replyID;
    boolean bPostingComment = false;

    /**
     * With a null comicInfo no arguments are set, and onCreateView then returns a bare layout with
     * no adapters or listeners.
     */
    public static final ComicInfoFragment newInstance(ComicInfoBase comicInfo,String cartoonist )
    {
        ComicInfoFragment f = new ComicInfoFragment();
        if (comicInfo != null)
        {
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("comicInfo", comicInfo);
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)
        {

            Serializable comicinfo = bundle.getSerializable("comicInfo");
            if (comicinfo != null)
            {
                // The model must be set before the layout is built, because every later step reads
                // comicInfo.
                setComicInfo((ComicInfoBase) comicinfo);
            }
        }

        View view = inflater.inflate(R.layout.comicinfo_fragment, container, false);
        rootview = view;
        ListView lv = (ListView) view.findViewById(R.id.comicinfo_list);
        View infoview = View.inflate(getActivity(), R.layout.comic_info_header, null);
        // The header is added before setAdapter, so it stays above the sectioned list.
        lv.addHeaderView(infoview);
        if (comicInfo == null)
        {
            return view;
        }
        infoview.findViewById(R.id.info_comic_report).setOnClickListener(clicklistener);
        // The fragment is passed as the ListAdapterDelegate, so scrolling can reach LoadMore.
        rootAdapter = new SeparatedListAdapter(getActivity(), this);
        listAdapter = new ComicPartListAdapter(rootAdapter);
        listAdapter.setComicInfo(comicInfo);
        rootAdapter.addSection("漫画列表", listAdapter);

        // The comment adapter is built on the root adapter, and commentdel fills it when comment
        // pages arrive.
        commentAdapter = new ComicCommentListAdapter(getActivity(), rootAdapter, this);

        ((ImageView) rootview.findViewById(R.id.info_comic_pic)).setOnClickListener(clicklistener);
        lv.setAdapter(rootAdapter);
        lv.setOnScrollListener(rootAdapter);

        TextView tv = (TextView) view.findViewById(R.id.tv_Title);
        tv.setText(comicInfo.name);

        // The bottom panel starts hidden.
        view.findViewById(R.id.bottom_panel).setVisibility(View.GONE);
        EditText cmmtBar = (EditText) view.findViewById(R.id.commentbar);

        cmmtBar.setOnEditorActionListener(editorActionListener);

        // A logged-out user's tap on the comment bar is consumed on ACTION_UP and shows the login
        // prompt, so the bar does not take the tap. For a logged-in user the handler returns false
        // and the EditText handles the touch normally.
        cmmtBar.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (!ModMgr.getUserMgr().isLogin())
                    {
                        new AlertDialog.Builder(getActivity()).setMessage("您还没有登录，是否现在登录？").setPositiveButton("确定", mLsn2)
                                .setNegativeButton("取消", null).show();
                        return true;
                    }
                }
                return false;
            }
        });

        // Starts the cover fetch early when the URL is already known. bloadimage then keeps
        // refreshInfo from fetching it again.
        if (!TextUtils.isEmpty(comicInfo.thumbnailImg))
        {
            bloadimage = true;

            SmallPicCacheMgr.asynGetPic(comicInfo.thumbnailImg, new SmallPicCacheMgr.ISmallPicCacheListener()
            {
                @Override
                public void onGetPicFinish(boolean success, String url, String path, Object obj, Bitmap bmp)
                {
                    // The callback can arrive after the fragment has left its activity, so it is
                    // skipped unless the fragment is added and the view still exists. The bitmap
                    // is decoded from the cached file path.
                    if (isAdded() && rootview != null)
                    {
                        thumbbitmap = BitmapFactory.decodeFile(path);
                        ImageView thumbIV = (ImageView) rootview.findViewById(R.id.info_comic_pic);
                        thumbIV.setImageBitmap(thumbbitmap);
                    }
                }
            }, null, true, null);
        }
        tv = (TextView) infoview.findViewById(R.id.info_comic_intro);
        tv.setOnClickListener(clicklistener);
        TextView storetv = (TextView) infoview.findViewById(R.id.info_comic_store);
        storetv.setOnClickListener(clicklistener);

        // If the comic is in the favorites list, its update mark is cleared, the list is told
        // about the change, and the page starts in the favorited state.
        ComicList recentList = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
        if (recentList != null)
        {
            int index = recentList.indexOfEx(comicInfo);
            if (index != -1)
            {
                ComicInfoBase tempInfo = recentList.get(index);
                if (tempInfo.bUpdate)
                {
                    tempInfo.bUpdate = false;
                    recentList.comicInfoBeModify(tempInfo);
                }
                storetv.setText("取消收藏");
                comicInfo.bRestore = true;
                oldRecentPart = comicInfo.recentPart;
            }
        }

        tv = (TextView) infoview.findViewById(R.id.info_share);
        tv.setOnClickListener(clicklistener);
        tv = (TextView) infoview.findViewById(R.id.info_cartoonist);
        tv.setOnClickListener(clicklistener);

        tv = (TextView) infoview.findViewById(R.id.info_comic_resume);
        tv.setOnClickListener(clicklistener);
        tv.setText("开始阅读");

        tv = (TextView) view.findViewById(R.id.tv_Right);
        // The download toggle starts invisible.
        tv.setVisibility(View.INVISIBLE);
        tv.setOnClickListener(clicklistener);

        ((TextView) view.findViewById(R.id.btnselectall)).setOnClickListener(clicklistener);
        ((TextView) view.findViewById(R.id.btnselectno)).setOnClickListener(clicklistener);
        ((TextView) view.findViewById(R.id.btnstartdown)).setOnClickListener(clicklistener);
        ((TextView) view.findViewById(R.id.btncanceldown)).setOnClickListener(clicklistener);
        ((ImageView) view.findViewById(R.id.returnbtn)).setOnClickListener(clicklistener);
        rootview.findViewById(R.id.commentbtn).setOnClickListener(clicklistener);

        // Requests the full comic info. The refresh argument is false for favorited comics and
        // true for the rest.
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_INFO, comicInfo.rid, this);
        if (comicInfo.bRestore)
        {
            m_dispatcher.refresh(false);
        }
        else
        {
            m_dispatcher.refresh(true);
        }
        // The loading view is hidden again only when a non-empty response arrives.
        rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        // Paired with detachMsg in onDestroy.
        listAdapter.attachMsg();

        return view;
    }

    /**
     * The callback runs whether or not the post succeeded. It empties the bar, restores the
     * default hint, clears replyID, hides the keyboard and, when a comment dispatcher exists,
     * refreshes the comments.
     */
    void postComment(String comment)
    {
        CommentLikeMgr.getInst().postComicComment(comment, comicInfo, replyID, new ResultDelegate()
        {

            @Override
            public void onResult(boolean sucess)
            {
                EditText cmmtBar = (EditText) rootview.findViewById(R.id.commentbar);
                cmmtBar.setText("");
                cmmtBar.clearFocus();
                cmmtBar.setHint("说点什么吧");
                replyID = "";
                UIUtils.hideKeyboard(cmmtBar);
                if (m_commentdispatcher != null)
                {
                    m_commentdispatcher.refresh(false);
                }
            }
        });
    }

    /**
     * True while the download panel is open.
     */
    private boolean bshowdown = false;

    /**
     * Switches between the closed state (panel gone, label "下载" (download), list not selectable)
     * and the open state (panel visible, label "完成" (done), list selectable), then flips
     * bshowdown.
     */
    protected void onMenuBtnClick()
    {
        if (!bLoadSucess)
        {
            return;
        }
        TextView tv = (TextView) rootview.findViewById(R.id.tv_Right);
        View rectangleView = rootview.findViewById(R.id.down_panel);

        if (bshowdown)
        {
            rectangleView.setVisibility(View.GONE);
            tv.setText("下载");
            listAdapter.setEditable(false);
        }
        else
        {
            rectangleView.setVisibility(View.VISIBLE);
            tv.setText("完成");
            listAdapter.setEditable(true);
        }
        bshowdown = !bshowdown;
    }

    private void restoreComic(ComicInfoBase info)
    {
        // Tracks the favorite event and adds the comic to FavoriteMgr.
        UmengEventTracker.trackComicStore(comicInfo, "recentlist");

        FavoriteMgr.getInstance().addFavoriteComic(info);
    }

    /**
     * Reused buffer: each sortComicPart call clears it and returns this same list.
     */
    ArrayList<ComicPart> arrTemplist = new ArrayList<ComicPart>();

    // Orders the selected parts by their index (insertion sort into arrTemplist).
    private ArrayList<ComicPart> sortComicPart(HashSet<ComicPart> parts)
    {

        // Sorts by insertion. Parts with indexes 4, 1, 3 in iteration order give [4], then [1, 4],
        // then [1, 3, 4].
        arrTemplist.clear();
        for (ComicPart part : parts)
        {
            if (arrTemplist.size() == 0)
            {
                arrTemplist.add(part);
                continue;
            }
            int i;
            for (i = 0; i < arrTemplist.size(); i++)
            {
                // The comparison is strict, so a part whose index equals one already in the list
                // goes after it.
                if (part.index < arrTemplist.get(i).index)
                {
                    arrTemplist.add(i, part);
                    break;
                }
            }
            // Reaching the end means no larger index was found, so the part is appended.
            if (i == arrTemplist.size())
            {
                arrTemplist.add(part);
            }
        }
        return arrTemplist;
    }

    private void setComicInfo(ComicInfoBase comicInfo)
    {
        this.comicInfo = comicInfo;

    }

    @Override
    public void onDestroy()
    {
        // Recycles the cover bitmap and drops the reference before the adapter detaches.
        if(thumbbitmap !=null){
            thumbbitmap.recycle();
            thumbbitmap = null;
        }

        listAdapter.detachMsg();
        super.onDestroy();
    }

    /**
     * Hook from the base fragment. Each call either binds the feed ad, when LocalADMgr allows it,
     * or hides the ad view. It then re-marks the read part and redraws the list when adapters
     * exist.
     */
    @Override
    public void Resume()
    {
        if (LocalADMgr.getInstance().showComicInfoFeed())
        {
            initBanner();
        }
        else
        {
            View adView = rootview.findViewById(R.id.feed_ad);
            if (adView != null)
            {
                adView.setVisibility(View.GONE);
            }
        }
        if (rootAdapter != null)
        {
            listAdapter.refreshReadPart();
            rootAdapter.notifyDataSetChanged();
        }
    }

    void refreshInfo()
    {
        // Returns when no view has been built yet.
        if (rootview == null)
            return;

        TextView tv = (TextView) rootview.findViewById(R.id.tv_Title);
        tv.setText(comicInfo.name);

        tv = (TextView) rootview.findViewById(R.id.info_id);
        // The id is shown with the prefix "fv"; for example, rid 123 gives "fv123".
        tv.setText("fv" + comicInfo.rid);

        tv = (TextView) rootview.findViewById(R.id.info_cartoonist);
        tv.setText(comicInfo.cartoonist);

        tv = (TextView) rootview.findViewById(R.id.info_comic_area);
        tv.setText(comicInfo.source);

        tv = (TextView) rootview.findViewById(R.id.info_comic_update);
        tv.setText(comicInfo.updateTime);

        tv = (TextView) rootview.findViewById(R.id.info_comic_intro);

        tv.setText(comicInfo.intro);

        tv = (TextView) rootview.findViewById(R.id.score);
        // The pattern keeps one decimal digit and at least one integer digit, so 7 becomes "7.0"
        // and 12.34 becomes "12.3".
        DecimalFormat fo = new DecimalFormat("##0.0");
        tv.setText(fo.format(comicInfo.score));

        tv = (TextView) rootview.findViewById(R.id.scoretip);
        tv.setText(comicInfo.scoreNum + "人评分");

        View finishiv = rootview.findViewById(R.id.lib_comic_finish);
        // The finished badge stays in the layout and is only made invisible, so the header does
        // not shift.
        if (comicInfo.bEnd)
        {
            finishiv.setVisibility(View.VISIBLE);
        }
        else
        {
            finishiv.setVisibility(View.INVISIBLE);
        }

        tv = (TextView) rootview.findViewById(R.id.info_comic_resume);
        // The label reads "继续阅读" (continue reading) only when the saved index points inside the
        // loaded parts; otherwise it reads "开始阅读" (start reading).
        int curReadIdx = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
        if (curReadIdx >= 0 && comicInfo.arrComicParts != null)
        {
            if(curReadIdx < comicInfo.arrComicParts.size()){
                tv.setText("继续阅读");
            }else{
                tv.setText("开始阅读");
            }
        }
        else
        {
            tv.setText("开始阅读");
        }

        // Covers the case where no thumbnail URL existed in onCreateView and the parsed response
        // supplied one.
        if (!bloadimage)
        {
            SmallPicCacheMgr.asynGetPic(comicInfo.thumbnailImg, new SmallPicCacheMgr.ISmallPicCacheListener()
            {
                @Override
                public void onGetPicFinish(boolean success, String url, String path, Object obj, Bitmap bmp)
                {
                    if (isAdded()  && rootview != null)
                    {
                        thumbbitmap = BitmapFactory.decodeFile(path);
                        ImageView thumbIV = (ImageView) rootview.findViewById(R.id.info_comic_pic);
                        thumbIV.setImageBitmap(thumbbitmap);
                    }
                }
            }, null, true, null);
        }

        // Redraws the list so the newly parsed parts appear.
        rootAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGaoNetResponseComplete(String data)
    {
        // Responses that arrive after the fragment has left its activity are dropped.
        if (!isAdded())
            return;
        // On failure a toast is shown, the loading view stays visible and bLoadSucess stays false,
        // so the guarded actions keep returning early.
        if (m_dispatcher == null || TextUtils.isEmpty(data))
        {
            BaseToast.show("加载失败，请稍后再试");
        }
        else
        {
            rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            // Parses into the existing comicInfo before refreshInfo reads it. bLoadSucess is set
            // last, once the UI reflects the data.
            RequestUtils.parseComicInfo(data, comicInfo);
            refreshInfo();
            bLoadSucess = true;
        }
    }

    /**
     * Binds a feed ad from LocalADMgr the first time one is available. Without one, the ad view is
     * hidden and a later Resume tries again.
     */
    private void initBanner()
    {
        if (m_nrAD != null)
            return;
        m_nrAD = LocalADMgr.getInstance().getFeedRes();
        if (m_nrAD == null)
        {
            View adView = rootview.findViewById(R.id.feed_ad);
            if (adView != null)
            {
                adView.setVisibility(View.GONE);
            }
            return;
        }
        View adView = rootview.findViewById(R.id.feed_ad);
        if (adView != null)
        {
            adView.setVisibility(View.VISIBLE);

            AQuery q = new AQuery(adView);

            m_nrAD.isApp();

            View v = rootview.findViewById(R.id.gdt_tip);
            // Ad type 1 shows the gdt_tip view; any other type hides it.
            if (m_nrAD.getADType() == 1)
            {
                v.setVisibility(View.VISIBLE);
            }
            else
            {
                v.setVisibility(View.INVISIBLE);
            }

            // Loads the icon through AQuery with memory cache off and file cache on, then fills
            // the text and title.
            q.id(R.id.native_icon_image).image(m_nrAD.getIconUrl(), false, true);
            q.id(R.id.native_text).text(m_nrAD.getDesc());
            q.id(R.id.native_title).text(m_nrAD.getTitle());
            // onShow is called once the ad is bound; taps are tracked as "info_c" before being
            // passed to the ad.
            m_nrAD.onShow(adView);
            adView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UmengEventTracker.trackFeedAction("info_c");
                    m_nrAD.onClick(v);
                }
            });

            View vipTip = adView.findViewById(R.id.viptip);
            vipTip.setVisibility(View.INVISIBLE);
            View deleteBtn = adView.findViewById(R.id.delete_btn);
            deleteBtn.setVisibility(View.VISIBLE);
            // The delete button does not hide the ad. It opens the remove-ad dialog when
            // bRemoveAdSale is set and otherwise opens the VIP info page.
            deleteBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (LocalADMgr.getInstance().bRemoveAdSale)
                    {
                        ModMgr.getUserMgr().ShowRemoveadDialog(getActivity());
                    }
                    else
                    {
                        FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
                    }
                }
            });
        }

    }

    /**
     * Called through the list delegate. It stops when no dispatcher exists or when every comment
     * is loaded: with a total of 45, a list of 40 requests the next page and a list of 45 does
     * nothing.
     */
    @Override
    public void LoadMore()
    {
        if (m_commentdispatcher == null || commentAdapter.getList().size() >= commentTotalNum)
            return;
        m_commentdispatcher.requestNextPage();
    }

    @Override
    public void replyComment(String uid, String userName)
    {
        // Logged-out users get the login prompt and no reply is started.
        if (!ModMgr.getUserMgr().isLogin())
        {
            new AlertDialog.Builder(getActivity()).setMessage("您还没有登录，是否现在登录？").setPositiveButton("确定", mLsn2).setNegativeButton("取消", null)
                    .show();
            return;
        }

        replyID = uid;
        EditText cmmtBar = (EditText) rootview.findViewById(R.id.commentbar);

        // Makes the bar focusable before requesting focus, so focus and the keyboard can be given
        // to it from code.
        cmmtBar.setFocusable(true);
        cmmtBar.setFocusableInTouchMode(true);
        cmmtBar.requestFocus();
        // The hint names the user being answered, and replyID carries their uid into the next
        // post.
        cmmtBar.setHint("回复" + userName + ":");
        UIUtils.showKeyboard(cmmtBar);
    }

    /**
     * The recommend dialog that is open, kept so that onclick can dismiss it.
     */
    AlertDialog recommenddlg = null;

    View.OnClickListener onclick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Each of the three share targets is tracked and then sent; any tap then closes the
            // dialog.
            switch (v.getId())
            {
                case R.id.my_rec_wx_tv:
                {
                    UmengEventTracker.trackMineRec("weixin");
                    UmengShare.getInstance().sendRec(SHARE_MEDIA.WEIXIN);
                }
                break;
                case R.id.my_rec_qq_tv:
                {
                    UmengEventTracker.trackMineRec("qq");
                    UmengShare.getInstance().sendRec(SHARE_MEDIA.QQ);
                }
                break;
                case R.id.my_rec_circle_tv:
                {
                    UmengEventTracker.trackMineRec("circle");
                    UmengShare.getInstance().sendRec(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
            }
            if (recommenddlg != null)
            {
                recommenddlg.dismiss();
            }
        }

    };
    /**
     * Builds the recommend dialog from recommend_view, wires its three targets to onclick and
     * stores the dialog in recommenddlg.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {

            View v = View.inflate(MainActivity.getInstance(), R.layout.recommend_view, null);
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle("推荐给好友").setView(v).setPositiveButton("取消", null);
            v.findViewById(R.id.my_rec_wx_tv).setOnClickListener(onclick);
            v.findViewById(R.id.my_rec_qq_tv).setOnClickListener(onclick);
            v.findViewById(R.id.my_rec_circle_tv).setOnClickListener(onclick);

            AlertDialog dlg = b.show();
            recommenddlg = dlg;
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(true);
        }
    };
    /**
     * Handles comment pages. An empty response, or one with no comments, changes nothing, so the
     * title, list and footer keep their state.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate()
    {

        @Override
        public void onGaoNetResponseComplete(String data)
        {
            if (m_commentdispatcher == null || TextUtils.isEmpty(data))
            {
                return;
            }

            CommentResponse rspnd = RequestUtils.parseCommentJson(data);
            if (rspnd.commentList.isEmpty())
            {
                return;
            }
            commentTotalNum = rspnd.iTotalNum;
            // The first page replaces the section titles. The parts title carries a VIP delay note
            // only when the VIP section is on, the comic is a VIP comic and the user's vipStatus
            // is not 1; the second title shows the comment total. The comments go to the top, and
            // later pages are appended.
            if (m_commentdispatcher.curIsFirstPage())
            {
                ArrayList<String> titles = new ArrayList<String>();
                String comicListTip;
                if (LocalADMgr.getInstance().bVipSection && FavoriteMgr.getInstance().isVipComic(comicInfo) && ModMgr.getUserMgr().vipStatus() != 1)
                {
                    comicListTip = "漫画列表（为缓解服务器压力,最新章节将在第二天依次放出,非会员用户等等就可以看哦,抱歉了)";
                }
                else
                {
                    comicListTip = "漫画列表";
                }
                titles.add(comicListTip);
                titles.add("最新评论(" + commentTotalNum + ")");

                rootAdapter.setHeadTitle(titles);
                commentAdapter.addItemTop(rspnd.commentList);
            }
            else
            {
                commentAdapter.addItemLast(rspnd.commentList);
            }
            // Keeps one footer while comments remain. With a total of 25 and 10 loaded, the footer
            // is added; once 25 are loaded, it is removed and footview is cleared. The null checks
            // stop a second footer from being added.
            if (commentAdapter.getList().size() < commentTotalNum && footview == null)
            {
                ListView lv = (ListView) rootview.findViewById(R.id.comicinfo_list);
                footview = View.inflate(MainActivity.getInstance(), R.layout.comic_list_footview, null);
                lv.addFooterView(footview);
            }
            if (commentAdapter.getList().size() >= commentTotalNum && footview != null)
            {
                ListView lv = (ListView) rootview.findViewById(R.id.comicinfo_list);
                lv.removeFooterView(footview);
                footview = null;
            }
            rootAdapter.notifyDataSetChanged();

        }
    };
}
