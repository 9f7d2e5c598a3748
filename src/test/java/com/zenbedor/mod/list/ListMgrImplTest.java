/*
 * Checks that the lists ListMgrImpl keeps come back after a restart, where a restart is a fresh
 * manager calling loadData on the same database. The test fills the restore and download comic
 * lists and gives the download a part task that is mid-download. It adds one video, song, picture
 * and novel, then saves the manager and the part list and drains the normal thread before reading
 * back. The video, music and picture lists are checked by loading those list classes straight from
 * the readable database rather than through the manager.
 */
package com.zenbedor.mod.list;

import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.test.Threads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ListMgrImplTest {

    /**
     * Only rid, name and recentPart are set. The refused second add below differs from the first
     * only in name, so that refusal does not depend on the name.
     */
    private static ComicInfoBase comic(String rid, String name) {
        ComicInfoBase c = new ComicInfoBase();
        c.rid = rid;
        c.name = name;
        c.recentPart = "第1话";
        return c;
    }

    /** What a restart reads: a new manager loading the database. */
    private static ListMgrImpl restart() {
        ListMgrImpl mgr = new ListMgrImpl();
        mgr.loadData();
        return mgr;
    }

    @Test
    public void listsAreReadBackAfterARestart() throws Exception {
        ListMgrImpl mgr = restart();
        mgr.addComic(ListType.LIST_RESTORE, comic("r1", "kept"));
        // The same comic twice is refused.
        assertNull(mgr.addComic(ListType.LIST_RESTORE, comic("r1", "again")));
        // addComic returns the comic it stored, and the test changes that object in place; the
        // part list is tied to its comic through comicid set to the comic's rid.
        ComicInfoBase down = mgr.addComic(ListType.LIST_DOWNLOAD, comic("d1", "downloading"));
        down.localPartList = new LocalPartList();
        down.localPartList.comicid = down.rid;
        LocalPartTask task = new LocalPartTask();
        task.id = "p1";
        task.name = "第1话";
        task.pageSum = 10;
        task.downcount = 3;
        task.status = LocalPartTask.LocalStatus.Status_Downing;
        down.localPartList.add(task);
        VideoItem video = new VideoItem();
        video.id = 7;
        video.url = "http://v.example/7.mp4";
        mgr.getAnimList().add(video);
        MusicItem music = new MusicItem();
        music.id = 8;
        music.name = "song";
        mgr.getMusicList().add(music);
        PicItem pic = new PicItem();
        pic.id = 9;
        mgr.getPicList().add(pic);
        NovelInfoItem novel = new NovelInfoItem();
        novel.id = 5;
        mgr.getNovelList().add(novel);
        // Two saves are made: mgr.save for the lists and the part list's own save for its tasks.
        // drainNormal lets the queued work on the normal thread run, so the reload sees the rows.
        mgr.save();
        down.localPartList.save();
        Threads.drainNormal();

        // novelList is a static field, so without replacing it the reload would find the novel
        // still in memory and the check below would prove nothing.
        ListMgrImpl.novelList = new NovelList();     // a new process starts with no novels in memory
        ListMgrImpl after = restart();
        assertNotEquals(-1, after.getNovelList().indexOfEx(novel));
        ComicList restore = after.getList(ListType.LIST_RESTORE);
        assertEquals(1, restore.size());
        assertEquals("kept", restore.get(0).name);
        ComicList downloads = after.getList(ListType.LIST_DOWNLOAD);
        assertEquals(1, downloads.size());
        LocalPartTask back = downloads.get(0).localPartList.get(0);
        // The task comes back with its id and its count of 3 of 10 pages kept, though it was saved
        // as Status_Downing.
        assertEquals("p1", back.id);
        assertEquals(3, back.downcount);
        // A download cut off by the exit waits to go on.
        assertEquals(LocalPartTask.LocalStatus.Status_Waiting, back.status);
        assertNotNull(downloads.get(0).localPartList.getWaitingTask());

        SQLiteDatabase db = DatabaseCenter.getInstance().getReadableDatabase();
        AnimList anims = new AnimList();
        // indexOfEx returns -1 for an item not in the list, as the novel check shows, so a missing
        // video here would fail on the index.
        anims.load(db, 1);
        assertEquals("http://v.example/7.mp4", anims.get(anims.indexOfEx(video)).url);
        MusicList musics = new MusicList();
        musics.load(db, 1);
        assertNotEquals(-1, musics.indexOfEx(music));
        PicList pics = new PicList();
        pics.load(db, 1);
        assertEquals(1, pics.size());

        // A comic taken off the list stays off after the next restart.
        after.deleteComic(ListType.LIST_RESTORE, 0);
        after.save();
        Threads.drainNormal();
        assertEquals(0, restart().getList(ListType.LIST_RESTORE).size());
    }
}
