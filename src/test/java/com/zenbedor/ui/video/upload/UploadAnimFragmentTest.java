/*
 * Tests the video upload form opened from the video tab's float button. It covers the form's
 * checks on the description and on a picked video, the list of the device's videos with preview,
 * and the daily limit on local videos for non-VIP users. It also covers the VIP prompt once that
 * limit is used. Before each test a half-megabyte file is written under the camera folder and
 * registered with Robolectric's content resolver, metadata retriever and media player, so the scan
 * and preview find it. openUploadForm and openLocalVideos reach the screens through taps and fixed
 * waits.
 */
package com.zenbedor.ui.video.upload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.MediaStoreRow;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.video.AnimIndicatorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadAnimFragmentTest extends WithStartedApp {

    private File clip;

    /** The device holds one video, myclip.mp4 (half a megabyte), in its media store; its player plays it. */
    @Before
    public void deviceHoldsAVideo() throws IOException {
        // The file holds only zeros; its path and length are what count. 512 × 1024 = 524288
        // bytes, which divided by 1048576 is the 0.50M shown later.
        clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/myclip.mp4");
        clip.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[512 * 1024]);
        out.close();
        // The row gives the path, 12000, the file's length and a time; the 12000 matches the
        // duration given to the retriever and the player.
        ShadowContentResolver.registerProviderInternal("media",
                new MediaStoreRow(clip.getAbsolutePath(), 12000L, clip.length(), 1700000000L));
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        // 6000000 µs is 6 s, half of the 12000 ms clip, so a frame request at that time gets a
        // bitmap.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 6000000, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source reports a 12000 ms duration and a 100 ms preparation delay, well
                // inside the run(500) the preview is given.
                return new ShadowMediaPlayer.MediaInfo(12000, 100);
            }
        });
    }

    @Test
    public void publishesAVideoOfTheDevicePreviewedAndPickedInItsList() {
        View form = openUploadForm();
        assertEquals("发布视频", text(form, R.id.tv_Title));
        View publish = form.findViewById(R.id.tv_Right);
        // Publishing checks in order: an empty description, one shorter than five characters (短视频
        // has three), then no video picked, each shown by its toast.
        publish.performClick();
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.contentedit)).setText("短视频");
        publish.performClick();
        assertEquals("描述不能少于五个字哦", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.contentedit)).setText("我拍的一段小视频");
        publish.performClick();
        assertEquals("请选择要发布的视频", ShadowToast.getTextOfLatestToast());

        XListView videos = openLocalVideos(form);
        // row is the list itself; text finds the first matching view under it, which is the one
        // device video's row.
        View row = videos;
        assertEquals("myclip.mp4", text(row, R.id.filename));
        assertEquals("来自本地", text(row, R.id.sourceview));
        assertEquals("0.50M", text(row, R.id.filesize));
        row.findViewById(R.id.play).performClick();
        // The play button starts PreviewAnimActivity with the file path as the "url" extra. A tap
        // on its root closes it, and the controller is then taken down.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(clip.getAbsolutePath(), preview.getStringExtra("url"));
        ActivityController<PreviewAnimActivity> previewer = Robolectric.buildActivity(PreviewAnimActivity.class, preview).setup();
        run(500);
        previewer.get().findViewById(R.id.rootview).performClick();
        assertTrue(previewer.get().isFinishing());
        previewer.pause().stop().destroy();
        // a clip the player can't open closes its preview
        String broken = new File(clip.getParentFile(), "broken.mp4").getPath();
        // Registering an exception for this path makes the player fail on it, and create alone
        // leaves the preview finishing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(broken)), new IOException("unreadable"));
        assertTrue(Robolectric.buildActivity(PreviewAnimActivity.class, new Intent().putExtra("url", broken)).create().get().isFinishing());

        // Position 1 is the first video after the list header. Picking it shows the non-member
        // daily-limit toast and returns to the form with the file name filled in.
        videos.performItemClick(videos, 1, 0);
        run(500);
        assertEquals("非会员用户每天只能上传1个本地视频，请谨慎选择", ShadowToast.getTextOfLatestToast());
        assertEquals(UploadAnimFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        assertEquals("myclip.mp4", text(form, R.id.animname));
        ListView tags = (ListView) form.findViewById(R.id.taglist);
        // Tag row 1 selects 动漫. Publishing then succeeds, the form closes leaving no fragment name
        // on top, and today's date is stored under upanimtime.
        tags.performItemClick(tags.getChildAt(1), 1, 0);
        assertEquals("动漫", text(form, R.id.tagsel));
        publish.performClick();
        run(3000);
        assertEquals("发布成功,审核通过之后将会展示给大家", ShadowToast.getTextOfLatestToast());
        assertEquals("", FragmentControl.getInstance().getTopFragmentName());
        assertEquals(new KwDate().today(), ConfMgr.getStringValue("appconfig", "upanimtime", ""));
    }

    @Test
    public void onceTodaysVideoIsUploadedMoreVideosOfTheDeviceAreForVipsWhenTheServerSaysSo() {
        // With the server flag on and today's upload already recorded, the list shows the VIP tip.
        // A pick opens a dialog whose positive button starts VipInfoActivity, leaving the local
        // video list on top.
        ConfMgr.setBoolValue("appconfig", "server_viplocalanim", true, false);
        ConfMgr.setStringValue("appconfig", "upanimtime", new KwDate().today(), false);
        XListView videos = openLocalVideos(openUploadForm());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.viptip).getVisibility());
        videos.performItemClick(videos, 1, 0);
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(VipInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LocalAnimFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
    }

    /** Signed in, the video tab's float button, then 视频 in its sheet. */
    private View openUploadForm() {
        start();
        // Signs in as 101 with an empty face URL and switches the main tab to index 1. The form is
        // the top fragment's view once the sheet's entry has run.
        ModMgr.getUserMgr().onSuccess(3, 101, "小雨", "");
        activity.getMainControl().setCurrentTab(1);
        run(500);
        AnimIndicatorFragment.getInstance().getView().findViewById(R.id.floatbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadanim).performClick();
        run(500);
        return FragmentControl.getInstance().getTopFragment().getView();
    }

    /** The form's add button, then 重新扫描: the device's videos, scanned afresh. */
    private XListView openLocalVideos(View form) {
        // The add panel opens the local video list, and its tv_Right rescans the device; each step
        // is given a second.
        form.findViewById(R.id.addanimpanel).performClick();
        run(1000);
        View page = FragmentControl.getInstance().getTopFragment().getView();
        page.findViewById(R.id.tv_Right).performClick();
        run(1000);
        return (XListView) page.findViewById(R.id.waterfall_list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
