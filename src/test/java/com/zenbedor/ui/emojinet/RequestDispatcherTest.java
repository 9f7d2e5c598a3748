/*
 * Tests RequestDispatcher paging and GaoINet caching against the content server provided by
 * WithContentServer. Screen acts as the delegate a list screen would be: it parses each answer
 * with RequestUtils.parseAnimJson, hands the total page count back to the dispatcher, and restarts
 * its id list whenever the answer was a first page. Answers arrive asynchronously, so every test
 * waits on the number of answers received, counting empty ones, before it asserts. The cases
 * covered are paging to the end, a failed page, overlapping requests and cache reads.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithContentServer;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest extends WithContentServer {

    /** What a list screen does with each answer: parse it and tell the total back. */
    private class Screen implements GaoINet.Delegate {
        /**
         * Set right after construction, because the dispatcher takes this screen as its delegate.
         * It must be set before the first answer arrives.
         */
        RequestDispatcher dispatcher;
        final List<String> answers = new ArrayList<String>();
        final List<Integer> ids = new ArrayList<Integer>();
        /**
         * Read after each answer to tell whether the dispatcher treated that answer as a first
         * page.
         */
        boolean lastWasFirst;

        @Override
        public void onGaoNetResponseComplete(String json) {
            answers.add(json);
            // A failed request arrives as an empty string. It is recorded but not parsed, so the
            // total page count and ids keep their earlier values.
            if (json.isEmpty()) {
                return;
            }
            VideoResponse r = RequestUtils.parseAnimJson(json);
            // The total page count is handed back on every parsed answer, and the hasMorePage
            // checks in the tests rely on it having been set here.
            dispatcher.setTotalPage(r.iTotalPage);
            lastWasFirst = dispatcher.curIsFirstPage();
            if (lastWasFirst) {
                ids.clear();
            }
            for (int i = 0; i < r.videoList.size(); i++) {
                ids.add(r.videoList.get(i).id);
            }
        }

        /**
         * Runs the loopers for up to 10000 ms until at least count answers have arrived, failed
         * ones included.
         */
        void await(final int count) {
            Loopers.runUntil(new Loopers.Condition() {
                @Override
                public boolean met() {
                    return answers.size() >= count;
                }
            }, 10000);
        }
    }

    /**
     * The request builds its URL from iCurPage at each call, so it follows the dispatcher's page.
     * For example, page 2 of getanimlist ends in "&pagenum=2".
     */
    private static Request list(final String act) {
        return new Request() {
            @Override
            public String getNextPageUrl() {
                return "http://api.example/fuciyuanphp/getlist.php?act=" + act + "&pagenum=" + iCurPage;
            }
        };
    }

    @Test
    public void pagesThroughTheListUntilTheLastPage() {
        Screen screen = new Screen();
        screen.dispatcher = new RequestDispatcher(list("getanimlist"), screen);
        screen.dispatcher.refresh(false);
        // isRequesting is true as soon as refresh is called, before any answer comes in.
        assertTrue(screen.dispatcher.isRequesting());
        screen.await(1);
        assertFalse(screen.dispatcher.isRequesting());
        assertTrue(screen.lastWasFirst);
        assertEquals(1, screen.dispatcher.getCurpage());
        // The first page brings 10 ids, and since the total exceeds one page there is more to
        // load.
        assertEquals(10, screen.ids.size());
        assertTrue(screen.dispatcher.hasMorePage());

        screen.dispatcher.requestNextPage();
        screen.await(2);
        assertFalse(screen.lastWasFirst);
        // The second page adds 2 ids, making 12 with the last id being 12. That page is the last,
        // so paging ends.
        assertEquals(12, screen.ids.size());
        assertEquals(Integer.valueOf(12), screen.ids.get(11));
        assertFalse("the last page ends paging", screen.dispatcher.hasMorePage());

        // A new refresh starts the list again.
        screen.dispatcher.refresh(false);
        screen.await(3);
        assertTrue(screen.lastWasFirst);
        // Back to 10 ids, because a first-page answer clears the list before adding.
        assertEquals(10, screen.ids.size());
    }

    @Test
    public void aFailedAnswerReachesTheDelegateEmptyAndKeepsThePage() {
        Screen screen = new Screen();
        screen.dispatcher = new RequestDispatcher(list("getanimlist"), screen);
        screen.dispatcher.refresh(false);
        screen.await(1);
        // With the server stopped, the next page fails: the delegate gets "", the current page
        // stays at 1 and the dispatcher is no longer requesting.
        contentServer.stop();
        screen.dispatcher.requestNextPage();
        screen.await(2);
        assertEquals("", screen.answers.get(1));
        assertEquals(1, screen.dispatcher.getCurpage());
        assertFalse(screen.dispatcher.isRequesting());
    }

    @Test
    public void onlyTheNewestRequestIsAnswered() {
        final Screen screen = new Screen();
        screen.dispatcher = new RequestDispatcher(list("getanimlist"), screen);
        // With the current page set to 1, requestNextPage asks for page 2, and refresh is called
        // before that answer can arrive.
        screen.dispatcher.setCurpage(1);
        screen.dispatcher.requestNextPage();
        screen.dispatcher.refresh(false);
        screen.await(1);
        // Waits up to 5000 ms more for the dispatcher to go idle, so that a late answer to the
        // page-2 request would still be counted. Only the refresh's answer arrives: one answer, a
        // first page, current page 1.
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return !screen.dispatcher.isRequesting();
            }
        }, 5000);
        assertEquals(1, screen.answers.size());
        assertTrue(screen.lastWasFirst);
        assertEquals(1, screen.dispatcher.getCurpage());
    }

    @Test
    public void theCacheAnswersARepeatedRequestWhenAllowed() {
        final List<String> got = new ArrayList<String>();
        GaoINet.Delegate d = new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String s) {
                got.add(s);
            }
        };
        String url = "http://api.example/fuciyuanphp/getlist.php?act=gethotanimlist&pagenum=1";
        // The first fetch goes to the live server. The later cached answer shows that this fetch
        // left an entry the cache can serve.
        new GaoINet().requestAsync(url, d);
        Loopers.runUntil(() -> got.size() == 1, 10000);
        contentServer.stop();

        GaoINet cached = new GaoINet();
        // With cache reads allowed, the same URL is answered while the server is down, and the
        // text matches the live answer.
        cached.setCacheReadAllowed(true);
        cached.requestAsync(url, d);
        Loopers.runUntil(() -> got.size() == 2, 10000);
        assertEquals(got.get(0), got.get(1));

        // Without leave to read the cache the request goes out, and fails.
        new GaoINet().requestAsync(url, d);
        Loopers.runUntil(() -> got.size() == 3, 10000);
        assertEquals("", got.get(2));
    }
}
