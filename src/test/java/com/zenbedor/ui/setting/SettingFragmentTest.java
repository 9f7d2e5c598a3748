/*
 * Covers the settings tab: what opens while nobody is signed in, night mode and cache clearing,
 * the Wi-Fi-only picture option, the downloads dialog, the sleep timer and the comic library.
 * Every test starts with openSettings(), and setting() limits view lookups to the tabview5 page.
 * The tests read and change process-wide singletons such as App.isNightMode, CacheMgr, the list
 * manager's download list, SmallPicCacheMgr and MusicControl. Toggles are clicked twice, so they
 * end where they started.
 */
package com.zenbedor.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.LoginActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.comic.ComicIndicatorFragment;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.comic.MyComicFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.service.MusicControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends WithStartedApp {

    /**
     * Looks the id up only inside the tabview5 page.
     */
    private View setting(int id) {
        return activity.findViewById(R.id.tabview5).findViewById(id);
    }

    /**
     * Tab index 4 is selected, and 100 ms of main-looper time lets its page settle.
     */
    private void openSettings() {
        start();
        activity.getMainControl().setCurrentTab(4);
        run(100);
    }

    @Test
    public void settingsTabOpensTheUsersPagesAndAsksForSignInFirstWhereNeeded() {
        openSettings();
        assertEquals("未登录", ((TextView) setting(R.id.username)).getText());
        // History, my comics and VIP each push their fragment without a sign-in.
        setting(R.id.history).performClick();
        assertEquals(HistoryFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        setting(R.id.mycomic).performClick();
        assertEquals(MyComicFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        setting(R.id.vip).performClick();
        assertEquals(VipInfoFragment.Tag, FragmentControl.getInstance().getTopFragmentName());

        // messages and the sign-in button both lead to sign-in while nobody is signed in
        setting(R.id.message).performClick();
        // Messages pushes nothing, so VIP stays on top, but it does start LoginActivity.
        // getNextStartedActivity takes that intent, so the next check sees the one started by the
        // sign-in button.
        assertEquals(VipInfoFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        setting(R.id.loginbtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nightModeAndClearCacheSettings() {
        openSettings();
        // Each click flips the static App.isNightMode flag.
        setting(R.id.nightmode).performClick();
        assertTrue(App.isNightMode);
        setting(R.id.nightmode).performClick();
        assertFalse(App.isNightMode);

        // The cache entry gets a file on disk; clearing the cache deletes that file and raises a
        // toast.
        CacheMgr.getInstance().cache("GAOINET_CACHE", 3600, 1, "x", "list");
        File cached = new File(CacheMgr.getInstance().getFile("GAOINET_CACHE", "x"));
        assertTrue(cached.exists());
        setting(R.id.clearcache).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存清除完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesOverWifiOnlyAreNotFetchedOnAMobileNetwork() {
        openSettings();
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(App.CONNECTIVITY_SERVICE);
        // The active network is set to a connected mobile network, and the first click turns the
        // Wi-Fi-only option on.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        setting(R.id.onlywifi).performClick();
        // A null in the one-element array means the callback has not run yet; the loop waits for
        // it.
        final Boolean[] fetched = new Boolean[1];
        SmallPicCacheMgr.ISmallPicCacheListener listener = new SmallPicCacheMgr.ISmallPicCacheListener() {
            @Override
            public void onGetPicFinish(boolean ok, String url, String localPath, Object extra, android.graphics.Bitmap bmp) {
                fetched[0] = ok;
            }
        };
        SmallPicCacheMgr.asynGetPic("http://img.example/wifi/1.png", listener, null, false, null);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return fetched[0] != null;
            }
        });
        // With the option on, the fetch over the mobile network fails.
        assertFalse(fetched[0]);

        // unchecked, the same picture comes over the mobile network
        setting(R.id.onlywifi).performClick();
        fetched[0] = null;
        SmallPicCacheMgr.asynGetPic("http://img.example/wifi/1.png", listener, null, false, null);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return fetched[0] != null;
            }
        });
        assertTrue(fetched[0]);
    }

    @Test
    public void downloadsListTheDownloadedComicsAndTheirChapters() {
        openSettings();
        setting(R.id.download).performClick();
        // An empty download list raises a toast instead of opening a dialog.
        assertEquals("还没有下载的漫画", ShadowToast.getTextOfLatestToast());

        ComicInfoBase comic = new ComicInfoBase();
        comic.rid = "c1";
        comic.name = "漫画1";
        ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD).add(comic);
        // Once one comic is in the LIST_DOWNLOAD list, the click opens a list dialog of comic
        // names.
        setting(R.id.download).performClick();
        AlertDialog comics = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("漫画1", comics.getListView().getAdapter().getItem(0));
        shadowOf(comics).clickOnItem(0);
        // Clicking the first name and idling opens a second dialog titled with that comic's name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("漫画1", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void sleepTimerIsPickedShownAndCalledOff() {
        openSettings();
        setting(R.id.timestop).performClick();
        // Item 1 sets a 30-minute timer; reopening the dialog shows the minutes left in its title.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(30, MusicControl.getInstance().getStopTime());
        setting(R.id.timestop).performClick();
        AlertDialog timer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("定时关闭（还剩30分钟）", shadowOf(timer).getTitle());
        // Item 4 calls the timer off, and getStopTime then returns -1.
        shadowOf(timer).clickOnItem(4);
        assertEquals(-1, MusicControl.getInstance().getStopTime());
    }

    @Test
    public void comicLibraryListsTheServersComicsAndOpensTheirInfoPage() {
        openSettings();
        setting(R.id.comiclib).performClick();
        run(100);
        // The comic library pushes ComicIndicatorFragment, whose hot list fills asynchronously.
        assertEquals(ComicIndicatorFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        final XListView hot = (XListView) ComicIndicatorFragment.getInstance().getTopFragment().getView()
                .findViewById(R.id.waterfall_list);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // draw() runs inside the condition so the rows are rebuilt each time before
                // texts() reads them.
                draw();
                return texts(hot).contains("[漫画1]");
            }
        });
        // Clicking position 1 with a null view opens ComicInfoFragment for that comic, and its
        // title bar shows the comic's name.
        hot.performItemClick(null, 1, 0);
        run(100);
        assertEquals(ComicInfoFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        assertEquals("漫画1", ((TextView) loadedPage().findViewById(R.id.tv_Title)).getText());
    }
}
