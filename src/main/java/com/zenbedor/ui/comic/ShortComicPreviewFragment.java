/*
 * Shows a horizontally swiped pager of comic pictures, each with a comment panel that slides over
 * it. onCreateView reads the arguments into currep and curpage, builds the pager, and wires the
 * comment input and buttons. When the pager adapter reports a new page through selectpage, the
 * fragment switches the current picture and drops the comment dispatcher, and it asks for the next
 * picture page when the last item is reached. Opening the panel creates a comment dispatcher for
 * the current picture, and its responses arrive in commentdel. Posting reads the shared replyID,
 * replyName and commentpicpath state, which clearreply and a successful post reset.
 */
package com.zenbedor.ui.comic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShortComicPreviewFragment extends BaseSwipeFragment implements ShortComicPagerAdapter.selectPageDelegate
{

    public static final String Tag = "ShortComicPreviewFragment";

    private ShortComicPagerAdapter adapter;
    /**
     * The picture on screen. Comment posts and comment loading target it, and selectpage replaces
     * it.
     */
    PicItem curPic;
    /**
     * Zero-based index into currep.funnyPicList.
     */
    private int curpage;
    /**
     * The list behind the pager. picdelegate appends later pages to it.
     */
    PicLibResponse currep;
    /**
     * Exists only when the arguments carried request parameters, so picture paging is off for
     * single-picture use.
     */
    private RequestDispatcher m_picdispatcher;
    /**
     * Null until the comment panel is opened for the current picture. selectpage sets it back to
     * null, so each picture gets its own dispatcher.
     */
    private RequestDispatcher m_commentdispatcher;
    View rootview;
    View commentpanel;
    boolean bcurShowCommentView;
    CommentListAdapter commentAdapter;
    ListView commentlist;
    ImageWorker m_imgWorker;
    String replyID = "";
    String replyName = "";
    /**
     * Local path of the image attached to the next comment. Set in onActivityResult, and reset to
     * "" or null.
     */
    String commentpicpath = "";
    /**
     * True while a request for older comments is in flight. It blocks repeat requests from
     * onScroll until commentdel clears it.
     */
    boolean bloadMoreComment = false;
    boolean bneedMoreComment = false;
    /**
     * Set only by a user drag, so reaching the top through layout or programmatic scrolling does
     * not load more.
     */
    boolean binitscroll = false;
    View commentheadview;
    /**
     * Row count of the list, header included, captured before a response's rows are added. It is
     * used to place the selection afterwards.
     */
    int commentpagesize = 0;
    View commentshowbtn;
    View otherview;
    RequestorFactory.RequestPara requestPara;

    /**
     * Builds the fragment from an already prepared bundle in the same format that setIntent reads.
     */
    public static final ShortComicPreviewFragment newInstance(Bundle bundle)
    {

        ShortComicPreviewFragment ff = new ShortComicPreviewFragment();
        ff.setArguments(bundle);
        return ff;
    }

    /**
     * Reads either a paged list ("picarr" with "pos" and an optional "requestpara") or one picture
     * ("pic") into currep, curpage and curPic. The list case needs "pos" to be present. A bundle
     * with neither key leaves the fields as they were.
     */
    public void setIntent(Bundle bundle)
    {
        Serializable j = bundle.getSerializable("picarr");
        Serializable p = bundle.getSerializable("pos");
        if (j != null)
        {
            PicLibResponse ttt = (PicLibResponse) j;
            // Fills a new response object instead of keeping the passed one, because picdelegate
            // later appends to currep.funnyPicList.
            currep = new PicLibResponse();
            currep.funnyPicList.addAll(ttt.funnyPicList);
            currep.iTotalPage = ttt.iTotalPage;
            currep.iTotalNum = ttt.iTotalNum;
            // "pos" is one-based: a pos of 3 gives index 2.
            curpage = (Integer) p - 1;
            // If pos is past the end of the list, curPic stays unset here.
            if (currep != null && curpage < currep.funnyPicList.size())
                curPic = currep.funnyPicList.get(curpage);
            Serializable requestpara = bundle.getSerializable("requestpara");
            if (requestpara != null)
                requestPara = (RequestorFactory.RequestPara) requestpara;
        }
        else
        {
            // A single picture becomes a one-item, one-page list, so the pager and comment code
            // work the same way as in the list case.
            Serializable pic = bundle.getSerializable("pic");
            if (pic != null)
            {
                curPic = (PicItem) pic;
                currep = new PicLibResponse();
                currep.funnyPicList.add(curPic);
                curpage = 0;
                currep.iTotalNum = 1;
                currep.iTotalPage = 1;
            }
        }

    }

    /**
     * setIntent subtracts one from pos, so callers pass a one-based position. With a null currep
     * no arguments are set, and the fragment then relies on setPicInfo having been called.
     */
    public static final ShortComicPreviewFragment newInstance(PicLibResponse currep, int pos,
                                                              RequestorFactory.RequestPara para)
    {

        ShortComicPreviewFragment ff = new ShortComicPreviewFragment();
        if (currep != null)
        {
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("picarr", currep);
            bundle.putSerializable("pos", pos);
            bundle.putSerializable("requestpara", para);
            ff.setArguments(bundle);
        }
        return ff;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            setIntent(bundle);
        // Chooses curPic again from curpage. This also covers values given through setPicInfo when
        // there were no arguments.
        if (currep != null && curpage < currep.funnyPicList.size())
            curPic = currep.funnyPicList.get(curpage);

        View v = inflater.inflate(R.layout.shortcomicpreview_fragment, container, false);
        rootview = v;

        // The adapter is both the page source and the page-change listener, and it calls
        // selectpage on this fragment.
        adapter = new ShortComicPagerAdapter(this, getActivity());
        adapter.setPicInfo(currep, curpage);
        ViewPager mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(adapter);
        // Jumps to the starting page without animation.
        mViewPager.setCurrentItem(curpage, false);

        v.findViewById(R.id.sendbtn).setOnClickListener(listener);
        commentshowbtn = v.findViewById(R.id.commentshowbtn);
        commentshowbtn.setOnClickListener(listener);
        v.findViewById(R.id.addpicbtn).setOnClickListener(listener);
        otherview = v.findViewById(R.id.otherpanel);
        v.findViewById(R.id.delotherview).setOnClickListener(listener);
        // The VIP tip is shown only when the server config limits comment pictures to members.
        if (ConfMgr.getBoolValue("appconfig", "server_vipcommentpic", false))
            v.findViewById(R.id.vipcommenttip).setVisibility(View.VISIBLE);

        TextView showcomment = (TextView) v.findViewById(R.id.showcomment);
        // Requires curPic to be set at this point. A zero count shows a label instead of "0".
        if (curPic.commentnum == 0)
            showcomment.setText("评论");
        else
            showcomment.setText("" + curPic.commentnum);
        v.findViewById(R.id.returnbtn).setOnClickListener(listener);
        commentpanel = v.findViewById(R.id.comment_panel);
        EditText tt = (EditText) v.findViewById(R.id.commentbar);
        tt.setOnEditorActionListener(editorActionListener);
        // For a user who is not logged in, a tap on the input opens login and consumes the
        // release, so the field does not start editing. Every other event goes through normally.
        tt.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (!ModMgr.getUserMgr().isLogin())
                    {
                        // 登录
                        ModMgr.getUserMgr().Login(getActivity());
                        return true;
                    }
                }
                return false;
            }
        });

        // The swipe hint toast is shown once. The stored counter moves from 0 to 1, and later
        // views skip the hint.
        int times = ConfMgr.getIntValue("appconfig", "shortcomic_times", 0);
        if (times == 0)
        {
            times++;
            ConfMgr.setIntValue("appconfig", "shortcomic_times", times, false);
            BaseToast.show("左右滑动可以看更多哦！");
        }

        commentAdapter = new CommentListAdapter(getActivity(), comDialogdelegate);
        commentlist = (ListView) v.findViewById(R.id.comment_list);
        // 头部视图用于显示加载更早评论时的提示
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.commenthead, null);
        commentheadview = head.findViewById(R.id.container);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions. It stays hidden until a request for older comments starts.
        commentlist.addHeaderView(head);

        commentlist.setAdapter(commentAdapter);
        commentheadview.setVisibility(View.GONE);

        // The dispatcher continues from the page and total the caller had already loaded, so
        // requestNextPage fetches the page after it.
        if (requestPara != null)
        {
            m_picdispatcher = RequestorFactory.createRequest(requestPara.ntype,
                                                             requestPara.strPara, picdelegate);
            m_picdispatcher.setCurpage(requestPara.npage);
            m_picdispatcher.setTotalPage(requestPara.ntotalpage);
        }

        // A load of older comments starts when the header row is at the top and no load is
        // running. There must be a dispatcher, the server must report more pages, and the user
        // must have dragged since the last load.
        commentlist.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                //向上拖动为第一次 需要继续加载
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                {
                    binitscroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                if (firstVisibleItem == 0 && !bloadMoreComment && m_commentdispatcher != null)
                {
                    if (bneedMoreComment && binitscroll)
                    {
                        bloadMoreComment = true;
                        m_commentdispatcher.requestNextPage();
                        // Clearing the drag flag means each further page needs a new drag, not
                        // just staying at the top.
                        binitscroll = false;
                        commentheadview.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        return v;
    }

    /**
     * The comment dialog callbacks: delete does nothing here, and reply goes to replycomment.
     */
    CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate()
    {
        @Override
        public void deleteComment(CommentInfo item)
        {
        }

        @Override
        public void replyComment(final CommentInfo item)
        {
            replycomment(item);
        }
    };

    /**
     * Handles responses for more pictures. Reported pictures are dropped, and pages after the
     * first are appended to the pager's list.
     */
    GaoINet.Delegate picdelegate = new GaoINet.Delegate()
    {

        @Override
        public void onGaoNetResponseComplete(String respose)
        {
            if (m_picdispatcher == null || TextUtils.isEmpty(respose))
            {
                return;
            }
            PicLibResponse resp = RequestUtils.parsePicJson(respose);
            if (resp.funnyPicList.isEmpty())
            {
                return;
            }
            // A total of zero pages is treated as one page, so the dispatcher never stores a zero
            // total.
            if (resp.iTotalPage == 0)
                resp.iTotalPage = 1;
            m_picdispatcher.setTotalPage(resp.iTotalPage);

            // Walks backwards so that removing item i does not shift the items still to be
            // checked.
            for (int i = resp.funnyPicList.size() - 1; i >= 0; i--)
            {
                PicItem item = resp.funnyPicList.get(i);
                if (ReportMgr.getInst().isPicReport(item))
                {
                    resp.funnyPicList.remove(i);
                }
            }

            // 首次加载
            if (m_picdispatcher.curIsFirstPage())
            {
                return;
            }
            else
            {
                currep.funnyPicList.addAll(resp.funnyPicList);
                adapter.refresh();
            }

        }
    };

    /**
     * Handles comment pages. The first page sets the total and title and goes through addItemTop,
     * and later pages go through addItemLast.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate()
    {

        @Override
        public void onGaoNetResponseComplete(String respose)
        {
            // The loading flag and header are reset before the early returns, so a failed or empty
            // response still lets the next drag try again.
            bloadMoreComment = false;
            commentheadview.setVisibility(View.GONE);
            if (m_commentdispatcher == null || TextUtils.isEmpty(respose))
            {
                return;
            }

            TextView commenttitle = (TextView) commentpanel.findViewById(R.id.commenttitle);
            CommentResponse resp = RequestUtils.parseCommentJson(respose);
            // An empty page leaves bneedMoreComment as it was and only resets the title.
            if (resp.commentList.isEmpty())
            {
                commenttitle.setText(" 评论");
                return;
            }
            commentpagesize = commentlist.getCount();
            if (m_commentdispatcher.curIsFirstPage())
            {
                m_commentdispatcher.setTotalPage(resp.iTotalPage);
                if (resp.iTotalNum != 0)
                {
                    commenttitle.setText(" 评论(" + resp.iTotalNum + "条)");
                    commentAdapter.setTotalNum(resp.iTotalNum);
                }
                else
                    commenttitle.setText(" 评论");
                commentAdapter.addItemTop(resp.commentList);
            }
            else
            {
                commentAdapter.addItemLast(resp.commentList);
            }
            // Decides whether the next drag to the top will request another page.
            bneedMoreComment = m_commentdispatcher.hasMorePage();

            commentAdapter.notifyDataSetChanged();
            // The first page scrolls to the newest row at the bottom. A later page selects the row
            // found by the earlier count: for example, 21 rows before and 41 after selects row 20.
            if (m_commentdispatcher.curIsFirstPage())
            {
                binitscroll = false;
                commentlist.smoothScrollToPosition(commentlist.getCount() - 1);
            }
            else
                commentlist.setSelection(commentlist.getCount() - commentpagesize);

        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_NONE ||
                actionId == EditorInfo.IME_ACTION_SEND)
            {
                EditText input = (EditText) rootview.findViewById(R.id.commentbar);
                String comment = input.getText().toString();
                CommentMgr.getInst().postPicComment(comment, replyID, curPic, commentpicpath,
                                                    commentdelegate);
            }
            return true;
        }
    };

    /**
     * After a successful post, the input is cleared and the keyboard is hidden. The open comment
     * list is refreshed, and the reply target and attached picture are dropped.
     */
    ResultDelegate commentdelegate = new ResultDelegate()
    {
        @Override
        public void onResult(boolean succ)
        {
            if (succ)
            {
                EditText input = (EditText) rootview.findViewById(R.id.commentbar);
                input.setText("");
                input.clearFocus();
                input.setHint("说点什么吧");
                UIUtils.hideKeyboard(input);
                if (m_commentdispatcher != null)
                {
                    m_commentdispatcher.refresh(false);
                }
                replyID = "";
                replyName = "";
                commentpicpath = null;
                otherview.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Dispatches all button clicks in the layout by view id.
     */
    View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.sendbtn)
            {
                EditText input = (EditText) rootview.findViewById(R.id.commentbar);
                String comment = input.getText().toString();
                // A reply is sent as "@name text" together with replyID, so the reply target shows
                // in the text.
                if (!TextUtils.isEmpty(replyID))
                {
                    comment = "@" + replyName + " " + comment;
                }
                CommentMgr.getInst().postPicComment(comment, replyID, curPic, commentpicpath,
                                                    commentdelegate);
            }
            else if (v.getId() == R.id.commentshowbtn)
            {
                showCommentView(true);
            }
            else if (v.getId() == R.id.returnbtn)
            {
                showCommentView(false);
            }
            else if (v.getId() == R.id.addpicbtn)
            {
                // Attaching a picture is checked in this order: login, then storage permission,
                // then either VIP status or account age, depending on the server flag.
                if (!ModMgr.getUserMgr().isLogin())
                {
                    // 登录
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                // 判断权限
                if (!AppInfo.hasStoragePermissions(getActivity()))
                {
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }
                int vipstatus = ModMgr.getUserMgr().vipStatus();
                if (ConfMgr.getBoolValue("appconfig", "server_vipcommentpic", false))
                {
                    // With the VIP-only flag, only a vipStatus of exactly 1 may attach pictures.
                    if (vipstatus != 1)
                    {
                        new AlertDialog.Builder(getContext()).setMessage(
                                "因为服务器费用高，评论加图片暂时只对会员开放，将不定时对所有用户开放")
                                                             .setPositiveButton("开通会员",
                                                                                vipInfoClickListener)
                                                             .setNegativeButton("取消", null)
                                                             .show();
                        return;
                    }
                }
                else
                {
                    UserItem item = ModMgr.getUserMgr().getUserItem();
                    // Without the flag, the account's day count must reach the configured limit,
                    // which defaults to 7. A count of 5 against 7 shows the dialog.
                    int fuday = ConfMgr.getIntValue("appconfig", "server_commentpicday", 7);
                    if (item.getFuDay() < fuday)
                    {
                        new AlertDialog.Builder(getContext()).setMessage(
                                "评论加图片只对会员和腐龄大于" + fuday + "天的用户开放，您可以选择：")
                                                             .setPositiveButton("开通会员",
                                                                                vipInfoClickListener)
                                                             .setNegativeButton("取消", null)
                                                             .show();
                        return;

                    }
                }

                final ArrayList<String> imagePathList = new ArrayList<String>();
                // Opens the picker for one image. The chosen path comes back through
                // onActivityResult.
                PickImageControl.getInstance()
                                .jumpToPickImagesPage(ShortComicPreviewFragment.this,
                                                      imagePathList, 1);

            }
            else if (v.getId() == R.id.delotherview)
            {
                // Removes the attached picture: hides its preview and forgets the path.
                View otherpanel = rootview.findViewById(R.id.otherpanel);
                otherpanel.setVisibility(View.INVISIBLE);
                commentpicpath = null;
            }
        }
    };

    /**
     * The member-upgrade button in the gating dialogs opens the VIP info screen.
     */
    DialogInterface.OnClickListener vipInfoClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Intent intent = new Intent(getActivity(), VipInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };

    /**
     * Requires login. It stores the reply target that the send button uses, then focuses the input
     * and opens the keyboard with a "reply to" hint.
     */
    void replycomment(CommentInfo item)
    {
        if (!ModMgr.getUserMgr().isLogin())
        {
            // 登录
            ModMgr.getUserMgr().Login(getActivity());
            return;
        }
        replyID = item.rid;
        replyName = item.username;
        EditText tt = (EditText) rootview.findViewById(R.id.commentbar);
        tt.setFocusable(true);
        tt.setFocusableInTouchMode(true);
        tt.requestFocus();
        tt.setHint("回复" + item.username + ":");
        UIUtils.showKeyboard(tt);
    }

    /**
     * Only stores the values. It takes effect when onCreateView runs without arguments, and it
     * does not update an existing pager.
     */
    public void setPicInfo(PicLibResponse currep, int curpage)
    {
        this.currep = currep;
        this.curpage = curpage;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Frees the adapter's resources when the fragment is destroyed.
        adapter.release();
    }

    public void refresh()
    {
        adapter.refresh();
    }

    /**
     * Does nothing if the panel is already in the requested state. Each opening clears any reply
     * state and reloads comments for curPic, and creates the dispatcher on first use.
     */
    @Override
    public void showCommentView(boolean show)
    {
        if (bcurShowCommentView == show)
            return;
        if (show)
        {
            clearreply();
            commentpanel.setVisibility(View.VISIBLE);
            commentshowbtn.setVisibility(View.INVISIBLE);
            if (m_commentdispatcher == null)
            {
                //第一次请求;
                commentAdapter.setPic(curPic);
                // The dispatcher is keyed by the picture id as a string, with commentdel receiving
                // its pages.
                m_commentdispatcher = RequestorFactory
                        .createRequest(RequestorFactory.RequestType.PIC_COMMENT,
                                       "" + curPic.id, commentdel);
            }
            m_commentdispatcher.refresh(false);
        }
        else
        {
            commentpanel.setVisibility(View.INVISIBLE);
            commentshowbtn.setVisibility(View.VISIBLE);
        }
        bcurShowCommentView = show;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only a successful result is handled. super.onActivityResult is called only in that case.
        if (resultCode == MainActivity.RESULT_OK)
        {
            List<String> imagePathList = PickImageControl.getInstance()
                                                         .onActivityResult(requestCode, resultCode,
                                                                           data);

            if (imagePathList.size() > 0)
            {
                String path = imagePathList.get(0);
                String type = KwFileUtils.getFileExtension(path);
                long size = KwFileUtils.getFileSize(path);
                // GIF files must be at most 1048576 bytes and other images at most 2097152. A 1.5
                // MB GIF is refused, but a 1.5 MB JPEG is accepted. The extension must match "gif"
                // exactly.
                if ("gif".equals(type))
                {
                    if (size > 1048576)
                    {
                        new AlertDialog.Builder(getContext()).setMessage("gif动态图片大小不能大于1M哦")
                                                             .setPositiveButton("我知道了", null)
                                                             .show();
                        return;
                    }
                }
                else if (size > 2097152)
                {
                    new AlertDialog.Builder(getContext()).setMessage("评论图片大小不能大于2M哦")
                                                         .setPositiveButton("我知道了", null)
                                                         .show();
                    return;

                }

                commentpicpath = imagePathList.get(0);
                otherview.setVisibility(View.VISIBLE);
                ImageView picotherview = (ImageView) rootview.findViewById(R.id.picotherview);
                // The image worker is created on first use. The path serves as both the cache key
                // and the source of the preview.
                if (m_imgWorker == null)
                    m_imgWorker = new ImageWorker(getActivity(), 0, 0);
                m_imgWorker.loadImage(commentpicpath, commentpicpath, picotherview);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Resets the reply target and attached picture, hides the preview, and restores the default
     * hint. It is called each time the panel opens.
     */
    public void clearreply()
    {
        replyID = "";
        replyName = "";
        commentpicpath = "";
        otherview.setVisibility(View.INVISIBLE);
        EditText tt = (EditText) rootview.findViewById(R.id.commentbar);
        tt.setHint("说点什么吧");
    }

    /**
     * Called by the pager adapter on a page change. Dropping the dispatcher makes the next panel
     * opening load comments for the new picture.
     */
    @Override
    public void selectpage(PicItem pic, int pos, int totalcount)
    {
        curPic = pic;
        m_commentdispatcher = null;
        if (commentAdapter != null)
            commentAdapter.clearItem();
        // Reaching the last loaded item asks for the next picture page. For example, with 20 items
        // this happens at pos 19.
        if (pos == totalcount - 1)
        {
            //Request More
            if (m_picdispatcher != null)
                m_picdispatcher.requestNextPage();
        }
        TextView showcomment = (TextView) rootview.findViewById(R.id.showcomment);
        if (curPic.commentnum == 0)
            showcomment.setText("评论");
        else
            showcomment.setText("" + curPic.commentnum);
        View commentshowbtn = rootview.findViewById(R.id.commentshowbtn);
        // Pages that carry a feed ad hide the comment button.
        if (pic.feedad == null)
            commentshowbtn.setVisibility(View.VISIBLE);
        else
            commentshowbtn.setVisibility(View.INVISIBLE);
    }


    /**
     * Back first closes an open comment panel. Returning false leaves other keys, and back with
     * the panel closed, to the host.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
        {
            if (bcurShowCommentView)
            {
                showCommentView(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void close()
    {

    }

    /**
     * Inside the main activity, the fragment is closed through FragmentControl. In any other host,
     * the whole activity is finished.
     */
    @Override
    public void onclose()
    {
        if (getActivity() == MainActivity.getInstance())
            FragmentControl.getInstance().closeFragment();
        else
            getActivity().finish();

    }

    @Override
    public void Resume()
    {

    }
}
