/*
 * Robolectric tests of the comic reader, opened from the info page's resume button. They cover the
 * trial limit for readers who are not VIPs, volume-key paging, the move to the next part and the
 * stored reading mode. They also check that the saved place is kept between openings, and what
 * happens with a chapter for VIPs only or with a page list that cannot be fetched.
 * CurrentReadPartMgr and ConfMgr hold the state the tests check between steps. A @Before method
 * points the page list's fallback server at the test's content server before each test.
 */
package com.zenbedor.ui.comic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadComicFragmentTest extends WithStartedApp {

    /** The page list's fallback server is this machine, never the address the code names. */
    @Before
    public void fallbackServerHere() {
        // The last argument is false for the stored value, and the address uses contentServer's
        // port, so the page list fetch reaches the test's server.
        ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1:" + contentServer.getPort(), false);
    }

    /** Reads on from the info page; the reader once its first page shows. */
    private View read(View info) {
        // openedReader() returns the reader view; it is passed nothing, so it relies on the resume
        // click just made.
        info.findViewById(R.id.info_comic_resume).performClick();
        return openedReader();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void volumeDown() {
        // The key goes straight to FragmentControl with a null KeyEvent, and the top fragment
        // handles it; the tests show each call turns one page forward.
        FragmentControl.getInstance().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
    }

    @Test
    public void aPartIsReadPageByPageUpToTheTrialsEndThenTheNextPart() {
        View reader = read(comicFromPush("504"));
        assertEquals("第1话", text(reader, R.id.headTitle));
        ViewPager pager = (ViewPager) reader.findViewById(R.id.comic_viewpager);
        // a reader who is not a VIP gets 70% of the part's five pages
        assertEquals(4, pager.getAdapter().getCount());
        volumeDown();
        // Progress is shown one-based: after one volume-down from page index 0 it reads 2 of 4.
        assertEquals("2 | 4", text(reader, R.id.textprogress));
        pager.setCurrentItem(3, false);
        assertEquals("4 | 4", text(reader, R.id.textprogress));
        // Reaching the last trial page (index 3) brings up the trial dialog, which names the full
        // count of five.
        AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("本章节共有5页,章节其他内容需要开通会员才能观看", text(trial.getWindow().getDecorView(), android.R.id.message));
        trial.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the dialog is dismissed, the saved place is part index 0 and page index 3, both
        // zero-based.
        assertEquals(0, CurrentReadPartMgr.getInst().getCurReadIndex("504"));
        assertEquals(3, CurrentReadPartMgr.getInst().getCurReadPage("504"));

        // past the last page: the part's end, and on to the next part
        volumeDown();
        // One more page past the last trial page shows the end panel, which names the next part.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.lastpanel).getVisibility());
        assertEquals("第2话", text(reader, R.id.nextpartname));
        reader.findViewById(R.id.lastbottomright).performClick();
        assertEquals("第2话", text(reader, R.id.headTitle));
        assertEquals(1, CurrentReadPartMgr.getInst().getCurReadIndex("504"));
        // The next part's pages load asynchronously, so the test waits until the top fragment's
        // pager again holds 4 pages.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return ((ViewPager) FragmentControl.getInstance().getTopFragment().getView()
                        .findViewById(R.id.comic_viewpager)).getAdapter().getCount() == 4;
            }
        });

        // the horizontal mode shows the pages in a list, and is kept for the next comic
        reader.findViewById(R.id.vertMode).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.comic_piclist).getVisibility());
        // The default passed is true, so assertFalse passes only if false was actually stored; the
        // next check flips the default for the same reason.
        assertFalse(ConfMgr.getBoolValue("appconfig", "vert_read_comic", true));
        reader.findViewById(R.id.vertMode).performClick();
        assertTrue(ConfMgr.getBoolValue("appconfig", "vert_read_comic", false));
    }

    @Test
    public void aComicReopensAtTheSavedPageAndStartsOverAfterItsLastPage() {
        // Two volume-downs leave comic "c2" at page index 2 before the reader and the info page
        // are closed.
        View info = comicFromPush("c2");
        View reader = read(info);
        volumeDown();
        volumeDown();
        reader.findViewById(R.id.btnback).performClick();
        info.findViewById(R.id.returnbtn).performClick();
        run(100);

        info = comicFromPush("c2");
        // Reopened, the resume button reads as "continue" and the pager starts at the saved index
        // 2.
        assertEquals("继续阅读", text(info, R.id.info_comic_resume));
        reader = read(info);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.comic_viewpager);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3, false);
        // Moving to index 3 shows the trial dialog, which is dismissed before the reader closes.
        ShadowDialog.getLatestDialog().dismiss();
        reader.findViewById(R.id.btnback).performClick();
        run(100);
        reader = read(info);
        // The last page was reached on the earlier opening, so this opening starts over at index
        // 0.
        assertEquals(0, ((ViewPager) reader.findViewById(R.id.comic_viewpager)).getCurrentItem());
    }

    @Test
    public void aVipChapterIsRefusedAndAPageListThatCanNotBeHadIsReported() {
        View info = comicFromPush("c1");
        // The part list can only refuse the chapter after FavoriteMgr knows "c1p3" is for VIPs, so
        // the test waits for that first.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return FavoriteMgr.getInstance().isVipSec("c1p3");
            }
        });
        draw();
        ListView parts = (ListView) info.findViewById(R.id.comicinfo_list);
        parts.findViewById(R.id.part3).performClick();
        // The reader never opens: the info page stays on top and a dialog offers VIP instead.
        assertEquals(ComicInfoFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该章节暂时只对VIP用户开放,是否现在开通VIP?", text(refusal.getWindow().getDecorView(), android.R.id.message));
        refusal.dismiss();

        // the pictures' server of this part is gone
        FragmentControl.getInstance().closeFragment();
        comicFromPush("503").findViewById(R.id.info_comic_resume).performClick();
        // The picture list cannot be fetched for "503", and the reader reports it with a toast,
        // which the test polls for.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return "网络有问题，取图片列表失败，请返回重新进入".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
