/*
 * Exercises MainActivity on top of WithStartedApp. The tests cover start-up to the five-tab main
 * screen, the splash ad and the welcome image, the privacy notice, the storage permission, push
 * extras, night mode, the back key, the update check, a forced update download and the large-cache
 * tip. The update-check flag is reset before each test so the check runs again. Helpers press
 * dialog buttons and idle the main looper, send the back key, count window views and search the
 * view tree for a text. serverConfig puts a server config into CacheMgr and re-initialises
 * ConfMgr, so the next start reads it.
 */
package com.zenbedor.folkking;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.ConfMgrImpl;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.search.SearchOtherFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithStartedApp {

    /**
     * UpdateAppManager is a singleton that lives on across tests in the same JVM, so its flag has
     * to be reset before each test.
     */
    @Before
    public void freshProcess() {
        // the update check runs once a process
        UpdateAppManager.getInstance().bshow = false;
    }

    @Test
    public void startsToTheMainScreenWithItsTabsAndTheFirstList() {
        start();
        TabHost tabs = (TabHost) activity.findViewById(R.id.myTabHost);
        // Five tabs; tab 0 is current, and only its view, tabview1, is visible.
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_image).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabview1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabview5).getVisibility());
        // the pictures tab opens on its video list, loaded from the server
        runUntil(shows("第2个视频"));

        // Switching to tab 4 hides tabview1 and shows tabview5, so only the current tab's view is
        // visible.
        tabs.setCurrentTab(4);
        assertEquals(View.GONE, activity.findViewById(R.id.tabview1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabview5).getVisibility());
    }

    @Test
    public void splashAdShowsBeforeTheMainScreenThenTheWelcomeImageWithinItsInterval() {
        // a new process: no splash shown yet
        ReflectionHelpers.setStaticField(LocalADMgr.class, "g_instance", null);
        // launch leaves the privacy notice up, so its positive button is pressed by hand here.
        launch(new Intent(App.getInstance(), MainActivity.class));
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // the ad SDK puts its splash ad over the splash screen's own three views
        final ViewGroup splash = (ViewGroup) activity.findViewById(R.id.splash_container);
        // Each round draws the screen before the container's child count is checked.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                draw();
                return splash.getChildCount() > 3;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_image).getVisibility());
        // Then waits for the splash container to hide itself once the ad is over.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                draw();
                return activity.findViewById(R.id.splash_container).getVisibility() == View.GONE;
            }
        });
        assertTrue(activity.getMainControl() != null);

        // the next start soon after shows the welcome image instead
        controller.pause().stop().destroy();
        launch(new Intent(App.getInstance(), MainActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.splash_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_image).getVisibility());
        // The welcome image stays up until the main control exists, then it is hidden.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                draw();
                return activity.getMainControl() != null;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_image).getVisibility());
    }

    @Test
    public void privacyNoticeIsAskedUntilAcceptedAndRefusingItCloses() {
        launch(new Intent(App.getInstance(), MainActivity.class));
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Refusing finishes the activity and leaves the accepted flag false.
        click(notice, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(ConfMgr.getBoolValue(ConfDef.SEC_APP, ConfDef.KEY_SHOWPRIVATEPOLICY, false));

        controller.pause().stop().destroy();
        // The notice is asked again because it was never accepted.
        launch(new Intent(App.getInstance(), MainActivity.class));
        notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        click(notice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ConfMgr.getBoolValue(ConfDef.SEC_APP, ConfDef.KEY_SHOWPRIVATEPOLICY, false));

        controller.pause().stop().destroy();
        launch(new Intent(App.getInstance(), MainActivity.class));
        // assertSame shows that no new dialog came up after acceptance: the latest dialog is still
        // the accepted notice.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedStoragePermissionClosesTheAppOnItsSettingsPage() {
        start();
        // With storage denied, the publish button must ask for it; the request is made with
        // requestCode 1.
        shadowOf(App.getInstance()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the pictures tab's publish button asks for storage first
        activity.findViewById(R.id.floatbtn).performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A grant keeps the app open. A denial finishes the activity and opens the app's details
        // page in system settings.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's data is a package: uri that names this app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void pushExtrasOpenTheirPages() {
        // a push that starts the app opens its page once the start-up is done
        start(new Intent(App.getInstance(), MainActivity.class).putExtra("comic", "{\"id\":\"c1\",\"name\":\"漫画1\"}"));
        // The comic extra is JSON with an id and a name; it opens ComicInfoFragment on top.
        assertEquals("ComicInfoFragment", FragmentControl.getInstance().getTopFragmentName());

        // later pushes come to the running app
        controller.newIntent(new Intent().putExtra("video", "{\"id\":\"2\",\"url\":\"http://media.example/anim/2.mp4\"}"));
        assertEquals("AnimPageFragment", FragmentControl.getInstance().getTopFragmentName());
        controller.newIntent(new Intent().putExtra("web", "{\"url\":\"http://web.example/a.html\",\"title\":\"文章\"}"));
        assertEquals("WeiXinWebFragment", FragmentControl.getInstance().getTopFragmentName());

        // a push that can't be read opens nothing
        controller.newIntent(new Intent().putExtra("comic", "not json"));
        assertEquals("WeiXinWebFragment", FragmentControl.getInstance().getTopFragmentName());
    }

    @Test
    public void nightModeLaysAMaskOverTheScreenAndDayModeTakesItOff() {
        start();
        // The window manager's views are counted before night mode, so the mask shows up as
        // exactly one extra view.
        int views = windowViews();
        activity.ChangeToNight();
        // The second call, made while night mode is already on, must not add a second mask.
        activity.ChangeToNight();
        assertTrue(App.isNightMode);
        assertEquals(views + 1, windowViews());
        activity.ChangeToDay();
        assertFalse(App.isNightMode);
        assertEquals(views, windowViews());

        // a start in night mode puts the mask on at once
        activity.ChangeToNight();
        // App.isNightMode is static and stays true across the restart, so the new activity puts
        // the mask on during start.
        controller.pause().stop().destroy();
        start();
        assertEquals(views + 1, windowViews());
        // Back to day, so that night mode does not carry over into other tests through the static
        // flag.
        activity.ChangeToDay();
    }

    @Test
    public void backClosesTheOpenPageThenTwoQuickPressesLeaveTheApp() {
        start();
        FragmentControl.getInstance().showMainFrag(new SearchOtherFragment(), "SearchOtherFragment");
        run(100);
        // The first back closes the open page and returns true, with no toast.
        assertTrue(back());
        assertNull(FragmentControl.getInstance().getTopFragment());
        assertNull(ShadowToast.getLatestToast());

        // With no page open, a press records its time in prebacktime and shows the exit hint.
        back();
        assertEquals("再按一次返回键,退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.prebacktime > 0);
        // A second press within 3 seconds resets prebacktime to 0 and shows no further toast.
        back();
        assertEquals(0, activity.prebacktime);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // a second press after more than 3 seconds counts as a first one
        activity.prebacktime = System.currentTimeMillis() - 4000;
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        // A late press is treated as a first one: it shows a new toast and sets prebacktime to the
        // current time.
        assertTrue(activity.prebacktime > System.currentTimeMillis() - 1000);
    }

    @Test
    public void updateCheckOffersTheServersNewerVersionUntilItIsIgnored() {
        // A server version of 99 is newer than the installed one, so the update dialog appears at
        // start.
        serverConfig("server_recent_version = 99\n");
        start();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("忽略此版本", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative button is the ignore choice checked above, and pressing it stores
        // updateapk99 as false in appconfig.
        click(update, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ConfMgr.getBoolValue("appconfig", "updateapk99", true));

        controller.pause().stop().destroy();
        // The flag is reset by hand again so this start acts as a new process.
        UpdateAppManager.getInstance().bshow = false;
        start();
        // No new dialog comes up, because the ignored version 99 is not offered again.
        assertSame(update, ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateDownloadsTheNewVersionAndHandsItToTheInstaller() {
        // With server_update_force = 1 the dialog has no ignore choice; its negative button reads
        // 下次再说 instead.
        serverConfig("server_recent_version = 99\nserver_update_force = 1\n");
        start();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下次再说", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(update, DialogInterface.BUTTON_POSITIVE);
        // The APK download runs asynchronously, so the test waits for the app context to start the
        // installer activity.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return shadowOf(App.getInstance()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The name of the downloaded file ends with the new version, 99.
        assertTrue(install.getData().toString().endsWith("fuciyuan_99.apk"));
    }

    @Test
    public void clearCacheTipAtStartWhenTheNetworkCacheIsOver1GBEmptiesIt() throws Exception {
        // Creates one cache entry, then setLength extends its file to exactly 1 GiB
        // (1024*1024*1024 bytes) without writing the bytes one by one.
        CacheMgr.getInstance().cache("GAOINET_CACHE", 3600, 1, "x", "list");
        File cached = new File(CacheMgr.getInstance().getFile("GAOINET_CACHE", "x"));
        RandomAccessFile big = new RandomAccessFile(cached, "rw");
        big.setLength(1024L * 1024 * 1024);
        big.close();
        // At start the cache is found over the limit, and the clear-cache tip is shown.
        start();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的腐次元占用的空间超过了1G，需要清除缓存（不会影响下载的漫画）", shadowOf(tip).getMessage().toString());
        click(tip, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("正在为您清除缓存"));
        assertEquals("缓存清除完成", ShadowToast.getTextOfLatestToast());
        // The enlarged file is gone after the cache is cleared.
        assertFalse(cached.exists());
    }

    /** The server config as the app keeps it after a download; the app reads it when it starts. */
    private static void serverConfig(String values) {
        // The values go under an [appconfig] header, the group from which the update check reads
        // its keys.
        CacheMgr.getInstance().cache(ConfMgrImpl.CACHE_CAT_CONFIG, 3600, 2, "app_config_server", "[appconfig]\n" + values);
        // ConfMgr is released and initialised again so it reloads its config, including this
        // cached server part.
        ConfMgr.release();
        ConfMgr.init();
    }

    /** A dialog button pressed; its listener runs from the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the listener, and anything it posts, before the test goes on
        // to its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean back() {
        // Returns onKeyDown's result, which is true when MainActivity handled the back key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private int windowViews() {
        // Views added to the window manager, such as the night mask, show up in this count.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
    }

    /**
     * Builds a condition that redraws the screen each round and looks for a TextView whose text is
     * exactly this text.
     */
    private Loopers.Condition shows(final String text) {
        return new Loopers.Condition() {
            @Override
            public boolean met() {
                draw();
                return find(activity.getWindow().getDecorView(), text);
            }
        };
    }

    private static boolean find(View v, String text) {
        // contentEquals compares against the CharSequence's characters, so spanned text matches as
        // well.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        // Searches the children depth first; the instanceof check in the loop condition stops
        // plain views from being searched.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (find(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
