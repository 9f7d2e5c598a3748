/*
 * Drives the pictures tab fragment of a started app against the test server's seeded data. The
 * first test signs in, taps each of the six titles in turn, and gathers the items each tab's list
 * shows. It then checks each list against the seed and likes the newest feed post. The second test
 * checks that the float button sends a signed-out user to login and, once signed in, that each
 * upload menu entry opens its screen. The third turns the content gate on before start and expects
 * four titles. Helpers find a tab's fragment by the pager's tag, wait for its list to fill, and
 * read the server's user records.
 */
package com.zenbedor.ui.cp;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.LoginActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.comic.ShortComicFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.ui.MakeTapActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CPIndicatorFragmentTest extends WithStartedApp {

    /** The pictures tab's six titles each open their list, as the server has it. */
    @Test
    public void eachSubTabShowsItsList() throws Exception {
        start();
        signIn();
        CPIndicatorFragment cp = CPIndicatorFragment.getInstance();
        ViewGroup titles = (ViewGroup) cp.getView().findViewById(R.id.pagerindicator);
        String[] names = {"视频", "花花榜", "短漫", "最新", "产粮", "关注"};
        // The indicator holds one child view per title, so its child count is the number of tabs.
        assertEquals(names.length, titles.getChildCount());
        List<List<Object>> lists = new ArrayList<List<Object>>();
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) titles.getChildAt(i)).getText().toString());
            // Clicking a title switches the pager; items then waits for that tab's list to fill
            // before the next title is clicked.
            titles.getChildAt(i).performClick();
            lists.add(items(cp, i));
        }
        assertTrue(lists.get(0).get(0) instanceof VideoItem);
        for (Object o : lists.get(1)) {
            assertTrue(((PicItem) o).id <= 6);          // the seed's hot pictures are 1 to 6
        }
        for (Object o : lists.get(2)) {
            assertTrue(((PicItem) o).id >= 7);          // its short comics are 7 to 12
        }
        // pictures leaves out entries carrying a feedad, so ads mixed into the list don't change
        // the count of 10.
        assertEquals(10, pictures(lists.get(3)));        // the newest: the first page of all twelve
        assertEquals(3, lists.get(4).size());
        assertTrue(lists.get(4).get(0) instanceof TaptapItem);
        assertEquals(1, ((FollowItem) lists.get(5).get(0)).type);   // the newest post of the feed is a picture

        // its like count likes it
        PicItem newest = (PicItem) lists.get(5).get(0);
        // prefer holds the like count. After the tap the same object is expected to read one
        // higher, so the like must update the item in place rather than through a reloaded list.
        int likes = newest.prefer;
        XListView feed = (XListView) tab(cp, 5).getView().findViewById(R.id.waterfall_list);
        // findViewById on the list returns the first likeview under it, which this test takes as
        // the newest post's row.
        feed.findViewById(R.id.likeview).performClick();
        assertTrue(PicLikeMgr.getInst().isPicLiked(newest.id));
        assertEquals(likes + 1, newest.prefer);
    }

    /** The float button asks for a login first, then opens the upload menu; the reward panel gives no coins here. */
    @Test
    public void floatButtonOpensTheUploadMenu() throws Exception {
        start();
        CPIndicatorFragment cp = CPIndicatorFragment.getInstance();
        View floatbtn = cp.getView().findViewById(R.id.floatbtn);
        assertEquals(View.VISIBLE, floatbtn.getVisibility());
        floatbtn.performClick();
        // Signed out, the tap starts the login activity; the upload menu is only checked after
        // signIn.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // menuItem returns the next started activity, so the picture and tap entries are checked
        // by that intent. The anim and music entries open in-app fragments, checked by the top
        // fragment name and closed so the next tap starts from the tab.
        assertEquals(UploadPicFragment.class.getName(), menuItem(floatbtn, R.id.uploadpic).getComponent().getClassName());
        menuItem(floatbtn, R.id.uploadanim);
        assertEquals("UploadAnimFragment", FragmentControl.getInstance().getTopFragmentName());
        FragmentControl.getInstance().closeFragment();
        menuItem(floatbtn, R.id.uploadmusic);
        assertEquals("UploadMusicFragment", FragmentControl.getInstance().getTopFragmentName());
        FragmentControl.getInstance().closeFragment();
        assertEquals(MakeTapActivity.class.getName(), menuItem(floatbtn, R.id.uploadtap).getComponent().getClassName());

        // the ad stand-in skips the reward video, so no coins are added
        cp.getView().findViewById(R.id.rewardpanel).performClick();
        // run(1000) gives the reward flow time to finish. User 101's score on the server must
        // still be 100, and the latest toast must not start with 金币.
        run(1000);
        assertEquals(100, user(101).getInt("score"));
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("金币"));
    }

    /** Under the content gate the tab shows four titles, its short comics in their own list. */
    @Test
    public void theGatedTabShowsFourTitles() throws Exception {
        // forbLifted is a private static field of AppInfo, set through reflection. Both it and the
        // config key are set before start, so the tab is built already gated.
        ReflectionHelpers.setStaticField(AppInfo.class, "forbLifted", false);
        ConfMgr.setBoolValue(ConfDef.SEC_APP, ConfDef.KEY_FROB_IP, true, false);
        start();
        CPIndicatorFragment cp = CPIndicatorFragment.getInstance();
        ViewGroup titles = (ViewGroup) cp.getView().findViewById(R.id.pagerindicator);
        assertEquals(4, titles.getChildCount());
        // Under the gate the short comics sit at index 2 in a ShortComicFragment, and its first
        // item is id 7, the first seeded short comic.
        assertEquals("短漫", ((TextView) titles.getChildAt(2)).getText().toString());
        titles.getChildAt(2).performClick();
        List<Object> shortComics = items(cp, 2);
        assertTrue(tab(cp, 2) instanceof ShortComicFragment);
        assertEquals(7, ((PicItem) shortComics.get(0)).id);
    }

    /** Signs in as user 101, as the login screen does with the server's answer. */
    private void signIn() {
        // Calls onSuccess with the values a login answer carries for user 101; run(200) lets the
        // sign-in reach the rest of the app before the test goes on.
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        run(200);
    }

    private static Fragment tab(CPIndicatorFragment cp, int i) {
        ViewPager pager = (ViewPager) cp.getView().findViewById(R.id.pager);
        // A FragmentPagerAdapter registers each page fragment under this tag, built from the
        // pager's view id and the page index, which is how the page's fragment is found here.
        return cp.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
    }

    /** The items the list of tab i shows, once in. */
    private List<Object> items(CPIndicatorFragment cp, int i) {
        final XListView list = (XListView) tab(cp, i).getView().findViewById(R.id.waterfall_list);
        // The loop below skips position 0 and the last position, the list's header and footer. A
        // count above two therefore means at least one real item is in, and draw is called each
        // round so the list lays out what its adapter holds.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                draw();
                return list.getCount() > 2;
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (int p = 1; p < list.getCount() - 1; p++) {
            out.add(list.getItemAtPosition(p));
        }
        return out;
    }

    private static int pictures(List<Object> items) {
        int n = 0;
        for (Object o : items) {
            n += ((PicItem) o).feedad == null ? 1 : 0;
        }
        return n;
    }

    /** Opens the upload menu and taps one of its items; the activity it started, if any. */
    private android.content.Intent menuItem(View floatbtn, int id) {
        floatbtn.performClick();
        // The latest dialog is taken as the menu the tap opened. It must close after an item is
        // tapped, with run(300) giving the item's action time. The returned intent is null when
        // the item started no activity.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(id).performClick();
        run(300);
        assertFalse(menu.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Scans the server's users collection for the given id, returning null when none matches.
     */
    private JSONObject user(int id) throws Exception {
        JSONArray users = serverCollection("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == id) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }
}
