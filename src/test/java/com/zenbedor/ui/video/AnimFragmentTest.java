/*
 * Checks the video tab's five sub-tab names and the video ids that sub-tabs 0 and 2 list. On
 * sub-tab 0's list, exactly one delete button may be visible, on the signed-in user's video 10.
 * Confirming it shows the success toast and drops the video from the server's list. Helpers fetch
 * a sub-tab's list, read its item ids, and collect every view with a given id from a view tree.
 */
package com.zenbedor.ui.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AnimFragmentTest extends WithStartedApp {

    @Test
    public void videoTabListsItsSubTabsVideosAndTheUploaderDeletesTheirOwn() {
        start();
        ModMgr.getUserMgr().onSuccess(3, 101, "小雨", "");
        activity.getMainControl().setCurrentTab(1);
        run(500);
        AnimIndicatorFragment tabs = AnimIndicatorFragment.getInstance();
        String[] names = {"热门", "投稿", "壁纸", "视频番", "最新"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getFragmentById(i).getName());
        }
        // ids skips the first and last positions, so these six ids are the rows between them.
        assertEquals("[2, 4, 6, 8, 10, 12]", ids(listOf(0)));
        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // Gives the pager's switch to sub-tab 2 two seconds of app time to load its list.
        run(2000);
        assertEquals("[4, 8, 12]", ids(listOf(2)));

        // only the signed-in user's own video (10) offers its delete button
        List<View> deletes = new ArrayList<View>();
        // Collects the delete view of each row currently in sub-tab 0's list, visible or not.
        find(listOf(0), R.id.deleteview, deletes);
        View own = null;
        for (View delete : deletes) {
            if (delete.getVisibility() == View.VISIBLE) {
                // Checking own is still null before storing fails the test if a second delete
                // button is visible.
                assertEquals(null, own);
                own = delete;
            }
        }
        // Each delete view's tag holds its row's VideoItem, which ties the visible button to video
        // 10.
        assertEquals(10, ((VideoItem) own.getTag()).id);
        // The click opens a confirmation dialog, and its positive button sends the delete.
        own.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);
        assertEquals("删除成功,刷新列表即可消失", ShadowToast.getTextOfLatestToast());
        // The trailing comma in the pattern keeps ids such as 100 from matching video 10.
        assertFalse(HttpSession.getString("http://api.example/fuciyuanphp/getlist.php?act=getanimclassiclist").contains("\"id\":10,"));
    }

    /**
     * Reads the list from sub-tab tab's own fragment view, so it works even when that sub-tab is
     * not the one shown.
     */
    private XListView listOf(int tab) {
        return (XListView) AnimIndicatorFragment.getInstance().getFragmentById(tab).fragment.getView()
                .findViewById(R.id.waterfall_list);
    }

    private static String ids(XListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        // Starting at 1 and stopping before count - 1 leaves out the first and last positions. A
        // count of 8 reads positions 1 to 6.
        for (int i = 1; i < list.getCount() - 1; i++) {
            ids.add(((VideoItem) list.getItemAtPosition(i)).id);
        }
        return ids.toString();
    }

    /**
     * Searches depth-first and tests v itself before its children, so matches come back in tree
     * order.
     */
    private static void find(View v, int id, List<View> into) {
        if (v.getId() == id) {
            into.add(v);
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), id, into);
        }
    }
}
