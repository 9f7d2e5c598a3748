/*
 * Runs the picture-upload flow end to end under Robolectric and checks its results on the test
 * server. The first test goes from the floating button's menu to publishing, then checks that the
 * upload appears first on the fourth pager page of the same screen. The second test covers the
 * missing-picture guard and the upload cap read from the app config. Each page is built from the
 * intent the previous step started, so the steps only work in this order. The helpers share the
 * app state set up by WithStartedApp: picture writes a real PNG, pick answers the system picker,
 * and publish waits for the page to close.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.generic.RootDrawable;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadPicFragmentTest extends WithStartedApp {

    /** From the upload menu: a picture is picked, looked at, given a text and published; the newest list shows it. */
    @Test
    public void aPickedPictureIsPublishedToTheNewestList() throws Exception {
        // The main screen must be running before CPIndicatorFragment.getInstance() has a view to
        // click. signIn sets user 101, which is the id the posted record is checked against below.
        start();
        signIn();
        CPIndicatorFragment.getInstance().getView().findViewById(R.id.floatbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadpic).performClick();
        // The upload page is built from the intent the main activity just started, so it gets
        // whatever extras the menu put there. setup() takes it through create, start and resume.
        UploadPicFragment page = Robolectric.buildActivity(UploadPicFragment.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        pick(page, picture("mine.png"));
        // the box shows the drawee's picture (which Fresco can't decode on this host: no native library)
        assertTrue(((DrawImageView) page.findViewById(R.id.picview)).getDrawable() instanceof RootDrawable);
        // Tapping the picture opens a preview dialog. It is dismissed so that later
        // getLatestDialog calls and the page's own clicks are not blocked by it.
        page.findViewById(R.id.picview).performClick();
        Dialog look = ShadowDialog.getLatestDialog();
        assertTrue(look instanceof ImagePreviewDialog && look.isShowing());
        look.dismiss();

        page.findViewById(R.id.contentview).performClick();
        // The text is not edited in place: the page starts AddTextActivity for a result, and that
        // activity is built from the very same intent.
        ShadowActivity.IntentForResult forText = shadowOf(page).getNextStartedActivityForResult();
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class, forText.intent).setup().get();
        ((EditText) addText.findViewById(R.id.textview)).setText("今天的画");
        addText.findViewById(R.id.tv_Right).performClick();
        assertTrue(addText.isFinishing());
        // AddTextActivity was built separately, so its result code and intent are handed back to
        // the page by hand through receiveResult.
        shadowOf(page).receiveResult(forText.intent, shadowOf(addText).getResultCode(), shadowOf(addText).getResultIntent());
        assertEquals("今天的画", ((TextView) page.findViewById(R.id.contentview)).getText().toString());

        // Blocks until the page finishes itself, which it does once publishing is done.
        publish(page);
        assertEquals("发布成功，可在“最新”中看到", ShadowToast.getTextOfLatestToast());
        // This check expects the server collection to hold the new record at index 0.
        JSONObject posted = serverCollection("pics").getJSONObject(0);
        assertEquals(101, posted.getInt("userid"));
        assertTrue(posted.getString("thumb").contains(".oss.example/tmp/pic/"));

        // Child 3 of the indicator is the tab whose pager page firstOfNewest reads, through the
        // tag ending in ":3".
        ViewGroup titles = (ViewGroup) CPIndicatorFragment.getInstance().getView().findViewById(R.id.pagerindicator);
        titles.getChildAt(3).performClick();
        // The list loads asynchronously. Each pass draws the screens so the adapter lays out its
        // rows, and the loop stops once position 1 holds an item.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                draw();
                return firstOfNewest() != null;
            }
        });
        assertEquals("今天的画", firstOfNewest().usercontent);
    }

    /** Publishing needs a picture, and stops at the server's cap of uploads in one run. */
    @Test
    public void publishingNeedsAPictureAndStopsAtTheCap() throws Exception {
        // The cap is set to 1 before start(), so it is in place from the first upload on.
        ConfMgr.setIntValue("appconfig", "server_upload_max", 1, false);
        start();
        signIn();
        UploadPicFragment page = Robolectric.buildActivity(UploadPicFragment.class).setup().get();
        // Publishing with no picture only shows a toast; the page stays open and nothing is
        // posted.
        page.findViewById(R.id.tv_Right).performClick();
        assertEquals("请先选择一张图片", ShadowToast.getTextOfLatestToast());
        pick(page, picture("one.png"));
        publish(page);
        // The count is 13, one more than the records the server held before this publish.
        assertEquals(13, serverCollection("pics").length());

        // This is a fresh page in the same run. Because one upload has already been made and the
        // cap is 1, the next publish is refused with a toast, the page stays open and the server
        // count stays at 13.
        page = Robolectric.buildActivity(UploadPicFragment.class).setup().get();
        pick(page, picture("two.png"));
        page.findViewById(R.id.tv_Right).performClick();
        assertEquals("不要刷屏哦，过会儿再发布吧", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(13, serverCollection("pics").length());
    }

    /** Signs in as user 101, as the login screen does with the server's answer. */
    private void signIn() {
        // run(200) lets the app process the sign-in for 200 ms of its clock before the test goes
        // on.
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        run(200);
    }

    /**
     * Writes a real 30x20 PNG into the cache dir, so the picker result points at a file the app
     * can read. PNG is lossless, so the quality of 100 has no effect.
     */
    private static File picture(String name) throws Exception {
        File file = new File(App.getInstance().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Taps the pick button and answers the system picker with the file. */
    private static void pick(UploadPicFragment page, File file) {
        page.findViewById(R.id.addpicbtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        // The page must ask for a file through ACTION_GET_CONTENT. The answer is RESULT_OK with a
        // file Uri as the intent's data, which is how a picker replies.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps publish and runs the app until the page closes. */
    private void publish(final UploadPicFragment page) {
        page.findViewById(R.id.tv_Right).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return page.isFinishing();
            }
        });
    }

    private PicItem firstOfNewest() {
        CPIndicatorFragment cp = CPIndicatorFragment.getInstance();
        int pager = cp.getView().findViewById(R.id.pager).getId();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // tag finds the fragment at position 3.
        XListView list = (XListView) cp.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":3")
                .getView().findViewById(R.id.waterfall_list);
        // Position 1 is used rather than 0 because the list's header row takes position 0; the
        // result is null until the first item is in.
        return (PicItem) list.getItemAtPosition(1);
    }
}
