/*
 * Covers the series sub-tab, index 3 of the video tab. Playing a series opens the player with
 * source "animlist", a hint toast and three pages starting at video 1. Creating a series first
 * sends a signed-out user to login. It then checks a title, then at least two checked videos, in
 * that order, before posting.
 */
package com.zenbedor.ui.video.list;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.LoginActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.video.AnimPageAdapter;
import com.zenbedor.ui.video.PlayAnimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnimListFragmentTest extends WithStartedApp {

    @Test
    public void seriesTabPlaysASeriesFromItsFirstEpisode() {
        XListView series = openSeriesTab();
        assertEquals("合集一", ((AnimListItem) series.getItemAtPosition(1)).title);
        // Position 2 plays a series, while position 1 starts the new-series flow in the second
        // test.
        series.performItemClick(series, 2, 0);
        run(1000);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The intent's "anim" bundle names the list it came from.
        assertEquals("animlist", play.getBundleExtra("anim").getString("source"));
        ActivityController<PlayAnimActivity> player = Robolectric.buildActivity(PlayAnimActivity.class, play).setup();
        run(500);
        assertEquals("上滑观看下一集，点屏幕可显示全屏按钮", ShadowToast.getTextOfLatestToast());
        RecyclerView pages = (RecyclerView) player.get().findViewById(R.id.recycler);
        // The player holds the series' three videos and begins at video 1.
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(1, ((AnimPageAdapter.ViewHolder) pages.getChildAt(0).getTag()).animitem.id);
        // This test keeps no controller field, so the player is torn down here.
        player.pause().stop().destroy();
    }

    @Test
    public void aNewSeriesNeedsASignedInUserATitleAndTwoOfTheirVideos() {
        XListView series = openSeriesTab();
        series.performItemClick(series, 1, 0);
        // With no user signed in, the same click opens LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ModMgr.getUserMgr().onSuccess(3, 101, "小雨", "");
        series.performItemClick(series, 1, 0);
        ActivityController<UpAnimListActivity> up = Robolectric.buildActivity(UpAnimListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        run(1000);
        ListView mine = (ListView) up.get().findViewById(R.id.result_list);
        // The user's two videos are listed by title, and both must be checked to post.
        assertEquals(2, mine.getCount());
        assertEquals("第5个视频", mine.getItemAtPosition(0));
        View post = up.get().findViewById(R.id.tv_Right);
        // With an empty title the post is refused before the checked count is looked at.
        post.performClick();
        assertEquals("请输入视频番的名字", ShadowToast.getTextOfLatestToast());
        ((EditText) up.get().findViewById(R.id.contentedit)).setText("我的合集");
        mine.setItemChecked(0, true);
        post.performClick();
        assertEquals("请至少选择两个视频", ShadowToast.getTextOfLatestToast());
        mine.setItemChecked(1, true);
        post.performClick();
        run(1000);
        assertEquals("发布成功,审核通过之后将会展示给大家", ShadowToast.getTextOfLatestToast());
        // A successful post also finishes the activity.
        assertTrue(up.get().isFinishing());
    }

    private XListView openSeriesTab() {
        // start() must come before videoPage, which reads the main activity's video tab.
        start();
        return (XListView) videoPage(3).findViewById(R.id.waterfall_list);
    }
}
