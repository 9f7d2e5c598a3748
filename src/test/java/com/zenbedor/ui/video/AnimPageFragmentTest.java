/*
 * Drives the video player screen under Robolectric. Each test signs in, taps a video in a video
 * sub-tab's list, builds PlayAnimActivity from the intent the main activity started, and advances
 * the app in 20 ms steps with the player's window laid out at a fixed size. The tests cover play
 * and pause, full screen and back, likes, posting, liking, replying to and deleting comments,
 * sharing, swiping to the next video, a list that fetches more videos, reporting only once, and
 * the VIP prompt on downloads. Server state is checked afterwards by reading the api endpoints
 * through HttpSession, and the player controller is kept in a field so the @After hook can tear it
 * down.
 */
package com.zenbedor.ui.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.setting.VipInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnimPageFragmentTest extends WithStartedApp {

    /**
     * Stays null until openVideo builds the player, and closePlayer skips teardown then.
     */
    private ActivityController<PlayAnimActivity> player;

    /** The host's media player knows every video: ten seconds long, ready after 100 ms. */
    @Before
    public void hostPlaysVideos() {
        // Registered before each test, so every data source the player opens gets this media info.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(10000, 100);
            }
        });
    }

    @After
    public void closePlayer() {
        if (player != null) {
            // Runs the activity down through pause, stop and destroy in the order Android would,
            // before the next test builds its own player.
            player.pause().stop().destroy();
        }
    }

    @Test
    public void playsTheVideoPickedInTheListThenLikesCommentsSharesAndSwipesOn() {
        // Position 1 is the hot sub-tab's first video. That sub-tab lists [2, 4, ...], hence id 2
        // below.
        openVideo(0, 1);
        AnimPageAdapter.ViewHolder page = VideoControl.getInstance().getHolder();
        assertEquals(2, page.animitem.id);
        assertTrue(VideoControl.getInstance().isPlaying());
        // its hot comments float over it one a second while it plays
        runPlayer(1000);
        // After a second of playback, the floating hot-comment list holds items.
        assertTrue(((RecyclerView) page.rootview.findViewById(R.id.hotcommentlist)).getAdapter().getItemCount() > 0);
        assertEquals("第2个视频", ((TextView) page.rootview.findViewById(R.id.contentview)).getText().toString());
        // The play button toggles: the first click pauses and the second resumes.
        player.get().findViewById(R.id.playbtn).performClick();
        assertFalse(VideoControl.getInstance().isPlaying());
        player.get().findViewById(R.id.playbtn).performClick();
        assertTrue(VideoControl.getInstance().isPlaying());
        // Full screen requests sensor landscape, and back in full screen returns to sensor
        // portrait instead of leaving the player.
        player.get().findViewById(R.id.fullbtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.get().getRequestedOrientation());
        player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.get().getRequestedOrientation());

        page.likebtn.performClick();
        // The like count shows 7 after the click. The same 7 is later checked as id 2's prefer
        // value on the server.
        assertEquals("7", ((TextView) page.likebtn.findViewById(R.id.likenum)).getText().toString());

        page.rootview.findViewById(R.id.commentshowbtn).performClick();
        runPlayer(1000);
        // The title shows 2 comments before posting and 3 after the server accepts the new one.
        assertEquals(" 评论(2条)", text(R.id.commenttitle));
        ((EditText) player.get().findViewById(R.id.commentbar)).setText("这段视频太好看了");
        player.get().findViewById(R.id.sendbtn).performClick();
        runPlayer(2000);
        assertEquals("发送评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(" 评论(3条)", text(R.id.commenttitle));
        assertTrue(server("getlist.php?act=getanimcomments&animid=2").contains("这段视频太好看了"));
        player.get().findViewById(R.id.commentreturnbtn).performClick();

        page.rootview.findViewById(R.id.sharebtn).performClick();
        // Sharing goes through a chooser, and the wrapped EXTRA_INTENT carries the text holding
        // the video's URL.
        Intent share = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String shared = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("http://media.example/anim/2.mp4"));

        // a swipe up plays the next video of the list; the like of the one left reaches the server
        ((RecyclerView) player.get().findViewById(R.id.recycler)).fling(0, 8000);
        runPlayer(2000);
        assertEquals(4, VideoControl.getInstance().getHolder().animitem.id);
        // (?s) lets . cross line breaks, and [^}]* keeps the match inside id 2's JSON object, so
        // the prefer of 7 must belong to video 2.
        assertTrue(server("getlist.php?act=getanimclassiclist").matches("(?s).*\"id\":2,[^}]*\"prefer\":7.*"));
    }

    @Test
    public void aVideoOfTheRecentListPlaysOnWithMoreVideosFromTheServer() {
        // Sub-tab 4 is the recent list, 最新, in the tab order checked in AnimFragmentTest.
        openVideo(4, 1);
        RecyclerView pages = (RecyclerView) player.get().findViewById(R.id.recycler);
        // the list hands on only the video picked and the one after it; the rest come from getmoreanim
        assertTrue(pages.getAdapter().getItemCount() > 2);
        assertTrue(VideoControl.getInstance().isPlaying());
    }

    @Test
    public void commentsAreLikedRepliedToAndTheirOwnDeleted() {
        openVideo(0, 1);
        page().rootview.findViewById(R.id.commentshowbtn).performClick();
        runPlayer(1000);
        ListView comments = (ListView) player.get().findViewById(R.id.comment_list);
        // Builds the row at adapter position 1 with no recycled view, and its buttons act on that
        // row's comment.
        View first = comments.getAdapter().getView(1, null, comments);
        first.findViewById(R.id.likeview).performClick();
        runPlayer(1000);
        // One like on the comment makes the server report a favnum of 1.
        assertTrue(server("getlist.php?act=getanimcomments&animid=2").contains("\"favnum\":1"));

        first.findViewById(R.id.replyview).performClick();
        EditText bar = (EditText) player.get().findViewById(R.id.commentbar);
        // The reply hint names the author of the comment being answered, and the sent reply stores
        // that name as replyusername.
        assertEquals("回复星河:", bar.getHint().toString());
        bar.setText("同意楼上的看法");
        player.get().findViewById(R.id.sendbtn).performClick();
        runPlayer(2000);
        assertTrue(server("getlist.php?act=getanimcomments&animid=2").contains("\"replyusername\":\"星河\""));

        // the newest comment shows first; a tap on its text opens its sheet
        View mine = comments.getAdapter().getView(1, null, comments);
        // A reply is shown with "@name " before its text.
        assertEquals("@星河 同意楼上的看法", ((TextView) mine.findViewById(R.id.contentview)).getText().toString());
        mine.findViewById(R.id.contentview).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // This comment is the signed-in user's own, so its sheet shows the delete button.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.deletebtn).getVisibility());
        sheet.findViewById(R.id.deletebtn).performClick();
        runPlayer(1000);
        assertFalse(server("getlist.php?act=getanimcomments&animid=2").contains("同意楼上的看法"));
        // Once the reply is deleted, the list is back to three rows.
        assertEquals(3, comments.getCount());

        // another's comment can't be deleted by this user
        comments.getAdapter().getView(1, null, comments).findViewById(R.id.contentview).performClick();
        // The comment now at position 1 belongs to someone else, so its sheet hides the delete
        // button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.deletebtn).getVisibility());
    }

    @Test
    public void moreSheetReportsTheVideoOnceAndDownloadsAreForVipsOnly() {
        // Sub-tab 1's first video is id 3.
        openVideo(1, 1);
        assertEquals(3, page().animitem.id);
        page().rootview.findViewById(R.id.morebtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportpanel).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming before choosing a reason is refused with a toast and sends nothing.
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        // Picks the reason at index 1, after which the confirm is accepted.
        report.getListView().performItemClick(report.getListView().getChildAt(1), 1, 1);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // Gives the report time to finish, so the second attempt is answered with the
        // already-reported toast.
        runPlayer(500);
        page().rootview.findViewById(R.id.morebtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportpanel).performClick();
        assertEquals("您已经举报了该视频,请等候审核人员处理", ShadowToast.getTextOfLatestToast());

        // For this user the download button opens a dialog offering membership, and its positive
        // button starts VipInfoActivity.
        page().rootview.findViewById(R.id.downbtn).performClick();
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通会员", vip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runPlayer(100);
        assertEquals(VipInfoActivity.class.getName(),
                shadowOf(player.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in as user 101, opens the video tab's sub-tab and plays the list's video at position. */
    private void openVideo(int tab, int position) {
        // start() must run first, so the main activity exists before the sign-in and the tab
        // lookup.
        start();
        ModMgr.getUserMgr().onSuccess(3, 101, "小雨", "");
        View list = videoPage(tab);
        ((XListView) list.findViewById(R.id.waterfall_list)).performItemClick(list, position, 0);
        // The main activity's next started intent is the one the item click sent. setup() takes
        // the player through create, start and resume.
        player = Robolectric.buildActivity(PlayAnimActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Gives the player 1.5 seconds, time for the media's 100 ms preparation and for playback
        // to begin.
        runPlayer(1500);
    }

    /** Runs the app with the player's screen laid out as the device shows it. */
    private void runPlayer(int ms) {
        // The decor view is fetched once and reused across all steps.
        View screen = player.get().getWindow().getDecorView();
        // Each pass advances 20 ms, so ms = 1500 runs 75 passes.
        for (int t = 0; t < ms; t += 20) {
            // Measures and lays out the whole window at WIDTH by HEIGHT on every pass, so views
            // changed in the last step have sizes before the next one runs.
            screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, WIDTH, HEIGHT);
            run(20);
        }
    }

    private AnimPageAdapter.ViewHolder page() {
        // Reads the holder VideoControl currently plays, so after a swipe it returns the new page.
        return VideoControl.getInstance().getHolder();
    }

    private String text(int id) {
        return ((TextView) player.get().findViewById(id)).getText().toString();
    }

    private static String server(String query) {
        // Prepends the api base, so queries are written relative to it.
        return HttpSession.getString("http://api.example/fuciyuanphp/" + query);
    }
}
