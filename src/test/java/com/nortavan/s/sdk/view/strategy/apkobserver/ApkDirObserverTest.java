/*
 * Watches a temporary folder with ApkDirObserver and checks that adding an APK in a subfolder, and
 * later deleting it, each produce one callback batch. The callback saves every reported info into
 * ApkFileStorage and appends the batch to changes, which the test polls for up to 15000 ms. A
 * non-APK file present from the start must not be reported. stopObserving runs in finally, so the
 * watch ends even if an assertion fails.
 */
package com.nortavan.s.sdk.view.strategy.apkobserver;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.SdkConfiguration;
import com.zenbedor.test.Loopers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApkDirObserverTest {

    /**
     * TemporaryFolder creates a fresh directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void apkAddedToAndRemovedFromTheWatchedFolderIsNoticedAndStored() throws Exception {
        AdRequest.init(RuntimeEnvironment.getApplication(), new SdkConfiguration.Builder().setAppName("test").build());
        final ApkFileStorage storage = new ApkFileStorage();
        // The callback appends to this list while the test polls it, so it is wrapped as
        // synchronized.
        final List<List<ApkFileInfo>> changes = Collections.synchronizedList(new ArrayList<List<ApkFileInfo>>());
        File dir = folder.newFolder("downloads");
        // This file exists before observing starts; the first batch holding a single entry shows
        // that it is not reported.
        Files.write(new File(dir, "notes.txt").toPath(), "not an apk".getBytes());
        ApkDirObserver observer = new ApkDirObserver();
        observer.startObserving(dir, new ApkDirObserver.ObserverCallback() {
            @Override
            public void onFilesChanged(List<ApkFileInfo> filesChanged) {
                // Every info in a batch is saved, including the one from the removal batch.
                for (ApkFileInfo info : filesChanged) {
                    storage.saveFileInfo(info);
                }
                changes.add(filesChanged);
            }
        });
        try {
            // the build's resource package is an APK of this app
            File apk = new File(dir, "sub/app.apk");
            // The APK sits one level below the watched folder, so nested paths must be noticed
            // too.
            apk.getParentFile().mkdirs();
            // The path is relative to the working directory of the test run.
            Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
            Loopers.runUntil(() -> changes.size() == 1, 15000);
            assertEquals(1, changes.get(0).size());
            ApkFileInfo added = changes.get(0).get(0);
            assertEquals("com.zenbedor.folkking", added.getPackageName());
            assertTrue(added.isMatched());
            List<ApkFileInfo> stored = storage.loadFileInfos();
            assertEquals(1, stored.size());
            // The stored info carries parsed package info, including the version name.
            assertEquals("1.0.0", stored.get(0).getPackageInfo().versionName);

            assertTrue(apk.delete());
            Loopers.runUntil(() -> changes.size() == 2, 15000);
            assertEquals(1, changes.get(1).size());
            // A deleted file is reported as an info whose isValid is false.
            assertFalse(changes.get(1).get(0).isValid());
            // Removing the info saved at the add leaves the storage empty.
            storage.removeFileInfo(added);
            assertTrue(storage.loadFileInfos().isEmpty());
        } finally {
            observer.stopObserving();
        }
    }
}
