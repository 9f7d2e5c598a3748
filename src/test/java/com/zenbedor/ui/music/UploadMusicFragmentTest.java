/*
 * Drives the music tab's upload flow from start to end. A small audio file and a PNG cover are
 * written to the app's external files directory, and a provider under the "media" authority
 * describes the audio as one device track. The test then signs in through the tab's floating
 * button and opens the upload page. It trips each publish check in turn, picks the cover through a
 * content picker, chooses the track from the local list and publishes. The helpers idle the main
 * looper before reading the FragmentControl top fragment, and the held page view is read again
 * after it leaves the top.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.user.UserMgr;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.MediaStoreRow;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a track from the music tab: the device's audio, a cover, a text and a tag. */
@RunWith(RobolectricTestRunner.class)
public class UploadMusicFragmentTest extends WithStartedApp {

    /**
     * Returns a file of this name in the app's external files directory holding exactly these
     * bytes; FileOutputStream truncates, so an existing file of the same name is replaced.
     */
    private static File file(String name, byte[] bytes) throws IOException {
        File f = new File(App.getInstance().getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    /**
     * Idling first lets fragment changes queued by the last click run before the top fragment is
     * read.
     */
    private static View top() {
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentControl.getInstance().getTopFragment().getView();
    }

    private static String topName() {
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentControl.getInstance().getTopFragmentName();
    }

    /**
     * ShadowToast only reports the latest toast, so every expected text in this test differs from
     * the one before it; a click that raised no toast could not match the earlier text.
     */
    private static void publishIs(View page, String toast) {
        page.findViewById(R.id.tv_Right).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackOnTheDeviceIsPublishedWithItsCover() throws Exception {
        // Every source the shadow media player opens reports 185000 ms with no preparation delay,
        // the same duration the media-store row gives, so the track can be prepared when it is
        // picked for a listen.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(185000, 0);
            }
        });
        // 3000 bytes with a nonzero first byte; the file's length is passed on to the media-store
        // row.
        byte[] audio = new byte[3000];
        audio[0] = 7;
        File track = file("night.mp3", audio);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x40 bitmap compressed to PNG at quality 100 gives a decodable image for the cover
        // result.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File cover = file("cover.png", png.toByteArray());
        // Queries on the "media" authority return one row built from the track's path, two names,
        // the 185000 duration and the file length; the two names appear later joined by a hyphen
        // as the chosen track's label.
        ShadowContentResolver.registerProviderInternal("media",
                new MediaStoreRow(track.getPath(), "夜曲", "阿青", 185000L, track.length()));

        start();
        activity.getMainControl().setCurrentTab(2);
        View floatbtn = activity.findViewById(R.id.tabview3).findViewById(R.id.floatbtn);
        // Nobody is signed in yet, so the first click starts LoginActivity; onSuccess then signs
        // in user 101, and the second click opens the choice dialog instead.
        floatbtn.performClick();
        assertEquals("com.zenbedor.folkking.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((UserMgr) ModMgr.getUserMgr()).onSuccess(1, 101, "小雨", "http://img.example/user/101.png");
        floatbtn.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.uploadmusic).performClick();
        assertEquals("UploadMusicFragment", topName());
        final View page = top();
        final MultipleTextView tags = (MultipleTextView) page.findViewById(R.id.tagtv);
        // The tags arrive asynchronously, so the loop runs until the tag view has any child before
        // they are counted.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return tags.getChildCount() > 0;
            }
        });
        // the server's tags and the catch-all one
        assertEquals(7, tags.getChildCount());
        assertEquals("其他", ((TextView) tags.getChildAt(6)).getText().toString());
        // Clicking the third tag copies its text into tagsel.
        tags.getChildAt(2).performClick();
        assertEquals("古风", ((TextView) page.findViewById(R.id.tagsel)).getText().toString());

        // checks in order: text, its length, cover, audio
        publishIs(page, "说点什么吧");
        ((EditText) page.findViewById(R.id.contentedit)).setText("安静");
        publishIs(page, "描述不能少于五个字哦");
        ((EditText) page.findViewById(R.id.contentedit)).setText("一首安静的夜曲");
        publishIs(page, "请选择一张图片作为封面");

        // The cover panel starts a GET_CONTENT picker for a result; answering RESULT_OK with the
        // PNG's file Uri shows the thumbnail and hides the add-image placeholder.
        page.findViewById(R.id.coverpanel).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.thumb).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.addimg).getVisibility());
        publishIs(page, "请选择音频文件");

        // the device's tracks: one picked (it plays for a listen) and chosen
        page.findViewById(R.id.addmusicpanel).performClick();
        assertEquals("LocalMusicFragment", topName());
        View local = top();
        // Confirming on the local list with no row selected raises its own toast and stays on that
        // page.
        publishIs(local, "请选择要上传的音频文件");
        ListView tracks = (ListView) local.findViewById(R.id.waterfall_list);
        assertEquals(1, tracks.getCount());
        // Selecting row 0 and confirming pops back to the upload page, whose musicname then shows
        // the row's two names.
        shadowOf(tracks).performItemClick(0);
        local.findViewById(R.id.tv_Right).performClick();
        assertEquals("UploadMusicFragment", topName());
        assertEquals("夜曲-阿青", ((TextView) page.findViewById(R.id.musicname)).getText().toString());

        page.findViewById(R.id.tv_Right).performClick();
        // Publishing with every field filled shows the loading overlay, and the loop waits until
        // the upload page is no longer on top.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading).getVisibility());
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return !"UploadMusicFragment".equals(topName());
            }
        });
        // the server takes it once the audio is in the bucket
        assertEquals("发布成功,审核通过之后将会展示给大家", ShadowToast.getTextOfLatestToast());
        // The page view is still held after the fragment leaves the top, so its last progress text
        // can be read.
        assertEquals("正在发布音频100%", ((TextView) page.findViewById(R.id.loadingtip)).getText().toString());
    }
}
