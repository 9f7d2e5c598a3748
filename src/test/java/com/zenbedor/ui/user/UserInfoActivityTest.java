package com.zenbedor.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends WithStartedApp {

    /** Own page from the header's face, the users followed, one of them unfollowed and followed again. */
    @Test
    public void followsAndUnfollowsFromTheFollowedList() throws Exception {
        start();
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        activity.findViewById(R.id.userface).performClick();
        final UserInfoActivity mine = open(activity, UserInfoActivity.class);
        runUntil(() -> "2".equals(text(mine, R.id.fannum)));
        assertEquals("小雨", text(mine, R.id.user_name_tv));
        assertEquals("次元号:101", text(mine, R.id.title_text));

        mine.findViewById(R.id.concernpanel).performClick();
        final Activity follows = open(mine, FansActivity.class);
        final XListView list = (XListView) follows.findViewById(R.id.waterfall_list);
        runUntil(() -> list.getCount() == 4);
        assertEquals("阿青", ((UserItem) list.getItemAtPosition(1)).name);
        list.performItemClick(null, 1, 0);
        final UserInfoActivity his = open(activity, UserInfoActivity.class);
        runUntil(() -> "阿青".equals(text(his, R.id.user_name_tv)));
        assertTrue(his.findViewById(R.id.followbtn).isSelected());

        his.findViewById(R.id.followbtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        runUntil(() -> ModMgr.getUserMgr().getUserItem().score > 0);

        mine.findViewById(R.id.title_more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.namechange).performClick();
        final UserNameActivity rename = open(mine, UserNameActivity.class);
        ((TextView) rename.findViewById(R.id.nameedit)).setText("新名字");
        rename.findViewById(R.id.tv_Right).performClick();
        runUntil(() -> rename.isFinishing());
        assertEquals("新名字", ModMgr.getUserMgr().getUserName());
        assertTrue(get("/php/community/social.php?act=getuserinfo&userid=106").contains("新名字"));

        mine.findViewById(R.id.title_more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facechange).performClick();
        final UserFaceActivity face = open(mine, UserFaceActivity.class);
        face.findViewById(R.id.user_header).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(1);
        java.io.File picked = new java.io.File(face.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(face).getNextStartedActivityForResult().intent;
        shadowOf(face).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent cropping = shadowOf(face).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, cropping).setup().get();
        shadowOf(face).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        face.findViewById(R.id.tv_Right).performClick();
        runUntil(() -> face.isFinishing());
        String pic = ModMgr.getUserMgr().getUserPicUrl();
        assertTrue(pic, pic.contains(".oss.example/tmp/userpic/"));
        assertTrue(get("/php/community/social.php?act=getuserinfo&userid=106").contains(pic.replace("/", "\\/")));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The activity from's last start opened, set up. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private String get(String path) throws Exception {
        java.net.URLConnection c = new java.net.URL("http://social.example" + path).openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
