package com.zenbedor.mod.comiclib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.HistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteMgrTest extends WithStartedApp {

    @Before
    public void fallbackServerHere() {
        // JUnit runs the superclass's @Before first, so contentServer is already started when its
        // port is read here.
        ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1:" + contentServer.getPort(), false);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The comic ids the server keeps as the user's favourites. */
    private static String serverFavourites(String uid) {
        try (InputStream in = new URL("http://api.example/php/getlist.php?act=getcomicfavoritelist&loginuid=" + uid)
                .openStream()) {
            // The "\A" delimiter makes the whole response body a single token, so next() returns
            // all of it.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError, so a wait condition that calls this fails
            // the test rather than needing a throws clause.
            throw new AssertionError(e);
        }
    }

    /** Whether a text view under root shows the text. */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        // Depth-first search: the loop condition rechecks instanceof, so a leaf that is not a
        // ViewGroup ends the search at once and returns false.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean kept(ListType list, String id) {
        ComicInfoBase comic = new ComicInfoBase();
        comic.rid = id;
        // A probe carrying only rid is looked up; -1 from indexOfEx means the id is not in that
        // list.
        return ModMgr.getListMgr().getList(list).indexOfEx(comic) != -1;
    }

    @Test
    public void aReadComicIsInTheHistoryAndAFavouriteInMyComicsAfterARestart() {
        View info = comicFromPush("505");
        // Favouriting while signed out still flips the button, with a toast about signing in.
        info.findViewById(R.id.info_comic_store).performClick();
        assertEquals("登录之后可保存你的漫画收藏哦", ShadowToast.getTextOfLatestToast());
        assertEquals("取消收藏", text(info, R.id.info_comic_store));
        info.findViewById(R.id.info_comic_resume).performClick();
        run(100);
        // The reader opened by resume is on top; its back button closes it before the info page is
        // left.
        FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.btnback).performClick();
        info.findViewById(R.id.returnbtn).performClick();
        run(100);

        // Tab index 4 is the fifth tab, whose view is tabview5.
        activity.getMainControl().setCurrentTab(4);
        activity.findViewById(R.id.tabview5).findViewById(R.id.history).performClick();
        run(100);
        assertEquals(HistoryFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        View history = FragmentControl.getInstance().getTopFragment().getView();
        ListView read = (ListView) history.findViewById(R.id.result_list);
        // The list only has rows to read once it has been measured and laid out.
        draw();
        // the last read first
        assertEquals("风铃", text(read, R.id.comic_name));
        read.performItemClick(null, 0, 0);
        run(100);
        info = loadedPage();
        assertEquals("取消收藏", text(info, R.id.info_comic_store));
        assertEquals("继续阅读", text(info, R.id.info_comic_resume));
        info.findViewById(R.id.returnbtn).performClick();
        run(100);

        // The right-hand button clears the history; the confirming dialog's positive button has to
        // be pressed before the list empties.
        history.findViewById(R.id.tv_Right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(0, read.getAdapter().getCount());
        history.findViewById(R.id.returnbtn).performClick();

        // the favourites are kept when the modules start again (the history is not)
        run(1500);
        ModMgr.release();
        ModMgr.init();
        activity.findViewById(R.id.tabview5).findViewById(R.id.mycomic).performClick();
        run(100);
        draw();
        assertTrue(shows(FragmentControl.getInstance().getTopFragment().getView(), "风铃"));
    }

    @Test
    public void aSignedInUsersFavouritesAreAddedAndRemovedOnTheServer() {
        // The modules are released before the uid is written, so that init starts them with user
        // 101 signed in.
        ModMgr.release();
        ConfMgr.setIntValue("appconfig", "login_uid", 101, false);
        ModMgr.init();
        final View info = comicFromPush("503");
        info.findViewById(R.id.info_comic_store).performClick();
        assertEquals("漫画已收藏，请在“我的”中查看", ShadowToast.getTextOfLatestToast());
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // The quotes match the id as a whole JSON string, not as part of a longer id.
                return serverFavourites("101").contains("\"503\"");
            }
        });
        // A second click removes the favourite, and the button label flips back.
        info.findViewById(R.id.info_comic_store).performClick();
        assertEquals("收藏", text(info, R.id.info_comic_store));
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return !kept(ListType.LIST_RESTORE, "503");
            }
        });
        assertFalse(serverFavourites("101").contains("\"503\""));
        // Comic 502 stays in the list, so only the clicked comic was removed.
        assertTrue(kept(ListType.LIST_RESTORE, "502"));
    }
}
