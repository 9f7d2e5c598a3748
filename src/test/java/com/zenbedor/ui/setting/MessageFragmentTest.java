/*
 * Signs in a user, opens the reminders page from the settings tab and works on three reminders by
 * id. One reminder's post is opened in the picture preview, another is answered and a third is
 * deleted. Each action goes through more(), which finds the row by the MessageInfo stored as the
 * view's tag rather than by position. The results are checked in the UI and also by fetching the
 * server's lists over HTTP with get().
 */
package com.zenbedor.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends WithStartedApp {

    /** The reminders from the settings tab: one's post opened, one answered, one deleted. */
    @Test
    public void opensAnswersAndDeletesReminders() throws Exception {
        start();
        // Signing in user 101 before opening the page means the reminders load for that user.
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        activity.getMainControl().setCurrentTab(4);
        run(100);
        activity.findViewById(R.id.message).performClick();
        run(100);
        assertEquals(MessageFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        final View page = FragmentControl.getInstance().getTopFragment().getView();
        final XListView list = (XListView) page.findViewById(R.id.waterfall_list);
        // Waits until the list reports a count of 5, then draws so the rows exist for more() to
        // search.
        runUntil(() -> list.getCount() == 5);
        draw();

        more(page, 2).findViewById(R.id.morebtn).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can then
        // take it.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());

        more(page, 2).findViewById(R.id.replybtn).performClick();
        runUntil(() -> MessageReplyFragment.Tag.equals(FragmentControl.getInstance().getTopFragmentName()));
        View reply = FragmentControl.getInstance().getTopFragment().getView();
        // The reply page opens prefilled with "@" and the reminder's author and text.
        assertEquals("@星河:画得真好", ((TextView) reply.findViewById(R.id.oldtext)).getText().toString());
        ((TextView) reply.findViewById(R.id.contentview)).setText("谢谢");
        reply.findViewById(R.id.tv_Right).performClick();
        runUntil(() -> MessageFragment.Tag.equals(FragmentControl.getInstance().getTopFragmentName()));
        // Posting the reply returns to the reminders page, and picture 1's comment list on the
        // server then holds the reply under the author's name.
        assertTrue(get("/fuciyuanphp/getlist.php?act=getpiccomments&picid=1").contains("@星河 谢谢"));

        more(page, 3).findViewById(R.id.deletebtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the list count drops from 5 to 4, and the server's reminder list
        // for user 101 no longer has that reminder's text.
        assertEquals(4, list.getCount());
        assertTrue(!get("/php/community/social.php?act=getremindmsg&userid=101").contains("喜欢"));
    }

    /** Opens the more dialog of the reminder with this id. */
    private Dialog more(View page, int msgid) {
        // Drawing first rebuilds the rows, so their tags match the current list.
        draw();
        List<View> rows = new ArrayList<View>();
        find(page, R.id.moreview, rows);
        for (View row : rows) {
            if (((MessageInfo) row.getTag()).msgid == msgid) {
                row.performClick();
                return ShadowDialog.getLatestDialog();
            }
        }
        // Failing with the id names the reminder that was not on screen.
        throw new AssertionError("no reminder " + msgid);
    }

    /**
     * Collects every view in the tree with this id, checking the parent before its children in
     * order.
     */
    private static void find(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /**
     * Opens the path on the test API host and reads the whole body as UTF-8; readAllBytes needs
     * Java 9 or later.
     */
    private String get(String path) throws Exception {
        java.net.URLConnection c = new java.net.URL("http://api.example" + path).openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
