/*
 * Robolectric tests of the picture preview, opened by tapping a picture in one of the pictures
 * tab's lists. They cover likes, comments and replies, refusals of repeated or empty input, paging
 * on to a list's next page, comment likes and deletion, and reports. Each test starts the app, may
 * sign in, and calls openPreview, which stores the built activity in the preview field that every
 * other helper reads. Results are checked in two places: in the laid-out views, and in the
 * server's stored collections, which are polled through runUntil with conditions built by prefer,
 * favnum and reported.
 */
package com.zenbedor.ui.cp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.social.CommentMoreDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicPreviewActivityTest extends WithStartedApp {

    /**
     * Set by openPreview; layout, shownPage, comments and the view lookups all read it, so
     * openPreview must run first in each test.
     */
    private PicPreviewActivity preview;

    /** A tap on a picture of the hot list opens it in the preview: its like counts, its comments show, a new one and a reply are posted. */
    @Test
    public void aPictureOfTheListIsLikedAndCommented() throws Exception {
        start();
        signIn();
        openPreview(1, 1);
        ViewPager pages = (ViewPager) preview.findViewById(R.id.viewpager);
        // The pager holds one page for each list item between the header and the footer, ads
        // included, as listed() returns them.
        assertEquals(listed(1).length, pages.getAdapter().getCount());
        View page = shownPage();
        assertEquals("画了第1张", text(page, R.id.contentview));
        page.findViewById(R.id.likeview).performClick();
        // The like count text has a leading space; the local count goes up at once, while
        // prefer(1, 2) waits for the server to record it.
        assertEquals(" 2", text(page, R.id.likeview));
        assertTrue(page.findViewById(R.id.likeview).isSelected());
        runUntil(prefer(1, 2));

        page.findViewById(R.id.commentview).performClick();
        ListView comments = comments(2);
        // The title counts the two comments the server already holds for picture 1.
        assertEquals(" 评论(2条)", text(preview.getWindow().getDecorView(), R.id.commenttitle));
        assertNotNull(row(comments, "画得真好"));
        EditText bar = (EditText) preview.findViewById(R.id.commentbar);
        bar.setText("颜色真好看");
        preview.findViewById(R.id.sendbtn).performClick();
        comments = comments(3);
        assertNotNull(row(comments, "颜色真好看"));
        // The stored comment gets cid "1", the id of the picture it was posted on.
        assertEquals("1", comment("颜色真好看").getString("cid"));
        row(comments, "画得真好").findViewById(R.id.replyview).performClick();
        // Tapping reply on a row puts the replied-to name into the bar's hint; the sent text gains
        // an "@name " prefix, and the name is stored as replyusername.
        assertEquals("回复星河:", bar.getHint().toString());
        bar.setText("谢谢夸奖");
        preview.findViewById(R.id.sendbtn).performClick();
        assertNotNull(row(comments(4), "@星河 谢谢夸奖"));
        assertEquals("星河", comment("@星河 谢谢夸奖").getString("replyusername"));

        page.findViewById(R.id.closeview).performClick();
        assertTrue(preview.isFinishing());
    }

    /** A picture is liked once; a comment is refused when empty or the same text was just sent, a picture in it to new users. */
    @Test
    public void likesAndCommentsAreRefusedTwice() throws Exception {
        start();
        signIn();
        openPreview(1, 2);
        View page = shownPage();
        page.findViewById(R.id.likeview).performClick();
        page.findViewById(R.id.likeview).performClick();
        // The second tap is refused with a toast, and the count stays at 3, one above the earlier
        // 2.
        assertEquals("已经喜欢过了", ShadowToast.getTextOfLatestToast());
        assertEquals(" 3", text(page, R.id.likeview));
        runUntil(prefer(2, 3));

        page.findViewById(R.id.commentview).performClick();
        // Picture 2 starts with no comments, so comments(0) waits for an empty list.
        comments(0);
        EditText bar = (EditText) preview.findViewById(R.id.commentbar);
        // Sending with an empty bar is refused, and no comment is posted.
        preview.findViewById(R.id.sendbtn).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        bar.setText("第一条");
        preview.findViewById(R.id.sendbtn).performClick();
        comments(1);
        bar.setText("第一条");
        preview.findViewById(R.id.sendbtn).performClick();
        // The same text sent again is refused, and the bar keeps it so it is not lost.
        assertEquals("重复的内容", ShadowToast.getTextOfLatestToast());
        assertEquals("第一条", bar.getText().toString());

        // Adding a picture to a comment opens a gate dialog instead.
        preview.findViewById(R.id.addpicbtn).performClick();
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("评论加图片只对会员和腐龄大于7天的用户开放，您可以选择：", shadowOf(gate).getMessage().toString());
    }

    /** Swiped on to the last picture of the newest list's first page, the preview pages on to the list's next page. */
    @Test
    public void theLastPictureLoadsTheNextPage() {
        start();
        // No sign-in is needed to browse; -2 picks the second-to-last picture of tab 3's first
        // page.
        PicItem opened = openPreview(3, -2);
        final ViewPager pages = (ViewPager) preview.findViewById(R.id.viewpager);
        assertEquals(opened.usercontent, text(shownPage(), R.id.contentview));
        // at is the last item of the first page; moving there starts the load of the next page.
        final int at = pages.getCurrentItem() + 1;
        pages.setCurrentItem(at, false);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // Waits until the pager holds an item past at, which shows the next page has
                // arrived.
                return pages.getAdapter().getCount() > at + 1;
            }
        });
        pages.setCurrentItem(at + 1, false);
        // The preview is laid out again so shownPage() can find the new page by its position.
        layout();
        assertEquals("画了第11张", text(shownPage(), R.id.contentview));
    }

    /** A comment is liked once, not by its author; its author deletes it, others may not. */
    @Test
    public void aCommentIsLikedAndDeletedByItsAuthor() throws Exception {
        start();
        signIn();
        openPreview(1, 1);
        shownPage().findViewById(R.id.commentview).performClick();
        ListView comments = comments(2);
        row(comments, "画得真好").findViewById(R.id.likeview).performClick();
        // The row is looked up again through comments(2), because that call lays the list out and
        // its rows may have been rebuilt.
        assertEquals(" 1", text(row(comments(2), "画得真好"), R.id.likeview));
        runUntil(favnum("画得真好", 1));
        row(comments, "画得真好").findViewById(R.id.likeview).performClick();
        // A second like on the same comment is refused with a toast, and no second request is
        // made.
        assertEquals("您已点过赞", ShadowToast.getTextOfLatestToast());
        row(comments, "谢谢").findViewById(R.id.likeview).performClick();
        assertEquals(" 1", text(row(comments(2), "谢谢"), R.id.likeview));

        row(comments, "画得真好").findViewById(R.id.contentview).performClick();
        // The more dialog hides delete on another user's comment; cancel closes it.
        assertEquals(View.GONE, moreDialog().findViewById(R.id.deletebtn).getVisibility());
        moreDialog().findViewById(R.id.cancelpanel).performClick();
        row(comments, "谢谢").findViewById(R.id.contentview).performClick();
        // On the user's own comment delete is shown, and it removes the comment from the list and
        // from the server.
        moreDialog().findViewById(R.id.deletebtn).performClick();
        comments(1);
        assertNull(row(comments, "谢谢"));
        assertNull(comment("谢谢"));
    }

    /** A report needs a reason; the reported picture leaves the list and its comments are reported once. */
    @Test
    public void aReportedPictureLeavesTheList() throws Exception {
        start();
        // -1 picks the last picture of tab 2, and reported keeps it to compare ids later.
        PicItem reported = openPreview(2, -1);
        shownPage().findViewById(R.id.reportview).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button with no reason chosen gives a toast and leaves the dialog open.
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // With item 1 chosen, the server records the report with reason "SEX" for this picture's
        // id.
        runUntil(reported("reportpic", reported.id, "SEX"));
        run(100);
        // The tab's list is fetched again, and the reported id must no longer be in it.
        for (Object item : listed(2)) {
            assertTrue(((PicItem) item).id != reported.id);
        }

        openPreview(1, 1);
        shownPage().findViewById(R.id.commentview).performClick();
        View row = row(comments(2), "画得真好");
        row.findViewById(R.id.contentview).performClick();
        moreDialog().findViewById(R.id.reportbtn).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The comment report is matched by its act and rid 4 with any reason.
        runUntil(reported("reportcomment", 4, null));
        row.findViewById(R.id.contentview).performClick();
        moreDialog().findViewById(R.id.reportbtn).performClick();
        // A second report of the same comment is refused at once with a toast, and no dialog
        // opens.
        assertEquals("您已举报过该评论", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in as user 101, as the login screen does with the server's answer. */
    private void signIn() {
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        // The sign-in answer is handled on the main looper, so run(200) lets the modules take it
        // in.
        run(200);
    }

    /** The list shown by tab i of the pictures tab, once its first page is in. */
    private Object[] listed(int tab) {
        // Taps tab's title, then finds that tab's fragment by the
        // "android:switcher:<pagerId>:<position>" tag that FragmentPagerAdapter gives its
        // fragments.
        CPIndicatorFragment cp = CPIndicatorFragment.getInstance();
        ViewGroup titles = (ViewGroup) cp.getView().findViewById(R.id.pagerindicator);
        titles.getChildAt(tab).performClick();
        ViewPager pager = (ViewPager) cp.getView().findViewById(R.id.pager);
        final XListView list = (XListView) cp.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab).getView().findViewById(R.id.waterfall_list);
        // draw() runs on each poll so the list lays out rows as data arrives; more than 2 items
        // means more than just the header and footer.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                draw();
                return list.getCount() > 2;
            }
        });
        // Positions 1 to count - 2 are copied, leaving out position 0 and the last one: a count of
        // 12 gives 10 items.
        Object[] items = new Object[list.getCount() - 2];
        for (int p = 1; p <= items.length; p++) {
            items[p - 1] = list.getItemAtPosition(p);
        }
        return items;
    }

    /** Taps the picture at a position (1 the first, -1 the last, ads not counted) of a tab's list and opens the preview it starts. */
    private PicItem openPreview(int tab, int position) {
        CPIndicatorFragment cp = CPIndicatorFragment.getInstance();
        Object[] items = listed(tab);
        List<Integer> pictures = new ArrayList<Integer>();
        // pictures holds the list positions (i + 1) of items without a feedad.
        for (int i = 0; i < items.length; i++) {
            if (((PicItem) items[i]).feedad == null) {
                pictures.add(i + 1);
            }
        }
        // A positive position counts from the front and a negative one from the back: with
        // pictures [1, 2, 4, 5], 1 picks 1, -1 picks 5 and -2 picks 4.
        int p = pictures.get(position > 0 ? position - 1 : pictures.size() + position);
        ViewPager pager = (ViewPager) cp.getView().findViewById(R.id.pager);
        XListView list = (XListView) cp.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab).getView().findViewById(R.id.waterfall_list);
        // This is the path the test takes to the tapped cell: the first child's first child's
        // second child holds the cells, and cell p - 1 belongs to list position p.
        ViewGroup columns = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(1);
        list.performItemClick(columns.getChildAt(p - 1), p, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent the tap started is used to build and set up PicPreviewActivity; layout() then
        // gives its pages positions.
        preview = Robolectric.buildActivity(PicPreviewActivity.class, intent).setup().get();
        layout();
        // Returns the item at the same position that was tapped.
        return (PicItem) list.getItemAtPosition(p);
    }

    /** Lays the preview's window out at the screen size, as the device would. */
    private void layout() {
        View decor = preview.getWindow().getDecorView();
        // Both sizes are EXACTLY the screen size from WIDTH and HEIGHT, so every measure gives the
        // same page width.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
    }

    /** The page the preview shows now. */
    private View shownPage() {
        ViewPager pages = (ViewPager) preview.findViewById(R.id.viewpager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen; this
            // needs layout() first, and with no such page the test fails with an AssertionError.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The comment list, once it shows n comments. */
    private ListView comments(final int n) {
        final ListView list = (ListView) preview.findViewById(R.id.comment_list);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // layout() runs on each poll so new rows become children before they are counted.
                layout();
                CommentListAdapter shown = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                // Both the adapter's list and the children must match: n rows plus one more child,
                // and with n = 0 still two children, so the empty list's own row is counted. For n
                // = 3 it waits for 4 children.
                return shown.getList().size() == n && list.getChildCount() == Math.max(n, 1) + 1;
            }
        });
        return list;
    }

    private static View row(ListView list, String content) {
        // Only laid-out children are searched, so a row that is off screen or not yet drawn gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = (TextView) row.findViewById(R.id.contentview);
            if (tv != null && content.equals(tv.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static CommentMoreDialog moreDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing, and the cast fails if it is not a CommentMoreDialog.
        assertTrue(d.isShowing());
        return (CommentMoreDialog) d;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }


    private JSONObject comment(String content) throws Exception {
        // Returns the first comment in the server's "comments" collection whose content matches,
        // or null.
        JSONArray all = serverCollection("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("content").equals(content)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private Loopers.Condition prefer(final int pic, final int likes) {
        return new Loopers.Condition() {
            @Override
            public boolean met() {
                // met() cannot throw checked exceptions, so a JSON error becomes an AssertionError
                // and fails the test at once.
                try {
                    JSONArray pics = serverCollection("pics");
                    for (int i = 0; i < pics.length(); i++) {
                        if (pics.getJSONObject(i).getInt("id") == pic) {
                            // Only the first picture with the id is checked; if none is found, the
                            // condition stays false and polling goes on.
                            return pics.getJSONObject(i).getInt("prefer") == likes;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    private Loopers.Condition favnum(final String content, final int likes) {
        return new Loopers.Condition() {
            @Override
            public boolean met() {
                try {
                    // A comment that is not found gives null, and the NullPointerException is
                    // caught and ends the test as an AssertionError instead of polling on.
                    return comment(content).getInt("favnum") == likes;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    private Loopers.Condition reported(final String act, final int rid, final String reason) {
        return new Loopers.Condition() {
            @Override
            public boolean met() {
                try {
                    JSONArray reports = serverCollection("reports");
                    for (int i = 0; i < reports.length(); i++) {
                        JSONObject r = reports.getJSONObject(i);
                        // rid is compared as a string, and a null reason matches a report with any
                        // reason.
                        if (r.getString("act").equals(act) && r.getString("rid").equals("" + rid)
                                && (reason == null || reason.equals(r.getString("reason")))) {
                            return true;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
    }
}
