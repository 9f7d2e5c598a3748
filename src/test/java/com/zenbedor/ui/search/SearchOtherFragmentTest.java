/*
 * Tests the search page in three ways. It is opened from the header's search bar to run a hot word
 * and keep a history. Special codes open a comic or a user page, or are refused. SearchActivity is
 * also started with a key, a tab and a return flag. Each test starts the app through the base
 * class, and every search is followed by run() so that results posted to the main looper arrive
 * before the checks. The SearchHistory singleton, the FragmentControl stack and the forbidden-word
 * config value are shared, and the second test sets that value back to empty at the end.
 * Assertions compare the bracketed text that texts() gives for a view tree.
 */
package com.zenbedor.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.user.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchOtherFragmentTest extends WithStartedApp {

    /** The header's search bar opens one search page; a hot word searched shows its pictures and joins the history. */
    @Test
    public void searchesFromTheHeaderBarAndKeepsTheHistory() {
        // The history is cleared right after start, so the history panel begins hidden and the
        // later history check sees only this test's search.
        start();
        SearchHistory.getInstance().clearHistory();
        SearchOtherFragment search = openSearch();
        View root = search.getView();
        assertEquals(View.GONE, root.findViewById(R.id.search_history).getVisibility());
        // the hot searches (the first ten of twelve) and the picture channels
        String hot = texts(root.findViewById(R.id.hotsearch));
        assertTrue(hot, hot.startsWith("[1][耽美][2][短漫]") && hot.endsWith("[10][漫画]"));
        assertTrue(texts(root.findViewById(R.id.searchtippannel)).contains("[萌宠]"));

        // the third hot word: its panel's id is 1000 and its index
        root.findViewById(1002).performClick();
        // 600 ms of main-looper time lets the search request finish and the result pager fill.
        run(600);
        assertEquals("古风", ((EditText) root.findViewById(R.id.searchbar)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.searchresult).getVisibility());
        String found = texts(root.findViewById(R.id.pager));
        assertTrue(found, found.contains("[画了第2张][墨白]") && found.contains("[画了第12张][墨白]"));
        assertFalse(found, found.contains("画了第1张"));
        // a picture found opens in the preview, with the pictures found to page through
        SearchResultFragment pics = (SearchResultFragment) search.mTabs.get(SearchOtherFragment.PIC_TAB).fragment;
        pics.m_xListView.performItemClick(pics.m_xListView, 1, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview's "pic" bundle carries the serialized PicLibResponse, and its list holds 6
        // pictures.
        assertEquals(6, ((PicLibResponse) preview.getBundleExtra("pic").getSerializable("picarr")).funnyPicList.size());

        // back shows the hot words again; the page opened later shows the history
        pressBack(activity);
        // The first back goes from the results to the hot words; the second pops the search page,
        // leaving an empty top fragment name.
        assertEquals(View.VISIBLE, root.findViewById(R.id.searchcat).getVisibility());
        pressBack(activity);
        assertEquals("", FragmentControl.getInstance().getTopFragmentName());
        search = openSearch();
        View history = search.getView().findViewById(R.id.search_tip_list);
        // The reopened page lists the one search, 古风, followed by the clear entry; clicking child
        // 1 empties both the view and SearchHistory.
        assertEquals("[古风][清除搜索记录]", texts(history));
        ((ViewGroup) history).getChildAt(1).performClick();
        assertEquals("", texts(history));
        assertTrue(SearchHistory.getInstance().getHistory().isEmpty());
    }

    /** fv and a number open a comic, a number over 10000 a user page; a forbidden word finds nothing. */
    @Test
    public void specialCodesOpenAComicOrAUserPage() {
        start();
        SearchOtherFragment search = openSearch();
        // "fv" followed by a number pushes ComicInfoFragment, and back returns to the search page.
        searchFor(search, "fv1");
        assertEquals("ComicInfoFragment", FragmentControl.getInstance().getTopFragmentName());
        assertTrue(FragmentControl.getInstance().getTopFragment() instanceof ComicInfoFragment);
        pressBack(activity);

        // "fvx" has no number after "fv", so a toast is raised and the search page stays on top.
        searchFor(search, "fvx");
        assertEquals("番号输入错误", ShadowToast.getTextOfLatestToast());
        assertEquals("SearchOtherFragment", FragmentControl.getInstance().getTopFragmentName());

        // 10002 is over 10000, so the search starts UserInfoActivity.
        searchFor(search, "10002");
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());

        // The forbidden list is comma-separated in the "appconfig" settings; a search for one of
        // its words raises the no-results toast and leaves the result panel invisible.
        ConfMgr.setStringValue("appconfig", "server_forbid_search", "坏词,禁词", false);
        pressBack(activity);
        searchFor(search, "禁词");
        assertEquals("没有搜索结果", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, search.getView().findViewById(R.id.searchresult).getVisibility());
        // The list is restored to empty once the check is done.
        ConfMgr.setStringValue("appconfig", "server_forbid_search", "", false);
    }

    /** A comic page's search opens on its key and tab; with "return" the back key leaves the page. */
    @Test
    public void searchActivitySearchesTheKeyItIsGiven() {
        start();
        // SearchActivity reads a "para" bundle: the key to search, the tab to open and a return
        // flag.
        Bundle para = new Bundle();
        para.putString("key", "视频");
        para.putInt("tab", SearchOtherFragment.VIDEO_TAB);
        para.putInt("return", 1);
        final SearchActivity page = Robolectric.buildActivity(SearchActivity.class,
                new Intent(activity, SearchActivity.class).putExtra("para", para)).setup().get();
        // The decor view is measured before and after the results arrive, so the pager's rows have
        // been laid out when texts() reads them.
        layout(page);
        run(1000);
        layout(page);
        View root = page.fragment.getView();
        assertEquals("视频", ((EditText) root.findViewById(R.id.searchbar)).getText().toString());
        assertEquals(SearchOtherFragment.VIDEO_TAB, page.fragment.mCurrentTab);
        String found = texts(root.findViewById(R.id.pager));
        // The video tab lists items 1 through 10 and nothing numbered 11.
        assertTrue(found, found.contains("[第1个视频]") && found.contains("[第10个视频]") && !found.contains("第11个"));
        // With return set to 1, back finishes the activity.
        pressBack(page);
        assertTrue(page.isFinishing());
    }

    /**
     * The tap is sent as a raw down and up touch pair at (5,5), 50 ms apart. 1000 ms of looper
     * time then lets the search page get pushed before the top fragment is checked.
     */
    private SearchOtherFragment openSearch() {
        View bar = activity.findViewById(R.id.search_bar_et);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(1000);
        assertEquals("SearchOtherFragment", FragmentControl.getInstance().getTopFragmentName());
        return (SearchOtherFragment) FragmentControl.getInstance().getTopFragment();
    }

    /**
     * The text is set, the search button is clicked, and 600 ms of main-looper time is run so the
     * result arrives.
     */
    private void searchFor(SearchOtherFragment search, String key) {
        ((EditText) search.getView().findViewById(R.id.searchbar)).setText(key);
        search.getView().findViewById(R.id.search_bar_btn_search).performClick();
        run(600);
    }

    /**
     * Both the down and the up event are sent because Activity handles back on the key up that
     * follows a tracked key down.
     */
    private static void pressBack(android.app.Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The decor view is measured exactly to WIDTH by HEIGHT from the base class and laid out at
     * the origin, giving list views a size to create rows for.
     */
    private static void layout(SearchActivity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
    }
}
