/*
 * Tests DownloadMgr as reached through MainService, against a LocalServer serving one 30000-byte
 * page. The delegate turns callbacks into strings ("id start size source", "id progress size" only
 * once complete, "id finish code") in a synchronized list, and waitFor drives the main looper
 * until a given string appears. Before each test the page bytes are filled, the server started and
 * the service connected; addTask is used only after DownloadMgr.getInstance() is non-null.
 */
package com.zenbedor.service;

import com.zenbedor.test.LocalServer;
import com.zenbedor.test.Loopers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadMgrTest {

    private LocalServer server;
    private final byte[] page = new byte[30000];
    /**
     * Synchronized, since the delegate adds events while the test thread reads them in waitFor.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final DownloadDelegate delegate = new DownloadDelegate() {
        @Override
        public void DownloadDelegate_Start(int id, String url, String savePath, int totalSize, int startSize,
                                           DataSrc src, HttpInfo info) {
            events.add(id + " start " + totalSize + " " + src);
        }

        @Override
        public void DownloadDelegate_Progress(int id, int totalSize, int downloadSize, float speed) {
            // Only the final progress call, where every byte has arrived, is recorded, keeping the
            // event list the same from run to run.
            if (downloadSize == totalSize) {
                events.add(id + " progress " + downloadSize);
            }
        }

        @Override
        public void DownloadDelegate_Finish(int id, ErrorCode code, String savePath) {
            events.add(id + " finish " + code);
        }
    };

    @Before
    public void start() throws Exception {
        for (int i = 0; i < page.length; i++) {
            // The page's bytes vary so that a misplaced or missing chunk fails the byte
            // comparison; i = 40 gives 280, stored as the byte 24.
            page[i] = (byte) (i * 7);
        }
        server = new LocalServer().put("/p/1.jpg", page);
        MainService.connect();
        // Up to 5 seconds for the service to create the manager.
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return DownloadMgr.getInstance() != null;
            }
        }, 5000);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void waitFor(final String event) {
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return events.contains(event);
            }
        }, 10000);
    }

    @Test
    public void downloadsThroughTheServiceThreadIntoTheSavePath() throws Exception {
        File dir = Files.createTempDirectory("parts").toFile();
        File save = new File(dir, "c1/1");
        // The second argument is sent as the Referer header, and page.length is given as the
        // expected size.
        int id = DownloadMgr.getInstance().addTask(server.url("/p/1.jpg"), "http://comic.example/c1", save.getPath(),
                page.length, DownloadMgr.DownType.PartPic, delegate, null);
        waitFor(id + " finish SUCCESS");
        // The exact events and their order: one start from the network, one complete progress, one
        // success.
        assertEquals("[" + id + " start 30000 NET, " + id + " progress 30000, " + id + " finish SUCCESS]",
                events.toString());
        assertArrayEquals(page, Files.readAllBytes(save.toPath()));
        // No side file named with ".dat" added to the path remains after a finished download.
        assertFalse(new File(save.getPath() + ".dat").exists());
        assertEquals("http://comic.example/c1", server.requests.get(0).referer);

        // A file already saved is handed back without a request.
        events.clear();
        // Asking again for an existing save path, with size 0 and no referer, finishes as LOCAL
        // with the file's 30000 bytes as its size.
        int again = DownloadMgr.getInstance().addTask(server.url("/p/1.jpg"), null, save.getPath(), 0,
                DownloadMgr.DownType.Picture, delegate, null);
        waitFor(again + " finish SUCCESS");
        assertTrue(events.contains(again + " start 30000 LOCAL"));
        // Still only the first request reached the server.
        assertEquals(1, server.hits("/p/1.jpg"));
    }

    @Test
    public void aFailedOrRemovedTaskLeavesNoFile() throws Exception {
        File dir = Files.createTempDirectory("parts").toFile();
        File missing = new File(dir, "2");
        // The server answers 404 for this path, which ends the task with NET_ERROR.
        int id = DownloadMgr.getInstance().addTask(server.url("/p/none.jpg"), null, missing.getPath(), 0,
                DownloadMgr.DownType.Picture, delegate, null);
        waitFor(id + " finish NET_ERROR");
        assertFalse(missing.exists());
        // Neither the target nor its ".dat" side file is left after the failure.
        assertFalse(new File(missing.getPath() + ".dat").exists());

        File removedFile = new File(dir, "3");
        int removed = DownloadMgr.getInstance().addTask(server.url("/p/1.jpg"), null, removedFile.getPath(), 0,
                DownloadMgr.DownType.Picture, delegate, null);
        // The task is removed right after being added; the later failing task is then awaited
        // before anything is checked.
        DownloadMgr.removeTask(removed);
        int after = DownloadMgr.getInstance().addTask(server.url("/p/none.jpg"), null, new File(dir, "4").getPath(), 0,
                DownloadMgr.DownType.Picture, delegate, null);
        waitFor(after + " finish NET_ERROR");
        for (String e : events) {
            // The removed task reported no event at all.
            assertFalse(e, e.startsWith(removed + " "));
        }
        assertFalse(removedFile.exists());
    }
}
