/*
 * Robolectric tests drive the comic info page for pushed comic "501": the fields it fills in, the
 * visible part labels of its list, sharing, marking through the cover, reporting, and the download
 * gate for readers who are not VIPs. Each test starts from the view that comicFromPush returns. It
 * then reads results from FragmentControl's top fragment and from Robolectric's records of the
 * latest dialog, toast and started activity. The steps of the first test run in order and share
 * state: the mark sent in the middle is what the cover's second visit must show.
 */
package com.zenbedor.ui.comic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.folkking.LoginActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComicInfoFragmentTest extends WithStartedApp {

    /**
     * Casts the found view to TextView, so an id that is missing or is not a text view fails the
     * test with an exception rather than an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth first, so labels are collected in child order, the order the list lays
     * them out; PartTextViews that are not VISIBLE are skipped.
     */
    private static void parts(View v, List<String> out) {
        if (v instanceof PartTextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop before any
        // cast to ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            parts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void aPushedComicShowsItsInfoAndPartsAndIsMarkedSharedAndReported() {
        View info = comicFromPush("501");
        assertEquals(ComicInfoFragment.Tag, FragmentControl.getInstance().getTopFragmentName());
        assertEquals("星河列车", text(info, R.id.tv_Title));
        assertEquals("fv501", text(info, R.id.info_id));
        assertEquals("林一", text(info, R.id.info_cartoonist));
        assertEquals("9.0", text(info, R.id.score));
        assertEquals("12人评分", text(info, R.id.scoretip));
        assertEquals("开始阅读", text(info, R.id.info_comic_resume));
        // The part list is walked only after draw(), because the assertion that follows needs its
        // rows to be present as children.
        draw();
        List<String> shown = new ArrayList<String>();
        parts(info.findViewById(R.id.comicinfo_list), shown);
        assertEquals(Arrays.asList("第1话", "第2话", "第3话", "第4话"), shown);

        info.findViewById(R.id.info_share).performClick();
        // The started activity carries the real send intent in EXTRA_INTENT, as a chooser does, so
        // the shared text is read from that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("星河列车"));

        // the cover leads to the marks: four stars are sent, and a comic is marked once
        info.findViewById(R.id.info_comic_pic).performClick();
        // The fragment switch goes through the main looper, so the top fragment is checked only
        // after run(100).
        run(100);
        assertEquals("MarkFragment", FragmentControl.getInstance().getTopFragmentName());
        View mark = FragmentControl.getInstance().getTopFragment().getView();
        mark.findViewById(R.id.star4).performClick();
        // Choosing four stars sets the label before anything is sent.
        assertEquals("推荐", text(mark, R.id.marktip));
        mark.findViewById(R.id.sendbtn).performClick();
        // The send finishes asynchronously, and the mark page closes only afterwards, so the test
        // waits for the info page to be back on top before it reads the toast.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return FragmentControl.getInstance().getTopFragmentName().equals(ComicInfoFragment.Tag);
            }
        });
        assertEquals("评分成功,明日即可显示", ShadowToast.getTextOfLatestToast());
        // The second visit shows the stored mark (star4 selected, star5 not), and a further tap is
        // refused with a toast instead of changing it.
        info.findViewById(R.id.info_comic_pic).performClick();
        run(100);
        mark = FragmentControl.getInstance().getTopFragment().getView();
        assertTrue(mark.findViewById(R.id.star4).isSelected());
        assertFalse(mark.findViewById(R.id.star5).isSelected());
        mark.findViewById(R.id.star5).performClick();
        assertEquals("您已经评过分了", ShadowToast.getTextOfLatestToast());
        mark.findViewById(R.id.returnbtn).performClick();
        run(100);

        // a report, with the reason preselected, closes the page
        info.findViewById(R.id.info_comic_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report's positive button is pressed without picking a reason, since one is
        // preselected.
        run(100);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // An empty top fragment name means the info page closed and nothing is left on the
        // fragment stack.
        assertEquals("", FragmentControl.getInstance().getTopFragmentName());
    }

    @Test
    public void downloadingIsForVipsAndANonVipIsSentToSignInFirst() {
        View info = comicFromPush("501");
        // tv_Right is the header's right-hand control; for a reader who is not a VIP it opens a
        // gate dialog instead of downloading.
        info.findViewById(R.id.tv_Right).performClick();
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertEquals("会员才可以下载哦", text(gate.getWindow().getDecorView(), android.R.id.message));
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        // The gate's positive button leads to LoginActivity rather than to a download.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
