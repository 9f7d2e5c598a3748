/*
 * Robolectric test of the signed-in "my comics" page. A user id is stored before the modules
 * start, so the app comes up signed in; the test then opens the page from the fifth tab, waits for
 * the server's favourites to fill the grid, and taps one to reach its info page. Two helpers
 * search views by text and the grid's adapter by comic id, and the waits poll them through
 * runUntil.
 */
package com.zenbedor.ui.comic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyComicFragmentTest extends WithStartedApp {

    /** The text view under root that shows the text, or null. */
    private static View shown(View root, String text) {
        // Depth first: the first matching TextView in child order wins, and the root itself is
        // checked before its children.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null is returned when no view under root shows the text, including when its row has not
        // been laid out yet.
        return null;
    }

    /** Where the comic stands in the grid, -1 when it isn't there. */
    private static int position(XListView grid, String id) {
        // Scans adapter positions, header included; items that are not ComicInfoBase are skipped,
        // and the first whose rid equals id wins.
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof ComicInfoBase && id.equals(((ComicInfoBase) item).rid)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void mySignedInComicsComeFromTheServerAndOpenTheirInfoPage() {
        // signed in on an earlier run: the modules start with the stored user
        ModMgr.release();
        // The uid is stored while the modules are released, so ModMgr.init() starts them with it
        // and start() brings the app up signed in.
        ConfMgr.setIntValue("appconfig", "login_uid", 101, false);
        ModMgr.init();
        start();
        // Tab index 4 is the fifth tab, which is why the button is looked up under tabview5.
        activity.getMainControl().setCurrentTab(4);
        activity.findViewById(R.id.tabview5).findViewById(R.id.mycomic).performClick();
        run(100);
        assertEquals(MyComicFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        final XListView grid = (XListView) FragmentControl.getInstance().getTopFragment().getView()
                .findViewById(R.id.waterfall_list);
        // the server's favourites come in: the grid's cells, each a comic of the list
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // Polls until "502" appears at a position past 0, which means the server's list
                // has reached the adapter.
                return position(grid, "502") > 0;
            }
        });
        int at = position(grid, "502");
        // The cells are looked up only after draw(), since shown() can only find views that exist
        // as children.
        draw();
        View cell = shown(grid, "雨巷");
        assertEquals(R.id.lib_comic_name, cell.getId());

        // The item click passes the found cell view with the adapter position from position(), and
        // 0 as the row id.
        grid.performItemClick(cell, at, 0);
        run(100);
        assertEquals(ComicInfoFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        final View info = FragmentControl.getInstance().getTopFragment().getView();
        // The info page fills in its fields once its data arrives; the loading view leaving
        // VISIBLE marks that point.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return info.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
            }
        });
        assertEquals("雨巷", ((TextView) info.findViewById(R.id.tv_Title)).getText());
        // The store button reads as an undo of the favourite, since this comic came from the
        // user's favourites.
        assertEquals("取消收藏", ((TextView) info.findViewById(R.id.info_comic_store)).getText());
    }
}
