/*
 * Checks the submissions sub-tab's list of ten tags, that picking the third tag reloads the videos
 * with tag 3's, and the player's more sheet submitting the current video to the fourth tag. The
 * first submission succeeds, the second is refused, and the server's tag 4 list then holds the
 * video.
 */
package com.zenbedor.ui.video;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnimTagFragmentTest extends WithStartedApp {

    /**
     * Set only after the item click, so closePlayer skips teardown when the test fails earlier.
     */
    private ActivityController<PlayAnimActivity> player;

    @After
    public void closePlayer() {
        if (player != null) {
            player.pause().stop().destroy();
        }
    }

    @Test
    public void submissionsTabListsEachTagsVideosAndTheMoreSheetSubmitsAVideoToATag() {
        start();
        View page = videoPage(1);
        ListView tags = (ListView) page.findViewById(R.id.taglist);
        XListView videos = (XListView) page.findViewById(R.id.waterfall_list);
        assertEquals(10, tags.getCount());
        assertEquals("沙雕", ((TextView) tags.getChildAt(0).findViewById(R.id.tagtitle)).getText().toString());
        // With the first tag shown, position 1's video carries tagid 1. Index 2 of the tag list
        // therefore yields tagid 3 below.
        assertEquals(1, ((VideoItem) videos.getItemAtPosition(1)).tagid);
        tags.performItemClick(tags.getChildAt(2), 2, 0);
        // The tag click reloads the video list, so the test waits two seconds before reading it.
        run(2000);
        assertEquals(3, ((VideoItem) videos.getItemAtPosition(1)).tagid);
        assertEquals(6, videos.getCount());

        videos.performItemClick(page, 1, 0);
        player = Robolectric.buildActivity(PlayAnimActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Lays out and advances the player 50 times in 20 ms steps, one second in all.
        for (int t = 0; t < 1000; t += 20) {
            View screen = player.get().getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, WIDTH, HEIGHT);
            run(20);
        }
        // The id is read before submitting, to look for it in the server's tag 4 list afterwards.
        int id = page().animitem.id;
        submitToTheFourthTag();
        assertEquals("投稿成功", ShadowToast.getTextOfLatestToast());
        submitToTheFourthTag();
        assertEquals("已经投过稿了", ShadowToast.getTextOfLatestToast());
        // The trailing comma stops a longer id that starts with the same digits from matching.
        assertTrue(HttpSession.getString("http://api.example/fuciyuanphp/getlist.php?act=getanimtaglist&tagid=4")
                .contains("\"id\":" + id + ","));
    }

    /**
     * Opens the more sheet and its tag panel. It waits 100 ms so the choices exist before
     * getChildAt(3), picks index 3, which is tag 4, and allows a second for the server's answer.
     */
    private void submitToTheFourthTag() {
        page().rootview.findViewById(R.id.morebtn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tagpanel).performClick();
        ListView choices = (ListView) sheet.findViewById(R.id.taglist);
        run(100);
        choices.performItemClick(choices.getChildAt(3), 3, 0);
        run(1000);
    }

    private AnimPageAdapter.ViewHolder page() {
        // Reads the holder from the tag on the recycler's first child, the page on screen.
        return (AnimPageAdapter.ViewHolder) ((RecyclerView) player.get().findViewById(R.id.recycler)).getChildAt(0).getTag();
    }
}
