/*
 * Signs a user in, opens the settings tab's comment entry and checks the two pages of that user's
 * comments: the first page, then page 1 reached through the indicator's navigate. On each page the
 * test waits until the list holds three rows, draws, and reads the first matching text view.
 */
package com.zenbedor.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest extends WithStartedApp {

    /** The settings tab's 我的评论: the signed-in user's comments on pictures, then on videos with what they answered. */
    @Test
    public void showsTheUsersCommentsByKind() {
        start();
        // Signs in before the tab is opened, so the comment page has a user whose comments it can
        // load.
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        activity.getMainControl().setCurrentTab(4);
        run(100);
        activity.findViewById(R.id.mycomment).performClick();
        run(100);
        assertEquals(MyCommentFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        IndicatorFragment page = (IndicatorFragment) FragmentControl.getInstance().getTopFragment();
        final View pics = page.getTopFragment().getView();
        // The list fills asynchronously, so the test polls until the count is reached rather than
        // asserting right after the click.
        runUntil(() -> ((XListView) pics.findViewById(R.id.waterfall_list)).getCount() == 3);
        // Draws the rows so they exist before their text views are looked up by id.
        draw();
        assertEquals("谢谢", text(pics, R.id.contentview));

        // Moves to the indicator's second page. The top fragment changes with it, so its view is
        // fetched again below instead of reusing pics.
        page.navigate(1, false);
        run(100);
        final View anims = page.getTopFragment().getView();
        runUntil(() -> ((XListView) anims.findViewById(R.id.waterfall_list)).getCount() == 3);
        draw();
        assertEquals("同意", text(anims, R.id.contentview));
        assertEquals("@阿青:好看", text(anims, R.id.replycontentview));
    }

    /**
     * findViewById returns the first match in the tree, so with many rows this reads the first
     * row's text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
