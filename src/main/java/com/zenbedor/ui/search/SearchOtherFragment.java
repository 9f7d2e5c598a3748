/*
 * Hosts a search screen with a text bar, a category panel and a history list above a pager of
 * result tabs, where each tab's page is a SearchResultFragment. Queries from the Enter key, the
 * search button, a history entry or a call to search() all go through searchData. searchData
 * screens the query against a configured forbidden list, admin codes, debug codes and numeric user
 * ids, then hands it to the current tab's result fragment and records it in history. Switching
 * tabs re-runs the stored key m_strKey on the newly selected tab. Pressing back first hides the
 * results and shows the category panel again, unless setReturnForce(true) was called.
 */
package com.zenbedor.ui.search;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseProgressDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;
import com.zenbedor.ui.comic.MyAdapter;
import com.zenbedor.ui.comic.TitleIndicator;
import com.zenbedor.ui.comic.ViewPagerCompat;
import com.zenbedor.ui.cp.ChannelLibFragment;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the search delegate for the embedded ChannelLibFragment and as the page-change listener
 * of its own pager.
 */
public class SearchOtherFragment extends BaseSwipeFragment implements
		SearchDelegate, ViewPager.OnPageChangeListener {
	public static final String Tag = "SearchOtherFragment";
	protected TitleIndicator mIndicator;
	protected ViewPagerCompat mPager;
	View rootview;
	EditText searchedit;
	View searchCat;
	/**
	 * Last query handed to the result tabs; starts as the "key" argument and is read by
	 * onPageSelected so a newly selected tab searches the same text.
	 */
	String m_strKey;
	MultipleTextView m_historyTV;
	/**
	 * Stored history plus, when non-empty, one trailing clear entry; its indices match the items
	 * shown in m_historyTV.
	 */
	List<String> m_searchHistory;

	public TitleIndicator getIndicator() {
		return mIndicator;
	}

	/**
	 * An empty or null key is stored as "", so the first-layout listener skips the initial search.
	 * defaulttab is not range-checked here; supplyTabs resets an out-of-range value to 0.
	 */
	public static final SearchOtherFragment newInstance(String key,
			int defaulttab) {

		SearchOtherFragment f = new SearchOtherFragment();
		if (TextUtils.isEmpty(key)) {
			key = "";
		}

		Bundle bundle = new Bundle(2);
		bundle.putString("key", key);
		bundle.putInt("defaulttab", defaulttab);
		f.setArguments(bundle);

		return f;
	}

	/**
	 * supplyTabs must fill mTabs before the adapter is built. The offscreen limit equals the tab
	 * count, so with three tabs every page stays created while off screen instead of being
	 * destroyed.
	 */
	private final void initViews() {
		mCurrentTab = supplyTabs(mTabs);
		myAdapter = new MyAdapter(getActivity(), getChildFragmentManager(),
				mTabs, null);

		mPager = (ViewPagerCompat) rootview.findViewById(R.id.pager);
		mPager.setAdapter(myAdapter);

		mPager.setOnPageChangeListener(this);
		mPager.setOffscreenPageLimit(mTabs.size());

		mIndicator = (TitleIndicator) rootview.findViewById(R.id.pagerindicator);
		mIndicator.init(mCurrentTab, mTabs, mPager);

		mPager.setCurrentItem(mCurrentTab);
		mLastTab = mCurrentTab;
	}

	/**
	 * Adds two or three tabs, with the third only when LocalADMgr says ads are not delayed. For
	 * example, a default tab of 2 with only two tabs gives 2 >= 2, so the pager opens on tab 0.
	 * COMIC_TAB is never added here.
	 */
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(PIC_TAB, "图片", "pic", SearchResultFragment.class));
		tabs.add(new TabInfo(VIDEO_TAB, "视频", "anim",
				SearchResultFragment.class));

		if (!LocalADMgr.getInstance().isDelayShowAD()) {
			tabs.add(new TabInfo(MUSIC_TAB, "轻音", "music",
					SearchResultFragment.class));
		}
		if (mDefaultTab >= tabs.size())
			mDefaultTab = 0;
		return mDefaultTab;
	}

	/**
	 * Only tabs whose fragment is a SearchResultFragment are cleared; a null fragment fails
	 * instanceof and is skipped.
	 */
	void clearSearchResult() {
		for (TabInfo info : mTabs) {
			if (info.fragment instanceof SearchResultFragment) {
				SearchResultFragment resultFrag = (SearchResultFragment) info.fragment;
				resultFrag.clearSearchResult();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Arguments are read before initViews because supplyTabs depends on mDefaultTab.
		Bundle bl = getArguments();
		if (bl != null) {
			m_strKey = bl.getString("key");
			mDefaultTab = bl.getInt("defaulttab");
		}

		View rootview = inflater.inflate(R.layout.search_other_fragment,
				container, false);

		// initViews looks views up through this field, so it must be set before that call.
		this.rootview = rootview;

		initViews();

		{
			mPager.setPageMargin(getResources().getDimensionPixelSize(
					R.dimen.page_margin_width));
			mPager.setPageMarginDrawable(R.color.page_viewer_margin_color);
		}

		searchCat = rootview.findViewById(R.id.searchcat);
		FragmentTransaction ft = this.getChildFragmentManager()
				.beginTransaction();
		// The category panel is placed in searchtippannel with this fragment as its delegate.
		ChannelLibFragment frag = new ChannelLibFragment();
		frag.setDelegate(this);
		ft.add(R.id.searchtippannel, frag);
		ft.commit();

		rootview.findViewById(R.id.search_bar_btn_clear).setOnClickListener(
				clickListener);
		Button clear_btn = (Button) rootview
				.findViewById(R.id.search_bar_btn_search);
		clear_btn.setOnClickListener(clickListener);
		clear_btn.setText(getResources().getString(R.string.search_bar_search_btn));

		BaseImageView goBackBtn = (BaseImageView) rootview
				.findViewById(R.id.returnbtn);
		goBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside the main activity the whole host activity is finished; inside it,
				// close() hides the keyboard and then closes the fragment.
				if (MainActivity.getInstance() != SearchOtherFragment.this
						.getActivity()) {
					SearchOtherFragment.this.getActivity().finish();

				} else {

					close();
				}
			}
		});

		searchedit = (EditText) (rootview.findViewById(R.id.searchbar));

		searchedit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key code is checked, and returning false lets the EditText still handle
				// the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					EditText searchBar = (EditText) (getView()
							.findViewById(R.id.searchbar));
					String key = searchBar.getText().toString();
					if (!TextUtils.isEmpty(key)) {
						searchData(key);
						searchBar.clearFocus();
						UIUtils.hideKeyboard(searchBar);
					}
				}
				return false;
			}
		});

		searchedit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				View btn = rootview.findViewById(R.id.search_bar_btn_clear);
				// Emptying the text brings the category panel back, but typing does not hide it;
				// only searchData hides it.
				if (TextUtils.isEmpty(s)) {
					btn.setVisibility(View.INVISIBLE);
					searchCat.setVisibility(View.VISIBLE);
				} else
					btn.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Run the initial search once the layout is ready
		rootview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The flag keeps the initial search to one run even if layout passes
						// arrive before the listener is removed.
						if (!bLoadData) {
							bLoadData = true;

							if (!TextUtils.isEmpty(m_strKey)) {
								searchData(m_strKey);
								// Setting the text after searching also fires onTextChanged, which
								// shows the clear button.
								searchedit.setText(m_strKey);
								UIUtils.hideKeyboard(searchedit);
							}

							ViewTreeObserver obs = rootview
									.getViewTreeObserver();

							// Below API 16 only the older, deprecated removal method exists.
							if (Build.VERSION.SDK_INT < 16) {
								obs.removeGlobalOnLayoutListener(this);
							} else {
								obs.removeOnGlobalLayoutListener(this);

							}

						}
					}
				});

		m_historyTV = (MultipleTextView) rootview.findViewById(R.id.search_tip_list);
		m_historyTV
				.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {

					@Override
					public void onMultipleTVItemClick(View view, int position) {

						// Ignores taps outside the list, including any tap when the list is empty.
						if (position < 0 || position >= m_searchHistory.size()) {
							return;
						}

						// The last item is the "clear history" entry
						if (position == m_searchHistory.size() - 1) {
							SearchHistory.getInstance().clearHistory();
							m_searchHistory.clear();
							m_historyTV.setTextViews(m_searchHistory);
							m_historyTV.invalidate();

						} else
							search(m_searchHistory.get(position));
					}

					@Override
					public void onCloseClick(View v, int index) {

					}
				});

		// When history has entries, the clear label becomes the last item. For example, three
		// stored keys give four items, and tapping position 3 clears the history. With no history,
		// the whole history section is hidden.
		m_searchHistory = SearchHistory.getInstance().getHistory();
		if (!m_searchHistory.isEmpty()) {
			m_searchHistory.add("清除搜索记录");
		} else {
			rootview.findViewById(R.id.search_history).setVisibility(View.GONE);

		}
		m_historyTV.setTextViews(m_searchHistory);


		return rootview;
	}
	
	/**
	 * Puts the key into the bar before searching so the bar matches the results shown, as the
	 * button path does.
	 */
	@Override
	public void search(String key) {

		EditText searchBar = (EditText) (getView().findViewById(R.id.searchbar));
		searchBar.setText(key);
		searchData(key);
		searchBar.clearFocus();
		UIUtils.hideKeyboard(searchBar);
	}

	// Handles admin cache-clearing codes and "fv<number>" comic lookups
	@SuppressLint("DefaultLocale")
	public boolean openHideMenu(String key) {

		// For any admin type above 0, the key is recorded in history before the codes are checked.
		// If no code matches, searchData records it again later. Type 1 handles codes 6 to 8, type
		// 3 handles only 5, and type 2 handles 1 to 8. Other types fall through to the "fv" check.
		int type = ModMgr.getUserMgr().getAdminType();

		if (type > 0) {

			SearchHistory.getInstance().addHistory(key);
			if (type == 1) {
				if ("7".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clpicrecent",
							"");
					return true;
				}

				if ("6".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache(
							"clshortcomic1", "短漫第一页");
					return true;
				}

				if ("8".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache(
							"resetuploadpic", "最新图片第一页");
					return true;
				}
			}
			if (type == 3 && "5".equals(key)) {
				SearchHistory.getInstance().addHistory(key);
				AdminMgr.getInstance().adminClearServerCache("clfeedrecent", "");
				return true;
			}

			if (type == 2) {

				if ("1".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache(
							"clrecentcache", "最新上传图片");
					return true;
				}

				if ("2".equals(key)) {
					AdminMgr.getInstance()
							.adminClearServerCache("cluserhot", "花花榜");
					return true;
				}

				if ("3".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clshortcomic",
							"短漫");
					return true;
				}

				if ("4".equals(key)) {
					AdminMgr.getInstance()
							.adminClearServerCache("clfeedlist", "feed");
					return true;
				}

				if ("5".equals(key)) {
					SearchHistory.getInstance().addHistory(key);
					AdminMgr.getInstance()
							.adminClearServerCache("clfeedrecent", "");
					return true;
				}

				if ("6".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache(
							"clshortcomic1", "短漫第一页");
					return true;
				}

				if ("7".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clpicrecent",
							"");
					return true;
				}

				if ("8".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache(
							"resetuploadpic", "最新图片第一页");
					return true;
				}

			}

		}

		if (!TextUtils.isEmpty(key)) {

			// The prefix check ignores case, but the digits come from the original key. For
			// example, "FV12" opens the comic with rid "12". "fvx" shows a toast and returns
			// false, so searchData goes on to run an ordinary search for "fvx".
			if (key.toLowerCase().startsWith("fv")) {

				String rid = key.substring(2);
				if (!StringUtils.isNumeric(rid)) {
					BaseToast.show("番号输入错误");
					return false;
				}

				ComicInfoBase comic = new ComicInfoBase();
				comic.rid = rid;
				if (comic != null) {
					FragmentControl.getInstance().showMainFrag(
							ComicInfoFragment.newInstance(comic, "fv"),
							"ComicInfoFragment");
					UmengEventTracker.trackComicOpen(comic, "fv");
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the comma-separated config value on every call and compares each entry exactly, with
	 * case. A null text never matches.
	 */
	boolean isforbidText(String text) {
		String[] forbid = StringUtils.split(ConfMgr.getStringValue(
				"appconfig", "server_forbid_search", ""), ',');

		for (int i = 0; i < forbid.length; i++) {
			if (text != null && text.equals(forbid[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks run in a fixed order, and each check that handles the key returns early: forbidden
	 * words, hidden admin and "fv" codes, debug codes, then the normal search.
	 */
	public void searchData(String key) {

		if (isforbidText(key)) {
			BaseToast.show("没有搜索结果");
			return;
		}

		if (openHideMenu(key))
			return;

		// Debug codes that display device and user identifiers
		if ("666666".equals(key)) {
			new AlertDialog.Builder(getActivity())
					.setMessage(
							"Device:" + ModMgr.getUserMgr().getDevice())
					.setPositiveButton("确定", null).show();
			return;
		}

		if ("777777".equals(key)) {
			new AlertDialog.Builder(getActivity())
					.setMessage("Device:" + DeviceInfo.DEVICE_ID)
					.setPositiveButton("确定", null).show();
			return;
		}

		if ("888888".equals(key)) {
			new AlertDialog.Builder(getActivity())
					.setMessage(
							"userid:" + ModMgr.getUserMgr().getUserID())
					.setPositiveButton("确定", null).show();
			return;
		}

		if ("999999".equals(key)) {
			new AlertDialog.Builder(getActivity())
					.setMessage("localDeviceID:" + AppInfo.LOCALDEVICEID)
					.setPositiveButton("确定", null).show();
			return;
		}

		if ("77fate33Zero".equals(key) || "fuciyuan".equals(key)) {

			AppInfo.changeforb();
			BaseToast.show("封印解除");
			return;
		}

		// A numeric key above 10000 opens that user's profile and still falls through to an
		// ordinary search. For example, "12345" does both, while "500" only searches. The 0
		// fallback keeps unparsed values below the threshold.
		if (StringUtils.isNumeric(key)) {
			int userid = StringUtils.String2Int(key, 0);
			if (userid > 10000) {
				UserItem user = new UserItem();
				user.id = userid;
				SocialMgr.getInstance().showUserActivity(user);
			}
		}
		m_strKey = key;
		UmengEventTracker.trackUserSearch(key);

		// Only the visible tab searches now; the other tabs pick up m_strKey when they are
		// selected.
		if (mTabs.get(mCurrentTab).fragment instanceof SearchResultFragment) {
			SearchResultFragment resultFrag = (SearchResultFragment) mTabs
					.get(mCurrentTab).fragment;
			resultFrag.search(key);
		}
		rootview.findViewById(R.id.searchresult).setVisibility(View.VISIBLE);
		// 搜索成功之后，记录搜索记录
		SearchHistory.getInstance().addHistory(key);
		// Hiding the category panel and setting the flag lets the back key restore the panel
		// later.
		searchCat.setVisibility(View.INVISIBLE);
		bShowSearchPanel = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void close() {
		// The keyboard is hidden before the base close while the edit view is still attached.
		UIUtils.hideKeyboard(searchedit);
		super.close();
	}

	/**
	 * True while search results are shown; it decides whether back is consumed.
	 */
	boolean bShowSearchPanel = false;

	/**
	 * When true, back is never consumed here, so the screen closes even while results are shown.
	 */
	boolean breturnforce = false;

	/**
	 * Returns true only when back was used to leave the results and return to the category panel.
	 * Every other key, and back with no results, returns false for the caller to handle.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bShowSearchPanel && breturnforce == false) {
				rootview.findViewById(R.id.searchresult).setVisibility(
						View.INVISIBLE);
				searchCat.setVisibility(View.VISIBLE);
				clearSearchResult();
				bShowSearchPanel = false;
				return true;
			}

		}
		return false;
	}

	@Override
	public void Pause() {

		UIUtils.hideKeyboard(searchedit);
	}

	/**
	 * Created lazily on the first showProcess call and reused afterwards.
	 */
	private BaseProgressDialog progressDialog = null;

	/**
	 * Can be called repeatedly; later calls only change the message on the same dialog. The cancel
	 * listener does nothing.
	 */
	protected final void showProcess(String msg) {
		if (progressDialog == null) {
			progressDialog = new BaseProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
						}
					});
		}

		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Does nothing if showProcess was never called or the dialog is already hidden.
	 */
	protected final void hideProcess() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Shared by the search and clear buttons and dispatched by view id. An empty query shows a
	 * prompt instead of searching.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}

			if (v.getId() == R.id.search_bar_btn_search) {
				EditText searchBar = (EditText) (getView().findViewById(R.id.searchbar));
				String key = searchBar.getText().toString();
				if (!TextUtils.isEmpty(key)) {
					searchData(key);
					searchBar.clearFocus();
					UIUtils.hideKeyboard(searchBar);
				} else {
					BaseToast.show("请输入搜索词");
				}
			} else if (v.getId() == R.id.search_bar_btn_clear) {
				EditText searchBar = (EditText) (getView().findViewById(R.id.searchbar));
				searchBar.setText("");
			}

		}
	};

	/**
	 * Index into mTabs of the selected page; onPageSelected updates it and searchData uses it.
	 */
	protected int mCurrentTab = 0;
	/**
	 * Set to the current tab once scrolling settles; -1 until initViews runs.
	 */
	protected int mLastTab = -1;
	protected int mDefaultTab = 0;
	/**
	 * Guards the one-time initial search in the first-layout listener.
	 */
	protected boolean bLoadData = false;
	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	protected MyAdapter myAdapter = null;

	/**
	 * Tab ids passed to TabInfo; supplyTabs adds them in this order, so each id equals its page
	 * index.
	 */
	public static final int PIC_TAB = 0;
	public static final int VIDEO_TAB = 1;
	public static final int MUSIC_TAB = 2;
	public static final int COMIC_TAB = 3;

	/**
	 * Converts the page-relative offset into an absolute scroll distance. For example, with a
	 * width of 1080, a margin of 20, position 1 and an offset of 300, the result is 1100 + 300 =
	 * 1400 pixels.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin())
				* position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {

		// The indicator is switched before the bounds check, so it always follows the pager.
		mIndicator.onSwitched(position);
		mCurrentTab = position;

		if (position >= 0 && position < mTabs.size()) {
			final TabInfo tab = mTabs.get(position);

			if (tab.fragment instanceof SearchResultFragment) {
				SearchResultFragment resultFrag = (SearchResultFragment) tab.fragment;
				if (resultFrag != null) {
					// Re-runs the stored key so the newly shown tab lists results for the same
					// query.
					resultFrag.search(m_strKey);
				}
			}

			UmengEventTracker.trackIndicatorClick(tab.name);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// mLastTab follows mCurrentTab only once a drag or settle has fully stopped.
		case ViewPager.SCROLL_STATE_IDLE:
			mLastTab = mCurrentTab;
			break;
		default:
			break;
		}

	}

	/**
	 * Lets the caller decide whether back skips the step that returns from results to the category
	 * panel.
	 */
	public void setReturnForce(boolean en) {
		breturnforce = en;
	}
}
