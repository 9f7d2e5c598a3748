/*
 * Robolectric test that downloads the first part of a comic from its info page, checks the saved
 * files and the part's status after the modules restart, and then reads the part from its files
 * with the content server stopped. Two helpers find the dialog's list of downloaded parts by its
 * adapter type and fetch a comic's first downloaded part from the download list.
 */
package com.zenbedor.mod.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.setting.DownPartListAdapter;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalComicManagerImplTest extends WithStartedApp {

    /** The list of a comic's downloaded parts in the dialog's views. */
    private static ListView partList(View v) {
        // The part list is recognised by its adapter, found depth-first; null comes back when no
        // view under v has one.
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof DownPartListAdapter) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = partList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The comic's first downloaded part, null while it has none. */
    private static LocalPartTask downloaded(ComicInfoBase comic) {
        ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
        int at = list.indexOfEx(comic);
        // Null both when the comic is not in the download list and when its part list is still
        // null.
        return at == -1 || list.get(at).localPartList == null ? null : list.get(at).localPartList.get(0);
    }

    @Test
    public void aDownloadedPartIsKeptAcrossARestartAndReadWithoutTheServer() {
        // Set here rather than in a @Before, after the superclass has started the content server.
        ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1:" + contentServer.getPort(), false);
        final View info = comicFromPush("502");
        // the download button: the VIP notice, then the parts are picked
        info.findViewById(R.id.tv_Right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Closing the notice with its negative button still opens the panel for picking parts.
        assertEquals(View.VISIBLE, info.findViewById(R.id.down_panel).getVisibility());
        // The part buttons are only found and clickable once the page has been laid out.
        draw();
        info.findViewById(R.id.comicinfo_list).findViewById(R.id.part1).performClick();
        info.findViewById(R.id.btnstartdown).performClick();
        assertEquals("加入下载队列,可在“我的”中查看", ShadowToast.getTextOfLatestToast());
        // Probe with only rid, for looking the comic up in the download list.
        final ComicInfoBase comic = new ComicInfoBase();
        comic.rid = "502";
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                LocalPartTask part = downloaded(comic);
                // Waits through the download until the part reaches the finished status, not just
                // until it appears in the list.
                return part != null && part.status == LocalPartTask.LocalStatus.Status_DownFinish;
            }
        });
        LocalPartTask part = downloaded(comic);
        // the trial's pages only: 70% of four
        assertEquals(3, part.pageSum);
        // One file per page is in the part's folder.
        assertEquals(3, new File(part.path).list().length);
        draw();
        // After the download, the part's button in the info page carries the downloaded label.
        assertEquals("第1话(已下载)", ((TextView) info.findViewById(R.id.comicinfo_list).findViewById(R.id.part1)).getText());

        // Pending saves are let finish before the restart; the status checked after it has to come
        // from what was stored.
        run(1500);
        ModMgr.release();
        ModMgr.init();
        assertEquals(LocalPartTask.LocalStatus.Status_DownFinish, downloaded(comic).status);

        // read from its files, the content server gone: settings, downloads, the comic, its part
        contentServer.stop();
        // Closes the info page so that the fifth tab's downloads button can be reached.
        FragmentControl.getInstance().closeFragment();
        activity.getMainControl().setCurrentTab(4);
        activity.findViewById(R.id.tabview5).findViewById(R.id.download).performClick();
        AlertDialog comics = (AlertDialog) ShadowDialog.getLatestDialog();
        int at = 0;
        // The downloaded comics' dialog is searched by name, giving that item's index.
        while (!"雨巷".equals(comics.getListView().getAdapter().getItem(at))) {
            at++;
        }
        shadowOf(comics).clickOnItem(at);
        run(100);
        // The first part in the comic's parts dialog is opened; the reader then has to get its
        // pages from the files alone.
        partList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        View reader = openedReader();
        // The three pages saved are the reader's pages.
        assertEquals(3, ((ViewPager) reader.findViewById(R.id.comic_viewpager)).getAdapter().getCount());
    }
}
