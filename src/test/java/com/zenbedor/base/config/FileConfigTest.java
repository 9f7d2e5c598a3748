package com.zenbedor.base.config;

import com.zenbedor.base.config.basic.FileConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileConfigTest {

    private static FileConfig load(String text) throws Exception {
        FileConfig c = new FileConfig();
        assertTrue(c.load(new ByteArrayInputStream(text.getBytes("utf-8"))));
        return c;
    }

    @Test
    public void writesSavesAndLoadsBack() throws Exception {
        FileConfig c = new FileConfig("demo", "vendor");
        c.writeString("net", "Host", "a.example", "the server");
        c.writeString("net", "port", "80", null);
        c.writeString("ui", "theme", "dark", null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(c.save(out));

        FileConfig back = load(out.toString("utf-8"));
        assertEquals(2, back.getGroupNum());
        assertEquals("demo", back.getAppName());
        assertEquals("vendor", back.getVendorName());
        // Item names are kept lower-cased and looked up in any case.
        assertEquals("a.example", back.readString("net", "HOST", null));
        assertEquals("80", back.readString("net", "port", null));
        assertTrue(back.hasItem(null, "theme"));
        assertTrue(back.hasGroup("ui"));
    }

    @Test
    public void readsCommentsDefaultGroupAndSkipsBadLines() throws Exception {
        FileConfig c = load("top = 1\n[ ]\nlost = 2\n[main]\n#note\nkey = v # inline\n9bad = x\nnoequals\n");
        assertEquals("1", c.readString("default", "top", null));
        // After an empty header the items fall back to the default group.
        assertEquals("2", c.readString("default", "lost", null));
        assertEquals("v", c.readString("main", "key", null));
        assertNull(c.readString("main", "9bad", null));
        assertNull(c.readString("main", "noequals", null));
    }

    @Test
    public void deletesAndFlushesOnlyAnExistingFileWhenChanged() throws Exception {
        FileConfig c = load("[a]\nxx = 1\nyy = 2\n");
        File f = File.createTempFile("conf", ".ini");
        // Nothing changed yet: nothing to write.
        assertFalse(c.flush(f.getPath()));
        c.deleteItem("a", "xx", true);
        assertNull(c.readString("a", "xx", null));
        assertTrue(c.flush(f.getPath()));
        assertEquals("2", load(new String(Files.readAllBytes(f.toPath()), "utf-8")).readString("a", "yy", null));

        c.deleteItem("a", "yy", true);
        assertFalse(c.hasGroup("a"));
        File missing = new File(f.getPath() + ".none");
        assertFalse(c.flush(missing.getPath()));
        assertFalse(missing.exists());
    }
}
