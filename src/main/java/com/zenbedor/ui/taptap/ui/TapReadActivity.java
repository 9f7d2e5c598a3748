/*
 * Shows a tap item one text line at a time, revealing the next loaded line on each tap, with side
 * panels for the current part's comments and for the tap's list of parts. onCreate reads the item
 * from the intent, builds the views and fires a first request. Its response goes through the
 * shared delegate, which parses text into curtappart and, when text arrives for an empty part,
 * shows the first line. readTapPart later reuses that same delegate for any other part. readpos,
 * curtappart and the three dispatchers are shared by the click handler, the network callbacks and
 * the panel toggles. The comment dispatcher is dropped whenever the part changes, so comments are
 * reloaded for the new part.
 */
package com.zenbedor.ui.taptap.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.taptap.mod.TapLikeMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.io.Serializable;
import java.util.ArrayList;

import me.maxwin.view.XListView;

public class TapReadActivity extends FragmentActivity {

	/**
	 * Built in onCreate for 200 by 200 images; it loads the author avatar and is handed to the
	 * text adapter.
	 */
	ImageWorker m_imgWorker;
	View rootview;

    /**
     * Created in loaddata for the tap and replaced in readTapPart for a chosen part; both use
     * delegate. readNextText pages the text through requestNextPage on it.
     */
    RequestDispatcher m_dispatcher;
    Button likebtn;

    /**
     * Null until the comment panel is first opened; readTapPart nulls it so the next opening
     * builds one for the new part's id.
     */
    RequestDispatcher m_commentdispatcher;
    /**
     * Built lazily on the first showPartPanel(true), keyed to the tap id, and kept for the life of
     * the activity.
     */
    RequestDispatcher m_partdispatcher;
    TapCommentAdapter commentAdapter;
    TapPartAdapter partAdapter;

    TapTextAdapter mtextAdapter;
   
	/**
	 * Starts as an empty part, so the first setPartUI in onCreate shows this object's default
	 * fields until readTapPart replaces it.
	 */
	TapPartItem curtappart = new TapPartItem();

    TaptapItem mtapitem;
    
    ListView commentlist;
    /**
     * Index in curtappart.textarr of the last line handed to the text adapter; 0 is the first
     * line, which the delegate adds.
     */
    int readpos = 0;
    View commentpanel;
    View commentheadview;
    XListView m_xpartlist;

    /**
     * These flags mirror the panels' visibility, so the show methods can ignore a call that would
     * not change anything.
     */
    boolean mbshowComment;
    boolean mbshowPartView;

