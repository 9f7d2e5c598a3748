/*
 * Tests the story reader TapReadActivity, and story deletion from the stories (产粮) tab, against
 * the same story server. A reader is opened either from a tapped list entry or from story(), an
 * intent carrying a TaptapItem for story 1 by user 102 with two chapters. open waits until the
 * reader shows its first line. Who signs in through onSuccess decides what the reader allows: user
 * 102 is the author and user 101 is another reader. The static helpers text, layout, tap and find
 * are shared with MakeTapActivityTest; tap sends real touch events for cases where a click must
 * pass the view hierarchy's hit testing.
 */
package com.zenbedor.ui.taptap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.comic.TitleIndicator;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.TapLikeMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TapReadActivityTest extends WithStartedApp {

    /** From the stories tab a story opens on its first chapter, read a line a tap, then the next chapter. */
    @Test
    public void readsAStoryChapterByChapter() {
        start();
        // A real tap, not performClick, opens the story from its list cell.
        tap(activity, find(stories(), "[校园]故事1的简介"));
        final TapReadActivity read = open(shadowOf(activity).getNextStartedActivity());
        View root = read.rootview;
        assertEquals("阿青", text(root, R.id.username));
        assertEquals("第1话/共2话", text(root, R.id.partbtn));
        assertEquals("评论(2)", text(root, R.id.commentbtn));
        // Chapter 1 opens with one line shown.
        assertEquals(1, read.mtextAdapter.getCount());

        View last = root.findViewById(R.id.lastpage);
        // twelve lines come in two pages; the second is fetched on the way
        for (int i = 1; i < 12; i++) {
            root.findViewById(R.id.interview).performClick();
            run(100);
        }
        assertEquals(12, read.mtextAdapter.getCount());
        assertEquals("第1话第12句", ((com.zenbedor.ui.taptap.data.TextItem) read.mtextAdapter.getItem(11)).text);
        // The end-of-chapter panel stays hidden until one more tap past the last line.
        assertEquals(View.INVISIBLE, last.getVisibility());
        root.findViewById(R.id.interview).performClick();
        assertEquals(View.VISIBLE, last.getVisibility());
        // Chapter 1 of 2 has a following chapter, so next is offered and the end mark is hidden.
        assertEquals(View.VISIBLE, last.findViewById(R.id.nextbtn).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.end).getVisibility());

        last.findViewById(R.id.nextbtn).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // The next chapter has id 12. Waiting also for a count of 1 ensures its lines
                // replaced the old ones rather than being added to them.
                return read.curtappart.id == 12 && read.mtextAdapter.getCount() == 1;
            }
        });
        assertEquals("第2话/共2话", text(root, R.id.partbtn));
        assertEquals("第2话第1句", ((com.zenbedor.ui.taptap.data.TextItem) read.mtextAdapter.getItem(0)).text);
        assertEquals(View.INVISIBLE, last.getVisibility());
        // Three taps reach the end of the last chapter, where the end mark replaces the next
        // button.
        for (int i = 0; i < 3; i++) {
            root.findViewById(R.id.interview).performClick();
        }
        assertEquals(View.VISIBLE, last.findViewById(R.id.end).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.nextbtn).getVisibility());

        // the chapter list marks the one read and opens another
        root.findViewById(R.id.partbtn).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return read.partAdapter.getCount() == 2;
            }
        });
        layout(read);
        // The panel's texts are a close entry followed by both chapters.
        assertEquals("[关闭][第1话][第2话]", texts(root.findViewById(R.id.partpanel)));
        // Position 1 selects chapter id 11, the first chapter, as the wait condition checks.
        read.m_xpartlist.performItemClick(null, 1, 0);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return read.curtappart.id == 11 && read.mtextAdapter.getCount() == 1;
            }
        });
        // Choosing a chapter closes the chapter panel.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.partpanel).getVisibility());
        assertEquals("第1话/共2话", text(root, R.id.partbtn));
    }

    /** A signed-in reader sees a chapter's comments, the newest at the bottom, adds one and likes the story once. */
    @Test
    public void commentsOnAChapterAndLikesTheStory() throws Exception {
        start();
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        final TapReadActivity read = open(story());
        View root = read.rootview;
        root.findViewById(R.id.commentbtn).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return read.commentAdapter.getCount() == 2;
            }
        });
        // The older comment comes first, and the newer one sits at position 1, the bottom.
        assertEquals("期待下一话", ((CommentInfo) read.commentAdapter.getItem(0)).content);
        assertEquals("好甜", ((CommentInfo) read.commentAdapter.getItem(1)).content);

        layout(read);
        // Lays out first so the comment list has child views for row to search.
        row(read, "期待下一话").findViewById(R.id.replyview).performClick();
        EditText bar = (EditText) root.findViewById(R.id.commentbar);
        // Replying puts the replied-to user in the bar's hint, and the sent text gets an "@name "
        // prefix, as the next asserts show.
        assertEquals("回复阿青:", bar.getHint().toString());
        bar.setText("同感");
        root.findViewById(R.id.sendbtn).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return read.commentAdapter.getCount() == 3;
            }
        });
        CommentInfo mine = (CommentInfo) read.commentAdapter.getItem(2);
        assertEquals("@阿青 同感", mine.content);
        assertEquals("小雨", mine.username);
        // The bar is cleared after a successful send.
        assertEquals("", text(root, R.id.commentbar));
        // the same reply again is a repeat, not sent
        layout(read);
        row(read, "期待下一话").findViewById(R.id.replyview).performClick();
        bar.setText("同感");
        root.findViewById(R.id.sendbtn).performClick();
        // Sending the same reply text again is refused with a toast and adds nothing.
        assertEquals("重复的内容", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.closecomment).performClick();

        View like = read.likebtn;
        like.performClick();
        final TaptapItem tap = read.mtapitem;
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // The wait is on TapLikeMgr's own record of the like.
                return TapLikeMgr.getInst().isLogLiked(tap);
            }
        });
        assertEquals("已点赞", text(like.getRootView(), R.id.likebtn));
        like.performClick();
        run(300);
        // The second click only shows the already-liked toast, and the server count stays at 2.
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storyOnServer(1).getInt("prefer"));
    }

    /**
     * Only the story's author (or the super-admin) deletes its chapters and others' comments on
     * them; the author can't like the story.
     */
    @Test
    public void onlyTheAuthorDeletesChaptersAndComments() throws Exception {
        start();
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        TapReadActivity read = open(story());
        // For reader 101, neither the chapter delete button nor a comment's delete button is
        // shown.
        assertEquals(View.GONE, read.findViewById(R.id.delpart).getVisibility());
        assertEquals(View.GONE, commentSheet(read).findViewById(R.id.deletebtn).getVisibility());

        // Signing in as 102, the story's uid, makes the next reader the author.
        ModMgr.getUserMgr().onSuccess(2, 102, "阿青", "http://img.example/user/102.png");
        final TapReadActivity mine = open(story());
        // Deleting the newest comment leaves only the older one.
        commentSheet(mine).findViewById(R.id.deletebtn).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return mine.commentAdapter.getCount() == 1;
            }
        });
        assertEquals("期待下一话", ((CommentInfo) mine.commentAdapter.getItem(0)).content);
        mine.findViewById(R.id.closecomment).performClick();
        mine.likebtn.performClick();
        // The author's like is refused with a toast.
        assertEquals("自己不能给自己点赞哦", ShadowToast.getTextOfLatestToast());
        View del = mine.findViewById(R.id.delpart);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JSONObject story = storyOnServer(1);
        // One chapter is left on the server, and it is id 12.
        assertEquals(1, story.getInt("partnum"));
        assertEquals(12, story.getJSONArray("parts").getJSONObject(0).getInt("id"));
    }

    /** The author deletes a story from the stories tab: it leaves the server's list and, refreshed, the tab. */
    @Test
    public void theAuthorDeletesAStoryFromTheStoriesTab() throws Exception {
        start();
        ModMgr.getUserMgr().onSuccess(2, 102, "阿青", "http://img.example/user/102.png");
        final XListView list = stories();
        // Only story 1, the author's own story, shows its delete control in its cell; story 2's
        // control stays hidden.
        assertFalse(deleteOf(list, "[校园]故事2的简介").isShown());
        View delete = deleteOf(list, "[校园]故事1的简介");
        // The control must be shown with a nonzero size, because tap aims at its centre through
        // the window's touch dispatch.
        assertTrue(delete.isShown() && delete.getWidth() > 0 && delete.getHeight() > 0);
        tap(activity, delete);
        run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return "删除成功,刷新列表即可消失".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The story leaves the server's list at once, while the tab keeps showing it until
        // refreshed.
        assertNull(storyOnServer(1));
        list.startRefresh(true);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // Drawing on each poll lets the refreshed list lay out its cells for find.
                draw();
                return find(list, "[校园]故事1的简介") == null;
            }
        });
        assertNotNull(find(list, "[校园]故事2的简介"));
    }

    /** The stories (产粮) tab of the pictures page, its first page in. */
    private XListView stories() {
        TitleIndicator titles = CPIndicatorFragment.getInstance().getIndicator();
        for (int i = 0; i < titles.getChildCount(); i++) {
            // Clicks the title labelled 产粮 to show that tab.
            if ("产粮".equals(((TextView) titles.getChildAt(i)).getText().toString())) {
                titles.getChildAt(i).performClick();
            }
        }
        final XListView list = (XListView) CPIndicatorFragment.getInstance().getTopFragment().getView()
                .findViewById(R.id.waterfall_list);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // Waits for more than two entries, then runs 300 more before the list is used.
                return list.getCount() > 2;
            }
        });
        run(300);
        return list;
    }

    /** The delete control of the story cell showing this text. */
    private static View deleteOf(View list, String text) {
        View cell = find(list, text);
        // Climbs from the matching text to the first ancestor that holds a delete control, which
        // is the story cell.
        while (cell.findViewById(R.id.deleteview) == null) {
            cell = (View) cell.getParent();
        }
        return cell.findViewById(R.id.deleteview);
    }

    /** The row of the comment list showing this text. */
    private static View row(TapReadActivity read, String text) {
        View row = find(read.commentlist, text);
        // Climbs until reaching the direct child of the comment list, which is the row itself.
        while (row.getParent() != read.commentlist) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The action sheet of the chapter's newest comment ("好甜", by 墨白). */
    private Dialog commentSheet(final TapReadActivity read) {
        // Opens the comments and waits for both to load before the newest row is clicked.
        read.findViewById(R.id.commentbtn).performClick();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return read.commentAdapter.getCount() == 2;
            }
        });
        layout(read);
        // Clicking the comment body opens its action sheet, which is the latest dialog.
        row(read, "好甜").findViewById(R.id.contentview).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The first story, as its list gives it. */
    private Intent story() {
        // Sets only these fields: id 1, author uid 102 and two chapters.
        TaptapItem tap = new TaptapItem();
        tap.id = 1;
        tap.uid = 102;
        tap.uname = "阿青";
        tap.partnum = 2;
        Bundle b = new Bundle();
        // The item is serialized into a bundle under "tap", and that bundle is itself put in as
        // the "tap" extra.
        b.putSerializable("tap", tap);
        return new Intent(activity, TapReadActivity.class).putExtra("tap", b);
    }

    /** The reader for this intent, its first line in. */
    private TapReadActivity open(Intent intent) {
        final TapReadActivity read = Robolectric.buildActivity(TapReadActivity.class, intent).setup().get();
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // A shown line means the chapter's text has arrived.
                return read.mtextAdapter.getCount() > 0;
            }
        });
        return read;
    }

    private JSONObject storyOnServer(int id) throws Exception {
        InputStream in = new URL("http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=gettaplist").openStream();
        JSONArray stories = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("result").getJSONArray("list");
        in.close();
        // A linear search by id over the full list. It returns null when the story is absent,
        // which the story-delete test relies on.
        for (int i = 0; i < stories.length(); i++) {
            if (stories.getJSONObject(i).getInt("id") == id) {
                return stories.getJSONObject(i);
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Exact specs force the decor view to WIDTH by HEIGHT, so lists lay out their rows without
        // a real frame being drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
    }

    /** A finger's tap on the middle of the view, as the screen gets it. */
    static void tap(Activity a, View v) {
        int[] at = new int[2];
        // getLocationInWindow fills x and then y, giving window coordinates, which is what the
        // decor view receives.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        // For example, an 80 by 40 view at (100, 200) is tapped at (140, 220).
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up land at the same point 50 ms apart. Dispatching through the decor view sends
        // them wherever hit testing puts them, unlike performClick.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static View find(View v, String text) {
        // Matches exact text on any TextView, EditText and Button included. The search is
        // depth-first, returns the first match, and returns null when there is none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
