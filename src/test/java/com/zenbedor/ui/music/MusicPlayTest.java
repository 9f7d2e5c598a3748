/*
 * Walks the music tab, MusicPlayActivity, the playback notification and lyric upload the way a
 * user would, under Robolectric. Robolectric does not run started services, so runServiceStarts
 * plays the system's part: it creates one MusicService and feeds it every start intent. Tests must
 * call it after any tap that starts music. The settle method advances the main looper while giving
 * the app's own threads real time to post back. Every page opened through open is kept in a list
 * so closePages can destroy it. MusicControl and AudioPlayer are singletons shared across tests,
 * so the play mode is reset before each test and playback is paused after it.
 */
package com.zenbedor.ui.music;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.user.UserMgr;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.music.service.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music tab, its player page, the notification and the lyrics, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest extends WithStartedApp {

    /**
     * Created from the first intent aimed at MusicService, then reused so that every start command
     * reaches the same instance.
     */
    private MusicService service;
    /**
     * Holds the controller of each page opened, so that closePages can take every page through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> pages = new ArrayList<ActivityController<?>>();

    /** The device decodes every track as three minutes long. */
    @Before
    public void tracksDecode() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source is given a duration of 181000 ms and a preparation delay of 10
                // ms.
                return new ShadowMediaPlayer.MediaInfo(181000, 10);
            }
        });
        // MusicControl is a singleton, so each test starts from list cycle whatever the previous
        // test left. The mode toasts checked later assume this starting point.
        MusicControl.getInstance().setPlayMode(AudioPlayer.PLAYMODE_CICLELIST);
    }

    @After
    public void closePages() {
        // Playback is paused before the pages go, so that the shared player does not carry on into
        // the next test.
        MusicControl.getInstance().Pause();
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
    }

    /** The page of the music tab in front, once its list is in. */
    private XListView musicList() {
        final XListView[] list = new XListView[1];
        // Of the music tab's child fragments, the one with the user-visible hint supplies the
        // list. The loop redraws until that list counts more than 2 rows, header rows included,
        // which shows its tracks are in.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                draw();
                for (Fragment f : MusicIndicatorFragment.getInstance().getChildFragmentManager().getFragments()) {
                    if (f.getUserVisibleHint() && f.getView() != null) {
                        list[0] = (XListView) f.getView().findViewById(R.id.waterfall_list);
                    }
                }
                return list[0] != null && list[0].getCount() > 2;
            }
        });
        return list[0];
    }

    /** What the system does with the app's startService calls: MusicService runs them. */
    private void runServiceStarts() {
        // Drains every service intent the app has started. Intents aimed at other services are
        // dropped, and each MusicService intent is run with flags 0 and start id 1.
        for (Intent i; (i = shadowOf(App.getInstance()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(MusicService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(MusicService.class, i).create().get();
                }
                service.onStartCommand(i, 0, 1);
            }
        }
        // Gives the service's work time to reach the player before the test checks it.
        settle(200);
    }

    private <T extends android.app.Activity> T open(Class<T> page, Intent intent) {
        // Fails on the page's class name here, rather than later on a cast, if the app opened a
        // different page.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(page, intent).setup();
        pages.add(c);
        return c.get();
    }

    /** The page the app started last, from the main screen or from page. */
    private <T extends android.app.Activity> T opened(Class<T> page, android.app.Activity from) {
        // getNextStartedActivity consumes the intent, so each start can be opened only once.
        return open(page, shadowOf(from).getNextStartedActivity());
    }

    /** A tap on the track at list position 1.. of the music tab: it plays in the player page. */
    private MusicPlayActivity tap(XListView list, int position) {
        // The position counts the list's header row, so 1 is the first track. The item id passed
        // is 0.
        list.performItemClick(list, position, 0);
        runServiceStarts();
        return opened(MusicPlayActivity.class, activity);
    }

    private MusicPlayActivity playFirstHotTrack() {
        start();
        // Tab index 2 is the one holding the music tab.
        activity.getMainControl().setCurrentTab(2);
        return tap(musicList(), 1);
    }

    /** Lets the app work for ms of its clock (its threads too), the screens not drawn. */
    private static void settle(long ms) {
        // Advances the main looper in 20 ms steps, sleeping 5 ms of real time between steps so
        // background threads can post back. For example, settle(200) runs 10 steps: 200 ms of
        // looper clock and about 50 ms of wall time. An interrupt ends the wait early.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Signs in as user 101 through UserMgr.onSuccess, then lets the app take it in.
     */
    private void logIn() {
        ((UserMgr) ModMgr.getUserMgr()).onSuccess(1, 101, "小雨", "http://img.example/user/101.png");
        settle(100);
    }

    private void click(android.app.Activity page, int id) {
        page.findViewById(id).performClick();
        settle(100);
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Views of this id under root, in order. */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<View>();
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(root, id)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first TextView whose text matches exactly, in the same depth-first order, or
     * null if there is none.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static JSONObject serverItem(String url, String key, String value) throws Exception {
        // Reads the server's current answer for url and returns the first entry in result.list
        // whose key matches. getString also turns numbers into text, so an id of 1 matches "1".
        JSONArray list = new JSONObject(HttpSession.getString(url)).getJSONObject("result").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // The main looper is idled so that work the dialog button posts is done before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTrackTappedInTheMusicTabPlaysInThePlayerPage() {
        start();
        activity.getMainControl().setCurrentTab(2);
        // The hot list's first six tracks, as the first visible list shows them.
        assertEquals(Arrays.asList("歌曲1-歌手1", "歌曲2-歌手2", "歌曲3-歌手3", "歌曲4-歌手4", "歌曲5-歌手5", "歌曲6-歌手6"),
                texts(musicList(), R.id.channelname));
        // The indicator tab labelled "流行" brings up a list with only tracks 6 and 12.
        withText(MusicIndicatorFragment.getInstance().getIndicator(), "流行").performClick();
        XListView pop = musicList();
        assertEquals(Arrays.asList("歌曲6-歌手6", "歌曲12-歌手12"), texts(pop, R.id.channelname));

        // Position 2 is the second track of that list, track 12, and it starts playing.
        MusicPlayActivity player = tap(pop, 2);
        assertEquals("歌曲12-歌手12", text(player, R.id.infotv));
        assertEquals("墨白 2025-04-12", text(player, R.id.username));
        assertTrue(MusicControl.getInstance().isPlaying());
        // The play button is shown as selected only while paused.
        assertFalse(player.findViewById(R.id.playbtn).isSelected());
        click(player, R.id.playbtn);
        assertFalse(MusicControl.getInstance().isPlaying());
        assertTrue(player.findViewById(R.id.playbtn).isSelected());
        click(player, R.id.playbtn);
        assertTrue(MusicControl.getInstance().isPlaying());
        // In list cycle, next from track 12, the last of the two, wraps round to track 6, and
        // previous goes back to 12.
        click(player, R.id.nextbtn);
        assertEquals("歌曲6-歌手6", text(player, R.id.infotv));
        click(player, R.id.prebtn);
        assertEquals("歌曲12-歌手12", text(player, R.id.infotv));
        assertTrue(MusicControl.getInstance().isPlaying());

        // the list marks the track playing; the main screen's panel opens the player
        List<View> marks = views(pop, R.id.play);
        // Row 0 (track 6) hides its playing mark and row 1 (track 12) shows it.
        assertEquals(View.INVISIBLE, marks.get(0).getVisibility());
        assertEquals(View.VISIBLE, marks.get(1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.musicplaypanel).getVisibility());
        activity.findViewById(R.id.musicplaypanel).performClick();
        // The panel starts another player page; open checks its class.
        opened(MusicPlayActivity.class, activity);
        click(player, R.id.returnbtn);
        assertTrue(player.isFinishing());
    }

    @Test
    public void playModesAndThePlaylist() {
        MusicPlayActivity player = playFirstHotTrack();
        // Each tap moves the mode one step, from list cycle to single loop to random and back to
        // list cycle, with a toast each time.
        click(player, R.id.playmode);
        assertEquals("单曲循环", toast());
        click(player, R.id.playmode);
        assertEquals("随机播放", toast());
        assertEquals(AudioPlayer.PLAYMODE_RAND, MusicControl.getInstance().getPlayMode());
        click(player, R.id.playmode);
        assertEquals("列表循环", toast());
        assertEquals(AudioPlayer.PLAYMODE_CICLELIST, MusicControl.getInstance().getPlayMode());

        click(player, R.id.playlist);
        Dialog playlist = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) playlist.findViewById(R.id.waterfall_list);
        // The playlist holds the six hot tracks, and row 0, the track playing, is marked.
        assertEquals(6, rows.getCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.play).getVisibility());
        // Picking row 2 plays track 3 once the service has run the start.
        shadowOf(rows).performItemClick(2);
        runServiceStarts();
        assertEquals("歌曲3-歌手3", text(player, R.id.infotv));
        // Deleting row 0 removes track 1 both from the dialog and from MusicControl's list,
        // leaving 5 tracks that start with 歌曲2.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(5, rows.getCount());
        assertEquals("歌曲2", ((MusicItem) rows.getAdapter().getItem(0)).name);
        assertEquals(5, MusicControl.getInstance().getPlayList().size());
        playlist.dismiss();
    }

    @Test
    public void likesTheTrackAndDownloadsAreForVips() throws Exception {
        MusicPlayActivity player = playFirstHotTrack();
        String hot = "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusichotlist";
        // The first tap likes the track: a toast, the selected mark, and a prefer count of 2 on
        // the server for id 1. The second tap takes the like back.
        click(player, R.id.likebtn);
        settle(300);
        assertEquals("收藏歌曲可以在“我的”中找到", toast());
        assertEquals(R.drawable.fav_mark_sel, shadowOf(((ImageView) player.findViewById(R.id.likestatus)).getDrawable()).getCreatedFromResId());
        assertEquals(2, serverItem(hot, "id", "1").getInt("prefer"));
        click(player, R.id.likebtn);
        assertEquals(R.drawable.fav_markdark, shadowOf(((ImageView) player.findViewById(R.id.likestatus)).getDrawable()).getCreatedFromResId());
        assertFalse(MusicLikeMgr.getInst().isMusicLiked(MusicControl.getInstance().getPlayMusic()));

        // not signed in: the sign-in page; signed in but no VIP: the offer, no download
        click(player, R.id.downbtn1);
        // Before sign-in, the download button starts LoginActivity.
        assertEquals("com.zenbedor.folkking.LoginActivity", shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        logIn();
        click(player, R.id.downbtn1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The offer's neutral button opens VipInfoActivity, and no download item is set.
        button(offer, DialogInterface.BUTTON_NEUTRAL);
        opened(com.zenbedor.ui.setting.VipInfoActivity.class, player);
        assertNull(MusicLikeMgr.getInst().curdownitem);

        // the more dialog: only the cover can be saved, and only from the image cache
        click(player, R.id.morebtn1);
        Dialog more = ShadowDialog.getLatestDialog();
        // The download and store entries are hidden, and a failed cover save also closes the
        // dialog.
        assertEquals(View.GONE, more.findViewById(R.id.downmusic).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.storemusic).getVisibility());
        more.findViewById(R.id.saveimage).performClick();
        assertEquals("图片保存失败", toast());
        assertFalse(more.isShowing());
    }

    @Test
    public void commentsOnTheTrack() throws Exception {
        MusicPlayActivity player = playFirstHotTrack();
        logIn();
        // Opening the comments loads the track's two comments, which the title counts.
        click(player, R.id.commentshowbtn);
        settle(500);
        assertEquals(" 评论(2条)", text(player, R.id.commenttitle));
        ListView list = (ListView) player.findViewById(R.id.comment_list);
        assertEquals(Arrays.asList("单曲循环", "好听"), texts(list, R.id.contentview));

        ((EditText) player.findViewById(R.id.commentbar)).setText("夜里听很安静");
        click(player, R.id.sendbtn);
        settle(800);
        // Sending puts the new comment first and raises the count to 3.
        assertEquals("发送评论成功", toast());
        assertEquals(" 评论(3条)", text(player, R.id.commenttitle));
        assertEquals(Arrays.asList("夜里听很安静", "单曲循环", "好听"), texts(list, R.id.contentview));

        // a like of another's comment counts at the server; one's own can't be liked
        String comments = "http://api.example/fuciyuanphp/getlist.php?act=getmusiccomments&musicid=1";
        // Row 2 is another user's comment, and liking it shows " 3" and reaches the server's
        // favnum. Row 0 is the user's own new comment, so its like stays empty.
        views(list, R.id.likeview).get(2).performClick();
        settle(300);
        assertEquals(" 3", texts(list, R.id.likeview).get(2));
        assertEquals(3, serverItem(comments, "content", "好听").getInt("favnum"));
        views(list, R.id.likeview).get(0).performClick();
        assertEquals("", texts(list, R.id.likeview).get(0));

        // a comment's actions: a reply to it, a report of it
        withText(list, "单曲循环").performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        // Only the user's own comment offers delete. A reply sets the hint to the author's name,
        // and the sent text is posted with an "@name " prefix and the replied comment as
        // replycontent.
        assertEquals(View.VISIBLE, actions.findViewById(R.id.deletebtn).getVisibility());
        actions.findViewById(R.id.replybtn).performClick();
        assertEquals("回复小雨:", ((EditText) player.findViewById(R.id.commentbar)).getHint().toString());
        ((EditText) player.findViewById(R.id.commentbar)).setText("同感");
        click(player, R.id.sendbtn);
        settle(800);
        JSONObject reply = serverItem(comments, "content", "@小雨 同感");
        assertEquals("单曲循环", reply.getString("replycontent"));

        withText(list, "好听").performClick();
        actions = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, actions.findViewById(R.id.deletebtn).getVisibility());
        actions.findViewById(R.id.reportbtn).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first report reason is chosen and confirmed. A second report of the same comment is
        // refused with a toast instead of a dialog.
        shadowOf(report.getListView()).performItemClick(0);
        button(report, DialogInterface.BUTTON_POSITIVE);
        assertEquals("举报成功", toast());
        withText(list, "好听").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportbtn).performClick();
        assertEquals("您已举报过该评论", toast());
    }

    @Test
    public void theNotificationButtonsControlThePlayer() {
        MusicPlayActivity player = playFirstHotTrack();
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's RemoteViews are inflated into real views so that its buttons can be
        // tapped.
        View shown = shadowOf(nm).getNotification(0x111).contentView.apply(player, new FrameLayout(player));
        assertEquals("歌曲1", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        shown.findViewById(R.id.playbtn).performClick();
        settle(100);
        assertFalse(MusicControl.getInstance().isPlaying());
        assertTrue(player.findViewById(R.id.playbtn).isSelected());
        shown.findViewById(R.id.nextbtn).performClick();
        settle(100);
        assertEquals("歌曲2-歌手2", text(player, R.id.infotv));
        // After a track change the notification is posted again, so its views are inflated anew to
        // read the new title.
        shown = shadowOf(nm).getNotification(0x111).contentView.apply(player, new FrameLayout(player));
        assertEquals("歌曲2", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // Close marks the app as exiting, finishes both pages, stops the music and asks for the
        // service to stop.
        shown.findViewById(R.id.closebtn).performClick();
        settle(100);
        assertTrue(App.isExiting());
        assertTrue(player.isFinishing());
        assertTrue(activity.isFinishing());
        // the music stops; the service is stopped and, destroyed, takes its notification along
        assertFalse(MusicControl.getInstance().isPlaying());
        assertEquals(MusicService.class.getName(), shadowOf(App.getInstance()).getNextStoppedService().getComponent().getClassName());
        // Stopping a service does not destroy it here, so onDestroy is called by hand. That
        // removes the notification, and no new start follows.
        service.onDestroy();
        assertNull(shadowOf(nm).getNotification(0x111));
        assertNull(shadowOf(App.getInstance()).getNextStartedService());
    }

    @Test
    public void lyricsShowAndCanBeUploaded() {
        MusicPlayActivity player = playFirstHotTrack();
        settle(300);
        // The first track has a lyric, which is shown with its uploader. The next track has none,
        // so the panel hides and the upload button shows.
        assertEquals(View.VISIBLE, player.findViewById(R.id.lyricpanel).getVisibility());
        assertEquals("[00:01.00]第一句\n[00:05.00]第二句", text(player, R.id.lyrictext));
        assertEquals("上传者：小雨", text(player, R.id.upuser));

        click(player, R.id.nextbtn);
        settle(300);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.lyricpanel).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.uplyric).getVisibility());
        // Before sign-in, the upload button goes to LoginActivity; after sign-in it opens the
        // upload page for that track.
        click(player, R.id.uplyric);
        assertEquals("com.zenbedor.folkking.LoginActivity", shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        logIn();
        click(player, R.id.uplyric);
        UpLyricActivity upload = opened(UpLyricActivity.class, player);
        assertEquals("歌曲2_歌手2", text(upload, R.id.musicinfo));
        ((EditText) upload.findViewById(R.id.lyric)).setText("太短的歌词");
        click(upload, R.id.righttv);
        // A short line is refused. Eight timed lines, "[00:01.00]第1句歌词" through "[00:08.00]第8句歌词",
        // are accepted and close the page.
        assertEquals("请输入正确的歌词", toast());
        StringBuilder lyric = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            lyric.append("[00:0").append(i).append(".00]第").append(i).append("句歌词\n");
        }
        ((EditText) upload.findViewById(R.id.lyric)).setText(lyric);
        click(upload, R.id.righttv);
        settle(500);
        assertEquals("上传成功，请等待审核", toast());
        assertTrue(upload.isFinishing());
    }

    @Test
    public void lyricsAreLeftOutOfLongTracksAndRadioDramasAndRefusedUploadsCanBeSentAgain() {
        MusicItem drama = new MusicItem();
        drama.id = 99;
        drama.name = "长篇";
        drama.thumb = "http://img.example/music/99.jpg";
        // A duration of 901 hides both the lyric panel and the upload button.
        drama.duration = 901;
        ArrayList<MusicItem> list = new ArrayList<MusicItem>(Arrays.asList(drama));
        MusicControl.getInstance().playList(list, 0, "search");
        MusicPlayActivity player = open(MusicPlayActivity.class, new Intent(App.getInstance(), MusicPlayActivity.class));
        settle(300);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.lyricpanel).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.uplyric).getVisibility());
        // At 900, but with the tag "广播剧", the upload button stays hidden.
        drama.duration = 900;
        drama.tag = "广播剧";
        MusicControl.getInstance().playList(list, 0, "search");
        // play() again, so the player page takes in the changed item.
        AudioPlayer.getInstance().play();
        settle(300);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.uplyric).getVisibility());

        // the upload page: nothing before sign-in; a refusal lets the lyric be sent again
        Bundle music = new Bundle();
        // The track goes into a Bundle under "music", and the Bundle itself is the intent extra
        // "music".
        music.putSerializable("music", drama);
        UpLyricActivity upload = open(UpLyricActivity.class,
                new Intent(App.getInstance(), UpLyricActivity.class).putExtra("music", music));
        StringBuilder lyric = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            lyric.append('词');
        }
        ((EditText) upload.findViewById(R.id.lyric)).setText(lyric);
        click(upload, R.id.righttv);
        // Before sign-in, sending shows no toast at all.
        assertNull(toast());
        logIn();
        // Each refused upload shows a toast and leaves the page open, so the same lyric can be
        // sent again.
        for (int i = 0; i < 2; i++) {
            click(upload, R.id.righttv);
            settle(500);
            assertEquals("上传失败，请稍后再试", toast());
            assertFalse(upload.isFinishing());
        }
        // a cover url without a query is saved whole
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(player, R.id.morebtn1);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveimage).performClick();
        assertEquals("图片保存失败", toast());
    }
}