    /**
     * A single listener serves every button, the footer and the text rows (through the adapter's
     * setOnclick), and branches on the view id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
		public void onClick(View view) {
        	if (view.getId() == R.id.rootlistview || view.getId() == R.id.footview ||view.getId() == R.id.interview)
        	{
        		readNextText();
        	}
        	else if (view.getId() == R.id.userpanel)
        	{
        		// Builds a minimal user from the tap's author fields to open that author's
        		// profile; the 3 is passed through as it stands.
        		UserItem user = new UserItem();
        		user.id =mtapitem.uid;
        		user.upic = mtapitem.upic;
        		user.name = mtapitem.uname;
        		SocialMgr.getInstance().showUserActivity(user, 3);
        	}
        	else if (view.getId() == R.id.returnbtn)
        	{
        		TapReadActivity.this.finish();
        	}
        	else if (view.getId() == R.id.likebtn)
        	{
        		// Liking one's own tap is refused, and so is a second like already recorded by
        		// TapLikeMgr; both cases only show a toast.
        		if (ModMgr.getUserMgr().getUserID() ==  TapReadActivity.this.mtapitem.uid)
        		{
        			BaseToast.show("自己不能给自己点赞哦");
        			return;
        		}
        		if (TapLikeMgr.getInst().isLogLiked(mtapitem))
        		{
        			BaseToast.show("已点赞");
        			return;
        		}
        		// The label changes straight after the post is sent, without waiting for a server
        		// answer.
        		TapLikeMgr.getInst().postServerLike(mtapitem);
        		TapReadActivity.this.likebtn.setText("已点赞");
        	}
        	else if (view.getId() == R.id.commentbtn)
        	{
        		showCommentPanel(true);
        	}
        	else if (view.getId() == R.id.partbtn)
        	{
        		showPartPanel(true);
        	}
        	else if (view.getId() == R.id.commentpanel || view.getId() == R.id.closecomment )
        	{
        		showCommentPanel(false);
        	}
        	else if (view.getId() == R.id.sendbtn)
        	{
        		EditText bar = (EditText) commentpanel.findViewById(R.id.commentbar);
                String content = bar.getText().toString();
                // When a reply target is set the name is prefixed, so replying to "Ann" with "hi"
                // sends "@Ann hi" along with replyID; commentdelegate handles the result.
                if (!TextUtils.isEmpty(replyID))
                {
                	content = "@" + replyName + " " + content;
                }
				CommentMgr.getInst().postTapComment(content, replyID, mtapitem, curtappart, commentdelegate);
        	}
        	else if (view.getId() == R.id.nextbtn)
        	{
        		readnextpart();
        	}
        	else if (view.getId() == R.id.partpanel || view.getId() == R.id.closepart)
        	{
        		showPartPanel(false);
        	}
        	else if (view.getId() == R.id.delpart)
			{
				// Deletion needs confirmation: only the positive button runs mLsn4. The button
				// itself is shown only to the owner or to admin type 2, as set up in onCreate.
				AlertDialog dialog = new AlertDialog.Builder(view.getContext())
				.setTitle("删除产粮章节").setMessage("您确定要删除该章节？")
				.setPositiveButton("删除", mLsn4).setNegativeButton("算了", null)
				.show();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
			}
        }
    };
    
    /**
     * Asks TapLikeMgr to delete the current part of the current tap; nothing else in this activity
     * reacts to it.
     */
    DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			TapLikeMgr.getInst().deleteTapPart(TapReadActivity.this.mtapitem, TapReadActivity.this.curtappart);
		}
	};

    /**
     * On success the box is emptied, the keyboard hidden, the list reloaded with refresh(false)
     * and the reply target cleared, so the next comment is not a reply. On failure nothing changes
     * and the typed text stays.
     */
    ResultDelegate commentdelegate = new ResultDelegate() {
		@Override
		public void onResult(boolean bsuccess) {
			if (bsuccess)
			{
				EditText bar = (EditText) commentpanel.findViewById(R.id.commentbar);
                bar.setText("");
                bar.clearFocus();
                bar.setHint("说点什么吧");
                UIUtils.hideKeyboard(bar);
                if (m_commentdispatcher != null)
                {
                	m_commentdispatcher.refresh(false);
                }
                replyID = "";
                replyName = "";
			}
			
		}};
    
    /**
     * An empty replyID means a plain comment. It is set by replycomment and cleared by clearreply
     * and after a successful send.
     */
    String replyID = "";
    String replyName = "";
    
    /**
     * bloadMoreComment is true while an older page is requested and is cleared in commentdel.
     * bneedMoreComment comes from hasMorePage. binitscroll is set only by a finger drag, so
     * scrolls made by the code do not trigger a load.
     */
    boolean bloadMoreComment = false;
	boolean bneedMoreComment = false;
	boolean binitscroll = false;
	int commentpagesize = 0;
    
    /**
     * Only load-more is used, since initpartpanel turns pull-to-refresh off. A new page is skipped
     * while a request is still in flight.
     */
    XListView.IXListViewListener partListener = new  XListView.IXListViewListener(){

		@Override
		public void onRefresh(boolean reload) {
		}

		@Override
		public void onLoadMore() {
			if (m_partdispatcher != null && !m_partdispatcher.isRequesting())
    		{
    			m_partdispatcher.requestNextPage();
    		}
			
		}

		@Override
		public void onHeaderViewGlobalLayout() {
		}};
	
	/**
	 * Replying is routed to replycomment; deletion is a no-op here.
	 */
	CommentMoreDialog.commentdelegate  comDialogdelegate = new CommentMoreDialog.commentdelegate() {
		
		@Override
		public void replyComment(CommentInfo info) {
			replycomment(info);
		}
		
		@Override
		public void deleteComment(CommentInfo info) {
		}
	};
	
	GaoINet.Delegate partdel = new GaoINet.Delegate() {
		@Override
		public void onGaoNetResponseComplete(String m_strResult) {
			// Both indicators stop before any check, so they also stop on an empty or failed
			// answer.
			m_xpartlist.stopRefresh();
			m_xpartlist.stopLoadMore();
			 if (m_partdispatcher != null && !TextUtils.isEmpty(m_strResult))
		       {
				 	ArrayList<TapPartItem> plist = RequestUtils.parseTapPartID(m_strResult);
				 	if (plist.isEmpty())
					{
						return;
					}
				 	// The first page goes to the top and later pages are appended.
				 	if (m_partdispatcher.curIsFirstPage())
					{
				 		partAdapter.addItemTop(plist);
					}
				 	else {
				 		partAdapter.addItemLast(plist);
					}
					partAdapter.notifyDataSetChanged();
					// Load-more stays on while the tap declares more parts than are loaded:
					// partnum 12 with 10 loaded keeps it on, while 12 loaded turns it off.
					boolean bneedpart = mtapitem.partnum > partAdapter.getCount();
					 m_xpartlist.setPullLoadEnable(bneedpart);
		        }
		        else {
		        	BaseToast.show("搜索失败，请稍后再试");
		        }
			
		}
	};
	
	GaoINet.Delegate commentdel = new GaoINet.Delegate() {
		@Override
        public void onGaoNetResponseComplete(String m_strResult) {
        	// Cleared before any check, so an empty or failed page does not block further loading.
        	bloadMoreComment = false;
        	commentheadview.setVisibility(View.GONE);
        	if (m_commentdispatcher != null && !TextUtils.isEmpty(m_strResult))
        	{
        		
        		CommentResponse response = RequestUtils.parseCommentJson(m_strResult);
        		if (response.commentList.isEmpty())
        		{
        			return;
        		}
        		// Row count before insertion, header included. For example, 21 rows before and 20
        		// added gives 41, so setSelection(41 - 21) selects row 20.
        		commentpagesize = commentlist.getCount();
        		if (m_commentdispatcher.curIsFirstPage())
        		{
        			// The total page count is taken only from the first page.
        			m_commentdispatcher.setTotalPage(response.iTotalPage);
        			commentAdapter.addItemTop(response.commentList);
        		}
        		else {
        			commentAdapter.addItemLast(response.commentList);
        		}
        		
        		bneedMoreComment = m_commentdispatcher.hasMorePage();
        		commentAdapter.notifyDataSetChanged();
        		if (m_commentdispatcher.curIsFirstPage()) {
					// Reset so that the scroll to the last row does not count as a user drag and
					// start another load.
					binitscroll = false;
					commentlist.smoothScrollToPosition(commentlist.getCount() - 1);
				} else {
					// keep the previously visible comment in place after older ones are prepended
					commentlist.setSelection(commentlist.getCount()- commentpagesize);
				}
        		
        		
        	}
        }
    };
    
    GaoINet.Delegate delegate = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String m_strResult) {
        	// Serves both the tap request and the part requests; the answer is ignored if no tap
        	// item was received.
        	if (mtapitem == null)
        	{
        		return;
        	}
        	if (TextUtils.isEmpty(m_strResult)) {
				BaseToast.show("网络发生错误");
				return;
			}
        	// only the first page of a part starts the reading; later pages just extend the text
        	boolean bscrollring = curtappart.textarr == null || curtappart.textarr.size() == 0;
			// The result is parsed into curtappart, whose textarr is read right after.
			RequestUtils.parseTapPartJson(m_strResult, curtappart);
			mtextAdapter.setTapPart(curtappart);
			if (curtappart.textarr != null && curtappart.textarr.size() > 0)
			{
				if (bscrollring)
				{
					setPartUI();
					setProgress();
					mtextAdapter.addItemTop(curtappart.textarr.get(0));
					readpos = 0;
					// The tip shows until the first call to readNextText stores false for this
					// key.
					if (ConfMgr.getBoolValue("appconfig", "taptip", true))
					{
						BaseToast.show("点击屏幕看下一句");
					}
				}
				
			}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readtap_fragment);
		m_imgWorker = new ImageWorker(this, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		// The lines below read mtapitem's fields without a check, so the intent must carry a
		// TaptapItem under "tap" inside a bundle also keyed "tap".
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("tap");
		if (bundle != null)
		{
			Serializable serial = bundle.getSerializable("tap");
			if (serial != null)
			{
				mtapitem = (TaptapItem) serial;
			}
		}

		rootview = findViewById(R.id.rootview);
		View returnbtn = rootview.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(onclick);
        View delpart = rootview.findViewById(R.id.delpart);
        delpart.setOnClickListener(onclick);
        // Delete is offered to a logged-in owner, or to any user whose admin type is 2.
        if ((ModMgr.getUserMgr().isLogin() &&  mtapitem.uid == ModMgr.getUserMgr().getUserID()) || ModMgr.getUserMgr().getAdminType() == 2 ) {
			delpart.setVisibility(View.VISIBLE);
		} else {
			delpart.setVisibility(View.GONE);
		}
        
        rootview.findViewById(R.id.interview).setOnClickListener(onclick);
		ListView mListview = (ListView) rootview.findViewById(R.id.textlist);
		View footview = View.inflate(rootview.getContext(), R.layout.tapfootlistview, null);
        // The footer holds the like and next buttons and is added before setAdapter.
        mListview.addFooterView(footview);
        mtextAdapter = new TapTextAdapter();
		mListview.setAdapter(mtextAdapter);
		mtextAdapter.setOnclick(onclick);
		mtextAdapter.setImageWorker(m_imgWorker);
		footview.setOnClickListener(onclick);
		// Only starts the request; text appears later through delegate.
		loaddata();
		setTapUI();
		setProgress();
		likebtn = (Button) footview.findViewById(R.id.likebtn);
		likebtn.setOnClickListener(onclick);
		// The initial label comes from TapLikeMgr's local like record.
		if (TapLikeMgr.getInst().isLogLiked(mtapitem))
		{
			likebtn.setText("已送花");
		}
		else {
			likebtn.setText("送花");
		}
		 View nextbtn = footview.findViewById(R.id.nextbtn);
		 nextbtn.setOnClickListener(onclick);
		 TextView commentbtn = (TextView) rootview.findViewById(R.id.commentbtn);
         commentbtn.setOnClickListener(onclick);
         TextView partbtn = (TextView) rootview.findViewById(R.id.partbtn);
         partbtn.setOnClickListener(onclick);
         setPartUI();
         initcommentpanel();
         initpartpanel();
         // Opening is tracked only for taps by other users.
         if (mtapitem.uid != ModMgr.getUserMgr().getUserID())
         {
        	 UmengEventTracker.trackTapOpen(mtapitem.id);
         }
	}
	
	/**
	 * Shows a 1-based part number over partnum, so partindex 2 with partnum 5 reads as part 3 of
	 * 5; the count is added to the comment label only when it is positive.
	 */
	void setPartUI()
	{
		 TextView partbtn = (TextView) rootview.findViewById(R.id.partbtn);
         partbtn.setText("第" + (curtappart.partindex+1) + "话/共"+mtapitem.partnum+"话");
		TextView commentbtn = (TextView) rootview.findViewById(R.id.commentbtn);
		 if (curtappart.commentnum > 0)
		 {
			 commentbtn.setText("评论("+curtappart.commentnum+")");
		 }
		 else {
			 commentbtn.setText("评论");
		}
	}
	
	void setTapUI()
	{
		ImageView userpic = (ImageView) rootview.findViewById(R.id.userpic);
		m_imgWorker.loadImage("", mtapitem.upic, userpic);
		TextView username = (TextView) rootview.findViewById(R.id.username);
		username.setText(mtapitem.uname);
		TextView des= (TextView) rootview.findViewById(R.id.des);
		des.setText(mtapitem.des);
		View userpanel = rootview.findViewById(R.id.userpanel);
		userpanel.setOnClickListener(onclick);
		
	}
	
	/**
	 * Asks the server for the part after curtappart.id, with cache reads and writes on, and opens
	 * the first id returned; an empty reply or list gives a toast instead.
	 */
	void readnextpart()
	{
		GaoINet net = new GaoINet();
		net.setCacheReadAllowed(true);
		net.setCacheWriteAllowed(true);
		net.requestAsync("http://api.example/php/taptap/gettaplist.php?act=getnexttappartid&tid="
				+ mtapitem.id + "&curpid=" + curtappart.id + "&" + UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
			
			@Override
			public void onGaoNetResponseComplete(String result) {
				if (!TextUtils.isEmpty(result)) {
					ArrayList<TapPartItem> plist = RequestUtils.parseTapPartID(result);
					if (plist.size() > 0) {
						readTapPart(plist.get(0));
					}
					else {
						BaseToast.show("没有更多章节");
					}
				}
				else {
					BaseToast.show("没有更多章节");
				}
			}
		});
	}

	/**
	 * Makes the given part current. It also clears that part's text, so delegate sees an empty
	 * list and treats the first page as a fresh start.
	 */
	void readTapPart(TapPartItem partitem)
	{
		curtappart = partitem;
		if (curtappart.textarr != null)
		{
			curtappart.textarr.clear();
		}
		// Dropped so that opening comments again builds a dispatcher for the new part.
		m_commentdispatcher = null;
		setPartUI();
    	 rootview.findViewById(R.id.lastpage).setVisibility(View.INVISIBLE);
    	 m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TAPPART_INFO,""+partitem.id,delegate);
    	 m_dispatcher.refresh(true);
		UmengEventTracker.trackTapClickPart(mtapitem.id, curtappart.id);
	}
	
	/**
	 * Wires the comment panel. The inflated header's container is the spinner at the top, shown
	 * while an older page loads.
	 */
	void initcommentpanel()
	{
		commentpanel = rootview.findViewById(R.id.commentpanel);
		commentpanel.setOnClickListener(onclick);
		commentpanel.findViewById(R.id.closecomment).setOnClickListener(onclick);
		View send = rootview.findViewById(R.id.sendbtn);
		send.setOnClickListener(onclick);
		commentAdapter = new TapCommentAdapter(this, comDialogdelegate);
		commentlist = (ListView) commentpanel.findViewById(R.id.comment_list);
		View head = LayoutInflater.from(this).inflate(R.layout.commenthead, null);
		commentheadview = head.findViewById(R.id.container);
		commentlist.addHeaderView(head);
		commentlist.setAdapter(commentAdapter);
		commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					binitscroll = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load older comments once the user has scrolled to the top
				if (firstVisibleItem == 0 && !bloadMoreComment
						&& m_commentdispatcher != null && bneedMoreComment
						&& binitscroll) {
					// Set before the request, so further onScroll calls during loading do not
					// queue more pages.
					bloadMoreComment = true;
					m_commentdispatcher.requestNextPage();
					binitscroll = false;
					commentheadview.setVisibility(View.VISIBLE);
				}
			}

		});

	}
	
	/**
	 * Wires the part list: pull-to-refresh off, load-more on, and tapping a row opens that part
	 * and closes the panel.
	 */
	void initpartpanel()
	{
		View partpanel = rootview.findViewById(R.id.partpanel);
		partpanel.setOnClickListener(onclick);
		partpanel.findViewById(R.id.closepart).setOnClickListener(onclick);
		 m_xpartlist = (XListView) partpanel.findViewById(R.id.part_list);
		  m_xpartlist.setPullRefreshEnable(false);
	       m_xpartlist.setPullLoadEnable(true);
	       PLA_AdapterView.OnItemClickListener o = new PLA_AdapterView.OnItemClickListener() {

	              @Override
	              public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
	                  TapPartItem item =  (TapPartItem) parent.getItemAtPosition(position);
	                  if(item != null) {
	                  	readTapPart(item);
	                  	showPartPanel(false);
	                  }
	              }
	          };
	       m_xpartlist.setOnItemClickListener(o);
	       m_xpartlist.setXListViewListener(partListener);
	       partAdapter = new TapPartAdapter(this);
	       m_xpartlist.setAdapter(partAdapter);
		
	}
	
	/**
	 * Replying needs a login. Otherwise the login is started and no reply target is set; on
	 * success the hint names the target.
	 */
	void replycomment(CommentInfo info)
	{
		if (!ModMgr.getUserMgr().isLogin())
		{
			ModMgr.getUserMgr().Login(this);
			return;
		}
		
		replyID = info.rid;
		replyName = info.username;
		EditText bar = (EditText) rootview.findViewById(R.id.commentbar);
		bar.setFocusable(true);
		bar.setFocusableInTouchMode(true);
	     bar.requestFocus();
	     bar.setHint("回复" + info.username + ":");
	     UIUtils.showKeyboard(bar);
	}
	
	/**
	 * Resets the reply target and restores the default hint.
	 */
	public void clearreply()
	{
		replyID = "";
		replyName = "";
		EditText bar = (EditText) rootview.findViewById(R.id.commentbar);
		bar.setHint("说点什么吧");
	}
	
	/**
	 * Opening clears any reply target, builds the dispatcher for the current part if none exists
	 * and always reloads with refresh(true). Closing only hides the panel and keeps the loaded
	 * comments.
	 */
	void showCommentPanel(boolean bshow)
	{
		if (bshow == mbshowComment)
		{
			return;
		}
		mbshowComment = bshow;
		View cp = rootview.findViewById(R.id.commentpanel);
		if (mbshowComment)
		{
			clearreply();
			cp.setVisibility(View.VISIBLE);
			if (m_commentdispatcher == null)
			{
				commentAdapter.setTap(mtapitem, curtappart);
				m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TAPPART_COMMENT, ""+curtappart.id, commentdel);
			}
			m_commentdispatcher.refresh(true);
		}
		else {
			cp.setVisibility(View.INVISIBLE);
		}
	}
	
	void showPartPanel(boolean bshow)
	{
		if (bshow == mbshowPartView)
		{
			return;
		}
		mbshowPartView = bshow;
		View cp = rootview.findViewById(R.id.partpanel);
		if (mbshowPartView)
		{
			cp.setVisibility(View.VISIBLE);
			// Marks the current part in the list before any reload.
			partAdapter.setCurPart(curtappart);
			partAdapter.notifyDataSetChanged();
			 if (m_partdispatcher == null)
		       {
					m_partdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TAPTAP_PART,
							"" + mtapitem.id, partdel);
		       }
			 // As in loaddata, the owner's request uses refresh(false) and any other user's uses
			 // refresh(true).
			 if (mtapitem.uid == ModMgr.getUserMgr().getUserID())
			 {
				 m_partdispatcher.refresh(false);
			 }
			 else {
				m_partdispatcher.refresh(true);
			}
			
		}
		else {
			cp.setVisibility(View.INVISIBLE);
		}
	}
	
	     
	/**
	 * Shows one more line per tap. Nothing happens while the part has no text list.
	 */
	void readNextText() {
		if (curtappart.textarr == null)
		{
			return;
		}
		 readpos++;
		// prefetch the next page shortly before running out of loaded lines
		if (readpos > curtappart.textarr.size() - 5 && curtappart.textarr.size() < curtappart.textnum)
		{
			m_dispatcher.requestNextPage();
		}
		         // readpos has already been advanced, so it points at the line to show now; when
		         // it runs past the loaded lines it is stepped back so no line is skipped when the next page arrives.
		         if (curtappart.textarr.size() > readpos) {
		        	 TextItem item = curtappart.textarr.get(readpos);
                 mtextAdapter.addItem(item);
                 UmengEventTracker.trackTapClick(mtapitem.id);
             }
             else if (curtappart.textarr.size() < curtappart.textnum) {
            	 readpos--;
             }
             else if (curtappart.textarr.size() == curtappart.textnum) {
            	 View  lastpage = rootview.findViewById(R.id.lastpage);
                 lastpage.setVisibility(View.VISIBLE);
             	Animation alphaAnim = new AlphaAnimation(0,1);
    	        alphaAnim.setDuration(300);
    	        lastpage.startAnimation(alphaAnim);
    	       setlastviewstatus();
             }
             // The first tap turns off the tap tip shown by delegate.
             ConfMgr.setBoolValue("appconfig", "taptip", false, false);
         
             setProgress();
	}
	
	/**
	 * Next is shown while parts remain after this one: partnum 5 with partindex 3 gives 5 > 4, so
	 * next shows, while partindex 4 shows the end view.
	 */
	void setlastviewstatus()
	{
		View  lastpage = rootview.findViewById(R.id.lastpage);
		 View endview = lastpage.findViewById(com.analytics.R.id.end);
		 View nextbtn = lastpage.findViewById(R.id.nextbtn);
		 nextbtn.setOnClickListener(onclick);
		if (mtapitem.partnum > curtappart.partindex+1)
		{
			 endview.setVisibility(View.INVISIBLE);
			 nextbtn.setVisibility(View.VISIBLE);
		}
		 else {
			 endview.setVisibility(View.VISIBLE);
			 nextbtn.setVisibility(View.INVISIBLE);
		}
	}
	 
	 /**
	  * Integer percent of lines read: readpos 7 of textnum 40 gives 700 / 40 = 17. A textnum of
	  * zero or less shows 0 and avoids dividing by zero.
	  */
	 void setProgress()
	 {
		 ProgressBar pbar = (ProgressBar) rootview.findViewById(R.id.progress);
		 if (mtapitem == null ||  curtappart.textnum <= 0)
		 {
			 pbar.setProgress(0);
		 }
		 else {
			pbar.setProgress(readpos * 100 / curtappart.textnum);
		 }
	 }

	/**
	 * Only stores the new intent; the shown tap is not re-read from it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	/**
	 * Requests the tap's data through delegate. The owner's request uses refresh(false) and any
	 * other user's uses refresh(true).
	 */
	private void loaddata()
	{
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TAPTAP_INFO,""+mtapitem.id,delegate);
		if (mtapitem.uid == ModMgr.getUserMgr().getUserID())
		{
			 m_dispatcher.refresh(false);
		}
		else {
			m_dispatcher.refresh(true);
		}
		
	}

}
