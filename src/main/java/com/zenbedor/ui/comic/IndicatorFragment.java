/*
 * Hosts a row of tabbed child fragments in a paging view, with a title indicator strip kept in
 * step with the pages. Subclasses fill the shared tab list through supplyTabs, whose return value
 * picks the start tab. initViews then builds the adapter over that same list, so this class, the
 * adapter and the indicator all read one list. Each TabInfo builds its fragment lazily by
 * reflection and hands it a key, and the adapter writes the live fragment back into the TabInfo.
 * That stored fragment is how getTopFragment, Pause, Resume and navigate reach the page.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.cp.UserPicFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.ILibRefresh;
import com.zenbedor.ui.music.MusicFragment;
import com.zenbedor.ui.search.SearchResultFragment;
import com.zenbedor.ui.user.CommentFragment;
import com.zenbedor.ui.user.UserMusicFragment;
import com.zenbedor.ui.video.AnimFragment;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

public class IndicatorFragment extends BaseSwipeFragment implements ViewPager.OnPageChangeListener {

    public static final String Tag = "IndicatorFragment";

    protected View m_rootView;
    protected ViewPagerCompat mPager;
    protected TitleIndicator mIndicator;
    /**
     * Index of the page now shown; set from supplyTabs at start and from onPageSelected
     * afterwards.
     */
    protected int mCurrentTab = 0;
    /**
     * Tab that was current when scrolling last came to rest; holds -1 until initViews runs.
     */
    protected int mLastTab = -1;;

    /**
     * Shared by reference with MyAdapter and the indicator, so tabs added here are seen by both;
     * cleared and set to null in onDestroy.
     */
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected MyAdapter myAdapter = null;

    public TitleIndicator getIndicator() {
        return mIndicator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must hold views with the ids pager and pagerindicator, since initViews looks
        // them up; a subclass overriding creatview has to keep both ids.
        m_rootView = creatview(inflater, container);
        // Must run before the margin calls below, because it is what assigns mPager.
        initViews();
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
        mPager.setPageMarginDrawable(R.color.page_viewer_margin_color);

        return m_rootView;
    }

    public View creatview(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.titled_fragment_tab, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mTabs.clear();
        // getFragmentById checks for this null list and returns null once the fragment is
        // destroyed.
        mTabs = null;
        myAdapter = null;
        mPager = null;
        mIndicator = null;
    }

    private final void initViews() {
        // supplyTabs both fills mTabs and returns the start index, so a subclass must add at least
        // one tab and return an index inside the list for the get below to succeed.
        mCurrentTab = supplyTabs(mTabs);
        // Only the start tab is flagged to load data; createFragment passes the flag on when it
        // builds a BaseFragment.
        mTabs.get(mCurrentTab).bneedloaddata = true;
        myAdapter = new MyAdapter(getActivity(), this.getChildFragmentManager(),
                mTabs, this);

        mPager = (ViewPagerCompat) m_rootView.findViewById(R.id.pager);

        mPager.setAdapter(myAdapter);
        mPager.setOnPageChangeListener(this);
        // A limit equal to the tab count keeps every page alive once built, so the fragment stored
        // in each TabInfo stays the one in the pager.
        mPager.setOffscreenPageLimit(mTabs.size());

        mIndicator = (TitleIndicator) m_rootView.findViewById(R.id.pagerindicator);
        mIndicator.init(mCurrentTab, mTabs, mPager);
        mPager.setCurrentItem(mCurrentTab);
        // The start tab counts as both current and last settled.
        mLastTab = mCurrentTab;
    }

    @Override
    public void Pause() {
        // The bounds check guards mTabs.get, and the fragment stays null until the adapter has
        // instantiated that page; only the current tab receives the forwarded pause.
        if (mCurrentTab < mTabs.size()) {
            TabInfo tab = mTabs.get(mCurrentTab);
            if (tab.fragment != null)
                tab.fragment.onPause();
        }
    }

    @Override
    public void Resume() {
        if (mCurrentTab < mTabs.size()) {
            TabInfo tab = mTabs.get(mCurrentTab);
            if (tab.fragment != null)
                tab.fragment.onResume();
        }
    }

    /**
     * Describes one tab: id, title, icon, optional key and the fragment class to build. Only id,
     * name, icon and notifyChange are written to a Parcel; key, fragmentClass, hasTips and the
     * fragment are not, so a TabInfo read back from a Parcel has them at their defaults.
     */
    public static class TabInfo implements Parcelable {
        private int id;
        public String name = null;
        private int icon;
        public boolean hasTips = false;
        public Fragment fragment = null;
        public boolean notifyChange = false;
        public String key = null;
        public boolean bneedloaddata = false;
        public Class fragmentClass = null;

        /**
         * hasNew becomes hasTips, and the icon is left at 0.
         */
        public TabInfo(int tabId, String tabName, boolean hasNew,
                Class fragment) {
            this(tabId, tabName, 0, fragment);
            hasTips = hasNew;
        }

        public TabInfo(Parcel in) {
            id = in.readInt();
            name = in.readString();
            icon = in.readInt();
            notifyChange = (in.readInt() == 1);
        }

        public TabInfo(int tabId, String tabName, int icon, Class fragment) {
            this.name = tabName;
            this.id = tabId;
            this.icon = icon;
            fragmentClass = fragment;
        }

        public TabInfo(int tabId, String tabName, Class fragment) {
            this(tabId, tabName, 0, fragment);
        }

        /**
         * Leaves the icon at 0; the key is handed to the fragment later in createFragment.
         */
        public TabInfo(int tabId, String tabName, String key, Class fragment) {
            this.name = tabName;
            this.id = tabId;
            this.key = key;
            fragmentClass = fragment;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getIcon() {
            return icon;
        }

        /**
         * Builds the fragment once through the public no-argument constructor of fragmentClass and
         * caches it. Later calls return that same instance, or the one instantiateItem stored. A
         * reflection failure is printed and null is returned.
         */
        public Fragment createFragment() {
            if (fragment == null) {
                try {
                    fragment = (Fragment) fragmentClass.getConstructor()
                            .newInstance();
                    // Each listed fragment type receives the tab key through its own setKey; any
                    // other type gets no key.
                    if (fragment instanceof ComicLibFragment) {
                        ComicLibFragment pageInfo = (ComicLibFragment) fragment;
                        pageInfo.setKey(key);
                    } else if (fragment instanceof UserPicFragment) {
                        UserPicFragment mUserFragment = (UserPicFragment) fragment;
                        mUserFragment.setKey(key);
                    } else if (fragment instanceof SearchResultFragment) {
                        SearchResultFragment mSearchFragment = (SearchResultFragment) fragment;
                        mSearchFragment.setKey(key);
                    } else if (fragment instanceof CommentFragment) {
                        CommentFragment commentFragment = (CommentFragment) fragment;
                        commentFragment.setKey(key);
                    } else if (fragment instanceof AnimFragment) {
                        AnimFragment animFragment = (AnimFragment) fragment;
                        animFragment.setKey(key);
                    } else if (fragment instanceof UserMusicFragment) {
                        UserMusicFragment musicFragment = (UserMusicFragment) fragment;
                        musicFragment.setKey(key);
                    } else if (fragment instanceof MusicFragment) {
                        MusicFragment musicFragment = (MusicFragment) fragment;
                        musicFragment.setKey(key);
                    }

                    // Carries over the start-tab load flag that initViews set.
                    if (bneedloaddata && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).bneedloaddata = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return fragment;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeInt(icon);
            // Booleans travel as int 1 or 0, and the Parcel constructor reads the fields back in
            // this same order.
            dest.writeInt(notifyChange ? 1 : 0);
        }

        public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
            public TabInfo createFromParcel(Parcel in) {
                return new TabInfo(in);
            }

            public TabInfo[] newArray(int size) {
                return new TabInfo[size];
            }
        };
    }

    public void addTabInfo(TabInfo tab) {
        mTabs.add(tab);
        // Needs initViews to have run so that myAdapter is set; because the adapter reads this
        // same list, notifying it is enough for the pager to show the new tab.
        myAdapter.notifyDataSetChanged();
    }

    public void addTabInfos(ArrayList<TabInfo> tabs) {
        mTabs.addAll(tabs);
        myAdapter.notifyDataSetChanged();
    }

    public Fragment getTopFragment() {
        if (mCurrentTab < mTabs.size()) {
            return mTabs.get(mCurrentTab).fragment;
        }
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Turns page index and offset into one pixel offset, where each page step is the pager
        // width plus the margin. Example: width 1000, margin 20, position 2 and offset 300 give
        // 1020*2+300 = 2340.
        mIndicator
                .onScrolled((mPager.getWidth() + mPager.getPageMargin())
                        * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator switches before the bounds check; the tab name is tracked as an analytics
        // event only for an index inside the list.
        mIndicator.onSwitched(position);
        mCurrentTab = position;

        if (position >= 0 && position < mTabs.size()) {
            TabInfo info = mTabs.get(position);
            UmengEventTracker.trackIndicatorClick(info.name);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // mLastTab changes only once scrolling stops, so during a swipe it still holds the
            // previous settled tab.
            mLastTab = mCurrentTab;
        }
    }

    /**
     * Hook called by MyAdapter.getItem for each fragment it returns; it does nothing here and is
     * meant for subclasses to override.
     */
    public void createSubFragment(Fragment frag) {
    }

    /**
     * Linear search by tab id that returns the first match, or null when nothing matches or the
     * list has been cleared.
     */
    public TabInfo getFragmentById(int id) {
        if (mTabs == null)
            return null;
        int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            TabInfo f = mTabs.get(i);
            if (f.getId() == id) {
                return f;
            }
        }
        return null;

    }

    /**
     * Jumps to the first tab whose id matches. When rerresh is set and that tab's fragment exists
     * and implements ILibRefresh, it also asks the fragment to refresh. An unknown id changes
     * nothing.
     */
    public void navigate(int id, boolean rerresh) {
        int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            TabInfo f = mTabs.get(i);
            if (f.getId() == id) {
                mPager.setCurrentItem(i);
                if (rerresh) {
                    Fragment fragment = mTabs.get(i).fragment;
                    if (fragment instanceof ILibRefresh) {
                        ((ILibRefresh) fragment).doLibRefresh();
                    }
                }
                break;
            }
        }
    }

    /**
     * The default adds no tabs; a subclass adds its tabs to the given list and returns the index
     * to show first.
     */
    protected int supplyTabs(List<TabInfo> tabs) {
        return 0;
    }

    class PageInfo {
        int index;
        String title;
        String key;
    }

}
