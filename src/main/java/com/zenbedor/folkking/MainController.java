/*
 * Builds and runs the app's main tabbed screen: onCreate picks a full five-tab or reduced four-tab
 * table, creates one TabHost tab and one fragment per table entry, and wires the search bar,
 * login/avatar area, reward icon and mini music panel. The chosen table and the fragment array are
 * used in parallel, and a table position is the tab index used by the tab listener, pause/resume,
 * changeTitle and the search shortcut. Updates from the user manager, new-tag and music observers
 * change the avatar, badges and the rotating cover, and the registrations made in onCreate are
 * removed in onDestroy.
 */
package com.zenbedor.folkking;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.fragment.ViewController;
import com.zenbedor.ui.music.MusicIndicatorFragment;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.setting.SettingFragment;
import com.zenbedor.ui.setting.app.AppFragment;
import com.zenbedor.ui.social.VipRankTipFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimIndicatorFragment;
import com.zenbedor.ui.waterfall.ImageWorker;

public class MainController extends ViewController implements IUserMgrObserver,IMusicObserver {
	/**
	 * Describes one tab: strTabName keys the indicator's status image, strTabID is the TabHost
	 * tag, iViewID is the container view that is both the tab content and the fragment's parent,
	 * strTag is the fragment tag, and strTitle is the header text.
	 */
	class FragmentInfo
	{
		public String strTabName;
		public String strTabID;
		public int iViewID;
		public Class fragmentClass;
		public String strTag;
		public String strTitle;
		public FragmentInfo(String strTabName,String strTabID,int iViewID,Class fragmentClass,String strTag,String strTitle)
		{
			this.strTabName = strTabName;
			this.strTabID = strTabID;
			this.iViewID = iViewID;
			this.fragmentClass = fragmentClass;
			this.strTag = strTag;
			this.strTitle = strTitle;
		}
		
		/**
		 * Builds the fragment by reflection through its public no-argument constructor; any
		 * failure is printed and null is returned.
		 */
		public BaseFragment createFragment()
		{
			BaseFragment newFrag = null;
			try
			{
				newFrag =(BaseFragment) fragmentClass.getConstructor().newInstance();
			}catch (Exception e) {
				e.printStackTrace();
			} 
			
			return newFrag;
		
		}
	}
	/**
	 * The table's array order defines the tab index, so frags[i] and nseltab always refer to the
	 * entry at position i here.
	 */
	private FragmentInfo[] m_fragmentInfo = {
			new FragmentInfo("home", "tab0", R.id.tabview1, CPIndicatorFragment.class, "CPIndicatorFragment","图片"),
			new FragmentInfo("anim", "tab1", R.id.tabview2, AnimIndicatorFragment.class, "AnimIndicatorFragment","视频"),
			new FragmentInfo("music","tab2", R.id.tabview3, MusicIndicatorFragment.class, "MusicIndicatorFragment","音乐"),
			new FragmentInfo("app",  "tab3", R.id.tabview4, AppFragment.class, "AppFragment","软件"),
			new FragmentInfo("fav",  "tab4", R.id.tabview5, SettingFragment.class, "SettingFragment","设置"),

	};
	
	/**
	 * Delay-mode table: four tabs, with the video tab placed in the tabview4 container and the
	 * settings entry keeping tab ID "tab4" as in the full table.
	 */
	private FragmentInfo[] m_delayfragmentInfo = {
			new FragmentInfo("pic", "tab0", R.id.tabview1, CPIndicatorFragment.class, "CPIndicatorFragment","图片"),
			new FragmentInfo("anim", "tab1", R.id.tabview4, AnimIndicatorFragment.class, "AnimIndicatorFragment","视频"),
			new FragmentInfo("music","tab2",  R.id.tabview3, MusicIndicatorFragment.class, "MusicIndicatorFragment","音乐"),
			new FragmentInfo("fav","tab4", R.id.tabview5, SettingFragment.class, "SettingFragment","设置"),
	};
	
	/**
	 * Holds the fragments created in onCreate, index for index with the table in use; they stay
	 * null until the fragment transaction loop fills them.
	 */
	private BaseFragment[]frags = new BaseFragment[m_fragmentInfo.length];
	private BaseFragment[]fragsDelay = new BaseFragment[m_delayfragmentInfo.length];
	
