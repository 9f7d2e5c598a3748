/*
 * Tests the story editor MakeTapActivity. Characters are set up in its role fragment, lines are
 * added in its tap fragment, and the upload fragment publishes the result. setRoles and say drive
 * the real views, feeding the album picker and the UCrop cropper with small PNG files that picture
 * writes to the cache dir. After publishing, the test reads the story back over HTTP through
 * server and fetch, so the asserts check what was stored and not only what the screen shows. The
 * find, layout and text helpers come from TapReadActivityTest.
 */
package com.zenbedor.ui.taptap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.taptap.data.TextItem;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.zenbedor.ui.taptap.ui.TapReadActivityTest.find;
import static com.zenbedor.ui.taptap.ui.TapReadActivityTest.layout;
import static com.zenbedor.ui.taptap.ui.TapReadActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MakeTapActivityTest extends WithStartedApp {

    /** A story made from the pictures page: characters with cropped faces, lines, a cover; it is up on the server. */
    @Test
    public void makesAndPublishesAStory() throws Exception {
        start();
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        // The floating button on the pictures page opens a dialog whose upload entry starts the
        // editor, and that started intent opens it below.
        CPIndicatorFragment.getInstance().getView().findViewById(R.id.floatbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadtap).performClick();
        final MakeTapActivity make = open(shadowOf(activity).getNextStartedActivity());
        setRoles(make, "阿明", "小红");
        View editor = make.tapfragment.getView();
        // The narrator entry is listed first, before the two named characters.
        assertEquals("[旁白][阿明][小红]", texts(editor.findViewById(R.id.rolepanel)));

        say(make, "阿明", "短句");
        // The count is the number of characters in the line, and "短句" has two.
        assertEquals("字数 2/500", text(editor, R.id.wordnum));
        editor.findViewById(R.id.tv_Right).performClick();
        // Publishing is refused below 500 characters, so a second, long line is added next.
        assertEquals("至少需要500字才能发布哦", ShadowToast.getTextOfLatestToast());
        StringBuilder words = new StringBuilder();
        // Each append adds ten characters, so 50 appends give exactly 500; with the first line's
        // 2, the count reads 502.
        while (words.length() < 500) {
            words.append("一二三四五六七八九十");
        }
        say(make, "小红", words.toString());
        assertEquals("字数 502/500", text(editor, R.id.wordnum));
        editor.findViewById(R.id.tv_Right).performClick();
        // Passing the minimum moves the editor on to the upload fragment, which is read next.
        run(100);

        View up = make.uptapfragment.getView();
        up.findViewById(R.id.thumb).performClick();
        Intent pick = shadowOf(make).getNextStartedActivityForResult().intent;
        // The picked cover is the 40-pixel-wide test picture, which is why the stored story's tw
        // is 40.
        shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("cover"))));
        ((EditText) up.findViewById(R.id.desedit)).setText("一个故事");
        ((EditText) up.findViewById(R.id.tagedit)).setText("校园");
        up.findViewById(R.id.tv_Right).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // The editor finishes itself once the upload succeeds, so finishing is the signal
                // to stop waiting.
                return make.isFinishing();
            }
        });
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Exactly one story is expected for user 101: the one just published.
        JSONArray mine = server("getusertaplist&userid=101").getJSONArray("list");
        assertEquals(1, mine.length());
        JSONObject story = mine.getJSONObject(0);
        assertEquals("一个故事", story.getString("des"));
        assertEquals("校园", story.getString("tag"));
        assertEquals(40, story.getInt("tw"));
        assertTrue(fetch(story.getString("thumb")).length() > 0);
        // The story's first chapter is fetched by the story id so its characters and lines can be
        // checked.
        JSONObject part = server("gettappart&tid=" + story.getInt("id")).getJSONArray("list").getJSONObject(0);
        JSONArray roles = part.getJSONArray("roles");
        assertEquals("阿明", roles.getJSONObject(0).getString("name"));
        assertEquals("小红", roles.getJSONObject(1).getString("name"));
        assertTrue(fetch(roles.getJSONObject(1).getString("faceurl")).length() > 0);
        JSONArray lines = part.getJSONArray("texts");
        assertEquals(2, lines.length());
        // Line role ids follow the order in which setRoles named the characters: 2 for the first,
        // 3 for the second.
        assertEquals(2, lines.getJSONObject(0).getInt("roleid"));
        assertEquals(3, lines.getJSONObject(1).getInt("roleid"));
        assertEquals(words.toString(), lines.getJSONObject(1).getString("text"));
    }

    /** Characters need a name and a face; one that speaks is deleted with its lines, after a question, and the one left stays. */
    @Test
    public void charactersNeedANameAndAFaceAndTakeTheirLinesAlong() throws Exception {
        start();
        MakeTapActivity make = open(new Intent(activity, MakeTapActivity.class));
        View panel = make.rolefragment.getView();
        // Confirming an empty role panel shows a warning dialog and keeps the panel open.
        panel.findViewById(R.id.tv_Right).performClick();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("人物信息不玩善"));
        assertTrue(make.bshowrolepanel);

        ListView list = (ListView) panel.findViewById(R.id.rolelistview);
        // Row 2 holds the add button. The new character gets id 4 and is removed again, leaving
        // the two starting entries.
        list.getChildAt(2).findViewById(R.id.addrolebtn).performClick();
        // A layout pass is needed so the list creates a child view for the added row before
        // getChildAt reads it.
        layout(make);
        assertEquals(4, make.rolefragment.mtapitem.rolearr.get(2).id);
        list.getChildAt(2).findViewById(R.id.deleterole).performClick();
        assertEquals(2, make.rolefragment.mtapitem.rolearr.size());

        setRoles(make, "阿明", "小红");
        say(make, "阿明", "你好");
        say(make, "小红", "再见");
        // Reopening the role panel after lines exist is what makes deleting a speaking character
        // ask first.
        make.tapfragment.getView().findViewById(R.id.rolebtn).performClick();
        run(100);
        layout(make);
        list = (ListView) make.rolefragment.getView().findViewById(R.id.rolelistview);
        // Row 1 is the second character, who spoke "再见"; confirming the deletion removes that line
        // too, leaving one line.
        list.getChildAt(1).findViewById(R.id.deleterole).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("删除人物也会同时删除文中该人物的对话"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        make.rolefragment.getView().findViewById(R.id.tv_Right).performClick();
        assertEquals("[旁白][阿明]", texts(make.tapfragment.getView().findViewById(R.id.rolepanel)));
        assertEquals(1, make.curtappart.textarr.size());
        assertEquals("你好", make.curtappart.textarr.get(0).text);
        // the one character left is still there when the panel opens again
        make.tapfragment.getView().findViewById(R.id.rolebtn).performClick();
        run(100);
        assertEquals("阿明", make.rolefragment.mtapitem.rolearr.get(0).name);
    }

    /** Closing offers a draft once there are characters; the editor opens on the draft again. */
    @Test
    public void savesADraftAndOpensItAgain() throws Exception {
        start();
        MakeTapActivity make = open(new Intent(activity, MakeTapActivity.class));
        make.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no characters yet, the close dialog shows no draft button, and the negative button
        // dismisses it while the editor stays open.
        assertFalse(close.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        close.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        setRoles(make, "阿明", "小红");
        say(make, "小红", "明天见");
        make.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        close = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存草稿", close.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Saving the draft closes the editor. The next editor opened with a plain intent starts
        // from that draft, with the role panel hidden.
        close.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        run(100);
        assertTrue(make.isFinishing());

        MakeTapActivity again = open(new Intent(activity, MakeTapActivity.class));
        assertFalse(again.bshowrolepanel);
        View editor = again.tapfragment.getView();
        assertEquals("[旁白][阿明][小红]", texts(editor.findViewById(R.id.rolepanel)));
        assertEquals("明天见", ((TextItem) ((ListView) editor.findViewById(R.id.textlist)).getItemAtPosition(0)).text);
    }

    private MakeTapActivity open(Intent intent) {
        MakeTapActivity make = Robolectric.buildActivity(MakeTapActivity.class, intent).setup().get();
        // The activity is laid out at once so list rows exist for the helpers that use getChildAt.
        layout(make);
        return make;
    }

    /** Names the characters of the open role panel and gives each a face from the album, cropped; then confirms. */
    private void setRoles(MakeTapActivity make, String... names) throws Exception {
        ListView roles = (ListView) make.rolefragment.getView().findViewById(R.id.rolelistview);
        for (int i = 0; i < names.length; i++) {
            // Row i of the role list belongs to names[i], so the list must show at least
            // names.length rows.
            View row = roles.getChildAt(i);
            ((EditText) row.findViewById(R.id.rolename)).setText(names[i]);
            row.findViewById(R.id.userface).performClick();
            // Item 1 of the face dialog is the album choice, which starts a pick for result.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            Intent album = shadowOf(make).getNextStartedActivityForResult().intent;
            // Returning the file URI makes the editor start the crop, which is read next. Each
            // getNextStartedActivityForResult takes the next pending request, so the order of
            // these calls matters.
            shadowOf(make).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("face" + i))));
            Intent crop = shadowOf(make).getNextStartedActivityForResult().intent;
            Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
            // The cropper is built, and its result code and intent are handed back to the editor
            // as the crop result.
            shadowOf(make).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        }
        make.rolefragment.getView().findViewById(R.id.tv_Right).performClick();
        run(100);
        // After confirming, the tap fragment is laid out so say can find the role bar entries.
        layout(make);
    }

    /** Picks the speaker in the role bar and adds the line. */
    private void say(MakeTapActivity make, String who, String line) {
        View editor = make.tapfragment.getView();
        // The speaker is found by exact text in the role bar, so the name must match what setRoles
        // gave.
        find(editor.findViewById(R.id.rolepanel), who).performClick();
        ((EditText) editor.findViewById(R.id.textedit)).setText(line);
        editor.findViewById(R.id.sendbtn).performClick();
    }

    private File picture(String name) throws Exception {
        // Creates a 40 by 30 image in one solid color; PNG is lossless, so the quality of 100 has
        // no effect.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        // Each name gets its own file in the cache dir, so the faces and the cover do not
        // overwrite each other.
        File f = new File(activity.getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    private static JSONObject server(String act) throws Exception {
        // The act string carries the query, for example "getusertaplist&userid=101", and the
        // method returns the answer's result object.
        return new JSONObject(fetch("http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=" + act)).getJSONObject("result");
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes the whole body one token; an empty body would make next throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }
}
