/*
 * Exercises the user page in a started app against the test server. Covered are the signed-in
 * user's own page reached from the main header's face, the followed and fan lists, and another
 * user's page with its follow button. The tests also use the more menu for renaming, face changes
 * and reports. Each test signs in by calling the user manager's onSuccess directly and moves
 * between screens with open, which takes the intent the previous screen started and builds that
 * activity. runUntil waits on what a screen or toast shows. Results are checked both in the UI and
 * by asking the server through get.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.user.UploadUserPicMgr;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.video.upload.UploadDelegate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends WithStartedApp {

    /** Own page from the header's face, the users followed, one of them unfollowed (after a cancelled first try) and followed again. */
    @Test
    public void followsAndUnfollowsFromTheFollowedList() throws Exception {
        start();
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        activity.findViewById(R.id.userface).performClick();
        final UserInfoActivity mine = open(activity, UserInfoActivity.class);
        // The page fills from the server, so the test waits for the fan count of 2 before reading
        // the name and the title with the id 101.
        runUntil(() -> "2".equals(text(mine, R.id.fannum)));
        assertEquals("小雨", text(mine, R.id.user_name_tv));
        assertEquals("次元号:101", text(mine, R.id.title_text));

        mine.findViewById(R.id.concernpanel).performClick();
        final Activity follows = open(mine, FansActivity.class);
        final XListView list = (XListView) follows.findViewById(R.id.waterfall_list);
        // Position 1 is the first user after the list's header; tapping it opens that user's page.
        runUntil(() -> list.getCount() == 4);
        assertEquals("阿青", ((UserItem) list.getItemAtPosition(1)).name);
        list.performItemClick(null, 1, 0);
        // The followed user's page is started from the main activity, not from the list screen, so
        // open reads the next start from activity.
        final UserInfoActivity his = open(activity, UserInfoActivity.class);
        runUntil(() -> "阿青".equals(text(his, R.id.user_name_tv)));
        // The follow button is selected when the signed-in user already follows the page's user.
        assertTrue(his.findViewById(R.id.followbtn).isSelected());
        TabLayout tabs = (TabLayout) his.findViewById(R.id.community_container_tab_layout);
        assertEquals("图片", tabs.getTabAt(0).getText());
        assertEquals("产粮", tabs.getTabAt(3).getText());
        // The first fragment is the pictures tab, whose list fills to five entries with picture 11
        // at position 3.
        final XListView pics = (XListView) his.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.waterfall_list);
        runUntil(() -> pics.getCount() == 5);
        assertEquals(11, ((PicItem) pics.getItemAtPosition(3)).id);

        // The first try's dialog is cancelled with the negative button. The button must be
        // clickable again afterwards, or the second try could not start.
        his.findViewById(R.id.followbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertTrue(his.findViewById(R.id.followbtn).isClickable());
        his.findViewById(R.id.followbtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed unfollow the server's follow status from 101 to 102 reads 0.
        // followbtn1, a separate button, follows again and the status returns to 1.
        runUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", get("/php/community/social.php?act=getfowllowstatus&from=101&to=102"));
        his.findViewById(R.id.followbtn1).performClick();
        runUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", get("/php/community/social.php?act=getfowllowstatus&from=101&to=102"));
    }

    /** Own page's more: a new name for 50 coins, then a new face picked, cropped and uploaded for 100. */
    @Test
    public void renamesAndChangesTheFaceFromTheOwnPage() throws Exception {
        start();
        ModMgr.getUserMgr().onSuccess(2, 106, "管理员", "http://img.example/user/106.png");
        activity.findViewById(R.id.userface).performClick();
        final UserInfoActivity mine = open(activity, UserInfoActivity.class);
        // User 106 is signed in here; the wait holds until the user item has a score above zero,
        // before any paid change is made.
        runUntil(() -> ModMgr.getUserMgr().getUserItem().score > 0);

        mine.findViewById(R.id.title_more_btn).performClick();
        // The more button opens a dialog whose namechange entry starts the rename screen from the
        // own page.
        ShadowDialog.getLatestDialog().findViewById(R.id.namechange).performClick();
        final UserNameActivity rename = open(mine, UserNameActivity.class);
        ((TextView) rename.findViewById(R.id.nameedit)).setText("新名字");
        rename.findViewById(R.id.tv_Right).performClick();
        // The rename screen finishes once the change is accepted. The new name is then read from
        // the user manager and from the server's user info.
        runUntil(() -> rename.isFinishing());
        assertEquals("新名字", ModMgr.getUserMgr().getUserName());
        assertTrue(get("/php/community/social.php?act=getuserinfo&userid=106").contains("新名字"));

        mine.findViewById(R.id.title_more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facechange).performClick();
        final UserFaceActivity face = open(mine, UserFaceActivity.class);
        face.findViewById(R.id.user_header).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the header choice starts an activity for result. The PNG is written before the
        // result is sent, so the path the result points to exists.
        shadowOf(choice).clickOnItem(1);
        java.io.File picked = new java.io.File(face.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(face).getNextStartedActivityForResult().intent;
        shadowOf(face).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent cropping = shadowOf(face).getNextStartedActivityForResult().intent;
        // The crop intent is run in a real UCropActivity, and its result code and intent are fed
        // back to the face screen, so the crop goes through the library.
        Activity crop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, cropping).setup().get();
        shadowOf(face).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        face.findViewById(R.id.tv_Right).performClick();
        // a second upload while this one runs is refused, and this one still reports to its page
        final boolean[] told = {false};
        // tv_Right has started the upload, so this second call at once is refused with a toast.
        // Its delegate must never be called, while the first upload still finishes the face
        // screen.
        UploadUserPicMgr.getInstance().uploadUserPic(picked.getPath(), new UploadDelegate() {
            public void onUploadStart() { told[0] = true; }
            public void onUploadProgress(int progress) { told[0] = true; }
            public void onUploadFinish(boolean bSuc) { told[0] = true; }
        });
        assertEquals("正在上传文件,请稍后再试", ShadowToast.getTextOfLatestToast());
        runUntil(() -> face.isFinishing());
        assertFalse(told[0]);
        String pic = ModMgr.getUserMgr().getUserPicUrl();
        // The server's JSON has the URL's slashes escaped, hence the replace before the contains
        // check.
        assertTrue(pic, pic.contains(".oss.example/tmp/userpic/"));
        String me = get("/php/community/social.php?act=getuserinfo&userid=106");
        assertTrue(me, me.contains(pic.replace("/", "\\/")));
        // Waits until the server's record for 106 shows a score of 850 after both paid changes.
        runUntil(() -> get("/php/community/social.php?act=getuserinfo&userid=106").contains("\"score\":850"));
    }

    /** Another's page: a report, once only and kept by the server; a first face is picked from the header, and costs more coins than the user has; an admin forbids a user. */
    @Test
    public void reportsRefusesTheFaceAndForbidsAsAdmin() throws Exception {
        start();
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        activity.findViewById(R.id.userface).performClick();
        final UserInfoActivity mine = open(activity, UserInfoActivity.class);
        runUntil(() -> ModMgr.getUserMgr().getUserItem().score > 0);
        // With upic cleared the user has no face yet. The choice dialog still offers item 1, and
        // confirming shows the 金币不足 dialog because this user can't pay.
        ModMgr.getUserMgr().getUserItem().upic = "";
        mine.findViewById(R.id.title_more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facechange).performClick();
        UserFaceActivity face = open(mine, UserFaceActivity.class);
        face.findViewById(R.id.user_header).performClick();
        assertEquals("从相册选择", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()[1]);
        face.findViewById(R.id.tv_Right).performClick();
        assertEquals("金币不足", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        mine.findViewById(R.id.fanspanel).performClick();
        final XListView fans = (XListView) open(mine, FansActivity.class).findViewById(R.id.waterfall_list);
        runUntil(() -> fans.getCount() == 4);
        // Position 2 of the fans list is the user whose page is then reported, id 104 by the
        // report record below.
        fans.performItemClick(null, 2, 0);
        UserInfoActivity his = open(activity, UserInfoActivity.class);
        // The same report is sent twice: the first answer is a success, and the second is the
        // server's refusal of a repeat, each awaited by toast text. The namechange entry stays
        // hidden on another user's page.
        for (String answer : new String[]{"举报成功,谢谢", "已经举报过该用户"}) {
            his.findViewById(R.id.title_more_btn).performClick();
            assertEquals(android.view.View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.namechange).getVisibility());
            ShadowDialog.getLatestDialog().findViewById(R.id.reportpanel).performClick();
            AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(reasons).clickOnItem(0);
            reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        JSONArray reports = serverCollection("reports");
        JSONObject report = reports.getJSONObject(reports.length() - 1);
        // The latest report record is joined into one line: action, reported user, reason and
        // reporter.
        assertEquals("reportuser 104 1 101", report.getString("act") + " " + report.getString("rid") + " "
                + report.getString("reason") + " " + report.getString("user"));
        // Tapping another user's face as a non-admin shows no dialog, so the count of shown
        // dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        his.findViewById(R.id.user_header).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        ModMgr.getUserMgr().onSuccess(2, 106, "管理员", "http://img.example/user/106.png");
        // Signing in as 106 makes the admin type 2. The same tap then opens a dialog whose item 1
        // forbids, and the server's record for 104 shows stat 1.
        runUntil(() -> ModMgr.getUserMgr().getAdminType() == 2);
        his.findViewById(R.id.user_header).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        runUntil(() -> "已封禁".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get("/php/community/social.php?act=getuserinfo&userid=104").contains("\"stat\":1"));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The activity from's last start opened, set up. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each open reads a
        // different start; the class is asserted before the activity is built and set up.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** What the content server answers at this path. */
    private static String get(String path) {
        // Reads the whole answer as UTF-8 and wraps I/O failures in an unchecked exception, so the
        // lambdas passed to runUntil can call it.
        try (java.io.InputStream in = new java.net.URL("http://social.example" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