	ImageWorker m_imgWorker;
	/**
	 * Array index (not tab ID) of the last tab whose fragment was resumed; it starts at 0 and the
	 * search shortcut reads it.
	 */
	int	nseltab;
	public MainController(Activity activity) {
		super(activity);
	}
	private View getTabView()
	{
		View ret = View.inflate(mainActivity, R.layout.tabbtn, null);
		
		return ret;
	}
	
	/**
	 * Returns 3 when ads are delayed or the IP is forbidden, otherwise 5; the tab listener uses
	 * this value minus one as the tab index that clears the yellow tip.
	 */
	private int gettabcount()
	{
		if(LocalADMgr.getInstance().isDelayShowAD() || AppInfo.isForbIP())
			return 3;
		return 5;
	}
	@Override
	public void onCreate() {
		nseltab = 0;
		m_imgWorker = new ImageWorker(mainActivity, 200, 200);
		//判断是否是需要延时的
		if(LocalADMgr.getInstance().isDelayShowAD() || AppInfo.isForbIP() || LocalADMgr.getInstance().isDelayAppTab())
		{
			// Swaps the table and the fragment array together so their indices stay parallel; with
			// the reduced table, settings keeps ID "tab4" but sits at index 3.
			m_fragmentInfo = 	m_delayfragmentInfo;	
			frags = fragsDelay;
			
		}
		
		m_tabHost = (TabHost) mainActivity.findViewById(R.id.myTabHost);
		LogMgr.d("MainController", "onCreate");
		// A TabHost obtained with findViewById needs setup() before addTab, or adding tabs fails.
		m_tabHost.setup();
		for(int i=0;i<m_fragmentInfo.length;i++)
		{
			// Each indicator is a fresh tabbtn view, and the tab content is the same container
			// view that later receives that tab's fragment.
			View tab = getTabView();
			BaseImageView imageview =  ((BaseImageView)tab.findViewById(R.id.tip_image));
			imageview.setStatusImage(m_fragmentInfo[i].strTabName,mainActivity);
			m_tabHost.addTab(m_tabHost.newTabSpec(m_fragmentInfo[i].strTabID)
		    		.setIndicator(tab)
		    		.setContent(m_fragmentInfo[i].iViewID));
		}
		
		
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) {
				// bshowmusicplay only turns true in setPlayStatus, so the panel is not touched
				// here before anything has played; once it has, it is visible only on the "tab2"
				// and "tab4" tabs.
				if(bshowmusicplay)
				{
					//选中和音乐无关的TAB，隐藏播放面板
					if(!"tab2".equals(tabId) && !"tab4".equals(tabId))
					{
						playmusicpanel.setVisibility(View.INVISIBLE);
					}else
					{
						playmusicpanel.setVisibility(View.VISIBLE);
					}
				}
				
				//点击音乐TAB， 取消提示
				if("tab2".equals(tabId))
				{
					mainActivity.findViewById(R.id.musictip).setVisibility(View.INVISIBLE);
					ConfMgr.setIntValue("appconfig", "musictiptimes", 100, false);
				}
				// Entries are matched by tab ID rather than by position, so the reduced table,
				// where "tab4" is at index 3, resolves correctly.
				for(int i=0;i<m_fragmentInfo.length;i++)
				{
					if (tabId.contentEquals(m_fragmentInfo[i].strTabID)) {
						// On the setCurrentTab(0) call below the fragments do not exist yet, so
						// this null check skips resuming; nseltab also changes only when a
						// fragment is present.
						if(frags[i]!=null)
						{
							nseltab = i;
							frags[i].Resume();
							
							//点击我的TAB， 取消黄色提示
							if(i==gettabcount()-1)
								mainActivity.findViewById(R.id.maintab_tips).setVisibility(View.INVISIBLE);
						}
							
						break;

					}
				}
			}
		});
		// Runs before the fragments are created, so any tab-change callback it triggers finds null
		// fragments and does nothing to them.
		setCurrentTab(0);
		
		// Adds every fragment to its tab container with its tag in one transaction;
		// commitAllowingStateLoss lets the commit proceed even if the activity state was already
		// saved.
		FragmentTransaction ft = ((FragmentActivity) mainActivity)
				.getSupportFragmentManager().beginTransaction();
		for(int i=0;i<m_fragmentInfo.length;i++)
		{
			frags[i] = m_fragmentInfo[i].createFragment();
			ft.add(m_fragmentInfo[i].iViewID, frags[i], m_fragmentInfo[i].strTag);
		}
		
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commitAllowingStateLoss();

		TextView btn = (TextView) mainActivity.findViewById(R.id.feedback);
		setLoginStatus(ModMgr.getUserMgr().isLogin());
		btn.setOnClickListener(listener);
		
		ImageView user = (ImageView) mainActivity.findViewById(R.id.userface);
		user.setOnClickListener(listener);
		
		EditText editBtn = (EditText) mainActivity.findViewById(R.id.search_bar_et);
		if(!AppInfo.isForbIP())
			editBtn.setHint("搜图片.视频.轻音.漫画.次元号");
		// The field never takes focus, so touching it goes to touchListener, which opens the
		// search page instead of a keyboard.
		editBtn.setFocusable(false);
		editBtn.setOnTouchListener(touchListener);
		
		
		// Each of these registrations is matched by a detach in onDestroy, so the controller stops
		// receiving callbacks after destruction.
		MessageManager.getInstance()
		.attachMessage(MessageID.OBSERVER_USERMGR, this);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_NEWTAG, newob);
		ModMgr.getListMgr(); //促发收藏管理创建
		
		
		// The reward icon is made visible and clickable first, then hidden again in delayed-ad
		// mode, so the later check wins.
		View baoxiang = mainActivity.findViewById(R.id.baoxiang);
		baoxiang.setVisibility(View.VISIBLE);
		baoxiang.setOnClickListener(listener);
		
		
		
		if(LocalADMgr.getInstance().isDelayShowAD())
		{
			View tabad = mainActivity.findViewById(R.id.baoxiang);
			tabad.setVisibility(View.GONE);
		}
		
		// Repeats the work of IUserMgrObserver_LoginSuccess for a session that is already logged
		// in at startup.
		if(ModMgr.getUserMgr().isLogin())
		{
			FavoriteMgr.getInstance().updateFavoriteComic();
			ModMgr.getUserMgr().checkAdmin();
		}
		
		// Assigned before setPlayStatus below, which dereferences it when music is already
		// playing.
		playmusicpanel = mainActivity.findViewById(R.id.musicplaypanel);
		playmusicpanel.setOnClickListener(listener);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
		
		if(MusicControl.getInstance().isPlaying())
		{
			setPlayStatus(true);
		}
		

	}

	private TabHost m_tabHost;
	private View playmusicpanel;
	private boolean bshowmusicplay;
	private ObjectAnimator animator;
	/**
	 * Each callback shows a badge only for positive counts or a true flag and never hides it; the
	 * badges are hidden by tapping the avatar (fans) or selecting the tab at gettabcount()-1
	 * (yellow tip).
	 */
	NewTagObserver newob = new NewTagObserver() {
		public void INewTagObserver_UpdateNewFans(int count) {
			if(count>0)
			{
				TextView text = ((TextView)mainActivity.findViewById(R.id.newfans));
				text.setText(count+"");
				text.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void INewTagObserver_ScoreChange(int icount) {
			View tips = mainActivity.findViewById(R.id.maintab_tips);

			if(icount>0)
				tips.setVisibility(View.VISIBLE);
			
		}
		@Override
		public void INewTagObserver_UpdateComicOver(boolean over) {
			View tips = mainActivity.findViewById(R.id.maintab_tips);
			if(over)
				tips.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void INewTagObserver_UpdateCommentLikeAdd(int icount) {
			View tips = mainActivity.findViewById(R.id.maintab_tips);
			if(icount>0)
				tips.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void INewTagObserver_UpdateMessage(int icount) {
			View tips = mainActivity.findViewById(R.id.maintab_tips);
			if(icount>0)
				tips.setVisibility(View.VISIBLE);
			
		}
	};
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v == null)
				return false;
			
			if(v.getId() == R.id.search_bar_et)
			{
				// Maps the selected tab index to the search page index: 1, 2 and 3 keep their
				// value, and 0 or any other index, such as 4 for settings in the full table, gives
				// 0.
				int index=0;
				switch(nseltab)
				{
				case 1:
					index =1;
					break;
				case 2:
					index =2;
					break;
				case 3:
					index =3;
					break;
				}
				SearchOtherFragment otherFragment = SearchOtherFragment.newInstance(null, index);

				FragmentControl.getInstance().showMainFrag(otherFragment, "SearchOtherFragment");
				FragmentControl.getInstance().showMainFrag(new SearchOtherFragment(), "SearchOtherFragment");
				return true;
			}
			return false;
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Not logged in: the feedback text starts the login flow.
			if (v.getId() == R.id.feedback) {
				ModMgr.getUserMgr().Login(mainActivity);
			} else if (v.getId() == R.id.userface) {
				//管理员点击头像切换 ISFORTIP
				if(ModMgr.getUserMgr().getAdminType() == 2)
				{
					// For admin type 2, the avatar tap toggles ISFORTIP between "0" and "1",
					// clears UrlManagerUtils.tag_added and shows the new value in a toast; other
					// users open their user page and hide the new-fans badge.
					if(AppInfo.ISFORTIP=="0")
						AppInfo.ISFORTIP="1";
					else
						AppInfo.ISFORTIP="0";
					
					UrlManagerUtils.tag_added = null;
					BaseToast.show(AppInfo.ISFORTIP);
				
				}
				else
				{
					((TextView) mainActivity.findViewById(R.id.newfans)).setVisibility(View.INVISIBLE);
					SocialMgr.getInstance().showUserActivity(ModMgr.getUserMgr().getUserItem());
				}
			} else if(v.getId()==R.id.baoxiang )
			{
				BaseFragment fragment = new VipRankTipFragment();
				FragmentControl.getInstance().showMainFrag(fragment, "VipRankTipFragment");
			}else if(v.getId()==R.id.musicplaypanel)
			{
				Intent intent = new Intent(mainActivity, MusicPlayActivity.class);
				//启动
				mainActivity.startActivity(intent);
			}

		}
	};

	public void setCurrentTab(int index) {
		m_tabHost.setCurrentTab(index);
	}

	/**
	 * resID is used as an index into the table in use, not as a resource ID; for example, 2 sets
	 * the music title.
	 */
	public void changeTitle(int resID) {

		TextView title = (TextView) mainActivity.findViewById(R.id.headtitle);
		title.setText(m_fragmentInfo[resID].strTitle);

	}

	/**
	 * Fetches the avatar asynchronously; only a callback with bSmallPic true shows it, swapping
	 * the feedback text for the image.
	 */
	void getUserPic()
	{
		
		//用户头像
		SmallPicCacheMgr.asynGetPic(ModMgr.getUserMgr().getUserPicUrl(), new SmallPicCacheMgr.ISmallPicCacheListener(){

			@Override
			public void onGetPicFinish(boolean bSmallPic,
					String url, String localpath, Object tag,
					Bitmap bmp) {
				if (bSmallPic && mainActivity != null) {
					// Decodes the cached file at localpath; the bmp argument is not used.
					Bitmap bm = BitmapFactory.decodeFile(localpath);
					ImageView iv = (ImageView) mainActivity.findViewById(R.id.userface);
					iv.setImageBitmap(bm);
					iv.setVisibility(View.VISIBLE);
					TextView tv = (TextView) mainActivity.findViewById(R.id.feedback);
					tv.setVisibility(View.INVISIBLE);
				} 	
		
		}
		},null,true,null);
	}
	/**
	 * On login, the avatar becomes visible only once getUserPic's callback arrives; until then the
	 * previous visibility remains.
	 */
	void setLoginStatus(boolean bLogin) {
		if (bLogin) {
			getUserPic();
		} else {
			//头像
			ImageView iv = (ImageView) mainActivity.findViewById(R.id.userface);
			iv.setVisibility(View.INVISIBLE);

			TextView tv = (TextView) mainActivity.findViewById(R.id.feedback);
			tv.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Forwards the pause to the fragment of the current tab; the index check keeps it within the
	 * table in use.
	 */
	protected void pause() {
		int nIndex = m_tabHost.getCurrentTab();
		if (nIndex<m_fragmentInfo.length)
			frags[nIndex].onPause();
	}

	protected void resume() {
		int nIndex = m_tabHost.getCurrentTab();
		if (nIndex<m_fragmentInfo.length)
			frags[nIndex].onResume();
	}

	/**
	 * Refreshes the avatar, the favourite comics and the admin type, which the avatar click
	 * handler reads.
	 */
	public void IUserMgrObserver_LoginSuccess() {
		BaseToast.show("登录成功");
		setLoginStatus(true);
		FavoriteMgr.getInstance().updateFavoriteComic();
		ModMgr.getUserMgr().checkAdmin();
	}

	public void IUserMgrObserver_LoginFailed() {
		BaseToast.show("登录失败");
		setLoginStatus(false);
				
	}

	/**
	 * Resets the avatar area and clears the favourites for the logged-out user.
	 */
	public void IUserMgrObserver_LoginOut() {
		setLoginStatus(false);
		FavoriteMgr.getInstance().userLogout();
		
	}

	public void IUserMgrObserver_AutoLoginSuccess() {
		
	}

	public void IUserMgrObserver_OpenVip(int iResult) {
		
	}

	public void IUserMgrObserver_RefreshInfo() {
		getUserPic();
		
	}

	/**
	 * Detaches the same three registrations that onCreate attached.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance()
		.detachMessage(MessageID.OBSERVER_USERMGR, this);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_NEWTAG, newob);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
	}

	public Fragment getCurFrag() {
		return null;
	}

	/**
	 * Hides the reward icon only when removal is true; false leaves it unchanged.
	 */
	@Override
	public void IUserMgrObserver_RemoveAd(boolean bremove) {
		if(bremove)
		{
			View ad = mainActivity.findViewById(R.id.baoxiang);
			ad.setVisibility(View.GONE);
		}
		

	}
	
	/**
	 * true shows the mini panel with the current track's cover spinning; it returns early, showing
	 * nothing, when there is no current track. false only pauses the spin, leaving the panel and
	 * bshowmusicplay unchanged.
	 */
	void setPlayStatus(boolean bPlay){
		if(bPlay)
		{
			MusicItem item = MusicControl.getInstance().getPlayMusic();
			if(item==null)
				return;
			this.playmusicpanel.setVisibility(View.VISIBLE);
			ImageView cover = (ImageView)playmusicpanel.findViewById(R.id.cover);
			bshowmusicplay = true;
			m_imgWorker.loadImage("", item.thumb, cover);
			
			// The animator is built and started once, turning the cover 0 to 360 degrees every
			// 4000 ms at constant speed forever; later calls only resume it.
			if(animator==null)
			{
				   animator = ObjectAnimator.ofFloat(cover, "rotation", 0f, 360f);  
				        // 设置动画时间  
				        animator.setDuration(4000);  
				        animator.setInterpolator(new LinearInterpolator());  
				        animator.setRepeatCount(ObjectAnimator.INFINITE);  
				        animator.setRepeatMode(ObjectAnimator.RESTART);  
				        animator.start();  

			}
			
			if(animator!=null)
				animator.resume();

		}else
		{
			if(animator!=null)
				animator.pause();
		}
	}
	@Override
	public void IMusicObserver_ChangeMusic() {
		
	}
	@Override
	public void IMusicObserver_PlayComplete() {
		
	}
	@Override
	public void IMusicObserver_PlayProgress(int playGress) {
		
	}
	@Override
	public void IMusicObserver_PlayRealStart() {
		
	}
	/**
	 * Shows or refreshes the panel when playback starts.
	 */
	@Override
	public void IMusicObserver_PlayStart() {
		setPlayStatus(true);
		
	}
	/**
	 * bPause is passed through unchanged, so true shows the panel and resumes the spin, and false
	 * pauses it.
	 */
	@Override
	public void IMusicObserver_PlayPause(boolean bPause) {
		setPlayStatus(bPause);
		
	}
}
